package com.telvovex.dxs.util;

public class SystemUtil {

	/** Hex text to binary text without left padding ("8f" gives "10001111"). */
	public static String HToB(String hex) {
		// Values above Integer.MAX_VALUE, such as "80000000", throw NumberFormatException. The
		// same limit applies to BToH.
		return Integer.toBinaryString(Integer.parseInt(hex, 16));
	}

	/** Binary text to lowercase hex text without left padding. */
	public static String BToH(String bin) {
		return Integer.toHexString(Integer.parseInt(bin, 2));
	}
}
