/*
 * Checks how the Play Store install referrer reaches Unity. The referrer is split on & before each
 * value is URL-decoded, and utm parts become install fields; a utm_content that is JSON with an
 * app key, time and source also yields a second message. The tests expect the fetch only once both
 * the activity's launch and Unity's call have happened, one report, and a released service even
 * when the fetch fails.
 */
package com.belveria.unitycommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    @Test
    public void reportWithFacebookPartReachesUnity() throws Exception {
        // source is itself a JSON string inside the JSON, hence the double escaping; the whole is
        // URL-encoded below so its + and = come through the split and decoding intact.
        String content = "{\"app\":\"123\",\"t\":\"1700000000\",\"source\":\"{\\\"data\\\":\\\"QUJD+w==\\\",\\\"nonce\\\":\\\"n-1\\\"}\"}";
        Host.installPlayStore("utm_source=apps.facebook.com&utm_medium=cpc&utm_campaign=spring&utm_content="
                + URLEncoder.encode(content, StandardCharsets.UTF_8));
        Host.launch(Host.launcherIntent());
        InstallReferrer.SendInstallTrackingInfo();

        JSONObject install = new JSONObject(Host.unityMessage("MMPManager", "SendInstallTracking").getString("data"));
        assertEquals("apps.facebook.com", install.getString("installSource"));
        assertEquals("cpc", install.getString("installMedium"));
        assertEquals("spring", install.getString("installCampaign"));
        assertEquals(1700000000L, install.getLong("clickTimestamp"));
        assertEquals(1700000100L, install.getLong("installTimestamp"));
        assertEquals("playstore_dl", install.getString("installerType"));
        JSONObject fb = new JSONObject(Host.unityMessage("MMPManager", "SendFbAMMTracking").getString("data"));
        assertEquals("123", fb.getString("fbAppKey"));
        assertEquals("1700000000", fb.getString("timeVal"));
        assertEquals("QUJD+w==", fb.getString("fbData"));
        assertEquals("n-1", fb.getString("fbNonce"));
    }

    @Test
    public void partsAreSplitBeforeDecodingAndOddOnesSkipped() throws Exception {
        // bare has no = and is skipped; the term's %26 and %3D decode only after the split, so it
        // stays whole as a&b=c; the content is not JSON, so it is kept as text and gives no second
        // message; with no utm_source the source is unknown.
        Host.installPlayStore("bare&utm_term=a%26b%3Dc&utm_content=not+json");
        Host.launch(Host.launcherIntent());
        InstallReferrer.SendInstallTrackingInfo();

        JSONObject install = new JSONObject(Host.unityMessage("MMPManager", "SendInstallTracking").getString("data"));
        assertEquals("unknown", install.getString("installSource"));
        assertEquals("a&b=c", install.getString("installTerm"));
        assertEquals("not json", install.getString("installContent"));
        assertFalse(UnityPlayer.messages.toString().contains("SendFbAMMTracking"));
    }

    @Test
    public void onlyTheSecondCallStartsTheFetchAndOneReportStopsLaterOnes() throws Exception {
        // Resets InstallReferrer's static flags and context, so the call order starts fresh
        // whatever earlier tests did.
        for (String name : new String[] {"InitDone", "CallFromUnityDone", "activityContext"}) {
            Field field = InstallReferrer.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
        Host.installPlayStore("utm_source=google");
        UnityPlayer.messages.clear();
        InstallReferrer.SendInstallTrackingInfo();
        Host.settle();
        assertEquals(0, UnityPlayer.messages.size());

        // The launch supplies the missing half and the report follows; another call after a report
        // adds nothing, so the list keeps the one message.
        Host.launch(Host.launcherIntent());
        Host.unityMessage("MMPManager", "SendInstallTracking");
        InstallReferrer.SendInstallTrackingInfo();
        Host.settle();
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void aFailedFetchStillReleasesTheReferrerService() throws Exception {
        // A referrer service whose only method throws RemoteException.
        Host.installPlayStore(new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) throws RemoteException {
                throw new RemoteException("the Play Store stopped");
            }
        });
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Host.launch(Host.launcherIntent());
        InstallReferrer.SendInstallTrackingInfo();

        // The connection moves from bound to unbound, so the binding is released on the failure
        // path too.
        Host.await(() -> !app.getUnboundServiceConnections().isEmpty() && app.getBoundServiceConnections().isEmpty());
    }
}
