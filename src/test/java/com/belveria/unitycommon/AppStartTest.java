package com.belveria.unitycommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: Android launches the manifest's launcher activity, which sets its helpers going. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherIntentStartsAppActivityAndItsHelpers() throws Exception {
        Activity activity = Host.launch(Host.launcherIntent());

        assertTrue(activity instanceof AppActivity);
        assertEquals(153, CommonUtil.GetBuildVersionCode());

        // Unity's first call once started: what reaches Unity is printed.
        GoogleUMP.TryShowGoogleUMP();
        Host.unityMessage("PrivacyHelper", "UpdateConsentSettings");
    }
}
