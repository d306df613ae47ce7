/*
 * Shows the stored message history of one buddy or group in pages of fifteen records, and can
 * delete or export that history. onCreate reads the uid and type extras and loads the records in
 * initMsgs. preparePage then builds the current page into mPageMessages, and updateList hands that
 * list to the adapter. The page buttons move mCurBase and mCurPage and repeat those two calls.
 * Viewing starts on the page numbered mPageCount, which begins at record index 0, and lower page
 * numbers cover higher indices. Export writes every loaded record, not just the visible page, to a
 * text file under the export folder.
 */
package com.tencent.q5;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.MsgRecord;
import com.tencent.gqq2008.core.im.QGroupInfoRecord;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.q5.data.ChatMsgListAdapter;
import com.tencent.q5.ui.EmoWindow;
import com.tencent.q5.ui.MessageItem;
import com.tencent.q5.ui.MessageItem.Position;
import com.tencent.q5.ui.MessageItem.Type;
import com.tencent.q5.ui.MessageListView;
import com.tencent.q5.widget.QqDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public class ChatHistory extends QqActivity {
    /**
     * Records per page; initMsgs derives the page count from it, and preparePage uses it for every
     * page except the one numbered mPageCount.
     */
    public static final int ITEM_COUNT_INPAGE = 15;
    private ImageButton mPrevPage;
    private ImageButton mNextPage;
    private TextView mPageDiv;
    private ImageButton mDelRecord;
    private ImageButton mExportRecord;
    private ImageButton mBack;

    private MessageListView mMsgListView;
    private ChatMsgListAdapter mMsgListAdapter;
    /**
     * Pages needed for mWholeCount records; initMsgs never leaves it below one.
     */
    private int mPageCount=0;
    /**
     * 1-based number of the page on screen; initMsgs sets it to mPageCount, so the view opens on
     * that page.
     */
    private int mCurPage = -1;
    private int mWholeCount = 0;
    /**
     * Index in mHisRecords of the first record on the current page; preparePage reads mCurCount
     * records starting here.
     */
    private int mCurBase = 0;
    /**
     * Records on the current page, set by preparePage and used by the page buttons to move
     * mCurBase.
     */
    private int mCurCount =0;
    private long mUid;
    private int mType;
    private boolean mIsActive = false;

    /**
     * All records of the buddy or group, loaded once in initMsgs; both paging and export read from
     * it.
     */
    private Vector<MsgRecord> mHisRecords = null;
    private static final String exportFilePath = "/sdcard/QQ/";

    /**
     * Items handed to the adapter for the current page: date headers, messages and blank filler,
     * rebuilt by each preparePage call.
     */
    private Vector<MessageItem> mPageMessages = new Vector<MessageItem>();
    /**
     * Export file name, filled in confirmExportRecordHistory and read later by
     * onExportMessageRecord when the user confirms.
     */
    private StringBuffer fileName = new StringBuffer();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The uid and type decide, in initMsgs and getSenderName, whether buddy or group records
        // and names are used.
        mUid = getIntent().getLongExtra("uid", -1);
        mType = getIntent().getIntExtra("type", -1);
        
        setContentView(R.layout.chat_history);
        mPrevPage=(ImageButton)findViewById(R.id.chat_his_prev);
        mNextPage=(ImageButton)findViewById(R.id.chat_his_next);
        mPageDiv=(TextView)findViewById(R.id.chat_his_page);
        mDelRecord=(ImageButton)findViewById(R.id.del_history_button);
        mExportRecord=(ImageButton)findViewById(R.id.chat_export_button);
        mBack = (ImageButton)findViewById(R.id.chathis_back_button);
        
        mPrevPage.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		UICore.hapticFeedback(v);
        		onPrevPage();
        	}
        });
        mNextPage.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		UICore.hapticFeedback(v);
        		onNextPage();
        	}
        });
        mDelRecord.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		UICore.hapticFeedback(v);
        		confirmDelRecordHistory();
        	}
        });
        mExportRecord.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		UICore.hapticFeedback(v);
        		confirmExportRecordHistory();
        	}
        });
        mBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				mPageMessages.clear();
				finish();
			}
		});
        
        //* Init Message List
		initList();
		//* Init Item Messages.
		initMsgs();
		
		
		preparePage();
        updateList();
        mPageDiv.setText(String.valueOf(mCurPage)+"/"+String.valueOf(mPageCount));
        // The view opens on the highest page number, so next is always disabled; previous is
        // disabled only when that is page 1, meaning there is a single page.
        mNextPage.setClickable(false);
        if(mCurPage == 1)mPrevPage.setClickable(false);
        // isActive reports true from here until onDestroy.
        mIsActive = true;

    }
    
    /**
     * Only the dialog's OK button clears this uid's stored history through the core, closes the
     * screen and shows a success tip.
     */
    private void confirmDelRecordHistory(){
    	QqDialog confirmDialog = new QqDialog(this,R.string.view_delete_history,QqDialog.TYPE_INFO,"确认删除该好友的聊天记录",getString(R.string.button_ok), getString(R.string.button_back));
        confirmDialog.show();
        confirmDialog.setOkListener( new View.OnClickListener(){
        	public void onClick(View v) {
        		UICore.hapticFeedback(v);
        		UICore.core().clearUserHistoryByUin(mUid);
        		ChatHistory.this.finish();
        		UICore.showTipsMSG("该好友聊天记录删除成功");
        	}
        });
    }
    
    private void confirmExportRecordHistory(){
    	// The same buffer is reused across exports, so it is emptied before the new name is built.
    	fileName.setLength(0);
    	// The file is named after the buddy's uin or the group's code.
    	fileName.append(mUid+".txt");
    	// When this returns false, a failure tip is shown and no dialog opens; otherwise the
    	// dialog shows the path now held in fileName, and OK exports all of mHisRecords.
    	boolean ret = UICore.JustOnExistFileAndAddSuffix(exportFilePath, fileName,".txt");
    	if(ret == true){
	    	QqDialog confirmDialog = new QqDialog(this,R.string.export_confirm,QqDialog.TYPE_INFO,"确认聊天记录导出到"+exportFilePath+fileName.toString(),getString(R.string.button_ok), getString(R.string.button_back));
	        confirmDialog.show();
	        confirmDialog.setOkListener( new View.OnClickListener(){
	        	public void onClick(View v) {
	        		UICore.hapticFeedback(v);
	        		onExportMessageRecord(mHisRecords);
	        	}
	        });
	    }
    	else
    		UICore.showTipsMSG("聊天记录导出失败");
    }
    
    public boolean isActive(){
    	return mIsActive;
    }
    
    public void onDestroy(){
    	mIsActive = false;
    	super.onDestroy();
    }

    private static Shader makeLinear(){
        return new LinearGradient(0, 0, 50, 50,
                new int[] { 0xffd6dadc, 0xffd6dadc },
                null,
                Shader.TileMode.CLAMP);
    }
    
    private void initList(){
		mMsgListView = (MessageListView)this.findViewById(R.id.HistoryMsgList);
		mMsgListAdapter = new ChatMsgListAdapter(this,true);
        mMsgListView.setAdapter(mMsgListAdapter);
        mMsgListView.setSelector(R.drawable.trans);
	}
    
    /**
     * Loads the buddy or group records and rounds the page count up. For example, 31 records give
     * 31/15+1 = 3 pages. 30 records give 3, then the 30%15==0 check lowers it to 2. Zero records
     * reach 0 by the same rule, so the next check raises it to 1.
     */
    private void initMsgs(){
    	if(ChatWindowsActivity.isBuddy(mType)){
    		BuddyRecord mRecord = UICore.core().getBuddyRecordUseUin(mUid);
	        mHisRecords = mRecord.getHistoryMsg();
    	}
    	else if(ChatWindowsActivity.isGroup(mType)){
    		QGroupInfoRecord mRecord = UICore.core().getGroupRecord(mUid);
    		mHisRecords = mRecord.getMsgToShow(); 
    	
    	}
    	
    	mWholeCount=mHisRecords.size();
        mPageCount=mWholeCount/ITEM_COUNT_INPAGE+1;
        if(mWholeCount%ITEM_COUNT_INPAGE==0){
        	mPageCount--;        	
        }
        if(mWholeCount==0)mPageCount=1;
        // Starts on the highest page number, the page that begins at index 0.
        mCurPage=mPageCount;
    	
    }
    
//**************************************************快速导出功能函数实现*******************************
    private String getExportMsgName(MsgRecord msgRecord)
    {
    	// Uses the logged-in user's own name for self messages; any other sender is named through
    	// getSenderName.
    	String name;
    	if(isSelf(getSenderUid(msgRecord)))
    	{
    		UICore ui=UICore.getInstance();
    		name=ui.core().getSelfName();
    	}
    	else
    	{
    		name=getSenderName(msgRecord);
    	}
    	return name;
    }
    /**
     * Formats a millisecond timestamp as full date and time for one export entry.
     */
    private String getExportMsgTime(long msgTimeStamp)
    {
       	SimpleDateFormat sdfTime=new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);
        sdfTime.applyPattern("yyyy-MM-dd HH:mm:ss");
        return sdfTime.format(msgTimeStamp);
    }
    private String getExportFileName(MsgRecord msgRecord)
    {
    	long uin;
    	if(isSelf(getSenderUid(msgRecord)))uin=msgRecord.getReceiverUin();
    	else uin=msgRecord.getSenderUin();
    	
    	String fileName=String.valueOf(uin)+".txt";
    	return fileName;
    }
    private String getExportMsgBody(MsgRecord msgRecord)
    {
    	// The stored body is converted with EmoWindow.msg2EmoCode before it goes into the file.
    	String bodyDef=msgRecord.getMsgBody();
    	String bodyEmo=EmoWindow.msg2EmoCode(bodyDef);
    	return bodyEmo;
    }
    
    /**
     * Writes one entry per record: the time, two spaces, the sender name and a colon, CRLF, then
     * the body and another CRLF. The joined text is written to fileName under the export folder,
     * and the tip shown follows the write result.
     */
    private void onExportMessageRecord(Vector<MsgRecord> mr)
    {
    	String tempStr;
	    StringBuffer   recodStr   =   new   StringBuffer();//存储要导出到文件的记录  
    	for (int i =0;i<  mr.size();i++)  
        {  
        	tempStr=getExportMsgTime(mr.get(i).getTimeflag())+"  "+getExportMsgName(mr.get(i))+":\r\n"+getExportMsgBody(mr.get(i));
        	recodStr.append(tempStr+"\r\n");
        }
        
        boolean ret=UICore.WriteFile(exportFilePath, fileName, recodStr.toString());
        if(ret==true)UICore.showTipsMSG("聊天记录导出成功");
        else UICore.showTipsMSG("聊天记录导出失败");
    }
//********************************************************************************************************

    private String getDay(String aCurDay)
    {
    	// Turns a day string in the same pattern preparePage uses into a relative word for today,
    	// yesterday or the day before, checked against the current clock; any other day is
    	// returned unchanged.
    	SimpleDateFormat sdfDay=new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);
        sdfDay.applyPattern("yyyy年MM月dd日");
        Calendar ca = Calendar.getInstance();
        String today = sdfDay.format(ca.getTime());
        // add also moves the month and year back, e.g. from the 1st to the last day of the month before.
        ca.add(Calendar.DATE, -1);
        String yestoday = sdfDay.format(ca.getTime());
        ca.add(Calendar.DATE, -1);
        String beforeYestoday = sdfDay.format(ca.getTime());
        ca.add(Calendar.DATE, 2);
        if(aCurDay.equals(today)){
        	return "今天";
        }
        else if(aCurDay.equals(yestoday)){
        	return "昨天";
        }
        else if(aCurDay.equals(beforeYestoday)){
        	return "前天";
        }
        else{
        	return aCurDay;
        }
    }
    
    /**
     * Rebuilds mPageMessages for the page starting at mCurBase. Each record is inserted at index
     * 0, so the list ends with the record at mCurBase and begins with the highest index on the
     * page. A date header is inserted above each run of same-day records.
     */
    private void preparePage()
    {
    	
    	mPageMessages.clear();
    	SimpleDateFormat sdfDay=new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);
        SimpleDateFormat sdfTime=new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);
        sdfDay.applyPattern("yyyy年MM月dd日");
        sdfTime.applyPattern("HH:mm:ss");
    	// Only the page numbered mPageCount may be partial: it holds what the other pages leave.
    	// Every other page shows exactly ITEM_COUNT_INPAGE records starting at mCurBase.
    	if(mCurPage==mPageCount){
            	// For example, 32 records over 3 pages leave 32-(3-1)*15 = 2 records here, while
            	// 30 records over 2 pages leave a full 15.
            	mCurCount=mWholeCount-(mPageCount-1)*ITEM_COUNT_INPAGE;        	        
        }else{
            	mCurCount=ITEM_COUNT_INPAGE;        	        
        }
        String curday=null;
        String time=null;
        Type type=null;
        String name=null;
        String body=null;
        int positionType=0;//0,common
        int count=0;
        // With no records there is nothing to date, so today's date is used and the page shows
        // only a today header plus filler.
        if(mCurCount!=0)
        	curday=sdfDay.format(mHisRecords.get(mCurBase).getTimeflag());
        else
        	curday=sdfDay.format(System.currentTimeMillis());
        for(int i=mCurBase;i<mCurCount+mCurBase;i++){
        	// On a day change the previous run is closed. Its topmost item, at index 0, becomes
        	// Single if the run had one record and First otherwise. Its header then goes above it,
        	// and count restarts at 1 for the new day.
        	if(!curday.equals(sdfDay.format(mHisRecords.get(i).getTimeflag()))){
        		//set last first person 
        		if(mPageMessages.size()!=0)mPageMessages.get(0).setPosition(count==1 ? Position.Single : Position.First);
        		
        		mPageMessages.add(0,new MessageItem(Type.His_Date,getDay(curday),"","",Position.Common));
        		curday=sdfDay.format(mHisRecords.get(i).getTimeflag());
        		count=1;
        	}else{
        		count++;
        	}
        	time=sdfTime.format(mHisRecords.get(i).getTimeflag());
        	type = isSelf(getSenderUid(mHisRecords.get(i))) ? Type.Self : Type.Buddy;
        	if(isSelf(getSenderUid(mHisRecords.get(i))))
        	{			
        		//* Get Self Name
        		UICore ui=UICore.getInstance();
        		name=ui.core().getSelfName();
        	}
        	else
        		name=getSenderName(mHisRecords.get(i));
        	
        	body=mHisRecords.get(i).getMsgBody();        	
        	positionType=0;
        	// count is 1 only for the first record of a run; because it is inserted first, it ends
        	// up lowest in the run, hence Last.
        	if(count==1){
        		// first message of the day is shown last in its group
        		positionType=2;
        	}
        	mPageMessages.add(0,new MessageItem(type,name,body,time,positionType==2 ? Position.Last : Position.Common));
        }
        
        // Closes the final run the same way the loop does, then adds that run's header at the top.
        if(mPageMessages.size()!=0)
        	if(count==1)
        		mPageMessages.get(0).setPosition(Position.Single);
        	else
        		mPageMessages.get(0).setPosition(Position.First);
        
        mPageMessages.add(0,new MessageItem(Type.His_Date,getDay(curday),"","",Position.Common));
        
        // pad short pages with blank items
        if(mCurCount<8){
        	int blankCount=0;
            // Only the header exists, so header, one First blank, 5 Common blanks and the Last
            // blank make 8 items.
            if(mPageMessages.size()==1){
            	blankCount=5;
            	mPageMessages.add(new MessageItem(Type.Self,"","","",Position.First));
            }
            else if(mPageMessages.size()==2){
            	blankCount=4;
            	mPageMessages.get(1).setPosition(Position.First);
            }
            else{
            	// blankCount can be zero or negative here, and then no Common blanks are added;
            	// for example, 5 items give 1. The last item gives up its Last so the blanks
            	// extend its run, and it becomes First when a header sits directly above it.
            	blankCount=6-mPageMessages.size();
            	//check the last 2 for position
            	if(mPageMessages.get(mPageMessages.size()-2).getType()!=Type.His_Date){
        			mPageMessages.get(mPageMessages.size()-1).setPosition(Position.Common);
        		}
        		else{
        			mPageMessages.get(mPageMessages.size()-1).setPosition(Position.First);
        		}
            	
            	if(mPageMessages.get(mPageMessages.size()-1).getType()==Type.His_Date)
            		mPageMessages.add(new MessageItem(Type.Self,"","","",Position.First));
            }
            for(int i=0;i<blankCount;i++)
            	mPageMessages.add(new MessageItem(Type.Self,"","","",Position.Common));
            ////* At the end, always Last Position
            mPageMessages.add(new MessageItem(Type.Self,"","","",Position.Last));
        }
    }

	/**
	 * Scrolls to the top item, the header of the highest-index day on the page.
	 */
	private void updateList(){   
        mMsgListAdapter.setMsgs(mPageMessages);
        mMsgListAdapter.notifyDataSetChanged();
        mMsgListView.setSelection(0);
	}

	private long getSenderUid(MsgRecord aMr) {
		return aMr.getSenderUin();
	}

	/**
	 * Compares against the logged-in uin from QQ.getSelfUin; every self check in this class goes
	 * through here.
	 */
	private boolean isSelf(long aUid) {
		UICore.core();
		long self_uid = QQ.getSelfUin();
		if( self_uid != aUid ){
			return false;
		}
		return true;
	}

	/**
	 * Buddy senders are named from the buddy record looked up by sender uin, and group senders by
	 * the name stored in the message; any other type yields null.
	 */
	private String getSenderName(MsgRecord aMr) {
		String ret = null;
		if(ChatWindowsActivity.isBuddy(mType)){
			BuddyRecord buddy = UICore.core().getBuddyRecordUseUin(aMr.getSenderUin());
			ret = buddy.getName();
		}
		else if(ChatWindowsActivity.isGroup(mType)){
			ret = aMr.getSenderName();
		}		
		return ret;
	}
    /**
     * The next lower page number starts right after the current page's records. With 32 records,
     * page 3 has base 0 and 2 records, page 2 has base 2, and page 1 has base 17, covering indices
     * 17 to 31.
     */
    private void onPrevPage(){
    	mCurPage--;
		mCurBase+=mCurCount;
		if(mCurPage==1){
			
			mPrevPage.setClickable(false);
		}
		mNextPage.setClickable(true);
		
        preparePage();
        updateList();
        mPageDiv.setText(String.valueOf(mCurPage)+"/"+String.valueOf(mPageCount));
    }
    
    private void onNextPage(){
        mCurPage++;
        // Subtracts the current page's count, which is 15 on every page except the one numbered
        // mPageCount. Going back to that page in the 32-record example gives 2-15 = -13, and the
        // clamp to 0 lands on its real base.
        mCurBase-=mCurCount;
        if(mCurBase<0)mCurBase=0;
		if(mCurPage==mPageCount){
			mNextPage.setClickable(false);
		}
		mPrevPage.setClickable(true);
        
        preparePage();
        updateList();
        mPageDiv.setText(String.valueOf(mCurPage)+"/"+String.valueOf(mPageCount));
    }


}
