/*
 * Callbacks a sharing component implements to receive what ShareEventDispatcher forwards, one
 * method per dispatch method.
 */
package com.sf.flat.share.platform;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 分享事件监听
 */
public interface ShareEventListener {
    public void onRequest(BaseReq req);

    public void onResponse(BaseResp resp);

    public void onNewIntent(Intent intent);

    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
