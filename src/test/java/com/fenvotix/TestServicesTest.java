/*
 * Starts the TestServices service under Robolectric and reads the message of the alert dialog it
 * shows. Online, it expects the server's refusal naming the IMEI and company 1001. Offline, it
 * expects the fixed text "Please register online" and no request reaching the test server.
 */
package com.fenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.velmetia.hwlib.LicenseTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The program's start: TestServices activates against the licence server and shows the outcome. */
public class TestServicesTest extends LicenseTestBase {

    /**
     * Waits until a dialog exists, because the service shows it only after its request completes.
     * It destroys the service before returning, so the service does not outlive the test.
     */
    private String startAndReadDialog() throws InterruptedException {
        ServiceController<TestServices> service = Robolectric.buildService(TestServices.class).create();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(dialog).getMessage().toString();
        System.out.println("TestServices shows: " + shown);
        service.destroy();
        return shown;
    }

    @Test
    public void startShowsLicenceServerRefusalNamingTheImei() throws Exception {
        String shown = startAndReadDialog();
        assertTrue(shown, shown.contains(IMEI) && shown.contains("1001"));
    }

    @Test
    public void firstRunWithoutNetworkAsksToRegisterOnlineAndSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkUtil.isNetworkAvailable returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Please register online", startAndReadDialog());
        assertTrue(server.received.isEmpty());
    }
}
