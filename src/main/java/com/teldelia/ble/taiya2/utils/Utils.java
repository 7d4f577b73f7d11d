/*
 * Turns raw readings into display text in the units kept in the app's preferences. The unit is
 * read again on every call, so a changed setting shows at once. The stored unit is used directly
 * as an array index, so it must lie within the arrays.
 */
package com.teldelia.ble.taiya2.utils;

import android.content.Context;

import com.teldelia.ble.taiya2.ExampleApplication;
import com.teldelia.ble.taiya2.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the receiver's raw values in the stored units: yaliunit 0 bar, 1 psi, 2 kPa, 3 kg;
 * tempraunit 0 °C, 1 °F.
 */
public class Utils {
	private static final String[] UNITS_TAIYA = { "bar", "psi", "kPa", "kg" };
	/** One bar in each pressure unit. */
	private static final double[] BAR_TO_UNIT = { 1, 14.5038, 100, 1.01972 };
	private static final String[] UNITS_TEMP = { "°C", "°F" };
	private static final int[] TYRE_LABELS = { R.string.carlunzi1, R.string.carlunzi2,
			R.string.carlunzi3, R.string.carlunzi4 };

	private static int getUnit(String key) {
		return ExampleApplication.getInstance().getIntValue(key);
	}

	public static String getUnitTaiya() {
		return UNITS_TAIYA[getUnit("yaliunit")];
	}

	public static String getUnitTemp() {
		return UNITS_TEMP[getUnit("tempraunit")];
	}

	/** Raw pressure, in tenths of a bar, in the stored unit with one decimal. */
	public static String getTaiyaValue(int value) {
		// Example: raw 24 is 2.4 bar and shows as 34.8 in psi, since 2.4 × 14.5038 = 34.81.
		return new DecimalFormat("0.0").format(value / 10.0 * BAR_TO_UNIT[getUnit("yaliunit")]);
	}

	/** Raw °C in the stored unit. */
	public static String getTemValue(int value) {
		if (getUnit("tempraunit") == 1) {
			// Example: 30 °C becomes 30 × 1.8 + 32 = 86 °F.
			return String.valueOf(Math.round(value * 1.8 + 32));
		}
		return String.valueOf(value);
	}

	/** The high-pressure threshold that slider position sends, with its unit. */
	public static String getHighpa(int progress) {
		// Slider position 0 is raw 28, or 2.8 bar; each step adds 0.1 bar.
		return getTaiyaValue(progress + 28) + " " + getUnitTaiya();
	}

	/** The low-pressure threshold that slider position sends, with its unit. */
	public static String getLowpa(int progress) {
		// Slider position 0 is raw 15, or 1.5 bar.
		return getTaiyaValue(progress + 15) + " " + getUnitTaiya();
	}

	/** The high-temperature threshold that slider position sends, with its unit. */
	public static String getTem(int progress) {
		// Slider position 0 is 70 °C, or 158 °F.
		return getTemValue(progress + 70) + " " + getUnitTemp();
	}

	/** The label of tyre 1 to 4: left front, right front, left rear, right rear. */
	public static String getLT(Context context, int id) {
		// Tyre numbers 1 to 4 map to indexes 0 to 3.
		return context.getString(TYRE_LABELS[id - 1]);
	}

	/**
	 * Joins the alarm map (alarm text to tyre labels) into one text, each entry as its tyre
	 * labels and its alarm text; newLine puts each entry on its own line.
	 */
	public static String get2HashMap(HashMap<String, String> map, boolean newLine) {
		StringBuilder text = new StringBuilder();
		// Entries follow the HashMap's iteration order, which the map does not fix. Example: {"low
		// pressure" → "LF RF"} gives "LF RF low pressure".
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (text.length() > 0) {
				text.append(newLine ? "\n" : "  ");
			}
			text.append(entry.getValue()).append(' ').append(entry.getKey());
		}
		return text.toString();
	}
}
