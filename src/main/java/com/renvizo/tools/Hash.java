package com.renvizo.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lowercase hexadecimal text.
 */
public class Hash {
	/**
	 * Returns the SHA-1 digest of the string's UTF-8 bytes: always 40 hex characters.
	 */
	public static String sha1(String s) {
		try {
			// SHA-1 and UTF-8 must exist on every Java platform, so their exceptions become
			// unchecked below.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// & 0xFF stops negative bytes from sign-extending: byte -1 gives "ff".
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
