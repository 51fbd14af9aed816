package com.sf.flat.support.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * Helpers that produce MD5 hex digests for strings and files.
 */
public class Md5Utils {

	/**
	 * Returns 32 uppercase hex characters, two per digest byte; returns null if any step throws,
	 * including a null source.
	 */
	public static final String md5(String source) {
		char[] HEX_TABLE = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		int i, j, o;
		try {
			// Uses the platform default charset, so the same text can hash differently on
			// platforms with different defaults.
			byte[] bs = source.getBytes();
			MessageDigest rs = MessageDigest.getInstance("MD5");
			rs.update(bs);
			byte[] buf = rs.digest();
			char[] str = new char[buf.length * 2];
			o = 0;
			for (i = 0; i < buf.length; i++) {
				j = buf[i];
				// The unsigned shift plus mask picks the high nibble, so a byte of -1 gives "FF"
				// and never indexes outside the table.
				str[o++] = HEX_TABLE[(j >>> 4) & 0xf];
				str[o++] = HEX_TABLE[j & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null when the file cannot be opened, mapped or hashed.
	 */
	public static final String fileMd5(File file) {
		String retStr = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// Signum 1 keeps the digest positive; 32 uppercase hex characters with leading zeros,
			// as md5(String) gives.
			BigInteger bi = new BigInteger(1, md5.digest());
			retStr = String.format("%032X", bi);
		} catch (Exception e) {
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
