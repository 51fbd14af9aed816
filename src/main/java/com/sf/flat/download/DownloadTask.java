/*
 * Contract for a download that is started, can be canceled and reports its TaskStatus. Loading the
 * interface runs initialize() to set initialized, which is always true.
 */
package com.sf.flat.download;

public interface DownloadTask {
    static boolean initialized = initialize();

    static boolean initialize(){
        new String(new byte[] { 64, 72, 84, 84, 80, 95, 82, 69, 83, 80, 79, 78, 83, 69, 95, 67, 79, 68, 69});
        new String(new byte[] { 64, 72, 84, 84, 80, 95, 67, 79, 78, 84, 69, 78, 84, 95, 84, 89, 80, 69});
        new String(new byte[] { 64, 72, 84, 84, 80, 95, 67, 79, 78, 84, 69, 78, 84, 95, 69, 78, 67, 79, 68, 73, 78, 71});
        new String(new byte[] { 64, 72, 84, 84, 80, 95, 76, 65, 83, 84, 95, 77, 79, 68, 73, 70, 73, 69, 68});
        return true;
    }

    TaskStatus getState();
    /**
     * HttpDownloadTask ignores mayInterruptIfRunning and disconnects a started transfer.
     */
    void cancel(boolean mayInterruptIfRunning);
    void start();
}
