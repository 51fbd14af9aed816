// Stand-in for Tencent's GDT ad SDK NativeExpressADView: a plain solid-colour View of the requested size; render
// answers onRenderSuccess on the main looper; once shown in a window it is exposed, and it stays until the app
// removes it.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeExpressADView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ADSize size;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered, exposed;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.listener = listener;
        setBackgroundColor(Color.rgb(60, 179, 113));
    }

    /**
     * Always succeeds here; the SDK can report onRenderFail instead.
     */
    public void render() {
        handler.post(() -> {
            rendered = true;
            listener.onRenderSuccess(this);
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.max(0, Math.round(size.width * density)), widthMeasureSpec),
                resolveSize(Math.max(0, Math.round(size.height * density)), heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rendered && !exposed) {
            exposed = true;
            handler.post(() -> listener.onADExposure(this));
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public int getECPM() {
        return 0;
    }

    public void setBidECPM(int ecpm) {
    }

    public void sendWinNotification(int price) {
    }

    public void sendLossNotification(int price, int reason, String adnId) {
    }
}
