/*
 * Entries are PicStructs; getData stores them after the common head, and setData reads them back
 * in the same field order. Images arrive asynchronously: sendImgRequest hands an HttpMsg to the
 * shared HTTP channel with this object as its processor, and decode later puts the reply into
 * every entry whose imageName equals the requested address. The index getters give "" for an index
 * out of range.
 */
package com.tencent.gqq2008.core.config.struct;

import com.tencent.gqq2008.core.config.Config;
import com.tencent.q5.util.HttpMsg;
import com.tencent.q5.util.IProcessor;
import com.tencent.q5.util.RmsFacade;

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

	/**
	 * Fields of one entry; the strings start as "" because writeUTF cannot take null.
	 */
	class PicStruct {
		long beginTime;
		long uin;
		String title = "";
		byte imageType;
		String imageName = "";
		byte[] img;
		String action = "";
	}

	/**
	 * uin and imageType stay 0 here, and SpaceConf sets them. The strings are kept as given, so
	 * they must be non-null by the time getData writes them.
	 */
	public PicStruct newPicStruct(long beginTime, String title, String imageName, byte[] img, String action) {
		PicStruct inst = new PicStruct();
		inst.beginTime = beginTime;
		inst.title = title;
		inst.imageName = imageName;
		inst.img = img;
		inst.action = action;
		return inst;
	}

	public String handleImgAddr(String name, byte imageType) {
		// Only trims the name, and a null name becomes "".
		return name == null ? "" : name.trim();
	}

	/** Fetches the image of the entry whose image name is addr; only http addresses are fetched. */
	public void sendImgRequest(String addr) {
		// An address that does not start with "http" is not requested, and nothing is sent before
		// a Config has set the HTTP channel.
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
			// imageName also serves as the image address, so several entries with one address all
			// receive the same bytes; the picture is stored only at the next getData.
			if (getStruct(i).imageName.equals(msg.getUrl())) {
				getStruct(i).img = content;
			}
		}
	}

	/** Defaults and an empty list write nothing, as in TextConf. */
	public void getData(DataOutputStream dos) throws IOException {
		// Nothing follows a false head, so the record and setData stay in step.
		if (!writeHead(dos)) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			PicStruct p = getStruct(i);
			dos.writeLong(p.beginTime);
			dos.writeLong(p.uin);
			dos.writeUTF(p.title);
			dos.writeByte(p.imageType);
			dos.writeUTF(p.imageName);
			// The image bytes go through RmsFacade, so setData can read them back with readBytes.
			RmsFacade.writeBytes(p.img, dos);
			dos.writeUTF(p.action);
		}
	}

	public void setData(DataInputStream dis) throws IOException {
		// readHead empties the list first, so the stored entries replace what was there instead of
		// being added to it.
		int count = readHead(dis);
		for (int i = 0; i < count; i++) {
			PicStruct p = new PicStruct();
			p.beginTime = dis.readLong();
			p.uin = dis.readLong();
			p.title = dis.readUTF();
			p.imageType = dis.readByte();
			p.imageName = dis.readUTF();
			p.img = RmsFacade.readBytes(dis);
			p.action = dis.readUTF();
			items.addElement(p);
		}
	}
}
