/*
 * Routes calls from the game's JavaScript layer to native Android code, and builds JavaScript
 * strings to call back into it. handleCall picks a handler by the method name's first letter:
 * sHandler, aHandler, SystemPropertyBridge, dHandler, or the "G" game commands handled here. Those
 * commands launch and update games, restart, exit, install or open apps by URL, show dialogs and
 * upload events. Outgoing calls pass through buildJsCall and ConchJNI.RunJS. One eagerly created
 * instance owns the three handler objects, and collectInfo merges their state into a single JSON
 * string.
 */
package com.sf.flat;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.sf.flat.ad.SecurityManager;
import com.sf.flat.bridge.AnalyticsHandler;
import com.sf.flat.bridge.DaHandler;
import com.sf.flat.bridge.SocialBridge;
import com.sf.flat.bridge.SystemPropertyBridge;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.UploadTask;
import com.sf.flat.support.utils.XFramework;

import app.channel.check.ChannelChecker;

import java.net.URLDecoder;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptSupport {
    public static final String TAG = "JavaScriptSupport";

    /**
     * Created when the class loads, so get() never returns null and the three handlers exist
     * before any call is routed.
     */
    private final static JavaScriptSupport INSTANCE = new JavaScriptSupport();

    public SocialBridge sHandler;
    public AnalyticsHandler aHandler;
    public DaHandler dHandler;

    private JavaScriptSupport() {
        sHandler = new SocialBridge();
        aHandler = new AnalyticsHandler();
        dHandler = new DaHandler();
    }

    /**
     * Expects url, sign and content at indexes 0 to 2 and passes them to an UploadTask in that
     * order; if any is missing, the JSONException is swallowed and nothing is sent.
     */
    private void uploadAppEvent(JSONArray args) {
        try {
            final String url = args.getString(0);
            final String sign = args.getString(1);
            final String content = args.getString(2);
            UploadTask task = new UploadTask();
            task.execute(url, sign, content);
        } catch (JSONException e) {
        }
    }

    // A single argument is passed Base64-encoded with a "$B64$" marker; several are passed as a literal list.
    private static String buildJsCall(String cmd, boolean withCheck, Object... args) {
        // With withCheck the call is guarded by a window lookup, so an undefined function is
        // skipped instead of throwing. For example, cmd "f" with the single argument "hi" gives
        // javascript:if(window['f']) f('$B64$aGk='). Zero arguments give f(). With several,
        // strings are quoted and other values use toString, so "a" and 3 give f('a',3).
        StringBuilder js = new StringBuilder();
        js.append("javascript:");
        if (withCheck) {
            js.append("if(window['").append(cmd).append("']) ");
        }
        js.append(cmd).append("(");
        if (args.length == 1) {
            js.append("'$B64$").append(Base64.encodeToString(args[0].toString().getBytes(), Base64.NO_WRAP)).append("'");
        } else if (args.length > 1) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < args.length; i++) {
                final Object o = args[i];
                if (o instanceof String) {
                    builder.append("'" + o + "'");
                } else {
                    builder.append(o.toString());
                }

                if (i < args.length - 1) {
                    builder.append(",");
                }
            }
            js.append(builder.toString());
        }

        js.append(")");
        return js.toString();
    }

    /**
     * Game commands arrive with a "G" prefix, so dispatchGameCall compares against "G" plus the
     * bare name; for example, "launch" becomes "Glaunch".
     */
    private String prefixWithG(String input) {
        return "G" + input;
    }

    // Keeps literal '+' characters instead of decoding them to spaces.
    private String urlDecode(String encoded) {
        // Swaps '+' for a placeholder before decoding and restores it afterwards, so "a+b%20c"
        // becomes "a+b c" rather than "a b c"; any decoding error yields an empty string.
        try {
            return URLDecoder.decode(encoded.replace("+", "@#@"), "UTF-8").replace("@#@", "+");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Runs only when ChannelChecker.isRestricted() is false. All four arguments are read before
     * act is checked, so a short array throws even for act 3. Act 1 passes url, package name and
     * callback to HtTaskManager.install, act 3 opens url with ACTION_VIEW, and other values do
     * nothing.
     */
    private void handleHutuiAct(JSONArray args) throws JSONException {
        if (!ChannelChecker.isRestricted()) {
            DebugLog.logError("hutuiAct", "hutuiAct" + args.toString());

            String url = args.getString(0);
            int act = args.getInt(1);
            String packageName = args.getString(2);
            String callback = args.getString(3);

            if (act == 1) {
                HtTaskManager.getInstance().install(url, packageName, callback);
            } else if (act == 3) {

                Uri uri = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.getInstance().startActivity(intent);
            }
        }
    }

    public static JavaScriptSupport get() {
        return INSTANCE;
    }

    /**
     * Sets shellUpdate to 1 on the info object; a failure from put is ignored so collectInfo keeps
     * building.
     */
    public static void addShellUpdate(JSONObject info) {
        try {
            info.put("shellUpdate", 1);
        } catch (Throwable e) {
        }
    }

    /**
     * version and gameId default to 0 when absent. Loading runs on a new thread, so the calling
     * thread returns at once.
     */
    private void handleLaunch(JSONArray args) throws JSONException {
        String url = args.getString(0);
        final String callback = args.getString(1);
        final int version = args.optInt(2, 0);
        final int gameId = args.optInt(3, 0);

        DebugLog.logError("test", "launch cb:" + callback );
        new Thread(() -> GameDownloader.getInstance().loadGame(url, callback, version, gameId)).start();
    }

    /**
     * Returns true when the command is recognised, which lets handleCall stop. "Glog" writes its
     * first argument to the log but still reaches the final false.
     */
    private boolean dispatchGameCall(String cmd, JSONArray arg) throws JSONException {
        if (cmd.equals(prefixWithG("launch"))) {
            handleLaunch(arg);
            return true;
        } else if (cmd.equals(prefixWithG("update"))) {
            update(arg);
            return true;
        } else if (cmd.equals(prefixWithG("restart"))) {
            handleRestart(arg);
            return true;
        } else if (cmd.equals(prefixWithG("exit"))) {
            MainActivity.exitApp();
            return true;
        } else if (cmd.equals(prefixWithG("hutuiAct"))) {
            handleHutuiAct(arg);
            return true;
        } else if (cmd.equals(prefixWithG("loadErr"))) {
            handleLoadErr(arg);
            return true;
        } else if (cmd.equals(prefixWithG("appUploadEvent"))) {
            uploadAppEvent(arg);
            return true;
        } else if (cmd.equals(prefixWithG("showDialog"))) {
            handleShowDialog(arg);
            return true;
        } else if (cmd.equals(prefixWithG("log"))) {
            DebugLog.logError(arg.optString(0));
        }
        return false;
    }

    /**
     * The callback is required. The message at index 1 is optional and URL-decoded; a missing
     * callback drops the call silently.
     */
    private void handleLoadErr(JSONArray args) {
        try {
            String callback = args.getString(0);
            String message = args.length() > 1 ? urlDecode(args.getString(1)) : "";
            MainActivity.getInstance().showNetworkError(callback, message);
        } catch (JSONException je) {
        }
    }

    /**
     * Only type 2 restarts the game. optInt gives 0 for a missing or non-numeric value, and that
     * case is logged as unsupported.
     */
    private void handleRestart(JSONArray args) {
        int type = args.optInt(0);
        if (type == 2) {
            MainActivity.getInstance().restartGame();
        } else {
            DebugLog.logError(TAG, "not support");
        }
    }

    private void handleShowDialog(JSONArray args) {
        try {
            String callback = args.getString(0);
            String title = "";
            String message = "";
            String buttonText = "";
            String cancelText = "";
            // The texts are read only when at least five arguments exist. Otherwise message stays
            // empty and the check below skips the dialog. A dialog needs a non-empty message and
            // button text, while title and cancel text may be empty.
            if (args.length() > 4) {
                title = urlDecode(args.getString(1));
                message = urlDecode(args.getString(2));
                buttonText = urlDecode(args.getString(3));
                cancelText = urlDecode(args.getString(4));
            }
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (TextUtils.isEmpty(buttonText)) {
                return;
            }
            MainActivity.getInstance().showDialogWithCallback(callback, title, message, buttonText, cancelText);
        } catch (JSONException je) {
        }
    }

    /**
     * Calls _$CB$onBack with no arguments, guarded so that it is skipped when the page has not
     * defined it.
     */
    public void notifyBack() {
        doJavaScriptSafe("_$CB$onBack");
    }

    /**
     * Builds a guarded call through buildJsCall and runs it with ConchJNI.RunJS, the same way
     * doJavaScriptSafe does.
     */
    public void doJavaScript(String cmd, Object... args) {
        ConchJNI.RunJS(buildJsCall(cmd, true, args));
    }

    public void doJavaScriptSafe(String cmd, Object... args) {
        ConchJNI.RunJS(buildJsCall(cmd, true, args));
    }

    public SocialBridge getSHandler() {
        return sHandler;
    }

    public String getProperty(final String key) {
        return SystemPropertyBridge.getProperty(key);
    }

    /**
     * The prefixes are mutually exclusive, so a handler that returns false leaves the call
     * unhandled, and "P" methods are declared unhandled outright. Any Throwable, including a
     * JSONException from missing arguments, is logged and reported as false.
     */
    public boolean handleCall(String method, JSONArray arg) {
        try {
            if (method.startsWith("S") && sHandler.dispatch(method, arg)) {
                return true;
            }
            if (method.startsWith("A") && aHandler.dispatch(method, arg)) {
                return true;
            }
            if (method.startsWith("M") && SystemPropertyBridge.execute(method, arg)) {
                return true;
            }
            if (method.startsWith("D") && dHandler.dispatch(method, arg)) {
                return true;
            }
            if (method.startsWith("G") && dispatchGameCall(method, arg)) {
                return true;
            }
            if (method.startsWith("P")) {
                return false;
            }
        } catch (Throwable th) {
            DebugLog.logError(TAG, " javaScriptCall err:" + th);
        }
        return false;
    }

    /**
     * Each contributor adds keys to one JSON object in turn. If any of them throws, the partial
     * result is dropped and "" is returned.
     */
    public String collectInfo() {
        try {
            JSONObject info = new JSONObject();
            sHandler.fillLoginState(info);
            dHandler.putConfigDefaults(info);
            addShellUpdate(info);
            SecurityManager.addEmptySaf(info);
            return info.toString();
        } catch (Throwable ignore) {

        }

        return "";
    }

    public void update(JSONArray array) throws JSONException {
        // The arguments are callback, type, gameId (default 0), url, vcode (default 0) and an
        // optional sixth evcode. A missing callback, type or url throws to the caller.
        int arraySize = array.length();
        final String callback = array.getString(0);
        final String type = array.getString(1);
        final int gameId = array.optInt(2, 0);
        final String url = array.getString(3);
        final int vcode = array.optInt(4, 0);
        if (arraySize > 5) {
            int evcode = array.optInt(5, 0);
            // For type "2", equal vcode and evcode store this array as pending update info on
            // MainActivity and set networkUnavailable.
            if (type.equalsIgnoreCase("2")) {
                if (vcode == evcode) {
                    MainActivity.getInstance().networkUnavailable = true;
                    MainActivity.getInstance().pendingUpdateInfo = array;
                }
            } else if (type.equalsIgnoreCase("1")) {
                // For type "1", an installed version code below evcode forces an APK update; for
                // example, installed 110 with evcode 120 sets forceApkUpdate and keeps this array.
                if (XFramework.getVersionCode() < evcode) {
                    MainActivity.getInstance().forceApkUpdate = true;
                    MainActivity.getInstance().forceUpdateInfo = array;
                }
            }
        }

        DebugLog.logError("test", "update url:" + url );

        // Runs on every update call, whether or not a flag above was set.
        AppUpdater.getInstance().update(type, url, gameId, callback, vcode);
    }
}
