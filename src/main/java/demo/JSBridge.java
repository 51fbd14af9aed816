package demo;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sf.flat.support.utils.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The entry points that game script calls through the engine; each hands on to the shell.
 */
public class JSBridge
{
  /**
   * Must be set before loading or hideSplash is called, or those throw NullPointerException.
   */
  public static MainActivity mMainActivity = null;

  public static void call(String method, String jsonArgs) throws JSONException
  {
    // jsonArgs must be JSON array text; anything else throws JSONException back to the caller.
    JavaScriptSupport.get().handleCall(method, new JSONArray(jsonArgs));
  }

  public static String collectInfo()
  {
    return JavaScriptSupport.get().collectInfo();
  }

  public static String getProperty(String key)
  {
    return JavaScriptSupport.get().getProperty(key);
  }

  /**
   * percent is truncated, not rounded, so 99.9 shows as 99.
   */
  public static void loading(double percent)
  {
    // The engine calls from its script thread; the loading view changes on the main thread.
    ThreadUtils.runOnMain(() -> mMainActivity.updateH5Loading((int) percent));
  }

  public static void hideSplash()
  {
    // Runs on the calling thread, unlike loading.
    mMainActivity.hideLogoView();
  }
}
