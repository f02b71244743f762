package com.valnorix.flydoumangguo.util;

import android.util.Log;

/**
 * SDK logging. v/d/i/w print only when debug is on; e and d_developer (messages meant for the
 * app's developer) always print.
 */
public class L {
	/**
	 * Public and static, so the host app can switch verbose logging on or off at any time.
	 */
	public static boolean debug = false;

	public static void v(String tag, String msg) {
		if (debug) Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (debug) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (debug) Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (debug) Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Also logs the throwable's stack trace.
	 */
	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	/**
	 * Ignores debug, unlike d().
	 */
	public static void d_developer(String tag, String msg) {
		Log.d(tag, msg);
	}
}
