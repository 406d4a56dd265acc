/*
 * Turns each HTTP response into an object of the class passed to the constructor by reading the
 * whole body as text and handing it to JsonUtil.fromJson2; subclasses supply onError and
 * onResponse.
 */
package com.velmetia.hwlib.net;

import java.io.IOException;

import okhttp3.Response;
import win.reginer.http.RHttp;

/**
 * Description: 将返回的JSON解析成指定类型的回调
 *
 */
public abstract class BaseCallBack<T> extends RHttp.Callback<T> {
    private final Class<T> clazz;

    public BaseCallBack(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T parseResponse(Response response) throws IOException {
        return JsonUtil.fromJson2(response.body().string(), clazz);
    }
}
