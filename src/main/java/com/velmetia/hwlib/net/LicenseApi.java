/*
 * Sends the device's identity to the licence server and hands back its answers. Each request
 * method first checks the network and returns silently when offline. It then builds a signed body
 * through buildRequestParams, which reads the static imei set by setImei, the stored uuid, the app
 * version and the companyId meta-data. The body is posted as JSON via RHttp, and BaseCallBack
 * parses the answer into a ResultBean for the caller's ResultCallback. Transport errors go only to
 * EventBus, as a DialogShowMsg with Global.REQUEST_ERROR. The remaining static helpers read the
 * IMEI, serial number and version from the device.
 */
package com.velmetia.hwlib.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.velmetia.hwlib.ResultBean;
import com.velmetia.hwlib.SignatureUtil;
import com.velmetia.hwlib.callback.ResultCallback;
import com.velmetia.hwlib.utils.DeviceInfo;
import com.velmetia.hwlib.utils.MyLogger;
import com.velmetia.hwlib.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import win.reginer.http.RHttp;

/**
 * 网络请求
 *
 */
public class LicenseApi {
    /**
     * String values for the status argument of reportDeviceUse and reportUsage; they end up as the
     * "status" field inside postData.
     */
    public static final String FLAG_ON = "1";
    public static final String FLAG_OFF = "0";
    public static final String STATUS_USAGE = "1";
    public static final String STATUS_REGISTER = "0";

    private static MyLogger logger = MyLogger.getNetLogger();

    /**
     * Shared by every request in the process. It stays empty until setImei is called, so earlier
     * requests send an empty imei.
     */
    private static String imei = "";


    /**
     * 获取公司编号
     *
     * @return 公司编号
     */
    public static String getCompanyId(Context context) {
        // Needs a companyId entry in the application's meta-data. Without one, metaData or its
        // value is null and toString throws NullPointerException, which this catch does not cover.
        // A numeric manifest value such as 1001 comes back as the text "1001". A missing package
        // gives null.
        String companyId = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            companyId = appInfo.metaData.get("companyId").toString();
            logger.debug(" companyId == " + companyId);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return companyId;
    }

    /**
     * 设备注册 用于第一次激活app时，获取license key
     */
    public static void register(final Context context, final ResultCallback callback) {
        // Offline, nothing is sent and neither the callback nor EventBus is told, so a caller
        // waiting on the callback waits forever.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }

        // With a null status, postData carries only imei and uuid.
        final Map<String, String> map = buildRequestParams(context, getCompanyId(context), null); // 构建Post参数Map
        Gson gson = new Gson();
        String jsonString = gson.toJson(map);
        logger.debug("jsonString=" + jsonString + "  url=" + ApiConfig.AUTHORIZATION_URL);

        RHttp.postString()
                .url(ApiConfig.AUTHORIZATION_URL)
                .content(jsonString)
                .mediaType(MediaType.parse(Global.SET_JSON))
                .build()
                .execute(new BaseCallBack<ResultBean>(ResultBean.class) {
                    // A failed request, such as one to an unreachable server, is reported only as
                    // an EventBus event carrying the exception message; callback is never called
                    // on this path.
                    public void onError(okhttp3.Call call, Exception e) {
                        logger.error("register==Exception==" + e.getMessage());
                        EventBus.getDefault().post(new DialogShowMsg(e.getMessage(), Global.REQUEST_ERROR));
                    }
                    // A refusal (success false) still arrives here, so callers must check
                    // isSuccess themselves.
                    public void onResponse(ResultBean resultBean) {
                        logger.debug("onResponse: " + resultBean);
                        /* 获取服务器返回的key */
                        callback.onResult(resultBean);
                    }
                });
    }

    /**
     * 设备使用统计
     */
    public static void reportDeviceUse(final Context context, final ResultCallback callback, String status) {
        // Same silent return as register when there is no connection.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }

        // status goes into postData; for example, FLAG_ON yields "status":"1".
        Map<String, String> map = buildRequestParams(context, getCompanyId(context), status); // 构建Post参数Map
        Gson gson = new Gson();
        String jsonString = gson.toJson(map);
        logger.debug("jsonString=" + jsonString);

        RHttp.postString()
                .url(ApiConfig.DEVICE_USE_URL)
                .content(jsonString)
                .mediaType(MediaType.parse(Global.SET_JSON))
                .build()
                .execute(new BaseCallBack<ResultBean>(ResultBean.class) {
                    public void onError(okhttp3.Call call, Exception e) {
                        logger.error("statistics==Exception==" + e.getMessage());
                        EventBus.getDefault().post(new DialogShowMsg(e.getMessage(), Global.REQUEST_ERROR));
                    }
                    public void onResponse(ResultBean resultBean) {
                        logger.debug("statistics====" + resultBean.toString());
                        callback.onResult(resultBean);


                    }


                });

    }

    /**
     * 注册设备
     *
     * @param context
     * @param result
     */
    public static void registerDevice(final Context context, final ResultCallback result) {
        // Builds the same request as register but posts it to ApiUrls.AUTHORIZATION_URL and logs
        // at info level; offline it does nothing.
        if (NetworkUtil.isNetworkAvailable(context)) {
            String companyId = LicenseApi.getCompanyId(context);
            Map<String, String> paramMap = buildRequestParams(context, companyId, null);
            String jsonString = new Gson().toJson(paramMap);
            logger.info("jsonString=" + jsonString + "  url=" + ApiUrls.AUTHORIZATION_URL);

            RHttp.postString().url(ApiUrls.AUTHORIZATION_URL).content(jsonString).mediaType(MediaType.parse(Global.SET_JSON)).build()
                    .execute(new BaseCallBack<ResultBean>(ResultBean.class) {

                        @Override
                        public void onError(Call call, Exception e) {
                            logger.error("register==Exception==" + e.getMessage());
                            EventBus.getDefault().post(new DialogShowMsg(e.getMessage(), Global.REQUEST_ERROR));
                        }

                        @Override
                        public void onResponse(ResultBean response) {
                            handleResult(response);
                        }

                        // Extra method on the anonymous callback, reached only through onResponse.
                        public void handleResult(ResultBean response) {
                            logger.info("onResponse: " + response);
                            result.onResult(response);
                        }
                    });
        }
    }

    /**
     * 上传统计信息
     *
     * @param context
     * @param result
     * @param status
     */
    public static void reportUsage(final Context context, final ResultCallback result, String status) {
        // Unlike reportDeviceUse, it also posts the outcome on EventBus before calling result, for
        // successes as well as refusals.
        if (NetworkUtil.isNetworkAvailable(context)) {
            String companyId = LicenseApi.getCompanyId(context);
            Map<String, String> paramMap = buildRequestParams(context, companyId, status);
            String jsonString = new Gson().toJson(paramMap);
            logger.info("jsonString=" + jsonString);
            RHttp.postString()
                    .url(ApiUrls.DEVICE_USE_URL)
                    .content(jsonString)
                    .mediaType(MediaType.parse(Global.SET_JSON))
                    .build()
                    .execute(new BaseCallBack<ResultBean>(ResultBean.class) {

                        @Override
                        public void onError(Call call, Exception e) {
                            logger.error("statistics==Exception==" + e.getMessage());
                            EventBus.getDefault().post(new DialogShowMsg(e.getMessage(), Global.REQUEST_ERROR));
                        }

                        @Override
                        public void onResponse(ResultBean response) {
                            handleResult(response);
                        }

                        public void handleResult(ResultBean response) {
                            logger.info("statistics====" + response.toString());
                            if (response.isSuccess()) {
                                // Appending "" turns a missing message into the text "null"
                                // instead of a null msg.
                                EventBus.getDefault().post(new DialogShowMsg(response.getMessage() + "", Global.REQUEST_SUCCESS));
                            } else {
                                // When the answer has no errorMessage, the event's msg is null.
                                EventBus.getDefault().post(new DialogShowMsg(response.getErrorMessage(), Global.REQUEST_ERROR));
                            }
                            // Runs after the event is posted, whatever the answer said.
                            result.onResult(response);
                        }
                    });
        }
    }


    /**
     * 设置imei
     *
     * @param imei imei值
     */
    public static void setImei(String imei) {
        // Overwrites the value for all later requests, so it must be called before them for a real
        // id to be sent.
        LicenseApi.imei = imei;
    }

    /**
     * 构建Post参数Map
     */
    private static Map<String, String> buildRequestParams(Context context, String companyId, String status) {
        // postData is sent as the exact string that was signed, so the server can recompute the
        // signature from postData and nonce. Serialising the map again could reorder keys, because
        // HashMap order is unspecified, and the text would then no longer match the signature.
        Map<String, String> params = new HashMap<>();
        params.put("imei", imei);
        // DeviceInfo.getUuid gives "" until DeviceInfo.init has stored a uuid.
        params.put("uuid", DeviceInfo.getInstance(context).getUuid());
        if (status != null) {
            params.put("status", status);
        }

        JSONObject jsonObject = new JSONObject(params);
        String postData = jsonObject.toString();
        Map<String, String> map = new HashMap<>();
        // Since the nonce never changes, identical postData always yields an identical signature.
        String nonce = "ddfd";// 固定nonce
        String signature = SignatureUtil.computeSignature(postData, nonce);// 根据SHA-1算法生成签名
        // getAppVersion gives "" when the version can't be read.
        map.put("version", getAppVersion(context));
        map.put("signature", signature);// 签名
        map.put("nonce", nonce);
        map.put("postData", postData);// json格式请求数据
        map.put("companyId", companyId);
        return map;
    }

    /**
     * 获取手机IMEI码
     *
     * @param context 上下文
     * @return IMEI
     */
    public static String getDeviceImei(Context context) {
        // Returns null without READ_PHONE_STATE. The check comes first because getDeviceId needs
        // that permission and throws SecurityException without it.
        String deviceid = "";
        // 获取手机的IMEI码
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        deviceid = telephonyManager.getDeviceId();//IMEI for GSM and the MEID or ESN for CDMA phones.
        return deviceid;
    }

    /**
     * 获取序列号
     *
     * @return 序列号
     */
    public static String getSerialNumber() {
        // Both getSerialNumber and getSerial return Build.SERIAL.
        return android.os.Build.SERIAL;
    }

    /**
     * Same result as getDeviceImei: null without READ_PHONE_STATE, otherwise
     * TelephonyManager.getDeviceId.
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String imei = tm.getDeviceId();
        return imei;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * Returns versionName, for example "1.0". A null or empty versionName, or any failure looking
     * up the package, gives "".
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pi.versionName;
            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {

            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }
}
