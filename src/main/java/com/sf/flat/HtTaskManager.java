/*
 * Tracks app-install jobs requested by the page and reports them to JavaScript callbacks. install
 * opens an app that is already present, or else starts an InstallTask or attaches the new callback
 * to one already running for that package. A finished InstallTask is replaced in the list by a
 * PendingInstallTask for the same package, which the package-added receiver completes once the
 * system reports that package added. Task events come back through the listener methods, which
 * find tasks by id and drop them on failure or finish.
 */
package com.sf.flat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.sf.flat.download2.HtTask;
import com.sf.flat.download2.HtTaskListener;
import com.sf.flat.download2.InstallTask;
import com.sf.flat.download2.PendingInstallTask;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HtTaskManager implements HtTaskListener {

    private static HtTaskManager instance = new HtTaskManager();

    ArrayList<HtTask> tasks = new ArrayList<HtTask>();

    /**
     * Built as a static singleton, so XFramework must have a context before getInstance is first
     * used; the receiver is registered on that context and isn't unregistered in this class.
     */
    HtTaskManager() {
        Context ctx = XFramework.getContext();
        IntentFilter inf = new IntentFilter();
        inf.addAction(Intent.ACTION_PACKAGE_ADDED);
        inf.addDataScheme("package");
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    DebugLog.logError("ht pkgAdd:" + intent.getData().getSchemeSpecificPart());
                    onPackageAdded(intent.getData().getSchemeSpecificPart());
                }
            }
        }, inf);
    }

    /**
     * Only the first PendingInstallTask whose key matches the package is completed; InstallTasks
     * with that key are ignored.
     */
    private void onPackageAdded(String pkgName) {
        int cnt = tasks.size();
        for(int i = 0; i < cnt; i++) {
            HtTask t = tasks.get(i);
            if(t instanceof PendingInstallTask) {
                PendingInstallTask pt = (PendingInstallTask) t;
                if(pkgName.equals(pt.key)) {
                    pt.complete();
                    return;
                }
            }
        }
    }

    public static HtTaskManager getInstance() {
        return instance;
    }

    private HtTask findTask(int id) {
        for(HtTask t : tasks) {
            if(t.taskId == id) {
                return t;
            }
        }
        return null;
    }

    /**
     * id appears only in the log line written when the callback is empty.
     */
    private void notifyCallback(int id, String callback, String r, String msg) {
        if(TextUtils.isEmpty(callback)) {
            DebugLog.logError("cb is empty:" + id);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("r", r);
            json.put("msg", msg);
            JavaScriptSupport.get().doJavaScript(callback, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike notifyCallback, this sends to doJavaScriptSafe without checking for an empty
     * callback.
     */
    private void notifyOk(String callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("r", "ok");
            JavaScriptSupport.get().doJavaScriptSafe(callback, json.toString());
        } catch (JSONException e) {}
    }

    /**
     * Returns true when an InstallTask for pkg is in the list. Its callback is replaced, so the
     * earlier caller gets no further events.
     */
    private boolean attachCallback(String pkg, String callback) {
        for(HtTask t : tasks) {
            if((t instanceof InstallTask) && t.key.equals(pkg)) {
                t.callbackName = callback;
                return true;
            }
        }
        return false;
    }

    /**
     * Failure removes the task and passes msg through as the callback's msg.
     */
    @Override
    public void onFailed(int id, int error, String msg) {
        HtTask t = findTask(id);
        if(t != null) {
            tasks.remove(t);
            DebugLog.logError("[ht] fail:" + t.getClass().getName());
            notifyCallback(id, t.callbackName, "fail", msg);
        }
    }

    @Override
    public void onProgress(int id, int value) {
        HtTask t = findTask(id);
        if(t != null && !TextUtils.isEmpty(t.callbackName)) {
            JSONObject json = new JSONObject();
            try {
                json.put("r", "progress");
                json.put("percent", value);
                JavaScriptSupport.get().doJavaScriptSafe(t.callbackName, json.toString());
            } catch (JSONException e) {}
        }
    }

    @Override
    public void onStarted(int id, String url) {
        HtTask t = findTask(id);
        if(t != null) {
            DebugLog.logError("[ht] start" + t.getClass().getName());
        }
    }

    /**
     * For an InstallTask, the callback gets ok with the APK path as msg. A PendingInstallTask is
     * then added and started with this as listener, and it isn't given the callback here.
     */
    @Override
    public void onFinished(int id, String apkFile) {
        HtTask t = findTask(id);
        if(t != null) {
            tasks.remove(t);
            DebugLog.logError("[ht] succ:" + t.getClass().getName());
            if(t instanceof InstallTask) {
                notifyCallback(id, t.callbackName, "ok", apkFile);
                InstallTask it = (InstallTask)t;
                PendingInstallTask it2 = new PendingInstallTask(it.key, it.url, this);
                tasks.add(it2);
                it2.start();
            }
        }
    }

    /**
     * An installed package is opened through its launch intent. Otherwise, if a download for it is
     * already running, a short toast asks the user to wait, and no new task is made.
     */
    public void install(String url, String packageName, String callback) {
        if(Utils.isPackageInstalled(packageName)) {
            Intent launchIntent = XFramework.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            XFramework.getContext().startActivity(launchIntent);
            notifyOk(callback);
        } else {
            if(attachCallback(packageName, callback)) {
                Toast.makeText(MainActivity.getInstance(), "下载中,请稍后", Toast.LENGTH_SHORT).show();
            } else {
                InstallTask t = new InstallTask(packageName, url, null, this);
                t.callbackName = callback;
                tasks.add(t);
                t.start();
            }
        }
    }
}
