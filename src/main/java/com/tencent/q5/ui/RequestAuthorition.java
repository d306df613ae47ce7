/*
 * Screen for an incoming friend request from the account in the "senderUin" extra. A five-row list
 * shows a header built from "senderName" and "senderUin", then rows for accept, accept-and-add,
 * deny and view profile. Taps go to performSysOptItemClick by position. Accept-and-add starts a
 * loading toast and waits for GET_ADDMEMBER_RET on fromCore, which reports the result, cancels the
 * toast and closes the screen. Accept and deny close at once, and view profile leaves this screen
 * open.
 */
package com.tencent.q5.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.q5.MsgDef;
import com.tencent.q5.QqActivity;
import com.tencent.q5.R;
import com.tencent.q5.UICore;
import com.tencent.q5.widget.IndefiniteLoadingToastUtils;

public class RequestAuthorition extends QqActivity {

	private IndefiniteLoadingToastUtils.Canceler canceler = null;
	private View.OnClickListener backLis;
	
	Handler fromCore = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MsgDef.GET_ADDMEMBER_RET:
				{
					AddFriend.handlerAddResult(RequestAuthorition.this, msg);
		        	canceler.cancel();
					RequestAuthorition.this.finish();
				}
				break;
			}			
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ListView body = new ListView(this);
		body.setAdapter(new AuthoritionListAdapter(this));
		body.setItemsCanFocus(false);
		body.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				UICore.hapticFeedback(view);
				RequestAuthorition.this.performSysOptItemClick(parent, view, position, id);
			}

		});
		// Row 0 is the disabled header, so the initial selection starts on the first action row.
		body.setSelection(1);
		
		// Cancels and clears any toast left by option 2 before finishing.
		backLis = new View.OnClickListener()
					{
						public void onClick(View v) {
							UICore.hapticFeedback(v);

					        if (canceler != null)
					        {
					        	canceler.cancel();
					        	canceler = null;
					        }
					        
							RequestAuthorition.this.finish();
						}
					};
					
		View view = generateQqAppContent(-1, generateQqView_Title("添加好友请求"), -1, body, -1, generateQqView_BackBar(backLis));
		setContentView(view);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Bound on every resume, also after the profile of option 4, so that the result of option
		// 2 arrives at fromCore.
		UICore.bindHandler(fromCore);
	}

	private void performSysOptItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The extras must be present; uin is read again on each tap.
		long uin = this.getIntent().getExtras().getLong("senderUin");
		switch (position)
		{
			case 1:
				UICore.core().acceptAuthRequest(uin);
				finish();
				break;
			case 2:
				UICore.core().acceptAuthRequest(uin);
				// The toast is shown only when addSelectBuddy returns true; the screen then stays
				// open until fromCore gets the add result.
				if(AddFriend.addSelectBuddy(this,uin))
		        canceler = IndefiniteLoadingToastUtils.showIndefiniteLoadingToast(this);
				break;
			case 3:
				UICore.core().denyAuthRequest(uin, "");
				finish();
				break;
			case 4:
				// Opens the profile without finishing, so back returns here.
				Intent i = new Intent(this,ShowUserInfo.class);
				i.putExtra("uin", uin);
				startActivity(i);
				break;
		}
	}

	@Override
	protected boolean onSysBackClick() {
		backLis.onClick(null);
		return true;
	}	
	
	public class AuthoritionListAdapter extends BaseAdapter
	{
		/**
		 * Must match the positions handled in getView and performSysOptItemClick: 0 is the header,
		 * 1 to 4 are actions.
		 */
		private final int ITEM_COUNT = 5;

		private Context context = null;

		private LayoutInflater inflater = null;

		public AuthoritionListAdapter(Context context)
		{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		public int getCount()
		{
			return ITEM_COUNT;
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public boolean isEnabled(int position)
		{
			// Disabling row 0 keeps the header from being tapped, so position 0 never reaches
			// performSysOptItemClick.
			if (position == 0)
			{
				return false;
			}
			else
			{
				return super.isEnabled(position);
			}
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call, and convertView is not reused.
			View v = null;

			switch (position)
			{
			case 0:
			{
				v = inflater.inflate(R.layout.qq_option_list_item_7, parent, false);
				v.setFocusableInTouchMode(true);

				ImageView view = (ImageView) v.findViewById(R.id.ImageView01);
				TextView textV = (TextView) v.findViewById(R.id.TextView01);
				// Example: senderName "A" and senderUin 10001 give "A(10001)" followed by the
				// request phrase.
				String text = RequestAuthorition.this.getIntent().getExtras().getString("senderName") + "(" + RequestAuthorition.this.getIntent().getExtras().getLong("senderUin") + ")" + "请求添加您为好友";
				textV.setText(text);

				break;
			}
			case 1:
			case 2:
			case 3:
			{
				String[] strs =
				{ "同意", "同意并添加对方为好友", "拒绝" };
				v = inflater.inflate(R.layout.qq_option_list_item_1, parent, false);

				TextView infoText = (TextView) v.findViewById(android.R.id.text1);
				// Positions 1 to 3 map to strs indices 0 to 2.
				infoText.setText(strs[position - 1]);
				break;
			}
			case 4:
			{
				String[] strs =
				{ "查看对方资料" };
				// The profile row uses its own layout, whose text view is R.id.text_id rather than
				// android.R.id.text1.
				v = inflater.inflate(R.layout.qq_option_list_item_2, parent, false);

				TextView infoText = (TextView) v.findViewById(R.id.text_id);
				infoText.setText(strs[0]);
				break;
			}

			}

			return v;
		}
	}

}
