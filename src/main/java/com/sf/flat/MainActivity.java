/*
 * Hosts a game that runs in a web runtime inside a full-screen activity. onCreate builds a root
 * frame, with a black content frame and a loading overlay, and hands the ad containers to
 * DAManager; it may also show a saved splash first. The first onResume checks permissions, and
 * loadGame then places the game view beneath the overlay and moves loadState from 0 to 1. A
 * progress report of 100 removes the overlay unless a home download is in progress; in that case
 * hideLogoPending defers removal to the timeout or failure path, while success reloads the page
 * and sets state 2. Most lifecycle callbacks first call PPC.rcP and stop early when it returns
 * true.
 */
package com.sf.flat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.col.probe.PPC;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ga.flat.LoadingView;
import com.sf.flat.ad.DAManager;
import com.sf.flat.ad.IDaViewSupport;
import com.sf.flat.ad.SecurityManager;
import com.sf.flat.model.FileDescriptor;
import com.sf.flat.share.platform.ShareEventDispatcher;
import com.sf.flat.support.utils.DebugModeManager;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.ReflectUtils;
import com.sf.flat.support.utils.RxBus;
import com.sf.flat.support.utils.ThreadUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.umeng.analytics.MobclickAgent;

import demo.JSBridge;
import demo.RuntimeProxy;

import h.a.a.a;
import h.a.a.b;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity implements IDaViewSupport
{
  /**
   * All three are checked and requested together with request code 1, the code that
   * onRequestPermissionsResult matches.
   */
  public static String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
          "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  /**
   * onActivityResult decodes a picked image only when the request code matches this value.
   */
  private static final int REQ_PICK = 1000;

  /**
   * Stays null until loadGame runs, so the methods that call script check it first.
   */
  private a webViewBridge = null;
  private b runtimeProxy = null;

  /**
   * Root frame set as the content view; it holds contentLayout and, when d.a.a.a.c() returns
   * false, the loading overlay on top.
   */
  private FrameLayout rootLayout = null;
  /**
   * The game view sits at index 0; ad views added later go above it.
   */
  private FrameLayout contentLayout = null;
  /**
   * Set to null once the overlay is removed; progress updates and onHomeReady treat null as
   * "overlay gone".
   */
  private LoadingView loadingView = null;
  private View webView = null;
  /**
   * 0 before loadGame, 1 after it and 2 after setLoadedState. It is passed to the overlay as the
   * progress type and decides whether a 100 percent report must wait for the home download.
   */
  private int loadState = 0;
  private ViewGroup bannerContainer;
  private ViewGroup expressContainer;
  private ViewGroup splashContainer;
  /**
   * Makes only the first onResume run the permission check and game load; later resumes take the
   * other branch.
   */
  private boolean permissionsChecked = false;
  /**
   * Set by onStartDownloadHome and cleared by the timeout and failure paths but not by success;
   * exposed through isHomeLoading.
   */
  private boolean homeDownloading = false;
  /**
   * True from onStartDownloadHome until success, failure or timeout; the delayed timeout callback
   * acts only while it is still true.
   */
  public boolean downloadTimedOut = false;
  /**
   * Set when the page reaches 100 percent during a home download; the timeout or failure path then
   * removes the overlay.
   */
  private boolean hideLogoPending = false;
  /**
   * When true, onStartDownloadHome arms no timeout, and a failed download shows a retry dialog
   * instead of removing the overlay.
   */
  public boolean networkUnavailable = false;
  /**
   * Passed to JavaScriptSupport.update when the button of the network-unavailable dialog is
   * pressed.
   */
  public JSONArray pendingUpdateInfo = null;
  /**
   * While true, download failures are ignored and each later onResume compares the target version
   * in forceUpdateInfo with the installed one.
   */
  public boolean forceApkUpdate = false;
  public JSONArray forceUpdateInfo = null;

  /**
   * Shows a non-cancelable dialog with one retry button; a null or empty msg uses the default
   * text. Retry dismisses the dialog and runs the script callback through onNetworkRetry. Nothing
   * is shown while the activity is finishing.
   */
  private void showNetworkErrorDialog(String msg, final String callback)
  {
    if (isFinishing())
    {
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("提示");
    builder.setMessage(TextUtils.isEmpty(msg) ? "当前网络不可用，请确认是否连接了可用的Wifi或移动网络，再点击重试~~" : msg);
    builder.setPositiveButton("重试", (dialog, which) -> { onNetworkRetry(callback, dialog, which); });
    builder.setCancelable(false);
    builder.show();
  }

  /**
   * Buttons are added only for non-empty labels. The positive button reports {"r":"ok"} to the
   * callback and the negative one reports {"r":"cancel"}, each after dismissing the dialog.
   */
  private void showConfirmDialog(String title, String msg, final String actionText,
          final String callback, final String cancelText)
  {
    if (isFinishing())
    {
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    if (!TextUtils.isEmpty(title))
    {
      builder.setTitle(title);
    }
    builder.setMessage(msg);
    if (!TextUtils.isEmpty(actionText))
    {
      builder.setPositiveButton(actionText, (dialog, which) -> {
        dialog.dismiss();
        JavaScriptSupport.get().doJavaScript(callback, "{\"r\":\"ok\"}");
      });
    }
    if (!TextUtils.isEmpty(cancelText))
    {
      builder.setNegativeButton(cancelText, (dialog, which) -> {
        dialog.dismiss();
        JavaScriptSupport.get().doJavaScript(callback, "{\"r\":\"cancel\"}");
      });
    }
    builder.setCancelable(false);
    builder.show();
  }

  /**
   * Runs 20 seconds after onStartDownloadHome and acts only if neither success nor failure has
   * cleared downloadTimedOut. It then clears both download flags and removes the overlay if the
   * page has already reported 100.
   */
  private void onDownloadTimeout()
  {
    if (downloadTimedOut)
    {
      downloadTimedOut = false;
      homeDownloading = false;
      if (hideLogoPending)
      {
        DebugLog.logError("time out 20");
        hideLogoView();
      }
    }
  }

  public static void requestPermissions(Activity activity)
  {
    // Uses request code 1; the result arrives in onRequestPermissionsResult.
    ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
  }

  public static void exitApp()
  {
    DebugLog.logError("TODO safeExit");
    ThreadUtils.runOnMain(() -> {
      MainActivity.getInstance().finish();
    });
  }

  /**
   * Returns true when at least one permission is not granted. On API 22 and below runtime grants
   * don't apply, so it returns false; any Throwable also yields false.
   */
  public static boolean hasMissingPermissions(Activity activity, String[] permissions)
  {
    boolean result = false;
    try
    {
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
      {
        List<String> missings = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++)
        {
          String p = permissions[i];
          if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
          {
            missings.add(p);
          }
        }
        if (missings.size() > 0)
        {
          result = true;
        }
      }
    }
    catch (Throwable e)
    {
    }
    return result;
  }

  /**
   * PPC and SecurityManager are initialised before the bridge exists. The fake progress loop then
   * starts, and the runtime proxy is attached to the bridge before the game URL is set and the
   * view is taken.
   */
  private void loadGame()
  {
    PPC.init(this, PathConfig.homeId + "");
    SecurityManager.getInstance().init(this);
    if (Utils.isDebug())
    {
      DebugModeManager.getInstance().enable();
    }

    scheduleFakeProgress();

    runtimeProxy = new RuntimeProxy(getApplicationContext());
    webViewBridge = new h.a.b.a(this);
    webViewBridge.b(runtimeProxy);

    webViewBridge.d("localize", "false");
    // An intent extra "forceUrl" takes priority; without it, the home URL is resolved from
    // PathConfig.indexScriptUrl.
    String url = getIntent().getStringExtra("forceUrl");
    if (url == null)
    {
      url = PathConfig.resolveHomeUrl(PathConfig.indexScriptUrl, true);
    }
    webViewBridge.d("gameUrl", url);
    webViewBridge.a(3);

    webView = webViewBridge.e();
    // Hidden so that only the overlay shows; removeLoadingView, showLoadingView or a later
    // onResume makes it visible.
    webView.setVisibility(View.INVISIBLE);
    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    // Index 0 keeps the game view behind any ad view added later through addAdView.
    contentLayout.addView(webView, 0, flp);

    loadState = 1;
  }

  private void updateLoadingView(int progress, int type)
  {
    // Does nothing once the overlay has been removed.
    if (loadingView != null)
    {
      this.loadingView.setProgress(progress, type);
    }
  }

  private void setLoadingProgress(int progress)
  {
    // Progress type 0.
    updateLoadingView(progress, 0);
  }

  private void checkPermissionsAndLoad()
  {
    // While permissions are missing, loading waits for onRequestPermissionsResult, which loads the
    // game whatever the user granted.
    if (hasMissingPermissions(this, PERMISSIONS))
    { // check permissions
      requestPermissions(this);
    }
    else
    {
      loadGame();
    }
  }

  private void scheduleFakeProgress()
  {
    // Together with advanceFakeProgress, forms a loop that runs one step every 100 ms.
    ThreadUtils.runDelayed(100, () -> {
      advanceFakeProgress();
    });
  }

  public static MainActivity getInstance()
  {
    // Returns the instance that onCreate stored in JSBridge.mMainActivity; this is null before the
    // first onCreate.
    return JSBridge.mMainActivity;
  }

  private void setFullscreen()
  {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    // Immersive sticky mode with hidden navigation and status bars; onResume applies it again on
    // each later resume.
    lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
    {
      // On API 28 and above, sets the cutout mode by reflection to 1, the platform's short-edges
      // mode, so content can extend into the display cutout.
      ReflectUtils.setField(lp, "layoutInDisplayCutoutMode", 1);
    }
    getWindow().setAttributes(lp);
  }

  private void observeImagePickRequests()
  {
    // Events are delivered on the main thread. The subscription is kept so that onDestroy can
    // dispose it.
    busSubscription = RxBus.getInstance().getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
      onImagePickRequest(result);
    });
  }

  private void advanceFakeProgress()
  {
    // Each step adds one to the overlay's progress and reschedules while the value stays below
    // 100. The loop stops once the overlay is removed.
    if (this.loadingView != null)
    {
      setLoadingProgress(this.loadingView.progress + 1);
      if (this.loadingView.progress < 100)
      {
        scheduleFakeProgress();
      }
      else
      {
        DebugLog.logError("fakeXWebViewProgress finish");
      }
    }
  }

  private void removeLoadingView()
  {
    // Requires the game view as well, so a call made before loadGame leaves the overlay in place.
    // The view is detached only under the same condition under which onCreate attached it, and the
    // reference is then nulled so later progress calls do nothing.
    if (loadingView != null && webView != null)
    {
      webView.setVisibility(View.VISIBLE);
      loadingView.stopTimer();
      if (!d.a.a.a.c())
      {
        rootLayout.removeView(loadingView);
      }
      loadingView = null;
    }
  }

  private void onImagePickRequest(Object result)
  {
    // Only FileDescriptor events start a pick; the descriptor is kept so that onActivityResult can
    // route the bitmap and its callback.
    if (result instanceof FileDescriptor)
    {
      pendingImagePick = (FileDescriptor) result;
      pickImage();
    }
  }

  private FileDescriptor pendingImagePick = null;

  private Disposable busSubscription = null;

  private void onNetworkRetry(String callback, DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // The callback runs only once the bridge exists; before that, the dialog is only dismissed.
    if (webViewBridge != null)
    {
      JavaScriptSupport.get().doJavaScriptSafe(callback);
    }
  }

  /**
   * Button handler of the network-unavailable dialog. It passes pendingUpdateInfo to the update
   * call and ignores JSON errors.
   */
  private void onUpdateConfirm(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    try
    {
      JavaScriptSupport.get().update(pendingUpdateInfo);
    }
    catch (JSONException e)
    {
    }
  }

  private void showLoadingView()
  {
    // Runs when the saved splash finishes. It reveals the overlay that onCreate hid, or the game
    // view if the overlay is already gone.
    if (loadingView != null)
    {
      loadingView.setVisibility(View.VISIBLE);
    }
    else if (webView != null)
    {
      webView.setVisibility(View.VISIBLE);
    }
  }

  private void showNetworkErrorOrHide()
  {
    // Failure path. Without a network, a non-cancelable retry dialog appears; otherwise both
    // download flags are cleared and any deferred overlay removal happens.
    if (networkUnavailable)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("提示");
      builder.setMessage("当前网络不可用，请确认是否连接了可用的Wifi或移动网络，再点击重试~~");
      builder.setCancelable(false); // 设置对话框无法点击取消
      builder.setPositiveButton("重试", (dialog, which) -> {
        onUpdateConfirm(dialog, which);
      }); // 添加一个按钮
      builder.show();
    }
    else
    {
      downloadTimedOut = false;
      homeDownloading = false;
      if (hideLogoPending)
      {
        hideLogoView();
      }
    }
  }

  private void onHomeReady()
  {
    // Success path. Cancelling the timeout and setting state 2 means the next 100 percent report
    // from the reloaded page removes the overlay at once. If the overlay is already gone, nothing
    // is reloaded.
    downloadTimedOut = false;
    if (this.loadingView != null)
    {
      restartGame();
      setLoadedState();
    }
    else
    {
      DebugLog.logError("!! mLoadingView null");
    }
  }
  
  /**
   * 选择图片
   */
  public void pickImage()
  {
    // The chosen image comes back in onActivityResult under REQ_PICK.
    Intent intent = new Intent(Intent.ACTION_PICK, null);
    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    this.startActivityForResult(intent, REQ_PICK);
  }
  
  public void onHomeDownloadFail()
  {
    DebugLog.logError("onHomeDownloadFail");
    // During a forced update, failures are dropped without showing a dialog or removing the
    // overlay.
    if (forceApkUpdate)
    {
      return;
    }
    ThreadUtils.runOnMain(() -> {
      showNetworkErrorOrHide();
    });
  }

  public void onHomeDownloadSuccess()
  {
    DebugLog.logError("onHomeDownloadSuccess");
    ThreadUtils.runOnMain(() -> {
      onHomeReady();
    });
  }

  public void showNetworkError(String callback, String msg)
  {
    // Can be called from any thread; the dialog is built on the main thread.
    ThreadUtils.runOnMain(() -> {
      showNetworkErrorDialog(msg, callback);
    });
  }

  public void setLoadedState()
  {
    loadState = 2;
  }

  /**
   * Parameter order differs from showConfirmDialog, which this method calls with the arguments
   * rearranged.
   */
  public void showDialogWithCallback(String callback, String title, String msg,
          String actionText, String cancelText)
  {
    ThreadUtils.runOnMain(() -> {
      showConfirmDialog(title, msg, actionText, callback, cancelText);
    });
  }

  public void onStartDownloadHome()
  {
    DebugLog.logError("onStartDownloadHome");
    // Both flags are set even without a network, but the timeout is armed only when the network is
    // available. Example: after a start with a network and no result within 20 seconds,
    // onDownloadTimeout clears both flags.
    homeDownloading = true;
    downloadTimedOut = true;
    if (networkUnavailable)
    {
      return;
    }
    ThreadUtils.runDelayed(20 * 1000L, () -> {
      onDownloadTimeout();
    });
  }

  public void restartGame()
  {
    DebugLog.logError("restartCommon");

    // The counter is incremented on the calling thread; the rest runs on the main thread.
    XFramework.incrementCounter();

    ThreadUtils.runOnMain(() -> {
      DAManager.getInstance().onRestart();

      String url = PathConfig.resolveHomeUrl(PathConfig.indexScriptUrl, true);
      // Sends the runtime to the home URL by running a location change in the page, and notifies
      // DAManager before and 100 ms after.
      ConchJNI.RunJS("window.location.href = '" + url + "';");

      ThreadUtils.runDelayed(100, () -> {
        DAManager.getInstance().onRestartFinish();
      });

    });
  }

  public void updateH5Loading(int progress)
  {
    DebugLog.logError("updateH5Loading:" + progress);
    if (this.loadingView == null)
    {
      return;
    }
    // The overlay's progress type is the current loadState.
    updateLoadingView(progress, loadState);
    if (progress == 100)
    {
      // Removal waits only when a home download is in progress and the game is in state 1.
      // Example: in state 2, after a successful download, the overlay is removed at once.
      if (homeDownloading && loadState == 1)
      {
        hideLogoPending = true;
      }
      else
      {
        hideLogoView();
      }
    }
  }

  /**
   * pDirection uses Configuration values; mapped to the ActivityInfo landscape or portrait
   * orientation.
   */
  public void setOrientation(int pDirection)
  {
    // Requests a change only when the value differs from the current orientation; any value other
    // than landscape, ORIENTATION_UNDEFINED included, maps to portrait.
    int currentOrientation = getResources().getConfiguration().orientation;
    if (pDirection != currentOrientation)
    {
      this.setRequestedOrientation(pDirection == Configuration.ORIENTATION_LANDSCAPE
              ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  @Override
  public void addAdView(View view, ViewGroup.LayoutParams params)
  {
    // Added above the game view, which sits at index 0.
    this.contentLayout.addView(view, params);
  }

  public void finishLoadingProgress(int progress)
  {
    // Progress type 3.
    updateLoadingView(progress, 3);

  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    // Any Boolean returned here becomes the result, and normal dispatch is skipped. Otherwise
    // PPC.dt sees the event before the standard dispatch.
    Object result = PPC.rcP(6, 10, this, new Object[] { ev });
    if (result instanceof Boolean)
    {
      return (boolean) result;
    }

    PPC.dt(ev);
    return super.dispatchTouchEvent(ev);
  }

  public boolean isHomeLoading()
  {
    return homeDownloading;
  }

  public void hideLogoView()
  {
    DebugLog.logError("hideLogoView");
    ThreadUtils.runOnMain(() -> {
      removeLoadingView();
    });
  }

  @Override
  public ViewGroup getBannerContainer()
  {
    // The three containers are created in onCreate and handed out through IDaViewSupport; this
    // class never adds them to its own layout. They are null before onCreate.
    return this.bannerContainer;
  }

  @Override
  public ViewGroup getExpressContainer()
  {
    return this.expressContainer;
  }

  @Override
  public ViewGroup getSplashContainer()
  {
    return this.splashContainer;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A true result ends handling without calling super. Otherwise a picked image is decoded and
    // routed by pendingImagePick.size: 1 goes to handlePickedImage, 2 to handlePickedImageAlt, and
    // other sizes are ignored. Any Throwable reports {"r":"fail"}.
    Object result = PPC.rcP(6, 7, this, new Object[] { requestCode, resultCode, data });
    if (result instanceof Boolean && (boolean) result)
    {
      return;
    }
    if (!d.a.a.a.c())
    {
      switch (resultCode)
      {
      case RESULT_OK:
        if (requestCode == REQ_PICK && data != null)
        {
          try
          {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
            if (this.pendingImagePick != null && bitmap != null)
            {
              if (this.pendingImagePick.size == 1)
              {
                JavaScriptSupport.get().getSHandler().handlePickedImage(bitmap, this.pendingImagePick.callback);
              }
              else if (this.pendingImagePick.size == 2)
              {
                JavaScriptSupport.get().getSHandler().handlePickedImageAlt(bitmap, this.pendingImagePick.callback);
              }
            }
          }
          catch (Throwable e)
          {
            if (this.pendingImagePick != null)
            {
              JavaScriptSupport.get().doJavaScript(this.pendingImagePick.callback, "{\"r\":\"fail\"}");
            }
          }
          // Leaves only the switch, so the share dispatch below still receives every result, picks
          // included.
          break;
        }

      }
      ShareEventDispatcher.dispatchActivityResult(requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    // The default back behaviour never runs; the script decides what back does.
    DebugLog.logError("back onBackPressed");
    Object result = PPC.rcP(6, 8, this, new Object[] {});
    if (result instanceof Boolean && (boolean) result)
    {
      return;
    }

    JavaScriptSupport.get().notifyBack();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Only logs the new orientation.
    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      DebugLog.logError("onConfigurationChanged land");
    }
    else
    {
      if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
      {
        return;
      }
      DebugLog.logError("onConfigurationChanged port");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // A true result returns before any layout is built; super.onCreate has already run.
    Object result = PPC.rcP(6, 0, this, new Object[] { savedInstanceState });
    if (result instanceof Boolean && (boolean) result)
    {
      return;
    }

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // An existing registered instance means this is a re-creation, so the counter is incremented
    // before the static reference is replaced.
    if (JSBridge.mMainActivity != null)
    {
      XFramework.incrementCounter();
    }
    JSBridge.mMainActivity = this;

    setFullscreen();

    observeImagePickRequests();

    if (!d.a.a.a.c())
    {
      MobclickAgent.setSessionContinueMillis(30000L);
    }

    this.rootLayout = new FrameLayout(this);
    this.rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
    this.contentLayout = new FrameLayout(this);
    this.contentLayout.setBackgroundColor(Color.BLACK);
    this.rootLayout.addView(this.contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
    this.loadingView = new LoadingView(this);
    if (!d.a.a.a.c())
    {
      this.rootLayout.addView(this.loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.MATCH_PARENT));
    }
    setContentView(this.rootLayout);

    // Starts the overlay at 1; the fake progress loop begins later, in loadGame.
    setLoadingProgress(1);

    this.bannerContainer = new FrameLayout(this);
    this.expressContainer = new FrameLayout(this);
    this.splashContainer = new FrameLayout(this);
    DAManager.getInstance().bindActivity(this, this);

    // The key is removed right after reading, so a saved splash is used once, even if its JSON
    // fails to parse.
    String spStr = XFramework.getLocal("cmd.da.nextSplash2", null);
    XFramework.removeLocal("cmd.da.nextSplash2");
    if (spStr != null)
    {
      try
      {
        // The overlay is hidden while the splash shows and comes back through showLoadingView; a
        // parse or show error restores it at once.
        this.loadingView.setVisibility(View.INVISIBLE);
        DAManager.getInstance().showSplash(new JSONArray(spStr), () -> {
          this.showLoadingView();
        });
      }
      catch (Throwable err)
      {
        this.loadingView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (busSubscription != null)
    {
      // Disposed before the PPC check, so it is released even when that check ends the method
      // early.
      busSubscription.dispose();
    }

    Object result = PPC.rcP(6, 5, this, new Object[] {});
    if (result instanceof Boolean && (boolean) result)
    {
      return;
    }

    DebugModeManager.getInstance().release();
    if (webViewBridge != null)
    {
      webViewBridge.c();
    }

  }

  @Override
  public boolean onKeyDown(final int keyCode, KeyEvent event)
  {
    // Passes every key straight to the default handling.
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    Object result = PPC.rcP(6, 11, this, new Object[] { intent });
    if (result instanceof Boolean && (boolean) result)
    {
      return;
    }
    // Share callbacks get the new intent only when d.a.a.a.c() is false.
    if (!d.a.a.a.c())
    {
      ShareEventDispatcher.dispatchNewIntent(intent);
    }
    super.onNewIntent(intent);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    Object result = PPC.rcP(6, 3, this, new Object[] {});
    if (result instanceof Boolean && (boolean) result)
    {
      return;
    }

    // Script is notified only once the bridge exists.
    if (webViewBridge != null)
    {
      JavaScriptSupport.get().doJavaScriptSafe("_$CB$onPause");
    }
    if (!d.a.a.a.c())
    {
      MobclickAgent.onPause(this);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only request code 1 is handled; the game loads whatever was granted.
    if (requestCode == 1)
    {
      TTAdSdk.getAdManager().requestPermissionIfNecessary(this);

      loadGame();
    }
  }

  @Override
  public void onRestart()
  {
    super.onRestart();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    Object result = PPC.rcP(6, 2, this, new Object[] {});
    if (result instanceof Boolean && (boolean) result)
    {
      return;
    }

    // The first resume only starts loading; later resumes reapply fullscreen, show a hidden game
    // view once the overlay is gone and notify script.
    if (!permissionsChecked)
    {
      permissionsChecked = true;
      checkPermissionsAndLoad();
    }
    else
    {
      setFullscreen();
      if (webView != null)
      {
        if (loadingView == null && !webView.isShown())
        {
          webView.setVisibility(View.VISIBLE);
        }

        if (webViewBridge != null)
        {
          JavaScriptSupport.get().doJavaScriptSafe("_$CB$onResume");
        }
      }

      if (Utils.wxRequestPending)
      {
        // 200 ms delay; a WeChat callback still unanswered then gets a "fail" result once, since
        // the flags are reset.
        ThreadUtils.runDelayed(200, () -> {
          if (!Utils.wxAnswered)
          {
            if (Utils.getWxCallback() != null)
            {
              Utils.wxAnswered = true;
              Utils.wxRequestPending = false;
              DebugLog.logError("qq onResume");
              JavaScriptSupport.get().doJavaScript(Utils.getWxCallback(), "{\"r\":\"fail\"}");
            }
          }
        });
      }

      // The target version is element 5 of forceUpdateInfo. Example: with 120 there and 118
      // installed, the update starts again; with 120 installed, the flag is cleared. An array with
      // fewer than six elements leaves the target at 0.
      if (forceApkUpdate)
      {
        DebugLog.logError(" onResume: isForceApkUpdate");
        int vc = 0;
        if (forceUpdateInfo != null && forceUpdateInfo.length() > 5)
        {
          vc = forceUpdateInfo.optInt(5, 0);
        }
        if (XFramework.getVersionCode() < vc)
        {
          try
          {
            JavaScriptSupport.get().update(forceUpdateInfo);
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        else
        {
          forceApkUpdate = false;
        }
      }
    }

    // Runs on every resume that PPC.rcP did not end early.
    if (!d.a.a.a.c())
    {
      MobclickAgent.onResume(this);
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Only the PPC.rcP check runs here.
    Object result = PPC.rcP(6, 1, this, new Object[] {});
    if (result instanceof Boolean && (boolean) result)
    {
      return;
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Only the PPC.rcP check runs here.
    Object result = PPC.rcP(6, 4, this, new Object[] {});
    if (result instanceof Boolean && (boolean) result)
    {
      return;
    }
  }
}
