/*
 * Calls LicenseApi against the test server and checks the request bodies it records and the
 * ResultBeans handed to the callback. It also checks the identity helpers under Robolectric,
 * including the null IMEI when READ_PHONE_STATE is denied.
 */
package com.velmetia.hwlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;

import com.google.gson.JsonObject;
import com.velmetia.hwlib.net.Global;
import com.velmetia.hwlib.net.LicenseApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** LicenseApi's requests to the licence server stand-in, and the device identity that they carry. */
public class LicenseApiTest extends LicenseTestBase {
    /**
     * Receives ResultBeans from the callbacks, which can run off the test thread.
     */
    private final List<ResultBean> results = new CopyOnWriteArrayList<>();

    @Test
    public void registerSendsASignedRequestAndHandsOnTheAnswer() throws Exception {
        LicenseApi.setImei(IMEI);
        LicenseApi.register(context, results::add);
        await(() -> !results.isEmpty());
        assertFalse(results.get(0).isSuccess());
        assertEquals("device \"" + IMEI + "\" is not licensed for company \"1001\"", results.get(0).getErrorMessage());
        JsonObject body = server.received.get(0);
        String postData = body.get("postData").getAsString();
        // Recomputes the signature from the nonce and postData as received, proving the signed
        // text is sent unchanged.
        assertEquals(SignatureUtil.computeSignature(postData, body.get("nonce").getAsString()),
                body.get("signature").getAsString());
    }

    @Test
    public void reportDeviceUseSendsTheStatusAndHandsOnTheAnswer() throws Exception {
        LicenseApi.reportDeviceUse(context, results::add, LicenseApi.FLAG_ON);
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).isSuccess());
        JsonObject body = server.received.get(0);
        assertEquals("/sdklic/lic/api/deviceUse", body.get("path").getAsString());
        assertEquals(LicenseApi.FLAG_ON, postData(body).get("status").getAsString());
    }

    @Test
    public void unreachableServerPostsTheErrorAndCallsNoCallback() throws Exception {
        // With the server stopped the connection fails, so only the REQUEST_ERROR event appears
        // and the callback stays silent.
        server.stop();
        LicenseApi.register(context, results::add);
        assertNotNull(awaitEvent(Global.REQUEST_ERROR).getMsg());
        assertTrue(results.isEmpty());
    }

    @Test
    public void deviceIdentityComesFromTheDeviceAndTheManifest() {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SN-4711");
        // IMEI here comes from the TelephonyManager shadow set up in LicenseTestBase.
        assertEquals(IMEI, LicenseApi.getDeviceImei(context));
        assertEquals(IMEI, LicenseApi.getImei(context));
        assertEquals("SN-4711", LicenseApi.getSerialNumber());
        assertEquals("SN-4711", LicenseApi.getSerial());
        assertEquals("1.0", LicenseApi.getAppVersion(context));
        assertEquals("1001", LicenseApi.getCompanyId(context));
    }

    @Test
    public void imeiIsNullWithoutReadPhoneState() {
        // Revokes the grant made in setUpDevice, so both IMEI helpers return null.
        shadowOf(context).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertNull(LicenseApi.getDeviceImei(context));
        assertNull(LicenseApi.getImei(context));
    }
}
