/*
 * Destination for a response body: prepare runs before connect, readResponse after a 200 or 206,
 * and byte counts give progress.
 */
package com.sf.flat.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface Transfer {
    void prepare(HttpURLConnection conn, DownloadRequest request, URL url) throws IOException;
    void readResponse(HttpURLConnection conn) throws IOException;
    long getTotalBytes();
    long getBytesDone();
}
