/*
 * Sends a WeChat SendAuth request through the inherited api and reports the answer to the shared
 * callback. sendAuthRequest sets Utils.wxRequestPending to true and wxAnswered to false once the
 * request is accepted. onResp is reached through SocialLoginManager.onResponse. For SENDAUTH
 * responses it clears those flags, then hands the whole BaseResp to a LoginCallback on success or
 * calls onComplete otherwise.
 */
package com.sf.flat.login.auth;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.sf.flat.login.auth.listener.LoginCallback;
import com.sf.flat.share.platform.WechatShareHandler;
import com.sf.flat.sdk.ShareSdk;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.util.callback.TaskCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * function:微信第三方登录
 */
public class WxAuthHelper extends WechatShareHandler implements HttpConfig, IWXAPIEventHandler {

    /**
     * Package-private and built by SocialLoginManager. A null listener, as canLoginWithWx passes,
     * silences every report below.
     */
    WxAuthHelper(Activity activity, String appSecret, TaskCallback listener) {
        super(activity, appSecret, listener);
    }

    public void sendAuthRequest() {
        if (isWechatUnavailable()) {
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the current time in milliseconds as a decimal string, so requests made in
        // different milliseconds carry different values.
        req.state = String.valueOf(System.currentTimeMillis());
        boolean sent = api.sendReq(req);
        // If sendReq returns false, a non-null callback gets onError(-1, ...) and the pending
        // flags are left as they were.
        if (!sent) {
            if (callback != null) {
                callback.onError(-1, "内部调用错误");
            }
        } else {
            // The flags change only after WeChat has accepted the request; onResp resets them when
            // the SENDAUTH answer arrives.
            Utils.wxRequestPending = true;
            Utils.wxAnswered = false;
        }
    }

    public boolean isWxAvailable() {
        // True only when ShareSdk holds an app secret, api is non-null and the WeChat app is
        // installed. The null check guards the isWXAppInstalled call.
        return ShareSdk.getInstance().hasAppSecret() && (api != null && api.isWXAppInstalled());
    }

    public void login() {
        sendAuthRequest();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    @SuppressLint("CheckResult")
    public void onResp(BaseResp baseResp) {
        // Responses of any other type are ignored here and leave the flags untouched.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Utils.wxRequestPending = false;
            Utils.wxAnswered = true;
            // Success passes the raw BaseResp, not an AuthResult, and only to a LoginCallback. Any
            // other errCode, including cancel or denial, is reported as onComplete to any non-null
            // callback.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                if (callback instanceof LoginCallback) {
                    ((LoginCallback) callback).onAuthSuccess(baseResp);
                }
            } else {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
    }
}
