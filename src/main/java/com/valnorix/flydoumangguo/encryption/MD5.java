package com.valnorix.flydoumangguo.encryption;

import com.valnorix.flydoumangguo.util.FlydoumangguoUtilTool;

/**
 * A static wrapper: all hashing is done by FlydoumangguoUtilTool.getMd5Hash.
 */
public class MD5 {
	/** Lower-case hex MD5 of the UTF-8 bytes of s. */
	public static String MD5Encode(String s) {
		return FlydoumangguoUtilTool.getMd5Hash(s);
	}
}
