/*
 * Wraps the UMP consent SDK and sends its results to Unity as JSON messages. Each message goes to
 * NativeCallbackHandler.OnReceiveCallback with the controller PrivacyHelper. Init must run before
 * anything else, since every other method reads the ConsentInformation it stores. TryShowGoogleUMP
 * refreshes consent info, tells Unity whether privacy options are required, shows the consent form
 * when needed, then sends the consent status. The getters read the stored ConsentInformation
 * directly.
 */
package com.belveria.unitycommon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GoogleUMP {
    private static Activity activity;
    private static Context context;
    private static ConsentInformation consentInformation;


    public static void Init(Activity activity){
        GoogleUMP.activity = activity;
        GoogleUMP.context = activity;
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    public static void TryShowGoogleUMP(){
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // The update runs asynchronously. On success, Unity first learns whether privacy options
        // are required, then the form is loaded and shown if needed. Its callback sends consent
        // settings whether or not an error occurred. On failure, only the ShowingUMP update is
        // sent.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    UpdateShowingUMP();
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity, loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w("unity common", String.format("consent q %s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }
                                UpdateConsentSettings();
                            });
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("unity common", String.format("consent w %s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                    UpdateShowingUMP();
                });

        // This check runs as soon as the async request is started, so it sees consent stored from
        // an earlier session. Unity may therefore get consent settings here and again from the
        // form callback.
        if (consentInformation.canRequestAds()) {
            UpdateConsentSettings();
        }
    }

    public static int GetCMPConsentStatus(){
        return consentInformation.getConsentStatus();
    }

    public static boolean GetCanRequestAds(){
        return consentInformation.canRequestAds();
    }

    public static boolean IsPrivacyOptionsRequired(){
        // Answers whether a privacy-options entry point is required, not whether a form is on
        // screen.
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public static void ShowPrivacySettingsOption(){
        // The form is shown from the UI thread. When it closes, with or without an error, the
        // current consent settings are sent to Unity again.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.showPrivacyOptionsForm(
                        activity,
                        formError -> {
                            if (formError != null) {
                                Log.e(CommonConstants.COMMON_TAG, formError.getMessage());
                            }
                            UpdateConsentSettings();
                        }
                );
            }
        });
    }

    /**
     * The data object is stored as a JSON string inside the root, not as a nested object. For
     * example, the data field holds "{\"ConsentStatus\":…,\"CanRequestAds\":true}". JSON errors
     * are logged and nothing is sent.
     */
    private static void UpdateConsentSettings(){
        try
        {
            JSONObject root = new JSONObject();

            JSONObject data = new JSONObject();
            data.put("ConsentStatus", consentInformation.getConsentStatus());
            data.put("CanRequestAds", consentInformation.canRequestAds());

            root.put(CommonConstants.CONTROLLER, "PrivacyHelper");
            root.put(CommonConstants.ACTION, "UpdateConsentSettings");
            root.put(CommonConstants.DATA, data.toString());

            UnityPlayer.UnitySendMessage("NativeCallbackHandler", "OnReceiveCallback", root.toString());
        }catch (Exception e) {
            Log.e(CommonConstants.COMMON_TAG, e.getMessage());
        }
    }

    /**
     * ShowingUMP carries the privacy-options requirement from IsPrivacyOptionsRequired, in the
     * same message envelope as the consent settings.
     */
    private static void UpdateShowingUMP(){
        try
        {
            JSONObject root = new JSONObject();

            JSONObject data = new JSONObject();
            data.put("ShowingUMP", IsPrivacyOptionsRequired());

            root.put(CommonConstants.CONTROLLER, "PrivacyHelper");
            root.put(CommonConstants.ACTION, "UpdateShowingUMP");
            root.put(CommonConstants.DATA, data.toString());

            UnityPlayer.UnitySendMessage("NativeCallbackHandler", "OnReceiveCallback", root.toString());
        }catch (Exception e) {
            Log.e(CommonConstants.COMMON_TAG, e.getMessage());
        }
    }
}
