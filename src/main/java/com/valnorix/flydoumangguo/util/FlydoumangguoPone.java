package com.valnorix.flydoumangguo.util;

/**
 * The device's phone number when the host app knows it (the SDK can't read it); empty otherwise.
 */
public class FlydoumangguoPone {
	/**
	 * Starts empty and only the host app sets it, so readers must accept an empty string.
	 */
	public static String PONE_NUM = "";
}
