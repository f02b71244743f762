/*
 * Stand-in for the Adwo ad SDK's error value (com.adwo.adsdk.ErrorCode). Not the real SDK: only
 * the members the project's Adwo adapters call.
 */
package com.adwo.adsdk;

public class ErrorCode {
	private final int code;
	private final String text;

	ErrorCode(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorString() {
		return text;
	}

	@Override
	public String toString() {
		return code + " " + text;
	}
}
