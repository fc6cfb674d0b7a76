/*
 * Hashes the UTF-8 bytes of text with MD5 into a hex string. Each byte is padded to two digits, so
 * the result is always 32 characters; for example, byte 0x0a becomes "0a", not "a".
 */
package com.telvovex.dxs.util;

import java.security.MessageDigest;

public class Md5Utils {

	/** MD5 of the UTF-8 bytes as 32 lowercase hex digits. */
	public static String encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
