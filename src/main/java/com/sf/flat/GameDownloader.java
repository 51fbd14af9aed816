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

    private void startDownload(String url, final String callbackUrl, final int appId, final int zipVer) {
        try {
            if (FileUtils2.isBlank(url)) {
                sendFailure(callbackUrl, zipVer);
                return;
            }
            String zipFile = PathConfig.getGameZipPath(appId, zipVer);
            File f = new File(zipFile);
            DebugLog.logError("++ downloadGame" + PathConfig.buildVersionName(appId, zipVer));
            FileUtils.deleteOthersWithPrefix(f.getParentFile(), zipFile, zipVer + "_");
            DownloadRequest db = new DownloadRequest(url, f, (task, state, data) -> onDownloadState(callbackUrl, appId, zipVer, f, url, task, state, data), XFramework.getMainHandler());
            db.setParam("@RESUME", true);
            if ((currentHandle = downloader.createTask(db, true)) == null) {
                sendFailure(callbackUrl, zipVer);
            }
        } catch (Throwable e) {
            sendFailure(callbackUrl, zipVer);
        }

    }

    private void sendResultUrl(String filePath, String callbackUrl, int zipVer) {
        if (filePath == null) {
            JavaScriptSupport.get().doJavaScript(callbackUrl, "");
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("url", "http://localhost:" + LocalHttpServer.getInstance().getPort() + "/" + filePath);
                JavaScriptSupport.get().doJavaScript(callbackUrl, json.toString());
            } catch (JSONException e) {}
        }
    }

    public static GameDownloader getInstance() {
        return instance;
    }

    private void onDownloadState(String callbackUrl, int appId, int zipVer, File f, String url, DownloadTask task, TaskStatus state, Object data) {
        if (state == TaskStatus.Started) {
            sendProgress(callbackUrl, 0);
        } else if (state == TaskStatus.Finished) {
            DebugLog.logError("-- downloadGame" + PathConfig.buildVersionName(appId, zipVer));
            // Deleting the old game and unzipping the new one can take long, so it runs off the main thread.
            ThreadUtils.execute(() -> unzipGame(f, url, callbackUrl, appId, zipVer));
        } else if ((task.getState() == TaskStatus.Error) || (task.getState() == TaskStatus.Canceled)) {
            DebugLog.logError("-- err downloadGame" + PathConfig.buildVersionName(appId, zipVer));
            sendFailure(callbackUrl, zipVer);
        } else if (state == TaskStatus.Progressing) {
            DebugLog.logError("downloadGame" + PathConfig.buildVersionName(appId, zipVer) + " progress:" + data + "%");
            sendProgress(callbackUrl, data);
        }
    }

    private void sendLocalUrl(String url, String callbackUrl, int zipVer) {
        sendResultUrl(url, callbackUrl, zipVer);
    }

    private void sendRemoteUrl(String url, String callbackUrl, int zipVer) {
        sendResultUrl(url, callbackUrl, zipVer);
    }

    private void sendFailure(String callbackUrl, int zipVer) {
        sendResultUrl(null, callbackUrl, zipVer);
    }

    private void unzipGame(File f, String url, String callbackUrl, int appId, int zipVer) {
        String gameDir = PathConfig.getGameDir(appId, zipVer);
        try {
            FileUtils.deleteRecursively(new File(gameDir));
            ZipUtils.unzip(f.getAbsolutePath(), gameDir);
            sendResultUrl(PathConfig.findIndexScript(appId, zipVer), callbackUrl, zipVer);
        } catch (Throwable e) {
            sendResultUrl(null, callbackUrl, zipVer);
        }
    }

    private void sendProgress(String callbackUrl, Object data) {
        JSONObject jo2 = new JSONObject();
        try {
            jo2.put("percent", (int) data);
            JavaScriptSupport.get().doJavaScript(callbackUrl, jo2.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadGame(final String url, final String callbackUrl, final int appId, final int zipVer) {
        if (XFramework.hasHtmlAsset(zipVer, appId)) {            //assets 中已有对应的游戏时直接加载
            final String localUrl = "file:///android_asset/" + zipVer + "_" + appId + "/index.js";
            ThreadUtils.post(() -> sendLocalUrl(localUrl, callbackUrl, zipVer));
        } else {
            String gameJS = PathConfig.findIndexScript(appId, zipVer);
            if (gameJS != null) {
                ThreadUtils.post(() -> sendRemoteUrl(gameJS, callbackUrl, zipVer));
            } else {
                startDownload(url, callbackUrl, appId, zipVer);
            }
        }
    }
}
