package com.sf.flat.ad;

import android.view.View;
import android.view.ViewGroup;

/**
 * The host activity's side of ad display: the containers for banner, express and splash ads, and
 * the place where a container is added.
 */
public interface IDaViewSupport {
    /**
     * Passed to each adapter in DAManager.bindActivity, together with the activity.
     */
    void addAdView(View view, ViewGroup.LayoutParams params);

    ViewGroup getBannerContainer();

    ViewGroup getExpressContainer();

    ViewGroup getSplashContainer();
}
