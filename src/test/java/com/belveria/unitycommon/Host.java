package com.belveria.unitycommon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The tests' host: starts the app as Android does and waits for what its threads send. */
public final class Host {
    public static final String PACKAGE = "com.belveria.math.puzzle.games.crossmath.number.free";

    private Host() {}

    /** The launcher intent of the manifest, whose component Android starts. */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
    }

    /** Starts the intent's activity; nothing has reached Unity in this run yet. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        UnityPlayer.messages.clear();
        Class<? extends Activity> component = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(component, intent).setup().get();
    }

    /** Runs the main thread's queue until the condition holds, for five seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The newest message of this controller and action that reached Unity, awaited. */
    public static JSONObject unityMessage(String controller, String action) throws Exception {
        await(() -> has(controller, action));
        return find(controller, action);
    }

    private static JSONObject find(String controller, String action) throws JSONException {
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
            throw new AssertionError(e);
        }
    }
}
