/*
 * Receives the ResultBean produced by the license registration request.
 */
package com.velmetia.hwlib.callback;

import com.velmetia.hwlib.ResultBean;

/**
 * Description: 获取key的回调
 *
 */
public interface ResultCallback {
    void onResult(ResultBean result);
}
