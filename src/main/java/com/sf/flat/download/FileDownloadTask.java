package com.sf.flat.download;

import com.sf.flat.support.utils.ByteCipher;
import com.sf.flat.support.utils.ByteReader;
import com.sf.flat.support.utils.ByteWriter;
import com.sf.flat.support.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * A download task that downloads a file.
 */
public class FileDownloadTask extends BaseDownloader {
    /**
     * Returns the total length after the slash of a header like "bytes 0-99/1000", here 1000, or
     * -1 when the header is missing, lacks the "bytes " prefix, has no length or has a length that
     * is not a number.
     */
    public static long parseContentRangeLength(String contentRange) {
        if (contentRange == null) {
            return -1;
        }

        contentRange = contentRange.trim().toLowerCase(Locale.ENGLISH);
        if (!contentRange.startsWith("bytes ")) {
            return -1;
        }

        int slash = contentRange.indexOf("/");
        if (slash < 0 || slash == contentRange.length() - 1) {
            /* No actual resource length was specified */
            return -1;
        }

        contentRange = contentRange.substring(slash + 1).trim();
        if (contentRange.length() == 0) {
            return -1;
        }

        long size = -1;
        try {
            size = Long.parseLong(contentRange);
        } catch (Exception ex) {
        }

        return size;
    }

    private ResumeInfo resumeInfo;
    private String urlString;
    private String incompleteSuffix;
    private String resumeSuffix;
    private boolean resumeEnabled;
    private boolean decompress;
    private boolean rangeRequested;
    private long downloadedBytes;
    private long totalBytes = -1;
    private File targetFile;
    private File incompleteFile;
    private File resumeInfoFile;
    private ProgressListener progressListener;

    public FileDownloadTask(File file, ProgressListener listener) {
        this.targetFile = file;
        this.progressListener = listener;
    }

    class ResumeInfo {
        public String url;
        public boolean hasContentType;
        public String contentType;
        public boolean hasLastModified;
        public String lastModified;
        public boolean hasEtag;
        public String etag;
        public long length;

        /**
         * Fields are read in the same order save writes them; returns true only if every read
         * succeeded and the leading label matches.
         */
        public boolean load() {
            try {
                final byte[] data = ByteCipher.readFileBytes(resumeInfoFile);
                final ByteReader reader = new ByteReader(data);
                final String label = reader.readPrefixedString(1);
                this.url = reader.readPrefixedString(2);
                this.length = reader.readLong();
                this.hasContentType = reader.readByte() == 1;
                this.contentType = reader.readPrefixedString(2);
                this.hasLastModified = reader.readByte() == 1;
                this.lastModified = reader.readPrefixedString(2);
                this.hasEtag = reader.readByte() == 1;
                this.etag = reader.readPrefixedString(2);
                if (!reader.isFailed() && label != null && label.equals("YIJIEHTTPIFI")) {
                    return true;
                }
            } catch (Exception ex) {
            }
            return false;
        }

        /**
         * Absent fields are written as empty strings so the layout stays fixed; any failure
         * deletes the file so a partial record is never loaded.
         */
        public void save() {
            final File file = resumeInfoFile;
            try {
                final ByteWriter writer = new ByteWriter();
                writer.writeString("YIJIEHTTPIFI", 1);
                writer.writeString(url, 2);
                writer.writeLong(length);
                writer.writeByte(hasContentType ? 1 : 0);
                writer.writeString(hasContentType ? contentType : "", 2);
                writer.writeByte(hasLastModified ? 1 : 0);
                writer.writeString(hasLastModified ? lastModified : "", 2);
                writer.writeByte(hasEtag ? 1 : 0);
                writer.writeString(hasEtag ? etag : "", 2);
                ByteCipher.writeBytes(writer.toByteArray(), file);
            } catch (Exception ex) {
                file.delete();
            }
        }
    }

    @Override
    public long getBytesDone() {
        return downloadedBytes;
    }

    @Override
    public void readResponse(HttpURLConnection conn) throws IOException {
        InputStream inputStream = null;
        FileOutputStream fout = null;

        try {
            final int statusCode = conn.getResponseCode();
            final String encoding = conn.getContentEncoding();
            final long contentLength = conn.getContentLength();

            // Get some values used later to calculate resume-able data.
            final String etag = conn.getHeaderField("ETag");
            final String ctype = conn.getHeaderField("Content-Type");
            final String lastModified = conn.getHeaderField("Last-Modified");

            // Whether the incomplete file replaces the target file once the copy is done.
            final boolean replaceTarget;
            // A 206 reply to a request that asked for no range can only extend an existing target
            // file, so it is opened for appending.
            if (statusCode == HttpURLConnection.HTTP_PARTIAL) {
                if (!this.rangeRequested) {
                    // Partial content without a range request: append to the
                    // existing target file.
                    if (targetFile.exists() && targetFile.isFile()) {
                        fout = new FileOutputStream(targetFile, true);
                        downloadedBytes = targetFile.length();
                        replaceTarget = false;
                    } else {
                        throw new IOException("ECR");
                    }
                } else {
                    // Asked for resume, got partial content response.
                    // Something's gone drastically wrong if the content
                    // we've received isn't for the range we asked for.
                    boolean contentRangeOK;
                    final String contentRange = conn.getHeaderField("Content-Range");
                    final long totalLength = parseContentRangeLength(contentRange);
                    if (!isSupportedEncoding(encoding)) {
                        contentRangeOK = false;
                    } else if (contentLength < 0 || contentLength > (resumeInfo.length - this.incompleteFile.length())) {
                        // Reject a response longer than the data still missing.
                        contentRangeOK = false;
                    } else if (
                            // Check the total length matches the saved one,
                            totalLength != this.resumeInfo.length

                                    // Check the new etag is unchanged (could have been omitted)
                                    || (etag != null && this.resumeInfo.hasEtag && !etag.equals(this.resumeInfo.etag))

                                    // Check the new ctype is unchanged (could have been omitted)
                                    || (ctype != null && this.resumeInfo.hasContentType && !ctype.equals(this.resumeInfo.contentType))
                    ) {
                        // The response does not match the saved resume info, so
                        // all working files are deleted.
                        contentRangeOK = false;
                    } else {
                        // Everything matches the saved resume info.
                        contentRangeOK = true;
                    }

                    // A mismatch deletes the working files so the next attempt starts from
                    // scratch.
                    if (!contentRangeOK) {
                        this.resumeInfoFile.delete();
                        this.incompleteFile.delete();
                        throw new IOException("ER1");
                    } else {
                        // Caller can safely resume the download from where they told us to.
                        this.totalBytes = totalLength;
                        fout = new FileOutputStream(this.incompleteFile, true);
                        this.downloadedBytes = this.incompleteFile.length();
                        replaceTarget = true;
                    }
                }
            } else if (statusCode == HttpURLConnection.HTTP_OK) {
                // The server sent the full content in response to a range
                // request: discard the partial data and its resume info.
                if (this.rangeRequested) {
                    this.rangeRequested = false;
                    this.resumeInfo = null;
                    this.incompleteFile.delete();
                    this.resumeInfoFile.delete();
                }

                // Save resume info when resuming is enabled and the response
                // can be validated on a later request.
                if (resumeEnabled && (isSupportedEncoding(encoding) || !decompress)
                        && contentLength > 0 && (
                        (lastModified != null && lastModified.length() > 0)
                                || (etag != null && etag.length() > 0))
                ) {
                    this.resumeInfo = new ResumeInfo();
                    this.resumeInfo.url = this.urlString;
                    this.resumeInfo.hasContentType = ctype != null && ctype.length() > 0;
                    this.resumeInfo.contentType = ctype;
                    this.resumeInfo.hasLastModified = lastModified != null && lastModified.length() > 0;
                    this.resumeInfo.lastModified = lastModified;
                    this.resumeInfo.hasEtag = etag != null && etag.length() > 0;
                    this.resumeInfo.etag = etag;
                    this.resumeInfo.length = contentLength;
                    this.resumeInfo.save();
                }

                fout = new FileOutputStream(this.incompleteFile);
                this.downloadedBytes = 0L;
                this.totalBytes = contentLength;
                replaceTarget = true;
            } else {
                // Other status codes: no output file is opened.
                replaceTarget = true;
            }

            // Streams already decoded by the connection are used as they are; otherwise the
            // encoding decides whether to wrap them.
            final InputStream in = conn.getInputStream();
            // Wrap the input stream by gzip or deflate.
            if (in instanceof GZIPInputStream ||
                    in.getClass().getName().equals("java.util.zip.DeflaterInputStream")) {
                inputStream = in;
            } else if (encoding != null && decompress) {
                final String encodingLower = encoding.trim().toLowerCase(Locale.ENGLISH);
                if (encodingLower.equals("gzip")) {
                    inputStream = new GZIPInputStream(in);
                } else if (encodingLower.equals("deflate")) {
                    try {
                        final Class<?> clazz = Class.forName("java.util.zip.InflaterInputStream");
                        final Constructor<?> cons = clazz.getConstructor(InputStream.class);
                        inputStream = (InputStream) cons.newInstance(in);
                    } catch (Exception ex) {
                        throw new IOException("E2");
                    }
                } else if (encodingLower.equals("compress")) {
                    // The compress encoding cannot be decoded and fails the task.
                    throw new IOException("E3");
                }
            }

            // A known length is copied as a byte limit only from an undecoded stream, because
            // after decoding the count of bytes no longer matches the header length.
            if (contentLength >= 0 && inputStream == null) {
                inputStream = in;
                StreamUtils.copyStreamLimit(in, contentLength, fout, 32768, new StreamUtils.ProgressListener() {
                    @Override
                    public void onProgress(long bytes) {
                        downloadedBytes += bytes;
                        if (progressListener != null) {
                            progressListener.onProgress();
                        }
                    }
                });
            } else {
                // Decoded or unsized content has no reliable total, so progress reports it as
                // unknown.
                this.totalBytes = -1L;

                if (inputStream == null) {
                    inputStream = in;
                }
                StreamUtils.copyStream(inputStream, fout, 32768, new StreamUtils.ProgressListener() {
                    @Override
                    public void onProgress(long bytes) {
                        downloadedBytes += bytes;
                        if (progressListener != null) {
                            progressListener.onProgress();
                        }
                    }
                });
            }

            // The stream is closed before the rename so all data is on disk first; fout stays null
            // for status codes other than 200 and 206.
            fout.close();
            fout = null;

            // An appended target file is already in place and is not renamed.
            if (replaceTarget) {
                // Move the completed data to the target file.
                this.targetFile.delete();
                if (!this.incompleteFile.renameTo(this.targetFile)) {
                    throw new IOException("ER2");
                }
            }

            // The download is complete, so the resume info is no longer needed.
            this.resumeInfoFile.delete();

        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception ex) {
                }

            }
            if (inputStream != null) {
                try {
                    inputStream.close();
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
    public void prepare(HttpURLConnection conn, DownloadRequest request, URL url) throws IOException {
        this.urlString = url.toString();

        // Decompresses gzip and deflate stream.
        this.decompress = request.<Boolean>getParamOrDefault("@DECOMPRESS", true);

        // The incomplete suffix, default value is ".i".
        this.incompleteSuffix = request.getParamOrDefault("@INCOMPLETE_DATA_SUFFIX", ".i");

        // The incomplete data file.
        this.incompleteFile  = new File(this.targetFile.getAbsolutePath() + incompleteSuffix);

        // Resume this download if same file exist.
        this.resumeEnabled = request.<Boolean>getParamOrDefault("@RESUME", false);

        // Suffix to the data filename for support files kept
        // to assist in download resumption.
        this.resumeSuffix = request.getParamOrDefault("@RESUME_INFO_SUFFIX", ".ii");

        // Use a different suffix just for support files used when
        // resuming is enabled.
        this.resumeInfoFile = new File(this.targetFile.getAbsoluteFile() + resumeSuffix);

        // An existing directory with the incomplete name stops the task, since it cannot be
        // appended to.
        if (this.incompleteFile.exists()) {
            if (!this.incompleteFile.isFile()) {
                throw new IOException("E1");
            } else {
                this.downloadedBytes = incompleteFile.length();

                // Range headers are sent only when saved resume info for the same URL has an ETag
                // or Last-Modified value; If-Range prefers the ETag.
                if (this.downloadedBytes == 0 || this.resumeEnabled) {
                    // Load the resume info and request the remaining bytes.
                    this.resumeInfo = new ResumeInfo();
                    if (!this.resumeInfo.load() || !this.resumeInfo.url.equals(url.toString())) {
                        this.resumeInfo = null;
                    } else if (this.resumeInfo.hasEtag || this.resumeInfo.hasLastModified) {
                        this.rangeRequested = true;
                        conn.setRequestProperty(
                                "If-Range",
                                this.resumeInfo.hasEtag
                                        ? this.resumeInfo.etag
                                        : this.resumeInfo.lastModified);
                        conn.setRequestProperty(
                                "Range", "bytes=" + this.downloadedBytes + "-");
                    } else {
                        this.resumeInfo = null;
                    }
                }

                // Without a range request the leftover data cannot be trusted and is discarded.
                if (!this.rangeRequested) {
                    // The incomplete data is not reliable.
                    this.incompleteFile.delete();
                }
            }
        }
    }

    /**
     * The comparison is exact, so a value like "GZIP" counts as supported.
     */
    public boolean isSupportedEncoding(String encoding) {
        // True unless the response uses one of the known compression encodings.
        return (encoding == null || (!encoding.equals("gzip") &&
                !encoding.equals("deflate") && !encoding.equals("compress")));
    }
}
