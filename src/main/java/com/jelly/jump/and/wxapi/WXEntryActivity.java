package com.jelly.jump.and.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jelly.jump.and.R;
import com.sf.flat.share.platform.ShareEventDispatcher;
import com.sf.flat.support.utils.DebugLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调入口：微信把登录、分享的结果发到这里，转给ShareEventDispatcher后立即关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wxAppId), true);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see this callback and not the one
        // that created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * An intent the SDK does not accept (not from WeChat, bad checksum) reaches no listener; the
     * activity finishes either way.
     */
    private void handleIntent(Intent intent) {
        // Throwable is caught so that a fault inside the SDK still reaches finish and the activity
        // never stays open.
        try {
            api.handleIntent(intent, this);
        } catch (Throwable t) {
            DebugLog.logError("wx handleIntent err: " + t);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        ShareEventDispatcher.dispatchRequest(baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        ShareEventDispatcher.dispatchResponse(baseResp);
    }
}
