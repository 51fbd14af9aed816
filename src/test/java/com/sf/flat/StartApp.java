package com.sf.flat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import demo.JSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README "Run"): Robolectric hosts the app the way Android starts it, and this class plays the
 * host's and the game engine's part. Bridge calls come from the file named by -Dcalls, one a line:
 * {@code Method [json array]}; -Dinstalled names other apps on the device; {@code ${res}} in a line stands for the URL of src/test/resources on the app's own
 * loopback server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
  /** Grants the permissions, launches the LAUNCHER activity and follows the activity it starts. */
  public static Activity launch()
  {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(MainActivity.PERMISSIONS);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    // Assumes the launcher activity starts another one during setup; with none, next is null and
    // activityClass fails.
    Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
    Intent next = shadowOf(splash).getNextStartedActivity();
    return Robolectric.buildActivity(activityClass(next), next).setup().get();
  }

  @SuppressWarnings("unchecked")
  static Class<? extends Activity> activityClass(Intent intent)
  {
    try
    {
      // The class named in the intent's component must be on the test classpath.
      return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** Runs the main looper for the given time of the app's clock, and lets background work go on meanwhile. */
  public static void runFor(long millis) throws InterruptedException
  {
    // Steps of 50 ms, rounded up: 200 ms is 4 rounds, and 120 ms is 3 rounds (150 ms).
    for (long t = 0; t < millis; t += 50)
    {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      // The looper clock is simulated; the short real sleep is what lets worker threads move on.
      Thread.sleep(5);
    }
  }

  /** The URL that MainActivity handed to the game engine. */
  public static String gameUrl(MainActivity activity) throws Exception
  {
    Field f = MainActivity.class.getDeclaredField("webViewBridge");
    f.setAccessible(true);
    return ((h.a.b.a) f.get(activity)).getOption("gameUrl");
  }

  /** GETs a URL: {status, byte count}. */
  public static int[] fetch(String url) throws Exception
  {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    int status = c.getResponseCode();
    int size = 0;
    // Status 400 and up reads the error stream, which can be null; then the size stays 0.
    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
    if (in != null)
    {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0;)
      {
        size += n;
      }
      in.close();
    }
    return new int[] { status, size };
  }

  @Test
  public void start() throws Exception
  {
    // -Dinstalled=pkg,pkg: other apps on the device (QQ, WeChat) that the app looks for
    for (String pkg : System.getProperty("installed", "").split(","))
    {
      if (!pkg.isEmpty())
      {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
      }
    }
    Activity activity = launch();
    System.out.println("started: " + activity.getClass().getName());
    if (activity instanceof MainActivity)
    {
      String url = gameUrl((MainActivity) activity);
      int[] got = fetch(url);
      System.out.println("game url: " + url + " status " + got[0] + " bytes " + got[1]);
      runFor(10500);
      System.out.println("loading progress: " + ((com.ga.flat.LoadingView) field(activity, "loadingView")).progress);
      JSBridge.loading(100);
      runFor(200);
      System.out.println("loading view removed: " + (field(activity, "loadingView") == null));
    }
    String calls = System.getProperty("calls", "");
    // A missing or unreadable path is skipped silently; the screen is still saved.
    if (!calls.isEmpty() && new File(calls).isFile())
    {
      try (BufferedReader r = new BufferedReader(new FileReader(calls)))
      {
        for (String line; (line = r.readLine()) != null;)
        {
          line = line.trim();
          if (line.isEmpty() || line.startsWith("#"))
          {
            continue;
          }
          // The method name runs to the first space; with no space the call gets "[]".
          int sp = line.indexOf(' ');
          String method = sp < 0 ? line : line.substring(0, sp);
          String args = sp < 0 ? "[]" : line.substring(sp + 1).trim().replace("${res}", resUrl());
          System.out.println("call: " + method + " " + args);
          JSBridge.call(method, args);
          // Each call gets 3000 ms of looper time before the next line.
          runFor(3000);
        }
      }
    }
    saveScreen(activity, new File("target/screen.png"));
    System.out.println("screen: target/screen.png");
  }

  /** ${res} in a calls file: src/test/resources as served by the app's own loopback server. */
  static String resUrl()
  {
    return "http://127.0.0.1:" + com.sf.flat.download.server.LocalHttpServer.getInstance().getPort()
            + new File("src/test/resources").getAbsolutePath();
  }

  static Object field(Object o, String name) throws Exception
  {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  static void saveScreen(Activity activity, File file) throws Exception
  {
    View root = activity.getWindow().getDecorView();
    // Before layout the decor view has size 0, so the screen falls back to 480×800.
    int w = root.getWidth() > 0 ? root.getWidth() : 480;
    int h = root.getHeight() > 0 ? root.getHeight() : 800;
    root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, w, h);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file))
    {
      // PNG is lossless; the quality value 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
