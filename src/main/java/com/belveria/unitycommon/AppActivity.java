/*
 * A Unity player activity that sets up the native helper classes and reports clicks on remote
 * notifications to the tracking code. It reports them both for the intent that started it and for
 * intents delivered later. Every touch goes to a detection helper before the usual dispatch.
 */
package com.belveria.unitycommon;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.belveria.tracking.NotificationViewTrack;
import com.belveria.unitycommon.CrossPromotion.CrossPromotionUtil;

public class AppActivity extends MessagingUnityPlayerActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each helper keeps this activity before super.onCreate runs. GoogleUMP.Init must come
        // before any consent call, since its other methods read the ConsentInformation it stores.
        // InstallReferrer.Init starts a fetch only if Unity has already called
        // SendInstallTrackingInfo.
        CommonUtil.Init(this);
        CrossPromotionUtil.Init(this);
        InstallReferrer.Init(this);
        GoogleUMP.Init(this);
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
            handleNotificationIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if (intent != null) {
            handleNotificationIntent(intent);
        }
        super.onNewIntent(intent);
    }

    private void handleNotificationIntent(Intent notifIntent) {
        Bundle extras = notifIntent.getExtras();
        // An intent counts as a remote notification if either Firebase key is present. Other
        // launches and intents are not tracked.
        if (extras != null && (extras.containsKey("gcm.notification.e") || extras.containsKey("google.message_id"))) {
            NotificationViewTrack.TrackRemoteNotification(extras, "click");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event goes to the detection helper, tagged with the messaging package name. The
        // result still comes from the normal dispatch.
        DetectTouchUtils.activityOnTouch(this, "com.google.firebase.messaging", event);
        return super.dispatchTouchEvent(event);
    }
}
