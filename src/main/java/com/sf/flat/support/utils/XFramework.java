package com.sf.flat.support.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Process-wide access to the application context, the main handler and a small persistent
 * string store.
 */
public class XFramework {

	/**
	 * A sentinel: a DownloadRequest given this as its data object dispatches without a handler.
	 */
	public static final Object lock = new Object();

	private static final String LOCAL_PREFS = "JSlocalStorage";

	/**
	 * Null until init; prefs, packageInfo and hasHtmlAsset then throw NullPointerException.
	 */
	private static Context context;
	private static Handler mainHandler;
	private static int counter;

	public static void init(Context ctx) {
		context = ctx;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Synchronized, so concurrent first calls still create a single handler.
	 */
	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private static SharedPreferences prefs() {
		return context.getSharedPreferences(LOCAL_PREFS, Context.MODE_PRIVATE);
	}

	public static String getLocal(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void putLocal(String key, String value) {
		// apply writes to disk in the background; a getLocal right after already sees the new
		// value.
		prefs().edit().putString(key, value).apply();
	}

	public static void removeLocal(String key) {
		prefs().edit().remove(key).apply();
	}

	/**
	 * Synchronized so no two callers get the same number; the first call returns 1.
	 */
	public static synchronized int incrementCounter() {
		return ++counter;
	}

	private static PackageInfo packageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			DebugLog.logError("package info err: " + e);
			return null;
		}
	}

	public static String getVersionName() {
		PackageInfo info = packageInfo();
		// An empty name and code 0 stand for a failed package lookup.
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = packageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * The file's last modification time, or 0 when it does not exist.
	 */
	public static long getPpcTime(String path) {
		File f = new File(path);
		// Zero also marks a missing file.
		return f.exists() ? f.lastModified() : 0;
	}

	/**
	 * True when the bundled asset "<gameId>_<version>/index.js" exists.
	 */
	public static boolean hasHtmlAsset(int gameId, int version) {
		try {
			// gameId 1 and version 2 give "1_2/index.js".
			InputStream in = context.getAssets().open(gameId + "_" + version + "/index.js");
			// Only existence matters, so the stream is closed at once.
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static String getOaid() {
		return Utils.getOaid();
	}
}
