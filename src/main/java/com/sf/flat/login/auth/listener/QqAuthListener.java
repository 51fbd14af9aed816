/*
 * QQ-only login callback with a typed AuthResult success hook; WxAuthHelper never sends it a
 * success.
 */
package com.sf.flat.login.auth.listener;

import com.sf.flat.login.auth.model.AuthResult;
import com.sf.flat.util.callback.TaskCallback;

/**
 * function:qq 登录回调参数
 */
public abstract class QqAuthListener extends TaskCallback {

    public abstract void onAuthSuccess(AuthResult result);
}
