/*
 * Callbacks a task uses to report, by task id, a failure with a code and message, a progress
 * percent, its start url and its finished file path.
 */
package com.sf.flat.download2;

public interface HtTaskListener {
    public void onFailed(int id, int error, String msg);
    public void onProgress(int id, int percent);
    public void onStarted(int id, String url);
    public void onFinished(int id, String path);
}
