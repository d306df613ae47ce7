/*
 * Adds a uin and an image type to each picture entry; these getters give 0 for an index out of
 * range, while the inherited ones give "".
 */
package com.tencent.gqq2008.core.config.struct;

/**
 * The QQ-space entries of the buddy list: picture entries that also name an account and an image
 * type, which serves as the entry's face.
 */
public class SpaceConf extends PicAndAdConf {

	public SpaceConf(short wCID, byte cType) {
		super(wCID, cType);
	}

	public PicStruct newSpaceStruct(long beginTime, long uin, String title, byte imageType,
			String imageName, byte[] img, String action) {
		PicStruct inst = newPicStruct(beginTime, title, imageName, img, action);
		inst.uin = uin;
		inst.imageType = imageType;
		return inst;
	}

	public long getUin(int index) {
		return index >= 0 && index < items.size() ? getStruct(index).uin : 0;
	}

	public short getFaceID(int index) {
		// The byte image type widens to the short face id; for example, imageType 5 gives face 5.
		return index >= 0 && index < items.size() ? getStruct(index).imageType : 0;
	}
}
