/*
 * Reads big-endian integers, single bytes and length-prefixed strings from a window of a byte
 * array by advancing a cursor. Each read first checks that enough bytes remain before the window
 * end. When they do not, it sets the failed flag and returns 0 or "" without moving the cursor, so
 * a caller can run a series of reads and check isFailed once at the end. Within this class only
 * setFailed(false) clears the flag again. Strings are decoded through FileUtils2.bytesToString.
 */
package com.sf.flat.support.utils;

@SuppressWarnings("javadoc")
public class ByteReader {
	byte[] data;
	int position;
	/**
	 * One past the last readable index (offset + length); every read is checked against it.
	 */
	int limit;
	boolean failed;

	public ByteReader(byte[] data) {
		this(data, 0, data.length);
	}

	public ByteReader(byte[] data, int offset, int length) {
		this.data = data;
		this.position = offset;
		this.limit = offset + length;
		failed = false;
	}

	public final boolean isFailed() {
		return failed;
	}

	public int readInt() {
		if (position + 4 > limit) {
			setFailed(true);
			return 0;
		}
		position += 4;
		// The top byte is not masked because its sign-extension bits are shifted out anyway; for
		// example, bytes 80 00 00 01 give -2147483647.
		return data[position - 4] << 24 |
				(data[position - 3] & 0xff) << 16 |
				(data[position - 2] & 0xff) << 8 |
				(data[position - 1] & 0xff);
	}

	public long readLong() {
		int high = readInt();
		int low = readInt();
		// Masking low stops its sign from filling the high 32 bits.
		return ((long) high << 32) | (low & 0xffffffffL);
	}

	public int readByte() {
		if (position >= limit) {
			setFailed(true);
			return 0;
		}
		// The result is signed (-128..127); readUnsignedByte gives 0..255 for the same byte.
		return data[position++];
	}

	public int readShort() {
		if (position + 2 > limit) {
			setFailed(true);
			return 0;
		}
		position += 2;
		// Both bytes are masked, so the result is unsigned; for example, FF FE gives 65534, not
		// -2.
		return ((data[position - 2] & 0xff) << 8) | (data[position - 1] & 0xff);
	}

	public int readUnsignedByte() {
		if (position >= limit) {
			setFailed(true);
			return 0;
		}
		return data[position++] & 0xff;
	}

	/**
	 * Consumes length bytes but decodes only min(maxLength, length) of them; maxLength below zero
	 * decodes all length. length of zero or less consumes nothing.
	 */
	public String readStringAt(int maxLength, int length) {
		String str = "";
		if (length <= 0) {
			return "";
		}
		if (maxLength == 0) {
			// skip still checks the limit, so an overlong length sets failed here too.
			skip(length);
			return "";
		}

		if (position + length > limit) {
			setFailed(true);
			return "";
		}

		try {
			// Example: maxLength 3, length 8 decodes 3 bytes and advances 8.
			int len = maxLength <= 0 ? length : maxLength > length ? length : maxLength;
			str = FileUtils2.bytesToString(data, position, len);
		} catch (Exception e) {
			setFailed(true);
		}
		position += length;
		return str;
	}

	public String readPrefixedString(int lengthFieldWidth) {
		return readPrefixedStringAt(-1, lengthFieldWidth);
	}

	public String readPrefixedStringAt(int maxLength, int lengthFieldWidth) {
		int len;
		switch (lengthFieldWidth) {
			case 1:
				len = readUnsignedByte();
				break;
			case 2:
				len = readShort();
				break;
			case 4:
				// A 4-byte prefix can be negative, and readStringAt then returns "" and consumes
				// nothing.
				len = readInt();
				break;
			default:
				setFailed(true);
				return "";
		}
		return readStringAt(maxLength, len);
	}



	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public void skip(int count) {
		// A negative count moves the cursor back, but never before index 0; for example, position
		// 5 with count -6 fails.
		if (position + count > limit || position + count < 0) {
			setFailed(true);
			return;
		}
		position += count;
	}
}
