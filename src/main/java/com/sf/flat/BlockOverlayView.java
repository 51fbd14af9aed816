/*
 * Provides a full-window view that swallows touches in the middle band of an activity while a
 * static block flag is on. Creation callbacks keep at most one overlay in a static map, and start
 * callbacks add it to the decor view. Resuming MainActivity, SplashActivity or TestActivity turns
 * the flag off for activities created later.
 */
package com.sf.flat;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ga.flat.TestActivity;
import com.sf.flat.support.utils.DebugLog;

import java.util.HashMap;

public class BlockOverlayView extends View {
    private static boolean needBlock;
    /**
     * Cleared on each activity creation, so it holds at most the newest activity's overlay; an
     * older activity that starts again gets none.
     */
    private static HashMap<Activity, BlockOverlayView> overlays = new HashMap<Activity, BlockOverlayView>();
    public BlockOverlayView(Activity context) {
        super(context);
    }
    /**
     * Returns the visible rect in screen coordinates, re-anchored to the on-screen location when
     * getGlobalVisibleRect's origin differs. For a view at loc[1] = -50 with height 400, top
     * becomes 0 and bottom becomes 349.
     */
    public static Rect getVisibleBounds(View v) {
        Rect r = new Rect();
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        v.getGlobalVisibleRect(r);

        int h = v.getHeight();
        int w = v.getWidth();
        if(!r.isEmpty() && (r.left!=loc[0] || r.top != loc[1])) {
            int ox = loc[0] - r.left;
            int oy = loc[1] - r.top;
            if (loc[0] < 0) {
                r.left = 0;
                r.right = w + loc[0]-1;
            } else {
                r.left = loc[0];
                r.right = r.right + ox;
            }
            if (loc[1] < 0) {
                r.top = 0;
                r.bottom = h + loc[1]-1;
            } else {
                r.top = loc[1];
                r.bottom = r.bottom + oy;
            }
        }
        return r;
    }

    private static boolean isBlockEnabled(Activity ac) {
        return needBlock;
    }

    public static void attachOverlay(Activity ac) {
        overlays.clear();

        if(isBlockEnabled(ac)) {
            overlays.put(ac, new BlockOverlayView(ac));
        }
    }

    public static void onMainActivityShown(Activity ac) {
        if(ac instanceof MainActivity || ac instanceof SplashActivity || ac instanceof TestActivity) {
            setNeedBlock(false);
        }
    }

    public static void attachToDecor(Activity act) {
        if(isBlockEnabled(act) && overlays.containsKey(act)) {
            BlockOverlayView v = overlays.get(act);
            // The parent check keeps a repeated onStart from adding the same view twice.
            if(v.getParent() == null) {
                ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
                decor.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

    }

    public static void setNeedBlock(boolean needBlock) {
        if(needBlock) {
            DebugLog.logError("noapp block");
        }
        BlockOverlayView.needBlock = needBlock;
    }

    // 拦截可见区域中部的触摸，顶部 1/9 与底部 1/8 放行
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With a visible height of 900, touches above top+100 or below bottom-112 return false and
        // pass through, and the rest are consumed.
        Rect r = getVisibleBounds(this);
        float y = event.getRawY();
        int topOff = r.height()/9;
        int botOff = r.height()/8;
        if(y < r.top + topOff) {
            return false;
        }
        if(y > r.bottom - botOff) {
            return false;
        }
        return true;
    }
}
