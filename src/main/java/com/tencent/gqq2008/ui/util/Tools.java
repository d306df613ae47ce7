/*
 * Static input helpers: verifyQQ maps a number string to an int account number or an error code,
 * and dealString replaces each carriage return with a space in the UTF-8 bytes.
 */
package com.tencent.gqq2008.ui.util;

import java.io.UnsupportedEncodingException;

public class Tools {
	private Tools() {
	}
	
	public static int verifyQQ(String qq) {
		int ret = -2;
		try {
			long uin = Long.parseLong(qq);
			// The range check makes the int cast safe: "10001" gives 10001, "10000" gives -1, and
			// "abc" gives -2.
			if (uin > 10000L && uin <= Integer.MAX_VALUE) {
				ret = (int) uin;
			} else {
				ret = -1;
			}
		} catch (NumberFormatException e) {
			ret = -2;
		}
		return ret;
	}
	
	public static String dealString(String content) {
    if (content == null) {
      return null;
    }
    String str = null;
    try {
      byte[] bytesrc = content.getBytes("utf-8");
      for (int i = 0; i < bytesrc.length; i++) {
        byte ch = bytesrc[i];
        if (ch == '\r') {
          bytesrc[i] = ' ';
        }
      }
      str = new String(bytesrc, "utf-8");
    } catch (UnsupportedEncodingException ex) {
      str = null;
    }
    return str;
  }
}
