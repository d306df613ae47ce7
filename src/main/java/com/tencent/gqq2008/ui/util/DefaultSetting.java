/*
 * Holds build-wide constants: phone-model codes, feature switches that are all off, a minimum heap
 * value, the app name and build tag, WAP query values and QQ Show type paths. The static
 * initializer fills lc once, at class load, by passing the two private byte arrays to
 * QQ.decodeCryptor; lcdata starts null and WAP_PARA_S_MOD stays null until other code assigns it.
 */
package com.tencent.gqq2008.ui.util;

import com.tencent.gqq2008.core.im.QQ;

public abstract class DefaultSetting {

  public static final int PHONE_UNKNOWN = -1;

  public static final int PHONE_N_3TH = 1;

  public static final int PHONE_SE_K800 = 2;

  public static final int PHONE_M_E2 = 3;
  
  public static final boolean WITH_CHATROOM = false;

  public static final boolean WITH_BROWSER = false;

  public static final boolean WITH_FILE_TRANSFER = false;

  public static final int MIN_REMAIN_HEAP = 100000;

  public static final String appName = "手机QQ1.0(Android)";

  public static final String buildVer = "Build0193";


  public static final String WAP_PARA_S_CHAN = "03";

  public static final String WAP_PARA_S_FR = "java_qq_KQQ2008";

  public static String WAP_PARA_S_MOD = null;

  public static final String qqShowFullType = "/10/00/";

  public static final String qqShowHalfType = "/11/00/";

  private static int phoneType;

  public static final int getPhoneType() {
    return DefaultSetting.phoneType;
  }

  public static String lc;

  private static final byte[] lcKey = "LC_KEY_PLACEHOLDER".getBytes();

  private static final byte[] lcCommon = new byte[] {
      0x3D, -75, -39, 0x4B, 0x0E, -110, -71, -52, -95, 0x39, 0x0E, -23, -75, -101, 0x29, -116, 0x18,
      -86, -125, -8, -118, -121, 0x74, -79, 0x2B, -34, -53, -83, 0x68, 0x37, 0x65, -47
    };

  public static byte[] lcdata = null;
  static {
    // Runs once during class initialization, so lc is set before any code can read it through this
    // class.
    lc = QQ.decodeCryptor(lcCommon, lcKey);
  }

}
