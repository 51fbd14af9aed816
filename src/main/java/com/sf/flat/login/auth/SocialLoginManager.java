/*
 * Process-wide entry point for QQ and WeChat login that keeps the most recently built helper for
 * each platform. getInstance creates the singleton lazily and registers it as
 * ShareEventDispatcher.secondaryListener when that slot is empty. WeChat requests and responses,
 * and activity results, then arrive through the ShareEventListener methods and are forwarded to
 * the stored helpers. Every canLoginWith and startLogin call replaces the stored helper, so only
 * the last one built receives forwarded events.
 */
package com.sf.flat.login.auth;

import android.app.Activity;
import android.content.Intent;

import com.sf.flat.login.auth.listener.LoginCallback;
import com.sf.flat.sdk.ShareSdk;
import com.sf.flat.share.platform.ShareEventDispatcher;
import com.sf.flat.share.platform.ShareEventListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * function:第三方登录集合类
 */
public class SocialLoginManager implements ShareEventListener {

    /**
     * volatile is required for the double-checked locking in getInstance, so that no thread sees a
     * partly constructed instance.
     */
    private static volatile SocialLoginManager instance;

    private WxAuthHelper wxHandler;
    private QqAuthHelper qqHandler;

    /**
     * The config reference is read once, when the singleton is constructed. Every helper built
     * later takes its app id or app secret from this same reference.
     */
    private ShareSdk.AppConfig config = ShareSdk.getInstance().getConfig();

    private SocialLoginManager() {

    }

    public static SocialLoginManager getInstance() {
        if (instance == null) {
            synchronized (SocialLoginManager.class) {
                if (instance == null) {
                    instance = new SocialLoginManager();
                }
            }
        }
        // This check runs on every getInstance call, not only on creation. It only fills an empty
        // slot, so a listener already stored there is kept.
        if (ShareEventDispatcher.secondaryListener == null) {
            ShareEventDispatcher.secondaryListener = instance;
        }
        return instance;
    }

    @Override
    public void onRequest(BaseReq baseReq) {
        if (wxHandler != null) {
            wxHandler.onReq(baseReq);
        }
    }

    @Override
    public void onResponse(BaseResp baseResp) {
        if (wxHandler != null) {
            wxHandler.onResp(baseResp);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Builds a helper with no callback just to check that QQ login is possible, and replaces any
     * helper from startQqLogin. Any exception from building or checking gives false.
     */
    public boolean canLoginWithQq(Activity activity) {
        try {
            qqHandler = new QqAuthHelper(activity, config.getAppId(), null);
            if (qqHandler != null) {
                return qqHandler.isQqLoginAvailable();
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Works like canLoginWithQq, but for WeChat. It builds a WxAuthHelper with no callback from
     * the app secret, overwrites any helper set by startWxLogin, and maps any exception to false.
     */
    public boolean canLoginWithWx(Activity activity) {
        try {
            wxHandler = new WxAuthHelper(activity, config.getAppSecret(), null);
            if (wxHandler != null) {
                return wxHandler.isWxAvailable();
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Each call builds a new helper bound to this listener and replaces the stored one, so a later
     * onActivityResult reaches only the newest login attempt.
     */
    public void startQqLogin(Activity activity, LoginCallback listener) {
        qqHandler = new QqAuthHelper(activity, config.getAppId(), listener);
        qqHandler.login();
    }

    /**
     * The WeChat response comes back through onResponse to whichever helper is stored at that
     * moment. A canLoginWithWx call made before the response arrives replaces this helper with one
     * that has no callback.
     */
    public void startWxLogin(Activity activity, LoginCallback listener) {
        wxHandler = new WxAuthHelper(activity, config.getAppSecret(), listener);
        wxHandler.login();
    }

    public void logoutQq(final Activity activity, final int requestCode) {
        // Only request code 3, with a QQ helper already stored, triggers logout; any other code
        // does nothing.
        if (requestCode == 3 && qqHandler != null) {
            qqHandler.logout();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every request code; QqAuthHelper itself acts only on 11101.
        if (qqHandler != null) {
            qqHandler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
