package com.tencent.q5.skindownload;

import android.os.Handler;

/**
 * Receives the results of SkinDownLoad.getSkin: 2 list ready, 3 list not had, 5 list unreadable.
 */
public class DownloadHandler extends Handler {
}
