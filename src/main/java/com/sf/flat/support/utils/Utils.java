/*
 * Static helpers for device, network, clipboard, resource and channel data, plus shared mutable
 * flags read and written by other code. Several methods store the given Context in appContext, and
 * getResourceId depends on that field being set first, as getStringResource does. IMEIs for both
 * slots are fetched from DeviceIdHelper together on first request and cached. The channel comes
 * from a system property, then a default, then a string resource.
 */
package com.sf.flat.support.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.jelly.jump.and.R;
import com.sf.flat.MainActivity;
import com.sf.flat.device.DeviceIdHelper;
import app.channel.check.ChannelChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

public class Utils {
	
	public static boolean wxRequestPending = false;
	public static Context appContext;

	private static String gcVersion = "0";

	public static boolean wxAnswered = true;

	public static String oaid = "";
	public static String extraInfo = "";
	/**
	 * Set and read only through setWxCallback and getWxCallback.
	 */
	private static String wxCallback;

	/**
	 * Both IDs start null and are filled together by whichever of getImei or getImeiSlot2 runs
	 * first; empty results are cached too, so lookups are not retried.
	 */
	private static String imei;
	private static String imeiSlot2;

	public static void copyToClipboard(final Context context, final String text) {
		appContext = context;
		try {
			// Gives the calling thread a Looper if it has none, before the clipboard service is
			// obtained.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			ClipboardManager clipboard = (ClipboardManager) appContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(null, text));

		} catch (Throwable t) {
			DebugLog.logError("set clip err: " + t.toString());
		}
	}

	public static String getClipboardText(final Context context) {
		appContext = context;
		String str = "";
		try {
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			ClipboardManager clipboard = (ClipboardManager) appContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			// Reads only the first item; an item without text makes getText return null, the
			// resulting exception is logged, and the empty default is returned.
			if (clip != null) {
				ClipData.Item item = clip.getItemAt(0);
				str = item.getText().toString();
			}
		} catch (Throwable t) {
			DebugLog.logError("get clip err: " + t.toString());
		}
		return str;
	}
	
	private static void deleteContents(File f) throws IOException {
		if (!f.exists()) {
			return;
		}

		File[] files = f.listFiles();
		if (files == null) {
			return;
		}

		for (File child : files) {
			delete(child);
		}
	}
	
	private static void deleteFileOrFail(File f) throws IOException {
		if (!f.exists()) {
			return;
		}

		if (!f.delete()) {
			throw new IOException(String.format("File %s can't be deleted", f.getAbsolutePath()));
		}
	}
	
	/**
	 * Anything that is not a regular file is treated as a directory and emptied recursively first,
	 * then the entry itself is removed; a missing entry passes through both steps quietly, while a
	 * failed delete throws.
	 */
	private static void delete(File f) throws IOException {
		if (!f.isFile() || !f.exists()) {
			deleteContents(f);
		}
		deleteFileOrFail(f);
	}
	
	private static boolean hasDebugTag() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		// True only when external storage is mounted and XFramework.getPpcTime reports a value
		// above zero for this marker path.
		String debugTag = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "xgamecenter" + File.separator + "dbg.tag";
		return XFramework.getPpcTime(debugTag) > 0;
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		String androidId = android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// A null id, one specific fixed value, or any id of 13 characters or fewer is reported as
		// empty.
		if (androidId == null
				|| "9774d56d682e549c".equals(androidId)
				|| androidId.length() <= 13) {
			return "";
		}

		return androidId;
	}
	
	public static String getAppName(final Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
			return (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (Throwable t) {
			DebugLog.logError("getApkName Throwable:" + t.getMessage());
			return null;
		}
	}
	
	public static String getScreenSizeCode(final Context context) {
		String screen = "4";
		// Returns "5" for large and xlarge layouts and "4" for small or normal ones.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			screen = "5";
		}
		return screen;
	}

	public static String getChannel(final Context context) {
		// The system property or its default wins; only when both are empty is the channel string
		// resource used, which itself may be null.
		String channel = getPropChannel();
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}
		channel = getStringResource(context, "channel");
		return channel;
	}

	public static String getPropChannel() {
		String ch = null;
		try {
			String propkey = XFramework.getContext().getPackageName() + ".ch";
			// Keeps only the last 31 characters; a 40-character key loses its first 9.
			if (propkey.length() > 31) {
				propkey = propkey.substring(propkey.length() - 31);
			}
			ch = DeviceIdHelper.getSystemProperty(propkey);
		} catch (Exception e) {

		}
		if (TextUtils.isEmpty(ch)) {
			ch = "";
			// An empty or unreadable property becomes the fixed default channel only when
			// ChannelChecker allows it, otherwise it stays empty.
			if (ChannelChecker.useDefaultChannel()) {
				ch = "CPA1T";
			}
		}
		return ch;
	}

	public static String getWxCallback() {
		return wxCallback;
	}

	public static String getImei(Context context) {
		// Returns the slot 0 id but also fills the slot 1 cache, so a later getImeiSlot2 call
		// costs no lookup.
		if (imei == null) {
			imei = DeviceIdHelper.getDeviceIdForSlot(context, 0);
			if (imei == null) {
				imei = "";
			}
		}
		if (imeiSlot2 == null) {
			imeiSlot2 = DeviceIdHelper.getDeviceIdForSlot(context, 1);
			if (imeiSlot2 == null) {
				imeiSlot2 = "";
			}
		}
		return imei;
	}

	public static boolean isDebug() {
		if (hasDebugTag() && XFramework.getContext() != null) {
			// Debug mode needs the marker file, a framework context, and the local setting
			// sys.build.release set to "0"; its default "1" keeps it off.
			String v = XFramework.getLocal("sys.build.release", "1");
			return v.equals("0");
		}
		return false;
	}

	public static String getImeiSlot2(Context context) {
		if (imei == null) {
			imei = DeviceIdHelper.getDeviceIdForSlot(context, 0);
			if (imei == null) {
				imei = "";
			}
		}
		if (imeiSlot2 == null) {
			imeiSlot2 = DeviceIdHelper.getDeviceIdForSlot(context, 1);
			if (imeiSlot2 == null) {
				imeiSlot2 = "";
			}
		}
		return imeiSlot2;
	}
	
	// 获取语言
	public static String getLocale(Context context) {
		String locale;

		Configuration config = context.getResources().getConfiguration();
		// API 24 and above takes the first configured locale as a language tag such as zh-CN;
		// older versions use Locale.toString, giving zh_CN.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			locale = config.getLocales().get(0).toLanguageTag();
		} else {
			locale = config.locale.toString();
		}
		return locale;
	}
	
	public static String getNetworkName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				String name;
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					name = "WIFI";
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					name = "MOBILE";
				} else {
					// Other types are named by number, e.g. type 9 gives TYPE9; non-empty extra
					// info is appended after a comma, and no active network gives "error".
					name = "TYPE" + info.getType();
				}
				
				String eInfo = info.getExtraInfo();
				if (!TextUtils.isEmpty(eInfo)) {
					name += ("," + eInfo);
				}

				return name;
				
			}
		}
		
		return "error";
	}

	public static String getNetworkGeneration(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// 如果当前没有网络
		if (networkInfo == null || !networkInfo.isAvailable()) {
			return "0";
		}

		// 获取当前网络类型，如果为WIFI，直接返回。
		int nType = networkInfo.getType();
		// Codes returned: "0" for no network or an unknown mobile subtype, "1" for other
		// non-mobile types, "2" for Wi-Fi, and "4" to "7" for 2G, 3G, 4G and NR mobile.
		if (nType == ConnectivityManager.TYPE_WIFI) {
			return "2";
		} else if (nType != ConnectivityManager.TYPE_MOBILE) {
			return "1";
		}

		// 获取当前网络类型如果为2G/3G/4G等
		switch (networkInfo.getSubtype()) {
			// 2G
			case TelephonyManager.NETWORK_TYPE_GPRS:    // 联通2g
			case TelephonyManager.NETWORK_TYPE_CDMA:    // 电信2g
			case TelephonyManager.NETWORK_TYPE_EDGE:    // 移动2g
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "4";
			// 3G
			case TelephonyManager.NETWORK_TYPE_UMTS: // "3G"
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "5";
			// 4G
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
			case 19: // LTE_CA, hidden in the SDK
				return "6";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "7";
			default:
				return "0";
		}
	}

	public static String getOaid() {
		return oaid;
	}
	
	protected static int getResourceId(final String defType,
			final String resName) {
		// Relies on appContext already being set; returns 0 when the name is not found.
		return appContext.getResources().getIdentifier(resName, defType,
				appContext.getPackageName());
	}

	public static Bitmap getAppIcon() {
		Bitmap curBitmap = null;

		try {
			Context con = XFramework.getContext();
			Resources res = con.getResources();
			curBitmap = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return curBitmap;
	}

	public static String getStringResource(final Context context,
			final String key) {
		appContext = context;
		String result = null;
		try {
			// appContext is set above, so this lookup resolves in the caller's package; a missing
			// resource gives id 0, getString throws, and null is returned.
			int id = getResourceId("string", key);
			result = context.getResources().getString(id);
		} catch (Throwable ignored) {
		}
		return result;
	}
	
	public static String getTimeZoneName() {
		String timeZone;
		try {
			// Short, non-daylight display name of the default zone, trimmed, or empty on failure.
			timeZone = TimeZone.getDefault().getDisplayName(false,
					TimeZone.SHORT);
		} catch (Throwable t) {
			timeZone = null;
		}
		if (timeZone == null) {
			timeZone = "";
		}
		return timeZone.trim();
	}
	
	public static String getTotalMemory(Context context) {
		String path = "/proc/meminfo";
		String totalKb = null;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			// The first line of /proc/meminfo holds total memory in kB as its second field; e.g.
			// 3878960 kB becomes ceil(3878960 / 1024) = 3789 MB, and a failed read returns "0".
			totalKb = reader.readLine().split("\\s+")[1];
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(totalKb != null ? (int) Math.ceil(Float.parseFloat(totalKb) / 1024.0F) : 0);
	}

	public static String getRomSize(Context context) {
		File path = Environment.getRootDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSizeLong();
		long blockCount = stat.getBlockCountLong();

		// Total size in bytes of the system partition, e.g. 1000 blocks of 4096 bytes gives
		// 4096000.
		return blockCount * blockSize + "";
	}

	public static boolean isPackageInstalled(String packageName) {
		boolean installed = false;
		// Scans every package returned by getInstalledPackages for an exact name match.
		List<PackageInfo> packages = XFramework.getContext().getPackageManager()
				.getInstalledPackages(0);
		if (packages != null) {
			int size = packages.size();
			for (int i = 0; i < size; i++) {
				String name = packages.get(i).packageName;
				if (packageName.equals(name)) {
					installed = true;
					break;
				}
			}
		}
		return installed;
	}

	/**
	 * 获取手机的MCC + MNC值
	 */
	@SuppressLint("DefaultLocale")
	public static String getSimMccMnc(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return "0";
		}
		int state = tm.getSimState();
		// An absent or unknown SIM gives "0"; otherwise MCC is padded to three digits and MNC to
		// two, so MCC 460 with MNC 1 gives 46001.
		if (state == TelephonyManager.SIM_STATE_ABSENT || state == TelephonyManager.SIM_STATE_UNKNOWN) {
			return "0";
		}
		String mccMnc = String.format("%03d%02d", context.getResources().getConfiguration().mcc,
				context.getResources().getConfiguration().mnc);
		return mccMnc;
	}

	public static void setWxCallback(String wxCallback) {
		Utils.wxCallback = wxCallback;
	}

	public static Bitmap decodeBase64Image(final String base64Image) {
		Bitmap  bitmap = null;
		try {
			// Expects a data URI and decodes the text between the first and second comma; for
			// data:image/png;base64,AAAA that is AAAA. Input without a comma, bad Base64 or a null
			// argument is caught and gives null.
			String base64String = base64Image.split(",")[1];
			byte[] imageByteArray = Base64.decode(base64String, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static void checkGcVersion(String version) {
		DebugLog.logError("gc_ver:" + version);
		// If a version is stored and differs, MainActivity.setLoadedState is called, e.g. stored
		// "0" with incoming "3"; the stored value is replaced only when it is null.
		if (gcVersion != null) {
			if (!gcVersion.equals(version)) {
				MainActivity.getInstance().setLoadedState();
			}
		} else {
			gcVersion = version;
		}

	}
}
