/*
 * Connects the Kuaishou ad SDK to the app's ad layer. It sets up the SDK once, creates one data
 * object per placement key according to a numeric type, and keeps preloaded objects in a map keyed
 * by that string. preload starts a load and parks the load callback; play takes the object out of
 * the map, switches to the play callback and, once the ad is loaded, shows it through onLoadReady.
 * Each placement class issues its SDK request in scheduleTimeout and reports back through
 * notifyLoadSuccess or notifyLoadFail. Play outcomes reach the play callback as onClose result
 * codes. Feed ads share one on-screen slot tracked in currentFeed, which clearContainer for type
 * 10 closes and resets.
 */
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

public class KsAdapter extends BaseAdAdapter {
    /**
     * Ads that are loading or loaded, keyed by placement key. play removes the entry, so a cached
     * object is handed to only one play call.
     */
    private Map<String, KsAdData> adCache = new HashMap<>();
    /**
     * The feed ad that owns the shared slot. play sets it for type 10, and clearContainer(10, ...)
     * clears it.
     */
    private KsFeedData currentFeed;

    @Override
    public void dropPreload(final int type, final String key) {
        // Removing the entry only forgets the object; no SDK request is cancelled here.
        KsAdData data = adCache.remove(key);
        logMessage(data != null ? "dropPreload succ :" + key : "!! dropPreload fail :" + key);
    }

    @Override
    public void closePlay2(int type, String msg) {
        // Unlike closePlay, which always targets the feed slot, this clears the container for the
        // caller's type with result 2; the message is ignored.
        clearContainer(type, 2, "close");
    }

    @Override
    public void closeDraw() {
    }

    @Override
    public void closePlay() {
        // Closes the feed slot (type 10) with result 2 through dispatchClose.
        dispatchClose(2, "close");
    }

    @Override
    public void init(Context context, int loadTimeout, int expireTimeout, String appId, String appKey, Runnable onInit) {
        configure(context, loadTimeout, expireTimeout, appId, appKey);

        // SDK setup happens once per adapter. Later calls skip it but still run configure and
        // onInit.
        if (!initialized) {
            // An empty appId falls back to the id stored by an earlier init, then to the string
            // resource. A non-empty id is stored for later calls.
            if (TextUtils.isEmpty(appId)) {
                appId = XFramework.getLocal("kuaishouAppId", Utils.getStringResource(context, "kuaishouAppId"));
            } else {
                XFramework.putLocal("kuaishouAppId", appId);
            }

            SdkConfig config = new SdkConfig.Builder()
                    .appId(appId)
                    .appName(Utils.getStringResource(context.getApplicationContext(), "app_name"))
                    .showNotification(true)
                    .debug(false)
                    .build();

            KsAdSDK.init(context.getApplicationContext(), config);

            initialized = true;
            logMessage("initSDK " + appId + " ldTO:" + loadTimeout + " expTO:" + expireTimeout + " --" + KsAdSDK.getSDKVersion());
        }
        // onInit runs on every call, whether or not this call set up the SDK.
        if (onInit != null) {
            onInit.run();
        }
    }

    private void dispatchClose(int result, String msg) {
        clearContainer(10, result, msg);
    }

    @Override
    public void onRestart() {
        // Detaches every load and play callback from the cached ads, so SDK events that arrive
        // after a restart reach no stale caller. The ads themselves stay in the map.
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
        dispatchClose(2, "restart");
    }

    @Override
    public void preload(int type, String key, IDaCallback cb, final String spData, final long ts, String ex, String user) {
        KsAdData d;
        // Entries that are neither loading nor loaded are pruned before the lookup, so a failed
        // entry under the same key is dropped and recreated below.
        Iterator<Map.Entry<String, KsAdData>> it = adCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, KsAdData> entry = it.next();
            d = entry.getValue();
            if (d != null && !d.loading && !d.loaded) {
                logMessage("remove preload:" + d.adKey + " type:" + d.adType);
                it.remove();
            }
        }

        d = adCache.get(key);
        if (d != null) {
            // A ready ad answers at once. An in-flight one takes over the newest callback,
            // replacing any earlier one without notifying it.
            if (d.loaded) {
                cb.onLoadSuccess(d.getLoadData(), d.getExtraData());
                return;
            }

            if (d.loading) {
                d.loadCallback = cb;
                return;
            }
        }

        // Creating the object does not start the request; each subclass's scheduleTimeout both
        // arms the timeout and issues the SDK load.
        KsAdData data = createAd(type, key, spData, ts);
        if (data != null) {
            data.loadCallback = cb;
            data.scheduleTimeout(loadTimeout);
            adCache.put(key, data);
        } else {
            // Unsupported types, and feed size JSON that cannot be parsed, fail at once with "not
            // support".
            cb.onLoadFail("not support", null);
        }
    }

    @Override
    public void play(int type, String key, IDaCallback cb, final String spData, long cacheTime, final long ts, boolean replay, int check) {
        KsAdData d;
        // Without a cached entry a fresh one is created, and its load starts further down.
        d = adCache.remove(key);

        if (d == null) {
            d = createAd(type, key, spData, ts);
            if (d == null) {
                cb.onClose(8, "not support", null);
                return;
            }
        }

        // Feed ads read their on-screen offset from spData, such as {"x":0,"y":120}. Parse errors
        // are ignored, leaving any offset not yet read at its previous value.
        if (type == 10) {
            currentFeed = (KsFeedData) d;
            try {
                JSONObject offset = new JSONObject(spData);
                currentFeed.offsetX = offset.getInt("x");
                currentFeed.offsetY = offset.getInt("y");
            } catch (JSONException ex) {
            }
        }

        d.cacheTime = cacheTime;
        // Dropping the load callback means only the play callback hears the outcome.
        d.loadCallback = null;
        d.playCallback = cb;
        // A loaded ad is shown now. A new one starts its load here. One already loading is left to
        // finish.
        if (d.loaded) {
            d.onLoadReady();
        } else if (!d.loading) {
            d.scheduleTimeout(loadTimeout);
        }
    }

    @Override
    public boolean isPreloaded(int type, String key) {
        // Only the supported types consult the cache; any other type reports false.
        switch (type) {
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                KsAdData data = adCache.get(key);
                if (data != null) {
                    // An expired entry fails its pending preload callback with "expire" and is
                    // removed, so the next preload creates a fresh one.
                    if (data.isExpired(expireTimeout)) {
                        if (data.loadCallback != null) {
                            data.loadCallback.onLoadFail("expire", data.getExtraData());
                            data.loadCallback = null;
                        }
                        adCache.remove(key);
                        logMessage("[false] isPreloaded :" + key + " Expired, remove");
                        return false;
                    } else {
                        logMessage("[true] isPreloaded :" + key);
                        // Logs "[true]" for any unexpired entry but returns whether it has
                        // actually loaded, so an in-flight entry gives false.
                        return data.loaded;
                    }
                }
                break;
        }
        return false;
    }

    private KsAdData createAd(int type, String id, String spData, long ts) {
        // 3 is interstitial, 5 and 8 are reward, 6 and 9 are full-screen, and 10 is feed, sized
        // from spData such as {"w":540,"h":300}. Anything else gives null.
        switch (type) {
            case 3:
                return new KsInterstitialData(id);
            case 5:
            case 8:
                return new KsRewardData(type, id, ts);
            case 6:
            case 9:
                return new KsFullScreenData(type, id);
            case 10:
                try {
                    JSONObject size = new JSONObject(spData);
                    return new KsFeedData(size.getInt("w"), size.getInt("h"), id);
                } catch (JSONException ex) {
                    return null;
                }
        }
        return null; // non-support
    }


    /**
     * Shared state for one Kuaishou placement. The placement id string is kept in adKey and
     * must parse as a long, or the constructor throws NumberFormatException.
     */
    static class KsAdData extends DABaseData {
        /**
         * Numeric form of adKey, passed to KsScene.Builder for every request.
         */
        Long adId;
        /**
         * Play error text in the form "code.extra", sent with the close result. It stays empty
         * when no error occurred.
         */
        String errorInfo = "";

        KsAdData(int type, String id) {
            super(type);
            this.adKey = id;
            this.adId = Long.parseLong(id);
        }

        @Override
        JSONObject getLoadData() {
            // Builds a JSON summary of the loaded creative by reading SDK fields through
            // reflection. Returns null when no ad is held, when the version string has fewer than
            // three parts, or when a read fails. Returns an empty object when the fields are not
            // reachable.
            Object ad = getRawData();
            if (ad == null) {
                return null;
            }
            String ver = KsAdSDK.getSDKVersion();
            String[] pieces = ver.split("\\.");
            if (pieces.length < 3) {
                return null;
            }
            int sdkVersion = Integer.parseInt(pieces[0]) * 1000000 +
                    Integer.parseInt(pieces[1]) * 10000 +
                    Integer.parseInt(pieces[2]) * 100 + ((pieces.length == 4) ? Integer.parseInt(pieces[3]) : 0);


            JSONObject ret = new JSONObject();

            Object adBaseInfo = null;
            Object adConversionInfo = null;
            Object creativeId;
            Object adInfo = null;
            // Only reward and full-screen types on the listed SDK versions have the inner object
            // read. For any other type or version, adInfo stays null and the result is an empty
            // JSON object.
            if (this.adType == 5 || this.adType == 6 || this.adType == 8 || this.adType == 9) {
                switch (sdkVersion) {
                    case 3031500: // 3.3.15
                    case 3031600: // 3.3.16
                    case 3031601: // 3.3.16.1
                    case 3031602: // 3.3.16.2
                    case 3031701: // 3.3.17.1
                    case 3031705: // 3.3.17.5
                        adInfo = ReflectUtils.getField(ad, "c");
                        break;
                    default:
                        adInfo = null;
                }
            } else {
                adInfo = null;
            }

            if (adInfo != null) {
                adBaseInfo = ReflectUtils.getField(adInfo, "adBaseInfo");
                adConversionInfo = ReflectUtils.getField(adInfo, "adConversionInfo");
            }

            if (adBaseInfo != null && adConversionInfo != null) {
                try {
                    creativeId = ReflectUtils.getField(adBaseInfo, "creativeId");
                    // Keys: l is the creative id (0 when absent), a is the download or page URL, b
                    // is a display name, c is the package name, and f is the package size (0 for
                    // pages).
                    ret.put("l", creativeId != null ? creativeId : 0);
                    String pkgName = (String) ReflectUtils.getField(adBaseInfo, "appPackageName");
                    Object pkgSize = ReflectUtils.getField(adBaseInfo, "packageSize");
                    // A positive package size marks an app download; anything else is treated as a
                    // web page. A size field of another type fails the cast and lands in the catch
                    // below.
                    if (pkgSize != null && ((Long) pkgSize > 0)) {
                        // app
                        String name = "ks[" + ReflectUtils.getField(adBaseInfo, "adOperationType") + "]" + ReflectUtils.getField(adBaseInfo, "corporationName") + "-" + ReflectUtils.getField(adBaseInfo, "appName");
                        ret.put("a", ReflectUtils.getField(adConversionInfo, "appDownloadUrl"));
                        ret.put("b", name);
                        ret.put("c", pkgName);
                        ret.put("f", pkgSize);
                    } else {
                        // h5
                        String name = "ks[" + ReflectUtils.getField(adBaseInfo, "adOperationType") + "](" + ReflectUtils.getField(adConversionInfo, "h5Type") + ")" + ReflectUtils.getField(adBaseInfo, "corporationName") + "-" + ReflectUtils.getField(adBaseInfo, "productName");
                        ret.put("a", ReflectUtils.getField(adConversionInfo, "h5Url"));
                        ret.put("b", name);
                        ret.put("f", 0);
                    }
                } catch (Throwable tr) {
                    // Any reflection or cast failure discards the whole summary.
                    return null;
                }
            }

            return ret;
        }
    }

    static private void logMessage(String message) {
        // Every adapter message goes out at error level with the "[da] ks" prefix.
        DebugLog.logError("[da] ks " + message);
    }

    /**
     * Interstitial placement that keeps the first loaded ad and shows it with sound enabled.
     */
    private class KsInterstitialData extends KsInterstitialBase {
        private KsInterstitialAd interstitialAd;

        KsInterstitialData(String id) {
            super(id);
        }

        @Override
        void scheduleTimeout(int timeout) {
            super.scheduleTimeout(timeout);

            // super runs first to arm the timeout; only then is the SDK request issued.
            KsScene scene = new KsScene.Builder(adId).build();
            KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
                @Override
                public void onError(final int code, String msg) {
                    logMessage("load err " + adKey + " " + code + " msg:" + msg);
                    notifyLoadFail(msg);
                }

                @Override
                public void onRequestResult(int adNumber) {
                    logMessage("load " + adKey + " r:" + adNumber);
                }

                @Override
                public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
                    logMessage("load ok" + adKey);
                    // Only the first ad is used; a null or empty list counts as a failure.
                    if (list != null && list.size() > 0) {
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
            loadCallback = null;
            // Without a play callback, or when no ad was kept, nothing is shown.
            if (playCallback != null && interstitialAd != null) {

                interstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        logMessage("onAdClicked " + adKey);
                        notifyClick();
                    }

                    @Override
                    public void onAdClosed() {
                        logMessage("onAdClosed " + adKey);
                        // Both onAdClosed and onPageDismiss may fire. Nulling the callback after
                        // the first close keeps onClose to one call.
                        if (playCallback != null) {
                            playCallback.onClose(2, "", getLoadData());
                            playCallback = null;
                        }
                    }

                    @Override
                    public void onAdShow() {
                        logMessage("onAdShow " + adKey);
                        markPlayStarted();
                    }

                    @Override
                    public void onPageDismiss() {
                        logMessage("onPageDismiss " + adKey);
                        if (playCallback != null) {
                            playCallback.onClose(2, "", getLoadData());
                            playCallback = null;
                        }
                    }

                    @Override
                    public void onSkippedAd() {
                        logMessage("onSkippedAd " + adKey);
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        logMessage("onVideoPlayEnd " + adKey);
                    }

                    @Override
                    public void onVideoPlayError(int code, int extra) {
                        logMessage("onVideoPlayError " + adKey + " " + code + ":" + extra);
                        if (playCallback != null) {
                            // A play error closes with result 7 and the message "code:extra".
                            playCallback.onClose(7, code + ":" + extra, getLoadData());
                            playCallback = null;
                        }
                    }

                    @Override
                    public void onVideoPlayStart() {
                        logMessage("onVideoPlayStart " + adKey);
                    }
                });
                interstitialAd.showInterstitialAd(activity, new KsVideoPlayConfig.Builder().videoSoundEnable(true).build());
            }
        }
    }

    /**
     * Feed placement rendered as a View in the shared express container, scaled to the requested
     * width.
     */
    private class KsFeedData extends KsFeedBase {
        KsFeedAd feedAd;
        private int adWidth;
        private int offsetX, offsetY;

        KsFeedData(int w, int h, String id) {
            super(id);
            this.adWidth = w;
        }

        @Override
        void scheduleTimeout(int timeout) {
            super.scheduleTimeout(timeout);

            // Requests a single ad.
            KsScene scene = new KsScene.Builder(adId).adNum(1).build();

            KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
                @Override
                public void onError(final int code, String msg) {
                    logMessage("load err " + adKey + " " + code + " msg:" + msg);
                    notifyLoadFail(msg);
                }

                @Override
                public void onFeedAdLoad(List<KsFeedAd> adList) {
                    logMessage("load succ " + adKey);
                    if (adList != null && !adList.isEmpty()) {
                        feedAd = adList.get(0);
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
                    // the pivot at top centre. For example, w equal to half of AdSize.width
                    // gives a scale of 0.5.
                    float rate = ((float) this.adWidth) / AdSize.width;

                    // The pivot keeps the scaled ad anchored to the top edge and centred
                    // horizontally.
                    ViewGroup container = viewSupport.getExpressContainer();
                    container.setPivotY(0);
                    container.setPivotX(AdSize.width / 2);
                    container.setScaleX(rate);
                    container.setScaleY(rate);
                    params.topMargin = offsetY;

                    // The container is shown before the listener is attached and the view added.
                    showContainer(10, params);

                    feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            logMessage("onAdClicked " + adKey);
                            notifyClick();
                        }

                        @Override
                        public void onAdShow() {
                            logMessage("onAdShow " + adKey);
                            markPlayStarted();
                        }

                        @Override
                        public void onDislikeClicked() {
                            logMessage("onDislikeClicked " + adKey);
                            // Dislike closes the slot with result 2, which also reports to the
                            // play callback through clearContainer.
                            clearContainer(10, 2, "close2");
                        }

                        @Override
                        public void onDownloadTipsDialogShow() {
                            logMessage("onDownloadTipsDialogShow " + adKey);
                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {
                            logMessage("onDownloadTipsDialogDismiss " + adKey);
                        }
                    });
                    addViewToContainer(10, feedView);
                    // close the feed if it has not started showing within 3 seconds
                    DAManager.getInstance().getHandler().postDelayed(this::onTimeout, 3000);
                } else {
                    // No ad was kept: the feed slot closes with result 8 and "play_err".
                    clearContainer(10, 8, "play_err");
                }
            }
        }
    }

    /**
     * Full-screen video placement that acts as its own interaction listener. The flags it gathers
     * choose the close result. Type 9 plays in landscape.
     */
    private class KsFullScreenData extends KsFullScreenBase {
        KsFullScreenVideoAd fullScreenAd;

        KsFullScreenData(int type, String key) {
            super(type, key);
            // Type 9 uses landscape play.
            landscape = (type == 9);
        }

        @Override
        Object getRawData() {
            return fullScreenAd;
        }

        @Override
        void scheduleTimeout(int timeout) {
            super.scheduleTimeout(timeout);

            KsScene scene = new KsScene.Builder(adId).build();
            // Each listener method calls super first, so the base logging runs for every load
            // outcome.
            KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsFullScreenLoadListener() {
                @Override
                public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {
                    super.onFullScreenVideoAdLoad(adList);
                    DAManager.logElapsed("ks_fullLoad", loadStartTime);
                    logMessage(adId + " full load");
                    if (adList != null && adList.size() > 0) {
                        fullScreenAd = adList.get(0);
                        notifyLoadSuccess();
                    } else {
                        // An empty list is routed through onError, so it is logged and then fails
                        // as "adList null".
                        onError(-1, "adList null");
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    logMessage(adId + " full load err:" + code + msg);
                    notifyLoadFail(msg);
                }
            });
        }

        @Override
        void onLoadReady() {
            if (playCallback != null) {
                ChannelChecker.logFullScreen(101, "p", this);
                // An ad that is missing or no longer enabled closes with result 8, "err state" and
                // no summary.
                if (fullScreenAd != null && fullScreenAd.isAdEnable()) {
                    fullScreenAd.setFullScreenVideoAdInteractionListener(this);
                    // A null config leaves the SDK's default orientation.
                    KsVideoPlayConfig config = null;
                    if (landscape) {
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
            // Reports a click event with the cacheTime set in play.
            DAManager.getInstance().reportEvent(cacheTime, 1, null);
            notifyClick();
        }

        @Override
        public void onPageDismiss() {
            super.onPageDismiss();
            logMessage(adId + " full close");
            if (playCallback != null) {
                // Skipped gives 3; otherwise completed gives 2, started but not finished gives 7,
                // and never started gives 4. A video that started and ended without a skip gives
                // 2.
                playCallback.onClose(cancelled ? 3 :
                        completed ? 2 : (playing ? 7 :
                                4), errorInfo, getLoadData());
                playCallback = null;
            }
        }

        @Override
        public void onVideoPlayError(int code, int extra) {
            super.onVideoPlayError(code, extra);
            logMessage(adId + " full err" + code + " extra:" + extra);
            // Stored for the close message rather than reported at once.
            errorInfo = code + "." + extra;
        }

        @Override
        public void onSkippedVideo() {
            super.onSkippedVideo();
            cancelled = true;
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
            completed = true;
        }
    }

    /**
     * Reward video placement that attaches user and timing data to its request and acts as its own
     * interaction listener. Type 8 plays in landscape.
     */
    private class KsRewardData extends RewardVideoInteractionListener {
        private KsRewardVideoAd rewardAd;
        private String uToken;
        private long rewardStartTime = 0;
        /**
         * Starts at 1 and becomes 2 in onRewardVerify. It prefixes the close message as "[1]" or
         * "[2]".
         */
        private int rewardStatus = 1;
        /**
         * The ts given at creation. It is sent as S and becomes rewardStartTime.
         */
        private long timestamp;

        KsRewardData(int type, String key, long ts) {
            super(type, key);
            timestamp = ts;
            landscape = (type == 8);
        }

        @Override
        Object getRawData() {
            return rewardAd;
        }

        @Override
        JSONObject getExtraData() {
            // Extra data exists only after a load request has been made, because rewardStartTime
            // is set in scheduleTimeout. A zero timestamp still returns null.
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

            // Orientation 2 is used for landscape (type 8), 1 otherwise.
            KsScene.Builder scene = new KsScene.Builder(adId).screenOrientation(landscape ? 2 : 1);
            // The OAID and the JSON {t, ct, S} are attached to the request as reward
            // callback data. These are the same token and value that getExtraData reports.
            Map<String, String> callbackData = new HashMap<>();
            callbackData.put("thirdUserId", XFramework.getOaid());
            JSONObject ext = new JSONObject();
            try {
                // The token is read from local storage on each load. With org.json, putting a null
                // value removes the key, so t is absent when no token is stored.
                uToken = XFramework.getLocal("prop.da.uToken", null);
                rewardStartTime = timestamp;
                ext.put("t", uToken);
                ext.put("ct", adKey);
                ext.put("S", timestamp);
            } catch (JSONException e) {
            }
            callbackData.put("extraData", ext.toString());

            scene.rewardCallbackExtraData(callbackData);
            KsAdSDK.getLoadManager().loadRewardVideoAd(scene.build(), new RewardVideoLoadListener() {
                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    logMessage("reward:" + adId + " load err:" + code + msg);
                    notifyLoadFail(msg);
                }

                @Override
                public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                    super.onRewardVideoAdLoad(list);
                    DAManager.logElapsed("ks_rewardLoad", loadStartTime);
                    if (list != null && list.size() > 0) {
                        rewardAd = list.get(0);
                        notifyLoadSuccess();
                    } else {
                        // An empty list is routed through onError, which logs it and then fails
                        // the load.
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

                    if (landscape)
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
                // Completion (play end or reward verification) gives 2, a started but unfinished
                // play gives 7, and no start gives 4. Unlike full-screen there is no skip code. A
                // verified reward after a play error still closes with 2 and a message such as
                // "[2]code.extra".
                playCallback.onClose(completed ? 2 : (playing ? 7 : 4), "[" + rewardStatus + "]" + errorInfo, getLoadData());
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
            // Verification counts as completion even without a play-end event.
            rewardStatus = 2;
            completed = true;
            logMessage("reward:" + adId + " succ");
        }

        @Override
        public void onVideoPlayEnd() {
            super.onVideoPlayEnd();
            logMessage("reward:" + adId + " end");
            completed = true;
        }

        @Override
        public void onVideoPlayError(int code, int extra) {
            super.onVideoPlayError(code, extra);
            logMessage("reward:" + adId + " err" + code + " extra:" + extra);
            errorInfo = code + "." + extra;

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
        // For the feed slot, the current feed's play callback is also told once. The feed is then
        // forgotten, so its pending onTimeout finds currentFeed changed and does nothing.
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
