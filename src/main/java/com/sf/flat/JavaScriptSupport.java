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

    private final static JavaScriptSupport INSTANCE = new JavaScriptSupport();

    public SocialBridge sHandler;
    public AnalyticsHandler aHandler;
    public DaHandler dHandler;

    private JavaScriptSupport() {
        sHandler = new SocialBridge();
        aHandler = new AnalyticsHandler();
        dHandler = new DaHandler();
    }

    private void uploadAppEvent(JSONArray njv) {
        try {
            final String lostUrl = njv.getString(0);
            final String srcSign = njv.getString(1);
            final String content = njv.getString(2);
            UploadTask task = new UploadTask();
            task.execute(lostUrl, srcSign, content);
        } catch (JSONException e) {
        }
    }

    // A single argument is passed Base64-encoded with a "$B64$" marker; several are passed as a literal list.
    private static String buildJsCall(String cmd, boolean withCheck, Object... args) {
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

    private String prefixWithG(String input) {
        return "G" + input;
    }

    // Keeps literal '+' characters instead of decoding them to spaces.
    private String urlDecode(String encoded) {
        try {
            return URLDecoder.decode(encoded.replace("+", "@#@"), "UTF-8").replace("@#@", "+");
        } catch (Exception e) {
        }
        return "";
    }

    private void handleHutuiAct(JSONArray str) throws JSONException {
        if (!ChannelChecker.isRestricted()) {
            DebugLog.logError("hutuiAct", "hutuiAct" + str.toString());

            String url = str.getString(0);
            int act = str.getInt(1);
            String labelArr = str.getString(2);
            String autoReport = str.getString(3);

            if (act == 1) {
                HtTaskManager.getInstance().install(url, labelArr, autoReport);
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

    public static void addShellUpdate(JSONObject info) {
        try {
            info.put("shellUpdate", 1);
        } catch (Throwable e) {
        }
    }

    private void handleLaunch(JSONArray cmdObj) throws JSONException {
        String gamePack = cmdObj.getString(0);
        final String cb = cmdObj.getString(1);
        final int plan = cmdObj.optInt(2, 0);
        final int src = cmdObj.optInt(3, 0);

        DebugLog.logError("test", "launch cb:" + cb );
        new Thread(() -> GameDownloader.getInstance().loadGame(gamePack, cb, plan, src)).start();
    }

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

    private void handleLoadErr(JSONArray nullArray) {
        try {
            String type = nullArray.getString(0);
            String message = nullArray.length() > 1 ? urlDecode(nullArray.getString(1)) : "";
            MainActivity.getInstance().showNetworkError(type, message);
        } catch (JSONException je) {
        }
    }

    private void handleRestart(JSONArray str) {
        int type = str.optInt(0);
        if (type == 2) {
            MainActivity.getInstance().restartGame();
        } else {
            DebugLog.logError(TAG, "not support");
        }
    }

    private void handleShowDialog(JSONArray nullArray) {
        try {
            String type = nullArray.getString(0);
            String title = "";
            String message = "";
            String buttonText = "";
            String targetUrl = "";
            if (nullArray.length() > 4) {
                title = urlDecode(nullArray.getString(1));
                message = urlDecode(nullArray.getString(2));
                buttonText = urlDecode(nullArray.getString(3));
                targetUrl = urlDecode(nullArray.getString(4));
            }
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (TextUtils.isEmpty(buttonText)) {
                return;
            }
            MainActivity.getInstance().showDialogWithCallback(type, title, message, buttonText, targetUrl);
        } catch (JSONException je) {
        }
    }

    public void notifyBack() {
        doJavaScriptSafe("_$CB$onBack");
    }

    public void doJavaScript(String cmd, Object... args) {
        ConchJNI.RunJS(buildJsCall(cmd, true, args));
    }

    public void doJavaScriptSafe(String cmd, Object... args) {
        ConchJNI.RunJS(buildJsCall(cmd, true, args));
    }

    public SocialBridge getSHandler() {
        return sHandler;
    }

    public String getProperty(final String str) {
        return SystemPropertyBridge.getProperty(str);
    }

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

    public String collectInfo() {
        try {
            JSONObject cb = new JSONObject();
            sHandler.fillLoginState(cb);
            dHandler.putConfigDefaults(cb);
            addShellUpdate(cb);
            SecurityManager.addEmptySaf(cb);
            return cb.toString();
        } catch (Throwable ignore) {

        }

        return "";
    }

    public void update(JSONArray array) throws JSONException {
        int arraySize = array.length();
        final String token = array.getString(0);
        final String type = array.getString(1);
        final int act = array.optInt(2, 0);
        final String url = array.getString(3);
        final int vcode = array.optInt(4, 0);
        if (arraySize > 5) {
            int evcode = array.optInt(5, 0);
            if (type.equalsIgnoreCase("2")) {
                if (vcode == evcode) {
                    MainActivity.getInstance().networkUnavailable = true;
                    MainActivity.getInstance().pendingUpdateInfo = array;
                }
            } else if (type.equalsIgnoreCase("1")) {
                if (XFramework.getVersionCode() < evcode) {
                    MainActivity.getInstance().forceApkUpdate = true;
                    MainActivity.getInstance().forceUpdateInfo = array;
                }
            }
        }

        DebugLog.logError("test", "update url:" + url );

        AppUpdater.getInstance().update(type, url, act, token, vcode);
    }
}
