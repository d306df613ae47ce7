/*
 * Subclasses keep their entries in items. They write those entries after writeHead and read them
 * back after readHead, using the count readHead returns, so head and entries must be written and
 * read in the same order. The record id is taken at construction and never changes. isDefault
 * separates the built-in state from a stored or downloaded one, and only items that are not
 * default and not empty get written.
 */
package com.tencent.gqq2008.core.config.struct;

import com.tencent.gqq2008.core.config.ConfigManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One config item (one WCID of the config server's reply): its list of entries, its sequence and
 * its validity window, kept in "qq_rms_config" under the record id getKey gives.
 */
public abstract class BaseConf {
	/**
	 * Holds entries of the subclass's own type; subclasses cast them when reading them back.
	 */
	protected Vector items = new Vector();
	protected short wCID;
	protected byte cType;
	/**
	 * init leaves this unchanged; it resets only the validity window and the entries.
	 */
	public long dwSEQ = 0;
	/** Start and end of validity in ms; -1 means unbounded. */
	public long dwSTM = -1;
	public long dwETM = -1;
	private boolean isDefault = true;
	/**
	 * Taken once per instance at construction, so the record id depends on how many items were
	 * made before this one.
	 */
	private final int key = ConfigManager.regRmsKey();

	public BaseConf(short wCID, byte cType) {
		this.wCID = wCID;
		this.cType = cType;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public int getItemNum() {
		return items.size();
	}

	public int getKey() {
		return key;
	}

	public short getWCID() {
		return wCID;
	}

	public boolean isOutDate() {
		// Only the end bound counts, and only when it is positive, so -1 or 0 never expires; dwSTM
		// plays no part here.
		return dwETM > 0 && dwETM < System.currentTimeMillis();
	}

	public void removeAll() {
		items.removeAllElements();
	}

	public void addElement(Object item) {
		items.addElement(item);
	}

	/** Restores the built-in entries (here none) and marks the item as default. */
	public void init() {
		// Also empties the list, so getData writes nothing until entries are added and the item is
		// marked as not default.
		setDefault(true);
		dwSTM = -1;
		dwETM = -1;
		items.removeAllElements();
	}

	/**
	 * Writes the head of the item's record: wCID, dwSEQ, dwSTM, dwETM, cType and the entry count.
	 * Defaults and an empty list write nothing and give false: the entries are not written either.
	 */
	protected boolean writeHead(DataOutputStream dos) throws IOException {
		if (isDefault() || getItemNum() <= 0) {
			return false;
		}
		dos.writeShort(wCID);
		dos.writeLong(dwSEQ);
		dos.writeLong(dwSTM);
		dos.writeLong(dwETM);
		dos.writeByte(cType);
		dos.writeInt(items.size());
		return true;
	}

	/** Reads the head writeHead wrote into an emptied, no longer default item; gives the entry count. */
	protected int readHead(DataInputStream dis) throws IOException {
		// The item is emptied and marked as stored before anything is read, so a read that throws
		// midway leaves it non-default and holding only the entries read so far.
		setDefault(false);
		items.removeAllElements();
		wCID = dis.readShort();
		dwSEQ = dis.readLong();
		dwSTM = dis.readLong();
		dwETM = dis.readLong();
		cType = dis.readByte();
		// The count is read last and returned, so the subclass knows how many entries follow.
		return dis.readInt();
	}

	public abstract void getData(DataOutputStream dos) throws IOException;

	public abstract void setData(DataInputStream dis) throws IOException;
}
