/*
 * Builds tracking events for shown notifications and hands them to Track.send. Local notifications
 * take title and text from the Notification extras, while remote ones take the "title", "body" and
 * "product" keys of a Bundle. Both paths first load the user identifiers gpi and ui from a JSON
 * file in the app's external files folder and cache them in static fields. Either path drops the
 * event when an identifier is missing or empty.
 */
package com.belveria.tracking;

import android.app.Notification;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class NotificationViewTrack {
    /**
     * Cached user identifiers, null until the file has been parsed; both tracking paths read them.
     */
    private static String cachedGpi;
    private static String cachedUi;

    public static void TrackNotificationView(int notifId, Notification notification) {
        TrackData data = CreateTrackData(notifId, notification);
        if (data != null) {
            Track.send(data);
        }
    }

    private static void ensureUserDataLoaded() {
        // Reloads while either value is null, so a missing file or failed parse is retried on the
        // next event; after a parse both hold strings, possibly empty, and the file is not read
        // again.
        if (cachedGpi == null || cachedUi == null) {
            try {
                // /storage/emulated/0/Android/data/<package_name>/files/userData.txt
                File file = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/" + TrackingConstants.ANDROID_PACKAGE_ID + "/files/userData.txt");
                
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    // Reads the whole file into one buffer sized to its length, then decodes it as
                    // UTF-8 JSON.
                    byte[] buffer = new byte[(int) file.length()];
                    fis.read(buffer);
                    fis.close();
                    
                    String content = new String(buffer, StandardCharsets.UTF_8);
                    JSONObject json = new JSONObject(content);
                    
                    // Missing keys become "" and whitespace is trimmed; the callers reject empty
                    // values as no user data.
                    cachedGpi = json.optString("gpi", "").trim();
                    cachedUi = json.optString("ui", "").trim();
                }
            } catch (Exception e) {
                Log.e("NotificationViewTrack", "Error loading user data", e);
            }
        }
    }

    private static TrackData CreateTrackData(int notifId, Notification notification) {
        ensureUserDataLoaded();

        // Returning null makes TrackNotificationView send nothing when user data is incomplete.
        if (cachedUi == null || cachedUi.isEmpty() || cachedGpi == null || cachedGpi.isEmpty()) {
            return null;
        }

        Object titleObj = notification.extras.get(Notification.EXTRA_TITLE);
        Object messageObj = notification.extras.get(Notification.EXTRA_TEXT);

        String message = messageObj != null ? messageObj.toString() : "";
        String title = titleObj != null ? titleObj.toString() : "";
        // The notification id fills the constructor's identifier slot, not extra, which stays
        // empty.
        String extra = String.valueOf(notifId);

        TrackData trackData = new TrackData(
            "local",
            "view",
            "",
            title,
            extra,
            message,
            ""
        );

        trackData.gpi = cachedGpi;
        trackData.ui = cachedUi;
        return trackData;
    }

    public static void TrackRemoteNotification(Bundle extras, String pushType) {
        if (extras == null) return;
        ensureUserDataLoaded();
        if (cachedUi == null || cachedUi.isEmpty() || cachedGpi == null || cachedGpi.isEmpty()) {
            return;
        }

        Object titleObj = extras.get("title");
        Object messageObj = extras.get("body");
        Object extraObj = extras.get("product");

        String message = messageObj != null ? messageObj.toString() : "";
        String title = titleObj != null ? titleObj.toString() : "";
        String extra = extraObj != null ? extraObj.toString() : "";

        // For remote pushes, pushType becomes the action and the "product" value the identifier.
        TrackData trackData = new TrackData(
            "remote",
            pushType,
            "",
            title,
            extra,
            message,
            ""
        );

        trackData.gpi = cachedGpi;
        trackData.ui = cachedUi;

        Track.send(trackData);
    }
}
