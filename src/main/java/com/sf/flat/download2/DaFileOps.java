/*
 * Keeps one list of download tasks and install tasks, started through static entry points that all
 * reach a single lazily built instance. Each task reports back through the HtTaskListener methods
 * here. These find the task by id, drop it from the list when it fails or finishes, and pass a
 * JSON result of begin, ok or fail to its callback. An install task stays listed after the
 * installer opens, and it completes only when the system announces a package whose name equals the
 * task's key.
 */
package com.sf.flat.download2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.XFramework;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Runs download and install tasks and reports their results to JavaScript callbacks.
public class DaFileOps implements HtTaskListener {
    /**
     * Tasks are added before they start and removed when they fail or finish, while onStarted
     * leaves the task in place.
     */
    ArrayList<HtTask> tasks = new ArrayList<>();

    /**
     * Runs once, from the singleton holder, so the package-added receiver is registered a single
     * time.
     */
    private DaFileOps() {
        registerReceiver();
    }

    private void onPackageAdded(String packageName) {
        int c = this.tasks.size();
        for (int i = 0; i < c; i++) {
            HtTask task = this.tasks.get(i);
            if (task instanceof PendingInstallTask) {
                PendingInstallTask pTask = (PendingInstallTask) task;
                if (packageName.equals(pTask.key)) {
                    // Only the first matching install task completes. Returning at once matters,
                    // because complete() reaches onFinished, which removes the task and shrinks
                    // the list this loop indexes with a cached size.
                    pTask.complete();
                    return;
                }
            }
        }
    }

    /**
     * Creating the enum constant builds the instance once, on the first use of any static entry
     * point.
     */
    private enum SingletonHolder {
        INSTANCE;
        DaFileOps helper;

        SingletonHolder()
        {
            helper = new DaFileOps();
        }
    }

    public static void download(String key, String url, String md5, String callback){
        SingletonHolder.INSTANCE.helper.addDownload(key, url, md5, callback);
    }

    public static void cancelDownload(String key, String url){
        SingletonHolder.INSTANCE.helper.cancelDownloadByKey(key, url);
    }

    public static void installApk(String key, String url, String callback){
        SingletonHolder.INSTANCE.helper.addInstall(key, url, callback);
    }

    private void addDownload(String key, String url, String md5, String callback) {
        InstallTask it = new InstallTask(key, url, md5, this);
        it.callbackName = callback;
        // The task must be in the list before start(), because start can report synchronously (for
        // a blank url or an already valid file) and the callbacks here find the task by id.
        this.tasks.add(it);
        it.start();
    }

    private void cancelDownloadByKey(String key, String url) {
        // Cancelling removes the task from the list, so walk a copy.
        ArrayList<HtTask> snapshot = new ArrayList<>(this.tasks);
        int c = snapshot.size();
        for (int i = 0; i < c; i++) {
            HtTask task = snapshot.get(i);
            if (task instanceof InstallTask) {
                InstallTask it = (InstallTask) task;
                // Every download task with this key is cancelled, not just the first one found.
                if (key.equals(it.key)) {
                    it.cancel();
                }
            }
        }
    }

    /**
     * Linear search that returns null when no listed task has this id.
     */
    private HtTask findTaskById(int id) {
        int c = this.tasks.size();
        for (int i = 0; i < c; i++) {
            HtTask task = this.tasks.get(i);
            if (task.taskId == id) {
                return task;
            }
        }
        return null;
    }

    private void addInstall(String key, String url, String callback) {
        PendingInstallTask pit = new PendingInstallTask(key, url, this);
        pit.callbackName = callback;
        this.tasks.add(pit);
        pit.start();
    }

    /**
     * A finished download gives the callback JSON like {"r":"ok","msg":"<apk path>"}, while a
     * failure sends r as "fail" with the task's message.
     */
    private void sendCallback(int taskId, String callbackName, String result, String msg) {
        if (TextUtils.isEmpty(callbackName)) {
            DebugLog.logDebug("[da]","cb is empty:" + taskId);
            return;
        }
        JSONObject json = new JSONObject();
        putJson(json,"r",result);
        putJson(json,"msg",msg);

        DebugLog.logDebug("[da]",callbackName+"("+json.toString()+")");
        JavaScriptSupport.get().doJavaScript(callbackName, json.toString());
    }

    private void putJson(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void registerReceiver() {
        Context appContext = XFramework.getContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        appContext.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    onPackageAdded(packageName);
                }
            }
        }, filter);
    }

    @Override
    public void onFailed(int id, int error, String msg) {
        HtTask task = findTaskById(id);
        this.tasks.remove(task);
        sendCallback(id, task.callbackName, "fail", msg);
    }

    @Override
    public void onProgress(int id, int percent) {
    }

    @Override
    public void onStarted(int id, String url) {
        HtTask task = findTaskById(id);
        sendCallback(id, task.callbackName, "begin","");
    }

    @Override
    public void onFinished(int id, String path) {
        HtTask task = findTaskById(id);
        this.tasks.remove(task);
        sendCallback(id, task.callbackName, "ok", path);
    }
}
