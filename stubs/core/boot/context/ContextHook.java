// Stand-in for a hook library of unknown origin (core.boot.context.ContextHook): attach hooks nothing here.
package core.boot.context;

import android.content.Context;

public class ContextHook {
    public static void attach(Context base) {
    }
}
