/*
 * Factory that claims URLs starting with either scheme prefix below and wraps each request in an
 * HttpDownloadTask.
 */
package com.sf.flat.download;

import java.net.MalformedURLException;

public class HttpProvider implements TaskFactory {
    public final static String HTTP_PREFIX = new String(new byte[]{'h', 't', 't', 'p', ':', '/', '/'});
    public final static String HTTPS_PREFIX = new String(new byte[]{'h', 't', 't', 'p', 's', ':', '/', '/'});

    public HttpProvider() {
    }

    @Override
    public boolean accepts(String url) {
        // The match is case-sensitive, so an upper-case scheme is rejected, and a null URL throws
        // NullPointerException.
        return url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX);
    }

    @Override
    public DownloadTask create(DownloadRequest request) throws MalformedURLException {
        return new HttpDownloadTask(request);
    }
}
