// Stand-in for the QQ open SDK's Tencent, under the obfuscated method names the app calls: g = QQ installed,
// h = session valid, i = login, f = openid, c = access token, j = logout, k = deliver QQ's answer, l/m/n = share.
// Login and share start QQ (package com.tencent.mobileqq) for result; QQ's answer comes back to the activity's
// onActivityResult, which hands it to k: the JSON text is the result intent's extra EXTRA_RESPONSE.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String ACTION_SHARE_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";
    public static final String ACTION_SHARE_QZONE = "com.tencent.tauth.action.SHARE_TO_QZONE";
    public static final String EXTRA_APP_ID = "appid";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_RESPONSE = "key_response";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_SHARE = 10103;

    // One instance per app id, so the session outlives the helpers that ask for it.
    private static final Map<String, Tencent> instances = new HashMap<>();
    // The instance whose login is waiting for QQ's answer.
    private static Tencent pendingLogin;

    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            instances.put(appId, tencent);
        }
        return tencent;
    }

    public boolean g(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * No expiry check here; the real SDK also treats an expired token as an invalid session.
     */
    public boolean h() {
        return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken);
    }

    public void i(Activity activity, String scope, IUiListener listener) {
        pendingLogin = this;
        Intent intent = request(ACTION_LOGIN);
        intent.putExtra(EXTRA_SCOPE, scope);
        start(activity, intent, REQUEST_LOGIN, listener);
    }

    public String f() {
        return openId;
    }

    public String c() {
        return accessToken;
    }

    public void j(Context context) {
        openId = null;
        accessToken = null;
    }

    public static boolean k(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        String text = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
        JSONObject response;
        try {
            response = new JSONObject(text == null ? "" : text);
        } catch (JSONException e) {
            listener.onError(new UiError("bad response: " + text));
            return true;
        }
        if (requestCode == REQUEST_LOGIN && pendingLogin != null
                && response.has("access_token") && response.has("openid")) {
            pendingLogin.openId = response.optString("openid");
            pendingLogin.accessToken = response.optString("access_token");
            pendingLogin = null;
        }
        listener.onComplete(response);
        return true;
    }

    public void l(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_QQ, params, listener);
    }

    public void m(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_QZONE, params, listener);
    }

    public void n(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_QQ, params, listener);
    }

    private void share(Activity activity, String action, Bundle params, IUiListener listener) {
        Intent intent = request(action);
        intent.putExtras(params);
        start(activity, intent, REQUEST_SHARE, listener);
    }

    private Intent request(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(EXTRA_APP_ID, appId);
        return intent;
    }

    /**
     * Without QQ this only reports onError; the real SDK can fall back to a web login.
     */
    private static void start(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError("QQ not found: " + e.getMessage()));
        }
    }
}
