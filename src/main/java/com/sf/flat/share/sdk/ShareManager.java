/*
 * Process-wide share entry point that routes a ShareRequest to a WeChat or QQ helper by the
 * request's share type and keeps the latest helper of each kind. getInstance lazily creates the
 * singleton and registers it as ShareEventDispatcher.primaryListener when that slot is empty.
 * WeChat requests and responses, and activity results, then arrive through the ShareEventListener
 * methods and are forwarded to the stored helpers. Each share reports its start through onProgress
 * before building a new helper, which replaces the previous one.
 */
package com.sf.flat.share.sdk;

import android.app.Activity;
import android.content.Intent;

import com.sf.flat.share.action.ShareTask;
import com.sf.flat.share.platform.ShareEventDispatcher;
import com.sf.flat.share.platform.ShareEventListener;
import com.sf.flat.share.request.ShareRequest;
import com.sf.flat.sdk.ShareSdk;
import com.sf.flat.util.callback.TaskCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * function: 分享sdk管理类
 */
public class ShareManager implements ShareEventListener {

    /**
     * volatile is required for the double-checked locking in getInstance, so that no thread sees a
     * partly constructed instance.
     */
    private static volatile ShareManager instance;

    private WxShareHelper wxHelper;
    private QqShareHelper qqHelper;

    /**
     * Read once, when the singleton is constructed; both helper kinds take their app id or secret
     * from it.
     */
    private ShareSdk.AppConfig config = ShareSdk.getInstance().getConfig();


    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        // Runs on every getInstance call and only fills an empty slot, keeping any listener
        // already stored there.
        if (ShareEventDispatcher.primaryListener == null) {
            ShareEventDispatcher.primaryListener = instance;
        }
        return instance;
    }

    /**
     * Calls onProgress with the request's share type, for example 2 for a timeline share, only
     * when both the callback and the request are non-null.
     */
    private void notifyStart(final ShareRequest request, final TaskCallback callback) {
        if (callback != null) {
            if (request != null) {
                callback.onProgress(request.getShareType());
            }
        }
    }

    @Override
    public void onRequest(BaseReq baseReq) {
        if (wxHelper != null) {
            wxHelper.onReq(baseReq);
        }
    }

    @Override
    public void onResponse(BaseResp baseResp) {
        if (wxHelper != null) {
            wxHelper.onResp(baseResp);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * 内部分享接口
     */
    public void share(final Activity activity, final ShareRequest request, ShareTask callback) {
        if (request == null) {
            return;
        }
        // Types 1 and 2 go to WeChat, 3 and 4 go to QQ. Any other type, like a null request, does
        // nothing and notifies no one.
        switch (request.getShareType()) {
            case 1:// 微信好友
            case 2:// 微信朋友圈
                shareByWx(activity, request, callback);
                break;
            case 3:// QQ空间
            case 4:// QQ
                shareByQq(activity, request, callback);
                break;
        }
    }

    /**
     * qq 分享
     */
    public void shareByQq(final Activity activity, final ShareRequest request, ShareTask callback) {
        // onProgress fires before the helper checks availability, so a callback can see a start
        // even when QQ is unavailable and share then returns silently.
        notifyStart(request, callback);
        qqHelper = new QqShareHelper(activity, config.getAppId(), callback);
        qqHelper.share(request);
    }

    public void shareByWx(final Activity activity, final ShareRequest request, ShareTask callback) {
        notifyStart(request, callback);
        // The WeChat result comes back through onResponse to this helper, unless a later share has
        // replaced it first.
        wxHelper = new WxShareHelper(activity, config.getAppSecret(), callback);
        wxHelper.share(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every request code; QqShareHelper acts only on 10103.
        if (qqHelper != null) {
            qqHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
