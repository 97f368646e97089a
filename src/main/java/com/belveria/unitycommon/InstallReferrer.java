/*
 * Fetches the Play install referrer and sends campaign data to Unity, at most once per install
 * after a successful pass. Two gates must both open: Init from the activity and
 * SendInstallTrackingInfo from Unity, in either order, and the later call starts the fetch. A
 * thread opens a referrer client connection. On an OK result the referrer query is split into utm
 * fields and sent as SendInstallTracking to MMPManager. utm_content is then tried as JSON for a
 * second SendFbAMMTracking message, and finally a preference flag is saved so later launches skip
 * the fetch.
 */
package com.belveria.unitycommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

public class InstallReferrer {
    /**
     * The key for the flag in common_prefs. It is set only after the main message has been sent.
     */
    private final String INSTALL_REFERRER_KEY = "InstallReferrerRetrieved";

    /**
     * Static flags, so they last as long as the process does. Once both are true, every later call
     * to Init or SendInstallTrackingInfo starts another attempt, and the saved flag stops it once
     * one has succeeded.
     */
    private static boolean InitDone;
    private static boolean CallFromUnityDone;

    private static Context activityContext;
    public static void Init(Context context){
        activityContext = context;
        InitDone = true;
        InitiateInstallTrackingInfo();
    }
    public static void SendInstallTrackingInfo(){
        CallFromUnityDone = true;
        InitiateInstallTrackingInfo();
    }

    public static void InitiateInstallTrackingInfo(){
        if(!InitDone || !CallFromUnityDone)
            return;

        // A fresh instance just to reach the instance methods. All shared state is static or in
        // preferences.
        InstallReferrer installReferrer = new InstallReferrer();
        installReferrer.InitConnection();
    }

    private void InitConnection(){

        // The flag is checked on the calling thread, before any thread is started.
        final boolean installRetrieved = activityContext.getSharedPreferences(CommonConstants.COMMON_PREFS, Context.MODE_PRIVATE).getBoolean(INSTALL_REFERRER_KEY, false);
        if(installRetrieved)
            return;

        // The client is built and connected on a separate thread, and the setup result comes back
        // through the listener.
        Thread fetchThread = new Thread(() -> {
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(activityContext).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Only OK is handled. For any other response code the connection is closed
                    // without setting the flag, so the next trigger tries again.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established.
                            try {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                HandleResponse(response);
                            }catch (Exception e){
                                Log.e(CommonConstants.COMMON_TAG, "install referrer exception " + e);
                            }
                            break;
                    }
                    // Closes the client after every setup result. In the OK case this happens
                    // after the details have been read and handled.
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        });
        fetchThread.start();
    }

    private void HandleResponse(ReferrerDetails response){
       String referrerUrl = response.getInstallReferrer();
        JSONObject installData = new JSONObject();

        // A null referrer sends nothing and leaves the flag unset.
        if(referrerUrl != null){
            try {
               // Each key and value is decoded after splitting, so an encoded "&" or "=" stays in
               // its value. E.g. "utm_source=google&utm_medium=cpc" gives source "google" and
               // medium "cpc".
               String[] parts = referrerUrl.split("&");
               HashMap<String, String> trackingData = new HashMap<>();
               for (String part : parts) {
                   // A part without "=" throws on kvs[1] and is skipped. For "a=b=c" the value is
                   // "b=c". Repeated keys keep the last value.
                   String[] kvs = part.split("=", 2);
                   try {
                       trackingData.put(URLDecoder.decode(kvs[0], StandardCharsets.UTF_8.toString()),
                               URLDecoder.decode(kvs[1], StandardCharsets.UTF_8.toString()));
                   }catch (Exception e){
                       Log.e(CommonConstants.COMMON_TAG, "install referrer parsing url exception " + e);
                   }
                }

                // Defaults for keys not in the referrer: source is "unknown", the others are "".
                String source = "unknown";
                String medium = "";
                String term = "";
                String content = "";
                String campaign = "";

                if (trackingData.containsKey("utm_source")) {
                    source = trackingData.get("utm_source");
                }
                if (trackingData.containsKey("utm_medium")) {
                    medium = trackingData.get("utm_medium");
                }
                if (trackingData.containsKey("utm_term")) {
                    term = trackingData.get("utm_term");
                }
                if (trackingData.containsKey("utm_content")) {
                    content = trackingData.get("utm_content");
                }
                if (trackingData.containsKey("utm_campaign")) {
                    campaign = trackingData.get("utm_campaign");
                }

               String installerType = CommonConstants.UNKNOWN_DL;
               final String installer = activityContext.getPackageManager().getInstallerPackageName(activityContext.getPackageName());
               // The same two installer packages as CommonUtil.IsFromPlayStore decide between
               // playstore_dl and unknown_dl.
               if(installer != null && (installer.compareTo("com.android.vending") == 0 || installer.compareTo("com.google.android.feedback") == 0))
               {
                   installerType = CommonConstants.PLAY_STORE_DL;
               }

               // Both timestamps are in seconds, straight from ReferrerDetails.
               installData.put("installTimestamp", response.getInstallBeginTimestampSeconds());
               installData.put("clickTimestamp", response.getReferrerClickTimestampSeconds());
               installData.put("installSource", source);
               installData.put("installMedium", medium);
               installData.put("installTerm", term);
               installData.put("installContent", content);
               installData.put("installCampaign", campaign);
               installData.put("installerType", installerType);

               JSONObject root = new JSONObject();
               root.put(CommonConstants.CONTROLLER, "MMPManager");
               root.put(CommonConstants.ACTION, "SendInstallTracking");
               root.put(CommonConstants.DATA, installData.toString());
               UnityPlayer.UnitySendMessage("NativeCallbackHandler", "OnReceiveCallback", root.toString());

               // ParseFBTracking catches its own errors, so a bad utm_content still lets the flag
               // be set. An exception while building or sending the main message skips the flag,
               // and the fetch is tried again later.
               ParseFBTracking(source, content, campaign);
               SharedPreferences sharedPreferences = activityContext.getSharedPreferences(CommonConstants.COMMON_PREFS, Context.MODE_PRIVATE);
               sharedPreferences.edit().putBoolean(INSTALL_REFERRER_KEY, true).apply();
            }catch (Exception e){
                Log.e(CommonConstants.COMMON_TAG, "install referrer response parsing exception " + e);
            }
        }
    }

    /**
     * Sends a second message only when installContent parses as a JSON object that has a "source"
     * key. For example, {"app":"A","t":"T","source":{"data":"D","nonce":"N"}} gives fbAppKey A,
     * timeVal T, fbData D and fbNonce N. "source" may be a nested object or a JSON string. Plain
     * content such as "banner1" throws at parsing and is only logged.
     */
    private void ParseFBTracking(String installerSource, String installContent, String installCampaign) {
        try {
            if (installContent != null && !installContent.isEmpty()) {
                JSONObject contentJson = new JSONObject(installContent);

                String fbAppKey = "";
                String timeVal = "";
                String fbData = "";
                String fbNonce = "";

                if (contentJson.has("app"))
                    fbAppKey = contentJson.optString("app");

                if (contentJson.has("t"))
                    timeVal = contentJson.optString("t");

                if (contentJson.has("source")) {
                    String source = contentJson.optString("source");
                    JSONObject sourceJson = new JSONObject(source);
                    if (sourceJson.has("data"))
                        fbData = sourceJson.optString("data");
                    if (sourceJson.has("nonce"))
                        fbNonce = sourceJson.optString("nonce");

                    JSONObject data = new JSONObject();
                    data.put("fbAppKey", fbAppKey);
                    data.put("timeVal", timeVal);
                    data.put("fbData", fbData);
                    data.put("fbNonce", fbNonce);
                    data.put("installSource", installerSource);
                    data.put("installCampaign", installCampaign);

                    JSONObject root = new JSONObject();
                    root.put(CommonConstants.CONTROLLER, "MMPManager");
                    root.put(CommonConstants.ACTION, "SendFbAMMTracking");
                    root.put(CommonConstants.DATA, data.toString());
                    UnityPlayer.UnitySendMessage("NativeCallbackHandler", "OnReceiveCallback", root.toString());
                }
            }
        } catch (Exception e) {
            Log.e(CommonConstants.COMMON_TAG, "install referrer response parsing fb data exception " + e);
        }
    }
}
