/*
 * Integer codes shared by the handler, EventBus messages and callbacks to tag request and
 * activation outcomes, plus the JSON content type.
 */
package com.velmetia.hwlib.net;

public class Global {


	// 请求开始
	public static final int REQUEST_PREPARE = 1;
	// 请求错误
	public static final int REQUEST_ERROR = 2;
	// 请求成功
	public static final int REQUEST_SUCCESS = 3;

	//激活成功
	public static final int REGISTER_SUCCESS = 4;
	//激活失败
	public static final int REGISTER_FAILED = 5;



	public static final String SET_JSON = "application/json; charset=utf-8";

}
