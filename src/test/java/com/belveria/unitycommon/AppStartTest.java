/*
 * Launches the manifest's launcher intent carrying push extras and checks that it starts
 * AppActivity, that the build version code is 153 and that a remote click reaches the tracking
 * server. Host.trackingServer and writeUserData must run before the launch, since the click is
 * sent with the stored user ids.
 */
package com.belveria.unitycommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android launches the manifest's launcher activity, here from a tapped notification,
 * which sets its helpers going and reports the click.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherIntentStartsAppActivityAndItsHelpers() throws Exception {
        Host.trackingServer();
        Host.writeUserData();
        Intent tapped = Host.launcherIntent().putExtra("google.message_id", "m-1")
                .putExtra("title", "Daily puzzle").putExtra("body", "A new grid").putExtra("product", "daily");

        Activity activity = Host.launch(tapped).get();

        assertTrue(activity instanceof AppActivity);
        assertEquals(153, CommonUtil.GetBuildVersionCode());
        JSONObject click = Host.nextTrackData();
        assertEquals("remote", click.getString("k"));
        assertEquals("click", click.getString("p"));

        // Unity's first call once started: what reaches Unity is printed.
        GoogleUMP.TryShowGoogleUMP();
        // unityMessage fails the test if no such message arrives within five seconds.
        Host.unityMessage("PrivacyHelper", "UpdateConsentSettings");
    }
}
