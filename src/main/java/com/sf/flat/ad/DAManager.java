package com.sf.flat.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.sf.flat.support.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes the ad commands to one adapter per SDK: sdkId 1 is CSJ, 2 KS, 4 Tencent and 12 Sigmob.
 * Adapters are created on first use and bound to the bound activity. Every request is posted to
 * the main handler, because DaHandler calls from a worker thread and the adapters keep their
 * state unsynchronised.
 */
public class DAManager {
    private static DAManager instance = new DAManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by sdkId; entries are only ever added here, so a created adapter stays for the life of
     * the manager.
     */
    private final SparseArray<IDADelegate> adapters = new SparseArray<>();
    private Activity activity;
    private IDaViewSupport viewSupport;
    // Set by onRestart and cleared by onRestartFinish: requests still coming from the page being
    // replaced are not started.
    private boolean restarting = false;

    public static DAManager getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns the adapter for sdkId, creating it (and binding it to the bound activity) on first
     * use; null for an sdkId no adapter serves.
     */
    private IDADelegate getAdapter(int sdkId) {
        IDADelegate adapter = adapters.get(sdkId);
        if (adapter == null) {
            switch (sdkId) {
                case 1:
                    adapter = new CsjAdProvider();
                    break;
                case 2:
                    adapter = new KsAdapter();
                    break;
                case 4:
                    adapter = new TencentAdapter();
                    break;
                case 12:
                    adapter = new SigmobAdapter();
                    break;
                default:
                    DebugLog.logError("[da] not support sdkId:" + sdkId);
                    return null;
            }
            // An adapter created before any bindActivity is bound later, by the loop in
            // bindActivity.
            if (activity != null) {
                adapter.bindActivity(activity, viewSupport);
            }
            adapters.put(sdkId, adapter);
        }
        return adapter;
    }

    /**
     * Only adapters already created: closing, dropping or bidding on an SDK never used does nothing.
     */
    private IDADelegate getCreated(int sdkId) {
        IDADelegate adapter = adapters.get(sdkId);
        if (adapter == null) {
            DebugLog.logError("[da] no adapter for sdkId:" + sdkId);
        }
        return adapter;
    }

    public void bindActivity(Activity activity, IDaViewSupport viewSupport) {
        this.activity = activity;
        this.viewSupport = viewSupport;
        // AdSize is refreshed only here, once per bind.
        AdSize.update(activity.getResources().getDisplayMetrics());
        // Rebinds every adapter created so far to the new activity and view support.
        for (int i = 0; i < adapters.size(); i++) {
            adapters.valueAt(i).bindActivity(activity, viewSupport);
        }
    }

    public void doInitEx(Context context, int sdkId, int loadTimeout, int expireTimeout, String appId, String appKey,
                         Runnable onInit) {
        // onInit still runs when no adapter serves sdkId, so the caller's init sequence is never
        // left waiting.
        handler.post(() -> {
            IDADelegate adapter = getAdapter(sdkId);
            if (adapter != null) {
                adapter.init(context, loadTimeout, expireTimeout, appId, appKey, onInit);
            } else if (onInit != null) {
                onInit.run();
            }
        });
    }

    public void preload(int sdkId, int type, String key, IDaCallback cb, String spData, long ts, String ex,
                        String user) {
        handler.post(() -> {
            // Checked when the posted task runs, not when it is posted, so a request queued just
            // before onRestart is dropped too; its callback gets no answer.
            if (restarting) {
                DebugLog.logError("[da] preload during restart skipped:" + key);
                return;
            }
            IDADelegate adapter = getAdapter(sdkId);
            if (adapter == null) {
                // An unsupported sdkId is answered at once, so the page is not left waiting for a
                // load.
                cb.onLoadFail("not support", null);
                return;
            }
            adapter.preload(type, key, cb, spData, ts, ex, user);
        });
    }

    public void play(int sdkId, int type, String key, IDaCallback cb, String spData, long cacheTime, long ts,
                     boolean replay, int check) {
        handler.post(() -> {
            if (restarting) {
                DebugLog.logError("[da] play during restart skipped:" + key);
                return;
            }
            IDADelegate adapter = getAdapter(sdkId);
            if (adapter == null) {
                // A play for an unsupported sdkId is answered as a close with code 8 and "not
                // support".
                cb.onClose(8, "not support", null);
                return;
            }
            adapter.play(type, key, cb, spData, cacheTime, ts, replay, check);
        });
    }

    public void dropPreload(int sdkId, int type, String key) {
        handler.post(() -> {
            IDADelegate adapter = getCreated(sdkId);
            if (adapter != null) {
                adapter.dropPreload(type, key);
            }
        });
    }

    public void closePlay() {
        handler.post(() -> {
            // Reaches every created adapter, whichever SDK is playing.
            for (int i = 0; i < adapters.size(); i++) {
                adapters.valueAt(i).closePlay();
            }
        });
    }

    public void closePlay2(int sdkId, int type, String msg) {
        handler.post(() -> {
            IDADelegate adapter = getCreated(sdkId);
            if (adapter != null) {
                adapter.closePlay2(type, msg);
            }
        });
    }

    public void closeDraw(int sdkId, String msg) {
        handler.post(() -> {
            IDADelegate adapter = getCreated(sdkId);
            if (adapter != null) {
                DebugLog.logError("[da] closeDraw sdkId:" + sdkId + " " + msg);
                adapter.closeDraw();
            }
        });
    }

    public void bidResult(int sdkId, int type, String key, int result) {
        handler.post(() -> {
            IDADelegate adapter = getCreated(sdkId);
            if (adapter != null) {
                adapter.bidResult(type, key, result);
            }
        });
    }

    public void setBidEcpm(int sdkId, int type, String key, int value) {
        handler.post(() -> {
            IDADelegate adapter = getCreated(sdkId);
            if (adapter != null) {
                adapter.setBidEcpm(type, key, value);
            }
        });
    }

    /**
     * Called on the main thread by MainActivity.restartGame before the page is replaced: every
     * adapter drops the old page's callbacks and closes its ads.
     */
    public void onRestart() {
        // Set and read only on the main thread (here and in the posted tasks), which is why the
        // flag needs no synchronisation.
        restarting = true;
        for (int i = 0; i < adapters.size(); i++) {
            adapters.valueAt(i).onRestart();
        }
    }

    public void onRestartFinish() {
        // Requests posted from now on start again; those dropped during the restart are not
        // replayed.
        restarting = false;
        DebugLog.logError("[da] restart finished");
    }

    /**
     * A JSON array with one object per created adapter: its sdkId, SDK version and init state.
     */
    public String getList() {
        JSONArray list = new JSONArray();
        for (int i = 0; i < adapters.size(); i++) {
            IDADelegate adapter = adapters.valueAt(i);
            JSONObject item = new JSONObject();
            try {
                // A failing put leaves the item partly filled, and it is still added to the list.
                item.put("sdkId", adapters.keyAt(i));
                item.put("ver", adapter.getVer());
                item.put("inited", adapter.hasInited());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.put(item);
        }
        return list.toString();
    }

    /**
     * Splash before the game: arr is the stored "cmd.da.nextSplash2" value [sdkId, slotKey].
     * Initialises that SDK with the application context and runs done once, also when no adapter
     * serves the sdkId. A malformed array throws before anything starts.
     */
    public void showSplashWithContext(Context context, JSONArray arr, Runnable done) throws JSONException {
        int sdkId = arr.getInt(0);
        // Read only so that a missing slot key throws before anything starts; the key is not used
        // here.
        arr.getString(1);
        // Wrapped so done runs at most once, however often init calls back.
        Runnable once = runOnce(done);
        IDADelegate adapter = getAdapter(sdkId);
        if (adapter == null) {
            once.run();
            return;
        }
        // BaseAdAdapter's defaults: load timeout 10 seconds, no expiry.
        adapter.init(context, 10, -1, null, null, once);
    }

    /**
     * Plays the type-4 (splash) ad [sdkId, slotKey] into the splash container; done runs exactly
     * once, when the splash closes, fails to load or is not supported.
     */
    public void showSplash(JSONArray arr, Runnable done) throws JSONException {
        int sdkId = arr.getInt(0);
        String slotKey = arr.getString(1);
        Runnable once = runOnce(done);
        // Only failure and close end the splash; every other event keeps the empty default.
        IDaCallback cb = new DABaseData.EmptyCallback() {
            @Override
            public void onLoadFail(String message, JSONObject extraData) {
                DebugLog.logError("[da] splash fail:" + message);
                once.run();
            }

            @Override
            public void onClose(int closeCode, String message, JSONObject obj) {
                DebugLog.logError("[da] splash close:" + closeCode + " " + message);
                once.run();
            }
        };
        // Goes through play, so the request is posted and done runs later on the main thread,
        // never inside this call.
        play(sdkId, 4, slotKey, cb, "", 0, 0, false, 0);
    }

    /**
     * Only the first call runs r; later calls return at once. A null r is allowed and then nothing
     * runs.
     */
    private static Runnable runOnce(Runnable r) {
        return new Runnable() {
            private boolean ran = false;

            @Override
            public void run() {
                if (!ran) {
                    ran = true;
                    if (r != null) {
                        r.run();
                    }
                }
            }
        };
    }

    public void reportEvent(long id, int event, String extra) {
        DebugLog.logError("[da] event id:" + id + " ev:" + event + " " + extra);
    }

    public static void reportLoadTime(String tag, long start) {
        // Example: a start taken 250 ms earlier logs "load time:250ms".
        DebugLog.logError("[da] " + tag + " load time:" + (System.currentTimeMillis() - start) + "ms");
    }

    public static void logElapsed(String tag, long start) {
        DebugLog.logError("[da] " + tag + " elapsed:" + (System.currentTimeMillis() - start) + "ms");
    }
}
