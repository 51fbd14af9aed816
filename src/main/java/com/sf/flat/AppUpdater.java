/*
 * Runs one update job at a time, chosen by a type string: "1" downloads and installs an APK, "2"
 * downloads and unzips a full game package, "3" downloads a resource pack and unzips it over the
 * current game, and "4" installs an APK already on disk. update stores the job's parameters in
 * shared fields, and startDownload reuses the target file, starts a resumable download, or
 * installs. Download events arrive on the main handler, unzipping runs on a worker thread, and
 * results are posted back to handleResult on the main thread, which clears busy and tells the
 * JavaScript callback ok or fail.
 */
package com.sf.flat;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.sf.flat.download.DownloadManager;
import com.sf.flat.download.DownloadRequest;
import com.sf.flat.download.DownloadTask;
import com.sf.flat.download.TaskStatus;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.FileUtils2;
import com.sf.flat.support.utils.ThreadUtils;
import com.sf.flat.support.utils.XFramework;
import com.sf.flat.support.utils.ZipUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {
    private static AppUpdater instance = new AppUpdater();
    public String type;
    public String url;
    public String callback;
    public int version;
    public int gameId;
    private DownloadManager downloader = new DownloadManager();
    private DownloadTask currentHandle = null;

    /**
     * Set while a job is Running and cleared on any final result; update ignores calls while it is
     * true, so a second request during a download is dropped without any callback.
     */
    public boolean busy = false;

    /**
     * Negative codes are failures, 0 means the work is still running, and a positive code is
     * success; handleResult branches on the sign of code.
     */
    private enum UpdateResult {
        Fail(-1),
        FailNoUrl(-2),
        FailNetError(-3),
        FailFilePathNull(-4),
        FailDownloadCancel(-5),
        FailDownloadError(-6),
        FailFileNotExists(-7),
        FailUnzipError(-8),

        Running(0),
        Success(1);

        public int code;

        UpdateResult(int c) {
            code = c;
        }
    }

    /**
     * Running means the work was handed off and the real outcome reaches handleResult later; any
     * other return value is final. Any Throwable, including a NullPointerException from a null
     * type, is reported as FailNetError.
     */
    private UpdateResult startDownload() {
        try {
            if (FileUtils2.isBlank(url)) {
                return UpdateResult.FailNoUrl;
            } else {
                File f = getTargetFile();
                if (f == null) {
                    return UpdateResult.FailFilePathNull;
                }
                // Type "4" never downloads: it installs the APK at getApkPath or fails with
                // FailFileNotExists.
                if (type.equals("4")) { //只安装
                    if (f.exists()) { //检查文件存在
                        installAsync(f);
                        return UpdateResult.Running;
                    } else {
                        return UpdateResult.FailFileNotExists;
                    }
                } else if (f.exists()) {//如果已经下载过文件，就免去下载
                    // onFinished may unzip, so it runs on a worker thread, just as it does after a
                    // finished download.
                    ThreadUtils.execute(() -> onFileReady(f));
                    return UpdateResult.Running;
                } else { //开始下载文件
                    DownloadRequest request = new DownloadRequest(url, f, (task, state, data) -> onDownloadEvent(f, task, state, data), XFramework.getMainHandler());
                    request.setParam("@RESUME", true);
                    // currentHandle keeps the created task; a null task is reported as
                    // FailNetError.
                    if ((currentHandle = downloader.createTask(request, true)) == null) {
                        return UpdateResult.FailNetError;
                    }
                    return UpdateResult.Running;
                }
            }
        } catch (Throwable e) {
            return UpdateResult.FailNetError;
        }

    }

    private void onCancel() {
        handleResult(UpdateResult.FailDownloadCancel);
    }

    private void onError() {
        handleResult(UpdateResult.FailDownloadError);
    }

    /**
     * Called on a worker thread. Type "1" hands off to installAsync, which reports its own result,
     * so it returns without posting one. A type outside 1 to 3 keeps succ as Success.
     */
    private void onFinished(boolean alreadyExists, File f) {
        UpdateResult succ = UpdateResult.Success;
        switch (type) {
            case "1": //app安装
                installAsync(f);
                return;
            case "2": { //整包安装
                succ = unzipResource(f);
                break;
            }
            case "3": { //下载强升资源包
                succ = unzipDownloaded(f);
                break;
            }
        }
        // Unzipping runs off the main thread; the result is handled back on it.
        final UpdateResult result = succ;
        ThreadUtils.post(() -> handleResult(result));
    }

    /**
     * Runs on the main handler with data holding the percent, cast to int. Type 2 drives the main
     * activity's loading bar, type 3 sends {"r":"progress","percent":n} to the JavaScript
     * callback, and type 1 shows nothing.
     */
    private void onProgress(Object data) {

        switch (type) {
            case "1": //app安装
                break;
            case "2": //整包安装
                MainActivity.getInstance().finishLoadingProgress((int) data);
                break;
            case "3": //下载强升资源包
                if (!TextUtils.isEmpty(callback)) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("r", "progress");
                        json.put("percent", (int) data);
                        JavaScriptSupport.get().doJavaScriptSafe(callback, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void onStarted() {
    }

    public static AppUpdater getInstance() {
        return instance;
    }

    /**
     * The download dir, homeId and version are joined with no separator: with homeId 7 and version
     * 12, the name after the dir is 712.apk.
     */
    private String getApkPath() {
        return PathConfig.getExternalDownloadDir() + PathConfig.homeId + version + ".apk";
    }

    /**
     * Returns null for a type outside 1 to 4 or an empty path, which startDownload reports as
     * FailFilePathNull.
     */
    private File getTargetFile() {
        String path = null;
        switch (type) {
            case "1":
            case "4": {
                path = getApkPath();
                break;
            }
            case "2": { //整包安装
                path = PathConfig.getGameZipPath(version, gameId);
                break;
            }
            case "3": { //下载强升资源包
                path = PathConfig.getResZipPath(version, gameId);
                break;
            }
        }

        if (!TextUtils.isEmpty(path)) {
            return new File(path);
        }
        return null;
    }

    private void onFileReady(File f) {
        onFinished(true, f);
    }

    /**
     * Only a finished download leaves the main thread; cancel and error go straight to
     * handleResult, which clears busy.
     */
    private void onDownloadEvent(File f, DownloadTask task, TaskStatus state, Object data) {
        if (state == TaskStatus.Started) {
            onStarted();
        } else if (state == TaskStatus.Finished) {
            ThreadUtils.execute(() -> onFinished(false, f));
        } else if (state == TaskStatus.Canceled) {
            onCancel();
        } else if (state == TaskStatus.Error) {
            onError();
        } else if (state == TaskStatus.Progressing) {
            onProgress(data);
        }
    }

    /**
     * From Android 7.0 on, file URIs can't be handed to other apps, so the APK is exposed through
     * a FileProvider with the ".fileProvider" authority and the installer is granted read access.
     * Success here only means the installer activity was started.
     */
    private void installApk(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                data = FileProvider.getUriForFile(MainActivity.getInstance(), MainActivity.getInstance().getPackageName() + ".fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(file);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.getInstance().startActivity(intent);
            handleResult(UpdateResult.Success);
        } catch (Throwable e) {
            handleResult(UpdateResult.Fail);
        }
    }

    /**
     * Running only sets busy, and for type 2 it also tells the main activity that the home
     * download began. A positive code goes to onSucceed and any other code to onFail, and both
     * paths clear busy afterward.
     */
    private void handleResult(UpdateResult result) {

        DebugLog.logError("parseUpdateResule:" + result);
        if (result == UpdateResult.Running) {
            busy = true;
            if (type.equals("2")) {
                MainActivity.getInstance().onStartDownloadHome();
            }
            return;
        } else {
            if (result.code > 0) { //success
                onSucceed(result);
            } else {
                onFail(result);
            }
        }
        busy = false;
    }

    private void installAsync(File f) {
        ThreadUtils.post(() -> installApk(f));
    }

    private UpdateResult unzipResource(File zipFile) {
        String dir = PathConfig.getGameDir(version, gameId);
        DebugLog.logError("onSuccess :" + dir);
        try {
            FileUtils.deleteRecursively(new File(dir));
            ZipUtils.unzip(zipFile.getAbsolutePath(), dir);
        } catch (IOException e) {
            return UpdateResult.FailDownloadError;
        }
        File cachedZip = PathConfig.getCachedResFile();
        DebugLog.logError("unzipHome resFile :" + cachedZip);
        if (cachedZip != null) {
            try {
                ZipUtils.unzip(cachedZip.getAbsolutePath(), dir);
            } catch (IOException e) {
                PathConfig.saveResVersion("0");
                e.printStackTrace();
            }
        }
        String indexJs = PathConfig.findIndexScript(version, gameId);
        if (indexJs != null) {
            PathConfig.saveHomePref("homepath", "file://" + indexJs);
            FileUtils.deleteRecursively(zipFile);
            return UpdateResult.Success;
        }
        return UpdateResult.FailFilePathNull;
    }

    /**
     * Used for type 3. It unzips the pack into the current game dir without clearing it and
     * records version as the resource version. When PathConfig reports a newer game version (a
     * value above 0), the same pack is also unzipped into that version's dir. The zip is kept.
     */
    private UpdateResult unzipDownloaded(File f) {
        String dir = PathConfig.getCurrentGameDir();

        try {
            ZipUtils.unzip(f.getAbsolutePath(), dir);
        } catch (IOException e) {
            return UpdateResult.FailUnzipError;
        }

        DebugLog.logError("onDownLoadResSuccess dir:" + dir);
        PathConfig.saveResVersion("" + version);

        int homeVer = PathConfig.findNewerVersion();

        DebugLog.logError("onDownLoadResSuccess homeVer:" + homeVer);
        if (homeVer > 0) {
            String unzipDir = PathConfig.getGameDir(homeVer, gameId);
            DebugLog.logError("onDownLoadResSuccess unzipDir:" + unzipDir);
            try {
                ZipUtils.unzip(f.getAbsolutePath(), unzipDir);
            } catch (IOException e) {
                return UpdateResult.FailUnzipError;
            }
        }
        return UpdateResult.Success;
    }

    /**
     * For type 2 the main activity is told only when its downloadTimedOut flag is set; onSucceed
     * mirrors this with ok in place of fail.
     */
    private void onFail(UpdateResult result) {
        if (type.equals("2")) {
            if (MainActivity.getInstance().downloadTimedOut) {
                MainActivity.getInstance().onHomeDownloadFail();
            }
        }

        if (!TextUtils.isEmpty(callback)) {
            JavaScriptSupport.get().doJavaScript(callback, "{\"r\":\"fail\"}");
        }
    }

    private void onSucceed(UpdateResult result) {
        if (type.equals("2")) {
            if (MainActivity.getInstance().downloadTimedOut) {
                MainActivity.getInstance().onHomeDownloadSuccess();
            }
        }

        if (!TextUtils.isEmpty(callback)) {
            JavaScriptSupport.get().doJavaScript(callback, "{\"r\":\"ok\"}");
        }
    }

    /**
     * Fields are overwritten only when idle, because in-flight download and unzip callbacks read
     * type, version and gameId from them.
     */
    public void update(final String type, final String url, final int gameId, final String callback, final int version) {
        if (busy) {
            return;
        }

        this.type = type;
        this.url = url;
        this.callback = callback;
        this.version = version;
        this.gameId = gameId;
        handleResult(startDownload());
    }
}
