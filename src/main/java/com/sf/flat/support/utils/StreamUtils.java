/*
 * Copies or reads streams in chunks and reports each chunk's byte count to an optional
 * ProgressListener. A negative size means until end of stream; a positive size means exactly that
 * many bytes, with an early end raising IOException. A zero size does nothing. No stream is
 * closed.
 */
package com.sf.flat.support.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	public interface ProgressListener {

		/**
		 * delta is the byte count of the latest chunk, not a running total.
		 */
		void onProgress(long delta);
	}

	public static void copyStream(final InputStream is, OutputStream os, int bufferSize,
			ProgressListener progressListener) throws IOException {
		copyStreamLimit(is, -1, os, bufferSize, progressListener);
	}

	public static byte[] readBytes(InputStream in, int size, int bufferSize) throws IOException {

		return readBytesReporting(in, size, bufferSize, null);
	}

	public static byte[] readBytesReporting(InputStream in, int size, int bufferSize, ProgressListener listener)
			throws IOException {
		if (size == 0) {
			return new byte[0];
		} else if (size > 0) {
			byte[] bs = new byte[size];
			// read may return fewer bytes than asked, so the loop repeats until size bytes are
			// filled; a count of 0 just loops again.
			for (int total = 0; total < size;) {
				int count = in.read(bs, total, size - total);
				if (count < 0) {
					throw new IOException("unpected end of stream");
				}

				total += count;

				if (listener != null) {
					listener.onProgress(count);
				}
			}

			return bs;
		} else {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				copyStreamLimit(in, -1, os, bufferSize, listener);
				return os.toByteArray();
			} finally {
				os.close();
			}
		}
	}

	public static void copyStreamLimit(InputStream is, long size, OutputStream os, int bufferSize,
			ProgressListener progressListener) throws IOException {

		if (size == 0) {
			return;
		}

		if (bufferSize <= 0) {
			bufferSize = 4096;
		}

		// For example, size 100 with bufferSize 4096 allocates a 100-byte buffer.
		if (size > 0 && size < bufferSize) {
			bufferSize = (int) size;
		}

		byte[] bytes = new byte[bufferSize];
		if (size < 0) {
			for (;;) {
				int count = is.read(bytes, 0, bufferSize);

				if (count < 0) {
					break;
				}

				if (count > 0) {
					os.write(bytes, 0, count);
					if (progressListener != null) {
						progressListener.onProgress(count);
					}
				}
			}
		} else {
			while (size > 0) {
				// Capping each read at the remaining size leaves the bytes that follow in the
				// input stream.
				int count = is.read(bytes, 0, (int) Math.min(size, bufferSize));
				if (count < 0) {
					throw new IOException("unexpected end of stream");
				}

				if (count > 0) {
					os.write(bytes, 0, count);
					if (progressListener != null) {
						progressListener.onProgress(count);
					}
					size -= count;
				}
			}
		}
	}
}
