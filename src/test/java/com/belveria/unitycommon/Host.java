/*
 * Gives the tests one way to start the app and observe what it sends. launch builds whichever
 * activity the manifest's launcher intent names; trackingServer points the tracking settings at a
 * local server and empties its queue; nextTrackData and unityMessage read what the app's threads
 * produced. Because those threads run apart from the test, await and settle pump the main looper
 * and sleep until a condition holds or a moment passes. installPlayStore registers a referrer
 * binder where the install referrer client binds.
 */
package com.belveria.unitycommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.belveria.tracking.TrackingConstants;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.PlayStoreReferrerService;
import stub.TrackingServer;

/** The tests' host: starts the app as Android does and waits for what its threads send. */
public final class Host {
    public static final String PACKAGE = TrackingConstants.ANDROID_PACKAGE_ID;

    private static TrackingServer trackingServer;

    private Host() {}

    /** The launcher intent of the manifest, whose component Android starts. */
    public static Intent launcherIntent() {
        // Resolves the component from the manifest rather than naming a class; this is null if the
        // package declares no launcher activity.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
    }

    /** Starts the intent's activity; nothing has reached Unity in this run yet. */
    public static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        // find returns the newest match, so messages left from an earlier launch could satisfy a
        // later wait.
        UnityPlayer.messages.clear();
        Class<? extends Activity> component = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the activity is in the
        // foreground on return.
        return Robolectric.buildActivity(component, intent).setup();
    }

    /**
     * The stand-in tracking server, started once, with the tracking settings pointed at it; its
     * queue is emptied. The key's second half is all NUL, so the key is the first half.
     */
    public static TrackingServer trackingServer() throws IOException {
        // Only the first call builds the server and writes the settings; later calls reuse it, so
        // its URL stays the one the settings hold.
        if (trackingServer == null) {
            trackingServer = new TrackingServer("time-password", "signing-key");
            TrackingConstants.GCP_URL = trackingServer.url("/tracking");
            TrackingConstants.SPILL_TIME_WEB_REQUEST_URL = trackingServer.url("/time");
            TrackingConstants.SPILL_TIME_WEB_REQUEST_PASSWORD = "time-password";
            TrackingConstants.SPILL_AUTH_REQUEST_KEY_A = "signing-key";
            TrackingConstants.SPILL_AUTH_REQUEST_KEY_B = "\0".repeat("signing-key".length());
        }
        trackingServer.events.clear();
        return trackingServer;
    }

    /** Where the game writes its user ids, on external storage. */
    public static File userDataFile() {
        // The path is under external storage, in this package's Android/data files folder;
        // deleting it, as NotificationTrackingTest does, leaves no ids to send.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + PACKAGE + "/files/userData.txt");
    }

    public static void writeUserData() throws IOException {
        File file = userDataFile();
        file.getParentFile().mkdirs();
        // These two ids are the ones nextTrackData then expects on every event.
        Files.write(file.toPath(), "{\"gpi\":\"gpi-1\",\"ui\":\"ui-1\"}".getBytes(StandardCharsets.UTF_8));
    }

    /** The track data of the next event that the tracking server accepted, with its user ids and time. */
    public static JSONObject nextTrackData() throws Exception {
        String event = trackingServer.events.poll(5, TimeUnit.SECONDS);
        // A five-second timeout yields null, which this assert turns into a readable failure.
        assertNotNull("no event reached the tracking server", event);
        JSONObject payload = new JSONObject(event);
        assertEquals("track_v2", payload.getString("action"));
        // The timestamp is in seconds and may differ from the test's clock by up to a minute.
        assertEquals(System.currentTimeMillis() / 1000, payload.getLong("timestamp"), 60);
        JSONObject trackData = payload.getJSONObject("data").getJSONArray("trackData").getJSONObject(0);
        assertEquals("gpi-1", trackData.getString("gpi"));
        assertEquals("ui-1", trackData.getString("ui"));
        return trackData;
    }

    /**
     * Installs the Play Store as the app's installer, with its referrer service, the stand-in, bound
     * where the install referrer client looks for it.
     */
    public static void installPlayStore(String referrer) {
        // The two numbers are the click and install times, in seconds, that the referrer service
        // returns; InstallReferrerTest expects them back unchanged.
        installPlayStore(new PlayStoreReferrerService(referrer, 1700000000L, 1700000100L));
    }

    /** Installs the Play Store as above, with this binder as its referrer service. */
    public static void installPlayStore(IBinder referrerService) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        app.getPackageManager().setInstallerPackageName(PACKAGE, store.packageName);

        // The action and component are those the install referrer client binds to; the resolve
        // info makes the bind find a service, and the shadow application then answers that intent
        // with the given binder.
        ComponentName service = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = store.packageName;
        resolved.serviceInfo.name = service.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolved);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, referrerService);
    }

    /** Runs the main thread's queue until the condition holds, for five seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked before any pumping, so one already true returns at once; each
        // round runs pending main-thread tasks and sleeps 10 ms so other threads can progress.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the app's threads and the main thread's queue run for a moment. */
    public static void settle() throws InterruptedException {
        // Idling both before and after the sleep runs tasks posted before and during the pause.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest message of this controller and action that reached Unity, awaited. */
    public static JSONObject unityMessage(String controller, String action) throws Exception {
        await(() -> has(controller, action));
        return find(controller, action);
    }

    private static JSONObject find(String controller, String action) throws JSONException {
        // Searching from the end makes the newest matching message win.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            JSONObject message = new JSONObject(UnityPlayer.messages.get(i));
            if (message.getString("controller").equals(controller) && message.getString("action").equals(action)) {
                return message;
            }
        }
        return null;
    }

    private static boolean has(String controller, String action) {
        try {
            return find(controller, action) != null;
        } catch (JSONException e) {
            // A message that is not valid JSON fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }
}
