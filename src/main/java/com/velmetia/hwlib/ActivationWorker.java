/*
 * Runs the activation sequence: on first run it registers with the license service to obtain a key
 * and stores it with a two-character prefix in preferences. It then decrypts that key and
 * activates through the license library, either directly or against a LAN server using a bundled
 * identity asset. Every outcome is reported twice, as a DialogShowMsg posted on the default
 * EventBus and through the optional IActivateResult callback, using the Global codes. A
 * preferences flag records whether activation has succeeded yet, and calls to activate are
 * serialized on the class lock.
 */
package com.velmetia.hwlib;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;

import com.honeywell.license.ActivationResult;
import com.velmetia.hwlib.callback.IActivateResult;
import com.velmetia.hwlib.callback.ResultCallback;
import com.velmetia.hwlib.net.DialogShowMsg;
import com.velmetia.hwlib.net.Global;
import com.velmetia.hwlib.net.LicenseApi;
import com.velmetia.hwlib.utils.CryptoUtil;
import com.velmetia.hwlib.utils.DeviceInfo;
import com.velmetia.hwlib.utils.MyLogger;
import com.velmetia.hwlib.utils.NetworkUtil;
import com.velmetia.hwlib.utils.PreferencesHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 激活 工作类
 *
 */
public class ActivationWorker {


    /**
     * Preference key for the first-run flag; it defaults to true and is set false only after a
     * successful activation.
     */
    public static final String FIRST_RUN_KEY = "first";
    /**
     * Preference key holding the encrypted key with its prefix.
     */
    public static final String TOKEN_KEY = "token";
    /**
     * Substring searched for in a result's text to decide success.
     */
    public static final String SUCCESS_STATUS = "SUCCESS";

    private MyLogger logger = MyLogger.getActivationLogger();
    private Context context;
    private IActivateResult resultCallback;

    public ActivationWorker(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        DeviceInfo.getInstance(context).init();
    }


    public void dispose() {
    }

    public void setResultCallback(IActivateResult resultCallback) {
        this.resultCallback = resultCallback;
    }


    /**
     * 激活
     *
     * @param localServer 是否是局域网授权
     * @param url         局域网授权服务器地址
     */
    public void activate(final boolean localServer, final String url) {
        // Locking on the class object serializes activation across all worker instances, not just
        // this one.
        synchronized (ActivationWorker.class) {
            logger.debug("run activate");
            try {
                boolean fristRun = PreferencesHelper.getInstance(context).getBoolean(FIRST_RUN_KEY, true);
                // Without network on the first run there is no stored key yet, so the error is
                // reported through both channels and activation stops.
                if (fristRun && !NetworkUtil.isNetworkAvailable(context)) {
                    EventBus.getDefault().post(new DialogShowMsg("Please register online", Global.REQUEST_ERROR));
                    if (resultCallback != null)
                        resultCallback.activateResult(Global.REQUEST_ERROR, "Please register online");
                    logger.debug("error first run without internet");
                    return;
                }
                if (fristRun) { //调用授权接口 获取token

                    LicenseApi.register(context, new ResultCallback() {
                        @Override
                        public void onResult(ResultBean resultBean) {
                            if (resultBean.isSuccess()) {
                                // The two-character prefix added here is stripped again by
                                // getDecryptedToken before decryption.
                                String token = "wd" + resultBean.getData().getKey();
                                PreferencesHelper.getInstance(context).putString(TOKEN_KEY, token);
                                activateWithKey(localServer, url);
                            } else {
                                EventBus.getDefault().post(new DialogShowMsg(resultBean.getErrorMessage(), Global.REQUEST_ERROR));
                                if (resultCallback != null)
                                    resultCallback.activateResult(Global.REQUEST_ERROR, resultBean.getErrorMessage());
                            }
                        }

                    });

                }
                activateWithKey(localServer, url);
            } catch (Exception e) {

                e.printStackTrace();
            }


        }

    }



    /**
     * 通过token激活
     *
     * @param localServer 是否是局域网授权
     * @param url         URL
     */
    private void activateWithKey(boolean localServer, String url) {
        logger.debug("activeKey " );
        ActivationResult activationResult;
        // The key comes from preferences, not from the caller, so a key must already be stored
        // under TOKEN_KEY.
        String token = getDecryptedToken();
        if (localServer) {
            activationResult = activateWithLocalServer(url, token);
            logger.debug("activationResult " + activationResult);
        } else {
            activationResult = com.honeywell.license.ActivationManager.activate(context, token);

        }
        // Success is judged by whether the result's string form contains SUCCESS; only then is the
        // first-run flag cleared, so later calls skip registration.
        if (activationResult.toString().contains(SUCCESS_STATUS)) {
            PreferencesHelper.getInstance(context).putBoolean(FIRST_RUN_KEY, false);
            logger.debug("==activate==success");
            EventBus.getDefault().post(new DialogShowMsg(SUCCESS_STATUS, Global.REGISTER_SUCCESS));
            if (resultCallback != null) {
                logger.debug("return activateResult");
                resultCallback.activateResult(Global.REGISTER_SUCCESS, SUCCESS_STATUS);
            }
        } else {
            EventBus.getDefault().post(new DialogShowMsg("registration failed：" + activationResult, Global.REGISTER_FAILED));
            if (resultCallback != null)
                resultCallback.activateResult(Global.REGISTER_FAILED, "registration failed：" + activationResult);
        }
    }


    /**
     * 使用局域网授权
     *
     * @param url LocalLicenseServerURL String
     * @param key String
     */
    private ActivationResult activateWithLocalServer(String url, String key) {

        // The asset is read into a fixed 3980-byte buffer with a single read call, and the whole
        // buffer is passed to the library whatever the asset's actual length.
        byte[] frame = new byte[3980];
        try {
            AssetManager assetManager = context.getResources().getAssets();
            InputStream ims = null;
            try {
                ims = assetManager.open("IdentityClient.bin");
                if (ims != null) System.out.println("It worked!");
            } catch (IOException e) {
                e.printStackTrace();
            }

            ims.read(frame);
            ims.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        logger.debug("==activate==" +
                " localLicenseServerURL=" + url + " frameBuffer=" + frame.toString());
        logger.debug("==context==" + context.toString());
        // LAN activation passes the key, the server URL and the asset bytes to the library's
        // activate overload.
        ActivationResult activationResult = com.honeywell.license.ActivationManager.activate(context, key, url, frame);
        logger.debug("==activate=scanDecode:" + this.toString());
        logger.debug("==activate=activateResult:" + activationResult.toString());


        return activationResult;
    }


    /**
     * 使用默认方法激活
     */
    private void activateDefault() {
        // Same direct activation as the non-LAN branch of activateWithKey, but it reports only
        // through EventBus and leaves the first-run flag unchanged.
        String token = getDecryptedToken();
        ActivationResult activationResult = com.honeywell.license.ActivationManager.activate(context, token);
        if (activationResult.toString().contains(SUCCESS_STATUS)) {
            EventBus.getDefault().post(new DialogShowMsg(SUCCESS_STATUS, Global.REGISTER_SUCCESS));
        } else {
            EventBus.getDefault().post(new DialogShowMsg(activationResult + "", Global.REGISTER_FAILED));
        }
    }


    /**
     * 获取解密后的token
     *
     * @return String
     */
    private String getDecryptedToken() {
        String token = PreferencesHelper.getInstance(context).getString(TOKEN_KEY, "");
        // Removes the prefix prepended when the key was stored in the register callback.
        token = token.substring(2);
        try {
            token = CryptoUtil.decrypt(token, CryptoUtil.KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return token;
    }
}
