/*
 * Adapts TreeNode groups and parallel buddy-record lists to an ExpandableListView whose child rows
 * carry a check box. Group i comes from groupData.get(i) and its children from childData.get(i),
 * so the two lists must match in length and order. Group rows show the node text indented by 15 px
 * plus an "[online/total]" count from getOnlineCnt. Child rows are bound by the record overload of
 * bindView, and each row's check box is checked exactly when Widget.inBuddy returns true for the
 * record's uin.
 */
package com.tencent.q5.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.gqq2008.ui.util.TreeNode;
import com.tencent.q5.R;
import com.tencent.q5.ResProvider;
import com.tencent.q5.Widget;

import java.util.List;

public class WidgetListAdapter extends BaseExpandableListAdapter {
	
	private final static String tag = "WidgetListAdapter";
    private Context mContext = null;
    private List<TreeNode> mGroupData;
    private int mExpandedGroupLayout;
    private int mCollapsedGroupLayout;
    private int[] mGroupTo;

    /**
     * One list per group, in step with mGroupData; each element is cast to BuddyRecord when bound
     * or counted.
     */
    private List<? extends List<CommonBuddyRecord>> mChildData;
    private int mChildLayout;
    private int mLastChildLayout;
    /**
     * View ids in the order face, status, name, signature; the record bindView reads indexes 0 to
     * 3, so the array needs at least four entries.
     */
    private int[] mChildTo;
    
    private LayoutInflater mInflater;
    
    
    public WidgetListAdapter(
            Context context,
            List<TreeNode> groupData,
            int expandedGroupLayout,
            int collapsedGroupLayout,
            int[] groupTo,
            List<? extends List<CommonBuddyRecord>> childData,
            int childLayout,
            int lastChildLayout,
            int[] childTo)
    {
    	mContext = context;
    	
    	mGroupData = groupData;
        mExpandedGroupLayout = expandedGroupLayout;
        mCollapsedGroupLayout = collapsedGroupLayout;
        mGroupTo = groupTo;

        mChildData = childData;
        mChildLayout = childLayout;
        mLastChildLayout = lastChildLayout;
        mChildTo = childTo;
    
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	/**
	 * Uses the same layout for expanded and collapsed groups and for every child.
	 */
	public WidgetListAdapter(
            Context context,
            List<TreeNode> groupData,
            int groupLayout,
            int[] groupTo,
            List<? extends List<CommonBuddyRecord>> childData,
            int childLayout,
            int[] childTo)
    {
		this(context, groupData, groupLayout, groupLayout,
				groupTo, childData, childLayout, childLayout, childTo);
    }

	public Object getChild(int groupPosition, int childPosition) {
		return mChildData.get(groupPosition).get(childPosition);
	}
	
	public int getGroupCnt()
	{
		return mGroupData.size();
	}
	
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		View item;
		if (view != null)
		{
			item = view;
		}
		else
		{
			// widget_child_list_item must contain a CheckBox with id check, which is looked up
			// below without a null test.
			item = mInflater.inflate(R.layout.widget_child_list_item, null);
		}
		CommonBuddyRecord rec;
		rec=mChildData.get(groupPosition).get(childPosition);
		
		bindView(item, rec, mChildTo);
		
		// Stores the group position as the view id and the record as the tag.
		item.setId(groupPosition);
		item.setTag(rec);
		item.setPadding(0, 0, 0, 0);
		// Cleared on every bind because this adapter never highlights a row, and a recycled view
		// might otherwise keep an old background.
		item.setBackgroundDrawable(null);
		CheckBox check = (CheckBox)item.findViewById(R.id.check);
		// Both branches set the state, so a recycled row never keeps the previous record's check.
		if (Widget.inBuddy(rec.getUin())) {
			check.setChecked(true);
		}
		else {
			check.setChecked(false);
		}
		item.setTag(rec);
		return item;
	}
	
	/**
	 * Writes the node text into every TextView whose id is listed in to, skipping ids not found in
	 * the view.
	 */
	private void bindView(View view, TreeNode data, int[] to) {
		TextView v;
		int len = to.length;

		for (int i = 0; i < len; i++) {
			v = (TextView) view.findViewById(to[i]);
			if (v != null) 
			{
				v.setText( data.text);
			}
		}
	}

	/**
	 * Fills a child row from the record cast to BuddyRecord; the face and signature views may be
	 * missing, but the status and name views must exist.
	 */
	private void bindView(View view, CommonBuddyRecord data, int[] to) {
		ImageView vFace ;
		ImageView vStatus ;
		TextView vName ;
		TextView vSignature ;
		
		vFace=(ImageView)view.findViewById(to[0]);
		vStatus=(ImageView)view.findViewById(to[1]);
		vName=(TextView)view.findViewById(to[2]);
		vSignature = (TextView) view.findViewById(to[3]);
		
		BuddyRecord rec= (BuddyRecord)data;
		if (rec != null) 
		{
			boolean online=(rec.getOnlineStatus()!=20
					&& rec.getOnlineStatus()!=0);
			if (vFace!=null)
			{
				// Integer division: face 7 gives 7/3 + 1 = 3, and faces 6 and 8 give the same
				// head.
				Bitmap temp = ResProvider.getHeadById(
						data.getFace()/3+1,
						online, data.getUin());
				vFace.setImageBitmap(temp);
			}
			
			// The mobile icon takes precedence over the status-30 icon; every other case clears
			// the icon for recycled rows.
			if (rec.isMobileUser())
				vStatus.setImageResource(R.drawable.mis_usemobile);
			else
				if (rec.getOnlineStatus()==30)
					vStatus.setImageResource(R.drawable.status_away);
				else vStatus.setImageBitmap(null);
			
			long uinLevel = rec.getUinLevel();
			// Golden takes precedence over red, and both need status 10 or 30; every other case
			// resets the colour to white.
			if (rec.isVip() && 
				(rec.getOnlineStatus()==10 || rec.getOnlineStatus()==30))
			{
			    vName.setTextColor(mContext.getResources().getColor(R.color.qq_golden));
			}
			else if (((uinLevel & 4)!=0) && 
				(rec.getOnlineStatus()==10 || rec.getOnlineStatus()==30))
			{
			    vName.setTextColor(mContext.getResources().getColor(R.color.qq_red));
			}
			else
			{
			    vName.setTextColor(Color.WHITE);
			}
			
			vName.setText( data.getName());
			if (vSignature!=null)
				vSignature.setText(rec.getSignature()); 
			
		}
		else
		{
			vFace.setImageResource(R.drawable.group_head);
			vStatus.setImageBitmap(null);
			vName.setText( data.getName());
			vSignature.setText("");
			
		}
		
	}

	public int getChildrenCount(int groupPosition) {
		return mChildData.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return mGroupData.get(groupPosition);
	}

	public int getGroupCount() {
		return mGroupData.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	/**
	 * Counts every member whose status is neither 20 nor 0, the members bindView shows online.
	 */
	private int getOnlineCnt(int groupPosition)
	{
		List<CommonBuddyRecord> budylst=mChildData.get(groupPosition);
		int cnt=0;
		for(CommonBuddyRecord budy:budylst)
		{
			BuddyRecord budyNode;
			budyNode=(BuddyRecord)budy;
			// Example: statuses 10, 20, 0, 30 and 10 count 3 members.
			if (budyNode.getOnlineStatus()!=20 && budyNode.getOnlineStatus()!=0)
			{
				++cnt;
			}
		}
		return cnt;
	}
	
	public View getGroupView(int groupPosition, boolean isExpanded,	View view, ViewGroup parent) {
		View v;
		if (view == null) {
        	v = mInflater.inflate(R.layout.widget_contact_group_item, null);
        } else {
            v = view;
        }
        TextView name;
        name=(TextView)v.findViewById(R.id.name);
        // Indents the name by 15 px; the count padding below adds the same 15 px so the count
        // still follows the name.
        name.setPadding(15, 0, 0, 0);
        name.setText(((TreeNode)getGroup(groupPosition)).text);
        TextView cntView;
        cntView=(TextView)v.findViewById(R.id.count);
        v.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);
        cntView.setVisibility(View.VISIBLE);
        
        // Example: 3 counted members out of 5 shows "[3/5]".
        cntView.setText(String.format("[%d/%d]",getOnlineCnt(groupPosition),getChildrenCount(groupPosition)));
        // A name measured at 80 px gives 80 + 25 + 15 = 120 px of left padding.
        cntView.setPadding(((int)name.getPaint().measureText((String)(name.getText()))+25)+15, 0, 0, 0);
        v .setTag(Integer.valueOf(groupPosition));
		return v;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
