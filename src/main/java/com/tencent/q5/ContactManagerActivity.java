/*
 * Shows a management screen for one contact or group, chosen by the uin and type in the starting
 * intent. onCreate looks up the record, inflates a body layout for that type and fills in its face
 * and name, and onResume then wires the shared menu items. Every click goes through onClick, which
 * sends group screens (type 5) to onGroupClick and all other types to onContactClick. Those
 * handlers open other activities, toggle the group mask, rename, delete or block the buddy, or
 * clear chat history, then ask the contact list to refresh through its static Handler. The rec,
 * body and contactMgrDialog fields carry state between these callbacks.
 */
package com.tencent.q5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gqq2008.core.config.Config;
import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.gqq2008.core.im.QGroupInfoRecord;
import com.tencent.q5.ui.AddFriend;
import com.tencent.q5.ui.Buddylist;
import com.tencent.q5.ui.GroupInfo;
import com.tencent.q5.ui.ShowUserInfo;
import com.tencent.q5.widget.MyCheckBox;
import com.tencent.q5.widget.QqDialog;

public class ContactManagerActivity  extends QqActivity implements View.OnClickListener{
	// 联系人类型（2 陌生人，4 黑名单，5 群，其余为好友）
	private int type;
	/**
	 * Read from the intent extra "uin" (default 0); used both to look up rec and as the id handed
	 * to other screens.
	 */
	private long uin;	
	/**
	 * Looked up in onCreate: a QGroupInfoRecord when type is 5, otherwise a buddy record. If the
	 * lookup returns null, no content view is built.
	 */
	private CommonBuddyRecord rec;
	/**
	 * The rename dialog while it is open, otherwise null; set when the rename item is clicked and
	 * cleared by dismissDialog.
	 */
	private QqDialog contactMgrDialog;	
	EditText malterNameEditText = null;
	/**
	 * Built once in onCreate and reused by initCommUIItems on every resume and after history is
	 * cleared.
	 */
	private View body = null;	
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
    	Intent intent = getIntent();  
    	uin = intent.getLongExtra("uin", 0);
    	type = intent.getIntExtra("type", 0);   
    	// Groups and buddies come from different lookups, so type 5 uses the group record.
    	if ( type == 5 ) {
    		rec = UICore.core().getGroupRecord(uin);
    	} else {
    		rec = UICore.core().getBuddyRecordUseUin(uin);
    	}
    	if( rec != null ){
    		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
	        String title;
	    	switch (type) {
	    	case 4:
	    		body = initBlackManager(li);
	    		title = getString(R.string.black_management);
	    		break;
	    	case 2:
	    		body = initStrangerManager(li);
	    		title = getString(R.string.stranger_management);
	    		break;
	    	case 5:
	    		body = initGroupManager(li);
	    		title = getString(R.string.group_management);
		    	break;
	    	default:
	    		body = initFriendManager(li);
	    		title = getString(R.string.friend_management);
	    		break;
		    }  		    			
	    	View view = generateQqAppContent( -1,
					generateQqView_Title(title),
					LinearLayout.LayoutParams.FILL_PARENT, body,
					LinearLayout.LayoutParams.FILL_PARENT,
					generateQqView_BackBar());
	    	setContentView(view);
	    	ImageView faceIcon = (ImageView) body.findViewById(R.id.title_face);
	    	if( faceIcon != null ){
	    		if( type == 5 ){
	    			// A mask of 1 shows the normal group head, and any other value shows the
	    			// masked-messages image, matching the checkbox rule in initGroupManager.
	    			if( ((QGroupInfoRecord)rec).getGroupMask() !=  1){
	    				faceIcon.setImageBitmap( ResProvider.getCommonBmp( 
	    						R.drawable.group_maskmsg_big ) );
	    			}else{
	    				faceIcon.setImageBitmap( ResProvider.getGroupHead() );
	    			}
	    		}else{
	    			// Integer division maps each run of three face values to one head index; for
	    			// example, face 6, 7 or 8 gives head 3.
	    			faceIcon.setImageBitmap(ResProvider.getHeadById(rec.getFace()/3 + 1,true,uin));
	    		}
	    	}
	    	TextView userName = (TextView)body.findViewById(R.id.title);
	    	if( userName != null ){
	    		userName.setText( rec.getName() );
	    	}
    	}
    }
    
    /**
     * Items are wired here rather than in onCreate so that each return to the screen re-reads the
     * history count.
     */
    protected void onResume() {
        initCommUIItems( body );
        super.onResume();
    }
    
    /**
     * Attaches this activity as click listener to whichever shared items the inflated layout
     * contains; an item missing from the layout gives null and is skipped.
     */
    private void initCommUIItems( View body ) {
    	if( body != null ){
    		View item = body.findViewById(R.id.sendMsgItem);
            if( item != null ){
            	item.setOnClickListener(this);
            }
            item = body.findViewById(R.id.detailInfoItem);
            if( item != null ){
            	item.setOnClickListener(this);
            }
            item = body.findViewById(R.id.deleteItem);
            if( item != null ){
            	item.setOnClickListener(this);
            }
            item = body.findViewById(R.id.addFriendItem);
            if( item != null ){
            	item.setOnClickListener(this);
            }
            item = body.findViewById(R.id.viewChatHistoryItem);
            if( item != null ){
            	item.setOnClickListener(this);
            	TextView tv;
            	// With an empty history list the item is disabled and its label greyed, but the
            	// listener stays attached.
            	if(((BuddyRecord)rec).getHistoryMsg().size() == 0){
            		item.setClickable(false);
            	    item.setEnabled(false);
            	    tv = (TextView) item.findViewById(R.id.viewChatHistory);
            	    tv.setTextColor(getResources().getColor(R.color.gray));
            	}
            }
            item = body.findViewById(R.id.viewQzoneItem);
            if( item != null ){
            	item.setOnClickListener(this);
            }
            item = body.findViewById(R.id.viewDelHistoryItem);
            if( item != null ){
            	item.setOnClickListener(this);
            	TextView tv;
            	// The same rule applies to the delete-history item: it is disabled when there is
            	// nothing to delete.
            	if(((BuddyRecord)rec).getHistoryMsg().size() == 0){
            		item.setClickable(false);
            		item.setEnabled(false);
            		tv = (TextView) item.findViewById(R.id.viewDelHistory);
            	    tv.setTextColor(getResources().getColor(R.color.gray));
            	}
            }
    	}    	
    }
    
    /**
     * The blacklist and stranger screens need no extra wiring here, because their items are hooked
     * up in initCommUIItems.
     */
    private View initBlackManager(LayoutInflater li){
    	View body = li.inflate(R.layout.black_manager, null);
    	return body;
    }
    
    private View initStrangerManager(LayoutInflater li){
    	View body = li.inflate(R.layout.stranger_manager, null);
    	return body;
    }
    
    /**
     * Builds the group body and sets the enable checkbox from the group mask, checked only when
     * the mask equals 1.
     */
    private View initGroupManager(LayoutInflater li){
    	View body = li.inflate(R.layout.group_manager, null);
    	MyCheckBox groupEnable = (MyCheckBox)body.findViewById(R.id.groupEnableItem);
    	if ( groupEnable != null ) {   
    		groupEnable.setOnClickListener(this);
        }    	
    	byte mask = ((QGroupInfoRecord)rec).getGroupMask();
    	if( mask == 1 ){
    		groupEnable.setChecked(true);
    	}
    	View item = body.findViewById(R.id.groupMemberItem);
        if( item != null ){
        	item.setOnClickListener(this);
        }
    	return body;
    }
    
    /**
     * Builds the friend body, fills the alias label with the record name (empty text when the name
     * is null) and wires the rename item.
     */
    private View initFriendManager(LayoutInflater li){
    	View body = li.inflate(R.layout.friend_manager, null);    	
    	TextView alterName = (TextView) body.findViewById(R.id.alterName);
    	if( alterName != null ){
    		String aname = rec.getName();
    		alterName.setText( aname != null ? aname : "" );
    	}
    	View item = body.findViewById(R.id.changeAlterNameItem);
    	if( item != null ){
    		item.setOnClickListener(this);
    	}
    	return body;
    }    
    
	/**
	 * Single entry point for every click on this screen, including the rename dialog's buttons;
	 * the type decides which switch handles the view id.
	 */
	public void onClick(View v) {
		UICore.hapticFeedback(v);
		if ( type == 5 )
			onGroupClick(v);
		else
			onContactClick(v);
	}
	
	private void onGroupClick(View v) {
    	int id = v.getId();
    	switch (id) {
    	case R.id.detailInfoItem:   
			displayGroupInfo();		
    		break;
    	case R.id.groupEnableItem:   	    		
    		QGroupInfoRecord groupRec = ((QGroupInfoRecord)rec);
    		byte mask = groupRec.getGroupMask();  
    		// XOR with 1 flips the lowest bit, so 1 becomes 0 and 0 becomes 1; the icon below then
    		// follows the same mask-equals-1 rule as onCreate.
    		mask ^= 1;
    		UICore.core().setGroupMask(groupRec,mask);
    		ImageView faceIcon = (ImageView) findViewById(R.id.title_face);
	    	if( mask !=  1){
	    		faceIcon.setImageBitmap( ResProvider.getCommonBmp( 
	    				R.drawable.group_maskmsg_big ) );
	    	}else{
	    		faceIcon.setImageBitmap( ResProvider.getGroupHead() );
	    	}
	    	// Asks the contact list to redraw faces so its group icon matches the new mask;
	    	// nothing is sent when its handler is null.
	    	Handler handler = ContactListActivity.getHandler();
			if (handler != null) {	
				handler.sendEmptyMessage(MsgDef.UPDATED_CUSTOM_FACE);
			}
    		break;
    	case R.id.groupMemberItem:
    		displayGroupMember();
    		break;
    	}
	}
	
	private void onContactClick(View v) {
    	int id = v.getId();    	
    	switch (id) {
    	case R.id.sendMsgItem:   		
    		Intent i = new Intent(this, ChatWindowsActivity.class);
    		i.putExtra("id", uin );
    		i.putExtra("type", (int)rec.getRecordType());
    		// CLEAR_TOP closes any activities above an existing chat activity, and finish removes
    		// this screen so that going back does not return here.
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(i);
    		finish();
    		break;
    	case R.id.detailInfoItem:   
    		i = new Intent(this, ShowUserInfo.class);
    		i.putExtra("uin", uin);
    		startActivity(i);
    		break;
    	case R.id.deleteItem:    		
    		delContact();
    		break;
    	case R.id.viewQzoneItem: 
    		// The personal page address is built from uin and handed to the contact list activity
    		// in its "url" extra.
    		i = new Intent(this, ContactListActivity.class);
    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		String url = Config.generateWapUrl("http://z.qq.com/blog.jsp?B_UID="+uin, 4, "");
    		i.putExtra("url", url );
    		startActivity(i);
    		break;
    	case R.id.changeAlterNameItem:
    		// A fresh rename dialog is created on each click, pre-filled with the current name and
    		// fully selected so typing replaces it; its ok and cancel buttons route back through
    		// onClick.
    		contactMgrDialog = new QqDialog(this, 
        			R.layout.change_altername_dialog,R.id.change_altername_edittext);
        	contactMgrDialog.setTitle(R.string.change_altername);
        	malterNameEditText = (EditText) contactMgrDialog.findViewById(R.id.change_altername_edittext);
        	malterNameEditText.setText(rec.getName());
        	// 备注名中的换行替换为空格
        	malterNameEditText.addTextChangedListener(new TextWatcher() {
        		
        		public void afterTextChanged(Editable s) {
        		}

        		public void beforeTextChanged(CharSequence s, int start,
        		  int count, int after) {
        		}

        		public void onTextChanged(CharSequence s, int start,
        		  int before, int count) {
        		  String text = s.toString();
        		  if (text.indexOf('\n') >= 0) {
        		   // setText moves the cursor, so the old selection end is saved and restored.
        		   // replace keeps the length, so p stays in range. The setText call fires this
        		   // callback again, but that pass finds no newline and does nothing.
        		   int p = malterNameEditText.getSelectionEnd();
        		   text = text.replace('\n', ' ');
        		   malterNameEditText.setText(text);
        		   malterNameEditText.setSelection(p);
        		  }
        		}
        	});        	
        	malterNameEditText.selectAll();
        	Button ok = (Button) contactMgrDialog
            .findViewById(R.id.change_altername_ok_btn);
        	ok.setOnClickListener(this);
            Button cancel = (Button) contactMgrDialog
            .findViewById(R.id.change_altername_cancel_btn);
            cancel.setOnClickListener(this);
            contactMgrDialog.show();
    		break;
    	case R.id.addFriendItem:
    		// Closes this screen only when the add request reports success.
    		boolean res = AddFriend.addSelectBuddy(this,uin);
    		if( res)
    			finish();
    		break;
    	case R.id.change_altername_ok_btn:
    		EditText alterNameEditText = (EditText) contactMgrDialog
            .findViewById(R.id.change_altername_edittext);
    		String alterName = alterNameEditText.getText().toString();
    		// Skips the core call when the name is unchanged; on result 0 the title label, the
    		// alias label and the contact list are updated in place.
    		if( !rec.getName().equals(alterName) ){
	    		int result = UICore.core().changeBuddyMemo( (BuddyRecord)rec, alterName);
	    		if( result == 0 ){
	    			showToast(ContactManagerActivity.this,0,
	    					getString(R.string.change_altername_success));
	    			// 改变android界面显示
	    			((TextView)findViewById(R.id.title)).setText( alterName );
	    			((TextView)findViewById(R.id.alterName)).setText( alterName );
	    			updateContactListDisplay();
	    		}else{
	    			showToast(ContactManagerActivity.this,1,
	    					getString(R.string.change_altername_fail));
	    		}
    		}    		
    		// The dialog closes whether or not the rename succeeded.
    		dismissDialog();
    		break;
    	case R.id.change_altername_cancel_btn:
    		dismissDialog();
    		break;
    	case R.id.viewChatHistoryItem:
    		i = new Intent(this, ChatHistory.class);
    		i.putExtra("uid",uin);
    		i.putExtra("type", (int)rec.getRecordType());
    		startActivity(i);
    		break;
    	case R.id.viewDelHistoryItem:    
    		onDelChatHistoryConfirm();
    		break;
    	}
	}

	/**
	 * Asks for confirmation; on ok the stored history for uin is cleared and the shared items are
	 * re-evaluated, which disables both history entries.
	 */
	private void onDelChatHistoryConfirm() {
		QqDialog confirmDialog =   
	    	  new QqDialog(this, R.string.view_delete_history, QqDialog.TYPE_INFO, "确认删除该好友的聊天记录",    
	    			  getString(R.string.button_ok), getString(R.string.button_back));   
	    	  confirmDialog.show();   
	    	  confirmDialog.setOkListener(new View.OnClickListener() {   
	    	   public void onClick(View v) {   
	    		   UICore.hapticFeedback(v);
	    		 UICore.core().clearUserHistoryByUin(uin);
	    		 initCommUIItems( body );
	    	   }   	   
	      });  
	}
	
    /**
     * Does nothing when no dialog is open; nulling the field records that the dialog is gone.
     */
    private void dismissDialog(){
    	if( contactMgrDialog != null ){
    		contactMgrDialog.dismiss();
    		contactMgrDialog = null;
    	}
    }
    
    /**
     * Blacklist entries (type 4) are removed at once. Other types first get a dialog whose
     * checkbox chooses between moving the buddy to the blacklist and removing it. Result 0 means
     * success: the chat session for the uin is closed, a toast is shown, the contact list is
     * refreshed and this screen finishes.
     */
    private void delContact(){
    	int reason;  
    	if(type == 4){
    		reason = UICore.core().removeBuddy((BuddyRecord)rec);
    		if( reason == 0 ){
    			if (UICore.getInstance().mChatHeaderHandle!=null){
	    			UICore.getInstance().mChatHeaderHandle.onCloseSessionByUin(rec.getUin());
	    		}
    			showToast(ContactManagerActivity.this, 0,getString(R.string.del_contact_success));
    			finish();
    		}else{
    			showToast(ContactManagerActivity.this, 1,
    					getString(R.string.del_contact_fail));
    		}
    		// For blacklist removal the refresh runs after both success and failure.
    		updateContactListDisplay();
    	}else{
    		QqDialog.QqDialogBuilder delBuddyDlg = new QqDialog.QqDialogBuilder(this);
    		final View view = getLayoutInflater().inflate(R.layout.delbuddy, null);
    		delBuddyDlg.setPositiveButton(R.string.del_buddy,
    				new View.OnClickListener() {
    					public void onClick(View v) {
    						UICore.hapticFeedback(v);
    						// reason starts at 0 and only removeBuddy changes it, so the blacklist
    						// path always takes the success branch.
    						int reason = 0;
    						MyCheckBox box = (MyCheckBox) view
    								.findViewById(R.id.toblacklist);
    						if (box.isChecked()) {
    							UICore.core().addToBlack((BuddyRecord) rec);
    	    					if (UICore.getInstance().mChatHeaderHandle!=null){
    	    		    			UICore.getInstance().mChatHeaderHandle.onCloseSessionByUin(rec.getUin());
    	    		    		}
    						} else {
    							reason = UICore.core().removeBuddy(
    									(BuddyRecord) rec);
    						}
    						if (reason == 0) {
    							showToast(ContactManagerActivity.this,
    									0,
    									getString(R.string.del_contact_success));
    							if (UICore.getInstance().mChatHeaderHandle!=null){
    			    				UICore.getInstance().mChatHeaderHandle.onCloseSessionByUin(rec.getUin());
    			    			}
    							updateContactListDisplay();
    							finish();
    						} else {
    							showToast(ContactManagerActivity.this,
    									1,
    									getString(R.string.del_contact_fail));
    						}
    					}
    				});
    		delBuddyDlg.setNegativeButton(R.string.cancel, null);
    		delBuddyDlg.setTitle(R.string.del_buddy, R.drawable.qq_dialog_alert_icon);
    		delBuddyDlg.setBody(view);
    		TextView name = (TextView) view.findViewById(R.id.name);
    		name.setText(rec.getName());
    		ImageView face = (ImageView) view.findViewById(R.id.faceicon);
    		face.setImageBitmap(ResProvider.getHeadById(
    				rec.getFace() / 3 + 1,true,rec.getUin()));
    		
    		QqDialog dialog = delBuddyDlg.create();
    		dialog.show();

    	}
    }
    
	private void displayGroupInfo() {
		Intent intent = new Intent(this, GroupInfo.class);
		intent.putExtra("uin", rec.getUin() );
		intent.putExtra("groupid", ((QGroupInfoRecord)rec).getGroupCode());
		startActivity(intent);
	}
	
	/**
	 * Opens the member list in the buddy list activity, passing type -1 with the group uin and
	 * group code.
	 */
	private void displayGroupMember() {
		Intent intent = new Intent(this, Buddylist.class);
		intent.putExtra("type", - 1);
		intent.putExtra("uin", rec.getUin() );
		intent.putExtra("groupid", ((QGroupInfoRecord)rec).getGroupCode() );
		startActivity(intent);
		
	}
	
	/**
	 * Posts a refresh only when the contact list has published a non-null handler; otherwise
	 * nothing happens.
	 */
	private void updateContactListDisplay() {
		Handler handler = ContactListActivity.getHandler();
		if (handler != null) {
			handler.sendEmptyMessage(MsgDef.REFRESH_BUDDY_LIST);
		}
	}
}
