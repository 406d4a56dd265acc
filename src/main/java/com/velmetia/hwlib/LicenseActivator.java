/*
 * Activates the Honeywell scanning licence and reports the outcome through both an optional
 * IActivateResult callback and EventBus DialogShowMsg events. activate checks the first-run flag
 * and the network: an offline first run stops with an error, and an online first run registers the
 * device through LicenseApi and stores the returned key. handleActivation reads and decrypts that
 * stored token, activates through ActivationManager either directly or against a local licence
 * server, and clears the first-run flag on success. Both outcomes then send a usage report whose
 * result is only logged.
 */
package com.velmetia.hwlib;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;

import com.honeywell.license.ActivationManager;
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

public class LicenseActivator {

    private MyLogger logger = MyLogger.getDefault();
    /**
     * Preference key for the registration key, stored as "wd" followed by the key returned by
     * registerDevice.
     */
    public static final String TOKEN_KEY = "token";
    /**
     * Preference key for the first-run flag; it reads as true until handleActivation writes false
     * after a successful activation.
     */
    public static final String FIRST_RUN_KEY = "first";
    public static final String RESULT_SUCCESS = "SUCCESS";
    private Context context;
    /**
     * Optional; every notification checks it for null and also posts the same outcome on EventBus.
     */
    private IActivateResult callback;

    public LicenseActivator(Context context) {
        this.context = context;
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The DeviceInfo singleton is initialised here, before any activation call.
        DeviceInfo.getInstance(context).init();

    }


    public void setActivateResult(IActivateResult callback) {
        this.callback = callback;
    }

    public void release(){

    }

    /**
     * 激活功能
     *
     * @param useLocal       是否使用本地授权
     * @param localServerUrl 本地授权地址
     */
    public void activate(final boolean useLocal, final String localServerUrl) {
        // Locking on the class object makes concurrent calls from any instance run one at a time.
        synchronized (LicenseActivator.class) {
            logger.info("run activate");
            try {
                // Defaults to true, so an install that has never stored the flag counts as a first
                // run.
                boolean firstRun = PreferencesHelper.getInstance(context).getBoolean(FIRST_RUN_KEY, true);
                // An offline first run cannot register, so it reports REQUEST_ERROR through both
                // channels and returns before any activation.
                if (firstRun && !NetworkUtil.isNetworkAvailable(context)) {
                    EventBus.getDefault().post(new DialogShowMsg("首次请联网注册", Global.REQUEST_ERROR));
                    if (callback != null) {
                        callback.activateResult(Global.REQUEST_ERROR, "首次请联网注册");
                    }
                    logger.info("error first run without internet");
                    return;
                } else if (firstRun) {

                    // On success the key is stored with a two-character "wd" prefix, which
                    // readStoredToken removes again before decrypting.
                    LicenseApi.registerDevice(context, new ResultCallback() {

                        @Override
                        public void onResult(ResultBean datas) {
                            if (datas.isSuccess()) {
                                String data = datas.getData().getKey();
                                String token = "wd" + data;
                                PreferencesHelper.getInstance(context).putString(TOKEN_KEY, token);
                                handleActivation(useLocal, localServerUrl);
                            } else {
                                EventBus.getDefault().post(new DialogShowMsg(datas.getErrorMessage(), Global.REQUEST_ERROR));
                                if (callback != null) {
                                    callback.activateResult(Global.REQUEST_ERROR, datas.getErrorMessage());
                                }
                            }
                        }
                    });
                }
                // Reached on every path except the offline first-run return, including straight
                // after registerDevice has been called.
                handleActivation(useLocal, localServerUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Picks the local-server or direct activation path, decides success by the text of the result,
     * and notifies both channels.
     */
    private void handleActivation(boolean useLocall, String localServerUrll) {
        logger.info("activeKey ");
        String token = readStoredToken();
        boolean useLocal = useLocall;
        String localServerUrl = localServerUrll;
        ActivationResult activateResult;
        if (useLocal) {
            activateResult = activateWithLocalServer(localServerUrl, token);
            logger.info("activationResult " + activateResult);
        } else {
            activateResult = ActivationManager.activate(context, token);
        }


        /**
         * 注册成功，上传统计信息
         */
        if (activateResult.toString().contains("SUCCESS")) {
            PreferencesHelper.getInstance(context).putBoolean(FIRST_RUN_KEY, false);
            logger.info("==activate==success");
            EventBus.getDefault().post(new DialogShowMsg(RESULT_SUCCESS, Global.REGISTER_SUCCESS));
            if (callback != null) {
                logger.info("return activateResult");
                callback.activateResult(Global.REGISTER_SUCCESS, RESULT_SUCCESS);
            }
            // A successful activation reports with STATUS_REGISTER, while the failure branch
            // reports with STATUS_USAGE; both results are only logged.
            LicenseApi.reportUsage(context, new ResultCallback() {

                @Override
                public void onResult(ResultBean datas) {
                    if (!datas.isSuccess()) {
                        logger.info("statistics failed return ");

                    } else {
                        logger.info("statistics success");
                    }
                }
            }, LicenseApi.STATUS_REGISTER);
        } else {
            EventBus.getDefault().post(new DialogShowMsg("注册失败：" + activateResult, Global.REGISTER_FAILED));
            if (callback != null) {
                callback.activateResult(Global.REGISTER_FAILED, "注册失败：" + activateResult);

            }
            LicenseApi.reportUsage(context, new ResultCallback() {

                @Override
                public void onResult(ResultBean datas) {
                    if (!datas.isSuccess()) {
                        logger.info("statistics failed return ");

                    } else {
                        logger.info("statistics success");
                    }
                }
            }, LicenseApi.STATUS_USAGE);
        }
    }

    /**
     * Activates directly with the stored token and posts only EventBus events; it neither calls
     * the callback nor updates the first-run flag.
     */
    private void activateWithStoredKey() {
        String token = readStoredToken();

        ActivationResult activateResult = ActivationManager.activate(context, token);
        if (activateResult.toString().contains("SUCCESS")) {
            EventBus.getDefault().post(new DialogShowMsg(RESULT_SUCCESS, Global.REGISTER_SUCCESS));
        } else {
            EventBus.getDefault().post(new DialogShowMsg(activateResult + "", Global.REGISTER_FAILED));
        }

    }

    /**
     * Example: a stored "wdX9" becomes "X9", which is then decrypted with CryptoUtil.KEY.
     */
    private String readStoredToken() {
        String token = PreferencesHelper.getInstance(context).getString(TOKEN_KEY, "");
        // the stored token carries a two-character prefix
        token = token.substring(2);
        try {
            token = CryptoUtil.decrypt(token, CryptoUtil.KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Reads the IdentityClient.bin asset into a fixed-size buffer and passes it, with the token
     * and the server URL, to ActivationManager.
     */
    private ActivationResult activateWithLocalServer(String localSeverUrl, String token) {

        byte[] buffer = new byte[3980];
        try {
            AssetManager sAssetManager = context.getResources().getAssets();
            InputStream response = null;
            try {
                response = sAssetManager.open("IdentityClient.bin");
                if (response != null) {
                    System.out.println("It worked!");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A single read may fill only part of the buffer; the whole array is passed on
            // regardless, with unread bytes left as zero.
            response.read(buffer);
            response.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // buffer.toString() logs the array's identity, not its contents.
        logger.info("==activate==key=<hidden>" + " localLicenseServerURL=" + localSeverUrl + " frameBuffer=" + buffer.toString());
        logger.info("==context==" + context.toString());

        ActivationResult activateResult = ActivationManager.activate(context, token, localSeverUrl, buffer);
        logger.info("==activate=scanDecode:" + toString());
        logger.info("==activate=activateResult:" + activateResult.toString());
        return activateResult;
    }

}
