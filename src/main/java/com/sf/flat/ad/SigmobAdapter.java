/*
 * Adapts the SDK's splash, rewarded video and interstitial ads to the delegate contract, keeping
 * at most one PendingAd per ad key in pendingAds. preload builds an ad with createAd, parks the
 * caller as loadCallback and starts the SDK load through scheduleTimeout. play takes the ad out of
 * the map, or creates one, installs playCallback, and either shows it at once through onLoadReady
 * if already loaded or starts its load. Each PendingAd subclass also acts as the SDK listener and
 * turns SDK events into notify and onClose calls on those callbacks. Splash ads are also tracked
 * in splashAd, so closeSplash and onRestart can clear the splash container and report the close.
 */
package com.sf.flat.ad;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.bidding.WindBiddingInterstitialAd;
import com.sigmob.windad.bidding.WindBiddingRewardedAd;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdListener;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SigmobAdapter extends BaseAdAdapter {

    @Override
    public String getVer() {
        return WindAds.getVersion();
    }

    @Override
    public void init(Context context, int loadTimeout, int expireTimeout, String appId, String appKey, Runnable run) {
        // configure runs before the fallback below, so the stored fields keep the arguments as
        // passed, while the SDK receives the resolved values.
        super.configure(context, loadTimeout, expireTimeout, appId, appKey);
        // An empty argument falls back to the value saved by an earlier init, then to the string
        // resource of the same name; a non-empty one is saved for later calls.
        if (TextUtils.isEmpty(appId)) {
            appId = XFramework.getLocal("sigmobAppId", Utils.getStringResource(context, "sigmobAppId"));
        }else{
            XFramework.putLocal("sigmobAppId", appId);
        }
        if (TextUtils.isEmpty(appKey)) {
            appKey = XFramework.getLocal("sigmobAppKey", Utils.getStringResource(context, "sigmobAppKey"));
        }else{
            XFramework.putLocal("sigmobAppKey", appKey);
        }
        // The key itself is not logged; the log only shows whether it is set, as "***".
        log("initSDK " + appId + ":" + (TextUtils.isEmpty(appKey) ? "" : "***") + " ldTO:" + loadTimeout + " expTO:" + expireTimeout + " --" + WindAds.getVersion());
        WindAds.sharedAds().startWithOptions(context, new WindAdOptions(appId, appKey,false));
        // Marked as initialized as soon as startWithOptions returns, with no SDK callback awaited;
        // run, if given, then runs on the calling thread.
        initialized = true;
        if (run != null) {
            run.run();
        }
    }

    @Override
    public void onRestart() {
        // Every pending callback is dropped without being called, so no result reaches loads or
        // plays in flight at restart; the ads themselves stay in pendingAds.
        for (Map.Entry<String, PendingAd> entry : pendingAds.entrySet()) {
            DABaseData pending = entry.getValue();
            if (pending.loadCallback != null) {
                log("onRestart !preloadCB:" + pending.adKey);
                pending.loadCallback = null;
            }
            if (pending.playCallback != null) {
                log("onRestart !playCB:" + pending.adKey);
                pending.playCallback = null;
            }
        }
        // An active splash is then cleared and its player gets onClose(2, "restart").
        closeSplash(2, "restart");
    }

    @Override
    public String getBuyerId() {
        return null;
    }

    @Override
    public void closeDraw() {
        //什么也不做
    }

    @Override
    public void closePlay() {
        // Only the splash is closed here; rewarded and interstitial ads shown by the SDK are not
        // touched.
        closeSplash(2, "close");
    }

    @Override
    public void closePlay2(int adType, String message) {
        // The override reports a close only for type 4, so for other types this just empties that
        // type's container.
        clearContainer(adType, 2, "close");
    }

    @Override
    public void dropPreload(int adType, String adKey) {
        // Once removed and stripped of callbacks, later SDK events for this ad reach an object
        // with no callbacks and report nothing.
        PendingAd pa = pendingAds.remove(adKey);
        if (pa != null) {
            log("dropPreload succ :" + adKey);
            pa.loadCallback = null;
            pa.playCallback = null;
        } else {
            log("!! dropPreload fail :" + adKey);
        }
    }

    @Override
    public boolean isPreloaded(int adType, String adKey) {
        PendingAd pa = pendingAds.get(adKey);
        if (pa != null) {
            // An expired entry is removed and its waiting preload caller gets
            // onLoadFail("expire"); otherwise the result is loaded, so an entry still loading
            // returns false.
            if (pa.isExpired(expireTimeout)) {
                if (pa.loadCallback != null) {
                    pa.loadCallback.onLoadFail("expire", pa.getExtraData());
                    pa.loadCallback = null;
                }
                pendingAds.remove(adKey);
                log("[false] isPreloaded :" + adKey + " Expired, remove");
                return false;
            }
            log("[true] isPreloaded :" + adKey);
            return pa.loaded;
        }
        return false;
    }
    /**
     * Keyed by ad key; a played ad is removed by play, so entries here are preloads only.
     */
    private Map<String, PendingAd> pendingAds = new HashMap<>();

    private void closeSplash(int closeBy, String callbackWord) {
        clearContainer(4, closeBy, callbackWord);
    }

    /**
     * After the base empties and detaches the container, a type 4 close reports onClose(closeBy,
     * callbackWord) to the splash player and forgets splashAd. A second close therefore finds
     * nothing and reports nothing.
     */
    @Override
    void clearContainer(int adType, int closeBy, String callbackWord) {
        super.clearContainer(adType, closeBy, callbackWord);
        switch (adType) {
            case 4:
                if (splashAd != null) {
                    if (splashAd.playCallback != null) {
                        splashAd.playCallback.onClose(closeBy, callbackWord, splashAd.getLoadData());
                        splashAd.playCallback = null;
                    }
                    splashAd.windSplashAd = null;
                    splashAd = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void play(int adType, final String sigmobKey, final IDaCallback callback, String extra, long cacheTime, long ecpm,
                     boolean replay, int check) {
        // remove means a played ad never stays cached: playing the same key again with no new
        // preload creates a fresh ad.
        PendingAd ad = pendingAds.remove(sigmobKey);
        if (ad == null) {
            ad = createAd(adType, sigmobKey, extra, ecpm, null, null);
            if (ad == null) {
                // Types other than 4, 5, 6, 8 and 9 fail at once with code 8.
                callback.onClose(8, "not support", null);
                return;
            }
        }

        if (adType == 4) {
            // Recorded before any show so closeSplash can reach it; any earlier splashAd is
            // replaced without a close report.
            splashAd = (SplashAdapter) ad;
        }
        ad.cacheTime = cacheTime;
        // Clearing loadCallback hands the ad from the preload caller to the play caller; from here
        // only playCallback gets results.
        ad.loadCallback = null;
        ad.playCallback = callback;
        // An ad that is still loading matches neither branch; only its callbacks are swapped.
        if (ad.loaded) {
            ad.onLoadReady();
        } else if (!ad.loading) {
            // The load starts here, but the ad is not put back into pendingAds, so isPreloaded and
            // dropPreload no longer see it.
            ad.scheduleTimeout(loadTimeout);
        }
    }



    @Override
    public void preload(int adType, final String sigmobKey, final IDaCallback callback, String extra, long ecpm,
                        String biddingAdapter, String uuidToken) {
        //清理掉既未在加载中、也未加载完成的广告
        Iterator<Map.Entry<String, PendingAd>> iter = pendingAds.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, PendingAd> entry = iter.next();
            PendingAd ad = entry.getValue();
            if (ad != null && !ad.loading && !ad.loaded) {
                log("remove preload:" + ad.adKey + " type:" + ad.adType);
                iter.remove();
            }
        }

        // Any entry left after pruning is loading or loaded, and both cases return below without
        // starting a second load.
        PendingAd ad = pendingAds.get(sigmobKey);
        if (ad != null) {
            if (ad.loaded) {
                // A ready ad answers at once; its stored loadCallback is left unchanged.
                callback.onLoadSuccess(ad.getLoadData(), ad.getExtraData());
                return;
            }
            if (ad.loading) {
                // The new callback replaces the earlier one, which then hears nothing more from
                // this load.
                ad.loadCallback = callback;
                return;
            }
        }

        // A new ad is built for the key, which has no usable entry at this point.
        ad = createAd(adType, sigmobKey, extra, ecpm, biddingAdapter, uuidToken);
        if (ad == null) {
            callback.onLoadFail("not support", null);
            return;
        }

        // The callback is set before scheduleTimeout starts the SDK load, so an early SDK event
        // already finds it.
        ad.loadCallback = callback;
        ad.scheduleTimeout(loadTimeout);
        pendingAds.put(sigmobKey, ad);

    }

    /**
     * Rewarded types 5 and 8 and interstitial types 6 and 9 take the bidding variant when
     * biddingAdapter is non-null. ecpm reaches rewarded ads as price and bidding interstitials as
     * bidFloor; the plain interstitial and the splash ignore it. Any other type gives null.
     */
    private PendingAd createAd(int adType, final String sigmobKey, String extra, long ecpm, String biddingAdapter, String uuidToken) {
        switch (adType) {
            case 4:
                return new SplashAdapter(sigmobKey);
            case 5:
            case 8:
                if (biddingAdapter != null) {
                    return new BiddingRewardVideoAdapter(adType, sigmobKey, ecpm,biddingAdapter, uuidToken);
                }
                return new RewardVideoAdapter(adType,sigmobKey,ecpm);
            case 6:
            case 9:
                if (biddingAdapter != null) {
                    return new BiddingInterstitialAdapter(adType, sigmobKey, ecpm, biddingAdapter, uuidToken);
                }
                return new InterstitialAdapter(adType, sigmobKey);
        }
        return null;
    }

    private class RewardVideoAdapter extends RewardVideoListener {

        RewardVideoAdapter(int adType, String sigmobKey, long ecpm) {
            super(adType, sigmobKey, ecpm, null, null);
        }
        private WindRewardedVideoAd rewardVideoAd;

        /**
         * Shows only if a player is waiting and the SDK says the ad is ready; otherwise the player
         * gets onClose(8) and is detached. With no player, only the preload callback is dropped.
         */
        @Override
            void onLoadReady() {
                loadCallback = null;
                if (playCallback != null) {
                    if (this.rewardVideoAd != null && this.rewardVideoAd.isReady()) {
                        rewardVideoAd.show(activity, null);
                    } else {
                        playCallback.onClose(8, "play not loaded ad", null);
                        playCallback = null;
                    }
                }
            }
        @Override
        void scheduleTimeout(int loadTimeout) {
            super.scheduleTimeout(loadTimeout);
            // uToken is read again at each load, and bidPrice copies price, so getExtraData stays
            // null until a load starts. For example, ecpm 150 becomes price 150, then bidPrice
            // 150, giving extra data {"S":150,"t":uToken}.
            uToken = XFramework.getLocal("prop.da.uToken", null);
            bidPrice = price;
            Map<String, Object> options = new HashMap<>();
            options.put("t", uToken);
            // The ad key also serves as the placement id.
            options.put("ct", adKey);
            options.put("S", price);
            // The plain request sends the three values as a flat options map; the bidding request
            // sends the same values as one JSON string under "extraInfo".
            WindRewardAdRequest request = new WindRewardAdRequest(adKey, XFramework.getOaid(), options);
            rewardVideoAd = new WindRewardedVideoAd(activity, request);
            rewardVideoAd.setWindRewardedVideoAdListener(this);
            rewardVideoAd.loadAd();
        }
        @Override
        JSONObject getLoadData() {return null;}
    }

    private class BiddingRewardVideoAdapter extends RewardVideoListener {
        private WindBiddingRewardedAd biddingRewardVideoAd;

        @Override
        JSONObject getLoadData() {return null;}

        BiddingRewardVideoAdapter(int adType, String sigmobKey, long ecpm, String biddingAdapter, String uuidToken) {
            super(adType, sigmobKey, ecpm, biddingAdapter, uuidToken);
        }

        @Override
        void onLoadReady() {
            loadCallback = null;
            if (playCallback != null) {
                if (this.biddingRewardVideoAd != null && this.biddingRewardVideoAd.isReady()) {
                    biddingRewardVideoAd.show(activity, null);
                } else {
                    playCallback.onClose(8, "play not loaded ad", null);
                    playCallback = null;
                }
            }
        }
        @Override
        void scheduleTimeout(int loadTimeout) {
            super.scheduleTimeout(loadTimeout);
            uToken = XFramework.getLocal("prop.da.uToken", null);
            bidPrice = price;
            Map<String, Object> options = new HashMap<>();
            JSONObject extraInfo = new JSONObject();
            try {
                extraInfo.put("t", uToken);
                extraInfo.put("ct", adKey);
                extraInfo.put("S", price);
            } catch (JSONException ignore) {}
            // The SDK receives the JSON text, not the JSONObject.
            options.put("extraInfo", extraInfo.toString());
            WindRewardAdRequest request = new WindRewardAdRequest(adKey, XFramework.getOaid(), options);
            biddingRewardVideoAd = new WindBiddingRewardedAd(activity, request);
            biddingRewardVideoAd.setWindRewardedVideoAdListener(this);
            // loadAd receives adAdapterClass, which is the biddingAdapter string passed to
            // preload.
            biddingRewardVideoAd.loadAd(adAdapterClass);
        }
    }

    /**
     * The SDK listener for both rewarded adapters, and it also holds the bid fields; subclasses
     * own the SDK ad object and the show.
     */
    private static class RewardVideoListener extends PendingAd implements WindRewardedVideoAdListener {

        public RewardVideoListener(int adType, String sigmobKey, long ecpm, String biddingAdapter, String uuidToken) {
            super(adType, sigmobKey);
            this.price = ecpm;
            this.adAdapterClass = biddingAdapter;
            this.bidToken = uuidToken;
        }

        String adAdapterClass;
        String uToken;
        long bidPrice = 0;
        long price;
        String bidToken;

        @Override
        JSONObject getExtraData() {
            // bidPrice is 0 before scheduleTimeout copies price, or when ecpm was 0, and then no
            // extra data is sent. "bt" is added only when a bid token was given.
            if (bidPrice == 0) {
                return null;
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("S", bidPrice);
                obj.put("t", uToken);
                if (bidToken != null) {
                    obj.put("bt", bidToken);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public void onVideoAdClicked(String placementId) {
            log("reward click:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId));
            notifyClick();
        }

        @Override
        public void onVideoAdClosed(WindRewardInfo rewardInfo, String placementId) {
            // completed is only logged here; the close code comes from the SDK's rewardInfo, 2
            // when the reward is complete and 8 "unknown" otherwise.
            log("reward close:[" + adAdapterClass + "]" + adKey + "bComplete: " +completed+ " vs " +rewardInfo.isComplete());
            if (playCallback != null) {
                if (rewardInfo.isComplete()) {
                    playCallback.onClose(2, "", getLoadData());
                } else {
                    playCallback.onClose(8, "unknown", getLoadData());
                }
                // Nulled so a later close or play error cannot report to the same caller twice.
                playCallback = null;
            }
        }

        @Override
        public void onVideoAdLoadError(WindAdError error, String placementId) {
            log("reward load err:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId) + " err:" + errorMessage(error));
            notifyLoadFail(errorMessage(error));
        }

        @Override
        public void onVideoAdLoadSuccess(String placementId) {
            log("reward cache ok:[" + adAdapterClass + "]" + adKey + " " + (adKey.equals(placementId) ? "" : "!! vs" + placementId));
            notifyLoadSuccess();
        }

        @Override
        public void onVideoAdPlayEnd(String placementId) {
            completed = true;
            log("reward complete:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId));
        }

        @Override
        public void onVideoAdPlayError(WindAdError error, String placementId) {
            log("reward play err:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId) + " err:" + errorMessage(error));
            // A play error goes to the player if one is set, otherwise to the preload caller as a
            // load failure with the bid data; at most one of them is told.
            if (playCallback != null) {
                playCallback.onClose(7, errorMessage(error), null);
                playCallback = null;
            } else if (loadCallback != null) {
                loadCallback.onLoadFail(errorMessage(error), getExtraData());
                loadCallback = null;
            }
        }

        @Override
        public void onVideoAdPlayStart(String placementId) {
            log("reward show:[" + adAdapterClass + "]" + adKey + " " + (adKey.equals(placementId) ? "" : "!! vs" + placementId));
            markPlayStarted();
        }

        @Override
        public void onVideoAdPreLoadFail(String placementId) {
            log("reward load err:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId));
            notifyLoadFail("unknown");
        }

        /**
         * Only logged; load success is reported through onVideoAdLoadSuccess.
         */
        @Override
        public void onVideoAdPreLoadSuccess(String placementId) {
            log("reward load ok:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId));
        }
    }


    private class InterstitialAdapter extends InterstitialListener {

        private WindInterstitialAd interstitialAd;

        InterstitialAdapter(int adType, String sigmobKey) {
            super(adType,sigmobKey, null,null);
        }

        @Override
        void onLoadReady() {
            loadCallback = null;
            if (playCallback != null) {
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.show(activity, null);
                } else {
                    playCallback.onClose(8, "play not loaded ad", null);
                    playCallback = null;
                }
            }
        }
        @Override
        void scheduleTimeout(int loadTimeout) {
            super.scheduleTimeout(loadTimeout);
            // The plain interstitial sends no options map and no bid data with its request.
            WindInterstitialAdRequest request = new WindInterstitialAdRequest(adKey, XFramework.getOaid(), null);
            interstitialAd = new WindInterstitialAd(activity, request);
            interstitialAd.setWindInterstitialAdListener(this);
            interstitialAd.loadAd();
        }
    }



    private class BiddingInterstitialAdapter extends InterstitialListener {

        BiddingInterstitialAdapter(int adType, String sigmobKey, long ecpm, String biddingAdapter, String uuidToken) {
            super(adType, sigmobKey, biddingAdapter, uuidToken);
            this.bidFloor = ecpm;
        }

        private WindBiddingInterstitialAd biddingInterstitialAd;
        long startTime = 0;
        String uToken;
        long bidFloor;

        @Override
        JSONObject getExtraData() {
            // Extra data exists only after scheduleTimeout has copied bidFloor into startTime and
            // a bid token was given; that value goes out under "S", as for rewarded ads.
            if (startTime == 0 || bidToken == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("S", startTime);
                obj.put("t", uToken);
                obj.put("bt", bidToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        void onLoadReady() {
            loadCallback = null;
            if (playCallback != null) {
                if (biddingInterstitialAd != null && biddingInterstitialAd.isReady()) {
                    biddingInterstitialAd.show(activity, null);
                } else {
                    playCallback.onClose(8, "play not loaded ad", null);
                    playCallback = null;
                }
            }
        }
        @Override
        void scheduleTimeout(int loadTimeout) {
            super.scheduleTimeout(loadTimeout);
            uToken = XFramework.getLocal("prop.da.uToken", null);
            // startTime takes the ecpm given to createAd, so an ecpm of 0 also means no extra
            // data.
            startTime = bidFloor;

            WindInterstitialAdRequest request = new WindInterstitialAdRequest(adKey, XFramework.getOaid(), null);
            biddingInterstitialAd = new WindBiddingInterstitialAd(activity, request);
            biddingInterstitialAd.setWindInterstitialAdListener(this);
            // Like the bidding rewarded ad, the load receives adAdapterClass.
            biddingInterstitialAd.loadAd(adAdapterClass);
        }
    }

    /**
     * The SDK listener for both interstitial adapters; unlike the rewarded listener, it decides
     * the close code from its own completed flag.
     */
    private static class InterstitialListener extends PendingAd implements WindInterstitialAdListener{

        InterstitialListener(int adType, String sigmobKey, String adapterClass, String uuidToken) {
            super(adType, sigmobKey);
            this.adAdapterClass = adapterClass;
            this.bidToken = uuidToken;
        }
        String adAdapterClass;
        String bidToken;

        @Override
        public void onInterstitialAdClicked(String placementId) {
            log("click:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId));
            notifyClick();
        }

        @Override
        public void onInterstitialAdClosed(String placementId) {
            log("close:[" + adAdapterClass + "]" + adKey + "bComplete:" +completed);
            if (playCallback != null) {
                // completed is set by onInterstitialAdPlayEnd. A close before play end reports code
                // 8, not a normal close (2).
                if (completed) {
                    playCallback.onClose(2, "", getLoadData());
                } else {
                    playCallback.onClose(8, "unknown", getLoadData());
                }
                playCallback = null;
            }
        }

        @Override
        public void onInterstitialAdLoadError(WindAdError windAdError, String placementId) {
            log("load err:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId) + " err:" + errorMessage(windAdError));
            notifyLoadFail(errorMessage(windAdError));
        }

        @Override
        public void onInterstitialAdLoadSuccess(String placementId) {
            log("cache ok:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId));
            notifyLoadSuccess();
        }

        @Override
        public void onInterstitialAdPlayEnd(String placementId) {
            log("complete:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId));
            completed = true;
        }

        @Override
        public void onInterstitialAdPlayError(WindAdError error, String placementId) {
            log("play err:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId) + " err:" + errorMessage(error));
            if (playCallback != null) {
                // Same routing as for rewarded ads: the player first, else the preload caller, and
                // never both.
                playCallback.onClose(7, errorMessage(error), null);
                playCallback = null;
            } else if (loadCallback != null) {
                loadCallback.onLoadFail(errorMessage(error), getExtraData());
                loadCallback = null;
            }
        }

        @Override
        public void onInterstitialAdPlayStart(String placementId) {
            log("show:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId));
            markPlayStarted();
        }

        @Override
        public void onInterstitialAdPreLoadFail(String placementId) {
            log("load err:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId));
            notifyLoadFail("unknown");
        }

        @Override
        public void onInterstitialAdPreLoadSuccess(String placementId) {
            // Only logged; onInterstitialAdLoadSuccess reports the load.
            log("load ok:[" + adAdapterClass + "]" + adKey + " " +
                    (adKey.equals(placementId) ? "" : "!! vs" + placementId));
        }
    }





    /**
     * The splash currently played, set in play and cleared only by the type 4 branch of
     * clearContainer.
     */
    private SplashAdapter splashAd;
    private class SplashAdapter extends PendingAd implements WindSplashADListener {

        SplashAdapter(String sigmobKey) {
            super(4, sigmobKey);
        }

        WindSplashAD windSplashAd;
        
        @Override
        void onLoadReady() {
            // Unlike the other adapters, this does not clear loadCallback. When ready, it attaches
            // the splash container at full size and has the SDK render into that same container.
            if (isAdReady()) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                showContainer(4, params);
                windSplashAd.showAd(viewSupport.getSplashContainer());
            } else {
                if (playCallback != null) {
                    playCallback.onClose(8, "play not loaded ad", null);
                    playCallback = null;
                }
            }
        }
        
        @Override
        void scheduleTimeout(int loadTimeout) {
            super.scheduleTimeout(loadTimeout);
            // Loading and showing are split: loadAdOnly fetches the ad here, and showAd in
            // onLoadReady displays it later.
            WindSplashAdRequest request = new WindSplashAdRequest(adKey, XFramework.getOaid(), null);
            request.setDisableAutoHideAd(false);
            request.setFetchDelay(2);
            windSplashAd = new WindSplashAD(activity, request, this);

            windSplashAd.loadAdOnly();
        }
        
        boolean isAdReady() {
            // Throws if called before scheduleTimeout has created windSplashAd.
            return windSplashAd.isReady();
        }
        
        @Override
        public void onSplashAdClicked() {
            log("sph landscape");
            notifyClick();
        }

        @Override
        public void onSplashAdFailToLoad(WindAdError error, String placementId) {
            log("sph load fail:" + adKey + " "
                    + (adKey.equals(placementId) ? "" : ("!! vs" + placementId))
                    + " " + errorMessage(error));
            notifyLoadFail(errorMessage(error));
        }

        @Override
        public void onSplashAdSuccessLoad() {
            log("sph load ok:" + adKey);
            notifyLoadSuccess();
        }

        @Override
        public void onSplashAdSuccessPresent() {
            log("sph show");
            markPlayStarted();
        }

        @Override
        public void onSplashClosed() {
            log("sph close");
            // Reports a normal close (2) but leaves the container and splashAd in place; those are
            // cleared only through clearContainer.
            if (playCallback != null) {
                playCallback.onClose(2, "", null);
                playCallback = null;
            }
        }
    }

    /**
     * The ad key is stored in the inherited adKey field. Every log and SDK request in this
     * adapter reads it from there.
     */
    private static class PendingAd extends DABaseData {
        PendingAd(int type, String sigmobKey) {
            super(type);
            this.adKey = sigmobKey;
        }
    }

    private static String errorMessage(WindAdError error) {
        // A null error yields an empty message; otherwise the SDK's own message is used, except
        // for the code checked below.
        if (error == null) return "";
        // 200000：无广告填充
        if (error.getErrorCode() == 200000) {
            return "无广告";
        }
        return error.getMessage();
    }

    private static void log(String msg) {
        // Every adapter log, whatever its kind, goes out at error level with a fixed prefix.
        DebugLog.logError("sigmob " +msg);
    }
}
