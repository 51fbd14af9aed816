package com.sf.flat.support.utils;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts work to the main looper or runs it on a background executor.
 */
public class ThreadUtils {

	/**
	 * A cached pool starts a thread whenever none is idle, so execute never waits behind other
	 * work.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static Handler mainHandler() {
		return XFramework.getMainHandler();
	}

	/**
	 * runOnMain, runOnMainThread and post do the same thing. Handler.post always queues, even on
	 * the main thread.
	 */
	public static void runOnMain(Runnable r) {
		mainHandler().post(r);
	}

	public static void runOnMainThread(Runnable r) {
		mainHandler().post(r);
	}

	public static void post(Runnable r) {
		mainHandler().post(r);
	}

	public static void runDelayed(long ms, Runnable r) {
		// Only ms is the delay; r runs on the main looper after it.
		mainHandler().postDelayed(r, ms);
	}

	public static void postDelayed(long ms, Runnable r) {
		mainHandler().postDelayed(r, ms);
	}

	public static void execute(Runnable r) {
		executor.execute(r);
	}
}
