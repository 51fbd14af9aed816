package com.sf.flat.support.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes a whole file as plain bytes; writeBytes and readFileBytes are exact inverses.
 */
public class ByteCipher {

	public static byte[] readFileBytes(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			// Closing happens in the finally block, so a failed read does not leave the file open.
			return StreamUtils.readBytes(in, -1, 4096);
		} finally {
			in.close();
		}
	}

	public static void writeBytes(byte[] data, File file) throws IOException {
		// Opening truncates an existing file, so a write that fails midway leaves it shorter than
		// before.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
