/*
 * Callback receiving a task, its new state and an extra value for it.
 */
package com.sf.flat.download;

public interface StateListener {
    void onStateChanged(DownloadTask source, TaskStatus state, Object data);
}
