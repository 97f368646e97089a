// Stand-in for Google's consent SDK (not served): the forms are shown at once, and the user consents.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        post(() -> {
            if (info.getConsentStatus() == ConsentInformation.REQUIRED) {
                info.setConsentStatus(ConsentInformation.OBTAINED);
            }
            // The listener gets null every time, so the request and form errors that the SDK can
            // report never arise here.
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        post(() -> listener.onConsentFormDismissed(
                info.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                        ? null : new FormError(3, "Privacy options form is not required.")));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
