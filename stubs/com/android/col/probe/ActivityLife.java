// Stand-in for a hook library of unknown origin (com.android.col.probe.ActivityLife): XApp only obtains the instance.
package com.android.col.probe;

import android.content.Context;

public class ActivityLife {
    private static ActivityLife instance;

    public static synchronized ActivityLife getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityLife();
        }
        return instance;
    }
}
