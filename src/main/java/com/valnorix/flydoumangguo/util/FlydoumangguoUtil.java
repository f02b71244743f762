package com.valnorix.flydoumangguo.util;

/**
 * Process-wide SDK flags.
 */
public class FlydoumangguoUtil {
	/** Set by the splash core while it waits for the service config; RomConfigSource clears it after 1 s. */
	public static volatile boolean splashWaitingForService = false;
	/** Whether RomConfigSource found a stored config on its last run. */
	public static volatile boolean hasRomConfig = false;
	/** Whether AdwoSplashAdapter deletes Adwo's cached splash files (/sdcard/adwo/entryad) on error 35. */
	public static volatile boolean isAdwoSplashSD = false;
}
