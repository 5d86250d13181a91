package com.dalnerex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (device, pai, shake, lamp mode, colour, list and track), kept in one
 * SharedPreferences file.
 */
public class PrefsStore {
	private final SharedPreferences prefs;

	public PrefsStore(Context context) {
		prefs = context.getSharedPreferences("SmartMusic", Context.MODE_PRIVATE);
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	/**
	 * A missing key gives "", so callers can call equals or matches on the result.
	 */
	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
