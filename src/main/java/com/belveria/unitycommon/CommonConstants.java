/*
 * Shared string constants: the log tag, the three JSON field names used in messages to Unity, the
 * preferences file name and the two installer-type labels.
 */
package com.belveria.unitycommon;

public class CommonConstants {
    public static String COMMON_TAG = "unityCommon";

    public static String CONTROLLER = "controller";
    public static String ACTION = "action";
    public static String DATA = "data";

    public static String COMMON_PREFS = "common_prefs";

    public static String PLAY_STORE_DL = "playstore_dl";
    public static String UNKNOWN_DL = "unknown_dl";
}
