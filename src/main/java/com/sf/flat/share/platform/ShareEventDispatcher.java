package com.sf.flat.share.platform;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 分享事件的分发者
 */

public class ShareEventDispatcher {
    public static ShareEventListener primaryListener;
    public static ShareEventListener secondaryListener;

    /**
     * The primary listener is always called before the secondary one. A null slot is skipped.
     */
    public static void dispatchActivityResult(int requestCode, int resultCode, Intent extra) {
        if (null != primaryListener) {
            primaryListener.onActivityResult(requestCode, resultCode, extra);
        }
        if (null != secondaryListener) {
            secondaryListener.onActivityResult(requestCode, resultCode, extra);
        }
    }

    public static void dispatchNewIntent(Intent extra) {
        if (null != primaryListener) {
            primaryListener.onNewIntent(extra);
        }
        if (null != secondaryListener) {
            secondaryListener.onNewIntent(extra);
        }
    }

    public static void dispatchRequest(BaseReq req) {
        if (null != primaryListener) {
            primaryListener.onRequest(req);
        }
        if (null != secondaryListener) {
            secondaryListener.onRequest(req);
        }
    }

    public static void dispatchResponse(BaseResp resp) {
        if (null != primaryListener) {
            primaryListener.onResponse(resp);
        }
        if (null != secondaryListener) {
            secondaryListener.onResponse(resp);
        }
    }
}
