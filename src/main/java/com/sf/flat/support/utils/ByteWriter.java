/*
 * Builds a growable byte array in which writes append at writePos and output covers
 * readPos..writePos. Every write method calls ensureCapacity before storing. The buffer stays null
 * until the first write of at least one byte, then starts at 1024 bytes and grows by copying.
 * Integers are big-endian unless bigEndian is false. Nothing in this class moves readPos, so
 * output starts at index 0 unless that field is changed.
 */
package com.sf.flat.support.utils;

import java.io.IOException;
import java.io.OutputStream;

public class ByteWriter {
	byte[] buffer = null;
	int readPos = 0;
	int writePos = 0;
	int capacity = 0;
	boolean bigEndian = true;
	/**
	 * When false, ensureCapacity does nothing, so the buffer must already hold every byte that is
	 * written or the store goes out of bounds.
	 */
	boolean autoGrow = true;

	public ByteWriter() {
	}

	/**
	 * count is the number of bytes about to be written.
	 */
	public void ensureCapacity(int count) {
		if (!autoGrow) {
			return;
		}

		if (count <= 0) {
			return;
		}

		// The null test also catches the first write, where capacity is still 0.
		if (buffer == null || writePos + count > capacity) {
			if (capacity == 0) {
				capacity = 1024;
			}
			int newSize = capacity;
			// 可能真的传输数据很大
			if (count > newSize) {
				// Example: capacity 1024 and count 3000 give 1024 + 3000 + 1500 = 5524.
				newSize += count + (count / 2);
			} else {
				// The doubled size may still be too small when writePos is near capacity and count
				// is at most capacity.
				newSize *= 2;
			}
			growBuffer(newSize);
		}

	}

	public void growBuffer(int size) {
		byte[] newbuf = new byte[size];
		if (buffer != null)
			System.arraycopy(buffer, 0, newbuf, 0, writePos);
		buffer = newbuf;
		capacity = size;
	}

	public int size() {
		return writePos - readPos;
	}

	public byte[] toByteArray() {
		// Gives an empty array before any write.
		byte[] buf = new byte[writePos - readPos];
		if (buffer != null)
			System.arraycopy(buffer, readPos, buf, 0, writePos - readPos);
		return buf;
	}

	public void writeBytes(byte[] addBytes) {
		writeBytesRange(addBytes, 0, addBytes.length);
	}

	public void writeBytesRange(byte[] buf, int offset, int len) {
		// Returning early on an empty range keeps an unallocated buffer null.
		if (len == 0)
			return;
		ensureCapacity(len);
		System.arraycopy(buf, offset, buffer, writePos, len);
		writePos += len;
	}

	public void writeShortEndian(int v) {
		ensureCapacity(2);
		if (bigEndian) {
			// Only the low 16 bits are stored; for example, 0x1234 becomes 12 34 big-endian, or 34
			// 12 little-endian.
			buffer[writePos] = (byte) (v >> 8);
			buffer[writePos + 1] = (byte) (v);
		} else {
			buffer[writePos + 1] = (byte) (v >> 8);
			buffer[writePos] = (byte) (v);
		}
		writePos += 2;
	}

	public void writeIntEndian(int v) {
		ensureCapacity(4);

		if (bigEndian) {
			buffer[writePos + 0] = (byte) (v >> 24);
			buffer[writePos + 1] = (byte) (v >> 16);
			buffer[writePos + 2] = (byte) (v >> 8);
			buffer[writePos + 3] = (byte) (v);
		} else {
			buffer[writePos + 3] = (byte) (v >> 24);
			buffer[writePos + 2] = (byte) (v >> 16);
			buffer[writePos + 1] = (byte) (v >> 8);
			buffer[writePos + 0] = (byte) (v);
		}

		writePos += 4;
	}

	public void writeLong(long lv) {
		int v = (int) lv;
		if (bigEndian) {
			// Big-endian puts the high half first; little-endian writes the low half first and
			// then reassigns v to the high half.
			writeIntEndian((int) (lv >> 32));
		} else {
			writeIntEndian((int) (lv));
			v = (int) (lv >> 32);
		}

		writeIntEndian(v);
	}

	public void writeByte(int v) {
		ensureCapacity(1);
		buffer[writePos] = (byte) v;
		writePos++;
	}

	public void writeTo(OutputStream os) throws IOException {
		// Nothing written yet: the buffer is still null and there is nothing to send.
		if (buffer != null) {
			os.write(buffer, readPos, writePos - readPos);
		}
	}

	public void writeShort(int v) {
		writeShortEndian(v);
	}

	public void writeInt(int v) {
		writeIntEndian(v);
	}

	public void writeRawByte(int data) {
		ensureCapacity(1);
		buffer[writePos] = (byte) data;
		writePos++;
	}

	/**
	 * The string is encoded with the platform default charset. Widths 1, 2 and 4 match
	 * ByteReader.readPrefixedStringAt only while bigEndian is true. Width 1 keeps only the low 8
	 * bits of the length, and any other width writes the bytes with no prefix.
	 */
	public void writeString(String s, int lengthFieldWidth) {
		byte[] bytes;
		try {
			bytes = FileUtils2.toBytes(s);
		} catch (Exception e) {
			bytes = s.getBytes();
		}
		switch (lengthFieldWidth) {
			case 1:
				writeRawByte(bytes.length);
				break;
			case 2:
				writeShort(bytes.length);
				break;
			case 4:
				writeInt(bytes.length);
				break;
		}
		writeBytes(bytes);
	}

}
