package com.sf.flat.ad;

import android.app.Activity;
import android.content.Context;

/**
 * One ad SDK as DAManager drives it.
 */
public interface IDADelegate {
    /**
     * DAManager waits on onInit: it must run once init ends, or a caller's startup (such as the
     * splash) never continues.
     */
    void init(Context context, int loadTimeout, int expireTimeout, String appId, String appKey, Runnable onInit);

    void bindActivity(Activity activity, IDaViewSupport viewSupport);

    void updateParams(int loadTimeout, int expireTimeout, String appId, String appKey);

    void reInit(Context context);

    boolean hasInited();

    String getVer();

    String getBuyerId();

    void preload(int adType, String adKey, IDaCallback callback, String spData, long ts, String ex, String user);

    boolean isPreloaded(int adType, String adKey);

    void dropPreload(int adType, String adKey);

    /**
     * Preload, play, drop, close and bid calls reach an adapter from DAManager's tasks on the main
     * looper.
     */
    void play(int adType, String adKey, IDaCallback callback, String spData, long cacheTime, long ts, boolean replay,
              int check);

    void closePlay();

    void closePlay2(int adType, String message);

    void closeDraw();

    /**
     * Called before the page is replaced: drop the old page's callbacks and close any ads.
     */
    void onRestart();

    void bidResult(int adType, String adKey, int result);

    int getBidEcpm(int adType, String adKey);

    void setBidEcpm(int adType, String adKey, int ecpm);
}
