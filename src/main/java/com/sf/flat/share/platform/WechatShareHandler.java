/*
 * Creates and registers a WeChat API object for sharing and checks before use that WeChat is
 * installed, reporting problems through the callback. The constructor reports progress 1; an empty
 * appId reports error 1 and leaves api null, so isWechatUnavailable then returns true.
 */
package com.sf.flat.share.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.jelly.jump.and.R;
import com.sf.flat.util.callback.TaskCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatShareHandler extends ShareHandler {

    protected IWXAPI api;

    protected WechatShareHandler(Activity activity, String appId, TaskCallback callback) {
        super(activity, appId, callback);

        if (callback != null) {
            callback.onProgress(1);
        }

        if (TextUtils.isEmpty(appId)) {
            if (callback != null) {
                callback.onError(1,
                        "Wechat's appId or secretId is empty!");
            }
            return;
        }

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(activity, appId,
                true);
        //将该app注册到微信
        api.registerApp(appId);
    }

    /**
     * Error 2 carries a localized message read through getStringRes; a null api returns true
     * silently because the constructor already reported it.
     */
    protected boolean isWechatUnavailable() {
        // 未初始化时视为不可用
        if (api == null) {
            return true;
        }
        // 没有安装微信
        if (!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.onError(
                        2,
                        getStringRes(R.string.social_uninstall_wx));
            }
            return true;
        }
        return false;
    }
}
