/*
 * Login success hook with an untyped result: QQ passes an AuthResult, WeChat passes the raw
 * SendAuth BaseResp.
 */
package com.sf.flat.login.auth.listener;

import com.sf.flat.util.callback.TaskCallback;

/**
 * function:第三方登录回调基类
 */
public abstract class LoginCallback extends TaskCallback {

    public abstract void onAuthSuccess(Object object);
}
