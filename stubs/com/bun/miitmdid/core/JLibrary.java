// Stand-in for the MSA OAID SDK's JLibrary: loads the SDK's native part. There is none here; it does nothing.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
