/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters.
 */
package com.evdatix.zhufensuper.utils;

import java.security.MessageDigest;

/** MD5 */
public class MD5Utils {

	/** 32位小写十六进制的 MD5 */
	public static String toMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking makes the byte unsigned, so -1 prints as ff, and %02x pads 10 to 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
