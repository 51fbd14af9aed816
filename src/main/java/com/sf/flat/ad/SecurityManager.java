/*
 * Obtains device-risk tokens from two security SDKs and hands them to a JavaScript callback. init
 * starts both SDKs, and dispatchScript then picks one of them by type. Each bridge keeps its
 * latest token or session in a field. When that field is still empty, the bridge polls every two
 * seconds through ThreadUtils until a value arrives or its retry budget is spent.
 */
package com.sf.flat.ad;

import android.content.Context;
import android.text.TextUtils;

import app.channel.check.ChannelChecker;

import cn.tongdun.android.shell.FMAgent;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.ThreadUtils;
import com.sf.flat.support.utils.Utils;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityManager {
    /**
     * Created eagerly at class load, so getInstance never returns null and both bridges exist
     * before init runs.
     */
    private static SecurityManager instance = new SecurityManager();
    public void dispatchScript(int type, String callback, boolean newSession)
    {
        // Type 1 selects the aliyunSecurity bridge and type 2 selects tongdun; any other value is
        // ignored, and that callback is never answered.
        switch (type) {
            case 1:
                aliyunSecurity.dispatchJs(callback, newSession);
                break;
            case 2:
                tongdun.runScript(callback, newSession);
                break;
        }
    }

    public static SecurityManager getInstance() {
        return instance;
    }

    public  void init(Context context)
    {
        aliyunSecurity.initAliyun(context);
        tongdun.initTongdun(context);
    }

    static class TongdunBridge
    {
        private boolean init_invoked = false;
        /**
         * Set only by the SDK's init callback, and null until that callback fires, which holds
         * back every runScript delivery.
         */
        private String tk = null;
        /**
         * Shared by all runScript calls and never reset, so over the bridge's lifetime at most 19
         * delayed retries are posted: the 20th miss raises retry to 20 and schedules nothing.
         */
        private int retry = 0;

        private void retryScript(String callback)
        {
            runScript(callback, false);
        }

        private void onInit(String token)
        {
            DebugLog.logE("td init finish:"+ token);
            tk = token;
        }

        void runScript(String callback, boolean newSession)
        {
            if(tk != null) {
                if(newSession) {
                    // The fresh token from FMAgent.onEvent replaces the stored one, so later
                    // non-new calls reuse it.
                    tk = FMAgent.onEvent(MainActivity.getInstance());
                }
                JavaScriptSupport.get().doJavaScript(callback, tk);
            }else{
                // token not ready yet: retry every 2 seconds, up to 20 attempts
                retry++;
                if(retry<20) {
                    ThreadUtils.postDelayed(2000L, () -> retryScript(callback));
                }
            }
        }

        void initTongdun(Context context)
        {
            // The flag is set before the SDK call, so a second init does nothing even while the
            // first is still pending.
            if(!init_invoked){
                init_invoked=true;
                FMAgent.initWithCallback(context, FMAgent.ENV_PRODUCTION, new FMAgent.IResultCallback() {
                    @Override
                    public void onFinish(String s) {
                        onInit(s);
                    }
                });
            }
        }

    }

    static class AliyunSecurity
    {
        private boolean aliyun_check_inited = false;
        /**
         * Volatile because background threads write it while dispatchJs reads it on the calling
         * thread.
         */
        private volatile String sess = null;
        /**
         * Counts misses across all dispatchJs calls without reset, which caps polling at 19
         * rescheduled attempts in total.
         */
        private int retry = 0;

        private void retryDispatch(String callback)
        {
            dispatchJs(callback, false);
        }

        private void refreshSession()
        {
            // The query runs off the caller's thread; a null or non-10000 result leaves sess
            // unchanged, so the pending retry finds it still null.
            new Thread(){
                @Override
                public void run() {
                    SecuritySession securitySession= SecurityDevice.getInstance().getSession();
                    if(securitySession!=null) {
                        // 10000 marks a successfully obtained session
                        if(10000==securitySession.code)
                        {
                            sess = securitySession.session;
                        }
                    }
                }
            }.start();
        }

        void dispatchJs(String callback, boolean newSession)
        {
            // Restricted channels never dispatch, matching initAliyun, which also skips SDK setup for
            // them.
            if(ChannelChecker.isRestricted()){
                return;
            }

            if(sess != null) {

                if(newSession) {
                    // The stored session is not sent here. A fresh one is fetched on a worker
                    // thread and stored, then posted back as a non-new dispatch, which delivers
                    // it. If the fetch fails, nothing is sent for this callback.
                    new Thread() {
                        // Delegates to the enclosing bridge's dispatchJs, which Thread itself does
                        // not have.
                        private void retryDispatch(String callback)
                        {
                            dispatchJs(callback, false);
                        }
                        @Override
                        public void run() {
                            SecuritySession securitySession= SecurityDevice.getInstance().getSession();
                            if(securitySession!=null) {
                                if(10000==securitySession.code)
                                {
                                    DebugLog.logE("ali sess:"+ AliyunSecurity.this.sess);
                                    AliyunSecurity.this.sess = securitySession.session;
                                    ThreadUtils.post(() -> retryDispatch(callback));
                                }
                            }
                        }
                    }.start();
                }else
                    JavaScriptSupport.get().doJavaScriptSafe(callback, sess);
            } else {
                // session not ready yet: ask for one again and retry every 2 seconds, up to 20
                // attempts
                refreshSession();
                retry++;
                if(retry<20){
                    ThreadUtils.postDelayed(2000L, () -> retryDispatch(callback));
                }
            }
        }

        void initAliyun(Context context)
        {
            if(ChannelChecker.isRestricted()){
                return;
            }

            if(!aliyun_check_inited){
                aliyun_check_inited=true;
                // With an empty key the SDK stays uninitialised but the flag stays set, so later
                // init calls skip setup and dispatches poll until their retries run out.
                String appKey = Utils.getStringResource(context, "aliyun_appkey");
                if(!TextUtils.isEmpty(appKey)){
                    SecurityDevice securityDevice = SecurityDevice.getInstance();
                    securityDevice.init(context, appKey, null);
                    ThreadUtils.postDelayed(2000L, () -> refreshSession());
                }
            }
        }

    }

    private final AliyunSecurity aliyunSecurity = new AliyunSecurity();
    private final TongdunBridge tongdun = new TongdunBridge();

    /**
     * Puts an empty array under "saf", replacing any existing value; any exception from the put is
     * swallowed.
     */
    public static  void addEmptySaf(JSONObject json){
        try {
            json.put("saf", new JSONArray());
        }catch (Throwable ignored){}
    }
}
