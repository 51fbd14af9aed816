/*
 * Forwards activity results, new intents and WeChat SDK requests and responses to up to two
 * listeners held in public static fields. Each dispatch calls primaryListener before
 * secondaryListener and skips an empty slot, so with neither set an event is dropped.
 */
package com.sf.flat.share.platform;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 分享事件的分发者
 */

public class ShareEventDispatcher {
    /**
     * Assigned and cleared directly by callers; a listener keeps receiving events until its field
     * is overwritten.
     */
    public static ShareEventListener primaryListener;
    public static ShareEventListener secondaryListener;

    public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != primaryListener) {
            primaryListener.onActivityResult(requestCode, resultCode, data);
        }
        if (null != secondaryListener) {
            secondaryListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void dispatchNewIntent(Intent intent) {
        if (null != primaryListener) {
            primaryListener.onNewIntent(intent);
        }
        if (null != secondaryListener) {
            secondaryListener.onNewIntent(intent);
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
