/*
 * Forwards the ad SDK's app-download callbacks to ChannelChecker.onDownloadEvent, each with a
 * numeric event code and the app name: 0 while active, 1 when finished, 2 on failure and 3 once
 * installed. Pauses are not forwarded, and the third argument is always null.
 */
package com.sf.flat.ad;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

import app.channel.check.ChannelChecker;

public class DownloadListenerBase implements TTAppDownloadListener {
    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        ChannelChecker.onDownloadEvent(0, appName,null);
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        ChannelChecker.onDownloadEvent(2, appName,null);
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        ChannelChecker.onDownloadEvent(1, appName,null);
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        ChannelChecker.onDownloadEvent(3, appName,null);
    }
}
