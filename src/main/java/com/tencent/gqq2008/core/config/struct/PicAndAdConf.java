package com.tencent.gqq2008.core.config.struct;

import com.tencent.gqq2008.core.config.Config;
import com.tencent.q5.util.HttpMsg;
import com.tencent.q5.util.IProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Picture entries (ads, logos): a title, an image fetched from the address the config names, and
 * the action (ADParser's form) run when the entry is chosen. Built in, there are none.
 */
public class PicAndAdConf extends BaseConf implements IProcessor {

	public PicAndAdConf(short wCID, byte cType) {
		super(wCID, cType);
	}

	class PicStruct {
		long beginTime;
		long uin;
		String title = "";
		byte imageType;
		String imageName = "";
		byte[] img;
		String action = "";
	}

	public PicStruct newPicStruct(long beginTime, String title, String imageName, byte[] img, String action) {
		PicStruct inst = new PicStruct();
		inst.beginTime = beginTime;
		inst.title = title;
		inst.imageName = imageName;
		inst.img = img;
		inst.action = action;
		return inst;
	}

	public void init() {
		setDefault(true);
		dwSTM = -1;
		dwETM = -1;
		items.removeAllElements();
	}

	public String handleImgAddr(String name, byte imageType) {
		return name == null ? "" : name.trim();
	}

	/** Fetches the image of the entry whose image name is addr; only http addresses are fetched. */
	public void sendImgRequest(String addr) {
		if (addr.startsWith("http") && Config.httpComm != null) {
			Config.httpComm.sendMsg(new HttpMsg(addr, null, this, false));
		}
	}

	protected PicStruct getStruct(int index) {
		return (PicStruct) items.elementAt(index);
	}

	public String getTitle(int index) {
		return index >= 0 && index < items.size() ? getStruct(index).title : "";
	}

	public String getAction(int index) {
		return index >= 0 && index < items.size() ? getStruct(index).action : "";
	}

	public boolean statusChanged(HttpMsg msg, int status) {
		return true;
	}

	public void handleError(HttpMsg msg, String errMsg) {
	}

	public void decode(HttpMsg msg, byte[] content) {
		for (int i = 0; i < items.size(); i++) {
			if (getStruct(i).imageName.equals(msg.getUrl())) {
				getStruct(i).img = content;
			}
		}
	}

	/** Defaults and an empty list write nothing, as in TextConf. */
	public void getData(DataOutputStream dos) throws IOException {
		if (isDefault() || getItemNum() <= 0) {
			return;
		}
		dos.writeShort(wCID);
		dos.writeLong(dwSEQ);
		dos.writeLong(dwSTM);
		dos.writeLong(dwETM);
		dos.writeByte(cType);
		dos.writeInt(items.size());
		for (int i = 0; i < items.size(); i++) {
			PicStruct p = getStruct(i);
			dos.writeLong(p.beginTime);
			dos.writeLong(p.uin);
			dos.writeUTF(p.title);
			dos.writeByte(p.imageType);
			dos.writeUTF(p.imageName);
			dos.writeInt(p.img == null ? -1 : p.img.length);
			if (p.img != null) {
				dos.write(p.img);
			}
			dos.writeUTF(p.action);
		}
	}

	public void setData(DataInputStream dis) throws IOException {
		setDefault(false);
		items.removeAllElements();
		wCID = dis.readShort();
		dwSEQ = dis.readLong();
		dwSTM = dis.readLong();
		dwETM = dis.readLong();
		cType = dis.readByte();
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			PicStruct p = new PicStruct();
			p.beginTime = dis.readLong();
			p.uin = dis.readLong();
			p.title = dis.readUTF();
			p.imageType = dis.readByte();
			p.imageName = dis.readUTF();
			int len = dis.readInt();
			if (len >= 0) {
				p.img = new byte[len];
				dis.readFully(p.img);
			}
			p.action = dis.readUTF();
			items.addElement(p);
		}
	}
}
