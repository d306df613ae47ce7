package com.tencent.gqq2008.core.comm;

/**
 * 缓冲区
 * 
 *
 */
public class Buffer {

	/**缓冲区数据*/
    private byte[] data;
    /**
     * head is the array index of the oldest stored byte and validLen the number of stored bytes.
     * Stored data may run past the array end and continue from index 0.
     */
    public int head = 0;
    public int size; 
    public int validLen = 0;
    
    public Buffer(int size) {
		this.size = size;
		head = 0;
		data = new byte[size];
	}
    
    /**
     * 从队列尾部添加数据
     * @param addData       添加数据
     * @param len        添加数据长度
     */
    public void append(byte[] addData,int len){
    	try{
    	// When free space is short, the array grows to size + validLen + len and the stored
    	// data is moved to start at 0, so new bytes go right after it. Example: size 8 with 6
    	// stored, appending 4 gives an 18-byte array.
    	if(getFreeSize() < len) {
    		int validDatalen = reAlloc(size + (validLen + len));
    		for(int i=0; i< len; i++){
    			data[head + validDatalen +i] = addData[i];
    		}
    	} else {
    		// The new bytes fit before the array end without wrapping.
    		if(head + validLen + len <= size){
    			for(int i=0; i< len; i++){
        			data[head + validLen +i] = addData[i];
        		}
    		} else {
    			if(head + validLen <= size){
    				// Stored data ends before the array end but the new bytes cross it. Fill up to
    				// the end, then continue from index 0.
    				int firstPartLen = size  - (validLen + head);
    				/**添加第一部分数据*/
    				int i ,j;
    				for(i=0; i< firstPartLen; i++){
                		data[head + validLen + i] = addData[i];
		            }
    				/**添加第二部分数据*/
		           for( j=0; j< (len - firstPartLen); j++){
                		data[j] = addData[i+j];
		            }
    			} else if(head + validLen > size){
    				// Stored data already wraps, so writing starts at head + validLen - size.
    				for(int i=0; i< len; i++){
            			data[head + validLen - size +i] = addData[i];
            		}
    			}
    		}
    	}
    	validLen += len;
    	}catch(Exception e){
    	}
    }
    
    /**
     * 读取指定长度数据
     * @param pos       开始位置     
     * @param len    读取长度
     * @return          读取指定内容的数据
     */
    public byte[] read(int pos,int len){
    	byte[] readData = null;
    	// Returns null when pos + len goes past the stored data. head and validLen are not
    	// changed.
    	if(getValidDataSize() < pos){
    		return readData;
    	}
    	if(getValidDataSize() < pos + len){
    		return readData;
    	}
    	readData = new byte[len];
    	// There are three cases: the range is contiguous, it crosses the array end, or it starts
    	// past the end.
    	if(head + pos <= size){
    		if(head + pos + len <= size){
    			for(int i=0; i< len; i++){
    				readData[i] = data[head + pos +i];
    			}
    		} else {
    			/**读取前半段数组块*/
    			int i , j;
    			for(i = 0; i< (size - (head + pos)); i++){
    				readData[i] = data[head + pos +i];
    			}
    			/**读取后半段数组块*/
    			for( j = 0; j< (len - (size - (head + pos))); j++){
    				readData[i + j] = data[j];
    			}
    		}
    	} else {
    		for(int i=0; i< len; i++){
    			readData[i] = data[head + pos - size +i];
    		}

    	}
    	return readData;
    }
    
    /**
     * 读取指定长度数据同时删除读取的内容
     * @param len    读取长度
     * @return          读取指定内容的数据
     */
    public byte[] readOut(int len){
    	byte[] readData = null;
    	if(getValidDataSize() < len){
    		return readData;
    	}
    	readData = this.read(0, len);
    	validLen -= len;
    	// head wraps past the array end. Example: size 10, head 8, reading 4 gives head 2. Landing
    	// exactly on size gives 0.
    	if(head + len < size){
    		head += len;
    	} else {
    		head = len - (size - head);
    	}
    	return readData;
    }
    
    /**
     * 获取有效数据长度
     * @return          有效数据长度
     */
    public int getValidDataSize(){
    	return validLen;
    }
    
    /**
     * 获取剩余空间长度
     * @return          剩余空间长度
     */
    public int getFreeSize(){
    	return (size - validLen);
    }
    
    /**
     * 获取总缓存空间长度
     * @return          缓存空间长度
     */
    public int getTotalSize(){
    	return size;
    }
    
    /**
     * 重分配有效存储空间
     * @param newSize    新空间长度
     * @return          原有效数据长度
     */
    private int reAlloc(int newSize){
    	byte[] temp = new byte[newSize];
    	int dataLen = getValidDataSize();
    	// This must run before data, size and head are replaced, because read uses the old layout.
    	byte[] validDataTemp = this.read(0, dataLen);
    	for(int i=0; i< dataLen; i++){
    		temp[i] = validDataTemp[i];
    	}
    	data = temp;
    	size = newSize;
    	head = 0;
    	return dataLen;
    }
}
