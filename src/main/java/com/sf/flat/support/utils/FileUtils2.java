/*
 * Converts between strings and bytes with the platform default charset, reads a whole file into a
 * string, and writes text to a file. readText returns null and writeText returns false on failure,
 * so neither throws.
 */
package com.sf.flat.support.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

// String and file helper functions
public class FileUtils2 {
	public static Charset utf8 = Charset.forName("UTF-8");

	public static byte[] toBytes(String s) {
		if (s == null)
			return null;
		// getBytes() and new String(...) both use the default charset, so ByteWriter and
		// ByteReader strings round-trip on one platform.
		return s.getBytes();
	}

	public static boolean isBlank(String str) {
		if (str == null || str.isEmpty()) {
			return true;
		}
		return str.trim().isEmpty();
	}

	public static String bytesToString(byte[] bytes, int offset, int len) {
		if (bytes == null)
			return null;
		return new String(bytes, offset, len);
	}

	/**
	 * bufferSize caps only the read buffer; the whole file is still read. An empty file
	 * reads as an empty string.
	 */
	public static String readText(File f, String charsetName, int bufferSize) {
		InputStream is = null;
		Reader r = null;
		try {
			is = new BufferedInputStream(new FileInputStream(f),
					(int) Math.max(1, bufferSize > 0 ? Math.min(f.length(), bufferSize) : f.length()));
			r = new InputStreamReader(is, charsetName);
			StringBuffer sb = new StringBuffer();
			for (;;) {
				int c = r.read();
				if (c != -1) {
					sb.append((char) c);
					continue;
				}
				break;
			}
			return sb.toString();
		} catch (Exception ex) {
			// On failure the streams are closed here and again in finally, and control falls
			// through to return null.
			if (r != null)
				try {
					r.close();
				} catch (Exception ex1) {
				}
			if (is != null)
				try {
					is.close();
				} catch (Exception ex1) {
				}
		} finally {
			try {
				if (r != null)
					r.close();
			} catch (Exception ex) {
			}
			try {
				if (is != null)
					is.close();
			} catch (Exception ex) {
			}
		}

		return null;
	}

	public static boolean writeText(String file, String text, boolean deleteOld) {
		try {
			if (deleteOld) {
				File f = new File(file);
				f.mkdir();
				if (f.exists()) {
					f.delete();
				}

				f.createNewFile();
			}

			// Append mode: without deleteOld, text goes after any existing content; FileWriter
			// creates the file if it is absent.
			FileWriter fw = new FileWriter(file, true);
			try {
				fw.write(text);
			} finally {
				fw.close();
			}
		} catch (Exception ex) {
			return false;
		}

		return true;
	}
}
