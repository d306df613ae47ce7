/*
 * Entries are SmsStructs built by newSmsStruct. getData writes them after the common head, and
 * setData reads them back in the same field order: the busiId byte, then five strings.
 */
package com.tencent.gqq2008.core.config.struct;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The SMS services the config server offers. Built in, there are none.
 */
public class SMSConf extends BaseConf {

	public SMSConf(short wCID, byte cType) {
		super(wCID, cType);
	}

	class SmsStruct {
		byte busiId;
		String desc;
		String instruction;
		String dest;
		String tips;
		String template;
	}

	/**
	 * All strings must be non-null by the time getData writes them with writeUTF.
	 */
	public SmsStruct newSmsStruct(byte busiId, String desc, String instruction, String dest,
			String tips, String template) {
		SmsStruct inst = new SmsStruct();
		inst.busiId = busiId;
		inst.desc = desc;
		inst.instruction = instruction;
		inst.dest = dest;
		inst.tips = tips;
		inst.template = template;
		return inst;
	}

	/** Defaults and an empty list write nothing, as in TextConf. */
	public void getData(DataOutputStream dos) throws IOException {
		if (!writeHead(dos)) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			SmsStruct s = (SmsStruct) items.elementAt(i);
			dos.writeByte(s.busiId);
			dos.writeUTF(s.desc);
			dos.writeUTF(s.instruction);
			dos.writeUTF(s.dest);
			dos.writeUTF(s.tips);
			dos.writeUTF(s.template);
		}
	}

	public void setData(DataInputStream dis) throws IOException {
		int count = readHead(dis);
		for (int i = 0; i < count; i++) {
			// Java evaluates arguments from left to right, so these reads follow the order in
			// which getData wrote the fields.
			items.addElement(newSmsStruct(dis.readByte(), dis.readUTF(), dis.readUTF(),
					dis.readUTF(), dis.readUTF(), dis.readUTF()));
		}
	}
}
