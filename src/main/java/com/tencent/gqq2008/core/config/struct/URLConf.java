/*
 * Keeps a table of link entries. Each entry is a `URLStruct` that pairs a type code with parallel
 * arrays of titles and addresses, and sits at position `urlType` minus one. `init` fills 36
 * built-in entries. `getData` and `setData` move the table over a binary stream using the same
 * header as the text records, writing each entry as its type, a count, then title/address pairs.
 * `addElement` overwrites the slot chosen by `urlType` instead of appending, and `removeAll`
 * leaves the list intact, so single entries can replace defaults. The getters take the zero-based
 * position, not the type.
 */
package com.tencent.gqq2008.core.config.struct;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class URLConf extends BaseConf {
	
	public URLConf(short wCID,byte cType){
		super(wCID,cType);
	}
	
	/**
	 * One link entry. `title` and `url` are parallel arrays read together by index, so `title`
	 * needs at least as many elements as `url`.
	 */
	class URLStruct{
		byte urlType = 0;	//URL的类型
		String[] title = null;	//URL所对应的名称
		String[] url = null;	//URL字串
	}
	
	/**
	 * Stores the given array references, not copies, so later changes the caller makes to those
	 * arrays show up in the entry.
	 */
	public URLStruct newUrlStruct(byte urlType,String[] title,String[] url){		
		URLStruct inst = new URLStruct();
		inst.urlType = urlType;
		inst.title = title;
		inst.url = url;
		return inst;
	}
	
	/**
	 * Entries are added in `urlType` order 1 to 36, so the item at index n has `urlType` n+1.
	 * `addElement` and every getter depend on that layout.
	 */
	public void init(){
		//设置当前为默认值
		this.setDefault(true);
		this.dwSTM = -1;
		this.dwETM = -1;
		
		items.removeAllElements();
	
		//串入首页
		items.addElement(newUrlStruct((byte)1,new String[]{""},new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=39",}));
		//串入注册受邀用户
		items.addElement(newUrlStruct((byte)2,new String[]{""},new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=43",}));
		//串入QQ秀
		items.addElement(newUrlStruct((byte)3,new String[]{""},new String[]{"http://show.example/",}));
		//串入QQ空间
		items.addElement(newUrlStruct((byte)4,new String[]{""},new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=42",}));
		//串入签到
		items.addElement(newUrlStruct((byte)5,new String[]{""},new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=40",}));
		
		// Every type keeps its slot even without a label. Removing or reordering any line here
		// shifts the position of every later entry.
		items.addElement(newUrlStruct((byte)6,new String[]{""},new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=101",}));
		//串入查找好友
		items.addElement(newUrlStruct((byte)7,new String[]{""},new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=0",}));
		//串入快速注册QQ账号
		items.addElement(newUrlStruct((byte)8,new String[]{""},new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=33&autoReg=true",}));
		//串入从QQ切换到网页版登陆
		items.addElement(newUrlStruct((byte)9,new String[]{""},new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=56&g_f=393",}));
		//串入上传到QQ空间
		items.addElement(newUrlStruct((byte)10,new String[]{""},new String[]{"http://203.0.113.40:8090/mqq/upload_action.jsp",}));
		//串入获得QQ空间分类
		items.addElement(newUrlStruct((byte)11,new String[]{""},new String[]{"http://blog.example/mqq/blog_type.jsp",}));
		//串入添加QQ空间日志
		items.addElement(newUrlStruct((byte)12,new String[]{""},new String[]{"http://blog.example/mqq/add_blog_action.jsp",}));
		//串入qq空间浏览相册
		items.addElement(newUrlStruct((byte)13,new String[]{""},new String[]{"http://album.example/album/album_browser.jsp",}));
		//获取日志数量
		items.addElement(newUrlStruct((byte)14,new String[]{""},new String[]{"http://blog.example/mqq/blog_getsum.jsp",}));
		//串入日历提醒
		items.addElement(newUrlStruct((byte)15,new String[]{""},new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_1&bid=44",}));
		
		// Entries with one address still use one-element arrays, so `getTitle` and `getUrl` can
		// read index 0 without a length check.
		items.addElement(newUrlStruct((byte)16,new String[]{""},new String[]{"http://blog.example/blog_type.jsp",}));
		//串入经验值更新接口
		items.addElement(newUrlStruct((byte)17,new String[]{""},new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=77",}));
		//串入wap空间中的5个入口
		items.addElement( newUrlStruct((byte)18,
				new String[]{"体育直播室", "新闻", "QQ宠物", "便民服务","交友社区"},
				new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=87", "http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=1", "http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=84&f=08BR","http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=45&f=08BR","http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_1&bid=61"}) );
		//串入快速登陆+【即时聊天】入口
		items.addElement(newUrlStruct((byte)19,new String[]{""},new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=71"}));
		//空间缓存预留登陆处 	    
	    items.addElement(newUrlStruct((byte)20,new String[]{""},new String[]{"http://mobile.example/g/s?aid=mqq&c"}));
	    
	    //串入qq微博
	    items.addElement(newUrlStruct((byte)21,new String[]{""}, new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=75",}));
	    
	    //串入qq空间强制推荐; 
	    items.addElement(newUrlStruct((byte)22,new String[]{""},new String[]{"http://blog.example/mqq/recommend.jsp",}));
	    
	    //串入手机读报
	    items.addElement(newUrlStruct((byte)23,new String[]{""}, new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=73",}));
	    
	    //串入炫铃
	    items.addElement(newUrlStruct((byte)24,new String[]{""}, new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=74",}));
	    
	    //串入QQ去广告页面
	    items.addElement(newUrlStruct((byte)25,new String[]{""}, new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=76",}));
	    
	    //QQ登录失败查询地址
	    items.addElement(newUrlStruct((byte)26,new String[]{"","","",}, new String[]{"home.example","search.example","mail.example",}));
	    
		//黑名单动态参数处理
		items.addElement(newUrlStruct((byte)27,new String[]{""},new String[]{"http://wap.example/g/blackParam?g_key=0&sid=0&3g_sid=0&mz_sid=0",}));
		    
		//支持QQ商城直接进入页面	
		items.addElement(newUrlStruct((byte)28,new String[]{""},new String[]{"http://portal.example/forward.jsp?from=QQ_tx_UA_2008b1_0&bid=69",}));
		// Type 29 has no default address; its slot keeps every later type at urlType-1.
		items.addElement(newUrlStruct((byte)29,new String[]{""},new String[]{""}));
	    		
		//激活等相关页面
	    items.addElement(newUrlStruct((byte)30,new String[]{""},new String[]{"http://activate.example/activeQQ/login_error.jsp",}));
	    // Types 30 through 36 close the table at 36 entries, so valid positions run from 0 to 35.
	    items.addElement(newUrlStruct((byte)31,new String[]{""},new String[]{"http://activate.example/activeQQ/gkey2sid.jsp",}));
	    items.addElement(newUrlStruct((byte)32,new String[]{""},new String[]{"http://activate.example/activeQQ/verify/verify.jsp",}));
	    items.addElement(newUrlStruct((byte)33,new String[]{""},new String[]{"http://portal.example/forward.jsp?bid=102",}));
	    items.addElement(newUrlStruct((byte)34,new String[]{""},new String[]{"http://activate.example/activeQQ/mqq/msgtrans/read.jsp",}));
	    items.addElement(newUrlStruct((byte)35,new String[]{""},new String[]{"http://portal.example/forward.jsp?bid=104",}));
	    items.addElement(newUrlStruct((byte)36,new String[]{""},new String[]{"http://activate.example/activeQQ/mqq/msgtrans/friend_list.jsp",}));
	    
	    
	}
	
	/**
	 * Like the text record, nothing is written while the defaults are in place. For example, the
	 * type 26 entry writes byte 26, count 3, then three title/address pairs.
	 */
	public void getData(DataOutputStream dos) throws IOException{
		//检验条件满足导出
		if (isDefault() || getItemNum() <= 0) {
			return;
		}
		//存入基础数据
		dos.writeShort(wCID);
		dos.writeLong(dwSEQ);
		dos.writeLong(dwSTM);
		dos.writeLong(dwETM);
		dos.writeByte(cType);
		
		//存入列表数据
		
		dos.writeInt(items.size());
		for (int i = 0; i < items.size(); i++) {
			URLStruct tmp = (URLStruct)items.elementAt(i);
			dos.writeByte(tmp.urlType);
			// The pair count comes from `url`, so `title` must have at least that many elements or
			// the loop fails partway.
			int itemCount = tmp.url.length;			
			dos.writeInt(itemCount);
			for (int j = 0; j < itemCount; j++) {
				dos.writeUTF(tmp.title[j]);
				dos.writeUTF(tmp.url[j]);
			}
		}
	}
	
	public void setData(DataInputStream dis) throws IOException{
		//设置当前不是默认值
		this.setDefault(false);
		// Unlike `addElement`, this replaces the whole table with the stream's entries in stream
		// order. A stream holding fewer than 36 entries leaves a shorter table.
		items.removeAllElements();
		
		wCID = dis.readShort();
		dwSEQ = dis.readLong();
		dwSTM = dis.readLong();		
		dwETM = dis.readLong();
		cType = dis.readByte(); 
		int itemCount = dis.readInt();
		
		for (int i = 0; i < itemCount; i++) {
			byte urlType = dis.readByte();	
			// A negative count from the stream makes the array allocation throw
			// `NegativeArraySizeException`.
			int urlCount = dis.readInt();				
			String[] title = new String[urlCount];
			String[] url = new String[urlCount];			
			for (int j = 0; j < urlCount; j++) {
				title[j] = dis.readUTF();
				url[j] = dis.readUTF();
			}
			items.addElement(newUrlStruct(urlType,title,url));		
		}
	}
	
	public void removeAll(){//不清空列表
	}
	
	/**
	 * 用于装入数据，按urlType替换对应位置的项
	 * @param item
	 */
	public void addElement(Object item){
		// For example, `urlType` 5 gives index 4 and replaces the fifth default. Type 0, or a type
		// above the table size, has no slot and is silently dropped.
		int index = ((URLStruct)item).urlType-1;
		
		if(index>=0&&index<items.size())
			items.setElementAt(item,index);
	}
	
	/**
	 * The id is a zero-based position, so `getUrl(0)` reads the type 1 entry. Position 9, which
	 * holds type 10, returns a random one of its addresses, while every other position returns its
	 * first address. An out-of-range id gives "".
	 */
	public String getUrl(byte id){
		String result ="";
		if(id>=0&&id<items.size()){
			if(id==9){
				URLStruct item = ((URLStruct)items.elementAt(id));
				Random generator = new Random();
				// `nextInt`'s bound is exclusive, so `r` is always a valid index. With a single
				// address it is always 0.
				int r = generator.nextInt(item.url.length);
				result = item.url[r];
			}
			else 
				result = ((URLStruct)items.elementAt(id)).url[0];
			return result;			
		}
		return "";
	}
	
	/**
	 * Returns the entry's own array, so writes into it change the table. An out-of-range id gives
	 * null here, whereas `getUrl` gives "".
	 */
	public String[] getUrls(byte id){
		if(id>=0&&id<items.size())
			return ((URLStruct)items.elementAt(id)).url;
		else
			return null;
	}
	
	/**
	 * Only the first title is returned, matching `getUrl`'s use of the first address outside
	 * position 9.
	 */
	public String getTitle(byte id){
		if(id>=0&&id<items.size())
			return ((URLStruct)items.elementAt(id)).title[0];
		else
			return "";
	}
	
	/**
	 * Returns the stored array itself, and null for an out-of-range id, in the same way as
	 * `getUrls`.
	 */
	public String[] getTitles(byte id){
		if(id>=0&&id<items.size())
			return ((URLStruct)items.elementAt(id)).title;
		else
			return null;
	}
}
