/*
 * Shows a group's details as a label-value list. onCreate builds the screen and reads the "uin"
 * and "groupid" extras. It binds the lazily built update handler and, when uin is positive, asks
 * the core for group info. It then fills the list once with what it has and shows a loading toast.
 * When GET_GROUPINFO_RET arrives, the handler copies the bundle into the fields, cancels the toast
 * and rebuilds the list. The handler and the back listener share canceler and null it after
 * cancelling, so neither cancels twice.
 */
package com.tencent.q5.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.gqq2008.ui.util.Tools;
import com.tencent.q5.MsgDef;
import com.tencent.q5.QqActivity;
import com.tencent.q5.R;
import com.tencent.q5.UICore;
import com.tencent.q5.widget.IndefiniteLoadingToastUtils;
import com.tencent.q5.widget.QqListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群资料 
 *
 */
public class GroupInfo extends QqActivity implements View.OnClickListener
{
	private static final String tag = "GroupInfo";
	private long groupid;
	private long uin;
	private long groupCreater;
	private String groupName;
	private String groupNotice;
	private String groupInfo;
	Handler hUpdate;
	private View.OnClickListener backLis;
	
	
	private IndefiniteLoadingToastUtils.Canceler canceler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);

		// Used for both the title-bar back button and the system back key.
		backLis = new View.OnClickListener()
		{
			public void onClick(View v) {
				UICore.hapticFeedback(v);

		        if (canceler != null)
		        {
		        	canceler.cancel();
		        	canceler = null;
		        }
		        
				GroupInfo.this.finish();
			}
		};
		
		View contentView = generateQqAppContent(-1,
				generateQqView_Title("群资料"),
				R.layout.info_show_group,
				null,
				-1,
				generateQqView_BackBar(backLis));
		setContentView(contentView);
		
		uin = this.getIntent().getLongExtra("uin", -1);
		groupid = this.getIntent().getLongExtra("groupid", -1);
		
		
		
		// Bound before the request, so a quick reply does not go to the previous screen.
		UICore.bindHandler(this.getUpdateHandler());
		if (uin > 0)
			UICore.core().getQGroupInfo(uin);
				
			// Runs whether or not the request was sent, so the list first shows groupid with the
			// creator still 0 and the text fields unset until the reply rebuilds it.
			init();
		
	          
		canceler = IndefiniteLoadingToastUtils.showIndefiniteLoadingToast(GroupInfo.this);
	}

	
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		UICore.bindHandler(this.getUpdateHandler());
	}
	
	
	private void init() 
	{
		/* ------------- 基本资料 ------------- */
		View part01 = findViewById(R.id.include01);		
		TextView tv01 = (TextView) part01.findViewById(R.id.TextView01);
		tv01.setText("群资料");
		
		LinearLayout sr01 = (LinearLayout) part01.findViewById(R.id.LinearLayout02);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		QqListView list01 = new QqListView(this);
		list01.setDivider(getResources().getDrawable(R.drawable.info_divider));
		list01.setFocusable(false);
		
		// Clearing the container first lets init run again on each reply without stacking a second
		// list.
		sr01.removeAllViews();
		sr01.addView(list01, para);
		
		
		List<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>();
		
		addItem(myData, "号码：", String.valueOf(groupid)); 				// 群号码
		addItem(myData, "创建人：", String.valueOf(groupCreater)); 			// 创建人
		addItem(myData, "名称：", groupName); 								// 名称
		addItem(myData, "群内公告：", Tools.dealString(groupNotice)); 		// 群内公告
		addItem(myData, "群的简介：", Tools.dealString(groupInfo)); 			// 简介
		
		
		SimpleAdapter list01Data = new SimpleAdapter(this, myData, // 适配器数据
                R.layout.qq_info_list_item_2, // 列表项布局
                new String[] { "name", "value" }, // 关联的KEY(name,value对应)
                new int[] { R.id.TextView01, R.id.TextView02 } // 填充的控件(对应于上面的name,value)
                )
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Rows are made focusable even though the list itself was set non-focusable above.
				View v = super.getView(position, convertView, parent);
				v.setFocusable(true);
				return v;
			}
		};
		
		list01.setAdapter(null);
		list01.removeAllViewsInLayout();
		list01.setAdapter(list01Data);
	}
	
	/**
	 * 刷新
	 */
	public Handler getUpdateHandler()
	{
		// Created once and reused, so onCreate and onResume bind the same handler object.
		if (hUpdate == null)
		{
			hUpdate = new Handler()
			{

				@Override
				public void handleMessage(Message msg)
				{
					// Other message codes are ignored.
					if (msg.what == MsgDef.GET_GROUPINFO_RET)
					{
						Bundle b = msg.getData();
						
						// uin and groupid come from the reply and replace the values read from the
						// extras.
						uin = b.getLong("uin");
						
						groupid = b.getLong("groupid");
						groupCreater = b.getLong("groupCreater");
						
						groupName = b.getString("groupName");
						groupNotice = b.getString("groupNotice");
						groupInfo = b.getString("groupInfo");
						
						if (canceler != null)
				        {
				        	canceler.cancel();
				        	canceler = null;
				        }
						
						init();
						
					}
				}

			};
		}

		return hUpdate;
	}
	
	
	@Override
	public void onClick(View v)
	{
		UICore.hapticFeedback(v);

		switch (v.getId())
		{
			case R.id.groupinfo_btn_back: 
			{
				this.finish();
				break;
			}
		}
	}

	
	/**
	 * The keys must match the "name" and "value" from-array given to the SimpleAdapter in init.
	 */
	private void addItem(List<HashMap<String, Object>> myData, String name, String value) {
		HashMap<String, Object> temp = new HashMap<String, Object>();
		temp.put("name", name);
		temp.put("value", value);
		myData.add(temp);
	}

	
	@Override
	protected boolean onSysBackClick() {
		// Passes a null view to the back listener, which cancels any pending toast before
		// finishing.
		backLis.onClick(null);
		return true;
	}

}
