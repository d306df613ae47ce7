/*
 * Stores an array of longs as a single record of 8-byte big-endian values, one per slot. Each read
 * or write opens and closes the store. A write rereads the whole array, changes one slot and
 * writes it all back, under the class lock. It also gives the matching string and byte-array
 * stream formats used by Rmsable data.
 */
package com.tencent.q5.util;

import com.tencent.util.mockrms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Small values kept in the record store "RmsFacade": getSeed hands out the slot numbers, and
 * the longs of all slots are one record, slot after slot. A store that cannot be opened reads
 * as 0 and drops writes.
 */
public class RmsFacade
{
	private static final String STORE_NAME = "RmsFacade";
	private static final int RECORD_ID = 1;
	/**
	 * An in-memory counter, so slot numbers start again from 0 each time the process starts.
	 */
	private static int seed = 0;

	public static synchronized int getSeed()
	{
		// The first call returns 0, the next 1.
		return seed++;
	}

	public static synchronized long getLong(int slot)
	{
		long[] values = readLongs();
		// A slot past the end of the record reads as 0.
		return slot < values.length ? values[slot] : 0;
	}

	public static synchronized void setLong(int slot, long value)
	{
		long[] old = readLongs();
		// Grows the array to fit the slot. With two stored longs (16 bytes), setLong(4, v) makes
		// five, slots 2 and 3 stay 0, and the record becomes 40 bytes.
		long[] values = new long[Math.max(old.length, slot + 1)];
		System.arraycopy(old, 0, values, 0, old.length);
		values[slot] = value;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			for (int i = 0; i < values.length; i++)
				dos.writeLong(values[i]);
			byte[] data = bos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(RECORD_ID, data, 0, data.length);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	private static long[] readLongs()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			// With no record yet, the data is empty and every slot reads 0.
			byte[] data = rs.getNumRecords() == 0 ? new byte[0] : rs.getRecord(RECORD_ID);
			rs.closeRecordStore();
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			// Whole longs only: a 20-byte record gives two values, and the last 4 bytes are
			// ignored.
			long[] values = new long[data.length / 8];
			for (int i = 0; i < values.length; i++)
				values[i] = dis.readLong();
			return values;
		}
		catch (Exception e)
		{
			// Any failure to open or read reads as no slots at all.
			return new long[0];
		}
	}

	/** A string as its length (int) and its UTF-16 chars. */
	public static void writeUCS2(String s, DataOutputStream dos) throws IOException
	{
		dos.writeInt(s.length());
		// Two bytes per char after the 4-byte length, so "ab" takes 8 bytes.
		dos.writeChars(s);
	}

	public static String readUCS2(DataInputStream dis) throws IOException
	{
		// Reads back what writeUCS2 wrote; the length is a char count, not a byte count.
		char[] chars = new char[dis.readInt()];
		for (int i = 0; i < chars.length; i++)
			chars[i] = dis.readChar();
		return new String(chars);
	}

	/** A byte array as its length (int; -1 for null) and its bytes. */
	public static void writeBytes(byte[] b, DataOutputStream dos) throws IOException
	{
		dos.writeInt(b == null ? -1 : b.length);
		if (b != null)
			dos.write(b);
	}

	public static byte[] readBytes(DataInputStream dis) throws IOException
	{
		int n = dis.readInt();
		// -1 gives null and 0 gives an empty array, matching writeBytes.
		byte[] b = n < 0 ? null : new byte[n];
		if (b != null)
			dis.readFully(b);
		return b;
	}
}
