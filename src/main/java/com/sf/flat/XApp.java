/*
 * Sets up shared state in attachBaseContext, then splits by process in onCreate. The main process
 * starts the local HTTP server, the sharing and analytics SDKs unless ChannelChecker reports a
 * restricted channel, the device-ID SDK that fills Utils.oaid, the activity lifecycle hook, and
 * the probe and ad helpers. Any other process only sets a WebView data directory suffix on Android
 * 9 and later.
 */
package com.sf.flat;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.android.col.probe.ActivityLife;
import com.android.col.probe.PPC;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IdSupplier;
import com.sf.flat.ad.DAManager;
import com.sf.flat.download.server.LocalHttpServer;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.ReflectUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

import app.channel.check.ChannelChecker;
import core.boot.context.ContextHook;

public class XApp extends Application {

    /**
     * Callback from MdidSdkHelper. A supported supplier gives the OAID directly; otherwise oaid is
     * reset to empty and, outside restricted channels, filled later by UMConfigure.getOaid's
     * callback. A null supplier leaves oaid unchanged.
     */
    private void initOaid(boolean idValid, IdSupplier idSupplier) {
        if (idSupplier == null) {
            return;
        }

        if (idSupplier.isSupported()) {
            Utils.oaid = idSupplier.getOAID();
        } else {
            Utils.oaid = "";
            if(!ChannelChecker.isRestricted()) {
                UMConfigure.getOaid(this, oaid -> {
                    Utils.oaid = oaid;
                });
            }
        }
    }

    /**
     * Matches this pid against the running processes and returns null when none matches, in which
     * case onCreate takes the non-main branch.
     */
    public String getCurrentProcessName(Context ctx) {
        if (ctx == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            XFramework.init(this);
            ContextHook.attach(base);
            PathConfig.initHomeIndex(Integer.parseInt(Utils.getStringResource(this, "app_id")), this);
        } catch (Throwable e) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getCurrentProcessName(this);

        DebugLog.logError("XApp ++" + processName);


        if (getPackageName().equals(processName)) {
            //主进程
            LocalHttpServer.start((PathConfig.homeId + 5518));
            if(!ChannelChecker.isRestricted()) {
                com.sf.flat.sdk.ShareSdk.AppConfig cfg = new com.sf.flat.sdk.ShareSdk.AppConfig();
                cfg.setAppId(Utils.getStringResource(this, "qqAppId"));
                cfg.setAppSecret(Utils.getStringResource(this, "wxAppId"));
                cfg.setCredentials(Utils.getStringResource(this,"wbAppId"), "https://api.weibo.com/oauth2/default.html");
                cfg.build();
                com.sf.flat.sdk.ShareSdk.init(getApplicationContext(), cfg);

                String appKey = Utils.getStringResource(this, "umengAppId");
                String channel = Utils.getChannel(this);
                String secret = Utils.getStringResource(this, "umengSecret");

                UMConfigure.preInit(getApplicationContext(), appKey, channel);

                UMConfigure.init(this, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, secret);

                UMCrash.setAppVersion(JavaScriptSupport.get().getProperty("sys.prop.dv"), XFramework.getVersionName(), "" + Build.VERSION.SDK_INT);

            }
            try {
                JLibrary.InitEntry(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MdidSdkHelper.InitSdk(this, true, this::initOaid);
            ActivityLifecycleHook.registerLifecycle(this);

            ActivityLife.getInstance(this);
            PPC.initRC(this, DAManager.getInstance(), MainActivity.class);
        } else {
            //后台进程
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                // WebView can't share one data directory across processes, so on API 28 and later
                // each non-main process uses its own name as the suffix, called through
                // reflection.
                ReflectUtils.callStatic(getClassLoader(), WebView.class.getName(), "setDataDirectorySuffix", new Object[]{processName });
            }
        }
    }
}
