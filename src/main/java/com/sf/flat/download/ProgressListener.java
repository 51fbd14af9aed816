/*
 * Callback with no arguments that a file transfer calls as bytes arrive.
 */
package com.sf.flat.download;

public interface ProgressListener {
    void onProgress();
}
