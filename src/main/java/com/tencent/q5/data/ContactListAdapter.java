/*
 * Binds a vector of CommonBuddyRecord entries, both buddies and group records, to rows of a
 * caller-given layout. The child ids come in the order face, status, name, signature. getView
 * reuses or inflates the row, tags it with its record and binds it. It then reads the public
 * contextIns activity to highlight the row whose uin matches listSelectUin and to decide whether
 * the context button shows. bindView styles BuddyRecord entries by online status, mobile, VIP and
 * level flags, and treats every other record as a group. contextIns must be set before the first
 * getView.
 */
package com.tencent.q5.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.gqq2008.core.im.QGroupInfoRecord;
import com.tencent.q5.ContactListActivity;
import com.tencent.q5.R;
import com.tencent.q5.ResProvider;
import com.tencent.q5.widget.BubbleView;

import java.util.Vector;

public class ContactListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Vector<CommonBuddyRecord> listData;
	private int lineLayout;
	private LayoutInflater mInflater;
	private int[] mChildTo;
	private static final String tag = "lzf";
	/**
	 * Must be assigned by the owner before any row is drawn, since getView dereferences it on
	 * every call.
	 */
	public ContactListActivity contextIns;
	private boolean showUnreadTip;

	public ContactListAdapter(Context context, Vector<CommonBuddyRecord> _listData,
			int layout, int[] to) {
		listData = _listData;
		lineLayout = layout;
		mChildTo = to;
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			// 如果不存在则创建一个新的View
			v = newChildView(parent);
		} else {
			v = convertView;
		}
		CommonBuddyRecord rec = listData.elementAt(position);
		v.setTag(rec);
		bindView(v, rec, mChildTo);
		// The selected row loses its padding, gets the skin's highlight drawable and is published
		// as newListSelect. Every other row clears its background, so a recycled highlighted view
		// does not stay lit.
		if (rec.getUin() == contextIns.listSelectUin) {
			v.setPadding(0, 0, 0, 0);
			v.setBackgroundDrawable(contextIns.getSkinResource()
					.getDrawable(R.drawable.highlight_item));
			contextIns.newListSelect = v;
		}else
			v.setBackgroundDrawable(null);
		
		View btn = v.findViewById(R.id.contextbtn);
		//除列表类型 2 外，屏蔽联系人上的选中功能
		if(btn != null){
		// The context button is hidden in every list type except 2. In type 2 it is visible only
		// on the selected row.
		if (contextIns.currentListType != 2)
			btn.setVisibility(View.INVISIBLE);
		else {
			if (rec.getUin() == contextIns.listSelectUin){
				btn.setVisibility(View.VISIBLE);
			}
			else{
				btn.setVisibility(View.INVISIBLE); 
			}
		}
		}
		return v;
	}

	public View newChildView(ViewGroup parent) {
		return mInflater.inflate(lineLayout, parent, false);
	}

	private void bindView(View view, CommonBuddyRecord data, int[] to) {

		ImageView vFace = (ImageView) view.findViewById(to[0]);
		ImageView vStatus = (ImageView) view.findViewById(to[1]);
		TextView vName = (TextView) view.findViewById(to[2]);
		TextView vSignature = (TextView) view.findViewById(to[3]);
		if (data instanceof BuddyRecord) {
			// Here, online means any status other than 20 or 0. The name colour below uses a
			// narrower test that needs 10 or 30.
			boolean isOnline = ((BuddyRecord) data).getOnlineStatus() != 20
					&& ((BuddyRecord) data).getOnlineStatus() != 0;
			if (vFace != null) {
				Bitmap temp = ResProvider.getHeadById(data.getFace() / 3 + 1,
						isOnline, data.getUin());
				vFace.setImageBitmap(temp);
			}
			// The mobile icon takes precedence over the away icon. A non-mobile buddy gets the
			// away icon only for status 30 and otherwise has no icon.
			if (((BuddyRecord) data).isMobileUser()) {
				vStatus.setImageResource(R.drawable.mis_usemobile);
			} else {
				if (((BuddyRecord) data).getOnlineStatus() == 30) {
					vStatus.setImageResource(R.drawable.status_away);
				} else {
					vStatus.setImageBitmap(null);
				}
			}
			if (vName != null) {
				
				BuddyRecord rec = (BuddyRecord) data;
				long uinLevel = rec.getUinLevel();
				// The colour is chosen in order: gold for an online VIP, then red when bit value 4
				// of uinLevel is set and the buddy is online, else white. For example, uinLevel 6
				// gives 6 & 4 = 4, so the name is red. A colour is always set so that recycled
				// rows never keep an old one.
				if(rec.isVip()&& (rec.getOnlineStatus() == 10 || rec.getOnlineStatus() == 30))
				{ 
					vName.setTextColor(mContext.getResources().getColor(R.color.qq_golden));
			
				}
				else if((4L&uinLevel) != 0 && ((rec.getOnlineStatus() == 10 || rec.getOnlineStatus() == 30)))
				{
					vName.setTextColor(mContext.getResources().getColor(R.color.qq_red));
				}
				else
				{
					vName.setTextColor(Color.WHITE);
				}
				vName.setText(data.getName());
			}
			if (vSignature != null) {
				vSignature.setText(((BuddyRecord) data).getSignature());
			}

		} else {
			// Mask 1 and records that are not group info show group_head, and any other mask shows
			// the masked icon, as in ContactManagerActivity.
			if(data instanceof QGroupInfoRecord) {
				byte type = ((QGroupInfoRecord) data).getGroupMask();
				if(type == 1)
					vFace.setImageResource(R.drawable.group_head);
				else
					vFace.setImageResource(R.drawable.group_maskmsg_big);
			}else {
				vFace.setImageResource(R.drawable.group_head);
			}
			// Group rows have no status icon and an empty signature, and the name is reset to
			// white. These views are not null-checked in this branch.
			vStatus.setImageBitmap(null);
			vName.setText(data.getName());
			vName.setTextColor(Color.WHITE);
			vSignature.setText("");
		}
		BubbleView unreadtip = (BubbleView) view.findViewById(R.id.unreadcnt);
		if (unreadtip != null) {
			// The bubble is hidden whenever showUnreadTip is off. Otherwise it shows the count
			// only when it is positive, so 3 unread messages display "3".
			if (!showUnreadTip) {
				unreadtip.setVisibility(View.INVISIBLE);
			} else if (data.getUnreadMsgNum() > 0) {
				unreadtip.setText("" + data.getUnreadMsgNum());
				unreadtip.setVisibility(View.VISIBLE);
			} else {
				unreadtip.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Takes effect only for rows bound after this call; rows already drawn keep their bubble state
	 * until they are rebound.
	 */
	public void setShowUnreadTip(boolean showUnreadTip) {
		this.showUnreadTip = showUnreadTip;
	}
}
