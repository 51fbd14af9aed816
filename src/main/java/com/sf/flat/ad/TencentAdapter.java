/*
 * Bridges the framework's generic ad calls to the Tencent ad SDK for splash, banner, interstitial,
 * reward-video and native express ads. preload builds a slot object for the ad type, starts its
 * SDK load and keeps it in a map keyed by slot id until play removes it. play reuses that slot or
 * builds one on the spot, and for banner, splash and express ads also keeps it in a dedicated
 * field so clearContainer can later close and release it. Each slot is the SDK listener for its
 * own ad and turns SDK events into load, play, click and close reports through the inherited
 * helpers. Bid ECPM calls reach only slots still held in the map.
 */
package com.sf.flat.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.ReflectUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentAdapter extends BaseAdAdapter {
	/**
	 * Slots that have been preloaded but not yet played, keyed by slot id; play removes the entry,
	 * so a slot handed to play is no longer visible to preload, isPreloaded or the bid calls.
	 */
	private Map<String, AdSlot2> slots = new HashMap<>();
	/**
	 * The splash, express and banner slot currently being played, if any; set by play and emptied
	 * by clearContainer. Interstitial and reward-video slots are never stored in a field like
	 * these, so closeAll and clearContainer cannot report their close.
	 */
	private SplashSlot splashSlot;
	private ExpressSlot expressSlot;
	private BannerSlot bannerSlot;

	/**
	 * Clears the three ad types that own a slot field, banner (2), native express (10) and splash
	 * (4), all with the same close code and reason.
	 */
	private void closeAll(int closeType, String reason) {
		clearContainer(2, closeType, reason);
		clearContainer(10, closeType, reason);
		clearContainer(4, closeType, reason);
	}

	/**
	 * Maps the numeric ad type to a slot class: 4 splash, 2 banner, 3 interstitial, 10 native
	 * express, 5 and 8 reward video; any other type yields null, which callers turn into a "not
	 * support" report. Banner needs iw, ih and it in the extra JSON and express needs w and h; a
	 * missing key or unparsable extra also yields null. Building a slot creates the SDK ad object
	 * but does not start loading it.
	 */
	private AdSlot2 createSlot(final int adType, final String slotId,
							   final String extra, final long ts,
							   final String token, final String bType) {
		switch (adType) {
			default:
				return null;
			case 4:
				return new SplashSlot(slotId, ts, token, bType);
			case 2:
				// w and h are declared in the shared switch block, so case 10 reuses them for its
				// own "w" and "h" keys.
				int w = 0, h = 0, itv = 0;
				try {
					JSONObject js = new JSONObject(extra);
					w = js.getInt("iw");
					h = js.getInt("ih");
					itv = js.getInt("it");
				} catch (JSONException e) {
					return null;
				}
				return new BannerSlot(ts, w, h, itv, slotId, token, bType);
			case 3:
				return new InterstitialSlot(slotId, ts, token, bType);
			case 10:
				try {
					JSONObject js = new JSONObject(extra);
					w = js.getInt("w");
					h = js.getInt("h");
				} catch (JSONException e) {
					return null;
				}
				return new NativeExpressSlot(ts, w, h, slotId, token, bType);
			case 5:
			case 8:
				return new RewardVideoSlot(adType, slotId, ts, token, bType);
		}
	}

	private static void log(String msg) {
		DebugLog.logError("tencent " + msg);
	}

	@Override
	void clearContainer(int ad_type, int closeType, String reason) {
		super.clearContainer(ad_type, closeType, reason);
		switch (ad_type) {
			case 2: {
				BannerSlot banner = bannerSlot;
				if (banner != null) {
					IDaCallback playCB = banner.playCallback;
					if (playCB != null) {
						playCB.onClose(closeType, reason, banner.getLoadData());
						bannerSlot.playCallback = null;
					}
					UnifiedBannerView view = bannerSlot.bannerView;
					if (view != null) {
						view.destroy();
					}
					bannerSlot = null;
				}
				break;
			}
			case 4: {
				SplashSlot splash = splashSlot;
				if (splash != null) {
					IDaCallback playCB = splash.playCallback;
					if (playCB != null) {
						playCB.onClose(closeType, reason, splash.getLoadData());
						splashSlot.playCallback = null;
					}
					// Splash gets no destroy call; dropping the ad reference is all the release
					// done here.
					splashSlot.splashAd = null;
					splashSlot = null;
				}
				break;
			}
			case 10: {
				ExpressSlot express = expressSlot;
				if (express != null) {
					IDaCallback playCB = express.playCallback;
					if (playCB != null) {
						playCB.onClose(closeType, reason, express.getLoadData());
						expressSlot.playCallback = null;
					}
					// Destroys only the rendered express view; the loader object stays with the
					// discarded slot.
					expressSlot.destroy();
					expressSlot = null;
				}
				break;
			}
		}
	}

	@Override
	public void bidResult(int ad_type, String slot_id, int code) {
		// Bid results reach only slots still in the map; once play has removed a slot, a later
		// result for its id is ignored.
		AdSlot2 slotInfo = slots.get(slot_id);
		if (slotInfo != null) {
			slotInfo.notifyBidResult(code);
		}
	}

	@Override
	public void closeDraw() {

	}

	@Override
	public void closePlay() {
		// Closes every ad held in a slot field with close code 2 and reason "close".
		closeAll(2, "close");
	}

	@Override
	public void closePlay2(int ad_type, String message) {
		// Closes one type with close code 2; the message argument is not used.
		clearContainer(ad_type, 2, "close");
	}

	@Override
	public void dropPreload(int ad_type, String slot_id) {
		AdSlot2 slotInfo = slots.remove(slot_id);
		if (slotInfo != null) {
			log("dropPreload succ :" + slot_id);
			slotInfo.loadCallback = null;
			slotInfo.playCallback = null;
		} else {
			log("!! dropPreload fail :" + slot_id);
		}
	}

	@Override
	void addViewToContainer(int ad_type, View view) {
		super.addViewToContainer(ad_type, view);
	}

	@Override
	public int getBidEcpm(int ad_type, String slot_id) {
		AdSlot2 slotInfo = slots.get(slot_id);
		if (slotInfo != null) {
			return slotInfo.getEcpm();
		}
		return 0;
	}

	@Override
	public String getBuyerId() {
		return GDTAdSdk.getGDTAdManger().getBuyerId();
	}

	@Override
	public String getVer() {
		return SDKStatus.getIntegrationSDKVersion();
	}

	@Override
	public void init(Context context, int loadTimeout, int expireTimeout, String appId, String appKey, Runnable onInit) {
		super.configure(context, loadTimeout, expireTimeout, appId, appKey);
		if (!initialized) {
			if (TextUtils.isEmpty(appId)) {
				appId = XFramework.getLocal("tencentAppId", Utils.getStringResource(context, "tencentAppId"));
			} else {
				XFramework.putLocal("tencentAppId", appId);
			}
			log("initSDK " + appId + " ldTO:" + loadTimeout + " expTO:" + expireTimeout + " --" + SDKStatus.getIntegrationSDKVersion());
			GDTAdSdk.init(context, appId);
			initialized = true;
		}
		if (onInit != null) {
			onInit.run();
		}
	}

	@Override
	public boolean isPreloaded(int ad_type, String slot_id) {
		AdSlot2 slotInfo = slots.get(slot_id);
		if (slotInfo != null) {
			if (slotInfo.isExpired(expireTimeout)) {
				if (slotInfo.loadCallback != null) {
					slotInfo.loadCallback.onLoadFail("expire", slotInfo.getExtraData());
					slotInfo.loadCallback = null;
				}
				slots.remove(slot_id);
				log("[false] isPreloaded :" + slot_id + " Expired, remove");
				return false;
			}
			log("[true] isPreloaded :" + slot_id);
			return slotInfo.loaded;
		}
		return false;
	}

	@Override
	public void onRestart() {
		for (Iterator<Map.Entry<String, AdSlot2>> it = slots.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, AdSlot2> item = it.next();
			AdSlot2 slotInfo = item.getValue();
			if (slotInfo.loadCallback != null) {
				log("onRestart !preloadCB:" + slotInfo.adKey);
				slotInfo.loadCallback = null;
			}
			if (slotInfo.playCallback != null) {
				log("onRestart !playCB:" + slotInfo.adKey);
				slotInfo.playCallback = null;
			}
		}
		closeAll(2, "restart");
	}

	@Override
	public void play(int ad_type, String slot_id, IDaCallback playCB,
					 String extra, long cacheTs, long ts, boolean replay, int check) {
		DABaseData data = slots.remove(slot_id);
		if (data == null) {
			data = createSlot(ad_type, slot_id, extra, ts, null, null);
			if (data == null) {
				// Unsupported types or bad extra JSON close at once with code 8 and no load data.
				playCB.onClose(8, "not support", null);
				return;
			}
		}
		// Only banner, splash and express slots are recorded for later clearContainer calls.
		switch (ad_type) {
			case 2:
				bannerSlot = (BannerSlot) data;
				break;
			case 4:
				splashSlot = (SplashSlot) data;
				break;
			case 10:
				expressSlot = (ExpressSlot) data;
				// Express margins come from x and y in extra; parsing stops at the first missing
				// key, and any margin not reached keeps its earlier value, 0 for a fresh slot. For
				// example {"w":300,"h":200,"x":40} sets marginLeft to 40 and leaves marginTop
				// unchanged.
				try {
					JSONObject js = new JSONObject(extra);
					expressSlot.marginLeft = js.getInt("x");
					expressSlot.marginTop = js.getInt("y");
				} catch (JSONException ignored) {
				}
				break;
		}
		data.cacheTime = cacheTs;
		data.loadCallback = null;
		data.playCallback = playCB;
		if (data.loaded) {
			data.onLoadReady();
		} else if (!data.loading) {
			data.scheduleTimeout(loadTimeout);
		}
	}

	@Override
	public void preload(int ad_type, String slot_id, IDaCallback preloadCB,
						String extra, long ts, String token, String bType) {
		for (Iterator<Map.Entry<String, AdSlot2>> it = slots.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, AdSlot2> item = it.next();
			AdSlot2 slotInfo = item.getValue();
			if (slotInfo == null || slotInfo.loading || slotInfo.loaded) {
				continue;
			}
			log("remove preload:" + slotInfo.adKey + " type:" + slotInfo.adType);
			it.remove();
		}

		AdSlot2 slotInfo = slots.get(slot_id);
		if (slotInfo != null) {
			if (slotInfo.loaded) {
				preloadCB.onLoadSuccess(slotInfo.getLoadData(), slotInfo.getExtraData());
				return;
			} else if (slotInfo.loading) {
				slotInfo.loadCallback = preloadCB;
				return;
			}
		}
		slotInfo = createSlot(ad_type, slot_id, extra, ts, token, bType);
		if (slotInfo == null) {
			preloadCB.onLoadFail("not support", null);
			return;
		}
		// The callback is attached before scheduleTimeout, whose overrides in each slot start the
		// SDK load, and the slot enters the map after that.
		slotInfo.loadCallback = preloadCB;
		slotInfo.scheduleTimeout(loadTimeout);
		slots.put(slot_id, slotInfo);
	}

	@Override
	public void setBidEcpm(int ad_type, String slot_id, int ecpm) {
		AdSlot2 slotInfo = slots.get(slot_id);
		if (slotInfo != null) {
			slotInfo.applyBidEcpm(ecpm);
		}
	}

	/**
	 * Common base for every slot here; the bid hooks default to doing nothing and an ECPM of 0,
	 * and each concrete slot overrides them with calls on its own SDK object.
	 */
	private class AdSlot2 extends DABaseData {
		AdSlot2(int adType, String slotId) {
			super(adType);
			// The logs and the "ct" field use the slot id as the slot name.
			adKey = slotId;
		}

		void notifyBidResult(int code) {

		}

		public int getEcpm() {
			return 0;
		}

		public void applyBidEcpm(int ecpm) {
		}
	}
	
	/**
	 * Banner slot that loads a UnifiedBannerView with a refresh interval and shows it at the
	 * bottom of the banner container at full width.
	 */
	private class BannerSlot extends AdSlot2 implements UnifiedBannerADListener {
		UnifiedBannerView bannerView;
		int width, height, refreshInterval;
		private String uToken;
		/**
		 * Stays 0 until the load starts, which keeps getExtraData returning null before then.
		 */
		private long reportTime = 0;
		private long timestamp;
		private String bidType;

		BannerSlot(long ts, int w, int h,
				   int itv, String slotId, String token, String bType) {
			super(2, slotId);
			// The height keeps the iw:ih ratio at AdSize.width using integer arithmetic; for
			// example iw 640, ih 100 and a width of 1080 give 100*1080/640 = 168. iw must not be
			// 0.
			width = AdSize.width;
			height = h * width / w;
			refreshInterval = itv;
			bidType = bType;
			timestamp = ts;

			// A non-null token selects the token-taking constructor; slots that play builds on its
			// own always use the plain one.
			if (token != null) {
				bannerView = new UnifiedBannerView(activity, slotId, this, null, token);
			} else {
				bannerView = new UnifiedBannerView(activity, slotId, this);
			}
		}

		@Override
		JSONObject getExtraData() {
			if (reportTime != 0 && bidType != null) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("S", reportTime);
					jo.put("t", uToken);
					jo.put("bt", bidType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jo;
			}
			return null;
		}

		@Override
		void onLoadReady() {
			loadCallback = null;
			if (playCallback != null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM;
				showContainer(adType, params);
				addViewToContainer(adType, bannerView);
			}
		}

		@Override
		void scheduleTimeout(int loadTimeout) {
			super.scheduleTimeout(loadTimeout);
			uToken = XFramework.getLocal("prop.da.uToken", null);
			reportTime = timestamp;
			bannerView.setLayoutParams(new FrameLayout.LayoutParams(
					width,
					height));
			bannerView.setRefresh(refreshInterval);
			bannerView.loadAD();
		}

		@Override
		void notifyBidResult(int code) {
			log("banner bid r:" + code + " e:" + errorCode);
			if (code == 0) {
				bannerView.sendWinNotification(errorCode);
			} else {
				bannerView.sendLossNotification(errorCode, code, "");
			}
		}

		@Override
		public int getEcpm() {
			errorCode = bannerView.getECPM();
			return errorCode;
		}

		@Override
		public void applyBidEcpm(int ecpm) {
			if (bannerView != null) {
				bannerView.setBidECPM(ecpm);
			}
		}

		@Override
		public void onADReceive() {
			notifyLoadSuccess();
			log("onADReceive:" + adKey);
		}

		@Override
		public void onADExposure() {
			log("onADExposure:" + adKey);
			markPlayStarted();
		}

		@Override
		public void onADClosed() {
			log("onADClosed:" + adKey);
			clearContainer(adType, 2, "close2");
		}

		@Override
		public void onADCloseOverlay() {
			log("onADCloseOverlay:" + adKey);
			clearContainer(adType, 2, "close3");
		}

		@Override
		public void onADClicked() {
			log("onADClicked:" + adKey);
			notifyClick();
		}

		@Override
		public void onADLeftApplication() {
			log("onADLeftApplication:" + adKey);
		}

		@Override
		public void onADOpenOverlay() {
			log("onADOpenOverlay:" + adKey);
		}

		@Override
		public void onNoAD(AdError error) {
			log("onNoAD:" + adKey + " " + error.getErrorCode() + " msg = " + error.getErrorMsg());
			notifyLoadFail(error.getErrorMsg());
		}
	}

	/**
	 * Reward-video slot used for both type 5 and type 8; it is shown through showAD on the
	 * activity and is never stored in a slot field.
	 */
	private class RewardVideoSlot extends AdSlot2 implements RewardVideoADListener {
		private RewardVideoAD rewardVideoAd;
		private long reportTime = 0;
		private String uToken;
		private String bidType;
		private long timestamp;
		/**
		 * 1 until onReward sets it to 2; it appears in brackets at the start of every close
		 * reason.
		 */
		private int rewardState = 1;

		public RewardVideoSlot(int adType, String slotId, long ts, String token, String bType) {
			super(adType, slotId);
			timestamp = ts;
			bidType = bType;
			if (token != null) {
				rewardVideoAd = new RewardVideoAD(activity, slotId, this, true, token);
			} else {
				rewardVideoAd = new RewardVideoAD(activity, slotId, this);
			}
		}

		@Override
		Object getRawData() {
			return rewardVideoAd;
		}

		@Override
		JSONObject getLoadData() {
			Object ad = getRawData();
			if (ad == null) {
				return null;
			}
			String version = SDKStatus.getIntegrationSDKVersion();
			String[] versionParts = version.split("\\.");
			if (versionParts.length != 3) {
				return null;
			}
			int vInt = Integer.parseInt(versionParts[0]) * 100000000
					+ Integer.parseInt(versionParts[1]) * 10000
					+ Integer.parseInt(versionParts[2]);
			try {
				// The raw ad JSON sits at a different internal field path in each supported SDK version
				JSONObject jo = null;
				switch (vInt) {
					case 404001270:
						Object a = ReflectUtils.getField(ad, "a");
						if (a != null) {
							Object b = ReflectUtils.getField(a, "a");
							if (b != null) {
								Object c = ReflectUtils.getField(b, "l");
								if (c != null) {
									jo = (JSONObject) ReflectUtils.getField(c, "I");
								}
							}
						}
						break;
					case 404201290:
						a = ReflectUtils.getField(ad, "a");
						if (a != null) {
							Object b = ReflectUtils.getField(a, "b");
							if (b != null) {
								Object c = ReflectUtils.getField(b, "l");
								if (c != null) {
									jo = (JSONObject) ReflectUtils.getField(c, "L");
								}
							}
						}
						break;
					case 404301300:
						a = ReflectUtils.getField(ad, "a");
						if (a != null) {
							Object b = ReflectUtils.getField(a, "c");
							if (b != null) {
								Object c = ReflectUtils.getField(b, "o");
								if (c != null) {
									jo = (JSONObject) ReflectUtils.getField(c, "M");
								}
							}
						}
						break;
				}
				// Output keys: l holds productid as a number (0 when empty), a the URL, b "t[" +
				// show type + "]" + corporation + "-" + text, c the package name when non-empty,
				// and f the package size. For show type 3, corporation C and text T, b is
				// "t[3]C-T". A non-numeric productid makes parseLong throw, and the whole result
				// becomes null.
				if (jo != null) {
					JSONObject info = new JSONObject();
					String pid = jo.optString("productid", "0");
					String corp = jo.optString("corporation_name", "");
					String txt = jo.optString("txt", "");
					String pkgName = null;
					String url = null;
					long pkgSize = 0;

					int adShowType = jo.optInt("inner_adshowtype", 0);

					JSONObject ext = jo.optJSONObject("ext");
					// With ext present, appname replaces the top-level text unless it is empty,
					// pkg_name falls back to packagename, and pkgurl falls back to
					// customized_invoke_url; without ext the URL stays null so key a is left out,
					// while with ext key a is always written, possibly empty.
					if (ext != null) {
						txt = ext.optString("appname", "");
						if (TextUtils.isEmpty(txt)) {
							txt = jo.optString("txt", "");
						}
						pkgName = ext.optString("pkg_name", "");
						if (TextUtils.isEmpty(pkgName)) {
							pkgName = ext.optString("packagename", "");
						}
						url = ext.optString("pkgurl", "");
						if (TextUtils.isEmpty(url)) {
							url = jo.optString("customized_invoke_url", "");
						}
						pkgSize = ext.optLong("pkgsize", 0);
					}
					if (TextUtils.isEmpty(pid)) {
						info.put("l", 0);
					} else {
						info.put("l", Long.parseLong(pid));
					}
					if (url != null) {
						info.put("a", url);
					}
					info.put("b", "t[" + adShowType + "]" + corp + "-" + txt);
					if (!TextUtils.isEmpty(pkgName)) {
						info.put("c", pkgName);
					}
					info.put("f", pkgSize);

					return info;
				}
			} catch (Throwable ignored) {
			}
			return null;
		}

		@Override
		JSONObject getExtraData() {
			if (reportTime != 0) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("S", reportTime);
					jo.put("t", uToken);
					if (bidType != null) {
						jo.put("bt", bidType);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jo;
			}
			return null;
		}

		@Override
		void onLoadReady() {
			loadCallback = null;
			if (playCallback != null) {
				rewardVideoAd.showAD(activity);
			}
		}

		@Override
		void scheduleTimeout(int loadTimeout) {
			super.scheduleTimeout(loadTimeout);
			uToken = XFramework.getLocal("prop.da.uToken", null);
			reportTime = timestamp;
			JSONObject jo = new JSONObject();
			try {
				jo.put("t", uToken);
				jo.put("ct", adKey);
				jo.put("S", timestamp);
			} catch (JSONException e) {
			}

			ServerSideVerificationOptions ssvOptions = new ServerSideVerificationOptions.Builder()
					.setCustomData(jo.toString())
					.setUserId(XFramework.getOaid())
					.build();
			rewardVideoAd.setServerSideVerificationOptions(ssvOptions);
			rewardVideoAd.loadAD();
		}

		@Override
		void notifyBidResult(int code) {
			log("reward bid r:" + code + " e:" + errorCode);
			if (code == 0) {
				rewardVideoAd.sendWinNotification(errorCode);
			} else {
				rewardVideoAd.sendLossNotification(errorCode, code, "");
			}
		}

		@Override
		public int getEcpm() {
			errorCode = rewardVideoAd.getECPM();
			return errorCode;
		}

		@Override
		public void applyBidEcpm(int ecpm) {
			if (rewardVideoAd != null) {
				rewardVideoAd.setBidECPM(ecpm);
			}
		}

		@Override
		public void onADLoad() {
			log("onADLoad:" + adKey);
		}

		@Override
		public void onVideoCached() {
			log("onVideoCached:" + adKey);
			notifyLoadSuccess();
		}

		@Override
		public void onADShow() {
			log("onADShow:" + adKey);
			markPlayStarted();
		}

		@Override
		public void onADExpose() {
			log("onADExpose:" + adKey);
		}

		@Override
		public void onReward(Map<String, Object> map) {
			log("onReward:" + adKey);
			// completed marks a finished or rewarded view; onADClose reports 2 when it is set and 8
			// otherwise.
			completed = true;
			rewardState = 2;
		}

		@Override
		public void onADClick() {
			log("onADClick:" + adKey);
			notifyClick();
		}

		@Override
		public void onVideoComplete() {
			log("onVideoComplete:" + adKey);
			completed = true;
		}

		@Override
		public void onADClose() {
			log("onADClose:" + adKey + "bComplete:" + completed);
			if (playCallback != null) {
				int closeCode = completed ? 2 : 8;
				playCallback.onClose(closeCode, "[" + rewardState + "]"
						+ (completed ? "" : "unknown"), getLoadData());
				playCallback = null;
			}
		}

		@Override
		public void onError(AdError error) {
			log("onError:" + adKey + "code: " + error.getErrorCode() + ", error msg: " + error.getErrorMsg());
			if (playCallback != null) {
				playCallback.onClose(7, "[" + rewardState + "]"
						+ error.getErrorMsg(), null);
				playCallback = null;
			} else if (loadCallback != null) {
				loadCallback.onLoadFail(error.getErrorMsg(), getExtraData());
				loadCallback = null;
			}
		}
	}
	
	/**
	 * Base for container ads placed at an offset; play fills the margins from extra and
	 * clearContainer calls destroy.
	 */
	private abstract class ExpressSlot extends AdSlot2 {
		protected int marginLeft, marginTop;
		ExpressSlot(int adType, String slotId) {
			super(adType, slotId);
		}
		
		abstract void destroy();
	}
	
	/**
	 * Native express slot: requests one ad, renders its first view and reports success only after
	 * rendering succeeds, then places that view at the given margins when played.
	 */
	private class NativeExpressSlot extends ExpressSlot implements NativeExpressAD.NativeExpressADListener {
		private NativeExpressAD nativeExpressAd;
		private NativeExpressADView expressView;
		private long reportTime = 0;
		private String uToken;
		private String bidType;
		private long timestamp;
		private String token;

		NativeExpressSlot(long ts, int w, int h, String slotId, String token, String bType) {
			super(10, slotId);
			this.token = token;
			bidType = bType;
			timestamp = ts;

			if (token != null) {
				// The requested size converts the pixel values from extra to dp with
				// AdSize.pxToDp.
				nativeExpressAd = new NativeExpressAD(activity, new ADSize(AdSize.pxToDp(w), AdSize.pxToDp(h)),
						slotId, this, token);
			} else {
				nativeExpressAd = new NativeExpressAD(activity, new ADSize(AdSize.pxToDp(w), AdSize.pxToDp(h)),
						slotId, this);
			}
		}

		/**
		 * Closes the express ad with code 8 and reason "timeout" if playing is still false when
		 * the check runs.
		 */
		private void onTimeout() {
			if (!playing) {
				clearContainer(adType, 8, "timeout");
			}
		}

		@Override
		JSONObject getExtraData() {
			if (reportTime != 0 && bidType != null) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("S", reportTime);
					jo.put("t", uToken);
					jo.put("bt", bidType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jo;
			}
			return null;
		}

		@Override
		void onLoadReady() {
			loadCallback = null;
			if (playCallback != null) {
				if (expressView != null) {
					FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					fl.leftMargin = marginLeft;
					fl.topMargin = marginTop;
					showContainer(adType, fl);
					addViewToContainer(adType, expressView);

					DAManager.getInstance().getHandler().postDelayed(() -> onTimeout(), 3000);
				} else {
					clearContainer(adType, 8, "play_err");
				}
			}
		}

		@Override
		void scheduleTimeout(int loadTimeout) {
			super.scheduleTimeout(loadTimeout);
			uToken = XFramework.getLocal("prop.da.uToken", null);
			reportTime = timestamp;
			nativeExpressAd.loadAD(1);
		}

		@Override
		void notifyBidResult(int code) {
			log("express bid r:" + code + " e:" + errorCode);
			if (expressView != null) {
				if (code == 0) {
					expressView.sendWinNotification(errorCode);
				} else {
					expressView.sendLossNotification(errorCode, code, "");
				}
			}
		}

		@Override
		public int getEcpm() {
			if (expressView != null) {
				errorCode = expressView.getECPM();
			}
			return errorCode;
		}

		@Override
		public void applyBidEcpm(int ecpm) {
			if (expressView != null) {
				expressView.setBidECPM(ecpm);
			}
		}

		@Override
		public void onADClicked(NativeExpressADView nativeExpressADView) {
			notifyClick();
			log("onClick:" + adKey);
		}

		@Override
		public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
			log("onADCloseOverlay:" + adKey);
		}

		@Override
		public void onADClosed(NativeExpressADView nativeExpressADView) {
			log("onAdClosed:" + adKey);
			clearContainer(adType, 2, "close2");
		}

		@Override
		public void onADExposure(NativeExpressADView nativeExpressADView) {
			log("onExposed:" + adKey);
			markPlayStarted();
		}

		@Override
		public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
			log("onADLeftApplication:" + adKey);
		}

		@Override
		public void onADLoaded(List<NativeExpressADView> list) {
			log("onLoadSuccess:" + adKey + " " + list.size());
			if (list.size() == 0) {
				notifyLoadFail("null");
				return;
			}
			expressView = list.get(0);
			expressView.render();
		}

		@Override
		public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
			log("onADOpenOverlay:" + adKey);
		}

		@Override
		public void onNoAD(AdError error) {
			log("onNoAD:" + adKey + " " + error.getErrorCode() + " msg = " + error.getErrorMsg());
			notifyLoadFail(error.getErrorMsg());
		}

		@Override
		public void onRenderFail(NativeExpressADView nativeExpressADView) {
			log("onRenderFail:" + adKey);
			notifyLoadFail("render");
		}

		@Override
		public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
			log("onRenderSuccess:" + adKey);
			notifyLoadSuccess();
		}

		@Override
		void destroy() {
			if (expressView != null) {
				expressView.destroy();
				expressView = null;
			}
		}
	}
	
	/**
	 * Splash slot that fetches a full-screen splash ad at load time and shows it in the splash
	 * container when played.
	 */
	private class SplashSlot extends AdSlot2 implements SplashADListener {
		private SplashAD splashAd;
		private long loadTime;
		private String uToken;
		private String bidType;
		private long timestamp;
		
		SplashSlot(String slotId, long ts, String token, String bType) {
			super(4, slotId);
			bidType = bType;
			timestamp = ts;

			if (token != null) {
				splashAd = new SplashAD(activity, slotId, this, 0, null, null, token);
			} else {
				splashAd = new SplashAD(activity, slotId, this);
			}
		}
		
		@Override
		JSONObject getExtraData() {
			// Returns extra data only after the load has started and when a bid type was given,
			// keyed on loadTime.
			if (loadTime != 0 && bidType != null) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("S", loadTime);
					jo.put("t", uToken);
					jo.put("bt", bidType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jo;
			}
			return null;
		}
		
		@Override
		void onLoadReady() {
			loadCallback = null;
			if (playCallback != null) {
				FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				showContainer(adType, fl);
				splashAd.showFullScreenAd(viewSupport.getSplashContainer());
			}
		}
		
		@Override
		void scheduleTimeout(int loadTimeout) {
			super.scheduleTimeout(loadTimeout);
			uToken = XFramework.getLocal("prop.da.uToken", null);
			loadTime = timestamp;
			splashAd.fetchFullScreenAdOnly();
		}
		
		@Override
		void notifyBidResult(int code) {
			// Code 0 counts as a win; other codes are loss reasons, both priced with the ECPM
			// getEcpm last stored.
			log("splash bid r:" + code + " e:" + errorCode);
			if (code == 0) {
				splashAd.sendWinNotification(errorCode);
			} else {
				splashAd.sendLossNotification(errorCode, code, "");
			}
		}
		
		@Override
		public int getEcpm() {
			errorCode = splashAd.getECPM();
			return errorCode;
		}
		
		@Override
		public void applyBidEcpm(int ecpm) {
			if (splashAd != null) {
				splashAd.setBidECPM(ecpm);
			}
		}
		
		@Override
		public void onADDismissed() {
			log("onADDismissed:" + adKey);
			if (playCallback != null) {
				playCallback.onClose(2, "", getLoadData());
				playCallback = null;
			}
			clearContainer(adType, 2, "skip");
		}
		
		@Override
		public void onNoAD(AdError error) {
			log("onNoAD::" + adKey + " code = " + error.getErrorCode() + " msg = " + error.getErrorMsg());
			notifyLoadFail(error.getErrorMsg());
		}
		
		@Override
		public void onADPresent() {
			log("onADPresent:" + adKey);
			markPlayStarted();
		}
		
		@Override
		public void onADClicked() {
			log("onADClicked:" + adKey);
			notifyClick();
		}
		
		@Override
		public void onADTick(long l) {
			log("onADTick:" + adKey + " " + l);
		}
		
		@Override
		public void onADExposure() {
			log("onADExposure:" + adKey);
		}
		
		@Override
		public void onADLoaded(long l) {
			log("onADLoaded:" + adKey + " " + l);
			notifyLoadSuccess();
		}
	}

	/**
	 * Interstitial slot shown through the SDK over the activity; it is not held in a slot field,
	 * so only its own onADClosed reports its close.
	 */
	private class InterstitialSlot extends AdSlot2 implements UnifiedInterstitialADListener {

		private UnifiedInterstitialAD interstitialAd;
		private long loadTime;
		private String uToken;
		private String bidType;
		private long timestamp;
		private String token;

		InterstitialSlot(String slotId, long ts, String token, String bType) {
			super(3, slotId);
			this.token = token;
			bidType = bType;
			timestamp = ts;

			if (token != null) {
				interstitialAd = new UnifiedInterstitialAD(activity, slotId, this, null, token);
			} else {
				interstitialAd = new UnifiedInterstitialAD(activity,slotId, this);
			}
		}

		@Override
		JSONObject getExtraData() {
			if (loadTime != 0 && bidType != null) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("S", loadTime);
					jo.put("t", uToken);
					jo.put("bt", bidType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jo;
			}
			return null;
		}

		@Override
		void onLoadReady() {
			loadCallback = null;
			if (playCallback != null) {
				interstitialAd.show(activity);
			}
		}

		@Override
		void scheduleTimeout(int loadTimeout) {
			super.scheduleTimeout(loadTimeout);
			uToken = XFramework.getLocal("prop.da.uToken", null);
			loadTime = timestamp;
			// The video plays muted both when it starts and on the detail page; the options are
			// set before loadAD is called.
			VideoOption videoOption = new VideoOption.Builder()
					.setAutoPlayMuted(true)
					.setDetailPageMuted(true)
					.setAutoPlayPolicy(1)
					.build();

			interstitialAd.setVideoOption(videoOption);
			interstitialAd.loadAD();
		}

		@Override
		void notifyBidResult(int code) {
			log("interstitial bid r:" + code + " e:" + errorCode);
			if (code == 0) {
				interstitialAd.sendWinNotification(errorCode);
			} else {
				interstitialAd.sendLossNotification(errorCode, code, "");
			}
		}

		@Override
		public int getEcpm() {
			errorCode = interstitialAd.getECPM();
			return errorCode;
		}

		@Override
		public void applyBidEcpm(int ecpm) {
			if (interstitialAd != null) {
				interstitialAd.setBidECPM(ecpm);
			}
		}

		@Override
		public void onADOpened() {
			log("onADOpened:" + adKey);
		}

		@Override
		public void onADExposure() {
			markPlayStarted();
			log("onShow:" + adKey);
		}


		@Override
		public void onADClicked() {
			notifyClick();
			log("onClick:" + adKey);
		}

		@Override
		public void onADLeftApplication() {
			log("onADLeftApplication:" + adKey);
		}


		@Override
		public void onADClosed() {
			// Close code 2 is reported once; nothing in the adapter clears this slot otherwise.
			log("onClose:" + adKey);
			if (playCallback != null) {
				playCallback.onClose(2, "", getLoadData());
				playCallback = null;
			}
		}

		@Override
		public void onADReceive() {
			log("onADReceive: " + adKey
					+ " vdoDuration:" + interstitialAd.getVideoDuration()
					+ ", ECPMLevel " + interstitialAd.getECPMLevel());
		}

		@Override
		public void onVideoCached() {
			log("onVideoCached:" + adKey);
		}

		@Override
		public void onNoAD(AdError error) {
			log("onError:" + adKey + " " + error.getErrorCode() + " msg = " + error.getErrorMsg());
			notifyLoadFail(error.getErrorMsg());
		}

		@Override
		public void onRenderSuccess() {
			log("onRenderSuccess:" + adKey);
			notifyLoadSuccess();
		}

		@Override
		public void onRenderFail() {
			log("onRenderFail:" + adKey);
			notifyLoadFail("renderFail");
		}
	}
}
