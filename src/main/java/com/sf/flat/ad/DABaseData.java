/*
 * Holds the load and play state of one ad: status flags, an error code, a key, and two callbacks,
 * where a waiting playCallback takes priority over loadCallback when a load ends. Load success,
 * failure or timeout notify at most one callback and then clear it, so each outcome is reported
 * only once. The timeout runs on DAManager's handler and checks the loading flag set by
 * scheduleTimeout. The hooks onLoadReady, getRawData, getLoadData and getExtraData do nothing or
 * return null here.
 */
package com.sf.flat.ad;

import org.json.JSONObject;

public class DABaseData {
    int adType;
    long cacheTime;
    IDaCallback loadCallback;
    IDaCallback playCallback;
    boolean loaded = false;
    boolean loading = false;
    boolean playing = false;
    boolean completed = false;
    boolean cancelled = false;
    boolean landscape = false;

    int errorCode;
    String adKey;

    long loadStartTime;

    /**
     * A single Runnable instance lets removeCallbacks find and drop the copy posted by an earlier
     * load.
     */
    private final Runnable timeoutTask = this::handleTimeout;

    DABaseData(int adType) {
        this.adType = adType;
    }

    /**
     * Marks a load in progress and arms a timeout; loadStartTime also serves as the reference
     * point for isExpired.
     */
    void scheduleTimeout(int delaySeconds) {
        loading = true;
        loaded = false;
        loadStartTime = System.currentTimeMillis();
        // The timeout is not cancelled on success; it does nothing later because loading is then
        // false. A new load replaces the timer of the previous one.
        DAManager.getInstance().getHandler().removeCallbacks(timeoutTask);
        DAManager.getInstance().getHandler().postDelayed(timeoutTask, delaySeconds * 1000);
    }

    /**
     * A waiting player gets onClose with code 5 and an empty message, while a plain load gets
     * onLoadFail with "timeout".
     */
    private void handleTimeout() {
        if (loading) {
            loading = false;
            loaded = false;
            if (playCallback != null) {
                playCallback.onClose(5, "", null);
                playCallback = null;
            } else if (loadCallback != null) {
                loadCallback.onLoadFail("timeout", getExtraData());
                loadCallback = null;
            }
        }
    }

    void notifyClick() {
        if (playCallback != null) {
            playCallback.onClick();
        }
    }

    /**
     * The callback is kept, so later click or close events still reach it.
     */
    void markPlayStarted() {
        playing = true;
        if (playCallback != null) {
            playCallback.onStartPlay();
        }
    }

    void notifyStartPlayAgain() {
        if (playCallback != null) {
            playCallback.onStartPlayAgain();
        }
    }

    void notifyLoadFail(String message) {
        loaded = false;
        loading = false;
        if (playCallback != null) {
            playCallback.onLoadFail(message, getExtraData());
            playCallback = null;
        } else if (loadCallback != null) {
            loadCallback.onLoadFail(message, getExtraData());
            loadCallback = null;
        }
    }

    /**
     * A waiting playCallback is neither notified nor cleared here; onLoadReady, empty in this
     * class, is called instead.
     */
    void notifyLoadSuccess() {
        loaded = true;
        loading = false;
        if (playCallback != null) {
            onLoadReady();
        } else if (loadCallback != null) {
            loadCallback.onLoadSuccess(getLoadData(), getExtraData());
            loadCallback = null;
        }
    }

    void onLoadReady() {
    }

    Object getRawData() {
        return null;
    }

    JSONObject getLoadData() {
        return null;
    }

    JSONObject getExtraData() {
        return null;
    }

    boolean isExpired(long expiredSeconds) {
        // Zero or a negative limit turns expiry off. Time counts from the start of the load, so
        // with a limit of 60 an ad whose load began 61 seconds ago is expired.
        return expiredSeconds > 0 && System.currentTimeMillis() - loadStartTime - expiredSeconds * 1000 > 0;
    }

    /**
     * Ignores every event, giving callers a callback that is never null.
     */
    public static class EmptyCallback implements IDaCallback {

        @Override
        public void onLoadFail(String message, JSONObject extraData) {

        }

        @Override
        public void onLoadSuccess(JSONObject data, JSONObject extraData) {

        }

        @Override
        public void onStartPlay() {

        }

        @Override
        public void onStartPlayAgain() {

        }

        @Override
        public void onClose(int closeCode, String message, JSONObject obj) {

        }

        @Override
        public void onClick() {

        }

        @Override
        public void onLoadNativeBaDataSuccess(String adData) {

        }
    }
}
