/*
 * Keeps one TCP client connection with a read thread and a write thread. The read thread opens the
 * connection, starts the writer once, polls available() and hands each chunk to the listener; read
 * errors close the socket and report code 41. Outgoing arrays wait in a FIFO queue that the writer
 * drains in order, reporting code 42 on failure. Both threads poll the shared connecting and
 * aborting flags and wait on this object's monitor until openUrl succeeds. initSocket must come
 * before startSocketThread; abort or release stops the instance, and static byte counters persist
 * through RmsFacade.
 */
package com.tencent.q5.util;

import android.text.format.Time;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class TcpSocket implements Runnable
{
	/**
	 * Caller-assigned tags returned unchanged by getType and getIndex; this class never reads them
	 * otherwise.
	 */
	public int					type;
	public int					index;

	private Socket				conn	= null;
	private String				url;
	private InputStream			in		= null;
	private OutputStream		out		= null;
	/**
	 * True from a successful openUrl until close; both thread loops poll it.
	 */
	private boolean				connecting;
	/**
	 * Set only by abort and never cleared, so once true both loops end for good.
	 */
	private boolean				aborting;

	private SocketDataListener	listener;
	/**
	 * Consecutive failures of in.available(), reset on any success.
	 */
	private int					numAvailableFailed = 0;

	private Thread				readThread = null;
	private Thread				writeThread = null;
	/**
	 * FIFO of byte arrays to send; also the monitor the writer idles on.
	 */
	private Vector				writeQueue = new Vector();

    /**
     * addwriteQueue silently drops arrays longer than this (65533 bytes).
     */
    private static final int MAX_MESSAGE_LENGTH = 0xfffd; // Maximum total message length
    private static final int LENGTH_MAX_DIGITS = 3; // Maximum number of digits used to represent message length

    private static final int RMS_READBYTES = RmsFacade.getSeed();
    private static final int RMS_WRITEBYTE = RmsFacade.getSeed();

    /**
     * Static, so shared by every instance; pending counts move into the totals and are stored once
     * they exceed 3000, e.g. reads of 1000, 1500 and 600 bytes trigger a store at 3100.
     */
    private static long totalReadBytes = 0, totalWriteByte = 0;
    private static long readBytes = 0, writeBytes = 0;
    private static final int MAX_UPDATE_BYTES = 3000;

    /**
     * Should run before any counter flush, so totals continue from the stored values instead of
     * from zero.
     */
    public static void initStat(){
        totalReadBytes = RmsFacade.getLong(RMS_READBYTES);
        totalWriteByte = RmsFacade.getLong(RMS_WRITEBYTE);
    }

    /**
     * The read thread is only created here; it starts in startSocketThread.
     */
    public TcpSocket()
	{
		readThread = new Thread(this);
        readThread.setPriority(Thread.MIN_PRIORITY);
	}
	
	/**
	 * A live read thread that has lost its connection is reconnected here on the caller's thread;
	 * a read thread that has ended, after a failed first connect, is replaced by a new one.
	 */
	public void startSocketThread(){
		if(readThread.isAlive()){
			if(!isConnect()){
				openUrl();
			}
		}else{
			// A thread still in NEW state is started as is; a thread can be started only once, so
			// a finished one must be replaced.
			if(readThread.getState() == Thread.State.TERMINATED){
				readThread = new Thread(this);
				readThread.setPriority(Thread.MIN_PRIORITY);
			}
			readThread.start();
		}
	}
	
	public void run()
	{	
		// If the first connect fails the thread ends, and startSocketThread later builds a new
		// one.
		if  (!openUrl())
			return;

        // The writer is started once per instance and serves every later reconnect, since writer
        // stays set.
        if (writer == null)
            startWrite();

        boolean hadErr = false;
        String errStr = null;

		while (true)
		{
			if (aborting)
				break;
			try
			{
		        int i, avail, recv;
		        i = 0;
		        // Waits up to 100 x 100 ms for a connection; openUrl's notifyAll ends the wait
		        // early. If still disconnected, the loop falls through to continue and waits
		        // again, because reconnecting is done by startSocketThread, not here.
		        while (i<100 && !connecting)
		        {
					synchronized (this)
					{
						wait(100);
						i++;
					}
				}
		        
		        Thread.sleep(200);
		        
		        avail = 0;
		        // Polls every 100 ms until bytes arrive or close clears connecting; after more
		        // than 20 consecutive failures available() throws and the error path runs.
		        while (connecting)
		        {
	            	avail = available();
	                if (avail != 0)
	                    break;
	                Thread.sleep(100);
		        }
	            if (!connecting)
	            	continue;
	            
		        // The buffer is sized to the bytes reported available; read may fill fewer, so the
		        // listener gets recv as the valid length.
		        byte[] data = new byte[avail];
				recv = in.read(data);
                // The counters are static, so the class lock guards them across instances;
                // addReadBytes takes the same lock reentrantly.
                synchronized (TcpSocket.class) {
                    readBytes += recv;
                    if (readBytes > MAX_UPDATE_BYTES)
                        addReadBytes();
                }

                // Data that arrives while aborting is dropped, not delivered.
                if (aborting)
                    break;
                if(listener != null)
                    listener.handleSocketData(data, recv, this);
			}
			catch (InterruptedException e)
			{
			}
				 catch (EOFException eofe)
				{
					hadErr = true;
					errStr = eofe.toString();
				}
			catch (IOException ioe)
			{
				hadErr = true;
				errStr = ioe.toString();
			}
			catch (Exception e)
			{
				hadErr = true;
				errStr = e.toString();
			}

            // Any read error closes the connection and reports code 41; the thread keeps looping
            // and waits for a reconnect unless aborting.
            if (hadErr)
            {
                hadErr = false;
                close();
                if (listener != null)
                    listener.handleSocketErr(41, errStr, this);
            }
		}
	}
	public int getType()
	{
		return type;
	}

	public int getIndex()
	{
		return index;
	}

	public boolean isConnect()
	{
		return connecting;
	}

	public boolean openUrl()
	{
		boolean rt = false;
		
		// This does not return early; a null url then fails at indexOf and is reported as code 40
		// by the generic catch.
		if (url == null || url.length() <= 0)
			rt = false;
		
        boolean hadErr = false;
        String errStr = null;
		try
		{			
				int colonPos;

				String host = null, port;
				final int hostPos = 9; // 9 is just after "socket://"

				colonPos = url.indexOf(':', hostPos);
				if (colonPos < 0)
				{
					port = "0";
					host = url.substring(hostPos);
				}
				else
				{
					host = url.substring(hostPos, colonPos);
					port = url.substring(colonPos + 1);
				}
				
		         Time tm = new Time();
                tm.setToNow();

                tm.format("%H:%M:%S");

                // A non-numeric port throws NumberFormatException, an IllegalArgumentException,
                // and is reported as code 40.
                InetSocketAddress socketAddress = new InetSocketAddress(host,Integer.parseInt(port));
                conn = new Socket();
                // connect has no timeout and blocks whichever thread called openUrl.
                conn.connect(socketAddress);
                this.out = conn.getOutputStream();
                this.in = conn.getInputStream();
                
                // Set before the notifications, so the woken read and write threads see the
                // connection as open; the writeQueue notify also ends the writer's idle wait.
                connecting = true;
                
                synchronized(this)
                {
                	notifyAll();
                }

              synchronized(writeQueue)
			  {
				writeQueue.notify();
			  }

                rt = true;

		}
		catch (SecurityException secerr)
		{
			errStr = secerr.getMessage();
            rt = false;
            hadErr = false;
            if (listener != null)
                listener.handleSocketErr(16, errStr, this);
		}
		catch (IllegalArgumentException iae)
		{
			hadErr = true;
			errStr = iae.getMessage();
		}
		catch (IOException ioe)
		{
			hadErr = true;
			errStr = ioe.getMessage();
		}
		catch (Exception e)
		{
			hadErr  = true;
			errStr = e.getMessage();
		}

		if (hadErr)
		{
			if (listener != null)
	            listener.handleSocketErr(40, errStr, this);

			rt = false;
		}
		return rt;
	}

	private void close()
	{
		// Cleared first so both polling loops stop touching the streams being closed.
		connecting = false;
		if (out != null)
		{
			try
			{
				out.close();
				synchronized(this)
				{
					out = null;
				}
			}
			catch(Exception e)
			{

			}
		}
		if(in != null)
		{
			try
			{
				in.close();
				synchronized(this)
				{
					in = null;
			    }
			}
			catch (Exception e)
			{

			}
		}
		if (conn != null)
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{

			}	
		}
		// Only on abort are pending writes dropped and the writer woken to see the flag and exit;
		// otherwise the queue survives to be sent after a reconnect.
		if (aborting)
		{
			synchronized(writeQueue)
			{
				writeQueue.removeAllElements();
				writeQueue.notify();
			}
		}
	}
	
	public void abort()
	{
		aborting = true;
		close();
	}

    /**
     * Returns 0 while there is no stream. Failures are counted instead of thrown until the 21st in
     * a row, which resets the count and throws IOException.
     */
    public int available() throws IOException
    {
        int avail = 0;
        try
        {
            if (in != null) {
                avail = in.available();
                numAvailableFailed = 0;
            }
        }
        catch (Throwable ioe)
        {
            numAvailableFailed++;
        }
        finally
        {
            if (numAvailableFailed > 20)
            {
                numAvailableFailed = 0;
                throw new IOException();
            }
        }

        return avail;
    }

	/**
	 * Data may be queued while disconnected; it is sent once a connection opens.
	 */
	public void addwriteQueue(byte[] data)
	{
		if (data == null || data.length > MAX_MESSAGE_LENGTH)
			return;

		synchronized (writeQueue)
		{
			writeQueue.addElement(data);
			writeQueue.notify();
		}
	}

	private Runnable writer; 

	private void startWrite()
	{
		writer = new Runnable() {
			public void run()
			{
				while (true)
				{
					if (aborting)
						break;

		        	int i = 0;
		            while (i < 100 && !connecting)
		            {
		    			synchronized (TcpSocket.this)
						{
							try
							{
								TcpSocket.this.wait(100);
							}
							catch (InterruptedException e)
							{
							}
		    				i++;
						}
		    		}
		            if (!connecting)
		            	continue;
		            
					if (!writeQueue.isEmpty())
					{
						byte[] data;
						try
						{
							// The head is only peeked, so a failed write leaves it first in line
							// for the next connection; it is removed after a successful flush.
							data = (byte[]) writeQueue.elementAt(0);
							if (aborting)
								break;

							out.write(data);
							out.flush();

                            synchronized (TcpSocket.class) {
                                writeBytes += data.length;
                                if (writeBytes > MAX_UPDATE_BYTES)
                                    addWriteBytes();
                            }

					    	writeQueue.removeElement(data);
						}
						catch (Exception e)
						{
	                        // A failed write closes the connection, which also stops the read
	                        // loop's polling, and reports code 42.
	                        close();

                            if (listener != null)
                                listener.handleSocketErr(42, e.getMessage(), TcpSocket.this);
						}
					}

		            // Idles up to 100 x 100 ms while the queue is empty; addwriteQueue's notify or
		            // a non-empty queue ends it at once.
		            i = 0;
		            while (i < 100)
		            {
		            	synchronized (writeQueue)
				        {
							if (writeQueue.size() == 0)
							{
				            	try
								{
									writeQueue.wait(100);
								}
								catch (InterruptedException e)
								{
								}
				    			i++;
							}
				            else
				            	break;
				        }
		            }
				}

			}
		};

		writeThread = new Thread(writer);
        writeThread.setPriority(Thread.MIN_PRIORITY);
        writeThread.start();
	}
	
	/**
	 * openUrl reads the url stored here, so this must run before startSocketThread.
	 */
	public void initSocket(String url, int type, int index, SocketDataListener lis)
	{
		try{
            setURL(url);

            this.type = type;
            this.index = index;
			listener = lis;
		}catch (IllegalArgumentException e) {
		}
	}

	public void setURL(String url)
	{
        this.url = url;
	}
	
	public void setSocketDataListener(SocketDataListener lis) {
		listener = lis;
	}
	
	public void setTypeIndex(int type, int index) {
		this.type = type;
		this.index = index;
	}
	
	/**
	 * The listener is cleared first so the abort that follows makes no callbacks.
	 */
	public void release()
	{
		listener = null;
		writeQueue.removeAllElements();

        abort();
	}

    /**
     * Uses the same class monitor as the read thread's block; moves the pending count into the
     * total and stores it.
     */
    private static synchronized void addReadBytes(){
        totalReadBytes += readBytes;
        readBytes = 0;
        RmsFacade.setLong(RMS_READBYTES, totalReadBytes);
    }

    private static synchronized void addWriteBytes(){
        totalWriteByte += writeBytes;
        writeBytes = 0;
        RmsFacade.setLong(RMS_WRITEBYTE, totalWriteByte);
    }

    /**
     * Flushes the pending count first, so the result includes bytes below the 3000 threshold and
     * the total is stored too.
     */
    public static long getReadTotalBytes(){
        addReadBytes();
        return totalReadBytes;
    }

    public static long getWriteTotalBytes(){
        addWriteBytes();
        return totalWriteByte;
    }
}
