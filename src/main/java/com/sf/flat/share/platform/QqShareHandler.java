/*
 * Sets up a Tencent instance for QQ sharing and checks before use whether sharing can proceed,
 * reporting problems through the callback. The constructor reports progress 3 first; an empty
 * appId reports error 1 and leaves tencent null.
 */
package com.sf.flat.share.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.jelly.jump.and.R;
import com.sf.flat.util.callback.TaskCallback;
import com.tencent.tauth.Tencent;

public class QqShareHandler extends ShareHandler {

    protected Tencent tencent;

    protected QqShareHandler(Activity activity, String appId, TaskCallback callback) {
        super(activity, appId, callback);
        if (callback != null) {
            callback.onProgress(3);
        }
        if (TextUtils.isEmpty(appId)) {
            if (callback != null) {
                callback.onError(1,
                        "QQ's appId is empty!");
            }
            return;
        }
        tencent = Tencent.createInstance(appId, activity.getApplicationContext());
    }

    /**
     * A null tencent returns true with no further error, as the constructor already reported one;
     * error 2 reads a string resource, which needs ShareSdk.init.
     */
    protected boolean isQqUnavailable() {
        if (tencent == null) {
            return true;
        }
        if (!tencent.g(activity)) {
            if (callback != null) {
                callback.onError(
                        2,
                        getStringRes(R.string.social_uninstall_qq));
            }
            return true;
        }
        return false;
    }
}
