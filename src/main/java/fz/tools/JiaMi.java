/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 24 Base64 characters;
 * on any exception it prints the trace and returns null.
 */
package fz.tools;

import java.security.MessageDigest;
import java.util.Base64;

public class JiaMi {

	// MD5 摘要, Base64 编码
	public static String encryptData(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return Base64.getEncoder().encodeToString(md.digest(str.getBytes("utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
