// Stand-in for the LayaAir runtime's ConchJNI: the bridge that runs script inside the game.
// There is no game engine here, so the script is printed (stdout and logcat) for whoever plays the engine's part.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    private static final String TAG = "ConchJNI";

    public static void RunJS(String script) {
        String line = "RunJS: " + script;
        System.out.println(line);
        Log.i(TAG, line);
    }
}
