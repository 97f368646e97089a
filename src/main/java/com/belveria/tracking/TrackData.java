/*
 * Holds one tracking event. The constructor stores the caller's values and adds creation time in
 * Unix seconds, a random UUID event id and build constants, while callers set gpi and ui
 * afterwards. toJsonObject writes each field under a short key for the payload.
 */
package com.belveria.tracking;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONObject;

public class TrackData implements Serializable {
	public String gpi;
	public String ui;
	public String source;
	public String action;
	public String category;
	public String title;
	public String identifier;
	public String body;
	public String extra;
	public long creationTime;
	public String eventId;
	public String schemaVersion;
	public String platformId;
	public String buildVersion;
	public String gameId;

	public TrackData(
			String source,
			String action,
			String category,
			String title,
			String identifier,
			String body,
			String extra) {
		this.source = source;
		this.action = action;
		this.category = category;
		this.title = title;
		this.identifier = identifier;
		this.body = body;
		this.extra = extra;
		// Uses the device clock, unlike the payload timestamp, which Track derives from server
		// time.
		this.creationTime = System.currentTimeMillis() / 1000;
		this.eventId = UUID.randomUUID().toString();
		this.schemaVersion = String.valueOf(TrackingConstants.TRACKING_SCHEMA_VERSION);
		this.platformId = String.valueOf(TrackingConstants.PLATFORM_ID);
		this.buildVersion = TrackingConstants.BUILD_VERSION;
		this.gameId = TrackingConstants.GAME_ID;
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("k", source);
			json.put("p", action);
			json.put("c", category);
			json.put("o", title);
			json.put("f", identifier);
			json.put("g", body);
			json.put("s", extra);
			json.put("cc", creationTime);
			// org.json's put with a null value removes the key, so an unset ui or gpi is left out
			// of the JSON.
			json.put("ui", ui);
			json.put("gpi", gpi);
			json.put("ei", eventId);
			json.put("sv", schemaVersion);
			json.put("gi", gameId);
			json.put("pi", platformId);
			json.put("bv", buildVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
