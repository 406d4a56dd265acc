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
import com.velmetia.hwlib.SignUtil;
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

public class LicenseApi {

    public static final String STATUS_USAGE = "1";
    public static final String STATUS_REGISTER = "0";

    private static MyLogger logger = MyLogger.getNetLogger();
    private static String imei = "";

    /**
     * 获取公司id ，在manifest中meta-data标签获取
     *
     * @param context
     * @return
     */
    public static String getCompanyId(final Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = ai.metaData.get("companyId");
            String companyId = value.toString();
            logger.info(" companyId == " + companyId);
            return companyId;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 注册设备
     *
     * @param context
     * @param result
     */
    public static void registerDevice(final Context context, final ResultCallback result) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            String companyId = LicenseApi.getCompanyId(context);
            Map<String, String> paramMap = buildRequestParams(context, companyId, null);
            String jsonString = new Gson().toJson(paramMap);
            logger.info("jsonString=" + jsonString + "  url=" + ApiUrls.AUTHORIZATION_URL);

            RHttp.postString().url(ApiUrls.AUTHORIZATION_URL).content(jsonString).mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                    .execute(new BaseCallBack<ResultBean>(ResultBean.class) {

                        @Override
                        public void onError(Call call, Exception e) {
                            logger.e("register==Exception==" + e.getMessage());
                            EventBus.getDefault().post(new DialogShowMsg(e.getMessage(), 2));
                        }

                        @Override
                        public void onResponse(ResultBean response) {
                            handleResult(response);
                        }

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
        if (NetworkUtil.isNetworkAvailable(context)) {
            String companyId = LicenseApi.getCompanyId(context);
            Map<String, String> paramMap = buildRequestParams(context, companyId, status);
            String jsonString = new Gson().toJson(paramMap);
            logger.info("jsonString=" + jsonString);
            RHttp.postString()
                    .url(ApiUrls.DEVICE_USE_URL)
                    .content(jsonString)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new BaseCallBack<ResultBean>(ResultBean.class) {

                        @Override
                        public void onError(Call call, Exception e) {
                            logger.e("statistics==Exception==" + e.getMessage());
                            EventBus.getDefault().post(new DialogShowMsg(e.getMessage(), 2));
                        }

                        @Override
                        public void onResponse(ResultBean response) {
                            handleResult(response);
                        }

                        public void handleResult(ResultBean response) {
                            logger.info("statistics====" + response.toString());
                            if (response.isSuccess()) {
                                EventBus.getDefault().post(new DialogShowMsg(response.getMessage() + "", 3));
                            } else {
                                EventBus.getDefault().post(new DialogShowMsg(response.getErrorMessage(), 2));
                            }
                            result.onResult(response);
                        }
                    });
        }
    }

    public static void setImei(String aImei) {
        imei = aImei;
    }

    private static Map<String, String> buildRequestParams(Context context, String companyId, String status) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(
                "imei", imei
        );
        paramMap.put(
                "uuid", DeviceInfo.getInstance(context).getUuid()
        );

        if (status != null) {
            paramMap.put("status", status);
        }
        String postData = (new JSONObject(paramMap)).toString();
        Map<String, String> authorizeParam = new HashMap<String, String>();
        String nonce = "ddfd";
        String sig = SignUtil.sign(postData, nonce);
        authorizeParam.put("version", getAppVersion(context));
        authorizeParam.put("signature", sig);
        authorizeParam.put("nonce", nonce);
        authorizeParam.put("postData", postData);
        authorizeParam.put("companyId", companyId);
        return authorizeParam;
    }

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

    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
}
