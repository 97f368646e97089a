/*
 * Sends TrackData events as HMAC-signed JSON POSTs on a background thread. Before each send it
 * fetches server time once through a password-protected GET. It then stamps the payload with that
 * time plus elapsed device uptime, or with the device clock if no sync has succeeded. The payload
 * wraps the event in a one-item trackData array with action, controller and timestamp. It is
 * signed with HMAC-SHA256 under a key joined by XOR from two constant halves, and is posted with
 * the signature and timestamp as headers.
 */
package com.belveria.tracking;

import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Track {

	private static final String TAG = "TrackingSender";
	/**
	 * Built on first signing, then reused.
	 */
	private static String secretKey = null;
	/**
	 * Server time in Unix seconds and the elapsedRealtime reading taken when it was fetched; 0
	 * means not yet synced.
	 */
	private static long cachedServerUnixSeconds = 0L;
	private static long serverTimeSyncElapsedRealtimeMs = 0L;

	private static synchronized void ensureServerTimeInitialized() {
		// Shares the class lock with getServerTimestamp, so a reader never sees one field updated
		// without the other; a failed fetch leaves 0, so the next send tries again.
		if (cachedServerUnixSeconds > 0) {
			return;
		}

		HttpURLConnection conn = null;
		try {
			URL url = new URL(TrackingConstants.SPILL_TIME_WEB_REQUEST_URL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("password", TrackingConstants.SPILL_TIME_WEB_REQUEST_PASSWORD);

			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();

				JSONObject jsonTime = new JSONObject(sb.toString());
				if (jsonTime.has("serverUtc")) {
					long serverUtcMs = jsonTime.getLong("serverUtc");
					// serverUtc is in milliseconds, so 1700000000123 becomes 1700000000 seconds.
					cachedServerUnixSeconds = serverUtcMs / 1000;
					// elapsedRealtime keeps counting through sleep and is not affected by changes
					// to the device clock.
					serverTimeSyncElapsedRealtimeMs = SystemClock.elapsedRealtime();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error initializing server time (first attempt)", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static void send(TrackData trackData) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// Runs the blocking time fetch and POST off the caller's thread; shutdown below lets this
		// one task finish before the thread ends.
		executor.execute(() -> {
			try {
				// Fetch the server time once, if not yet known, before sending
				ensureServerTimeInitialized();
				long timestamp = getServerTimestamp();
				String payload = buildTrackPayload(trackData, timestamp);
				// buildTrackPayload returns "" on JSON errors, which serves as the failure signal
				// here.
				if (payload.isEmpty()) {
					Log.e(TAG, "Payload creation failed");
					return;
				}
				sendRawJson(TrackingConstants.GCP_URL, payload, timestamp);
			} catch (Exception e) {
				Log.e(TAG, "Tracking failed", e);
			}
		});
		executor.shutdown();
	}

	private static String buildTrackPayload(TrackData data, long timestamp) {
		try {
			JSONArray trackDataArray = new JSONArray();
			trackDataArray.put(data.toJsonObject());

			JSONObject payload = new JSONObject();
			payload.put("action", TrackingConstants.TRACK_ACTION);

			JSONObject dataJson = new JSONObject();
			dataJson.put("trackData", trackDataArray);

			payload.put("controller", TrackingConstants.TRACK_CONTROLLER);
			payload.put("data", dataJson);
			payload.put("timestamp", timestamp);

			return payload.toString();
		} catch (Exception e) {
			Log.e(TAG, "Error building JSON", e);
			return "";
		}
	}

	public static void sendRawJson(String apiUrl, String bodyJson, long timestamp) {
		HttpURLConnection conn = null;
		try {
			// The signature covers the exact body bytes written below; null means signing failed,
			// and nothing is sent.
			String signature = computeSignature(bodyJson);
			if (signature == null) {
				Log.e(TAG, "Unable to build signature, aborting request");
				return;
			}
			URL url = new URL(apiUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(2000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("X-Signature", signature);
            conn.setRequestProperty("X-Timestamp", String.valueOf(timestamp));

			OutputStream os = conn.getOutputStream();
			os.write(bodyJson.getBytes(StandardCharsets.UTF_8));
			os.flush();
			os.close();

			// Reading the response code completes the request; the code is only logged and there
			// is no retry.
			int responseCode = conn.getResponseCode();
			Log.d(TAG, "Response Code: " + responseCode);

		} catch (Exception e) {
			Log.e(TAG, "Error sending request", e);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static synchronized long getServerTimestamp() {
		if (cachedServerUnixSeconds > 0) {
			// Adds whole seconds since the sync: synced at 1000 s and 65400 ms later gives 1000 +
			// 65 = 1065.
			long elapsedSinceSyncSeconds = (SystemClock.elapsedRealtime() - serverTimeSyncElapsedRealtimeMs) / 1000;
			return cachedServerUnixSeconds + elapsedSinceSyncSeconds;
		}
		return System.currentTimeMillis() / 1000;
	}

	private static String computeSignature(String payloadJson) {
		try {
			Mac sha256Hmac = Mac.getInstance("HmacSHA256");
			SecretKeySpec keySpec = new SecretKeySpec(
					getSecretKey().getBytes(StandardCharsets.UTF_8),
					"HmacSHA256"
			);
			sha256Hmac.init(keySpec);
			byte[] hash = sha256Hmac.doFinal(payloadJson.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the Base64 text on one line so it fits in a header value.
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "Error computing signature", e);
			return null;
		}
	}

	private static String getSecretKey() {
		if (secretKey == null) {
			secretKey = stringXor(TrackingConstants.SPILL_AUTH_REQUEST_KEY_A, TrackingConstants.SPILL_AUTH_REQUEST_KEY_B);
		}
		return secretKey;
	}

	private static String stringXor(String a, String b) {
		// XORs the strings char by char up to the shorter length, so lengths 5 and 3 give a 3-char
		// result.
		int minlen = Math.min(a.length(), b.length());
		char[] result = new char[minlen];
		for (int i = 0; i < minlen; i++) {
			result[i] = (char) (a.charAt(i) ^ b.charAt(i));
		}
		return new String(result);
	}
}
