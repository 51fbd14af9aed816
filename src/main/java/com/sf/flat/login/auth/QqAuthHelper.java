/*
 * Runs QQ login on top of the share handler's tencent instance and callback, and is itself the
 * IUiListener for the login request. doLogin does one of two things: it hands this helper to
 * tencent.i, or, when tencent.h() is true, it reports an AuthResult built from tencent.f() and
 * tencent.c() right away. onComplete parses a JSON response for access_token and openid. onError,
 * onCancel and parse failures go to the same shared callback. The hosting Activity must forward
 * its results through onActivityResult so that request code 11101 reaches Tencent.k with this
 * listener.
 */
package com.sf.flat.login.auth;

import android.app.Activity;
import android.content.Intent;

import com.sf.flat.login.auth.listener.LoginCallback;
import com.sf.flat.login.auth.listener.QqAuthListener;
import com.sf.flat.login.auth.model.AuthResult;
import com.sf.flat.share.platform.QqShareHandler;
import com.sf.flat.sdk.ShareSdk;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.util.callback.TaskCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * function:qq 第三方登陆
 */
public class QqAuthHelper extends QqShareHandler implements HttpConfig, IUiListener {

    /**
     * Package-private, so helpers are built by code in this package, such as SocialLoginManager.
     * The callback may be null, as canLoginWithQq passes, and then every result below is dropped.
     */
    QqAuthHelper(Activity activity, String appId, TaskCallback listener) {
        super(activity, appId, listener);
    }

    @Override
    public void onError(UiError uiError) {
        // instanceof is false for null and for other TaskCallback subclasses, so only the two
        // login listener types hear errors. The code is always -1 and uiError.b is passed as the
        // message.
        if (callback instanceof QqAuthListener || callback instanceof LoginCallback) {
            callback.onError(-1, uiError.b);
        }
    }

    @Override
    public void onWarning(int i) {
        DebugLog.logError("qq onWarning " + i);
    }

    @Override
    public void onComplete(Object o) {
        // Any exception here becomes onError(-1, message). This covers JSON that lacks
        // access_token or openid, where getString throws JSONException, and a null o, where
        // toString throws NullPointerException.
        try {
            JSONObject jsonObject = new JSONObject(o.toString());
            String token = jsonObject.getString("access_token");
            String openId = jsonObject.getString("openid");
            // AuthResult takes (openId, code), so the access token is stored in the code slot and
            // getCode later returns the token.
            AuthResult authResult = new AuthResult(openId, token);
            if (callback instanceof QqAuthListener) {
                ((QqAuthListener) callback).onAuthSuccess(authResult);
            } else if (callback instanceof LoginCallback) {
                ((LoginCallback) callback).onAuthSuccess(authResult);
            }
        } catch (Exception e) {
            if (callback instanceof QqAuthListener || callback instanceof LoginCallback) {
                callback.onError(-1, e.getMessage());
            }
        }
    }

    /**
     * Returns silently when isQqUnavailable holds, so the callback hears nothing. With a valid
     * session both login listener types get the stored session at once.
     */
    public void doLogin() {
        if (isQqUnavailable()) {
            return;
        }
        // When tencent.h() is false, the request goes to tencent.i with the scope string "all" and
        // this helper as its listener. Otherwise no request is made and the result is reported
        // directly.
        if (!tencent.h()) {
            tencent.i(activity, "all", this);
        } else {
            // The argument order matches AuthResult(openId, code): f() fills the openId slot and
            // c() fills the code slot.
            AuthResult authResult = new AuthResult(tencent.f(), tencent.c());
            if (callback instanceof QqAuthListener) {
                ((QqAuthListener) callback).onAuthSuccess(authResult);
            } else if (callback instanceof LoginCallback) {
                ((LoginCallback) callback).onAuthSuccess(authResult);
            }
        }
    }

    public boolean isQqLoginAvailable() {
        // True only when ShareSdk holds an app id, tencent is non-null and tencent.g(activity) is
        // true. The null check runs before g, so a missing instance yields false instead of
        // throwing.
        return ShareSdk.getInstance().hasAppId() && (tencent != null && tencent.g(activity));
    }

    public void login() {
        doLogin();
    }

    public void logout() {
        if (isQqUnavailable()) {
            return;
        }
        // j is called only when h() is true; otherwise logout does nothing.
        if (tencent.h()) {
            tencent.j(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11101 is handled. Other codes, such as the 10103 that QqShareHelper
        // handles, are ignored here.
        if (requestCode == 11101) {
            Tencent.k(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onCancel() {
        // A cancelled login is reported through onComplete rather than onError, and only to the
        // two login listener types.
        if (callback instanceof QqAuthListener || callback instanceof LoginCallback) {
            callback.onComplete();
        }
    }
}
