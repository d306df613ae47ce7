/*
 * Holds one configuration record as a list of strings. `init` fills the list with built-in
 * defaults chosen by `cType`, and `getData` and `setData` move the record over a binary stream.
 * For `cType` 0 the defaults are socket host addresses, picked by whether the current network is
 * Wi-Fi, and `removeText` edits only that host list. `getData` writes nothing while the record
 * still holds the defaults set by `init`, so those defaults are never persisted.
 */
package com.tencent.gqq2008.core.config.struct;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.q5.UICore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TextConf extends BaseConf {
	
	public TextConf(short wCID,byte cType){
		super(wCID,cType);
	}
	
	/**
	 * Marks the record as default and sets `dwSTM` and `dwETM` to -1, then rebuilds `items` from
	 * empty. A `cType` other than 0, 1, 3 or 4 leaves the list empty.
	 */
	public void init(){
		this.setDefault(true);
		this.dwSTM = -1;
		this.dwETM = -1;
		
		items.removeAllElements();
		
		switch(cType){
			case 4:
				items.addElement("尊贵的超级QQ用户：您上升QQ等级可以比别人快哦。");
				items.addElement("尊贵的超级QQ用户：移动在线功能让您全天24小时在线。");
				items.addElement("尊贵的超级QQ用户：设置关注好友，一上线就有短信通知您哦。");
				items.addElement("尊贵的超级QQ用户：您可以用短信查在线好友后再选择是否登录手机QQ聊天。");
				items.addElement("QQ使用提示：新消息到达，按5键就能直接读取！");
				items.addElement("QQ使用提示：好友太多？试试1/4键，就能翻页显示好友列表！");
				items.addElement("QQ使用提示：想不想换个皮肤颜色？按下0键，色彩随手掌握！");
				break;
				
			case 3:
				items.addElement("QQ使用提示：新消息到达，按5键就能直接读取！");
				items.addElement("QQ使用提示：好友太多？试试1/4键，就能翻页显示好友列表！");
				items.addElement("QQ使用提示：想不想换个皮肤颜色？按下0键，色彩随手掌握！");
				items.addElement("QQ使用提示：分组太多，试试*键和#键，想开就开，想关就关！");
				items.addElement("QQ使用提示：消息太多，怎么办？试试自定义的快捷回复，聊天窗口直接按确认键就出来啦！");
				break;
			
			case 0://主机列表，WIFI下与移动网络下不同
				NetworkInfo ni = UICore.getInstance().getNetWorkInfo();
				// A null `NetworkInfo` takes the else branch like mobile data, so the list gets
				// seven addresses instead of two.
				if( ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI){
					items.addElement("socket://203.0.113.1:8080");
					items.addElement("socket://203.0.113.2:8080");
					
				}else{
					items.addElement("socket://203.0.113.10:14000");
					items.addElement("socket://203.0.113.11:14000");
					items.addElement("socket://203.0.113.12:14000");
					items.addElement("socket://203.0.113.13:14000");
					items.addElement("socket://203.0.113.14:14000");
					items.addElement("socket://203.0.113.20:14000");
					items.addElement("socket://203.0.113.21:14000");
				}
				
				break;
			
			case 1:
				items.addElement("socket://203.0.113.30:14000");
				
				break;
		}
	}
	
	/**
	 * Any out-of-range index returns an empty string instead of throwing, including a negative id
	 * or any id on an empty list. For example, with the five `cType` 3 tips, `getText(5)` returns
	 * "".
	 */
	public String getText(int id){
		if(id>=0&&id<items.size()){
			return (String) items.elementAt(id);
		}
		
		return "";
	}
	
	/**removeText()
	 * 用于删除主机地址项(URL)，不可删除其它类型的项
	 * @param hostURL
	 */
	public void removeText(String hostURL){
		// For other types the call does nothing. `Vector.removeElement` matches with `equals` and
		// drops only the first equal entry.
		if(cType==0){
			items.removeElement(hostURL);
		}
	}
	
	/**
	 * getData()
	 * 把配置信息的整个列表的信息按照一定的格式打入到DataOutputStream中
	 * 其中会将所有的字型数据转为UTF编码
	 * 
	 * 自行封装数据续定义格式（BNF范式）：
	 * <BaseConf>::=<wCID:ShortValue><dwSEQ:LongValue><dwSTM:LongValue><dwETM:LongValue><cType:ByteValue><itemNum:IntValue><itemsData>
	 * <itemsData>::=<itemData>
	 * <itemData>::=<String:UTFString>
	 * 
	 */
	public void getData(DataOutputStream dos) throws IOException{
		//检验条件满足导出
		if (isDefault() || getItemNum() <= 0) {
			// In this case the stream gets no bytes for the record at all, not an empty record.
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
		// `writeUTF` allows at most 65535 encoded bytes per string and throws
		// `UTFDataFormatException` beyond that.
		for (int i = 0; i < items.size(); i++) {
			dos.writeUTF((String)items.elementAt(i));
		}
		
	}
	
	/**
	 * setData()
	 * 从已经打包好的DataInputStream中读入配置信息的整个列表的信息
	 * 读取记录时必须保证一定是配置记录，否则返回数据不保证合法
	 * 
	 */
	public void setData(DataInputStream dis) throws IOException{
		//设置当前不是默认值
		this.setDefault(false);
		// The list is cleared and the default flag dropped before reading. An `IOException`
		// partway through therefore leaves a partial list that is no longer marked default.
		items.removeAllElements();
		
		// Fields are read in exactly the order `getData` writes them, so a change on either side
		// needs the same change on the other.
		wCID = dis.readShort();
		dwSEQ = dis.readLong();
		dwSTM = dis.readLong();		
		dwETM = dis.readLong();
		cType = dis.readByte(); 
		int itemCount = dis.readInt();
		
		for (int i = 0; i < itemCount; i++) {
			items.addElement(dis.readUTF());
		}
	}
	
}
