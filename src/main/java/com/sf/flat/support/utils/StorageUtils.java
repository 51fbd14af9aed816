package com.sf.flat.support.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * External storage availability.
 */
public class StorageUtils {

	/**
	 * True when external storage is mounted read-write and its root can be written.
	 */
	public static boolean isEnabled() {
		// Any failure while reading the storage state counts as unusable.
		try {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().canWrite();
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * True when external storage is usable and has at least mb megabytes free.
	 */
	public static boolean hasEnoughSpace(long mb) {
		if (!isEnabled()) {
			return false;
		}
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Megabytes become bytes, e.g. 50 gives 52,428,800.
			return stat.getAvailableBytes() >= mb * 1024L * 1024L;
		} catch (Throwable t) {
			return false;
		}
	}
}
