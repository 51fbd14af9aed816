// Stand-in for the channel checker the code imports under several package names (one class here, app.channel.check):
// no channel is restricted or blocked and the default channel is not forced; events are only logged.
package app.channel.check;

import android.util.Log;

import org.json.JSONArray;

public class ChannelChecker {
    private static final String TAG = "ChannelChecker";

    public static boolean isRestricted() {
        return false;
    }

    public static boolean isBlocked() {
        return false;
    }

    public static boolean useDefaultChannel() {
        return false;
    }

    public static void reportEvent(String name, JSONArray args) {
        Log.d(TAG, "reportEvent " + name + " " + args);
    }

    public static void onSplashAdEvent(int event, String msg, Object data) {
        log("onSplashAdEvent", event, msg, data);
    }

    public static void onDownloadEvent(int event, String msg, Object data) {
        log("onDownloadEvent", event, msg, data);
    }

    public static void onExpressEvent(int event, String msg, Object data) {
        log("onExpressEvent", event, msg, data);
    }

    public static void onFullScreenVideoEvent(int event, String msg, Object data) {
        log("onFullScreenVideoEvent", event, msg, data);
    }

    public static void onNativeExpressEvent(int event, String msg, Object data) {
        log("onNativeExpressEvent", event, msg, data);
    }

    public static void onInteractionExpressEvent(int event, String msg, Object data) {
        log("onInteractionExpressEvent", event, msg, data);
    }

    public static void onRewardVideoEvent(int event, String msg, Object data) {
        log("onRewardVideoEvent", event, msg, data);
    }

    public static void onSplashEvent(int event, String msg, Object data) {
        log("onSplashEvent", event, msg, data);
    }

    public static void notifyEvent(int event, String msg, Object data) {
        log("notifyEvent", event, msg, data);
    }

    public static void logFullScreen(int event, String msg, Object data) {
        log("logFullScreen", event, msg, data);
    }

    public static void logReward(int event, String msg, Object data) {
        log("logReward", event, msg, data);
    }

    private static void log(String hook, int event, String msg, Object data) {
        Log.d(TAG, hook + " " + event + " " + msg + " " + data);
    }
}
