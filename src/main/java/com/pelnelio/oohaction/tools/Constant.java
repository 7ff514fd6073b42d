/*
 * Derives a per-request key by hashing the request type joined with a fixed suffix.
 */
package com.pelnelio.oohaction.tools;

public class Constant {
	private static final String KEY_SUFFIX = "oohaction";

	/**
	 * The key the server checks for a request type: md5 of the type and the app's suffix.
	 */
	public static String getKey(String type) {
		return Common.getmymd5(type + KEY_SUFFIX);
	}
}
