package com.sf.flat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sf.flat.ad.DAManager;
import com.sf.flat.support.utils.Utils;
import com.umeng.commonsdk.UMConfigure;

import demo.JSBridge;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the app sends to game script, as the ConchJNI stand-in prints it to System.out
 * ({@code RunJS: javascript:if(window['cb']) cb('$B64$...')}): the rule captures System.out for a test (tee: the
 * console still sees it) and reads the answers of a callback back.
 */
public class JsAnswers extends ExternalResource
{
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final boolean tee;
  private PrintStream stdout;

  public JsAnswers()
  {
    this(false);
  }

  public JsAnswers(boolean tee)
  {
    this.tee = tee;
  }

  @Override
  protected void before()
  {
    stdout = System.out;
    // Without tee, output goes only to the buffer; with tee, each write goes to the console and
    // the buffer as one unit. Autoflush is on, so println reaches the buffer at once.
    System.setOut(new PrintStream(!tee ? out : new OutputStream()
    {
      @Override public synchronized void write(int c) { stdout.write(c); out.write(c); }
      @Override public synchronized void write(byte[] d, int o, int n) { stdout.write(d, o, n); out.write(d, o, n); }
    }, true));
  }

  @Override
  protected void after()
  {
    // Restores the console so later tests and the runner print normally.
    System.setOut(stdout);
  }

  /** Everything printed so far. */
  public String text()
  {
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  /** The decoded single arguments of every call of the JS function cb, in order. */
  public List<String> raw(String cb)
  {
    List<String> list = new ArrayList<>();
    String js = text();
    // The leading space matches the call after "if(window['cb'])", not the check itself, and not a
    // longer name that ends in cb. Example: "if(window['onAsk']) onAsk('$B64$eyJy...')".
    String key = " " + cb + "('$B64$";
    // Searching from i + 1 finds every later call, in output order.
    for (int i = js.indexOf(key); i >= 0; i = js.indexOf(key, i + 1))
    {
      int s = i + key.length();
      // The payload runs up to the next quote; Base64 never contains one.
      list.add(new String(Base64.getDecoder().decode(js.substring(s, js.indexOf('\'', s))), StandardCharsets.UTF_8));
    }
    return list;
  }

  /** The answers to cb as JSON. */
  public List<JSONObject> answers(String cb)
  {
    List<JSONObject> list = new ArrayList<>();
    for (String s : raw(cb))
    {
      try
      {
        list.add(new JSONObject(s));
      }
      catch (JSONException e)
      {
        throw new AssertionError(cb + " answered " + s, e);
      }
    }
    return list;
  }

  /** Waits (bounded) for the DaHandler worker and the main looper until cb is answered with r; returns that answer. */
  public JSONObject await(String cb, int r) throws Exception
  {
    // Gives up 5 s of wall time after the start.
    long end = System.currentTimeMillis() + 5000;
    while (true)
    {
      idle();
      for (JSONObject a : answers(cb))
      {
        if (a.getInt("r") == r)
        {
          return a;
        }
      }
      // On timeout the message shows every answer seen, to tell a wrong r from no answer.
      assertTrue(cb + " never got r:" + r + " " + answers(cb), System.currentTimeMillis() < end);
      Thread.sleep(5);
    }
  }

  /**
   * Runs the main looper (its clock moving 50 ms a round, so delayed events come) and lets workers run, until
   * cond holds (bounded).
   */
  public static void await(BooleanSupplier cond) throws InterruptedException
  {
    // At most 1000 rounds, which is 50 s of looper clock and about 5 s of real sleep.
    for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++)
    {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(5);
    }
    idle();
    assertTrue("condition not met in time", cond.getAsBoolean());
  }

  public static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A fresh DAManager, as in a fresh process: its adapters are created on first use and bound to that activity. */
  public static void freshDAManager() throws Exception
  {
    // Replaces the singleton through reflection so no adapters carry over from an earlier test.
    Field f = DAManager.class.getDeclaredField("instance");
    f.setAccessible(true);
    f.set(null, new DAManager());
  }

  /** A fresh DAManager, MainActivity started with its permissions, then DdaInit of the adapter sdkId. */
  public static MainActivity startAds(int sdkId) throws Exception
  {
    freshDAManager();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
    Utils.wxRequestPending = false;
    Utils.wxAnswered = true;
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // XApp's OAID request answers on a thread of Umeng's; a listener that keeps nothing stops a
    // late answer from overwriting the OAID a test sets.
    UMConfigure.getOaid(activity, oaid -> { });
    JSBridge.call("DdaInit", "[" + sdkId + ",10,-1,\"\",\"\"]");
    idle();
    return activity;
  }
}
