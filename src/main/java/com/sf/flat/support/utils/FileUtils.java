package com.sf.flat.support.utils;

import java.io.File;

/**
 * File deletion helpers for downloaded packages and unpacked game folders.
 */
public class FileUtils {

	/**
	 * Deletes a file or a folder with everything in it; returns true when nothing is left.
	 */
	public static boolean deleteRecursively(File file) {
		// A null or missing file counts as already deleted.
		if (file == null || !file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// A child's failure is not returned here; the folder's own delete then fails
					// and reports false.
					deleteRecursively(child);
				}
			}
		}
		if (!file.delete()) {
			DebugLog.logError("delete failed: " + file);
			return false;
		}
		return true;
	}

	/**
	 * Deletes every entry of dir whose name starts with prefix, except keepPath and its ".i"/".ii"
	 * resume files.
	 */
	public static void deleteOthersWithPrefix(File dir, String keepPath, String prefix) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Absolute paths on both sides, so a relative keepPath still matches the entries listFiles
		// returns.
		String keep = new File(keepPath).getAbsolutePath();
		for (File f : files) {
			String path = f.getAbsolutePath();
			// With keep "/d/g_1.zip", the files "/d/g_1.zip.i" and "/d/g_1.zip.ii" are kept as
			// well.
			if (!f.getName().startsWith(prefix) || path.equals(keep) || path.equals(keep + ".i")
					|| path.equals(keep + ".ii")) {
				continue;
			}
			deleteRecursively(f);
		}
	}

	/**
	 * homePath is "file://.../games/<id>_<ver>/index.js": deletes the sibling folders "<id>_*"
	 * other than the current one.
	 */
	public static void removeOldVersions(String homePath) {
		String path = homePath.startsWith("file://") ? homePath.substring(7) : homePath;
		File current = new File(path).getParentFile();
		if (current == null || current.getParentFile() == null) {
			return;
		}
		String name = current.getName();
		int sep = name.indexOf('_');
		if (sep < 0) {
			return;
		}
		// The prefix keeps its underscore: "3_7" gives "3_", which does not match "31_2".
		String prefix = name.substring(0, sep + 1);
		File[] siblings = current.getParentFile().listFiles();
		if (siblings == null) {
			return;
		}
		for (File f : siblings) {
			if (f.isDirectory() && f.getName().startsWith(prefix) && !f.getName().equals(name)) {
				DebugLog.logError("remove old version: " + f.getName());
				deleteRecursively(f);
			}
		}
	}
}
