/*
 * Handles ad commands sent from the JavaScript bridge and passes them to DAManager, DaFileOps and
 * SecurityManager. Results go back to the page through named JavaScript callbacks. dispatch
 * matches the action against "D"-prefixed names. Preload, play and both close-play actions are
 * handed to ThreadUtils.execute and return true at once, while the rest run on the caller's thread
 * and let a JSONException escape. Play and preload register callbacks with DAManager that turn
 * each ad event into a small JSON object, whose "r" field gives the event code, and pass it to the
 * page's callback function. File download, cancel and query act only when
 * ChannelChecker.isBlocked() is false.
 */
package com.sf.flat.bridge;

import android.text.TextUtils;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.ad.DABaseData;
import com.sf.flat.ad.DAManager;
import com.sf.flat.ad.IDaCallback;
import com.sf.flat.ad.SecurityManager;
import com.sf.flat.download2.DaFileOps;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.ThreadUtils;
import com.sf.flat.support.utils.XFramework;

import app.channel.check.ChannelChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责处理JsBridge请求过来的命令，
 * 结果回调给前端JSAPI。
 * <p>
 * 封装DA模块的action
 */
public class DaHandler {
    /**
     * Prefixes with "D", so "daPlay" becomes "DdaPlay".
     */
    private String addPrefixD(String str) {
        return "D" + str;
    }

    /**
     * Returns true for any matched action, even when the work runs later on another thread, and
     * false for an unknown one. Actions handled inline throw JSONException on missing or mistyped
     * arguments, while the queued ones swallow it.
     */
    public boolean dispatch(String action, JSONArray args) throws JSONException {
        if (action.equals(addPrefixD("daDown"))) {
            downloadDa(args);
            return true;
        }
        if (action.equals(addPrefixD("daDownDel"))) {
            deleteDaDownload(args);
            return true;
        }
        if (action.equals(addPrefixD("daIs"))) {
            queryDa(args);
            return true;
        }

        if (action.equals(addPrefixD("daBidResult"))) {
            reportBidResult(args);
            return true;
        }
        if (action.equals(addPrefixD("daBidSetE"))) {
            reportBidEcpm(args);
            return true;
        }

        if (action.equals(addPrefixD("daPreload"))) {
            //预加载
            ThreadUtils.execute(() -> {
                runPreload(args);
            });
            return true;
        }

        if (action.equals(addPrefixD("daDrop"))) {
            dropPreload(args);
            return true;
        }

        if (action.equals(addPrefixD("daPlay"))) {
            //播放
            ThreadUtils.execute(() -> {
                // As with preload, runPlay swallows argument errors, so the page gets no callback
                // for a malformed request.
                runPlay(args);
            });

            return true;
        }
        if (action.equals(addPrefixD("daClose2"))) {
            // Arguments are read inside the task, so a bad value at indices 0 to 2 is caught there
            // and closePlay2 is simply not called.
            ThreadUtils.execute(()->{
                try {
                    int sdkId = args.getInt(0);
                    int type = args.getInt(1);
                    String msg = args.getString(2);
                    DAManager.getInstance().closePlay2(sdkId,type, msg);
                } catch (JSONException e) {
                }
            });

            return true;
        }

        if (action.equals(addPrefixD("daClosePlay"))) {
            ThreadUtils.execute(() -> {
                // Takes no arguments.
                DAManager.getInstance().closePlay();
            });
            return true;
        }
        if (action.equals(addPrefixD("daCloseDraw"))) {
            // Runs on the calling thread, unlike the other close actions; indices 0 and 1 are
            // required, and bad values throw out of dispatch.
            int sdkId = args.getInt(0);
            String msg = args.getString(1);
            DAManager.getInstance().closeDraw(sdkId, msg);

            return true;
        }

        if (action.equals(addPrefixD("daInit"))) {
            // Indices 0 to 2 are required ints. appId and appKey at indices 3 and 4 are optional:
            // absent, empty, JSON null or the text "null" all end up as null, so
            // [1,5000,600,"null"] passes a null appId.
            int sdkId = args.getInt(0);
            int loadTimeout = args.getInt(1);
            int expireTimeout = args.getInt(2);
            String appId = null;
            if (args.length() > 3) {
                appId = args.optString(3, null);
                if (TextUtils.isEmpty(appId) || "null".equals(appId)) {
                    appId = null;
                }
            }
            String appKey = null;
            if (args.length() > 4) {
                appKey = args.optString(4, null);
                if (TextUtils.isEmpty(appKey) || "null".equals(appKey)) {
                    appKey = null;
                }
            }
            DAManager.getInstance().doInitEx(XFramework.getContext(), sdkId, loadTimeout, expireTimeout, appId, appKey, null);
            return true;
        }

        if (action.equals(addPrefixD("daDefSess"))) {
            // Index 0 is the callback name, index 1 a type code and index 2 whether to start a new
            // session; all three are required.
            String callback = args.getString(0);
            int type = args.getInt(1);
            boolean newSession = args.getBoolean(2);
            SecurityManager.getInstance().dispatchScript(type, callback, newSession);
            return true;
        }
        return false;
    }

    private void reportBidResult(JSONArray args) throws JSONException {
        int sdkId = args.getInt(0);
        int mType = args.getInt(1);
        // Arguments are read as sdkId, type, cache key and result code, and are passed to
        // bidResult in that same order.
        String cacheKey = args.getString(2);

        int br = args.getInt(3);
        DebugLog.logError("BID-R" + ":" + args.toString());

        DAManager.getInstance().bidResult(sdkId, mType, cacheKey, br);
    }

    private void reportBidEcpm(JSONArray args) throws JSONException {
        int sdkId = args.getInt(0);
        int mType = args.getInt(1);
        String cacheKey = args.getString(2);

        // Read as a double and truncated, so an ecpm of 3.9 is passed as 3.
        int ecpm = (int) args.getDouble(3);
        DebugLog.logError("BID-E" + ":" + args.toString());

        DAManager.getInstance().setBidEcpm(sdkId, mType, cacheKey, ecpm);
    }

    /**
     * Static, so it can be called without a handler instance; it returns whatever
     * DAManager.getList gives.
     */
    public static String getDaList() {
        return DAManager.getInstance().getList();
    }

    //下载文件
    private void downloadDa(JSONArray args) throws JSONException {

        if (!ChannelChecker.isBlocked()) {
            String callback = args.getString(0);
            // optString yields "" for a missing key or url rather than throwing. Only the callback
            // at index 0 is required.
            String key = args.optString(1);
            String url = args.optString(2);
            DaFileOps.download(key, url, null, callback);
        }
    }

    private void deleteDaDownload(JSONArray args) {

        if (!ChannelChecker.isBlocked()) {
            // Here the key is at index 0 and the url at index 1, one place earlier than in
            // downloadDa because no callback is passed. Missing values become empty strings.
            String key = args.optString(0);
            String url = args.optString(1);
            DaFileOps.cancelDownload(key, url);
        }
    }

    private void dropPreload(JSONArray args) throws JSONException {
        int sdkId = args.getInt(0);
        String cacheKey = args.getString(1);
        int type = args.getInt(2);
        DebugLog.logError("PRELOAD-DROP" + ":" + "sdkId:" + sdkId + ",code:" + cacheKey + ",type:" + type);

        // Arguments arrive as sdkId, cache key, type, but dropPreload takes sdkId, type, cache
        // key, so the last two swap places here.
        DAManager.getInstance().dropPreload(sdkId, type, cacheKey);
    }

    private void queryDa(JSONArray args) throws JSONException {

        if (!ChannelChecker.isBlocked()) {
            // Same layout as downloadDa: the callback at index 0 is required, and the key and url
            // at 1 and 2 are optional. The request goes to DaFileOps.installApk together with the
            // callback.
            String callback = args.getString(0);
            String key = args.optString(1);
            String url = args.optString(2);
            DaFileOps.installApk(key, url, callback);
        }
    }

    //播放广告。
    private void playDa(JSONArray args) throws JSONException {
        // Indices 0 to 4 are required: callback, sdkId, cache key, type and spData. Indices 5 to 8
        // (ts, delay, replay, check) are optional and default to 0, 0, false and 0, so a
        // six-element request sets only ts. check uses optInt, so a non-numeric value there
        // becomes 0 instead of throwing.
        final String callback = args.getString(0);
        int sdkId = args.getInt(1);
        final String cacheKey = args.getString(2);
        int type = args.getInt(3);
        final String spData = args.getString(4);
        long ts = 0;
        if (args.length() > 5) {
            ts = args.getLong(5);
        }
        long delay = 0;
        if (args.length() > 6) {
            delay = args.getLong(6);
        }
        boolean replay = false;
        if (args.length() > 7) {
            replay = args.getBoolean(7);
        }
        int check = 0;
        if (args.length() > 8) {
            check = args.optInt(8);
        }

        DebugLog.logError("DA-PLAY" + ":" + args.toString());

        DAManager.getInstance().play(sdkId, type, cacheKey, new IDaCallback() {
            @Override
            public void onLoadSuccess(JSONObject ext, JSONObject si) {
                // Load success only logs during play; the page gets no callback for it.
                DebugLog.logError("DA-PLAY" + " " + "LOADSUCCESS");
            }

            //点击
            @Override
            public void onClick() {
                // Each event reaches the page as {"r":code}: click uses 6, start of play 9, replay
                // 12, load failure 4, and close passes the ex value it was given.
                JSONObject ret = new JSONObject();
                try {
                    ret.put("r", 6);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callJs(callback, ret.toString());
            }

            //关闭回调
            @Override
            public void onClose(int ex, String msg, JSONObject extras) {
                // The close result carries DAManager's code and message, plus an "ex" object only
                // when extras is non-null.
                JSONObject ret = new JSONObject();
                try {
                    ret.put("r", ex);
                    ret.put("msg", msg);
                    if (extras != null) {
                        ret.put("ex", extras);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callJs(callback, ret.toString());
            }

            //加载广告失败
            @Override
            public void onLoadFail(String msg, JSONObject si) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("r", 4);
                    ret.put("msg", msg);
                    // "Si" is added only when si is non-null; preloadDa's failure callback sends
                    // the same shape.
                    if (si != null) {
                        ret.put("Si", si);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callJs(callback, ret.toString());
            }

            //开始播放
            @Override
            public void onStartPlay() {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("r", 9);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                callJs(callback, ret.toString());
            }

            //裸包数据返回
            @Override
            public void onLoadNativeBaDataSuccess(String data) {
                // Native ad data is forwarded as the raw string, not wrapped in an r object, with
                // "naData" as a second callback argument.
                callJs(callback, data, "naData");
            }

            @Override
            public void onStartPlayAgain() {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("r", 12);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                callJs(callback, ret.toString());
            }

        }, spData, ts, delay, replay, check);
    }

    //预加载广告
    private void preloadDa(final JSONArray args) throws JSONException {
        // Indices 0 to 4 are required, and index 5 (ts) is optional. ex and user are read only
        // when at least eight elements are present, so index 6 is ignored in a seven-element
        // request. If index 6 is the text "null", both stay null even when index 7 holds a user.
        final String callback = args.getString(0);
        int sdkId = args.getInt(1);
        final String cacheKey = args.getString(2);
        int type = args.getInt(3);
        String spData = args.getString(4);
        long ts = 0;
        if (args.length() > 5) {
            ts = args.getLong(5);
        }
        String ex = null;
        String user = null;
        if (args.length() > 7) {
            String x = args.getString(6);
            if (!"null".equals(x)) {
                ex = x;

                user = args.getString(7);
            }
        }

        DebugLog.logError("PRELOAD-START" + ":" + args.toString());

        DAManager.getInstance().preload(sdkId, type, cacheKey, new DABaseData.EmptyCallback() {
            @Override
            public void onLoadSuccess(JSONObject ext, JSONObject si) { //成功后的扩展数据。

                DebugLog.logError("PRELOAD-SUCCESS");
                //r:2
                JSONObject ret = new JSONObject();
                try {
                    // Success answers the page with {"r":2}, adding "ex" and "Si" only when those
                    // objects are non-null.
                    ret.put("r", 2);
                    if (ext != null) {
                        ret.put("ex", ext);
                    }
                    if (si != null) {
                        ret.put("Si", si);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callJs(callback, ret.toString());
            }

            @Override
            public void onLoadFail(String msg, JSONObject si) {
                DebugLog.logError("PRELOAD-FAIL" + ":" + msg);
                //r:4
                JSONObject ret = new JSONObject();
                try {
                    ret.put("r", 4);
                    ret.put("msg", msg);
                    if (si != null) {
                        ret.put("Si", si);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callJs(callback, ret.toString());
            }
        }, spData, ts, ex, user);
    }


    private void callJs(String callback, Object... args) {
        // Forwards the callback name and all values unchanged to JavaScriptSupport.
        JavaScriptSupport.get().doJavaScript(callback, args);
    }

    private void runPreload(JSONArray args) {
        // Swallows the JSONException that preloadDa throws for bad arguments; nothing is logged or
        // sent to the page.
        try {
            preloadDa(args);
        } catch (JSONException e) {
        }
    }

    private void runPlay(JSONArray args) {
        // Same as runPreload, for playDa.
        try {
            playDa(args);
        } catch (JSONException e) {
        }
    }


    //写入兜底的默认配置
    public void putConfigDefaults(JSONObject d) {
        // Writes four keys into d, replacing any values already stored under those names. daType
        // and bidding get lists of numbers in the order added here, daInitInvoke a single number,
        // and daAgain a one-element list. Any Throwable is swallowed, so the caller gets no signal
        // if a write fails.
        try {

            JSONArray arr = new JSONArray();
            arr.put(2);
            arr.put(5);
            arr.put(6);
            arr.put(8);
            arr.put(9);
            arr.put(10);
            arr.put(4);

            d.put("daType", arr);

            d.put("daInitInvoke", 1);

            JSONArray arr2 = new JSONArray();
            arr2.put(4);
            arr2.put(12);
            d.put("bidding", arr2);

            JSONArray again = new JSONArray();
            again.put(1);
            d.put("daAgain", again);
        } catch (Throwable e) {
        }
    }
}
