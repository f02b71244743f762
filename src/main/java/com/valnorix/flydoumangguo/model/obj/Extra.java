package com.valnorix.flydoumangguo.model.obj;

/**
 * The config's "extra" part: the server's config version (timestamp) and the banner rotation
 * interval in seconds.
 */
public class Extra {
	public String timestamp;
	/**
	 * In seconds; it stays 0 until set.
	 */
	public int rotate;
}
