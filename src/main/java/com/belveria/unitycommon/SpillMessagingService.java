/*
 * Intercepts incoming Firebase messages before the base service handles them. When a message
 * carries a notification key and the process is not in the foreground, the title, body and product
 * ID extras are copied under short names and a "view" event is sent to the tracking code. Token
 * refreshes go straight to the base class.
 */
package com.belveria.unitycommon;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.belveria.tracking.NotificationViewTrack;

public class SpillMessagingService extends FirebaseMessagingService {

    @Override
    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && (extras.containsKey("gcm.notification.e") || extras.containsKey("google.message_id"))) {
            // Only background arrivals are tracked as views. A message that arrives while the app
            // is in the foreground is passed on without tracking.
            if(isAppInBackground()){
                Object title = extras.get("gcm.notification.title");
                Object body = extras.get("gcm.notification.body");
                Object product = extras.get("google.product_id");

                if (title != null)
                    intent.putExtra("title", title.toString());
                if (body != null)
                    intent.putExtra("body", body.toString());
                if(product != null)
                    intent.putExtra("product", product.toString());
                // The extras are read again after putExtra, so the tracking call sees the added
                // title, body and product keys.
                NotificationViewTrack.TrackRemoteNotification(intent.getExtras(), "view");
            }
        }
        // The base handler gets the intent with the added extras, whatever the checks above
        // decided.
        super.handleIntent(intent);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    private boolean isAppInBackground() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        // Any importance other than foreground counts as background, including visible or service
        // levels.
        return appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
