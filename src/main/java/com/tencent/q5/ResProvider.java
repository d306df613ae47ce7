/*
 * Singleton cache of bitmaps: built-in heads in color and in a grayscale offline form, custom
 * heads read from customFaceDir per uin, emoticons by number, and group and system heads with 30
 * by 30 copies. createInstance must run first. Only the emoticon getters return null without an
 * instance; the other getters use it unchecked. The caches are plain HashMaps with no eviction and
 * no synchronization.
 */
package com.tencent.q5;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;

public class ResProvider {
	private Resources res;
	private HashMap<Integer, Bitmap> headBitmap = new HashMap<Integer, Bitmap>();
	private HashMap<Integer, Bitmap> headOfflineBitmap = new HashMap<Integer, Bitmap>();
	private HashMap<Long, Bitmap> headCustomedBitmap = new HashMap<Long, Bitmap>();
	private HashMap<Long, Bitmap> headCustomedOfflineBitmap = new HashMap<Long, Bitmap>();
	private HashMap<String, Bitmap> emo = new HashMap<String, Bitmap>();
	private HashMap<String, BitmapDrawable> emoDrawable = new HashMap<String, BitmapDrawable>();
	public final static String customFaceDir = "/sdcard/.QQ/head/";

	private static ResProvider ins;

	private static Bitmap mGroupHead = null;
	private static Bitmap mScaledGroupHead = null;
	private static Bitmap mSysHead = null;
	private static Bitmap mScaledSysHead = null;

	private ResProvider(Resources res) {
		this.res = res;
		init();
	}

	/**
	 * A second call is ignored, so the first Resources passed stays in use.
	 */
	public static void createInstance(Resources res) {
		if (ins == null)
			ins = new ResProvider(res);
	}

	public void init() {
		initHead();
		initOtherImg();
	}

	private void initOtherImg() {
	}

	/**
	 * 取得头像图片
	 * 
	 * @param ind
	 *            the head index
	 * @param online
	 *            true for online mode, false for offline mode.
	 * @param uin
	 *            if positive, a custom head file for it is tried first
	 * @return If the index is not found, the default head
	 */
	public static final Bitmap getHeadById(int ind, boolean online, long uin) {

		if (uin > 0) {
			if (online) {
				Bitmap headBmp = ins.headCustomedBitmap.get(uin);
				if (headBmp != null)
					return headBmp;
			} else {
				Bitmap headBmp = ins.headCustomedOfflineBitmap.get(uin);
				if (headBmp != null)
					return headBmp;
			}
			// For uin 12345 this is customFaceDir followed by 12345.png. A file that fails to
			// decode is not cached, so it is retried on each call before falling back to the
			// built-in heads.
			String customFile = String.format("%s%d.png", customFaceDir, uin);
			Bitmap result;
			if ((result = BitmapFactory.decodeFile(customFile)) != null) {
				if (online)
					ins.headCustomedBitmap.put(uin, result);
				else
					ins.headCustomedOfflineBitmap.put(uin,
							getOfflineHead(result));
				return online ? ins.headCustomedBitmap.get(uin)
						: ins.headCustomedOfflineBitmap.get(uin);
			}

		}

		HashMap<Integer, Bitmap> bmpmap;
		if (online)
			bmpmap = ins.headBitmap;
		else
			bmpmap = ins.headOfflineBitmap;

		// Index 0, or any index not loaded by initHead such as 138, falls back to head 1.
		if (ind == 0 || !bmpmap.containsKey(ind))
			return bmpmap.get(1);
		else
			return bmpmap.get(ind);
	}

	public static final Bitmap getGroupHead() {
		if (mGroupHead == null) {
			Bitmap result = BitmapFactory.decodeResource(ins.res,
					R.drawable.group_head);
			mGroupHead = result;
		}
		return mGroupHead;
	}

	public static final Bitmap getScaledGroupHead() {
		if (mScaledGroupHead == null)
			mScaledGroupHead = Bitmap.createScaledBitmap(getGroupHead(), 30, 30, false);
		return mScaledGroupHead;
	}

	public static final Bitmap getSysHead() {
		if (mSysHead == null)
			mSysHead = BitmapFactory.decodeResource(ins.res, R.drawable.sysmsg);
		return mSysHead;
	}

	public static final Bitmap getScaledSysHead() {
		if (mScaledSysHead == null)
			mScaledSysHead = Bitmap.createScaledBitmap(getSysHead(), 30, 30, false);
		return mScaledSysHead;
	}

	/**
	 * 取得表情图片
	 * 
	 * @param num
	 *            if invalid, return null
	 * @return the emoticon bitmap
	 */
	public static Bitmap getEmo(int num) {
		if (ins == null) {
			return null;
		}
		// For num 5 the key is f005 and the resource is R.drawable.f000 + 5, which assumes the
		// emoticon drawables have consecutive IDs.
		String name = String.format("%03d", num);

		Bitmap result = ins.emo.get("f" + name);
		if (result == null) {
			result = BitmapFactory.decodeResource(ins.res, R.drawable.f000 + num);
			ins.emo.put("f" + name, result);
		}
		return result;
	}
	
	public static Bitmap getCommonBmp(int resId){
		// Not cached; each call decodes the resource again.
		return BitmapFactory.decodeResource(ins.res, resId);
	}

	public static BitmapDrawable getEmoDrawble(int num) {
		if (ins == null)
			return null;
		String name = String.format("%03d", num);

		// Keyed by the bare number, so this map and emo use different keys for the same emoticon.
		BitmapDrawable result = ins.emoDrawable.get(name);
		if (result == null) {
			result = new BitmapDrawable(getEmo(num));
			ins.emoDrawable.put(name, result);
		}
		return result;
	}

	private StringBuffer headSb;

	private String formatHeadID(int id) {
		headSb.setLength(0);
		headSb.append("h");
		if (id > 0 && id <= 138)
			headSb.append(String.format("%03d", id));
		else
			headSb.append("001");
		return headSb.toString();
	}

	private static Bitmap getOfflineHead(Bitmap source) {
		Bitmap temp = source
				.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
		int c;
		int[] color = new int[temp.getWidth()];
		for (int i = 0; i < temp.getHeight(); i++) {
			temp.getPixels(color, 0, temp.getWidth(), 0, i, temp.getWidth(), 1);
			for (int j = 0; j < color.length; j++) {
				c = color[j];
				int a = 0xFF000000 & c;
				int r = (0x00FF0000 & c) >> 16;
				int g = (0x0000FF00 & c) >> 8;
				int b = 0x000000FF & c;
				// The weights 38, 75 and 15 sum to 128, so the shift by 7 gives a weighted
				// average. White (255,255,255) stays 255, and pure red gives 255*38>>7 = 75. The
				// byte cast is undone by the & 0xFF below.
				byte gray = (byte) ((r * 38 + g * 75 + b * 15) >> 7);
				// gray replicated into R, G and B, alpha kept
				int newPixel = a | (0x010101 * (gray & 0xFF));
				color[j] = newPixel;
			}
			temp.setPixels(color, 0, temp.getWidth(), 0, i, temp.getWidth(), 1);

		}
		return temp;
	}

	private void initHead() {
		Bitmap temp;
		// Loads heads 1 to 137 eagerly at construction, mapping index i to R.drawable.h001 + i -
		// 1, which assumes the head IDs are consecutive; each head also gets its grayscale copy.
		for (int i = 1; i < 138; i++) {
			headBitmap.put(
					i,
					temp = BitmapFactory.decodeResource(res,
							R.drawable.h001 + i - 1));
			headOfflineBitmap.put(i, getOfflineHead(temp));
		}
	}
}
