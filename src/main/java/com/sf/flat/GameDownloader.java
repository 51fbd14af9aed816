/*
 * Resolves a game's entry script for the page and reports it to a JavaScript callback. A copy
 * bundled in assets or already unpacked on disk is reported at once; otherwise the zip is
 * downloaded, unpacked into the game's dir, and its script reported. Every found path, including
 * the asset one, is sent as a URL on the local HTTP server's port. Progress goes out as
 * {"percent":n} and each failure as an empty string. Download events arrive on the main handler
 * and unpacking runs on a worker thread.
 */
package com.sf.flat;

import com.sf.flat.download.DownloadManager;
import com.sf.flat.download.DownloadRequest;
import com.sf.flat.download.DownloadTask;
import com.sf.flat.download.TaskStatus;
import com.sf.flat.download.server.LocalHttpServer;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.FileUtils2;
import com.sf.flat.support.utils.ThreadUtils;
import com.sf.flat.support.utils.XFramework;
import com.sf.flat.support.utils.ZipUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDownloader {

    private static GameDownloader instance = new GameDownloader();

    private DownloadManager downloader = new DownloadManager();

    private DownloadTask currentHandle = null;

    /**
     * Other files in the zip's folder with the prefix gameId_ are passed for deletion, keeping the
     * current zip. A blank url, a null task or any Throwable is reported as failure at once.
     */
    private void startDownload(String url, final String callback, final int version, final int gameId) {
        try {
            if (FileUtils2.isBlank(url)) {
                sendFailure(callback, gameId);
                return;
            }
            String zipFile = PathConfig.getGameZipPath(version, gameId);
            File f = new File(zipFile);
            DebugLog.logError("++ downloadGame" + PathConfig.buildVersionName(version, gameId));
            FileUtils.deleteOthersWithPrefix(f.getParentFile(), zipFile, gameId + "_");
            DownloadRequest request = new DownloadRequest(url, f, (task, state, data) -> onDownloadState(callback, version, gameId, f, url, task, state, data), XFramework.getMainHandler());
            request.setParam("@RESUME", true);
            if ((currentHandle = downloader.createTask(request, true)) == null) {
                sendFailure(callback, gameId);
            }
        } catch (Throwable e) {
            sendFailure(callback, gameId);
        }

    }

    private void sendResultUrl(String filePath, String callback, int gameId) {
        if (filePath == null) {
            JavaScriptSupport.get().doJavaScript(callback, "");
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("url", "http://localhost:" + LocalHttpServer.getInstance().getPort() + "/" + filePath);
                JavaScriptSupport.get().doJavaScript(callback, json.toString());
            } catch (JSONException e) {}
        }
    }

    public static GameDownloader getInstance() {
        return instance;
    }

    /**
     * Error and cancel are read from the task's own state, not the event state, and are checked
     * before Progressing, so a progress event from a failed task is reported as failure. Start
     * sends a percent of 0.
     */
    private void onDownloadState(String callback, int version, int gameId, File f, String url, DownloadTask task, TaskStatus state, Object data) {
        if (state == TaskStatus.Started) {
            sendProgress(callback, 0);
        } else if (state == TaskStatus.Finished) {
            DebugLog.logError("-- downloadGame" + PathConfig.buildVersionName(version, gameId));
            // Deleting the old game and unzipping the new one can take long, so it runs off the main thread.
            ThreadUtils.execute(() -> unzipGame(f, url, callback, version, gameId));
        } else if ((task.getState() == TaskStatus.Error) || (task.getState() == TaskStatus.Canceled)) {
            DebugLog.logError("-- err downloadGame" + PathConfig.buildVersionName(version, gameId));
            sendFailure(callback, gameId);
        } else if (state == TaskStatus.Progressing) {
            DebugLog.logError("downloadGame" + PathConfig.buildVersionName(version, gameId) + " progress:" + data + "%");
            sendProgress(callback, data);
        }
    }

    private void sendLocalUrl(String url, String callback, int gameId) {
        sendResultUrl(url, callback, gameId);
    }

    private void sendRemoteUrl(String url, String callback, int gameId) {
        sendResultUrl(url, callback, gameId);
    }

    private void sendFailure(String callback, int gameId) {
        sendResultUrl(null, callback, gameId);
    }

    /**
     * The old game dir is wiped before unzipping; if no index script is found afterward, the null
     * path is sent as failure.
     */
    private void unzipGame(File f, String url, String callback, int version, int gameId) {
        String gameDir = PathConfig.getGameDir(version, gameId);
        try {
            FileUtils.deleteRecursively(new File(gameDir));
            ZipUtils.unzip(f.getAbsolutePath(), gameDir);
            sendResultUrl(PathConfig.findIndexScript(version, gameId), callback, gameId);
        } catch (Throwable e) {
            sendResultUrl(null, callback, gameId);
        }
    }

    private void sendProgress(String callback, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("percent", (int) data);
            JavaScriptSupport.get().doJavaScript(callback, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadGame(final String url, final String callback, final int version, final int gameId) {
        if (XFramework.hasHtmlAsset(gameId, version)) {            //assets 中已有对应的游戏时直接加载
            final String localUrl = "file:///android_asset/" + gameId + "_" + version + "/index.js";
            ThreadUtils.post(() -> sendLocalUrl(localUrl, callback, gameId));
        } else {
            String gameJS = PathConfig.findIndexScript(version, gameId);
            if (gameJS != null) {
                ThreadUtils.post(() -> sendRemoteUrl(gameJS, callback, gameId));
            } else {
                startDownload(url, callback, version, gameId);
            }
        }
    }
}
