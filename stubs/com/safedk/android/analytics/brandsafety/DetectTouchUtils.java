// Stand-in for SafeDK's touch hook (an ad service, not rebuilt here): the touch goes on to the activity.
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(Activity activity, String sdkPackage, MotionEvent event) {
    }
}
