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
    ArrayList<HtTask> tasks = new ArrayList<>();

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
                    pTask.complete();
                    return;
                }
            }
        }
    }

    private enum SingletonHolder {
        INSTANCE;
        DaFileOps helper;

        SingletonHolder()
        {
            helper = new DaFileOps();
        }
    }

    public static void download(String packageName, String key, String md5, String cb){
        SingletonHolder.INSTANCE.helper.addDownload(packageName, key, md5, cb);
    }

    public static void cancelDownload(String addr, String key){
        SingletonHolder.INSTANCE.helper.cancelDownloadByKey(addr, key);
    }

    public static void installApk(String packageName, String key, String callback){
        SingletonHolder.INSTANCE.helper.addInstall(packageName, key, callback);
    }

    private void addDownload(String packageName, String key, String md5, String callback) {
        InstallTask it = new InstallTask(packageName, key, md5, this);
        it.callbackName = callback;
        this.tasks.add(it);
        it.start();
    }

    private void cancelDownloadByKey(String key, String callbackName) {
        // Cancelling removes the task from the list, so walk a copy.
        ArrayList<HtTask> snapshot = new ArrayList<>(this.tasks);
        int c = snapshot.size();
        for (int i = 0; i < c; i++) {
            HtTask task = snapshot.get(i);
            if (task instanceof InstallTask) {
                InstallTask it = (InstallTask) task;
                if (key.equals(it.key)) {
                    it.cancel();
                }
            }
        }
    }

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

    private void addInstall(String packageName, String key, String callback) {
        PendingInstallTask pit = new PendingInstallTask(packageName, key, this);
        pit.callbackName = callback;
        this.tasks.add(pit);
        pit.start();
    }

    private void sendCallback(int taskId, String callbackName, String codeOrError, String laterResult) {
        if (TextUtils.isEmpty(callbackName)) {
            DebugLog.logDebug("[da]","cb is empty:" + taskId);
            return;
        }
        JSONObject json = new JSONObject();
        putJson(json,"r",codeOrError);
        putJson(json,"msg",laterResult);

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
        Context mContext = XFramework.getContext();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        myIntentFilter.addDataScheme("package");
        mContext.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    onPackageAdded(packageName);
                }
            }
        }, myIntentFilter);
    }

    @Override
    public void onFailed(int id, int error, String msg) {
        HtTask task = findTaskById(id);
        this.tasks.remove(task);
        sendCallback(id, task.callbackName, "fail", msg);
    }

    @Override
    public void onProgress(int id, int pecent) {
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
