/*
 * Converts between primitives and big-endian byte arrays using ByteBuffer's default order. It also
 * decodes GB2312 text and reverses arrays. Each reader copies exactly the type's width from
 * startIndex into a new buffer and reads at offset 0, so the source needs that many bytes past
 * startIndex or put throws.
 */
package com.bellazo.common.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ByteUtils {

	/**
	 * Folds the bytes most significant first. Each byte is masked to 0..255 so it does not
	 * sign-extend: {0x01, 0xFF} gives 0x01FF = 511. Past eight bytes the earliest ones shift out,
	 * and an empty array gives 0.
	 */
	public static long toULong(byte[] value) {
		long n = 0;

		for (byte b : value) {
			n <<= 8;
			long temp = b & 0xFF;
			n |= temp;
		}
		return n;
	}

	public static short toInt16(byte[] value) {
		return toInt16(value, 0);
	}

	public static short toInt16(byte[] value, int startIndex) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(2);
		byteBuffer.put(value, startIndex, 2);
		return byteBuffer.getShort(0);
	}

	public static int toInt32(byte[] value, int startIndex) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.put(value, startIndex, 4);
		return byteBuffer.getInt(0);
	}

	public static long toInt64(byte[] value, int startIndex) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(8);
		byteBuffer.put(value, startIndex, 8);
		return byteBuffer.getLong(0);
	}

	public static float toSingle(byte[] value, int startIndex) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.put(value, startIndex, 4);
		return byteBuffer.getFloat(0);
	}

	public static double toDouble(byte[] value, int startIndex) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(8);
		byteBuffer.put(value, startIndex, 8);
		return byteBuffer.getDouble(0);
	}

	public static byte[] getBytes(short value) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(2);
		byteBuffer.putShort(value);
		return byteBuffer.array();
	}

	public static byte[] getBytes(int value) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.putInt(value);
		return byteBuffer.array();
	}

	public static byte[] getBytes(long value) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(8);
		byteBuffer.putLong(value);
		return byteBuffer.array();
	}

	public static byte[] getBytes(float value) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.putFloat(value);
		return byteBuffer.array();
	}

	public static byte[] getBytes(double value) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(8);
		byteBuffer.putDouble(value);
		return byteBuffer.array();
	}

	public static float toFloat(byte[] value, int startIndex) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.put(value, startIndex, 4);
		return byteBuffer.getFloat(0);
	}

	public static float toFloat(byte[] value) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.put(value, 0, 4);
		return byteBuffer.getFloat(0);
	}

	public static String toString(byte[] value, int startIndex, int length) {
		String s = null;
		try {
			// Length is clamped to the bytes left after startIndex; e.g. length 10 at index 6 of
			// an 8-byte array reads 2. The decoded text is trimmed, and an unsupported charset
			// returns null.
			s = new String(value, startIndex, Math.min(value.length - startIndex, length), "gb2312").trim();
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}

	public static byte[] reversionByte(byte[] value) {
		int length = value.length;
		byte[] resultValue = new byte[length];
		int j = 0;
		// j walks forward while i walks back, so {1,2,3} becomes {3,2,1} in a new array and the
		// input is untouched.
		for (int i = length - 1; i >= 0; j++, i--) {
			resultValue[j] = value[i];
		}
		return resultValue;
	}
}
