package com.sf.flat.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.ReflectUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import app.channel.check.ChannelChecker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the host's ad calls to the Kuaishou SDK. Loaded and loading ads are cached by placement
 * id (dp), and the adapter keeps at most one feed ad on screen through currentFeed.
 */
public class KsAdapter extends BaseAdAdapter {
    /**
     * Keyed by placement id, so preloading the same id twice shares one entry instead of issuing a
     * second load.
     */
    private Map<String, KsAdData> adCache = new HashMap<>();
    private KsFeedData currentFeed;

    @Override
    public void dropPreload(final int it, final String dp) {
        // Removing an id that was never preloaded only logs a failure; nothing else changes.
        KsAdData data = adCache.remove(dp);
        logMessage(data != null ? "dropPreload succ :" + dp : "!! dropPreload fail :" + dp);
    }

    @Override
    public void closePlay2(int type, String msg) {
        clearContainer(type, 2, "close");
    }

    @Override
    public void closeDraw() {
    }

    @Override
    public void closePlay() {
        dispatchClose(2, "close");
    }

    @Override
    public void init(Context context, int loadTimeout, int ext, String id, String ext2, Runnable runnable) {
        configure(context, loadTimeout, ext, id, ext2);

        // The SDK is initialised once per adapter. Later calls still run configure and the
        // runnable, but a different app id passed later is ignored.
        if (!initialized) {
            // An empty id falls back to the last stored id, then to the string resource. A
            // non-empty id is stored so the next start without an id reuses it.
            if (TextUtils.isEmpty(id)) {
                id = XFramework.getLocal("kuaishouAppId", Utils.getStringResource(context, "kuaishouAppId"));
            } else {
                XFramework.putLocal("kuaishouAppId", id);
            }

            SdkConfig config = new SdkConfig.Builder()
                    .appId(id)
                    .appName(Utils.getStringResource(context.getApplicationContext(), "app_name"))
                    .showNotification(true)
                    .debug(false)
                    .build();

            KsAdSDK.init(context.getApplicationContext(), config);

            initialized = true;
            logMessage("initSDK " + id + " ldTO:" + loadTimeout + " expTO:" + ext + " --" + KsAdSDK.getSDKVersion());
        }
        // The runnable runs on every call, even when init was skipped because the SDK was already
        // up.
        if (runnable != null) {
            runnable.run();
        }
    }

    private void dispatchClose(int result, String msg) {
        clearContainer(10, result, msg);
    }

    @Override
    public void onRestart() {
        // Only the callbacks are dropped; the cached ads stay so they can still be played after
        // the restart.
        Iterator<Map.Entry<String, KsAdData>> it = adCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, KsAdData> entry = it.next();
            KsAdData d = entry.getValue();
            if (d.loadCallback != null) {
                logMessage("onRestart !preloadCB:" + d.adId);
                d.loadCallback = null;
            }
            if (d.playCallback != null) {
                logMessage("onRestart !playCB:" + d.adId);
                d.playCallback = null;
            }
        }
        // Closes any feed on screen with result 2.
        dispatchClose(2, "restart");
    }

    @Override
    public void preload(int type, String dp, IDaCallback cb, final String unused2, final long unused4, String unused5, String unused6) {
        KsAdData d;
        // Entries that are neither loading nor loaded have failed or timed out. Purging them lets
        // the id below start a fresh load.
        Iterator<Map.Entry<String, KsAdData>> it = adCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, KsAdData> entry = it.next();
            d = entry.getValue();
            if (d != null && !d.loading && !d.loaded) {
                logMessage("remove preload:" + d.errorMessage + " type:" + d.adType);
                it.remove();
            }
        }

        d = adCache.get(dp);
        if (d != null) {
            if (d.loaded) {
                cb.onLoadSuccess(d.getLoadData(), d.getExtraData());
                return;
            }

            // A duplicate preload while a load is in flight replaces the earlier callback, so only
            // the latest caller is told the result.
            if (d.loading) {
                d.loadCallback = cb;
                return;
            }
        }

        KsAdData data = createAd(type, dp, unused2, unused4);
        if (data != null) {
            data.loadCallback = cb;
            // scheduleTimeout starts the SDK request as well as the timer in every subclass, so an
            // entry enters the cache already loading.
            data.scheduleTimeout(loadTimeout);
            adCache.put(dp, data);
        } else {
            // Unknown types, and feed types with bad size JSON, fail at once without caching
            // anything.
            cb.onLoadFail("not support", null);
        }
    }

    @Override
    public void play(int type, String dp, IDaCallback cb, final String unused2, long cacheTime, final long unused4, boolean aa, int bb) {
        KsAdData d;
        // Playing consumes the cache entry, so the same id has to be preloaded again before a
        // second play.
        d = adCache.remove(dp);

        if (d == null) {
            d = createAd(type, dp, unused2, unused4);
            if (d == null) {
                cb.onClose(8, "not support", null);
                return;
            }
        }

        // Type 10 always produces a KsFeedData from createAd, so the cast holds. Bad or missing
        // offset JSON leaves the offsets at 0.
        if (type == 10) {
            currentFeed = (KsFeedData) d;
            try {
                JSONObject ret = new JSONObject(unused2);
                currentFeed.offsetX = ret.getInt("x");
                currentFeed.offsetY = ret.getInt("y");
            } catch (JSONException ex) {
            }
        }

        d.cacheTime = cacheTime;
        // The preload callback is dropped so load events from here on only reach the play
        // callback.
        d.loadCallback = null;
        d.playCallback = cb;
        // A loaded ad shows at once. An ad still loading shows from the load callback. An ad with
        // neither flag set is loaded again.
        if (d.loaded) {
            d.onLoadReady();
        } else if (!d.loading) {
            d.scheduleTimeout(loadTimeout);
        }
    }

    @Override
    public boolean isPreloaded(int type, String dp) {
        switch (type) {
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                KsAdData data = adCache.get(dp);
                if (data != null) {
                    // An expired entry is removed and its waiting preload caller gets "expire", so
                    // the next preload starts a new load.
                    if (data.isExpired(expireTimeout)) {
                        if (data.loadCallback != null) {
                            data.loadCallback.onLoadFail("expire", data.getExtraData());
                            data.loadCallback = null;
                        }
                        adCache.remove(dp);
                        logMessage("[false] isPreloaded :" + dp + " Expired, remove");
                        return false;
                    } else {
                        logMessage("[true] isPreloaded :" + dp);
                        // Returns true only once loading has finished, even though an entry still
                        // loading is also logged as "[true]".
                        return data.loaded;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * The second argument carries the feed size JSON {"w","h"} for type 10. It is ignored for the
     * other types.
     */
    private KsAdData createAd(int t, String id, String unused, long unused1) {
        switch (t) {
            case 3:
                return new KsInterstitialData(id);
            case 5:
            case 8:
                return new KsRewardData(t, id, unused1);
            case 6:
            case 9:
                return new KsFullScreenData(t, id);
            case 10:
                try {
                    JSONObject sz = new JSONObject(unused);
                    return new KsFeedData(sz.getInt("w"), sz.getInt("h"), id);
                } catch (JSONException ex) {
                    return null;
                }
        }
        return null; // non-support
    }


    /**
     * Shared state for one Kuaishou placement. The placement id string is kept in errorMessage and
     * must parse as a long, or the constructor throws NumberFormatException.
     */
    static class KsAdData extends DABaseData {
        Long adId;
        String errorInfo = "";

        KsAdData(int t, String id) {
            super(t);
            this.errorMessage = id;
            this.adId = Long.parseLong(id);
        }

        @Override
        JSONObject getLoadData() {
            Object ad = getRawData();
            if (ad == null) {
                return null;
            }
            String ver = KsAdSDK.getSDKVersion();
            String[] pieces = ver.split("\\.");
            if (pieces.length < 3) {
                return null;
            }
            int V = Integer.parseInt(pieces[0]) * 1000000 +
                    Integer.parseInt(pieces[1]) * 10000 +
                    Integer.parseInt(pieces[2]) * 100 + ((pieces.length == 4) ? Integer.parseInt(pieces[3]) : 0);


            JSONObject ret = new JSONObject();

            Object adBaseInfo = null;
            Object adConversionInfo = null;
            Object field_creativeId;
            Object head = null;
            // The inner field "c" is read only for reward and full-screen types, and only on the
            // listed SDK versions. Every other case returns an empty JSON object.
            if (this.adType == 5 || this.adType == 6 || this.adType == 8 || this.adType == 9) {
                switch (V) {
                    case 3031500: // 3.3.15
                    case 3031600: // 3.3.16
                    case 3031601: // 3.3.16.1
                    case 3031602: // 3.3.16.2
                    case 3031701: // 3.3.17.1
                    case 3031705: // 3.3.17.5
                        head = ReflectUtils.getField(ad, "c");
                        break;
                    default:
                        head = null;
                }
            } else {
                head = null;
            }

            if (head != null) {
                adBaseInfo = ReflectUtils.getField(head, "adBaseInfo");
                adConversionInfo = ReflectUtils.getField(head, "adConversionInfo");
            }

            if (adBaseInfo != null && adConversionInfo != null) {
                try {
                    field_creativeId = ReflectUtils.getField(adBaseInfo, "creativeId");
                    ret.put("l", field_creativeId != null ? field_creativeId : 0);
                    String fld_pkgName = (String) ReflectUtils.getField(adBaseInfo, "appPackageName");
                    Object fld_pkgSize = ReflectUtils.getField(adBaseInfo, "packageSize");
                    // A positive package size marks an app-download ad, which reports the download
                    // URL and package. Otherwise the ad is treated as a web page and reports its
                    // h5 URL with size 0.
                    if (fld_pkgSize != null && ((Long) fld_pkgSize > 0)) {
                        // app
                        String name = "ks[" + ReflectUtils.getField(adBaseInfo, "adOperationType") + "]" + ReflectUtils.getField(adBaseInfo, "corporationName") + "-" + ReflectUtils.getField(adBaseInfo, "appName");
                        ret.put("a", ReflectUtils.getField(adConversionInfo, "appDownloadUrl"));
                        ret.put("b", name);
                        ret.put("c", fld_pkgName);
                        ret.put("f", fld_pkgSize);
                    } else {
                        // h5
                        String name = "ks[" + ReflectUtils.getField(adBaseInfo, "adOperationType") + "](" + ReflectUtils.getField(adConversionInfo, "h5Type") + ")" + ReflectUtils.getField(adBaseInfo, "corporationName") + "-" + ReflectUtils.getField(adBaseInfo, "productName");
                        ret.put("a", ReflectUtils.getField(adConversionInfo, "h5Url"));
                        ret.put("b", name);
                        ret.put("f", 0);
                    }
                } catch (Throwable tr) {
                    return null;
                }
            }

            return ret;
        }
    }

    static private void logMessage(String message) {
        DebugLog.logError("[da] ks " + message);
    }

    private class KsInterstitialData extends KsInterstitialBase {
        private KsInterstitialAd interstitialAd;

        KsInterstitialData(String id) {
            super(id);
        }

        @Override
        void scheduleTimeout(int timeout) {
            super.scheduleTimeout(timeout);

            KsScene t = new KsScene.Builder(adId).build();
            KsAdSDK.getLoadManager().loadInterstitialAd(t, new KsLoadManager.InterstitialAdListener() {
                @Override
                public void onError(final int i, String s) {
                    logMessage("load err " + errorMessage + " " + i + " msg:" + s);
                    notifyLoadFail(s);
                }

                @Override
                public void onRequestResult(int i) {
                    logMessage("load " + errorMessage + " r:" + i);
                }

                @Override
                public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
                    logMessage("load ok" + errorMessage);
                    if (list != null && list.size() > 0) {
                        // Only the first ad of the batch is kept.
                        interstitialAd = list.get(0);
                        notifyLoadSuccess();
                    } else {
                        notifyLoadFail("null");
                    }
                }
            });
        }

        @Override
        void onLoadReady() {
            // Load callbacks end here; only the play callback hears about the show from now on.
            loadCallback = null;
            if (playCallback != null && interstitialAd != null) {

                interstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        logMessage("onAdClicked " + errorMessage);
                        notifyClick();
                    }

                    @Override
                    public void onAdClosed() {
                        logMessage("onAdClosed " + errorMessage);
                        if (playCallback != null) {
                            playCallback.onClose(2, "", getLoadData());
                            playCallback = null;
                        }
                    }

                    @Override
                    public void onAdShow() {
                        logMessage("onAdShow " + errorMessage);
                        markPlayStarted();
                    }

                    @Override
                    public void onPageDismiss() {
                        logMessage("onPageDismiss " + errorMessage);
                        if (playCallback != null) {
                            playCallback.onClose(2, "", getLoadData());
                            playCallback = null;
                        }
                    }

                    @Override
                    public void onSkippedAd() {
                        logMessage("onSkippedAd " + errorMessage);
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        logMessage("onVideoPlayEnd " + errorMessage);
                    }

                    @Override
                    public void onVideoPlayError(int code, int extra) {
                        logMessage("onVideoPlayError " + errorMessage + " " + code + ":" + extra);
                        if (playCallback != null) {
                            // Result 7 marks a playback error, with the detail given as
                            // "code:extra".
                            playCallback.onClose(7, code + ":" + extra, getLoadData());
                            playCallback = null;
                        }
                    }

                    @Override
                    public void onVideoPlayStart() {
                        logMessage("onVideoPlayStart " + errorMessage);
                    }
                });
                interstitialAd.showInterstitialAd(activity, new KsVideoPlayConfig.Builder().videoSoundEnable(true).build());
            }
        }
    }

    private class KsFeedData extends KsFeedBase {
        KsFeedAd feedAd;
        private int adWidth;
        /**
         * offsetX is parsed but not used for layout; only offsetY becomes the top margin.
         */
        private int offsetX, offsetY;

        KsFeedData(int w, int h, String id) {
            super(id);
            // The height is accepted but not stored; the view height is wrap_content and only the
            // width sets the scale.
            this.adWidth = w;
        }

        @Override
        void scheduleTimeout(int timeout) {
            super.scheduleTimeout(timeout);

            KsScene t = new KsScene.Builder(adId).adNum(1).build();

            KsAdSDK.getLoadManager().loadConfigFeedAd(t, new KsLoadManager.FeedAdListener() {
                @Override
                public void onError(final int i, String s) {
                    logMessage("load err " + errorMessage + " " + i + " msg:" + s);
                    notifyLoadFail(s);
                }

                @Override
                public void onFeedAdLoad(List<KsFeedAd> DetainData) {
                    logMessage("load succ " + errorMessage);
                    if (DetainData != null && !DetainData.isEmpty()) {
                        feedAd = DetainData.get(0);
                        notifyLoadSuccess();
                    } else {
                        notifyLoadFail("null");
                    }
                }
            });
        }

        /**
         * Runs 3 seconds after the view is added. If the SDK has not reported a show by then and
         * this is still the current feed, it is closed with result 8.
         */
        private void onTimeout() {
            if (!playing && currentFeed == this) {
                clearContainer(10, 8, "timeout");
            }
        }

        @Override
        void onLoadReady() {
            loadCallback = null;
            if (playCallback != null) {
                if (feedAd != null) {
                    View feedView = feedAd.getFeedView(activity);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Scales the container from the base layout width to the requested width, with
                    // the pivot at top centre. For example, w equal to half of AdSize.baseWidth
                    // gives a scale of 0.5.
                    float rate = ((float) this.adWidth) / AdSize.baseWidth;

                    ViewGroup container = viewSupport.getExpressContainer();
                    container.setPivotY(0);
                    container.setPivotX(AdSize.baseWidth / 2);
                    container.setScaleX(rate);
                    container.setScaleY(rate);
                    params.topMargin = offsetY;

                    showContainer(10, params);

                    feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            logMessage("onAdClicked " + errorMessage);
                            notifyClick();
                        }

                        @Override
                        public void onAdShow() {
                            logMessage("onAdShow " + errorMessage);
                            markPlayStarted();
                        }

                        @Override
                        public void onDislikeClicked() {
                            logMessage("onDislikeClicked " + errorMessage);
                            clearContainer(10, 2, "close2");
                        }

                        @Override
                        public void onDownloadTipsDialogShow() {
                            logMessage("onDownloadTipsDialogShow " + errorMessage);
                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {
                            logMessage("onDownloadTipsDialogDismiss " + errorMessage);
                        }
                    });
                    addViewToContainer(10, feedView);
                    // close the feed if it has not started showing within 3 seconds
                    DAManager.getInstance().getHandler().postDelayed(this::onTimeout, 3000);
                } else {
                    // Loaded without an ad object; the caller is closed with result 8.
                    clearContainer(10, 8, "play_err");
                }
            }
        }
    }

    private class KsFullScreenData extends KsFullScreenBase {
        KsFullScreenVideoAd fullScreenAd;

        KsFullScreenData(int type, String dp) {
            super(type, dp);
            // Type 9 uses landscape play. The clicked flag is used for orientation here, not for
            // clicks.
            clicked = (type == 9);
        }

        @Override
        Object getRawData() {
            return fullScreenAd;
        }

        @Override
        void scheduleTimeout(int timeout) {
            super.scheduleTimeout(timeout);

            KsScene t = new KsScene.Builder(adId).build();
            KsAdSDK.getLoadManager().loadFullScreenVideoAd(t, new KsFullScreenLoadListener() {
                @Override
                public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> DetainData) {
                    super.onFullScreenVideoAdLoad(DetainData);
                    DAManager.logElapsed("ks_fullLoad", delayStartTime);
                    logMessage(adId + " full load");
                    if (DetainData != null && DetainData.size() > 0) {
                        fullScreenAd = DetainData.get(0);
                        notifyLoadSuccess();
                    } else {
                        onError(-1, "adList null");
                    }
                }

                @Override
                public void onError(int i, String s) {
                    super.onError(i, s);
                    logMessage(adId + " full load err:" + i + s);
                    notifyLoadFail(s);
                }
            });
        }

        @Override
        void onLoadReady() {
            if (playCallback != null) {
                ChannelChecker.logFullScreen(101, "p", this);
                if (fullScreenAd != null && fullScreenAd.isAdEnable()) {
                    fullScreenAd.setFullScreenVideoAdInteractionListener(this);
                    KsVideoPlayConfig config = null;
                    if (clicked) {
                        config = new KsVideoPlayConfig.Builder().showLandscape(true).build();
                    }
                    fullScreenAd.showFullScreenVideoAd(activity, config);
                    ChannelChecker.logFullScreen(102, getLoadData().toString(), this);
                } else {
                    playCallback.onClose(8, "err state", null);
                    playCallback = null;
                }
            }
        }


        @Override
        public void onAdClicked() {
            super.onAdClicked();
            logMessage(adId + " full click");
            DAManager.getInstance().reportEvent(cacheTime, 1, null);
            notifyClick();
        }

        @Override
        public void onPageDismiss() {
            super.onPageDismiss();
            logMessage(adId + " full close");
            if (playCallback != null) {
                // Close result: 3 if skipped, 2 if played to the end, 7 if started but not
                // finished, 4 if it never started.
                playCallback.onClose(closed ? 3 :
                        paused ? 2 : (playing ? 7 :
                                4), errorInfo, getLoadData());
                playCallback = null;
            }
        }

        @Override
        public void onVideoPlayError(int i, int i1) {
            super.onVideoPlayError(i, i1);
            logMessage(adId + " full err" + i + " extra:" + i1);
            // Kept so the close report can carry the error as "code.extra".
            errorInfo = i + "." + i1;
        }

        @Override
        public void onSkippedVideo() {
            super.onSkippedVideo();
            closed = true;
            logMessage(adId + " full cancel");
        }

        @Override
        public void onVideoPlayStart() {
            super.onVideoPlayStart();
            logMessage(adId + " full start");
            this.markPlayStarted();
        }

        @Override
        public void onVideoPlayEnd() {
            super.onVideoPlayEnd();
            logMessage(adId + " full end");
            paused = true;
        }
    }

    private class KsRewardData extends RewardVideoInteractionListener {
        private KsRewardVideoAd rewardAd;
        private String uToken;
        private long rewardStartTime = 0;
        /**
         * 1 until the SDK verifies the reward, then 2. The close message reports it in brackets.
         */
        private int rewardStatus = 1;
        private long rewardValue;

        KsRewardData(int type, String dp, long rVal) {
            super(type, dp);
            rewardValue = rVal;
            // Type 8 uses landscape: both the scene orientation (2 against 1) and the play config.
            clicked = (type == 8);
        }

        @Override
        Object getRawData() {
            return rewardAd;
        }

        @Override
        JSONObject getExtraData() {
            // Extra data exists only after a load request has been made, because rewardStartTime
            // is set in scheduleTimeout. A zero reward value still returns null.
            if (rewardStartTime != 0) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("S", rewardStartTime);
                    ret.put("t", uToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ret;
            }
            return null;
        }

        @Override
        void scheduleTimeout(int timeout) {
            super.scheduleTimeout(timeout);

            KsScene.Builder t = new KsScene.Builder(adId).screenOrientation(clicked ? 2 : 1);
            // The session id and the JSON {t, ct, S} are attached to the request as reward
            // callback data. These are the same token and value that getExtraData reports.
            Map<String, String> cd = new HashMap<>();
            cd.put("thirdUserId", XFramework.getSessionId());
            JSONObject ext = new JSONObject();
            try {
                uToken = XFramework.getLocal("prop.da.uToken", null);
                rewardStartTime = rewardValue;
                ext.put("t", uToken);
                ext.put("ct", errorMessage);
                ext.put("S", rewardValue);
            } catch (JSONException e) {
            }
            cd.put("extraData", ext.toString());

            t.rewardCallbackExtraData(cd);
            KsAdSDK.getLoadManager().loadRewardVideoAd(t.build(), new RewardVideoLoadListener() {
                @Override
                public void onError(int i, String s) {
                    super.onError(i, s);
                    logMessage("reward:" + adId + " load err:" + i + s);
                    notifyLoadFail(s);
                }

                @Override
                public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                    super.onRewardVideoAdLoad(list);
                    DAManager.logElapsed("ks_rewardLoad", delayStartTime);
                    if (list != null && list.size() > 0) {
                        rewardAd = list.get(0);
                        notifyLoadSuccess();
                    } else {
                        onError(-1, "adList null");
                    }
                }
            });
        }

        @Override
        void onLoadReady() {
            if (playCallback != null) {
                ChannelChecker.logReward(101, "p", this);
                if (rewardAd != null && rewardAd.isAdEnable()) {
                    rewardAd.setRewardAdInteractionListener(this);
                    KsVideoPlayConfig config = null;

                    if (clicked)
                        config = new KsVideoPlayConfig.Builder().showLandscape(true).build();

                    rewardAd.showRewardVideoAd(activity, config);
                    ChannelChecker.logReward(102, getLoadData().toString(), this);
                } else {
                    playCallback.onClose(8, "err state", null);
                    playCallback = null;
                }
            }
        }


        @Override
        public void onAdClicked() {
            super.onAdClicked();
            logMessage("reward:" + adId + " click");
            DAManager.getInstance().reportEvent(cacheTime, 1, null);
            notifyClick();
        }

        @Override
        public void onPageDismiss() {
            super.onPageDismiss();
            logMessage("reward:" + adId + " close");
            if (playCallback != null) {
                // Result 2 once the reward is verified or the video ends, 7 if started but not
                // finished, 4 if it never started.
                playCallback.onClose(paused ? 2 : (playing ? 7 : 4), "[" + rewardStatus + "]" + errorInfo, getLoadData());
                playCallback = null;
            }
        }

        @Override
        public void onRewardStepVerify(int type, int status) {
            super.onRewardStepVerify(type, status);
            logMessage("reward type:" + type + " status:" + status);
        }

        @Override
        public void onRewardVerify() {
            super.onRewardVerify();
            rewardStatus = 2;
            // Verifying the reward counts as completion for the close result even if the video did
            // not reach its end.
            paused = true;
            logMessage("reward:" + adId + " succ");
        }

        @Override
        public void onVideoPlayEnd() {
            super.onVideoPlayEnd();
            logMessage("reward:" + adId + " end");
            paused = true;
        }

        @Override
        public void onVideoPlayError(int i, int i1) {
            super.onVideoPlayError(i, i1);
            logMessage("reward:" + adId + " err" + i + " extra:" + i1);
            errorInfo = i + "." + i1;

        }

        @Override
        public void onVideoPlayStart() {
            super.onVideoPlayStart();
            logMessage("reward:" + adId + " start");
            markPlayStarted();
        }

        @Override
        public void onVideoSkipToEnd(long skip) {
            super.onVideoSkipToEnd(skip);
            logMessage("reward:" + adId + " skip end " + skip);
        }

    }

    @Override
    void addViewToContainer(int type, View view) {
        super.addViewToContainer(type, view);
    }

    @Override
    void clearContainer(int type, int result, String msg) {
        super.clearContainer(type, result, msg);
        // Only feed closes touch currentFeed. The play callback gets the result once, then the ad
        // reference is dropped so a late timeout or dislike does nothing.
        if (type == 10) {
            if (currentFeed != null) {
                if (currentFeed.playCallback != null) {
                    currentFeed.playCallback.onClose(result, msg, currentFeed.getLoadData());
                    currentFeed.playCallback = null;
                }
                currentFeed.feedAd = null;
                currentFeed = null;
            }
        }
    }

    @Override
    public String getBuyerId() {
        return null;
    }

    @Override
    public String getVer() {
        return KsAdSDK.getSDKVersion();
    }
}
