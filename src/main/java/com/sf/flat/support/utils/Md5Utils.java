/*
 * Computes MD5 digests as 32-character uppercase hex strings. md5 hashes a string's bytes in the
 * platform default charset, and fileMd5 hashes a whole file through a read-only memory map. Both
 * return null on failure.
 */
package com.sf.flat.support.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class Md5Utils {

	public static final String md5(String source) {
		char[] HEX_TABLE = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		int i, b, pos;
		try {
			byte[] bytes = source.getBytes();
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(bytes);
			byte[] hash = digest.digest();
			char[] hex = new char[hash.length * 2];
			pos = 0;
			for (i = 0; i < hash.length; i++) {
				b = hash[i];
				// b is a sign-extended int, so each nibble is masked to 0..15; for example, byte
				// 0xA7 gives 'A' then '7'.
				hex[pos++] = HEX_TABLE[(b >>> 4) & 0xf];
				hex[pos++] = HEX_TABLE[b & 0xf];
			}
			return new String(hex);
		} catch (Exception e) {
			return null;
		}
	}

	public static final String fileMd5(File file) {
		String retStr = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The mapping covers bytes 0..file.length(), so the whole file is hashed in one
			// update.
			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// Signum 1 keeps the digest positive; 32 uppercase hex characters with leading zeros,
			// as md5(String) gives.
			BigInteger bi = new BigInteger(1, md5.digest());
			retStr = String.format("%032X", bi);
		} catch (Exception e) {
			// retStr stays null, so the caller gets null after the trace is printed.
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retStr;
	}
}
