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
     * For example, "daDown" becomes "DdaDown".
     */
    private String addPrefixD(String str) {
        return "D" + str;
    }

    /**
     * Action names arrive with a "D" prefix. Actions that run synchronously throw JSONException to
     * the caller on bad args.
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
            reportBidError(args);
            return true;
        }

        // Returns true as soon as the task is queued. A JSONException inside the task is
        // swallowed, so JS gets no callback for malformed args.
        if (action.equals(addPrefixD("daPreload"))) {
            //预加载
            ThreadUtils.execute(() -> {
                runPreload(args);
            });
            return true;
        }

        if (action.equals(addPrefixD("daDrop"))) {
            dropPreload2(args);
            return true;
        }

        // Like preload, this runs off the calling thread, and bad args produce no callback.
        if (action.equals(addPrefixD("daPlay"))) {
            //播放
            ThreadUtils.execute(() -> {
                runPlay(args);
            });

            return true;
        }
        if (action.equals(addPrefixD("daClose2"))) {
            // Parse errors here are swallowed inside the task, so the close is silently skipped.
            ThreadUtils.execute(()->{
                try {
                    int ctype = args.getInt(0);
                    int sub = args.getInt(1);
                    String code = args.getString(2);
                    DAManager.getInstance().closePlay2(ctype,sub, code);
                } catch (JSONException e) {
                }
            });

            return true;
        }

        if (action.equals(addPrefixD("daClosePlay"))) {
            ThreadUtils.execute(() -> {
                DAManager.getInstance().closePlay();
            });
            return true;
        }
        // Runs on the calling thread. A JSONException propagates out of dispatch.
        if (action.equals(addPrefixD("daCloseDraw"))) {
            int ctype = args.getInt(0);
            String code = args.getString(1);
            DAManager.getInstance().closeDraw(ctype, code);

            return true;
        }

        if (action.equals(addPrefixD("daInit"))) {
            int ctype = args.getInt(0);
            int istest = args.getInt(1);
            int logLevel = args.getInt(2);
            String pub = null;
            // Indexes 3 and 4 are optional. An empty string or the literal text "null" becomes
            // null, because a JS null can arrive serialized as "null".
            if (args.length() > 3) {
                pub = args.optString(3, null);
                if (TextUtils.isEmpty(pub) || "null".equals(pub)) {
                    pub = null;
                }
            }
            String oa = null;
            if (args.length() > 4) {
                oa = args.optString(4, null);
                if (TextUtils.isEmpty(oa) || "null".equals(oa)) {
                    oa = null;
                }
            }
            DAManager.getInstance().doInitEx(XFramework.getContext(), ctype, istest, logLevel, pub, oa, null);
            return true;
        }

        if (action.equals(addPrefixD("daDefSess"))) {
            String sess = args.getString(0);
            int config = args.getInt(1);
            boolean isBa = args.getBoolean(2);
            SecurityManager.getInstance().dispatchScript(config, sess, isBa);
            return true;
        }
        return false;
    }

    /**
     * Positional args: sdkId, mType, cacheKey, bid result. All four are required.
     */
    private void reportBidResult(JSONArray args) throws JSONException {
        int sdkId = args.getInt(0);
        int mType = args.getInt(1);
        String cacheKey = args.getString(2);

        int br = args.getInt(3);
        DebugLog.logError("BID-R" + ":" + args.toString());

        DAManager.getInstance().bidResult(sdkId, mType, cacheKey, br);
    }

    private void reportBidError(JSONArray args) throws JSONException {
        int sdkId = args.getInt(0);
        int mType = args.getInt(1);
        String cacheKey = args.getString(2);

        // Read as a double and truncated, so an error of 3.9 is passed as 3.
        int errro = (int) args.getDouble(3);
        DebugLog.logError("BID-E" + ":" + args.toString());

        DAManager.getInstance().setBidError(sdkId, mType, cacheKey, errro);
    }

    public static String getDaList() {
        return DAManager.getInstance().getList();
    }

    //下载文件
    private void downloadDa(JSONArray args) throws JSONException {

        if (!ChannelChecker.isBlocked()) {
            String code = args.getString(0);
            // optString yields "" for a missing url or doc rather than throwing. Only the code at
            // index 0 is required.
            String url = args.optString(1);
            String doc = args.optString(2);
            DaFileOps.download(url, doc, null, code);
        }
    }

    private void deleteDaDownload(JSONArray args) {

        if (!ChannelChecker.isBlocked()) {
            String url = args.optString(0);
            String doc = args.optString(1);
            DaFileOps.cancelDownload(url, doc);
        }
    }

    /**
     * The argument order differs from the dropPreload call: args are sdkId, cacheKey, type, but
     * they are passed as sdkId, type, cacheKey.
     */
    private void dropPreload2(JSONArray args) throws JSONException {
        int sdkId = args.getInt(0);
        String cacheKey = args.getString(1);
        int type = args.getInt(2);
        DebugLog.logError("PRELOAD-DROP" + ":" + "sdkId:" + sdkId + ",code:" + cacheKey + ",type:" + type);

        DAManager.getInstance().dropPreload(sdkId, type, cacheKey);
    }

    private void queryDa(JSONArray args) throws JSONException {

        if (!ChannelChecker.isBlocked()) {
            String id = args.getString(0);
            String url = args.optString(1);
            String dir = args.optString(2);
            DaFileOps.installApk(url, dir, id);
        }
    }

    //播放广告。
    private void playDa(JSONArray args) throws JSONException {
        // Indexes 0 to 4 are required. Indexes 5 to 8 are optional and default to ts 0, delay 0,
        // replay false and check 0.
        final String code = args.getString(0);
        int sdkId = args.getInt(1);
        final String cacheKey = args.getString(2);
        int type = args.getInt(3);
        final String s = args.getString(4);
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

        // Every callback reports to the same JS callback ID, so JS tells events apart by "r": 6
        // for click, 9 for start, 12 for replay start and 4 for load fail. On close, "r" holds the
        // close code passed in.
        DAManager.getInstance().play(sdkId, type, cacheKey, new IDaCallback() {
            @Override
            public void onLoadSuccess(JSONObject ext, JSONObject si) {
                DebugLog.logError("DA-PLAY" + " " + "LOADSUCCESS");
            }

            //点击
            @Override
            public void onClick() {
                // put with a literal key and int cannot fail in practice. If it did, the catch
                // still sends whatever was built.
                JSONObject ret1 = new JSONObject();
                try {
                    ret1.put("r", 6);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callJs(code, ret1.toString());
            }

            //关闭回调
            @Override
            public void onClose(int ex, String msg, JSONObject extras) {
                JSONObject ret1 = new JSONObject();
                try {
                    ret1.put("r", ex);
                    ret1.put("msg", msg);
                    if (extras != null) {
                        ret1.put("ex", extras);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callJs(code, ret1.toString());
            }

            //加载广告失败
            @Override
            public void onLoadFail(String msg, JSONObject si) {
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
                callJs(code, ret.toString());
            }

            //开始播放
            @Override
            public void onStartPlay() {
                JSONObject r3999 = new JSONObject();
                try {
                    r3999.put("r", 9);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                callJs(code, r3999.toString());
            }

            //裸包数据返回
            @Override
            public void onLoadNativeBaDataSuccess(String data) {
                // Raw data is forwarded unwrapped, with the tag "naData" as a second argument.
                callJs(code, data, "naData");
            }

            @Override
            public void onStartPlayAgain() {
                JSONObject r3999 = new JSONObject();
                try {
                    r3999.put("r", 12);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                callJs(code, r3999.toString());
            }

        }, s, ts, delay, replay, check);
    }

    //预加载广告
    private void preloadDa(final JSONArray args) throws JSONException {
        // Same layout as play for indexes 0 to 5. Indexes 6 and 7 are read only when both are
        // present.
        final String code = args.getString(0);
        int sdkId = args.getInt(1);
        final String cacheKey = args.getString(2);
        int type = args.getInt(3);
        String s = args.getString(4);
        long ts = 0;
        if (args.length() > 5) {
            ts = args.getLong(5);
        }
        String ex = null;
        String user = null;
        if (args.length() > 7) {
            String x = args.getString(6);
            // When index 6 is the text "null", index 7 is not read at all, and both ex and user
            // stay null.
            if (!"null".equals(x)) {
                ex = x;

                String x2 = args.getString(7);
                user = x2;
            }
        }

        DebugLog.logError("PRELOAD-START" + ":" + args.toString());

        // JS receives "r":2 on success and "r":4 on failure, both sent to the callback ID at index
        // 0. Optional ext and si are attached only when they are non-null.
        DAManager.getInstance().preload(sdkId, type, cacheKey, new DABaseData.EmptyCallback() {
            @Override
            public void onLoadSuccess(JSONObject ext, JSONObject si) { //成功后的扩展数据。

                DebugLog.logError("PRELOAD-SUCCESS");
                //r:2
                JSONObject ret = new JSONObject();
                try {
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
                callJs(code, ret.toString());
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
                callJs(code, ret.toString());
            }
        }, s, ts, ex, user);
    }


    /**
     * The varargs are forwarded as separate arguments to the JS callback.
     */
    private void callJs(String id, Object... args) {
        JavaScriptSupport.get().doJavaScript(id, args);
    }

    private void runPreload(JSONArray args) {
        try {
            preloadDa(args);
        } catch (JSONException e) {
        }
    }

    private void runPlay(JSONArray args) {
        try {
            playDa(args);
        } catch (JSONException e) {
        }
    }


    //写入兜底的默认配置
    public void putConfigDefaults(JSONObject d) {
        // This overwrites any existing daType, daInitInvoke, bidding and daAgain keys in d. Any
        // failure is ignored, which can leave d partly filled.
        try {

            // The order of the entries is kept as written.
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
