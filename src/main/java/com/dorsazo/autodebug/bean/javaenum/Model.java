package com.dorsazo.autodebug.bean.javaenum;

/**
 * @ClassName: Model
 * @Description: 所有检测的设备型号
 */
public enum Model {
	XIAOMI("xiaomi"),						// 小米手机
	MIBOX3("MiBOX3"),						// 小米Mibox3设备
	MITV2S("MiTV2S-48"),					//小米电视
	RK3188("rk3188"),						// rk3188设备
	RK3288("rk3288"),						// rk3288设备
	SKYWORTH("skyworth"),					// 创维点位
	KONKA("konka"),							// 康佳点位
	MStar_ANDROID_TV("MStarAndroidTV"),		// MStar电视
	KONKA_TV_638("konkaAndroidTV638"),		//康佳638
	/**
	 * A80, A801, S805, CHANGHONG and S802 map to device strings unlike their names, e.g. A80 to
	 * CX-X8.
	 */
	A80("CX-X8"),							// A80设备
	A801("DracoAW80"),                      //DracoAW80
	S805("D5"),								// S805点位
	CHANGHONG("CHD3000iD"),					// 长虹3000点位
	S802("k200"),							// 使用了S802芯片的点位
	M918("m918"),							// M918点位
	Dorsazo_jk3188_a("dorsazo-jk3188-a"),	// Hand held device
	Dorsazo_jk3288_a("dorsazo-jk3288-a"),	// Hand held device
	Dorsazo_jk3288_b("dorsazo-jk3288-b"),	// The all-in-one machine
	Dorsazo_jk3288_c("dorsazo-jk3288-c"),	// Jk3288, 7inch Hand held device
	Dorsazo_jk3288_e("dorsazo-jk3288-e"),	// RK3288(ROM2G + RAM8G) Vertical screen 10.1" with speaker
	Dorsazo_eld3288_a("dorsazo-eld3288-a"),	// eld3288 10.1" with speaker（21.63*37.55 cm)
	Dorsazo_js3288_d("dorsazo-js3288-d"),	//24AOIO + eth + w-lan
	Dorsazo_js3288_a("dorsazo-js3288-a"),	//24AOIO vertical screen
	/**
	 * The string reads intelx5 although the constant reads interx5.
	 */
	Dorsazo_interx5_z8300("dorsazo-intelx5-z8300"),		//Z8300
	Dorsazo("dorsazo");					// 内部Model
	private String deviceName;
	private Model(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * Returns the device name exactly as given, mixed case included (MiBOX3, CHD3000iD), so
	 * String.equals against it is case-sensitive.
	 */
	@Override
	public String toString() {
		return deviceName;
	}
}
