/*
 * Turns one score record, a JSON object with one-letter keys, into public fields, and sets invalid
 * instead of throwing when a required key is absent or cannot be read.
 */
package com.sollenia.android.Minesweeper.base;

import org.json.JSONObject;

public class ScoreEntry {
	public int uid;
	public String name;
	public int place;
	public String countryCode;
	public String comment;
	public int secondsAgo;
	public int resultTime;
	public boolean verified; 
	public boolean invalid; 
	
	private ScoreEntry() {
	}
	
	public static ScoreEntry fromJson(JSONObject obj) {
		ScoreEntry r = new ScoreEntry();
		try {

			r.place = obj.getInt("p");
			if (!obj.isNull("c") && obj.getString("c").length() > 0) {
				r.countryCode = obj.getString("c");
				FlagCache.requestFlag(r.countryCode);
			}
			r.uid = obj.getInt("u");
			r.name = obj.getString("n");
			if (!obj.isNull("m")) {
				String s = obj.getString("m");
				if (s.length() > 0) {
					r.comment = s;
				}
			}
			r.secondsAgo = obj.getInt("d");
			r.resultTime = obj.getInt("r");
			// optInt yields 0 when v is missing, so such a record counts as unverified rather than
			// invalid.
			r.verified = obj.optInt("v") == 1;
			
			r.invalid = false;
		} catch (Exception e) {
			r.invalid = true;
		}
		
		return r;
	}
}
