/*
 * Checks CommonUtil's device queries and its app-opening helpers, with a second game installed in
 * the shadow package manager before each test. Country comes from the SIM, else from the default
 * locale; the advertising id stays the same across calls; the Play Store check follows the
 * installer name; OpenApp starts the other game's launcher activity in a new task, or its store
 * listing when it has none.
 */
package com.belveria.unitycommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private static final String OTHER_GAME = "com.belveria.hexmatch";
    private Activity activity;
    private PackageManager packageManager;

    @Before
    public void setUp() throws Exception {
        // The intents CommonUtil starts are read from this activity's shadow, so it must be
        // running first.
        activity = Host.launch(Host.launcherIntent()).get();
        packageManager = activity.getPackageManager();
        PackageInfo game = new PackageInfo();
        game.packageName = OTHER_GAME;
        shadowOf(packageManager).installPackage(game);
    }

    @Test
    public void deviceFactsAnswer() {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        assertEquals("fr", CommonUtil.GetCountry());
        // Both sides are in seconds; the delta of 2 covers the clock moving between the two reads.
        assertEquals(System.currentTimeMillis() / 1000, CommonUtil.GetCurrentTimestamp(), 2);
        String gaid = CommonUtil.GetGAID();
        assertFalse(gaid.isEmpty());
        assertEquals(gaid, CommonUtil.GetGAID());
        assertTrue(CommonUtil.IsAppInstalled(OTHER_GAME));
        assertFalse(CommonUtil.IsAppInstalled("com.belveria.not.installed"));

        // False with no installer set; only the name set next gives true, and another store's name
        // gives false again.
        assertFalse(CommonUtil.IsFromPlayStore());
        packageManager.setInstallerPackageName(Host.PACKAGE, "com.google.android.feedback");
        assertTrue(CommonUtil.IsFromPlayStore());
        packageManager.setInstallerPackageName(Host.PACKAGE, "com.other.store");
        assertFalse(CommonUtil.IsFromPlayStore());
    }

    @Test
    public void openAppStartsTheGameAndListingOpensTheStore() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(OTHER_GAME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = OTHER_GAME;
        launcher.activityInfo.name = OTHER_GAME + ".MainActivity";
        shadowOf(packageManager).addResolveInfoForIntent(main, launcher);

        CommonUtil.OpenApp(OTHER_GAME);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OTHER_GAME + ".MainActivity", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        CommonUtil.OpenPlayStoreListing(OTHER_GAME);
        assertEquals("market://details?id=" + OTHER_GAME, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fallbacksLocaleCountryNightModeAndListingWithoutLaunchIntent() throws Exception {
        // With no SIM country set in this test, the country falls back to the default locale's,
        // upper case DE.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("DE", CommonUtil.GetCountry());

        assertFalse(CommonUtil.IsDarkModeOn());
        RuntimeEnvironment.setQualifiers("+night");
        Host.launch(Host.launcherIntent());
        assertTrue(CommonUtil.IsDarkModeOn());

        // This test registered no launcher activity for the other game, so OpenApp opens its store
        // listing instead; the intent is read from the setUp activity.
        CommonUtil.OpenApp(OTHER_GAME);
        assertEquals("market://details?id=" + OTHER_GAME, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
