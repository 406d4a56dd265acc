/*
 * Shared setup for the Robolectric tests. Before each test it starts the test server, grants
 * READ_PHONE_STATE with a fixed device id, and subscribes to EventBus. After each test it undoes
 * all three in reverse. await and awaitEvent turn asynchronous replies into blocking checks, and
 * postData unpacks the inner JSON a request carries.
 */
package com.velmetia.hwlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmetia.hwlib.net.DialogShowMsg;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import licenseserver.LicenseServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the licence server stand-in, gives the device an IMEI and collects the EventBus events. */
@RunWith(RobolectricTestRunner.class)
public abstract class LicenseTestBase {
    /**
     * Device id every test expects to find in requests and messages.
     */
    public static final String IMEI = "861234567890123";
    protected final Application context = RuntimeEnvironment.getApplication();
    /**
     * Every DialogShowMsg posted during the test, in arrival order.
     */
    protected final List<DialogShowMsg> events = new CopyOnWriteArrayList<>();
    protected LicenseServer server;

    @Before
    public void setUpDevice() throws Exception {
        // Listens on the port of the hwlib.baseUrl system property. Without that property
        // URI.create gets null and throws NullPointerException; a URL with no port gives -1, which
        // InetSocketAddress rejects.
        server = new LicenseServer(URI.create(System.getProperty("hwlib.baseUrl")).getPort());
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // Registration happens after the device is prepared, so no event is missed once the test
        // body runs.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering first keeps later tests from delivering events to this finished instance.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * EventBus's default mode calls this on the posting thread, which is why events is a
     * thread-safe list.
     */
    @Subscribe
    public void onEvent(DialogShowMsg msg) {
        events.add(msg);
    }

    /** Runs the main looper until done, for ten seconds at most. */
    protected void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns the first event with the given what code, waiting up to ten seconds for one.
     */
    protected DialogShowMsg awaitEvent(int what) throws InterruptedException {
        await(() -> events.stream().anyMatch(e -> e.getWhat() == what));
        return events.stream().filter(e -> e.getWhat() == what).findFirst().get();
    }

    /**
     * postData travels as a JSON string inside the body, so it is parsed a second time.
     */
    protected static JsonObject postData(JsonObject body) {
        return JsonParser.parseString(body.get("postData").getAsString()).getAsJsonObject();
    }
}
