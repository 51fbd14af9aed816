/*
 * Says whether it handles a URL; create may reject a malformed one.
 */
package com.sf.flat.download;

import java.net.MalformedURLException;

public interface TaskFactory {
    boolean accepts(String url);
    DownloadTask create(DownloadRequest config) throws MalformedURLException;
}
