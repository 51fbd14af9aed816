/*
 * Downloads one APK from a url into a file named by the url's MD5 under a directory that depends
 * on free storage, and reports each outcome to its listener by task id. If a matching file already
 * exists, the download is skipped. Otherwise a DownloadManager task runs with resume enabled, and
 * its status events, posted to the main handler, become started, progress, finished or failed
 * calls. A finish is reported only after the file passes the optional MD5 check.
 */
package com.sf.flat.download2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sf.flat.download.DownloadManager;
import com.sf.flat.download.DownloadRequest;
import com.sf.flat.download.DownloadTask;
import com.sf.flat.download.TaskStatus;
import com.sf.flat.support.utils.FileUtils2;
import com.sf.flat.support.utils.Md5Utils;
import com.sf.flat.support.utils.StorageUtils;
import com.sf.flat.support.utils.XFramework;

import java.io.File;

public class InstallTask extends HtTask
{
    private DownloadManager downloader = new DownloadManager();
    /**
     * Set by start(), and cancel() clears it, so a second cancel, or one made before any download
     * was created, does nothing and reports nothing.
     */
    private DownloadTask currentTask = null;
    private String checksum;

    public InstallTask(String key, String url, String checksum, HtTaskListener listener) {
        super(key, listener);
        this.url = url;
        this.checksum = checksum;
    }

    private static String getDownloadDir(){
        StringBuilder sbDir = new StringBuilder();
        sbDir.append(getRootDir());
        sbDir.append("download");
        sbDir.append(File.separator);
        File downloadDir = new File(sbDir.toString());
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        return sbDir.toString();
    }

    private static String getRootDir(){
        String rootDir;
        StringBuilder sbDir = new StringBuilder();

        // With enough space the files go under an xgamecenter folder on external storage,
        // otherwise under the app's private xgamecenter directory. The same url can therefore map
        // to different paths as free space changes.
        if (StorageUtils.hasEnoughSpace(300)){
            // 有足够空间
            sbDir.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("xgamecenter").append(File.separator);
        } else {
            sbDir.append(XFramework.getContext().getDir("xgamecenter", Context.MODE_PRIVATE).getAbsolutePath()).append(File.separator);
        }

        rootDir = sbDir.toString();

        File f = new File(rootDir);
        if (!f.exists()) {
            f.mkdirs();
        }

        return rootDir;
    }

    /**
     * The same url gives the same file name, <download dir>/<md5 of url>.apk, which lets
     * PendingInstallTask find the file from the url alone.
     */
    public static String getApkPath(String url) {
        return getDownloadDir() + Md5Utils.md5(url) + ".apk";
    }

    private boolean isDownloaded() {
        File apkFile = new File(getApkPath(url));
        if (apkFile.exists()) {
            // An empty expected checksum accepts any existing file; otherwise the file's MD5 must
            // match, ignoring case.
            return TextUtils.isEmpty(checksum) || checksum.equalsIgnoreCase(Md5Utils.fileMd5(apkFile));
        }
        return false;
    }

    private void onProgressEvent(DownloadTask task, TaskStatus status, Object data) {
        if (status == TaskStatus.Started) {
            notifyStarted();
        } else if(status == TaskStatus.Progressing) {
            notifyProgress(data);
        } else if (status == TaskStatus.Finished) {
            notifyFinished();
        } else if (task.getState() == TaskStatus.Error || task.getState() == TaskStatus.Canceled) {
            notifyFailed(task.getState().ordinal(),"failed");
        }
    }

    private void notifyFailed(int error, String msg) {
        if (this.listener != null) {
            this.listener.onFailed(this.taskId, error, msg);
        }
    }

    private void notifyStarted() {
        if (this.listener != null) {
            this.listener.onStarted(this.taskId, this.url);
        }
    }

    private void notifyFinished() {
        // If the file is missing or its checksum differs, the download failed.
        if (!isDownloaded()) {
            if(this.listener != null){
                this.listener.onFailed(this.taskId, -1, "\u4e0b\u8f7d\u6587\u4ef6\u51fa\u9519");
            }
            return;
        }

        if(this.listener != null){
            this.listener.onFinished(this.taskId, getApkPath(url));
        }
    }

    private void notifyProgress(Object data) {
        if (this.listener != null) {
            this.listener.onProgress(this.taskId, (Integer)data);
        }
    }

    public void cancel(){
        if(this.currentTask != null){
            this.currentTask.cancel(true);
            this.currentTask = null;
            // The failure with code -1000 makes DaFileOps remove this task and send its callback a
            // fail result.
            notifyFailed(-1000, "cancel");
        }
    }

    public void start() {
        try {
            if (FileUtils2.isBlank(this.url)) {
                notifyFailed(-100, "add is empty");
                return;
            }

            File apkFile = new File(getApkPath(this.url));
            // An already valid file finishes at once, inside start(), with no download.
            if (isDownloaded()) {
                notifyFinished();
                return;
            }

            DownloadRequest request = new DownloadRequest(this.url, apkFile,
                    (DownloadTask task, TaskStatus status, Object userData) -> {
                        onProgressEvent(task, status, userData);
                    }, XFramework.getMainHandler());
            request.setParam("@RESUME", Boolean.TRUE);
            this.currentTask = this.downloader.createTask(request, true);
            if (this.currentTask == null) {
                // A null task means the downloader created none, and it is reported as code -100,
                // the same code as a blank url.
                notifyFailed(-100, "error");
            }
        } catch (Throwable e) {
            // Last measure
            notifyFailed(-101, "" + e.getMessage());
        }
    }
}
