/*
 * Gives static helpers that write and read big-endian 16- and 32-bit fields in byte arrays, copy
 * and compare byte ranges, and convert between strings and bytes. The 32-bit reader builds on the
 * 16-bit one. The address helpers format values in both byte orders, and the charset helpers share
 * one fallback to the platform default.
 */
package com.tencent.q5.util;

import java.io.UnsupportedEncodingException;

/**
 * Byte and string helpers of the protocol layer. Integers are big-endian; protocol strings are
 * UTF-16BE ("Unicode"), config and custom-face strings UTF-8.
 */
public class Tools
{
	public static void Word2Byte(byte[] buf, int offset, short value)
	{
		// High byte first: 0x1234 gives 0x12, then 0x34.
		buf[offset] = (byte) (value >> 8);
		buf[offset + 1] = (byte) value;
	}

	public static void DWord2Byte(byte[] buf, int offset, long value)
	{
		// Only the low 32 bits are written; higher bits of value are dropped.
		buf[offset] = (byte) (value >> 24);
		buf[offset + 1] = (byte) (value >> 16);
		buf[offset + 2] = (byte) (value >> 8);
		buf[offset + 3] = (byte) value;
	}

	public static short getShortData(byte[] buf, int offset)
	{
		// Signed: bytes FF FE give -2; mask with 0xffff for the unsigned value.
		return (short) (((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff));
	}

	/** The 4 bytes as an unsigned 32-bit value. */
	public static long getLongData(byte[] buf, int offset)
	{
		// The masks stop sign extension, so bytes FF FF FF FF give 4294967295, not -1.
		return ((long) (getShortData(buf, offset) & 0xffff) << 16) | (getShortData(buf, offset + 2) & 0xffff);
	}

	/** Copies len bytes, or all the source holds if that is less; the rest of dst stays as it is. */
	public static void copyData(byte[] dst, int dstOffset, byte[] src, int len)
	{
		copyData(dst, dstOffset, src, 0, len);
	}

	public static void copyData(byte[] dst, int dstOffset, byte[] src, int srcOffset, int len)
	{
		// Clamped to what src holds: with a 10-byte src, srcOffset 8 and len 5, two bytes are
		// copied; an offset at or past the end copies none.
		System.arraycopy(src, srcOffset, dst, dstOffset, Math.max(0, Math.min(len, src.length - srcOffset)));
	}

	/** Copies len bytes from src at srcOffset to the start of dst. */
	public static void getBytesData(byte[] src, int srcOffset, byte[] dst, int len)
	{
		// Not clamped: the ranges must fit, or System.arraycopy throws.
		System.arraycopy(src, srcOffset, dst, 0, len);
	}

	/** True when the first len bytes of both arrays are equal. */
	public static boolean memcmp(byte[] a, byte[] b, int len)
	{
		// Null or too short arrays compare unequal; len 0 with two arrays gives true.
		if (a == null || b == null || a.length < len || b.length < len)
			return false;
		for (int i = 0; i < len; i++)
		{
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	public static byte[] Unicode2Byte(String s)
	{
		// UTF-16BE writes no byte-order mark: "A" gives 00 41.
		return getBytes(s, "UTF-16BE");
	}

	public static String byte2Unicode(byte[] data)
	{
		return newString(data, 0, data.length, "UTF-16BE");
	}

	public static byte[] convertUnicode2UTF8Byte(String s)
	{
		return getBytes(s, "UTF-8");
	}

	public static String utf8Byte2String(byte[] data, int offset, int len)
	{
		return newString(data, offset, len, "UTF-8");
	}

	public static String getUTFString(byte[] data, int offset, int len)
	{
		return newString(data, offset, len, "UTF-8");
	}

	public static String toHexStr(byte[] data)
	{
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++)
		{
			// Two lowercase digits per byte; the mask keeps negative bytes right, so -1 gives
			// "ff".
			sb.append(Character.forDigit((data[i] >> 4) & 0x0f, 16));
			sb.append(Character.forDigit(data[i] & 0x0f, 16));
		}
		return sb.toString();
	}

	/** The IP as read by getLongData: the first byte on the wire comes first. */
	public static String int2IP(long ip)
	{
		return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
	}

	/** The IP held in the other byte order: the low byte comes first. */
	public static String int2IPNet(long ip)
	{
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/** A 2-byte big-endian port as a decimal string. */
	public static String short2Port(byte[] port)
	{
		// Masked to unsigned, so bytes 0x1F 0x40 give "8000".
		return String.valueOf(getShortData(port, 0) & 0xffff);
	}

	private static byte[] getBytes(String s, String charset)
	{
		try
		{
			return s.getBytes(charset);
		}
		catch (UnsupportedEncodingException e)
		{
			// Falls back to the platform default charset.
			return s.getBytes();
		}
	}

	private static String newString(byte[] data, int offset, int len, String charset)
	{
		try
		{
			return new String(data, offset, len, charset);
		}
		catch (UnsupportedEncodingException e)
		{
			// Falls back to the platform default charset.
			return new String(data, offset, len);
		}
	}
}
