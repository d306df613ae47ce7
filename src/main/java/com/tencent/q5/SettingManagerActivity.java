/*
 * Builds the settings screen inside the app's title and back-bar frame, and copies the current
 * account and system options into its rows on every resume. Row clicks go to onClick. It opens the
 * status dialog, starts the detail, signature or theme screens, or passes the click to
 * onClickCheckBox for the toggle rows. onClickCheckBox writes the new value into UICore's shared
 * option fields and then saves the global settings. Dismissing the status dialog calls onDismiss,
 * which refreshes the status label.
 */
package com.tencent.q5;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.QGroupInfoRecord;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.q5.ui.ShowUserInfo;
import com.tencent.q5.widget.MyCheckBox;
import com.tencent.q5.widget.QqDialog;
import com.tencent.q5.widget.QqDialog.QqDialogBuilder;
import com.tencent.q5.widget.QqViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SettingManagerActivity extends QqActivity implements View.OnClickListener,OnDismissListener {
	/**
	 * Intent extra key: when its value is true, onResume scrolls the page down to the system
	 * settings section.
	 */
	public static String IS_SYS = "isSys";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View body = mInflater.inflate(R.layout.setting_manager, null);
		View view = generateQqAppContent(-1,generateQqView_Title(getString(R.string.setting_manager)),-1, body,	-1, generateQqView_BackBar());
		setContentView(view);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so values changed in screens started from here, such as the
		// signature, show when the user comes back.
		initUIItems();
		Bundle bundle = getIntent().getExtras();
		// A missing bundle and a missing key both read as false, so no scroll happens.
		if(bundle != null && bundle.getBoolean(IS_SYS)){
			// 延迟滚动到系统设置区域
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					setLocation();
				}
			};
			// The 10 ms delay lets layout finish first. Before layout, sysSetting has no position
			// to scroll to.
			handler.sendEmptyMessageDelayed(0, 10);
		}
	}
	
	/**
	 * Uses the section's top within the scrolled content as the vertical scroll offset.
	 */
	private void setLocation(){
		ScrollView body = (ScrollView) findViewById(R.id.settingBoby);
		body.scrollTo(0, findViewById(R.id.sysSetting).getTop());
	}
	
	private void initUIHeader(){
		ImageView faceIcon = (ImageView) findViewById(R.id.title_face);
		if(faceIcon != null){
			// Integer division: a selfFace of 7 gives 1 + 7 / 3 = 3.
			int faceid = 1 + UICore.core().getSelfFace() / 3;
			faceIcon.setImageBitmap(ResProvider.getHeadById(faceid, true, QQ.getSelfUin()));
		}
		
		TextView userName = (TextView) findViewById(R.id.title);
		if(userName != null){
			userName.setText(UICore.core().getSelfName());
		}
	}
	
	private void initUIItems(){
		initUIHeader();
		initPersonalUIItems();
		initSysUIItems();
	}
	
	private void initPersonalUIItems(){
		
		TextView myStatus = (TextView) findViewById(R.id.myStatus);
		myStatus.setText(UICore.getInstance().getSelfOnlineStateStr());
		
		TextView signature = (TextView) findViewById(R.id.signature);
		signature.setText(UICore.core().getSelfOffInfo());
		
		findViewById(R.id.myStatusItem).setOnClickListener(this);
		findViewById(R.id.signatureItem).setOnClickListener(this);
		findViewById(R.id.myDetailItem).setOnClickListener(this);
	}
	
	private void initSysUIItems(){
		MyCheckBox soundItem = (MyCheckBox) findViewById(R.id.soundItem);
		// loginOption[2] is stored inverted: the box is checked when the flag is false, and
		// onClickCheckBox inverts it the same way on write.
		soundItem.setChecked(! UICore.getInstance().loginOption[2]);
		soundItem.setOnClickListener(this);
		
		MyCheckBox msgVibrateItem = (MyCheckBox) findViewById(R.id.msgVibrateItem);
		msgVibrateItem.setChecked(UICore.getInstance().loginOption[4]);
		msgVibrateItem.setOnClickListener(this);
		
		MyCheckBox touchVibrateItem = (MyCheckBox) findViewById(R.id.touchVibrateItem);
		touchVibrateItem.setChecked(UICore.getInstance().isTouchVibrate);
		touchVibrateItem.setOnClickListener(this);
		
		MyCheckBox orientationItem = (MyCheckBox) findViewById(R.id.orientationItem);
		orientationItem.setChecked(UICore.getInstance().isOrientation);
		orientationItem.setOnClickListener(this);
		
		MyCheckBox groupMsgItem = (MyCheckBox) findViewById(R.id.groupMsgItem);
		// Checked means group messages are allowed, so the box shows the opposite of the block
		// flag.
		groupMsgItem.setChecked(!UICore.core().isBlockGroupMsg());
		groupMsgItem.setOnClickListener(this);
		
		findViewById(R.id.themeSettingItem).setOnClickListener(this);
		
	}

	/**
	 * Every click gives haptic feedback first. Any id not matched here is handed to
	 * onClickCheckBox, which casts the view to MyCheckBox, so any other view given this listener
	 * must be a MyCheckBox.
	 */
	public void onClick(View v) {
		UICore.hapticFeedback(v);
		int id = v.getId();
		switch(id){
			case R.id.myStatusItem:
				buildOnlineStateDialog();
				break;
			case R.id.myDetailItem:
				Intent info = new Intent(this,ShowUserInfo.class);
				info.putExtra("uin", QQ.getSelfUin());
				startActivity(info);
				break;
			case R.id.signatureItem:
				Intent signIntent = new Intent(this,SignatureSettingActivity.class);
				startActivity(signIntent);
				break;
			case R.id.themeSettingItem:
				Intent themeIntent = new Intent(this,ThemeSettingActivity.class);
				startActivity(themeIntent);
				break;
				
			default:
				onClickCheckBox(v);
		}
	}
	
	private void onClickCheckBox(View v){
		int id = v.getId();
		MyCheckBox check = (MyCheckBox) v;
		// Reads the state the box shows when the click is handled and stores that value.
		boolean isChecked = check.isChecked();
		
		switch(id){
			case R.id.soundItem:
				// Inverted write, matching the inverted read in initSysUIItems.
				UICore.getInstance().loginOption[2] = !isChecked;
				break;
				
			case R.id.msgVibrateItem:
				UICore.getInstance().loginOption[4] = isChecked;
				break;
				
			case R.id.touchVibrateItem:
				UICore.getInstance().isTouchVibrate = isChecked;
				break;
				
			case R.id.orientationItem:
				UICore.getInstance().isOrientation = isChecked;
				setOrientation();
				break;

			case R.id.groupMsgItem:
				UICore.core().setBlockGroupMsg(!isChecked);
				// mask is 1 when the box is checked (group messages allowed) and 0 when they are
				// blocked, and the same mask is applied to each group in the list.
				byte mask;
				if(!isChecked){
					mask = 0;
				}else{
					mask = 1;
				}
				Vector<QGroupInfoRecord> groupList =UICore.core().getQGroupList();
				for(QGroupInfoRecord group : groupList){
					UICore.core().setGroupMask(group, mask);
				}
				// The contact list is told to refresh only if it has published a handler; a null
				// handler means there is nothing to update.
				Handler handler = ContactListActivity.getHandler();
				if( handler != null){
					handler.sendEmptyMessage(MsgDef.UPDATED_CUSTOM_FACE);
				}
				break;
		}
		
		// Runs after every click routed here, even one whose id matches no case, so each toggle is
		// saved at once.
		UICore.getInstance().saveGlobalSetting();
	}
	
	/**
	 * Builds a single-choice dialog of three online states, with the current state pre-checked.
	 */
	private void buildOnlineStateDialog(){
		QqDialogBuilder builder = new QqDialogBuilder(this);
		builder.setTitle(R.string.my_status, R.drawable.qq_dialog_default_icon);

		final ListView body = new ListView(this);
		body.setItemsCanFocus(true); 
		body.setCacheColorHint(Color.TRANSPARENT);
		
		List<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>() ;
		
		String[] statusNames = getResources().getStringArray(R.array.status_strs);
		// Row order is invisible (40), away (30), online (10). It must match the status array in
		// the OK handler, which maps row index i to status[i].
		addItem(myData,R.drawable.status_invisible,statusNames[0],UICore.core().getSelfOnlineState()==40);
		addItem(myData,R.drawable.status_away,statusNames[1],UICore.core().getSelfOnlineState()==30);
		addItem(myData,R.drawable.status_online,statusNames[2],UICore.core().getSelfOnlineState()==10);
		
        // Both the name and the isChecked keys map to radio_btn, so QqViewBinder gives that one
        // view both its label and its checked flag.
        SimpleAdapter adapter = new SimpleAdapter(this, 
        		myData, 
        		R.layout.qq_dialog_list_item_1, 
        		new String[] {"img", "name","isChecked"}, 
        		new int[] { R.id.ImageView01,  R.id.radio_btn, R.id.radio_btn });
        
        adapter.setViewBinder(new QqViewBinder());
        body.setAdapter(null);
        body.removeAllViewsInLayout();
        body.setAdapter(adapter);
		
		builder.setBody(body);
		
		builder.setPositiveButton(R.string.ok, new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				// 隐身、离开、在线
				short[] status = new short[]{40,30,10};
				// Row i maps to status[i] only while the first visible child is the first data
				// row. If no box is checked, no state change is sent.
				for(int i=0 ;i<body.getChildCount();i++){
					View row = body.getChildAt(i);
					MyCheckBox checkBox = (MyCheckBox) row.findViewById(R.id.radio_btn);
					if(checkBox.isChecked()){
						UICore.core().changeUserState(status[i]);
					}
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);

		QqDialog statusDialog = builder.create() ;
		statusDialog.show();
		// Set after show(), so whenever the dialog is dismissed, onDismiss refreshes the status
		// label.
		statusDialog.setOnDismissListener(this);
		
		// 列表项创建后再绑定单选逻辑
		Handler handler = new Handler();
		// The posted task runs after the list has laid out its rows; run straight away,
		// getChildCount would still be 0 and no box would get a listener.
		handler.post(new Runnable(){
			public void run() {
				final MyCheckBox[] checkBoxes = new MyCheckBox[body.getChildCount()];
				for(int i=0 ;i< checkBoxes.length ;i++){
					View view = body.getChildAt(i);
					checkBoxes[i] = (MyCheckBox) view.findViewById(R.id.radio_btn);
					checkBoxes[i].setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							UICore.hapticFeedback(v);
							// Clicking any box checks it and unchecks all the others, which gives
							// radio-button behaviour. Clicking the box that is already checked
							// keeps it checked.
							for(int j=0;j<checkBoxes.length;j++){
								if(v == checkBoxes[j]){
									checkBoxes[j].setChecked(true);
								}else{
									checkBoxes[j].setChecked(false);
								}
							}
						}
					});
				}
			}
		});
		
	}
	
	/**
	 * The keys must match the from-array given to the SimpleAdapter in buildOnlineStateDialog.
	 */
	private void addItem(List<HashMap<String, Object>> myData,int imgResID,String name,boolean isChecked){
		HashMap<String,Object> entries = new HashMap<String, Object>();
		entries.put("img", imgResID);
		entries.put("name", name);
		entries.put("isChecked", isChecked);
		myData.add(entries);
	}
	
	public void onDismiss(DialogInterface dialog) {
		TextView myStatus = (TextView) findViewById(R.id.myStatus);
		myStatus.setText(UICore.getInstance().getSelfOnlineStateStr());
	}
	
}
