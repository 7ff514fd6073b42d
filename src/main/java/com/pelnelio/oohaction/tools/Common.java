/*
 * Static helpers that hash a string to md5 hex, check email syntax and test whether external
 * storage is mounted.
 */
package com.pelnelio.oohaction.tools;

import android.os.Environment;

import java.security.MessageDigest;
import java.util.regex.Pattern;

public class Common {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** Lowercase md5 hex of the UTF-8 bytes; used for cache file names and passwords. */
	public static String getmymd5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives 0 to 255, so a negative byte such as -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Returns an empty string if hashing fails.
			return "";
		}
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	public static boolean sdCardCheck() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
