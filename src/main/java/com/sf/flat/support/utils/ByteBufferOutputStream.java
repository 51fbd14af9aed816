package com.sf.flat.support.utils;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * An OutputStream that puts every byte into a ByteBuffer; writing past its limit throws
 * BufferOverflowException.
 */
public class ByteBufferOutputStream extends OutputStream {

	private final ByteBuffer buffer;

	public ByteBufferOutputStream(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public void write(int b) {
		buffer.put((byte) b);
	}

	@Override
	public void write(byte[] data, int offset, int len) {
		// If len exceeds the space left, the put throws before writing any byte, and the position
		// stays where it was.
		buffer.put(data, offset, len);
	}
}
