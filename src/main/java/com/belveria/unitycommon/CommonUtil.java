/*
 * Static device and app helpers for the Unity side, built on the activity that Init stores. Init
 * must run first, because the other helpers read that stored context or activity. Only GetCountry
 * checks for a missing activity. Most failures are sent to Crashlytics and turned into a fallback
 * result: "" for strings, -1 for the version code, false for the install check. OpenApp and
 * OpenPlayStoreListing both start activities through the logging wrapper at the end.
 */
package com.belveria.unitycommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CommonUtil {
    /**
     * Init sets this and the activity field to the same object.
     */
    private static Context context;
    private static Activity activity;

    public static void Init(Activity activity){
        CommonUtil.activity = activity;
        context = activity;
    }

    /**
     * Reads the SIM country ISO first, then falls back to the default locale's country. Without
     * Init it returns "" at once.
     */
    public static String GetCountry(){
        String simCountry = "";
        if(activity == null)
            return simCountry;

        try
        {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            simCountry = tm.getSimCountryIso();
        }catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Only an exact empty string triggers the locale fallback.
        if(Objects.equals(simCountry, ""))
        {
            try
            {
                simCountry = Locale.getDefault().getCountry();
            }catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return simCountry;
    }

    public static boolean IsDarkModeOn() {
        int uiMode = context.getResources().getConfiguration().uiMode;
        // Only the night bits of uiMode are compared, so night-no and undefined both give false.
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static long GetCurrentTimestamp(){
        // Whole seconds, cut down rather than rounded. For example, 12345678 ms gives 12345.
        return (System.currentTimeMillis() / 1000L);
    }

    public static String GetGAID(){
        AdvertisingIdClient.Info idInfo = null;
        try
        {
            // Any exception from the advertising-ID lookup is recorded, idInfo stays null, and the
            // method returns "".
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        }catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (idInfo == null)
            return "";

        return idInfo.getId();
    }

    public static boolean IsFromPlayStore() {
        List< String > validInstallers = new ArrayList<>(Arrays.asList( "com.android.vending", "com.google.android.feedback"));
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // A null installer gives false, as does any installer other than these two packages.
        return installer != null && validInstallers.contains(installer);
    }

    public static int GetBuildVersionCode(){
        // The result stays -1 when the package info can't be found.
        int versionCode = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = info.versionCode;
        }catch (PackageManager.NameNotFoundException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return versionCode;
    }

    public static boolean IsAppInstalled(String packageName) {
        try {
            // The app counts as installed if its package info can be looked up. A not-found error
            // returns false without recording; any other error is recorded and also returns false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            // Do nothing! App doesn't exist
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public static void OpenApp(String packageName){
        try
        {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // With no launch intent, meaning the package is absent or has no launcher entry, the
            // app's store listing is opened instead.
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
            } else {
                OpenPlayStoreListing(packageName);
            }
        }catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void OpenPlayStoreListing(String packageName){
        try
        {
            // If nothing can handle the market URI, startActivity throws and the error is
            // recorded.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        }catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Logs the call, then starts the intent on the given context. A null intent is dropped
     * silently.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context targetContext, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        targetContext.startActivity(intent);
    }
}
