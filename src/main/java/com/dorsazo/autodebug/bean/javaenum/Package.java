package com.dorsazo.autodebug.bean.javaenum;

/**
 * @ClassName: Package
 * @Description: 所有的安装包名
 */
public enum Package {
	AutoDebugPackage("com.dorsazo.autodebug"),				//检测程序
	ServerPackage("com.dorsazo.server"),					//状态机与命令队列
	SettingsPackage("com.dorsazo.settings"),				//设置服务
	PlayerPackage("com.dorsazo.player"),					//播放
	/**
	 * This is the only package outside the com.dorsazo namespace.
	 */
	MagicShellPackage("ashy.earl.magicshell"),				//魔法壳
	FacePackage("com.dorsazo.face"),						//人脸识别相关服务
	LaunchPackage("com.dorsazo.launch"),					//生机
	HardwarePackage("com.dorsazo.hardware"),				//硬件服务
	MirrorPackage("com.dorsazo.dressingmirror"),			//试衣镜包
	HkCameraPackage("com.dorsazo.unstable_hk_camera");		//海康摄像头包

	private String packageName;
	private Package(String packageName){
		this.packageName = packageName;
	}

	/**
	 * Returns the full package name, e.g. com.dorsazo.player for PlayerPackage, not the constant
	 * name.
	 */
	@Override
	public String toString(){
		return packageName;
	}
}
