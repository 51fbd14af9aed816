package com.sf.flat.bridge;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sf.flat.PathConfig;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONArray;
import org.json.JSONException;

// The game's stored properties (the keys the shell reads, such as cmd.da.nextSplash2) and system actions
public class SystemPropertyBridge {

    public static final String TAG = "SystemPropertyBridge";

    /**
     * A key never stored reads as an empty string.
     */
    public static String getProperty(String key) {
        return XFramework.getLocal(key, "");
    }

    /**
     * Action names arrive with an "M" prefix. Returns false for an unknown action.
     */
    public static boolean execute(String method, JSONArray args) throws JSONException {
        // Exact comparisons: the "M" prefix is part of each name, and the first match wins.
        if (method.equals("MputLocal")) {
            XFramework.putLocal(args.getString(0), args.getString(1));
            return true;
        }
        if (method.equals("MremoveLocal")) {
            XFramework.removeLocal(args.getString(0));
            return true;
        }
        if (method.equals("MgetLocal")) {
            // Answers with the stored string itself, not wrapped in JSON; a missing key answers an
            // empty string.
            JavaScriptSupport.get().doJavaScript(args.getString(0), XFramework.getLocal(args.getString(1), ""));
            return true;
        }
        if (method.equals("MclearAllData")) {
            PathConfig.clearAllData(XFramework.getContext());
            return true;
        }
        if (method.equals("MclearLocalStorage")) {
            PathConfig.clearLocalStorageItems(XFramework.getContext(), args.getString(0));
            return true;
        }
        if (method.equals("MsetOrientation")) {
            // Read on the calling thread, so a bad argument throws before anything is posted; the
            // change itself runs on the UI thread.
            final int dir = args.getInt(0);
            MainActivity.getInstance().runOnUiThread(() -> MainActivity.getInstance().setOrientation(dir));
            return true;
        }
        if (method.equals("McheckGcVersion")) {
            Utils.checkGcVersion(args.getString(0));
            return true;
        }
        DebugLog.logError(TAG, "unknown:" + method);
        return false;
    }
}
