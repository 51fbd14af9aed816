/*
 * Copies an HTTP response body into a caller-supplied OutputStream and counts the bytes for
 * progress. prepare reads the request options and must run before readResponse, which otherwise
 * sees decompress as false. readResponse decodes gzip or deflate bodies when asked, copies either
 * a known length or until end of stream, then closes the input and, if configured, the output.
 */
package com.sf.flat.download;

import com.sf.flat.support.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class StreamDownloadTask extends BaseDownloader {
    private OutputStream output;
    private boolean closeOutput;
    private boolean decompress;
    private long downloadedBytes;
    /**
     * -1 means unknown; readResponse sets a real value only for undecoded bodies with a known
     * length.
     */
    private long totalBytes = -1;

    public StreamDownloadTask(OutputStream stream, boolean close) {
        this.output = stream;
        this.closeOutput = close;
    }

    @Override
    public long getBytesDone() {
        return downloadedBytes;
    }

    @Override
    public void readResponse(HttpURLConnection conn) throws IOException {
        InputStream decodedInputStream = null;
        try {
            final String encoding = conn.getContentEncoding();
            final long contentLength = conn.getContentLength();

            InputStream stream = conn.getInputStream();

            // Wrap the input stream by gzip or deflate.
            if (stream instanceof GZIPInputStream ||
                    stream.getClass().getName().equals("java.util.zip.DeflaterInputStream")) {
                // The connection already decoded the body, so it is used as-is and skips the
                // length-limited copy below.
                decodedInputStream = stream;
            } else if (encoding != null && decompress) {
                // Locale.ENGLISH keeps case folding independent of the device locale, and trimming
                // tolerates padded header values.
                final String encodingLower = encoding.trim().toLowerCase(Locale.ENGLISH);
                if (encodingLower.equals("gzip")) {
                    decodedInputStream = new GZIPInputStream(stream);
                } else if (encodingLower.equals("deflate")) {
                    try {
                        final Class<?> clazz = Class.forName("java.util.zip.InflaterInputStream");
                        final Constructor<?> cons = clazz.getConstructor(InputStream.class);
                        decodedInputStream = (InputStream) cons.newInstance(stream);
                    } catch (Exception ex) {
                        throw new IOException("E1");
                    }
                } else if (encodingLower.equals("compress")) {
                    throw new IOException("E2");
                }
            }

            // Content-Length counts encoded bytes, so only a raw body may use it as the copy
            // limit: 1000 identity bytes set totalBytes to 1000, while a 1000-byte gzip body
            // decodes to a different size and takes the else branch.
            if (contentLength >= 0 && decodedInputStream == null) {
                this.totalBytes = contentLength;
                decodedInputStream = stream;
                StreamUtils.copyStreamLimit(stream, contentLength, output, 32768, new StreamUtils.ProgressListener() {
                    @Override
                    public void onProgress(long bytes) {
                        downloadedBytes += bytes;
                    }
                });


            } else {
                // Also reached when the length is missing, which getContentLength reports as -1;
                // progress then has no total.
                this.totalBytes = -1L;

                if (decodedInputStream == null) {
                    decodedInputStream = stream;
                }

                StreamUtils.copyStream(decodedInputStream, this.output, 32768, new StreamUtils.ProgressListener() {
                    @Override
                    public void onProgress(long bytes) {
                        downloadedBytes += bytes;
                    }
                });
            }
        } finally {
            // When closeOutput is false the caller keeps ownership of the output stream.
            if (closeOutput && this.output != null) {
                try {
                    this.output.close();
                } catch (Exception ex) {
                }
            }
            // Closes the decoder, or the raw stream when no decoder was created.
            if (decodedInputStream != null) {
                try {
                    decodedInputStream.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public long getTotalBytes() {
        return this.totalBytes;
    }

    @Override
    public void prepare(HttpURLConnection conn, DownloadRequest request, URL url) {
        // Decompresses gzip and deflate stream.
        this.decompress = request.<Boolean>getParamOrDefault("@DECOMPRESS", true);

        // Whether the output stream is closed after the response was read.
        this.closeOutput =  request.getParamOrDefault("@CLOSE_OUTPUT", closeOutput);
    }
}
