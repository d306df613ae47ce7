/*
 * Shows search results or a group's members, and lets the user view or add a person. onCreate
 * starts the request named by the "type" extra, shows a loading toast, and schedules a 60-second
 * timeout message on cancelHandle. The core replies through the handler from getUpdateHandler.
 * That handler refills the shared result vector from UICore's temp lists, refreshes the adapter,
 * cancels the toast and removes the timeout. Tapping a row opens a dialog that starts ShowUserInfo
 * or sends an add request through AddFriend.addSelectBuddy.
 */
package com.tencent.q5.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.q5.MsgDef;
import com.tencent.q5.QqActivity;
import com.tencent.q5.R;
import com.tencent.q5.UICore;
import com.tencent.q5.data.BuddyListAdapter;
import com.tencent.q5.widget.IndefiniteLoadingToastUtils;
import com.tencent.q5.widget.QqDialog;

import java.util.Vector;

public class Buddylist extends QqActivity implements
		AdapterView.OnItemClickListener
{
	private ListView				body;
	private BuddyListAdapter		mAdapter;
	private Handler					handler;
	/**
	 * Static, so the record tapped last stays reachable after this screen is gone.
	 */
	public static BuddyRecord		addingRec;
	private IndefiniteLoadingToastUtils.Canceler	canceler = null;
	private int 							intentType;
	private View.OnClickListener	backLis;
	/**
	 * Receives the timeout message, whose what value is intentType. The three search types show a
	 * not-found tip, and -1 (group members) shows a load-failure tip. Either way the loading toast
	 * is cancelled.
	 */
	Handler cancelHandle = new Handler () {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
			case 1:
			case 2:
	        	UICore.showTipsMSG("查找好友不存在");
	        	canceler.cancel();
	        	break;
	        case -1:
	        	UICore.showTipsMSG("群成员查看失败");
	        	canceler.cancel();
	        	break;
	        }
		}
		
	};

	/**
	 * The adapter is built on this vector, so later replies must clear and refill it in place
	 * rather than replace it.
	 */
	private Vector<BuddyRecord>		result = new Vector<BuddyRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		String title = "查找结果";
		
		// Get data
		Intent intent = getIntent();
		// Get input type
		intentType = intent.getIntExtra("type", 0);
		// Empties UICore's shared result lists first, so rows from an earlier search are not
		// copied in when the new reply arrives.
		clearBuddyTempdata();
		// Bound before the request, so a quick reply does not go to the previous screen.
		UICore.bindHandler(getUpdateHandler());
		switch (intentType)
		{
		case -1:
			title = "群成员列表";
			UICore.core().showQGroupMemberInfo(getIntent().getLongExtra("uin", 0));
			break;
		// Account lookup returns its result directly, and that list becomes the adapter's data.
		case 0:
			// Get uin from data
			Long uin = getIntent().getLongExtra("uin", 0);
			// Get result of adding operation
			result = UICore.core().getNewAddBuddyInfo(uin);
			break;
		case 1:
			// Get nick name from data
			String key = getIntent().getStringExtra("nick");
			UICore.core().fingerByNick(key);
			break;
		case 2:
			// Get condition from intent
			int age = 0, gender = 0, area = 0;
			// Each condition index is masked to 16 bits before being cast to short for the core
			// call.
			age = intent.getIntExtra("age", 0) & 0xFFFF;
			gender = intent.getIntExtra("gender", 0) & 0xFFFF;
			area = intent.getIntExtra("area", 0) & 0xFFFF;

	        UICore.core().fingerByCondition ( (short) age, (short) gender, (short) area, false);
			break;
		}
		body = new ListView(this);
		body.setOnItemClickListener(this);

		View content = null;
		backLis = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				UICore.hapticFeedback(v);
				// / 后退事件
				canceler.cancel();
				finish();
			}
		};
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View listhead = inflater.inflate(R.layout.buddylist_head, null);
		mAdapter = new BuddyListAdapter(this, result, R.layout.buddylist_item,
				new int[]
				{ R.id.buddylist_img_head, R.id.buddylist_img_head_status,
						R.id.buddylist_txt_number, R.id.buddylist_txt_name });
		body.addHeaderView(listhead);
		body.setAdapter(mAdapter);
		content = generateQqAppContent(-1, generateQqView_Title(title), -1,
				body, -1, generateQqView_BackBar(backLis));
		setContentView(content);
		// The loading toast starts after the request. Its canceler is what every reply, the
		// timeout and the back action cancel.
		canceler = IndefiniteLoadingToastUtils.showIndefiniteLoadingToast(this);
		// Scheduled with what = intentType, so the same value can remove it in onDestroy and in
		// each reply case.
		cancelHandle.sendEmptyMessageDelayed(intentType, 1000*60);
		
	}

	@Override
	public void onResume()
	{
		// getUpdateHandler returns the same instance once it is created, so rebinding here does
		// not make a new handler.
		handler = getUpdateHandler();
		UICore.bindHandler(handler);
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		cancelHandle.removeMessages(intentType);
	}

	public void clearBuddyTempdata()
	{
		if(UICore.getInstance().tempData!=null)
			UICore.getInstance().tempData.clear();
		if(UICore.getInstance().groupTempData!=null)
			UICore.getInstance().groupTempData.clear();
	}
	
	private void refreshList()
	{
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Created lazily and cached in handler, so onCreate and onResume bind the same object.
	 */
	public Handler getUpdateHandler()
	{
		if (handler == null)
		{
			handler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
					case MsgDef.GET_ADDMEMBER_RET:
						// An add reply reuses AddFriend's handling, so a verification request can
						// open the note screen from here too.
						AddFriend.handlerAddResult(Buddylist.this, msg);
						canceler.cancel();
						cancelHandle.removeMessages(intentType);
						break;
					case MsgDef.GET_INFO_RET:
						refreshList();
				        canceler.cancel();
				        cancelHandle.removeMessages(intentType);
						break;
					case MsgDef.GET_GROUPMEMBER_RET:
						result.clear();
				        if(UICore.getInstance().groupTempData!=null)
				        	result.addAll(UICore.getInstance().groupTempData);
				        refreshList();
				        canceler.cancel();
				        cancelHandle.removeMessages(intentType);
						break;
					case MsgDef.GET_FINGERMEMBER_RET:
				        result.clear();
				        if(UICore.getInstance().tempData!=null)
				        	result.addAll(UICore.getInstance().tempData);
				        refreshList();
				        canceler.cancel();
				        cancelHandle.removeMessages(intentType);
						break;
					}
				}
			};
		}
		return handler;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		UICore.hapticFeedback(view);
		// Each row's view carries its BuddyRecord as its tag. The header row yields null and is
		// ignored.
		addingRec = (BuddyRecord) view.getTag();
		if (addingRec != null)
		{
			final QqDialog selectOption = new QqDialog.QqDialogBuilder(this).setBody(R.layout.buddylist_select).create();
			selectOption.setTitle("选择");
			final long selectUid = addingRec.getUin();
			selectOption.show();
			selectOption.findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					UICore.hapticFeedback(v);
					Intent i = new Intent(Buddylist.this, ShowUserInfo.class);
					i.putExtra("uin", selectUid);
					startActivity(i);
					selectOption.dismiss();
				}
			});
			selectOption.findViewById(R.id.Button02).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					UICore.hapticFeedback(v);
					if(AddFriend.addSelectBuddy(Buddylist.this, selectUid)){
						// A fresh loading toast is shown only when the request was sent. It
						// replaces canceler, and the add reply cancels it.
						canceler = IndefiniteLoadingToastUtils.showIndefiniteLoadingToast(Buddylist.this);
					}
					selectOption.dismiss();
				}
			});
			selectOption.findViewById(R.id.test).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						UICore.hapticFeedback(v);
						selectOption.dismiss();
					}
				});
		}
	}

	@Override
	protected boolean onSysBackClick()
	{
		// The system back key takes the same path as the title-bar back button: cancel the loading
		// toast and finish.
		backLis.onClick(null);
		return true;
	}
}
