/*
 * Holds the shared state of an ad network adapter: bindActivity supplies the activity and view
 * support, and updateParams supplies the timeouts and app credentials. It also maps ad types to
 * the containers that the view support provides. Subclasses call showContainer before rendering
 * into a container and clearContainer to empty and detach it, and both look the container up
 * through getContainer. For types 2, 4 and 10 that lookup dereferences viewSupport, so
 * bindActivity must run before either call. reInit replays configure with whatever values are
 * stored.
 */
package com.sf.flat.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdAdapter implements IDADelegate {
    IDaViewSupport viewSupport;
    int loadTimeout = 10;
    /**
     * Stays -1 until updateParams runs; SigmobAdapter passes it to the pending ad's isExpired
     * check.
     */
    int expireTimeout = -1;
    Activity activity;
    String appId;
    String appKey;

    /**
     * Only types 2, 10 and 4 map to a container; any other type yields null, and every caller then
     * does nothing.
     */
    private ViewGroup getContainer(int adType) {
        ViewGroup container = null;
        switch (adType) {
            case 2:
                container = viewSupport.getBannerContainer();
                break;
            case 10:
                container = viewSupport.getExpressContainer();
                break;
            case 4:
                container = viewSupport.getSplashContainer();
                break;
            default:
                break;
        }
        return container;
    }

    /**
     * closeBy and callbackWord are not read here; overrides use them after calling this.
     */
    void clearContainer(int adType, int closeBy, String callbackWord) {
        ViewGroup container = getContainer(adType);
        if (container != null) {
            container.removeAllViews();
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        }
    }

    @Override
    public void bidResult(int adType, String adKey, int result) {}

    @Override
    public void bindActivity(Activity activity, IDaViewSupport viewSupport) {
        this.activity = activity;
        this.viewSupport = viewSupport;
    }

    @Override
    public void updateParams(int loadTimeout, int expireTimeout, String appId, String appKey) {
        this.loadTimeout = loadTimeout;
        this.expireTimeout = expireTimeout;
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public int getBidEcpm(int adType, String adKey) {
        return 0;
    }

    @Override
    public boolean hasInited() {
        return initialized;
    }

    public void configure(Context context, int loadTimeout, int expireTimeout, String appId, String appKey) {
        updateParams(loadTimeout, expireTimeout, appId, appKey);
    }

    /**
     * Read by hasInited; subclasses set it at the end of their init.
     */
    boolean initialized = false;

    @Override
    public void reInit(Context context) {
        // Replays the stored values, so calling it before any configure passes the field defaults
        // and null credentials.
        configure(context, loadTimeout, expireTimeout, appId, appKey);
    }

    @Override
    public void setBidEcpm(int adType, String adKey, int ecpm) {}

    void showContainer(int adType, ViewGroup.LayoutParams param) {
        ViewGroup container = getContainer(adType);
        if (container != null) {
            container.removeAllViews();
            // Android refuses to add a view that still has a parent, so the container is detached
            // before addAdView attaches it again.
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            viewSupport.addAdView(container, param);
        }
    }

    void addViewToContainer(int adType, View v) {
        ViewGroup container = getContainer(adType);
        // v is added only once the container is attached (after showContainer); otherwise it is
        // not added at all.
        if (container != null && container.getParent() != null) {
            container.addView(v);
        }
    }

}
