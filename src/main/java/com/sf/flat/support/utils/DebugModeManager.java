package com.sf.flat.support.utils;

/**
 * Switches DebugLog's debug output on and off.
 */
public class DebugModeManager {

	private static final DebugModeManager instance = new DebugModeManager();

	private DebugModeManager() {
	}

	public static DebugModeManager getInstance() {
		return instance;
	}

	public void enable() {
		DebugLog.debugEnabled = true;
	}

	/**
	 * Turns off only the debug lines; error lines still print.
	 */
	public void release() {
		DebugLog.debugEnabled = false;
	}
}
