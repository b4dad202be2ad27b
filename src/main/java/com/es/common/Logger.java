/*
 * Thin wrappers over android.util.Log that print only while CommonConfig.enabled is true. debug
 * and log forward to d, two-argument info to i, and error to e, so each alias shares its level's
 * switch.
 */
package com.es.common;

import android.util.Log;

public class Logger {

	public static void d(String tag, String msg) {
		if (CommonConfig.enabled) {
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (CommonConfig.enabled) {
			Log.i(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void info(String tag, String msg, Exception e) {
		if (CommonConfig.enabled) {
			Log.i(tag, msg, e);
		}
	}

	public static void w(String tag, String msg) {
		if (CommonConfig.enabled) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (CommonConfig.enabled) {
			Log.e(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}
}
