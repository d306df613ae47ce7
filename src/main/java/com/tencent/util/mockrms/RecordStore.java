/*
 * Keeps named stores of byte records, each an SQLite table with an autoincrement _id and a DATA
 * blob, in one database that every instance shares through static fields. openRecordStore looks
 * the table up in sqlite_master, creates it if asked, and adds the name to the static openedRecord
 * list; closeRecordStore removes one entry, and deleteRecordStore refuses to drop a name still in
 * that list. Static operations lock on dbLocker, while writes to one store lock on that instance's
 * rsLocker and then tell registered listeners, outside the lock. The database opens lazily and is
 * closed from finalize once no names remain open.
 */
package com.tencent.util.mockrms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.q5.UICore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecordStore {
	
	public final static int AUTHMODE_PRIVATE = 0; 

	public final static int AUTHMODE_ANY = 1; 

	/**
	 * Per instance, so two instances over the same table do not exclude each other's writes.
	 */
	private final Object rsLocker = new Object();
	
	Object rsLock;

	private String recordStoreName;
	
	private boolean closed;
	
	/**
	 * Null until openDatabase runs, and null again after closeDatabase.
	 */
	private static SQLiteDatabase database;
	
	/**
	 * Holds one entry per successful open, so a name opened twice is listed twice and stays
	 * undeletable until both instances close.
	 */
	private static List<String> openedRecord = new ArrayList<String>();
	
	private static final Object dbLocker = new Object();
	
	List<RecordListener> listeners = new CopyOnWriteArrayList<RecordListener>();

	/**
	 * Opens the shared database first, so instance methods can use database without checking for
	 * null.
	 */
	private RecordStore(String recordStoreName) {
		openDatabase();
		this.recordStoreName = recordStoreName;
	}
	
    /**
     * Throws RecordStoreException if any open instance still holds the name; otherwise drops the
     * table, and because of IF EXISTS a missing table passes silently rather than raising
     * RecordStoreNotFoundException.
     */
    public static void deleteRecordStore(String recordStoreName)
            throws RecordStoreException, RecordStoreNotFoundException {
    	openDatabase();
    	synchronized(dbLocker) {
	    	for (String recordName : openedRecord) {
	    		if (recordName.equals(recordStoreName)) {
	    			throw new RecordStoreException("deleteRecordStore error: record store is still open");
	    		}
	    	}
	    	database.execSQL("DROP TABLE IF EXISTS " + recordStoreName);
    	}
    }

    public static RecordStore openRecordStore(String recordStoreName,
            boolean createIfNecessary) throws RecordStoreNotFoundException {
    	// Names must be 1 to 32 characters; a 33-character name gives IllegalArgumentException
    	// before the database is touched.
    	if ((recordStoreName.length() > 32)
    			|| (recordStoreName.length() == 0))  {
    		throw new IllegalArgumentException();
    	}
    	synchronized(dbLocker) { // 为了保证空判断时变量不被分配，这儿必须加锁
	        // When the table is missing and createIfNecessary is false, the exception leaves
	        // openedRecord unchanged.
	        if (!findRecordStore(recordStoreName)) {
	        	if (createIfNecessary) {
	        		createTable(recordStoreName);
	        	}
	        	else {
	        		throw new RecordStoreNotFoundException("can't find record " + recordStoreName);
	        	}
	        }
	        RecordStore rs = new RecordStore(recordStoreName);
        	// The name is listed only after the instance is built, and while dbLocker is still
        	// held.
        	openedRecord.add(recordStoreName);
	        return rs;
    	}
    }
    
    /**
     * The name is placed into the statement as a table identifier; IF NOT EXISTS makes a repeated
     * create harmless.
     */
    private static void createTable(String name) {
    	openDatabase();
    	String sql = "CREATE TABLE IF NOT EXISTS " 
    				+ name 
    				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, DATA BLOB);";
    	database.execSQL(sql);
    }

    public static RecordStore openRecordStore(String recordStoreName,
            boolean createIfNecessary, int authmode, boolean writable)
            throws RecordStoreException, RecordStoreFullException,
            RecordStoreNotFoundException {
		throw new UnsupportedOperationException();
    }

    public static RecordStore openRecordStore(String recordStoreName,
            String vendorName, String suiteName) throws RecordStoreException,
            RecordStoreNotFoundException {
    	throw new UnsupportedOperationException();
    }

    public void setMode(int authmode, boolean writable)
            throws RecordStoreException {
		throw new UnsupportedOperationException();
    }

    public void closeRecordStore() {
    	synchronized(dbLocker) {
    		// Removes this instance's single entry, only on its first close; finalize closes the
    		// shared database once the list is empty.
    		if (!closed)
    			openedRecord.remove(recordStoreName);
    		closed = true;
    	} 
    }

    /**
     * Lists every table that sqlite_master reports for the database, not only stores made through
     * this class. The loop is driven by the row count, so no tables gives an empty array.
     */
    public static String[] listRecordStores() {
    	openDatabase();
    	synchronized(dbLocker) {
	    	String sql = "type='table'";
	    	String[] columns = {"name"};
			Cursor cursor = database.query("sqlite_master", columns, sql, null, null, null, null);
			int count = cursor.getCount();
			String[] names = new String[count];
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				names[i] = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
			return names;
    	}
    }

    /**
     * The name is passed as a bound argument. If the query throws, the store is reported as
     * absent, so openRecordStore with createIfNecessary would go on to create it.
     */
    private static boolean findRecordStore(String recordStoreName) {
    	openDatabase();
    	synchronized(dbLocker) {
	    	String sql = "type=? and name=?";
	    	String[] columns = {"name"};
	    	Cursor cursor = null;
	    	try {
	    		cursor = database.query("sqlite_master", columns, sql, new String[]{"table", recordStoreName}, null, null, null);
	    	}
	    	catch (Exception e) {
	    		return false;
	    	}
			int count = cursor.getCount(); 
			cursor.close();
			return (count > 0);
    	}
    }

    public String getName() throws RecordStoreNotOpenException {
    	return recordStoreName;
    }

    public int getVersion() throws RecordStoreNotOpenException {
    	throw new UnsupportedOperationException();
    }

    /**
     * Runs a count query on the table at each call; no count is cached.
     */
    public int getNumRecords() {
    	return (int) DatabaseUtils.queryNumEntries(database, recordStoreName);
    }

    public int getSize() throws RecordStoreNotOpenException {
    	throw new UnsupportedOperationException();
    }

    public int getSizeAvailable() {
    	// Clamps the database's maximum file size, a long, to int range; it is not the free space
    	// left.
    	return (int) Math.min(database.getMaximumSize(), Integer.MAX_VALUE);
    }

    public long getLastModified() throws RecordStoreNotOpenException {
    	throw new UnsupportedOperationException();
    }

    /**
     * A listener already present is ignored; the check and the add run together under rsLocker, so
     * two threads cannot both add it.
     */
    public void addRecordListener(RecordListener listener) {
    	synchronized(rsLocker) {
	    	if (!listeners.contains(listener)) {
	    		listeners.add(listener);
	    	}
    	}
    }

    public void removeRecordListener(RecordListener listener) {
    	synchronized(rsLocker) {
    		listeners.remove(listener);
    	}
    }

    /**
     * Listeners are called after the write finishes, on the writing thread. The list is copied on
     * write, so a listener may add or remove listeners while it is called.
     */
    private void notifyRecordChangedListeners(int id) {
    	for (RecordListener listener : listeners) {
    		listener.recordChanged(this, id);
    	}
    }
    
    private void notifyRecordAddedListeners(int id) {
    	for (RecordListener listener : listeners) {
    		listener.recordAdded(this, id);
    	}
    }
    
    private void notifyRecordDeletedListeners(int id) {
    	for (RecordListener listener : listeners) {
    		listener.recordDeleted(this, id);
    	}
    }

    int[] getRecordIDs() {
    	return null;
    }

    public int getNextRecordID() throws RecordStoreNotOpenException, RecordStoreException {
    	throw new UnsupportedOperationException();
    }

    /**
     * Copies numBytes bytes from offset into a new array, so later changes to the caller's array
     * do not reach the stored blob; for example, offset 2 and numBytes 3 on a 10-byte array store
     * bytes 2 to 4. The row id that insert returns, -1 if the insert fails, is narrowed to int,
     * passed to listeners and returned as the record ID.
     */
    public int addRecord(byte[] data, int offset, int numBytes) {
    	byte[] realData = new byte[numBytes];
    	System.arraycopy(data, offset, realData, 0, numBytes);
    	ContentValues content = new ContentValues();
    	content.put("DATA", realData);
    	long recordID;
    	synchronized(rsLocker) {
    		recordID = database.insert(recordStoreName, "_id", content);
    	}
    	notifyRecordAddedListeners((int)recordID);
    	return (int) recordID;
    }

    /**
     * A missing ID deletes no row and raises no error, and listeners are still told of the
     * deletion.
     */
    public void deleteRecord(int recordId) throws InvalidRecordIDException {
    	synchronized(rsLocker) {
			String sql = "DELETE FROM " + recordStoreName + " WHERE _id = " + recordId;
			database.execSQL(sql);
    	}
    	notifyRecordDeletedListeners(recordId);
    }

    /**
     * Reads the whole blob to measure it, so a missing ID raises InvalidRecordIDException.
     */
    public int getRecordSize(int recordId) throws InvalidRecordIDException {
    	return getRecord(recordId).length;
    }

    public int getRecord(int recordId, byte[] buffer, int offset)
            throws InvalidRecordIDException {
    	byte[] data = getRecord(recordId);
    	// Only the room from offset to the buffer's end counts; a 10-byte buffer with offset 4
    	// takes 6 bytes, so a 7-byte record throws before anything is copied.
    	if (data.length > (buffer.length - offset)) {
    		throw new ArrayIndexOutOfBoundsException("the record is larger than the buffer supplied");
    	}
		System.arraycopy(data, 0, buffer, offset, data.length);
		return data.length;
    }

    /**
     * Reads without taking rsLocker, and closes the cursor on both the missing and the found path.
     */
    public byte[] getRecord(int recordId) throws InvalidRecordIDException {
    	String[] columns = {"DATA"};
    	Cursor cursor = database.query(recordStoreName, columns, "_id=?", new String[]{String.valueOf(recordId)}, null, null, null);
    	int count = cursor.getCount();
		if (count <= 0) {
			cursor.close();
			throw new InvalidRecordIDException("getRecord " + recordId + " from " + recordStoreName + ", invalid id" );
		}
		cursor.moveToFirst();
		byte[] data = cursor.getBlob(0);
		cursor.close();
		return data;
    }

    /**
     * Copies the slice as addRecord does; an ID with no row updates nothing and listeners are
     * still told of a change.
     */
    public void setRecord(int recordId, byte[] newData, int offset,
            int numBytes) throws InvalidRecordIDException {
    	byte[] realData = new byte[numBytes];
    	System.arraycopy(newData, offset, realData, 0, numBytes);
    	ContentValues content = new ContentValues();
    	content.put("DATA", realData);
    	synchronized(rsLocker) {
    		database.update(recordStoreName, content, "_id=" + recordId, null);
    	}
    	notifyRecordChangedListeners(recordId);
    }

    public RecordEnumeration enumerateRecords(RecordFilter filter,
            RecordComparator comparator, boolean keepUpdated)
            throws RecordStoreNotOpenException {
    	return null;
    }

    boolean isOpen() {
    	return false;
    }

    /**
     * Closing again is harmless because closeRecordStore checks closed; the shared database closes
     * only when openedRecord is empty, and the next openDatabase call reopens it.
     */
    @Override
    protected void finalize() {
    	closeRecordStore();
    	synchronized(dbLocker) {
    		if (openedRecord.size() == 0) {
    			closeDatabase();
    		}
    	}
    }

    /**
     * The null check runs under dbLocker, so concurrent callers open the database through
     * UICore.getInstance() only once, in private mode.
     */
    private static void openDatabase() {
    	synchronized(dbLocker) {
    		if (database == null) {
    			database = UICore.getInstance().openOrCreateDatabase("QQ", Context.MODE_PRIVATE, null);
    		}
    	}
    }
    
    /**
     * Resetting database to null lets a later openDatabase open a fresh connection.
     */
    private static void closeDatabase() {
    	synchronized(dbLocker) {
    		if (database != null) {
    			database.close();
    			database = null;
    		}
    	}
    }
}
