/*
 * Lists the check points the diagnostic tool can run, each carrying a lowercase key string.
 * toString returns that key rather than the constant name, so string output of a constant is the
 * key, e.g. NET_SPEED prints net_speed.
 */
package com.dorsazo.autodebug.bean.javaenum;

/**
 * @ClassName: Function
 * @Description: 所有需要检测的功能点
 */
public enum Function {
	SHELL_INSTALL("shell_install"),								//检查Shell应用是否被正确安装
	NET_OPEN("net_open"),										//检查是否打开wifi
	NET_PARAM("net_param"),										//检测网络参数配置
	ROUTER("router"),											//手机与路由器的连接
	BUSINESSWIFI("businesswifi"),								//特有的点位合作WiFi
	EXTERNAL_NETWORK("external_network"),						//特有的外网校验
	CLOUD_SERVICES_CONNECT("cloud_services_connect"),			//手机与云服务是否正常连接
	SERVER("server"),											//服务器是否上电
	/**
	 * The key drops the constant's prefix: CHECK_LOOKUP prints lookup, not check_lookup.
	 */
	CHECK_LOOKUP("lookup"),										//检查一下是否终端id
	SERVER_PORT("server_port"),									//服务器端口映射是否正常
	NET_SPEED("net_speed"),										//终端到服务器的网速
	FILE_DOWNLOAD("file_download"),								//文件下载异常(所有命令排队超时，下载的问卡文件固定在99.9%)
	PHYSICAL_ROTATE("physical_rotate"),							//检查设备是否正确的支持旋转播放（excel与ppt播放不正确，不支持旋转播放）
	STORAGE("storage"),											//检查设备存储空间使用异常
	DEVICE_MEM("device_mem"),									//检查内存使用率异常
	DEVICE_NTP("device_ntp"),									//检查网络时间同步异常
	GET_VERSION("get_version"),									//检查点位请求到的版本信息
	CHECK_VERSION("check_version"),								//校验当前点位APP最新版本
	MIRROR_CHECK("mirror_check"),								//试衣镜连接状况主任务
	LAUNCH_CHECK("launch_check"),								//生机授权并激活、完成或机锁登录门店、同步或获取调试日志并上传
	HK_CAMERA("hk_camera"),										//检查海康摄像头错误
	/**
	 * Here the key does not follow the constant name: TEMPLATE_CHECK prints monitor_check.
	 */
	TEMPLATE_CHECK("monitor_check"),							//生机模板检查
	MULTCAST_CHECK("multcast_check"),							//生机用多播检测网络历史使用情况和当前失败率
	HDL_CALLNUMBER_CHECK("hdl_callnumber_check"),				//呼叫点位自动化检测
	HDL_CALLSERVICE_CHECK("hdl_callservice_check"),				//呼叫客服自动化测试
	RECOGNITION_ENGINE_CHECK("recognition_engine_check"),		//识别引擎
	RECOMMEND_ENGINE_CHECK("recommend_engine_check"),			//推荐引擎
	NET_STABLE("net_stable");									//点位测试结果总和的稳定性

	private String type;
	/**
	 * Enum.valueOf still matches constant names, not these keys, so turning a key string back into
	 * a constant needs a search over values().
	 */
	private Function(String type){
		this.type = type;
	}

	@Override
	public String toString(){
		return type;
	}
}
