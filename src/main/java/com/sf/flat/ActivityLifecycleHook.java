/*
 * Registers one set of activity lifecycle callbacks on the application to drive BlockOverlayView.
 * On creation an overlay may be built for the activity, and on start it is added to the window's
 * decor view. On resume the block flag is cleared once MainActivity, SplashActivity or
 * TestActivity shows. The pause, stop, save-state and destroy callbacks do nothing.
 */
package com.sf.flat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleHook {
    public static void registerLifecycle(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                BlockOverlayView.attachOverlay(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                BlockOverlayView.attachToDecor(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                BlockOverlayView.onMainActivityShown(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
