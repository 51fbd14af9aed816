// Stand-in for the Tongdun device-fingerprint SDK's FMAgent: init answers a fresh random token through the callback
// on the main looper; onEvent returns another fresh one.
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class FMAgent {
    public static final String ENV_PRODUCTION = "production";

    public interface IResultCallback {
        void onFinish(String token);
    }

    public static void initWithCallback(Context context, String env, IResultCallback callback) {
        final String token = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(() -> callback.onFinish(token));
    }

    public static String onEvent(Context context) {
        return UUID.randomUUID().toString();
    }
}
