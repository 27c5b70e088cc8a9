/*
 * Computes MD5 digests of strings as hex text through MessageDigest.
 */
package com.bellazo.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str.
	 */
	public static String Md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
			return StringUtils.bytes2Hex(digest).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this should not be reached; the unchecked
			// rethrow spares callers a try block.
			throw new IllegalStateException(e);
		}
	}
}
