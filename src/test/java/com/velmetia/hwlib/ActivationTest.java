/*
 * Drives ActivationManager and LicenseActivator against the test server, which refuses every
 * authorization and accepts every usage report, and against the licence client stub, which always
 * refuses. Each test starts one activation path. It then checks what reaches the result callback,
 * collected as "what text" strings, and what EventBus carries. It also checks the body the server
 * recorded: path, companyId, version and the fields inside postData.
 */
package com.velmetia.hwlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.google.gson.JsonObject;
import com.velmetia.hwlib.net.DialogShowMsg;
import com.velmetia.hwlib.net.Global;
import com.velmetia.hwlib.net.LicenseApi;
import com.velmetia.hwlib.utils.DeviceInfo;
import com.velmetia.hwlib.utils.PreferencesHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** ActivationManager (ActivationWorker) and LicenseActivator against the licence server stand-in. */
public class ActivationTest extends LicenseTestBase {
    /**
     * Thread-safe list, because callbacks may arrive on a thread other than the test's.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    /**
     * Clears the first-run flag and stores a token, so the activation paths go to the licence
     * client stub instead of first registering.
     */
    private void registeredBefore() {
        PreferencesHelper.getInstance(context).putBoolean(ActivationWorker.FIRST_RUN_KEY, false);
        PreferencesHelper.getInstance(context).putString(ActivationWorker.TOKEN_KEY, "wdc3RvcmVkIGtleQ==");
    }

    @Test
    public void activateSendsTheDeviceIdentityAndIsRefused() throws Exception {
        // No setImei call here, so the test expects activate to take the IMEI from the device
        // itself.
        new ActivationManager(context).activate();
        assertTrue(awaitEvent(Global.REQUEST_ERROR).getMsg().contains(IMEI));
        JsonObject body = server.received.get(0);
        assertEquals("/sdklic/lic/api/authorization", body.get("path").getAsString());
        assertEquals("1001", body.get("companyId").getAsString());
        assertEquals("1.0", body.get("version").getAsString());
        assertEquals(IMEI, postData(body).get("imei").getAsString());
        assertEquals(DeviceInfo.getInstance(context).getUuid(), postData(body).get("uuid").getAsString());
    }

    @Test
    public void activateSerialAndActivateUrlSendTheSerialNumber() throws Exception {
        // Overrides the static Build.SERIAL for this test only.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SN-4711");
        ActivationManager manager = new ActivationManager(context);
        manager.activateSerial();
        manager.activate("http://127.0.0.1:1");
        // Both calls are expected to reach the test server, each carrying the serial in the imei
        // field.
        await(() -> server.received.size() == 2);
        for (JsonObject body : server.received) {
            assertEquals("SN-4711", postData(body).get("imei").getAsString());
        }
    }

    @Test
    public void lanActivationHandsTheRefusalToTheCallbackAndEventBus() throws Exception {
        new ActivationManager(context).activateLLSWithIMEI("http://127.0.0.1:1", (what, text) -> results.add(what + " " + text));
        DialogShowMsg event = awaitEvent(Global.REQUEST_ERROR);
        await(() -> !results.isEmpty());
        // The callback must receive the same what code and text as the EventBus event.
        assertEquals(Global.REQUEST_ERROR + " " + event.getMsg(), results.get(0));
        assertTrue(event.getMsg().contains(IMEI));
    }

    @Test
    public void registeredDeviceRefusedByTheLicenceClientFailsRegistration() throws Exception {
        registeredBefore();
        new ActivationManager(context).activateLLSWithIMEI("http://127.0.0.1:1", (what, text) -> results.add(what + " " + text));
        // Read without waiting, so the refusal must reach the callback synchronously, before
        // activateLLSWithIMEI returns.
        assertEquals(Global.REGISTER_FAILED + " registration failed：REFUSED_NO_LICENSE_CLIENT", results.get(0));
        assertEquals(Global.REGISTER_FAILED, events.get(0).getWhat());
    }

    @Test
    public void licenseActivatorFirstRunIsRefusedByTheVendorServer() throws Exception {
        LicenseApi.setImei(IMEI);
        LicenseActivator activator = new LicenseActivator(context);
        activator.setActivateResult((what, text) -> results.add(what + " " + text));
        activator.activate(false, "");
        await(() -> !results.isEmpty());
        // Expects the callback text to begin with the server's errorMessage, which names the IMEI
        // set above.
        assertTrue(results.get(0), results.get(0).startsWith("2 device \"" + IMEI));
        assertEquals("/sdklic/vendorlic/api/authorization", server.received.get(0).get("path").getAsString());
    }

    @Test
    public void licenseActivatorRefusedByTheLicenceClientReportsUsage() throws Exception {
        registeredBefore();
        LicenseActivator activator = new LicenseActivator(context);
        activator.setActivateResult((what, text) -> results.add(what + " " + text));
        activator.activate(true, "http://127.0.0.1:1");
        // The client refusal reaches the callback at once. The usage report with STATUS_USAGE then
        // arrives asynchronously, which is why the event is awaited.
        assertEquals("5 注册失败：REFUSED_NO_LICENSE_CLIENT", results.get(0));
        assertEquals("usage recorded, status \"1\"", awaitEvent(Global.REQUEST_SUCCESS).getMsg());
        JsonObject body = server.received.get(0);
        assertEquals("/sdklic/vendorlic/api/deviceUse", body.get("path").getAsString());
        assertEquals(LicenseApi.STATUS_USAGE, postData(body).get("status").getAsString());
    }
}
