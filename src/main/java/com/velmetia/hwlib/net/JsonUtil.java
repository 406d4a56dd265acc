/*
 * Parses JSON into a given class with Gson, returning null for null or empty input without calling
 * Gson.
 */
package com.velmetia.hwlib.net;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * 
 * 解析toJson方法类
 * 
 *
 */
public class JsonUtil {

	// 将json结果解析成指定类型的对象
	public static <T> T fromJson2(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		Gson gson = new Gson();
		return gson.fromJson(json, clazz);
	}


}
