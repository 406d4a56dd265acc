/*
 * Front end for device activation: each public method picks the device identifier LicenseApi
 * should report, then delegates to one ActivationWorker created with the same context. Only the
 * LAN variant installs a result callback and passes a server URL, while the others request online
 * activation with an empty URL.
 */
package com.velmetia.hwlib;

import android.content.Context;

import com.velmetia.hwlib.callback.IActivateResult;
import com.velmetia.hwlib.net.LicenseApi;

/**
 * Description: 激活管理类
 *
 */
public class ActivationManager {
    private ActivationWorker scanDecode;//激活对象
    private Context mContext;

    public ActivationManager(Context context) {
        this.mContext = context;
        scanDecode = new ActivationWorker(mContext);
    }

    /**
     * 在线激活（使用IMEI）
     */
    public void activate() {

        LicenseApi.setImei(LicenseApi.getDeviceImei(mContext));
        scanDecode.activate(false, "");

    }

    /**
     * 在线激活（使用序列号）
     */
    public void activateSerial() {

        LicenseApi.setImei(LicenseApi.getSerialNumber());
        scanDecode.activate(false, "");

    }

    /**
     * 在线激活（使用序列号）
     */
    public void activate(String url) {

        LicenseApi.setImei(LicenseApi.getSerialNumber());
        scanDecode.activate(false, "");

    }


    /**
     * 使用局域网激活
     *
     * @param url          局域网授权服务器
     * @param resultCallback 局域网激结果回调
     */
    public void activateLLSWithIMEI(String url, IActivateResult resultCallback) {
        LicenseApi.setImei(LicenseApi.getDeviceImei(mContext));
        // The callback is set before activate so that failures reported synchronously inside
        // activate, such as no network on first run, reach it.
        scanDecode.setResultCallback(resultCallback);
        scanDecode.activate(true, url);

    }


    /**
     * 销毁
     */
    public void disposeInstance() {
        scanDecode.dispose();
    }

    /**
     * 获取激活对象
     */
    public ActivationWorker getScanDecode() {
        return scanDecode;
    }

}
