/*
 * Base for platform handlers, keeping the activity and callback; appId is accepted but not stored
 * here.
 */
package com.sf.flat.share.platform;

import android.app.Activity;

import com.sf.flat.sdk.ShareSdk;
import com.sf.flat.util.callback.TaskCallback;

public class ShareHandler {

    protected Activity activity;
    protected TaskCallback callback;

    protected ShareHandler(Activity activity, String appId, TaskCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Needs ShareSdk.init to have run, since it reads the SDK's Context.
     */
    protected final String getStringRes(int id) {
        return ShareSdk.getInstance().getContext().getString(id);
    }
}
