/*
 * Turns a ShareRequest into a QQ SDK parameter Bundle and launches the share with a fresh
 * IUiListener. share builds the listener, then picks a QZone or QQ bundle from
 * request.getShareType(). It calls tencent.m for QZone, or tencent.l or tencent.n for QQ depending
 * on req_type. The hosting Activity must forward its results through onActivityResult, where
 * request code 10103 is passed to Tencent.k with the current listener. Success runs a ShareTask
 * callback, and errors and cancels reach it through QqShareCallback.
 */
package com.sf.flat.share.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sf.flat.share.action.ShareTask;
import com.sf.flat.share.platform.QqShareHandler;
import com.sf.flat.share.request.ShareRequest;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.util.callback.TaskCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * function: qq 第三方分享
 */
public class QqShareHelper extends QqShareHandler {

    private IUiListener listener;

    QqShareHelper(Activity activity, String appId, TaskCallback listener) {
        super(activity, appId, listener);
    }

    /**
     * Maps the content kind stored under the bundle's "shareType" key to QZone keys: 1 is a web
     * page, 2 is an image. Any other kind, or a missing key, yields an empty Bundle. For kind 1
     * the "imageBitmap" string is passed as a single imageUrl string, whereas the QQ bundle wraps
     * it in a list.
     */
    private Bundle buildQzoneBundle(Bundle bundle) {
        Bundle params = new Bundle();
        if (bundle.containsKey("shareType")) {
            switch (bundle.getInt("shareType")) {
                case 1: // qq空间 网页分享
                    params.putInt("req_type", 1);
                    params.putString("title", bundle.getString("title"));
                    params.putString("summary", bundle.getString("desc"));
                    params.putString("targetUrl", bundle.getString("link"));
                    params.putString("imageUrl", bundle.getString("imageBitmap"));
                    break;
                case 2: // qq空间 图片分享
                    params.putInt("req_type", 5);
                    params.putString("imageLocalUrl", bundle.getString("imageBitmap"));
                    break;
            }
        }
        return params;
    }

    /**
     * The request's share type picks the target and the bundle's own "shareType" picks the
     * content. For example, request type 4 with bundle kind 2 goes to buildQqBundle and yields
     * req_type 3 with a one-item imageUrl list.
     */
    private Bundle buildBundle(ShareRequest request) {
        int shareType = request.getShareType();
        Bundle bundle = request.getBundle();

        if (shareType == 3) {
            return this.buildQzoneBundle(bundle);
        }
        return this.buildQqBundle(bundle);
    }

    /**
     * Kind 1 gives req_type 1 with title, summary, targetUrl and a one-item imageUrl list. Kind 2
     * gives req_type 3 with the image list, and kind 4 gives req_type 3 with the title as summary.
     * Any other kind gives an empty Bundle.
     */
    private Bundle buildQqBundle(Bundle bundle) {
        Bundle params = new Bundle();
        if (bundle.containsKey("shareType")) {
            ArrayList<String> array;
            switch (bundle.getInt("shareType")) {
                case 1:// qq 网页分享
                    params.putInt("req_type", 1);
                    params.putString("title", bundle.getString("title"));
                    params.putString("summary", bundle.getString("desc"));
                    params.putString("targetUrl", bundle.getString("link"));
                    array = new ArrayList<>();
                    array.add(bundle.getString("imageBitmap"));
                    params.putStringArrayList("imageUrl", array);
                    break;
                case 2: // qq 图片分享
                    params.putInt("req_type", 3);
                    array = new ArrayList<>();
                    array.add(bundle.getString("imageBitmap"));
                    params.putStringArrayList("imageUrl", array);
                    break;
                case 4:// 文本分享
                    // Text uses the same req_type 3 as an image, so share routes both kinds to
                    // tencent.l.
                    params.putInt("req_type", 3);
                    params.putString("summary", bundle.getString("title"));
                    break;
                default:
                    break;
            }
        }
        return params;
    }

    /**
     * Replaces the listener on every share, so only the latest share's events are handled. The
     * QqShareCallback part receives the callback at construction, while onComplete below reads the
     * helper's callback field.
     */
    private void initListener() {

        this.listener = new QqShareCallback(activity, callback) {
            @Override
            public void onWarning(int i) {
                DebugLog.logError("qq onWarning " + i);
            }

            @Override
            public void onComplete(Object o) {
                // Only a ShareTask callback is run on success; other callback types hear nothing
                // when the share completes.
                if (callback instanceof ShareTask) {
                    DebugLog.logError("qq onComplete");
                    ((ShareTask) callback).execute();
                }
            }
        };
    }

    /**
     * Only bundle kind 4 takes this path. It sends a plain-text ACTION_SEND intent straight to the
     * QQ app's JumpActivity component. It returns true even when startActivity throws, because the
     * exception is caught and dropped. Any other kind returns false with no side effects.
     */
    private boolean shareTextViaQq(ShareRequest request) {
        Bundle bundle = request.getBundle();
        if (bundle.containsKey("shareType") && 4 == bundle.getInt("shareType")) {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, bundle.getString("title"));
                ComponentName componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                shareIntent.setComponent(componentName);
                this.activity.startActivity(shareIntent);
            } catch (Exception e) {

            }
            return true;
        }
        return false;
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener stays null until share gets past the availability check, so results that
        // arrive before then are not forwarded.
        if (requestCode == 10103 && listener != null) {
            Tencent.k(requestCode, resultCode, data, listener);
        }
    }


    /**
     * qq 分享
     */
    public void share(final ShareRequest request) {
        // When QQ is unavailable, share returns silently: no callback fires and no listener is
        // built.
        if (isQqUnavailable()) {
            return;
        }
        // 初始化listener
        initListener();
        Bundle bundle = buildBundle(request);
        // For QZone, text kind 4 goes to the system intent, and the callback then gets onError(-1)
        // with an empty message right after launch. Every other kind goes to tencent.m with the
        // QZone bundle.
        if (request.getShareType() == 3) {// QZone
            if (!shareTextViaQq(request)) {
                tencent.m(activity, bundle, listener);
            } else {
                if (callback != null) {
                    callback.onError(-1, "");
                }
            }
        } else { // QQ
            // req_type 3 (image or text) goes to tencent.l. Everything else, including req_type 1
            // and the empty bundle from unknown kinds, goes to tencent.n.
            if (bundle.containsKey("req_type") && 3 == bundle.getInt("req_type")) {
                tencent.l(activity, bundle, listener);
            } else {
                tencent.n(activity, bundle, listener);
            }
        }
    }

    /**
     * Base IUiListener that keeps the context and callback given at creation. Errors and cancels
     * reach the callback only when it is a ShareTask and the context is non-null. Subclasses
     * supply onComplete and onWarning.
     */
    private static abstract class QqShareCallback implements IUiListener {

        private Context context;
        private TaskCallback listener;

        QqShareCallback(Context context, TaskCallback listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onError(UiError uiError) {
            DebugLog.logError("qq onError" + uiError.b);
            if (listener instanceof ShareTask && this.context != null) {
                // Errors always carry code -1, with uiError.b as the message.
                this.listener.onError(-1, uiError.b);
            }
        }

        @Override
        public void onCancel() {
            DebugLog.logError("qq onCancel");
            if (listener instanceof ShareTask && this.context != null) {
                // A cancelled share is reported as onComplete, not as an error.
                this.listener.onComplete();
            }
        }
    }


}
