package com.belveria.tracking;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONObject;

public class TrackData implements Serializable {
	public String gpi;
	public String ui;
	public String k;
	public String p;
	public String c;
	public String o;
	public String f;
	public String g;
	public String s;
	public long cc;
	public String ei;
	public String sv;
	public String pi;
	public String bv;
	public String gi;

	public TrackData(
			String source,
			String action,
			String category,
			String title,
			String identifier,
			String body,
			String extra) {
		this.k = source;
		this.p = action;
		this.c = category;
		this.o = title;
		this.f = identifier;
		this.g = body;
		this.s = extra;
		this.cc = System.currentTimeMillis() / 1000;
		this.ei = UUID.randomUUID().toString();
		this.sv = String.valueOf(TrackingConstants.TRACKING_SCHEMA_VERSION);
		this.pi = String.valueOf(TrackingConstants.PLATFORM_ID);
		this.bv = TrackingConstants.BUILD_VERSION;
		this.gi = TrackingConstants.GAME_ID;
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("k", k);
			json.put("p", p);
			json.put("c", c);
			json.put("o", o);
			json.put("f", f);
			json.put("g", g);
			json.put("s", s);
			json.put("cc", cc);
			json.put("ui", ui);
			json.put("gpi", gpi);
			json.put("ei", ei);
			json.put("sv", sv);
			json.put("gi", gi);
			json.put("pi", pi);
			json.put("bv", bv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
