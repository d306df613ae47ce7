/*
 * Both methods hash in the same way; toMD5 only turns the bytes from toMD5Byte into text through
 * Tools.toHexStr.
 */
package com.tencent.gqq2008.core.comm.util;

import com.tencent.q5.util.Tools;

import java.security.MessageDigest;

/**
 * MD5 of a string's UTF-8 bytes, as 16 raw bytes or as 32 lower-case hex digits.
 */
public class MD5
{
	public static byte[] toMD5Byte(String s)
	{
		try
		{
			// A null s also throws inside this try and is wrapped in a RuntimeException in the
			// same way.
			return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			// MD5 and UTF-8 are always present.
			throw new RuntimeException(e);
		}
	}

	public static String toMD5(String s)
	{
		return Tools.toHexStr(toMD5Byte(s));
	}
}
