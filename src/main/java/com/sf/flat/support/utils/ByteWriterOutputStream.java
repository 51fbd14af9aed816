package com.sf.flat.support.utils;

import java.io.OutputStream;

/**
 * Lets a ByteWriter be passed where an OutputStream is expected.
 */
@SuppressWarnings("javadoc")
public class ByteWriterOutputStream extends OutputStream {

	/**
	 * Every write goes straight into this ByteWriter.
	 */
	private ByteWriter w;

	public ByteWriterOutputStream(ByteWriter out) {
		w = out;
	}

	/**
	 * Does nothing, so the wrapped ByteWriter stays usable after close.
	 */
	@Override
	public void close() {

	}

	@Override
	public void write(int b) {
		w.writeRawByte(b);
	}

	@Override
	public void write(byte[] data) {
		w.writeBytes(data);
	}

}
