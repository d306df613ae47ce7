/*
 * Adapts a vector of BuddyRecord entries to list rows. getView reuses a recycled row or inflates
 * the configured layout, then bindView fills it from the record at that position. The int array
 * given to the constructor lists child view ids in a fixed order: face image, status image, number
 * text, name text. Only the vector reference is stored, so the count and items follow whatever the
 * caller later puts in it.
 */
package com.tencent.q5.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.q5.R;
import com.tencent.q5.ResProvider;

import java.util.Vector;

public class BuddyListAdapter extends BaseAdapter{
	private final Vector<BuddyRecord> listData;
	private int lineLayout;
	private LayoutInflater mInflater;
	private int[] mChildTo;
	private static final String tag = "BuddyListAdapter";

	public BuddyListAdapter(Context context,Vector<BuddyRecord> _listData,int layout, int[] to){
		listData=_listData;
		lineLayout = layout;
		mChildTo = to;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		}else{
			v = convertView;
		}

		bindView(v, listData.elementAt(position),mChildTo);
		return v;
	}

	public View newChildView(ViewGroup parent) {
		return mInflater.inflate(lineLayout, parent, false);
	}

	private void bindView(View view, BuddyRecord data,int[] to) {
		//给TAG设置好值
		view.setTag(data);

		ImageView vFace = (ImageView) view.findViewById(to[0]);
		if(vFace != null){
			// Status 10 or 30 counts as online for the head bitmap. The face index is getFace()/3
			// + 1, so face 7 gives head 3.
			boolean isOnline = (data.getOnlineStatus() == 10 || data.getOnlineStatus() == 30);
			vFace.setImageBitmap(ResProvider.getHeadById(data.getFace()/3 + 1, isOnline, data.getUin()));
		}
		ImageView vStatus = (ImageView) view.findViewById(to[1]);
		// The status image is not null-checked, so the layout must contain the to[1] view. Only
		// status 30 shows the away icon; clearing it otherwise stops a recycled row from keeping
		// the icon.
		if(data.getOnlineStatus() == 30){
			vStatus.setImageResource(R.drawable.status_away);
		}else{
			vStatus.setImageBitmap(null);
		}
		TextView vNumber = (TextView) view.findViewById(to[2]);
		if(vNumber != null){
			vNumber.setText(data.getUin()+"");
		}
		TextView vName = (TextView) view.findViewById(to[3]);
		if(vName != null){
			vName.setText(data.getName());
		}
	}
}
