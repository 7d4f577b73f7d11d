/*
 * Keeps one static reference to the Application and reads and writes typed values in the private
 * "config" preferences file. getInstance returns null until onCreate has run, so the getters and
 * setters only work once the app process has started.
 */
package com.teldelia.ble.taiya2;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Holds the app's settings in SharedPreferences. An unset key gives 0, false or null.
 */
public class ExampleApplication extends Application {
	private static ExampleApplication instance;
	private SharedPreferences preferences;

	public static ExampleApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Each setter applies its own edit, so the value is readable from memory at once and is
		// written to disk later.
		preferences = getSharedPreferences("config", MODE_PRIVATE);
	}

	public int getIntValue(String key) {
		return preferences.getInt(key, 0);
	}

	public boolean getBooleanValue(String key) {
		return preferences.getBoolean(key, false);
	}

	public String getStringValue(String key) {
		return preferences.getString(key, null);
	}

	public void setValue(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public void setValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public void setValue(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}
}
