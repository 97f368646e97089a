package com.belveria.tracking;

public class TrackingConstants {
	public static final String GCP_URL = "https://functions.tracking.example/tracking";
	public static final String SPILL_AUTH_REQUEST_KEY_A = "";
	public static final String SPILL_TIME_WEB_REQUEST_PASSWORD = "";
	public static final String SPILL_AUTH_REQUEST_KEY_B = "";
	public static final String TRACK_ACTION = "track_v2";
	public static final String TRACK_CONTROLLER = "tracking";
	public static final String BUILD_VERSION = "1.53";
	public static final String ANDROID_PACKAGE_ID = "com.belveria.math.puzzle.games.crossmath.number.free";
	public static final int PLATFORM_ID = 0;
	public static final int TRACKING_SCHEMA_VERSION = 1;
	public static final String GAME_ID = "";
}
