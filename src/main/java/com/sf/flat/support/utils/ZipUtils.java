package com.sf.flat.support.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives.
 */
public class ZipUtils {

	/**
	 * Extracts every entry of zipPath under destDir, creating folders and overwriting files; an
	 * entry whose path leads outside destDir fails the whole call.
	 */
	public static void unzip(String zipPath, String destDir) throws IOException {
		// Canonical form resolves ".." and links, so the containment check below compares real
		// paths.
		File dest = new File(destDir).getCanonicalFile();
		if (!dest.isDirectory() && !dest.mkdirs()) {
			throw new IOException("cannot create " + dest);
		}
		// The trailing separator stops a sibling such as "/x/game2" from passing as inside
		// "/x/game".
		String root = dest.getPath() + File.separator;
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dest, entry.getName()).getCanonicalFile();
				// An entry that resolves to destDir itself, such as "./", passes.
				if (!out.getPath().startsWith(root) && !out.equals(dest)) {
					throw new IOException("zip entry outside target: " + entry.getName());
				}
				if (entry.isDirectory()) {
					if (!out.isDirectory() && !out.mkdirs()) {
						throw new IOException("cannot create " + out);
					}
					continue;
				}
				// Folder entries may be missing or come later, so the parent is made here.
				File parent = out.getParentFile();
				if (!parent.isDirectory() && !parent.mkdirs()) {
					throw new IOException("cannot create " + parent);
				}
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					StreamUtils.copyStream(in, os, 32768, null);
				} finally {
					// Files already written stay when a later entry fails.
					os.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
