package com.belveria.tracking;

public class TrackingConstants {
	// Settings: a run points the addresses at its own servers and sets the key halves and password.
	public static String GCP_URL = "https://functions.tracking.example/tracking";
	public static String SPILL_TIME_WEB_REQUEST_URL = "https://time.tracking.example";
	public static String SPILL_AUTH_REQUEST_KEY_A = "";
	public static String SPILL_TIME_WEB_REQUEST_PASSWORD = "";
	public static String SPILL_AUTH_REQUEST_KEY_B = "";
	public static final String TRACK_ACTION = "track_v2";
	public static final String TRACK_CONTROLLER = "tracking";
	public static final String BUILD_VERSION = "1.53";
	public static final String ANDROID_PACKAGE_ID = "com.belveria.math.puzzle.games.crossmath.number.free";
	public static final int PLATFORM_ID = 0;
	public static final int TRACKING_SCHEMA_VERSION = 1;
	public static String GAME_ID = "";
}
