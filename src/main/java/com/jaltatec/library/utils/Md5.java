/*
 * Hashes a string's UTF-8 bytes with MD5 and spells the 16-byte digest out in hex.
 */
package com.jaltatec.library.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

	/**
	 * The 32-character lower-case hex MD5 of the UTF-8 text.
	 */
	public static String md5_32bit(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(plainText.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xFF gives 0..255, so every byte yields exactly two digits; for
				// example, byte -1 gives ff.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
