/*
 * Holds the license service endpoint URLs, built from a base URL that the hwlib.baseUrl system
 * property overrides.
 */
package com.velmetia.hwlib.net;

/***** 请求接口 ********/

class ApiConfig {

	/**
	 * Read once at class initialization, so later property changes have no effect.
	 */
	private static final String BASE_URL = System.getProperty("hwlib.baseUrl", "http://license.vendor.example:8081/sdklic");

	/**
	 * 授权验证
	 */
	static final String AUTHORIZATION_URL = BASE_URL + "/lic/api/authorization";
	/**
	 * 设备使用记录
	 */
	static final String DEVICE_USE_URL = BASE_URL + "/lic/api/deviceUse";




	private static ApiConfig instance = null;

	public static ApiConfig getInstance() {

		if (instance == null) {
			instance = new ApiConfig();
		}
		return instance;
	}

}
