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
	private ByteWriter writer;

	public ByteWriterOutputStream(ByteWriter writer) {
		this.writer = writer;
	}

	/**
	 * Does nothing, so the wrapped ByteWriter stays usable after close.
	 */
	@Override
	public void close() {

	}

	@Override
	public void write(int b) {
		writer.writeRawByte(b);
	}

	@Override
	public void write(byte[] data) {
		writer.writeBytes(data);
	}

}
