/*
 * Holds one entry of the skin list. Every field is set once by the constructor, and only the size
 * can be changed afterwards.
 */
package com.tencent.q5.skindownload;

import android.graphics.Bitmap;

/**
 * One skin of the list. fileURL holds the download addresses separated by ';', each joined
 * directly to fileName; size is the apk's length in bytes, as text.
 */
public class SkinlistItem {
	private String fileName;
	private String size;
	private String packageName;
	private String aliasName;
	private String fileURL;
	private Bitmap iconBitmap;

	/**
	 * Stores the arguments as given, without checks, so a null passed in is returned as null by
	 * its getter.
	 */
	public SkinlistItem(String fileName, String size, String packageName, String aliasName, String fileURL,
			Bitmap iconBitmap) {
		this.fileName = fileName;
		this.size = size;
		this.packageName = packageName;
		this.aliasName = aliasName;
		this.fileURL = fileURL;
		this.iconBitmap = iconBitmap;
	}

	public String getFileName() {
		return fileName;
	}

	public String getSize() {
		return size;
	}

	/**
	 * Replaces the size text as given; nothing checks that it is a number of bytes.
	 */
	public void setSize(String size) {
		this.size = size;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAliasName() {
		return aliasName;
	}

	public String getFileURL() {
		return fileURL;
	}

	public Bitmap getIconBitmap() {
		return iconBitmap;
	}
}
