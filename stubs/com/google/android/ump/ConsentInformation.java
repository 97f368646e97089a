// Stand-in for Google's consent SDK (not served). The consent state is kept in the app's preferences:
// an info update makes consent required until the form has been shown, then obtained, with ads
// allowed; once updated, privacy options are required. Listeners run later on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    // The SDK's ConsentStatus values.
    static final int UNKNOWN = 0;
    static final int REQUIRED = 2;
    static final int OBTAINED = 3;

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    /**
     * Ignores the activity and params and never calls onFailure, unlike the SDK, which asks a
     * server and can fail.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        UserMessagingPlatform.post(() -> {
            if (getConsentStatus() != OBTAINED) {
                setConsentStatus(REQUIRED);
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return prefs.getInt("status", UNKNOWN);
    }

    void setConsentStatus(int status) {
        prefs.edit().putInt("status", status).apply();
    }

    public boolean canRequestAds() {
        return getConsentStatus() == OBTAINED;
    }

    /**
     * REQUIRED whenever a status is known; the SDK decides from the server's answer.
     */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return getConsentStatus() == UNKNOWN ? PrivacyOptionsRequirementStatus.UNKNOWN : PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
