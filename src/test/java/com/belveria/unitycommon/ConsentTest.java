/*
 * Walks the consent flow as Unity drives it. Before any request the privacy options form fails,
 * yet status 0 with no ads is reported; TryShowGoogleUMP first reports ShowingUMP, then status 3
 * with ads allowed, and the privacy options form afterwards reports that same state.
 */
package com.belveria.unitycommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    @Test
    public void consentIsGatheredAndReportedToUnity() throws Exception {
        Host.launch(Host.launcherIntent());

        // Before any consent request the privacy options form fails, and the state is still reported.
        GoogleUMP.ShowPrivacySettingsOption();
        assertEquals("{\"ConsentStatus\":0,\"CanRequestAds\":false}", consentSettings());

        // Cleared so that index 0 below is this call's first message, not one from earlier.
        UnityPlayer.messages.clear();
        GoogleUMP.TryShowGoogleUMP();
        assertEquals("{\"ConsentStatus\":3,\"CanRequestAds\":true}", consentSettings());
        assertEquals("{\"ShowingUMP\":true}", new JSONObject(UnityPlayer.messages.get(0)).getString("data"));
        assertEquals(3, GoogleUMP.GetCMPConsentStatus());
        assertTrue(GoogleUMP.GetCanRequestAds());
        assertTrue(GoogleUMP.IsPrivacyOptionsRequired());

        UnityPlayer.messages.clear();
        GoogleUMP.ShowPrivacySettingsOption();
        assertEquals("{\"ConsentStatus\":3,\"CanRequestAds\":true}", consentSettings());
    }

    private static String consentSettings() throws Exception {
        // Waits up to five seconds for a consent report to Unity and returns the data string of
        // the newest one.
        return Host.unityMessage("PrivacyHelper", "UpdateConsentSettings").getString("data");
    }
}
