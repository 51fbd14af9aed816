/*
 * Connects the app's ad requests to the TTAdSdk, with one holder class per ad format that asks the
 * SDK for an ad, tracks its load and play state, and reports through callbacks. init must run
 * first, because it builds the TTAdNative loader that every holder's scheduleTimeout uses. preload
 * and play look up a holder by slot id in preloadedAds or create one through createAdData, and
 * play also keeps banner, splash and floating holders in fields. clearContainer and closeAllAds
 * use those fields to report the close and release the SDK ad. Each holder clears its playCallback
 * after calling onClose, so later SDK events for the same play do not report again.
 */
package com.sf.flat.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.col.probe.PPC;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.ThreadUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CsjAdProvider extends BaseAdAdapter {
  /**
   * Created once in init and shared by all holders, which call its load methods from
   * scheduleTimeout; it is null until init has run.
   */
  private TTAdNative adNative;
  /**
   * Banner, floating (express) and splash holders handed to play are kept here so clearContainer
   * can find them once they are no longer in preloadedAds; clearContainer sets each back to null.
   */
  private BannerHolder bannerHolder;
  private ExpressHolder expressHolder;
  private SplashHolder splashHolder;

  /**
   * 缓存预加载的广告
   */
  private Map<String, CachedAd> preloadedAds = new HashMap<>();

  /**
   * Closes only the banner (2), floating (10) and splash (4) containers with the given result;
   * full-screen, reward and interaction holders are not touched here.
   */
  private void closeAllAds(int result, String errMsg) {
    clearContainer(2, result, errMsg);
    clearContainer(10, result, errMsg);
    clearContainer(4, result, errMsg);
  }

  /**
   * Chooses the holder class from the type and reads sizes from the spData JSON; an unknown type,
   * a non-empty spData that is not valid JSON, or a missing required key gives null, which callers
   * report as "not support". The optional "v" key only matters for type 3: spData {"v":2} gives a
   * FullScreenHolder built as type 6 (portrait), while any other value gives an InteractionHolder.
   * adId becomes the reward holder's timestamp; preload passes its cacheTime here, and play passes
   * its adId.
   */
  private CachedAd createAdData(int type, String slotId, String spData, long adId) {
    try {
      int ver = 1;
      if (!TextUtils.isEmpty(spData)) {
        ver = new JSONObject(spData).optInt("v", 1);
      }
      switch (type) {
        case 2: {
          JSONObject sp = new JSONObject(spData);
          int width = sp.getInt("iw");
          int height = sp.getInt("ih");
          int slideInterval = sp.getInt("it");
          return new BannerHolder(width, height, slideInterval, slotId);
        }
        case 3:
          return ver == 2 ? new FullScreenHolder(6, slotId) : new InteractionHolder(slotId);
        case 6:
        case 9:
          return new FullScreenHolder(type, slotId);
        case 5:
        case 8: {
          return new RewardHolder(type, slotId, adId);
        }
        case 4: {
          return new SplashHolder(slotId);
        }
        case 10: {
          JSONObject sp = new JSONObject(spData);
          int width = sp.getInt("w");
          int height = sp.getInt("h");
          return new ExpressHolder(width, height, slotId);
        }
        default:
          return null;
      }
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Sends download progress to DAManager using the cacheTime of the ad given to it. Start (3),
   * finish (4) and install (6) are each reported once per listener instance, while failure (7) is
   * reported on every callback. The SDK still receives every event through the super calls.
   */
  private static class DownloadListener extends DownloadListenerBase {
    private boolean activeReported = false;
    private boolean finishedReported = false;
    private boolean installedReported = false;
    // The ad id is read from the ad when an event comes, since play may set it after the load.
    private DABaseData ad;

    DownloadListener(DABaseData ad) {
      this.ad = ad;
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
      if (!activeReported) {
        activeReported = true;
        DAManager.getInstance().reportEvent(ad.cacheTime, 3, appName);
      }
      super.onDownloadActive(totalBytes, currBytes, fileName, appName);
    }

    // 上报事件类型
    //1 点击
    //2 Dislike
    //3 下载开始
    //4 下载完成
    //6 已经安装
    //7 下载失败

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
      DAManager.getInstance().reportEvent(ad.cacheTime, 7, appName);
      super.onDownloadFailed(totalBytes, currBytes, fileName, appName);
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
      if (!finishedReported) {
        finishedReported = true;
        DAManager.getInstance().reportEvent(ad.cacheTime, 4, appName);
      }
      super.onDownloadFinished(totalBytes, fileName, appName);
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
      super.onDownloadPaused(totalBytes, currBytes, fileName, appName);
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onInstalled(String fileName, String appName) {
      if (!installedReported) {
        installedReported = true;
        DAManager.getInstance().reportEvent(ad.cacheTime, 6, appName);
      }
      super.onInstalled(fileName, appName);
    }
  }

  private static void log(String msg) {
    DebugLog.logError("[da] csj " + msg);
  }

  /**
   * Loads a type 3 interaction ad. Load success is reported only after the first returned ad has
   * rendered, not when the list arrives.
   */
  private class InteractionHolder extends NativeExpressAdLoadListener {
    TTNativeExpressAd interactionAd;

    InteractionHolder(String slotId) {
      super(3, slotId);
    }

    @Override
    Object getRawData() {
      return interactionAd;
    }

    @Override
    void onLoadReady() {
      // Runs only once notifyLoadSuccess has followed a successful render, so interactionAd is set
      // by then.
      interactionAd.showInteractionExpressAd(activity);
    }

    @Override
    void scheduleTimeout(int timeout) {
      super.scheduleTimeout(timeout);
      // The requested size is 80% of the banner width with a 2:3 aspect ratio; for a bannerWidth
      // of 1000 this gives 800 x 1200.
      float width = AdSize.bannerWidth * 0.8f;
      float height = width * 1.5f;
      AdSlot adSlot = new AdSlot.Builder()
          .setCodeId(adKey)  //广告位id
          .setSupportDeepLink(true)
          .setAdCount(1) //请求广告数量
          .setExpressViewAcceptedSize(width, height)
          .build();
      adNative.loadInteractionExpressAd(adSlot, this);
    }

    @Override
    public void onError(int i, String s) {
      super.onError(i, s);
      log("interaction fail:" + s);
      notifyLoadFail(s);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
      super.onNativeExpressAdLoad(list);
      // An empty or null list counts as a load failure, so interactionAd stays null.
      if (list == null || list.size() == 0) {
        notifyLoadFail("null");
      } else {
        interactionAd = list.get(0);
        interactionAd.setExpressInteractionListener(new ExpressAdInteractionListener() {
          @Override
          public void onAdClicked(View view, int i) {
            super.onAdClicked(view, i);
            log("Interaction onAdClicked:");
            notifyClick();
            // A click ends the play at once with result 2 and clears the callback, so the dismiss
            // event that follows finds nothing left to report.
            if (playCallback != null) {
              playCallback.onClose(2, "", getLoadData());
              playCallback = null;
            }
          }

          @Override
          public void onAdDismiss() {
            super.onAdDismiss();
            log("Interaction onAdDismiss:");
            if (playCallback != null) {
              playCallback.onClose(2, "", getLoadData());
              playCallback = null;
            }
          }

          @Override
          public void onAdShow(View view, int i) {
            super.onAdShow(view, i);
            log("Interaction onAdShow:");
            markPlayStarted();
          }

          @Override
          public void onRenderFail(View view, String msg, int i) {
            super.onRenderFail(view, msg, i);
            log("Interaction onRenderFail:" + msg);
            notifyLoadFail(msg);
          }

          @Override
          public void onRenderSuccess(View view, float v, float v1) {
            super.onRenderSuccess(view, v, v1);
            log("Interaction onRenderSuccess");
            notifyLoadSuccess();
          }
        });
        // Only download-type ads get the download listener; other interaction types report no
        // download events.
        if (interactionAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
          interactionAd.setDownloadListener(new DownloadListener(this));
        }
        interactionAd.render();
      }
    }
  }

  /**
   * Loads full-screen video ads of type 6 (portrait) and type 9 (landscape), and reports load
   * success only once the video is cached.
   */
  private class FullScreenHolder extends FullScreenAdBase {
    TTFullScreenVideoAd videoAd;

    FullScreenHolder(int type, String slotId) {
      super(type, slotId);
      landscape = type == 9;
    }

    @Override
    Object getRawData() {
      return videoAd;
    }

    @Override
    void onLoadReady() {
      // With no play callback, onLoadReady does nothing, so a play request must set playCallback before
      // calling it.
      if (playCallback != null) {
        // A holder marked loaded with no video ad ends the play with result 8 rather than calling
        // show on null.
        if (videoAd == null) {
          playCallback.onClose(8, "err state", null);
          playCallback = null;
          return;
        }
        videoAd.setFullScreenVideoAdInteractionListener(this);
        videoAd.setDownloadListener(new DownloadListener(this));
        videoAd.showFullScreenVideoAd(activity);
      }
    }

    @Override
    void scheduleTimeout(int timeout) {
      super.scheduleTimeout(timeout);
      AdSlot.Builder builder = new AdSlot.Builder()
          .setCodeId(adKey)  //广告位id
          .setSupportDeepLink(true)
          .setOrientation(landscape ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL);  //期望视频的播放方向
      // sizeFlag comes from play, so a preloaded request uses the default false and sets no
      // express size.
      if (sizeFlag) {
        builder.setExpressViewAcceptedSize(500, 500);
      }
      AdSlot adSlot = builder.build();

      adNative.loadFullScreenVideoAd(adSlot, new FullScreenVideoLoadListener() {
        @Override
        public void onError(int i, String s) {
          super.onError(i, s);
          log("fullVideoAd load err code:" + i + " msg:" + s);
          notifyLoadFail(s);
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
          super.onFullScreenVideoAdLoad(ttFullScreenVideoAd);
          log("fullVideoAd load");
          // Only stores the ad; load success waits for the cached callback, so onLoadReady never
          // runs on a video that is still downloading.
          videoAd = ttFullScreenVideoAd;
        }

        @Override
        public void onFullScreenVideoCached() {
          super.onFullScreenVideoCached();
          log("fullVideoAd onFullScreenVideoCached");
          notifyLoadSuccess();
        }

        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
          log("fullVideoAd onFullScreenVideoCached vdoType:" + ttFullScreenVideoAd.getFullVideoAdType());
        }
      });
    }

    @Override
    public void onAdClose() {
      super.onAdClose();
      log("fullVideoAd onAdClose");
      if (playCallback != null) {
        // The checks run in order, so a skip wins over completion here: a video that completed and
        // was then skipped closes with 3. In the reward holder the order is reversed.
        int closeCode = cancelled ? 3 : completed ? 2 : this.playing ? 7 : 4;
        playCallback.onClose(closeCode, "", getLoadData());
        playCallback = null;
      }
    }

    @Override
    public void onAdShow() {
      super.onAdShow();
      log("fullVideoAd onAdShow");
      markPlayStarted();
    }

    @Override
    public void onAdVideoBarClick() {
      super.onAdVideoBarClick();
      log("fullVideoAd onAdVideoBarClick");
      // Reported as event 1 (click) before the base class is notified.
      DAManager.getInstance().reportEvent(cacheTime, 1, null);
      notifyClick();
    }

    @Override
    public void onSkippedVideo() {
      super.onSkippedVideo();
      cancelled = true;
      log("fullVideoAd onSkippedVideo");
    }

    @Override
    public void onVideoComplete() {
      super.onVideoComplete();
      completed = true;
      log("fullVideoAd onVideoComplete");
    }
  }

  /**
   * 激励视频
   */
  private class RewardHolder extends RewardAdBase {
    /**
     * rewardAd is set when the SDK returns the ad, and load success is reported at that point,
     * earlier than in the full-screen holder, which waits for the video to be cached.
     */
    private TTRewardVideoAd rewardAd;
    /**
     * 0 until scheduleTimeout copies timestamp into it; getExtraData uses it to tell whether a
     * load has begun.
     */
    private long startTime = 0;
    private String userToken;
    /**
     * Set by the main listener's onRewardVerify: 0 means no verify event yet, 1 a failed verify
     * and 2 a passed one; it is included in every close message.
     */
    private int verifyState = 0;
    /**
     * The same 0/1/2 coding as verifyState, but set only by the play-again listener.
     */
    private int verifyResult = 0;
    private boolean shown;
    /**
     * These three flags are set only by the play-again listener and only affect the suffix of the
     * close message.
     */
    private boolean videoCompleted = false;
    private boolean skipped = false;
    private boolean videoErrored = false;

    /**
     * Sent to the SDK as the "S" media extra and copied into startTime when the load is requested.
     */
    private long timestamp;

    RewardHolder(int type, String slotId, long ts) {
      super(type, slotId);
      landscape = type == 8;
      timestamp = ts;
    }

    @Override
    Object getRawData() {
      return rewardAd;
    }

    @Override
    JSONObject getExtraData() {
      // startTime is only set by scheduleTimeout, so no extra data is produced before a load has started.
      if (startTime != 0) {
        // Returns the same token and start time that scheduleTimeout placed in the media extra, so
        // the load callback and the SDK request carry the same values.
        JSONObject ret = new JSONObject();
        try {
          ret.put("S", startTime);
          ret.put("t", userToken);
        } catch (JSONException ignored) {
          ignored.printStackTrace();
        }
        return ret;
      }
      return null;
    }

    @Override
    void onLoadReady() {
      if (playCallback != null) {
        // A holder marked loaded with no reward ad ends the play with result 8 instead of showing.
        if (rewardAd == null) {
          playCallback.onClose(8, "err state", null);
          playCallback = null;
          return;
        }
        rewardAd.setRewardAdInteractionListener(this);
        // The play-again listener only records flags and logs; its onAdClose does not report, so
        // the close is always reported by this holder's own onAdClose.
        rewardAd.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
          @Override
          public void onAdShow() {
            log("reward[2]:" + adKey + " onAdShow " + getLoadData());
            notifyStartPlayAgain();
            shown = true;
          }

          @Override
          public void onAdVideoBarClick() {
            notifyClick();
            log("reward[2]:" + adKey + " onAdVideoBarClick ");
          }

          @Override
          public void onAdClose() {
            log("reward[2]:" + adKey + " onAdClose ");
          }

          @Override
          public void onVideoComplete() {
            videoCompleted = true;
            log("reward[2]:" + adKey + " onVideoComplete ");
          }

          @Override
          public void onVideoError() {
            videoErrored = true;
            log("reward[2]:" + adKey + " onVideoError ");
          }

          @Override
          public void onRewardVerify(boolean b, int i, String s, int errCode, String errMsg) {
            verifyResult = (b ? 2 : 1);
            log("reward[2]:" + adKey + " verify:" + b + " amount:" + i + " name:" + s + " e:" + errCode + " msg:" + errMsg);
          }

          @Override
          public void onSkippedVideo() {
            skipped = true;
            log("reward[2]:" + adKey + " onSkippedVideo ");
          }
        });
        rewardAd.setDownloadListener(new DownloadListener(this));
        rewardAd.showRewardVideoAd(activity);
      }
    }

    @Override
    void scheduleTimeout(int timeout) {
      super.scheduleTimeout(timeout);
      JSONObject mediaExtra = new JSONObject();
      try {
        // The token is read at request time and kept in userToken, so getExtraData reports the
        // value actually sent.
        userToken = XFramework.getLocal("prop.da.uToken", null);
        startTime = timestamp;
        mediaExtra.put("t", userToken);
        mediaExtra.put("ct", adKey);
        mediaExtra.put("S", timestamp);
      } catch (JSONException e) {
      }
      AdSlot.Builder builder = new AdSlot.Builder()
          .setCodeId(adKey)  //广告位id
          .setSupportDeepLink(true)
          .setUserID(XFramework.getOaid())
          .setMediaExtra(mediaExtra.toString())
          .setOrientation(landscape ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL);  //期望视频的播放方向
      // Same 500 x 500 express size option as the full-screen holder, driven by the sizeFlag set
      // in play.
      if (sizeFlag) {
        builder.setExpressViewAcceptedSize(500, 500);
      }
      AdSlot adSlot = builder.build();
      adNative.loadRewardVideoAd(adSlot, new RewardVideoLoadListener2() {
        @Override
        public void onError(int i, String s) {
          super.onError(i, s);
          log("reward:" + adKey + " load err code:" + i + " msg:" + s);
          notifyLoadFail(s);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
          super.onRewardVideoAdLoad(ttRewardVideoAd);
          log("reward:" + adKey + " load ");
          // Load time is reported twice from the same loadStartTime, once as "rewardLoad" when the
          // ad returns and once as "rewardvideoLoad" when the video is cached.
          DAManager.reportLoadTime("rewardLoad", loadStartTime);
          rewardAd = ttRewardVideoAd;
          notifyLoadSuccess();
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
          log("reward:" + adKey + " onRewardVideoCached videoType:" + ttRewardVideoAd.getRewardVideoAdType());
        }

        @Override
        public void onRewardVideoCached() {
          super.onRewardVideoCached();
          log("reward:" + adKey + " onRewardVideoCached");
          DAManager.reportLoadTime("rewardvideoLoad", loadStartTime);
        }
      });
    }

    @Override
    public void onAdClose() {
      super.onAdClose();

      log("reward[1]:" + adKey + " close bComplete:" + completed + " bCancel:" + cancelled);
      if (this.playCallback != null) {
        // Completion is checked before cancellation, so a video that completed and was then
        // skipped closes with 2.
        int closeCode = completed ? 2 : cancelled ? 3 : this.playing ? 7 : 4;
        String extra = "";
        // A positive play-again type adds a detail suffix to the message. For example, verifyState
        // 2, againType 1, verifyResult 2 and a play-again that ended and was skipped give
        // "[2][2]t:1_end_cancel".
        int againType = getAgainType();
        if (againType > 0) {
          extra = "[" + verifyResult + "]t:" + againType;
          if (videoCompleted) {
            extra += "_end";
          }
          if (skipped) {
            extra += "_cancel";
          }
          if (videoErrored) {
            extra += "_err";
          }
        }
        playCallback.onClose(closeCode, "[" + verifyState + "]" + extra, getLoadData());
        playCallback = null;
      }
    }

    @Override
    public void onAdShow() {
      super.onAdShow();
      log("reward[1]:" + adKey + " show " + getLoadData());
      markPlayStarted();
    }

    @Override
    public void onAdVideoBarClick() {
      super.onAdVideoBarClick();
      log("reward[1]:" + adKey + " bar click");
      DAManager.getInstance().reportEvent(cacheTime, 1, null);
      notifyClick();
    }

    @Override
    public void onVideoError() {
      super.onVideoError();
      // A video error ends the play at once with result 7 and no load data, so the onAdClose that
      // follows finds no callback and sends nothing more.
      if (playCallback != null) {
        playCallback.onClose(7, "[" + verifyState + "]onVideoError", null);
        playCallback = null;
      }
      log("reward[1]:" + adKey + " error");
    }

    @Override
    public void onVideoComplete() {
      super.onVideoComplete();
      completed = true;
      log("reward[1]:" + adKey + " complete");
    }

    @Override
    public void onSkippedVideo() {
      super.onSkippedVideo();
      // A skip after a passed reward verify still counts as completed, so onAdClose reports 2, not
      // 3.
      if (verifyState == 2) {
        completed = true;
      }
      cancelled = true;
      log("reward[1]:" + adKey + " onSkippedVideo");
    }

    @Override
    public void onRewardVerify(boolean b, int i, String s, int errCode, String errMsg) {
      super.onRewardVerify(b, i, s, errCode, errMsg);
      verifyState = (b ? 2 : 1);
      log("reward[1]:" + adKey + " verify:" + b + " amount:" + i + " name:" + s + " e:" + errCode + " msg:" + errMsg);
    }

    int getAgainType() {
      // Passes the SDK and plugin versions, the ad type and the raw ad to PPC; only a result above
      // 0 changes the close message.
      return PPC.getDaAgainType(1, TTAdSdk.getAdManager().getSDKVersion(), TTAdSdk.getAdManager().getPluginVersion(), adType, rewardAd);
    }
  }

  /**
   * Loads splash ads (type 4). Load success is reported as soon as the SDK returns the ad, with no
   * render step, and onLoadReady places the splash view in a full-screen container.
   */
  private class SplashHolder extends SplashAdListener {
    TTSplashAd splashAd;

    SplashHolder(String slotId) {
      super(4, slotId);
    }

    @Override
    Object getRawData() {
      return splashAd;
    }

    @Override
    void onLoadReady() {
      log("splashAd play");
      // With no splash ad the play ends with result 8 and nothing is shown.
      if (splashAd != null) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showContainer(4, params);
        splashAd.setDownloadListener(new DownloadListener(this));
        addViewToContainer(4, splashAd.getSplashView());
      } else {
        if (playCallback != null) {
          playCallback.onClose(8, splashAd != null ? "not render" : "not loading", null);
          playCallback = null;
        }
      }
    }

    @Override
    void scheduleTimeout(int timeout) {
      super.scheduleTimeout(timeout);
      AdSlot adSlot = new AdSlot.Builder()
          .setCodeId(adKey)  //广告位id
          .setSupportDeepLink(true)
          .setImageAcceptedSize(AdSize.width, AdSize.height)
          .build();
      adNative.loadSplashAd(adSlot, this);
    }

    @Override
    public void onError(int i, String s) {
      super.onError(i, s);
      log("CSJSplashAD fail:" + s);
      notifyLoadFail(s);
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
      super.onSplashAdLoad(ttSplashAd);
      if (ttSplashAd == null) {
        notifyLoadFail("null");
      } else {
        log("splashAd load sussess");
        splashAd = ttSplashAd;
        splashAd.setSplashInteractionListener(new SplashAdInteractionListener() {
          @Override
          public void onAdClicked(View view, int i) {
            log("onAdClicked");
            super.onAdClicked(view, i);
            notifyClick();
          }

          @Override
          public void onAdShow(View view, int i) {
            log("CSJSplashAD onAdShow");
            super.onAdShow(view, i);
            markPlayStarted();
          }

          @Override
          public void onAdSkip() {
            log("CSJSplashAD onAdSkip");
            super.onAdSkip();
            // Skip and time-over both end the play through clearContainer with result 2, which
            // also releases splashHolder.
            clearContainer(4, 2, "skip");
          }

          @Override
          public void onAdTimeOver() {
            log("CSJSplashAD onAdTimeOver");
            super.onAdTimeOver();
            clearContainer(4, 2, "timeover");
          }
        });
        notifyLoadSuccess();
      }
    }

    @Override
    public void onTimeout() {
      // The SDK's own load timeout is reported as an ordinary load failure with the message "load
      // timeout".
      super.onTimeout();
      log("CSJSplashAD onTimeout:");
      notifyLoadFail("load timeout");
    }
  }

  /**
   * Loads a floating express ad (type 10) and shows it at a fixed offset. Width and height are in
   * dp from the "w" and "h" keys and are converted to pixels only for the request. The margins
   * come from play's "x" and "y" keys.
   */
  private class ExpressHolder extends ExpressDrawAdListener {
    TTNativeExpressAd expressAd;
    private int marginLeft;
    private int marginTop;
    private int width;
    private int height;

    ExpressHolder(int width, int height, String slotId) {
      super(10, slotId);
      this.width = width;
      this.height = height;
    }

    /**
     * Runs 3000 ms after the ad is shown. If the ad has still not started playing by then and is
     * still the floating ad on screen, it is closed with result 8.
     */
    private void checkTimeout() {
      // expressHolder no longer pointing to this holder means the ad was already cleared or a
      // newer floating ad replaced it, so the newer one is left alone.
      if (playing || CsjAdProvider.this.expressHolder != this) {
        return;
      }
      clearContainer(10, 8, "timeout");
    }

    @Override
    Object getRawData() {
      return expressAd;
    }

    @Override
    void onLoadReady() {
      // The container wraps the ad view and is offset by the margins from play; with no "x" or "y"
      // in spData the offset stays 0.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.leftMargin = marginLeft;
      params.topMargin = marginTop;
      showContainer(10, params);
      addViewToContainer(10, expressAd.getExpressAdView());
      // 展示后若仍未开始播放则按超时关闭
      DAManager.getInstance().getHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          checkTimeout();
        }
      }, 3000);
    }

    @Override
    void scheduleTimeout(int timeout) {
      super.scheduleTimeout(timeout);
      // These flags are set here as well as in super.scheduleTimeout, and loadStartTime is reset,
      // so a reload starts from a clean state.
      loading = true;
      loaded = false;
      // Resetting loadStartTime here makes the reported load time measure this request.
      loadStartTime = System.currentTimeMillis();

      AdSlot adSlot = new AdSlot.Builder()
          .setCodeId(adKey)  //广告位id
          .setSupportDeepLink(true)
          .setAdCount(1) //请求广告数量
          .setExpressViewAcceptedSize(AdSize.dpToPx(width), AdSize.dpToPx(height))
          .build();

      // The holder itself is the load listener, so the result arrives in onError or
      // onNativeExpressAdLoad below.
      adNative.loadNativeExpressAd(adSlot, this);
    }

    @Override
    public void onError(int i, String s) {
      super.onError(i, s);
      log("expressAd fail:" + s);
      notifyLoadFail(s);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
      super.onNativeExpressAdLoad(list);
      log("loadNativeExpressAd succ:" + adKey);
      if (list == null || list.size() == 0) {
        notifyLoadFail("null");
        return;
      }
      expressAd = list.get(0);
      // Load success is reported only after the first ad has rendered, so onLoadReady always has a
      // rendered view to add.
      expressAd.setExpressInteractionListener(new ExpressAdCallbackListener() {
        @Override
        public void onAdClicked(View view, int i) {
          super.onAdClicked(view, i);
          log("express onAdClicked:");
          notifyClick();
        }

        @Override
        public void onAdShow(View view, int i) {
          super.onAdShow(view, i);
          log("express onAdShow:");
          markPlayStarted();
        }

        @Override
        public void onRenderFail(View view, String msg, int i) {
          super.onRenderFail(view, msg, i);
          log("express onRenderFail:" + msg);
          notifyLoadFail(msg);
        }

        @Override
        public void onRenderSuccess(View view, float v, float v1) {
          super.onRenderSuccess(view, v, v1);
          log("express onRenderSuccess " + v + "x" + v1);
          notifyLoadSuccess();
        }
      });
      expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
        @Override
        public void onSelected(int i, String s, boolean b) {
          log("dislike pos:" + i + " value:" + s);
          // A dislike is reported as event 2 with the chosen reason and then closes the floating
          // ad with result 2.
          DAManager.getInstance().reportEvent(cacheTime, 2, s);
          clearContainer(10, 2, "dislike:" + s);
        }

        @Override
        public void onCancel() {
          log("dislike express onCancel");
        }

        @Override
        public void onShow() {
          log("dislike express onShow");
        }
      });
      expressAd.setDownloadListener(new DownloadListener(this));
      expressAd.render();
    }
  }

  /**
   * Loads a banner (type 2) sized to the screen's banner width, docked at the bottom or top. Load
   * success is reported as soon as the ad returns, and rendering happens in onLoadReady.
   */
  private class BannerHolder extends ExpressFeedAdListener {
    TTNativeExpressAd nativeAd;
    int position;
    int expressWidth;
    int expressHeight;
    int slideInterval;

    BannerHolder(int srcWidth, int srcHeight, int slideInterval, String slotId) {
      super(2, slotId);
      expressWidth = AdSize.bannerWidth;
      // The height keeps the source aspect ratio; multiplying before dividing avoids losing
      // precision. With iw 600, ih 150 and a bannerWidth of 1080 the height is 150 * 1080 / 600 =
      // 270. An iw of 0 throws ArithmeticException, which createAdData does not catch.
      expressHeight = srcHeight * expressWidth / srcWidth;
      this.slideInterval = slideInterval;
    }

    @Override
    Object getRawData() {
      return nativeAd;
    }

    @Override
    void onLoadReady() {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // position 0 docks the banner at the bottom; any other value docks it at the top.
      params.gravity = (position == 0 ? Gravity.BOTTOM : Gravity.TOP);
      showContainer(2, params);
      // The interval is in seconds and only 30 to 120 is passed on, converted to milliseconds (45
      // becomes 45000); other values leave the SDK's own carousel timing.
      if (slideInterval >= 30 && slideInterval <= 120) {
        nativeAd.setSlideIntervalTime(slideInterval * 1000);
      }
      nativeAd.setExpressInteractionListener(new ExpressInteractionListener() {

        @Override
        public void onAdClicked(View view, int i) {
          super.onAdClicked(view, i);
          log("banner onAdClicked:");
          notifyClick();
        }

        @Override
        public void onAdShow(View view, int i) {
          super.onAdShow(view, i);
          log("banner onAdShow:");
          markPlayStarted();
        }

        @Override
        public void onRenderFail(View view, String msg, int i) {
          super.onRenderFail(view, msg, i);
          log("banner onRenderFail:" + msg);
          // A render failure after play has begun ends the play with result 7 and destroys the ad.
          clearContainer(2, 7, msg);
        }

        @Override
        public void onRenderSuccess(View view, float v, float v1) {
          super.onRenderSuccess(view, v, v1);
          log("banner onRenderSuccess");
          // The view is added only while a play callback is still held, so a banner closed before
          // rendering finished is not shown.
          if (playCallback != null) {
            addViewToContainer(2, view);
          }
        }
      });
      nativeAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
        @Override
        public void onSelected(int i, String s, boolean b) {
          log("dislike pos:" + i + " value:" + s);
          DAManager.getInstance().reportEvent(cacheTime, 2, s);
          // Same dislike handling as the floating ad: report event 2, then close the banner with
          // result 2.
          clearContainer(2, 2, "dislike:" + s);
        }

        @Override
        public void onCancel() {
          log("dislike banner onCancel");
        }

        @Override
        public void onShow() {
          log("dislike banner onShow");
        }
      });
      nativeAd.setDownloadListener(new DownloadListener(this));
      nativeAd.render();
    }

    @Override
    void scheduleTimeout(int timeout) {
      super.scheduleTimeout(timeout);
      AdSlot adSlot = new AdSlot.Builder()
          .setCodeId(adKey)  //广告位id
          .setSupportDeepLink(true)
          .setAdCount(1) //请求广告数量
          .setExpressViewAcceptedSize(expressWidth, expressHeight)
          .build();

      adNative.loadBannerExpressAd(adSlot, this);
    }

    @Override
    public void onError(int i, String s) {
      super.onError(i, s);
      log("banner fail:" + s);
      notifyLoadFail(s);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
      super.onNativeExpressAdLoad(list);
      log("loadNativeExpressAd succ:" + adKey);
      if (list == null || list.size() == 0) {
        notifyLoadFail("null");
        return;
      }
      nativeAd = list.get(0);
      // No render here; the listeners and render call are set up in onLoadReady when play shows
      // the banner.
      notifyLoadSuccess();
    }
  }

  /**
   * Base class for the ads held here. adKey holds the slot id, as every holder passes it to
   * setCodeId. getLoadData is null until the SDK has returned an ad.
   */
  static class CachedAd extends DABaseData {
    /**
     * Set from play's argument; the full-screen and reward holders use it to request a 500 x 500
     * express size.
     */
    boolean sizeFlag = false;

    CachedAd(int type, String slotId) {
      super(type);
      adKey = slotId;
    }

    @Override
    JSONObject getLoadData() {
      Object ad = getRawData();
      if (ad != null) {
        // Passes the SDK and plugin versions, the ad type and the raw ad to PPC to build the load
        // data.
        return PPC.getDaInfo(1, TTAdSdk.getAdManager().getSDKVersion(), TTAdSdk.getAdManager().getPluginVersion(), adType, ad);
      }
      return null;
    }
  }


  @Override
  public String getVer() {
    return TTAdSdk.getAdManager().getSDKVersion();
  }

  /**
   * 检查预加载的广告是否已过期，并释放过期的广告
   */
  @Override
  public boolean isPreloaded(int type, String slotId) {
    // Looked up by slot id alone; the type argument plays no part.
    CachedAd targetAd = preloadedAds.get(slotId);
    if (targetAd != null) {
      if (targetAd.isExpired(expireTimeout)) {
        // The waiting preload caller learns of the expiry through onLoadFail before the entry is
        // dropped.
        if (targetAd.loadCallback != null) {
          targetAd.loadCallback.onLoadFail("expire", targetAd.getExtraData());
          targetAd.loadCallback = null;
        }
        preloadedAds.remove(slotId);
        log("[false] isPreloaded :" + slotId + " Expired, remove");
        return false;
      }
      log("[true] isPreloaded :" + slotId);
      // A holder that has not expired but is still loading returns false and stays cached.
      return targetAd.loaded;
    }
    return false;
  }

  /**
   * 预加载广告
   */
  @Override
  public void preload(int type, String slotId, IDaCallback preloadCallback, String spData, long cacheTime, String ex, String user) {
    // First drops holders that are neither loading nor loaded, such as failed loads, so the slot
    // can be requested again below.
    Iterator<Map.Entry<String, CachedAd>> it = preloadedAds.entrySet().iterator();
    while (it.hasNext()) {
      CachedAd ad = it.next().getValue();
      if (ad != null) {
        if (!ad.loading && !ad.loaded) {
          log("remove preload:" + ad.adKey + " type:" + ad.adType);
          it.remove();
        }
      }
    }

    log("preload:" + slotId + " type:" + type);
    CachedAd targetAd = preloadedAds.get(slotId);
    if (targetAd != null) {
      if (targetAd.loaded) {
        // An already loaded ad is reported at once with its current load and extra data.
        preloadCallback.onLoadSuccess(targetAd.getLoadData(), targetAd.getExtraData());
        return;
      }
      if (targetAd.loading) {
        // A second preload while loading takes over the callback; the earlier caller is not
        // notified.
        targetAd.loadCallback = preloadCallback;
        return;
      }
    }
    // cacheTime is passed where createAdData expects adId, so a preloaded reward ad uses it as its
    // timestamp.
    targetAd = createAdData(type, slotId, spData, cacheTime);
    if (targetAd == null) {
      preloadCallback.onLoadFail("not support", null);
      return;
    }
    // The callback is set before scheduleTimeout, so a result that arrives synchronously is still
    // delivered.
    targetAd.loadCallback = preloadCallback;
    targetAd.scheduleTimeout(loadTimeout);
    preloadedAds.put(slotId, targetAd);
  }

  @Override
  public String getBuyerId() {
    return null;
  }

  @Override
  public void play(int type, String slotId, IDaCallback playCallback, String spData, long cacheTime, long adId, boolean sizeFlag, int check) {
    // Removing the entry makes each preloaded ad playable only once. On a cache miss a new ad is
    // created, with adId as its ad id.
    CachedAd targetAd = preloadedAds.remove(slotId);
    if (targetAd == null) {
      targetAd = createAdData(type, slotId, spData, adId);
      if (targetAd == null) {
        playCallback.onClose(8, "not support", null);
        return;
      }
    }
    // check is stored in errorCode for the base class.
    targetAd.errorCode = check;
    // Only banner, splash and floating holders are kept in fields, because only they are shown in
    // containers that clearContainer must close later.
    switch (type) {
      case 2: {
        bannerHolder = (BannerHolder) targetAd;
      }
      break;
      case 4: {
        splashHolder = (SplashHolder) targetAd;
      }
      break;
      case 10: {
        expressHolder = (ExpressHolder) targetAd;
        try {
          JSONObject offset = new JSONObject(spData);
          // Missing keys leave the earlier margins: with {"x":20} marginLeft becomes 20, the
          // JSONException on "y" is swallowed, and marginTop stays unchanged.
          expressHolder.marginLeft = offset.getInt("x");
          expressHolder.marginTop = offset.getInt("y");
        } catch (JSONException ignored) {
        }
      }
      break;
    }
    targetAd.cacheTime = cacheTime;
    targetAd.sizeFlag = sizeFlag;
    // The play callback takes over from any preload callback, so the preload caller gets no
    // further results for this holder.
    targetAd.loadCallback = null;
    targetAd.playCallback = playCallback;
    // A loaded ad is shown at once; one that is still loading is left to finish; one that is
    // neither starts a fresh request with loadTimeout.
    if (targetAd.loaded) {
      targetAd.onLoadReady();
    } else {
      if (!targetAd.loading) {
        targetAd.scheduleTimeout(loadTimeout);
      }
    }
  }

  @Override
  public void init(Context context, int loadTimeout, int expireTimeout, String appId, String appKey, Runnable onInit) {
    // configure runs on every call, so timeouts and app keys are updated even when the SDK is
    // already initialized.
    super.configure(context, loadTimeout, expireTimeout, appId, appKey);

    if (!initialized) {
      // An empty appId falls back to the last stored id and then to the csjAppId string resource;
      // a given id is stored for later calls.
      if (TextUtils.isEmpty(appId)) {
        appId = XFramework.getLocal("csjAppId",  Utils.getStringResource(context, "csjAppId"));
      } else {
        XFramework.putLocal("csjAppId", appId);
      }
      TTAdSdk.init(context,
          new TTAdConfig.Builder()
              .appId(appId)
              .useTextureView(false) //不使用TextureView播放视频
              .appName(Utils.getStringResource(context, "csjAppName"))
              .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
              .allowShowNotify(false) //是否允许sdk展示通知栏提示
              .debug(false)
              .directDownloadNetworkType(4, 1)
              .supportMultiProcess(false) //是否支持多进程
              .asyncInit(true)
              .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
              if (onInit != null) {
                ThreadUtils.runOnMainThread(onInit);
              }
            }

            @Override
            public void fail(int code, String msg) {
              // Clearing the flag on failure lets a later init call try the SDK initialization
              // again; onInit is still run so the caller is not left waiting.
              initialized = false;
              if (onInit != null) {
                ThreadUtils.runOnMainThread(onInit);
              }
            }
          });
      log("initSDK " + appId + " ldTO:" + loadTimeout + " expTO:" + expireTimeout + " --" + TTAdSdk.getAdManager().getSDKVersion());
      // With asyncInit the loader is created and initialized is set without waiting for the init
      // callback.
      adNative = TTAdSdk.getAdManager().createAdNative(context);
      initialized = true;
    } else {
      if (onInit != null) {
        // When already initialized, onInit runs directly on the calling thread instead of being
        // posted to the main thread.
        onInit.run();
      }
    }
  }

  @Override
  public void onRestart() {
    // Detaches every cached holder's callbacks so stale callers get no results after a restart.
    Iterator<Map.Entry<String, CachedAd>> it = preloadedAds.entrySet().iterator();
    while (it.hasNext()) {
      CachedAd targetAd = it.next().getValue();
      if (targetAd.loadCallback != null) {
        log("onRestart !preloadCB:" + targetAd.adKey);
        targetAd.loadCallback = null;
      }
      if (targetAd.playCallback != null) {
        log("onRestart !playCB:" + targetAd.adKey);
        targetAd.playCallback = null;
      }
    }
    // Holders already playing have been removed from preloadedAds by play, so their callbacks
    // survive the loop above and they are closed here with result 2 and message "restart".
    closeAllAds(2, "restart");
  }

  @Override
  public void dropPreload(int type, String slotId) {
    // Removes the holder and detaches its callbacks; an SDK request already in flight is not
    // cancelled here.
    CachedAd ad = preloadedAds.remove(slotId);
    if (ad != null) {
      log("dropPreload succ :" + slotId);
      ad.loadCallback = null;
      ad.playCallback = null;
    } else {
      log("!! dropPreload fail :" + slotId);
    }
  }

  @Override
  public void closePlay() {
    // Only banner, floating and splash ads are closed; a full-screen or reward video keeps
    // playing.
    closeAllAds(2, "close");
  }

  @Override
  void clearContainer(int type, int closeResult, String errMsg) {
    // The base class runs first, then the holder for the given type reports the close with its
    // load data, releases its SDK ad and is cleared; any other type gets only the base handling.
    super.clearContainer(type, closeResult, errMsg);
    switch (type) {
      case 2: {
        // 横幅
        if (bannerHolder != null) {
          if (bannerHolder.playCallback != null) {
            bannerHolder.playCallback.onClose(closeResult, errMsg, bannerHolder.getLoadData());
            bannerHolder.playCallback = null;
          }
          if (bannerHolder.nativeAd != null) {
            bannerHolder.nativeAd.destroy();
          }
          bannerHolder = null;
        }
      }
      break;
      case 4: {
        // 开屏
        if (splashHolder != null) {
          if (splashHolder.playCallback != null) {
            splashHolder.playCallback.onClose(closeResult, errMsg, splashHolder.getLoadData());
            splashHolder.playCallback = null;
          }
          // Splash ads have no destroy call here; dropping the references is the only release.
          splashHolder.splashAd = null;
          splashHolder = null;
        }
      }
      break;
      case 10: {
        // 漂浮广告
        if (expressHolder != null) {
          if (expressHolder.playCallback != null) {
            expressHolder.playCallback.onClose(closeResult, errMsg, expressHolder.getLoadData());
            expressHolder.playCallback = null;
          }
          if (expressHolder.expressAd != null) {
            expressHolder.expressAd.destroy();
          }
          expressHolder.expressAd = null;
          expressHolder = null;
        }
      }
      break;
    }
  }

  @Override
  public void closePlay2(int type, String errMsg) {
    // Closes the container of the given type with result 2 and message "close".
    clearContainer(type, 2, "close");
  }

  @Override
  public void closeDraw() {
  }

  @Override
  void addViewToContainer(int type, View view) {
    super.addViewToContainer(type, view);
  }
}
