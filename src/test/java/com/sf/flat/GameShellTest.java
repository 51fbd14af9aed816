package com.sf.flat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ga.flat.LoadingView;
import com.ga.flat.TestActivity;
import com.sf.flat.support.utils.DebugModeManager;
import com.sf.flat.support.utils.XFramework;

import demo.JSBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The game shell's own jobs as game script reaches them (demo.JSBridge) on the app as it starts (StartApp): the G
 * commands Grestart, Gexit, GloadErr, GshowDialog, Glog; the M commands and getProperty; collectInfo; the
 * lifecycle calls and the loading view; the debug start. Answers are read from the ConchJNI stand-in's output.
 */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest
{
  /**
   * Captures System.out for each test; every check on what the app sent to game script reads this
   * buffer.
   */
  @Rule
  public final JsAnswers js = new JsAnswers();

  @After
  public void tearDown()
  {
    // The debug start turns debug logging on for the process; a fresh process starts without it.
    DebugModeManager.getInstance().release();
  }

  /**
   * The cast holds only while no debug tag file is present; with one, the launcher leads to
   * TestActivity instead.
   */
  private MainActivity start() throws Exception
  {
    return (MainActivity) StartApp.launch();
  }

  /**
   * Matches only ERROR-level entries whose message equals msg exactly; the same text at another
   * level or with extra text does not count.
   */
  private static boolean logged(String tag, String msg)
  {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
    {
      if (item.type == Log.ERROR && msg.equals(item.msg))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Null when no dialog has been shown in this test.
   */
  private static AlertDialog latestDialog()
  {
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  // ---- G commands ----

  @Test
  public void restart2ReloadsTheHomeUrl() throws Exception
  {
    MainActivity activity = start();
    JSBridge.call("Grestart", "[2]");
    // Grestart posts its work, so the looper has to run before the reload appears in the output.
    StartApp.runFor(200);
    assertTrue(js.text(), js.text().contains(
            "RunJS: window.location.href = '" + StartApp.gameUrl(activity) + "';"));
  }

  @Test
  public void restartOtherValueLogsNotSupport() throws Exception
  {
    start();
    JSBridge.call("Grestart", "[1]");
    StartApp.runFor(200);
    // Any value other than 2 only logs; no reload is sent.
    assertTrue(logged("JavaScriptSupport", "not support"));
    assertFalse(js.text().contains("window.location.href"));
  }

  @Test
  public void exitFinishesTheActivity() throws Exception
  {
    MainActivity activity = start();
    JSBridge.call("Gexit", "[]");
    StartApp.runFor(100);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void loadErrShowsTheNetworkDialogWhoseRetryRunsTheCallback() throws Exception
  {
    start();
    // The second argument is percent-decoded, but the "+" stays a "+" rather than becoming a
    // space.
    JSBridge.call("GloadErr", "[\"onRetry\",\"%E7%BD%91%E7%BB%9C+%E9%94%99%E8%AF%AF\"]");
    StartApp.runFor(100);
    AlertDialog dialog = latestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("网络+错误", shadowOf(dialog).getMessage().toString());
    // The retry callback must not run until the button is pressed.
    assertFalse(js.text().contains("onRetry()"));
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    StartApp.runFor(100);
    assertFalse(dialog.isShowing());
    assertTrue(js.text().contains("RunJS: javascript:if(window['onRetry']) onRetry()"));
  }

  @Test
  public void showDialogOkAnswersOk() throws Exception
  {
    start();
    // Title, message and both button texts are all percent-decoded; "a%20b" shows as "a b".
    JSBridge.call("GshowDialog", "[\"onAsk\",\"%E6%A0%87%E9%A2%98\",\"a%20b\",\"%E5%A5%BD\",\"%E4%B8%8D\"]");
    StartApp.runFor(100);
    AlertDialog dialog = latestDialog();
    assertEquals("标题", shadowOf(dialog).getTitle().toString());
    assertEquals("a b", shadowOf(dialog).getMessage().toString());
    assertEquals("好", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    assertEquals("不", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    StartApp.runFor(100);
    // One answer per click; raw gives the Base64-decoded argument of each onAsk call.
    assertEquals("[{\"r\":\"ok\"}]", js.raw("onAsk").toString());
  }

  @Test
  public void showDialogCancelAnswersCancel() throws Exception
  {
    start();
    JSBridge.call("GshowDialog", "[\"onAsk\",\"t\",\"m\",\"ok\",\"cancel\"]");
    StartApp.runFor(100);
    latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    StartApp.runFor(100);
    assertEquals("[{\"r\":\"cancel\"}]", js.raw("onAsk").toString());
  }

  @Test
  public void showDialogWithEmptyMessageOrButtonTextShowsNothing() throws Exception
  {
    start();
    // An empty message or an empty positive button text each makes the command show nothing.
    JSBridge.call("GshowDialog", "[\"onAsk\",\"t\",\"\",\"ok\",\"cancel\"]");
    JSBridge.call("GshowDialog", "[\"onAsk\",\"t\",\"m\",\"\",\"cancel\"]");
    StartApp.runFor(100);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void logWritesTheText() throws Exception
  {
    start();
    JSBridge.call("Glog", "[\"hello from game\"]");
    // Glog writes at once at ERROR level under the tag XGame, so no looper run is needed.
    assertTrue(logged("XGame", "hello from game"));
  }

  // ---- M commands, getProperty, collectInfo ----

  @Test
  public void putLocalIsReadByGetPropertyAndRemoveLocalDropsIt() throws Exception
  {
    start();
    JSBridge.call("MputLocal", "[\"prop.da.uToken\",\"u1\"]");
    assertEquals("u1", JSBridge.getProperty("prop.da.uToken"));
    JSBridge.call("MremoveLocal", "[\"prop.da.uToken\"]");
    // A removed key reads back as "", not null.
    assertEquals("", JSBridge.getProperty("prop.da.uToken"));
  }

  @Test
  public void getLocalAnswersTheValue() throws Exception
  {
    start();
    JSBridge.call("MputLocal", "[\"k\",\"v 1\"]");
    JSBridge.call("MgetLocal", "[\"onLocal\",\"k\"]");
    JSBridge.call("MgetLocal", "[\"onLocal\",\"absent\"]");
    // An absent key is still answered, with "", so the callback always fires once per MgetLocal.
    assertEquals("[v 1, ]", js.raw("onLocal").toString());
  }

  @Test
  public void clearAllDataDeletesFilesAndLocalStorage() throws Exception
  {
    MainActivity activity = start();
    File saved = new File(activity.getFilesDir(), "save.dat");
    assertTrue(saved.createNewFile());
    // Files under the game directory count as app data and must go too.
    File game = new File(PathConfig.getGameDir(3, PathConfig.homeId), "index.js");
    game.getParentFile().mkdirs();
    assertTrue(game.createNewFile());
    JSBridge.call("MputLocal", "[\"uid\",\"7\"]");
    JSBridge.call("MputLocal", "[\"sf#7#other\",\"1\"]");
    JSBridge.call("MclearAllData", "[]");
    assertFalse(saved.exists());
    assertFalse(game.exists());
    // Both values read back as "", so their concatenation is empty.
    assertEquals("", JSBridge.getProperty("uid") + JSBridge.getProperty("sf#7#other"));
  }

  @Test
  public void clearLocalStorageRemovesOnlyTheNamedItemsOfTheUser() throws Exception
  {
    start();
    JSBridge.call("MputLocal", "[\"uid\",\"7\"]");
    JSBridge.call("MputLocal", "[\"sf#7#game_score\",\"1\"]");
    JSBridge.call("MputLocal", "[\"sf#7#other\",\"2\"]");
    JSBridge.call("MputLocal", "[\"sf#8#game_score\",\"3\"]");
    // Only keys of the stored uid (7) whose name matches "game" go; other names of user 7 and the
    // same name of user 8 stay.
    JSBridge.call("MclearLocalStorage", "[\"game\"]");
    assertEquals("", JSBridge.getProperty("sf#7#game_score"));
    assertEquals("2", JSBridge.getProperty("sf#7#other"));
    assertEquals("3", JSBridge.getProperty("sf#8#game_score"));
  }

  @Test
  public void setOrientationRequestsLandscapeFor2AndKeepsTheCurrentOne() throws Exception
  {
    MainActivity activity = start();
    JSBridge.call("MsetOrientation", "[1]");
    StartApp.runFor(50);
    // 1 leaves the request at -1 (unspecified); 2 requests 0 (landscape).
    assertEquals(-1, activity.getRequestedOrientation());
    JSBridge.call("MsetOrientation", "[2]");
    StartApp.runFor(50);
    assertEquals(0, activity.getRequestedOrientation());
  }

  @Test
  public void checkGcVersionOtherThanTheStartOneMarksTheGameLoaded() throws Exception
  {
    MainActivity activity = start();
    JSBridge.call("McheckGcVersion", "[\"0\"]");
    // Version "0" leaves loadState at 1; another version such as "5" moves it to 2.
    assertEquals(1, StartApp.field(activity, "loadState"));
    JSBridge.call("McheckGcVersion", "[\"5\"]");
    assertEquals(2, StartApp.field(activity, "loadState"));
  }

  @Test
  public void unknownCommandAnswersFalse() throws Exception
  {
    start();
    // handleCall answers false for an unknown command and true for one it handled.
    assertFalse(JavaScriptSupport.get().handleCall("Mnothing", new JSONArray("[1]")));
    assertTrue(JavaScriptSupport.get().handleCall("MputLocal", new JSONArray("[\"a\",\"b\"]")));
  }

  @Test
  public void collectInfoReportsLoginStateAdConfigAndShellUpdate() throws Exception
  {
    start();
    JSONObject info = new JSONObject(JSBridge.collectInfo());
    assertTrue(info.has("qqLogin") && info.has("wxLogin"));
    // Both the ids and their order are fixed.
    assertEquals("[2,5,6,8,9,10,4]", info.getJSONArray("daType").toString());
    assertEquals(1, info.getInt("shellUpdate"));
    assertEquals(0, info.getJSONArray("saf").length());
  }

  // ---- MainActivity's calls to the game, the loading view ----

  @Test
  public void backKeyCallsOnBack() throws Exception
  {
    MainActivity activity = start();
    // Both down and up are sent; the game gets onBack and the activity keeps running.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(js.text().contains("RunJS: javascript:if(window['_$CB$onBack']) _$CB$onBack()"));
    assertFalse(activity.isFinishing());
  }

  @Test
  public void pauseAndResumeCallTheGame() throws Exception
  {
    MainActivity activity = start();
    // Starting the activity sends no onResume to the game; only a later resume does.
    assertFalse(js.text().contains("_$CB$onResume"));
    new Instrumentation().callActivityOnPause(activity);
    assertTrue(js.text().contains("RunJS: javascript:if(window['_$CB$onPause']) _$CB$onPause()"));
    new Instrumentation().callActivityOnResume(activity);
    assertTrue(js.text().contains("RunJS: javascript:if(window['_$CB$onResume']) _$CB$onResume()"));
  }

  @Test
  public void loadingDrivesTheLoadingViewWhichGoesAt100() throws Exception
  {
    MainActivity activity = start();
    LoadingView view = (LoadingView) StartApp.field(activity, "loadingView");
    View game = (View) StartApp.field(activity, "webView");
    // The engine calls from its script thread; the view changes on the main thread.
    Thread script = new Thread(() -> JSBridge.loading(40));
    script.start();
    script.join();
    // A call from another thread only posts the change; progress stays unchanged until the main
    // looper runs.
    assertNotEquals(40, view.progress);
    JsAnswers.idle();
    assertEquals(40, view.progress);
    // The game view stays hidden while loading is below 100.
    assertEquals(View.INVISIBLE, game.getVisibility());
    JSBridge.loading(100);
    StartApp.runFor(50);
    // At 100 the field is cleared and the view is detached, and only then is the game shown.
    assertNull(StartApp.field(activity, "loadingView"));
    assertNull(view.getParent());
    assertEquals(View.VISIBLE, game.getVisibility());
  }

  @Test
  public void hideSplashRemovesTheLoadingView() throws Exception
  {
    MainActivity activity = start();
    LoadingView view = (LoadingView) StartApp.field(activity, "loadingView");
    JSBridge.hideSplash();
    StartApp.runFor(50);
    assertNull(view.getParent());
    assertEquals(View.VISIBLE, ((View) StartApp.field(activity, "webView")).getVisibility());
  }

  // ---- the debug start ----

  private TestActivity debugStart() throws Exception
  {
    // The tag file lives on external storage, which is only visible while it is mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File tag = new File(Environment.getExternalStorageDirectory(), "xgamecenter/dbg.tag");
    tag.getParentFile().mkdirs();
    assertTrue(tag.createNewFile());
    // The tag file and sys.build.release "0" together send the start to TestActivity.
    JSBridge.call("MputLocal", "[\"sys.build.release\",\"0\"]");
    Activity started = StartApp.launch();
    assertTrue(started instanceof TestActivity);
    return (TestActivity) started;
  }

  private MainActivity pressStart(TestActivity test, String url)
  {
    // This depends on the form's layout: the first child of content is the form; its child 0 is
    // the URL field and child 1 the start button.
    ViewGroup form = (ViewGroup) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
    ((EditText) form.getChildAt(0)).setText(url);
    form.getChildAt(1).performClick();
    // TestActivity finishes itself once it has started MainActivity.
    assertTrue(test.isFinishing());
    Intent next = shadowOf(test).getNextStartedActivity();
    return Robolectric.buildActivity(MainActivity.class, next).setup().get();
  }

  @Test
  public void withoutTheTagFileTheReleaseFlagAloneStartsTheGame() throws Exception
  {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    XFramework.putLocal("sys.build.release", "0");
    assertTrue(StartApp.launch() instanceof MainActivity);
  }

  @Test
  public void debugStartOpensMainActivityAtTheTypedUrl() throws Exception
  {
    // Surrounding spaces are trimmed from the typed URL.
    MainActivity main = pressStart(debugStart(), " http://127.0.0.1:9/dev/index.js ");
    assertEquals("http://127.0.0.1:9/dev/index.js", StartApp.gameUrl(main));
  }

  @Test
  public void debugStartWithAnEmptyFieldLoadsTheHomeUrl() throws Exception
  {
    MainActivity main = pressStart(debugStart(), "");
    // An empty field sets no forceUrl extra, so the home URL on the loopback server is used.
    assertFalse(main.getIntent().hasExtra("forceUrl"));
    String url = StartApp.gameUrl(main);
    assertTrue(url, url.startsWith("http://localhost:") && url.endsWith("/file:/android_asset/app/index.js"));
  }
}
