/*
 * Adapts a list of TreeNode groups and a parallel list of buddy-record lists to an
 * ExpandableListView. Group i is drawn from groupData.get(i) and its children from
 * childData.get(i), so both lists must have the same length and order. Group rows show the node
 * text and an "[online/total]" count from getOnlineCnt. Child rows are filled by the
 * CommonBuddyRecord overload of bindView, which picks the face, status icon, name colour and
 * signature. getChildView also reads the public contextIns field to highlight the row whose uin
 * equals its selectUin, so contextIns must be assigned before any child row is drawn.
 */
package com.tencent.q5.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.gqq2008.ui.util.TreeNode;
import com.tencent.q5.ContactListActivity;
import com.tencent.q5.R;
import com.tencent.q5.ResProvider;

import java.util.List;

public class FriendExpandableListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Owning activity: getChildView reads its selectUin and skin resources and writes its
	 * newSelect, so it must be non-null before the first child row is bound.
	 */
	public ContactListActivity  contextIns ;
	private final static String tag = "FriendExpandableListAdapter";
    private Context mContext = null;
    private List<TreeNode> mGroupData;
    private int mExpandedGroupLayout;
    private int mCollapsedGroupLayout;
    private int[] mGroupTo;

    /**
     * One inner list per group, indexed in step with mGroupData; every element is cast to
     * BuddyRecord when bound or counted, so any other subclass fails with ClassCastException.
     */
    private List<? extends List<CommonBuddyRecord>> mChildData;
    private int mChildLayout;
    private int mLastChildLayout;
    /**
     * View ids in the order face, status, name, signature; the record bindView reads indexes 0 to
     * 3 unconditionally, so the array needs at least four entries.
     */
    private int[] mChildTo;
    
    private LayoutInflater mInflater;
    
    
    public FriendExpandableListAdapter(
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
	 * Uses one layout for both expanded and collapsed groups, and one layout for every child, last
	 * or not.
	 */
	public FriendExpandableListAdapter(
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

	/**
	 * Reuses the recycled view when one is given, otherwise inflates child_list_item, then binds
	 * the record, stores the group position as the view id and the record as the tag.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		View v;
		if (view != null)
		{
			v = view;
		}
		else
		{
			v = mInflater.inflate(R.layout.child_list_item, null);
			
		}
		CommonBuddyRecord rec;
		rec=mChildData.get(groupPosition).get(childPosition);
		bindView(v, rec, mChildTo);
		v.setId(groupPosition);

		v.setTag(rec);
		v.setPadding(0, 0, 0, 0);
		//get context button 
		View btn=v.findViewById(R.id.contextbtn);
		// A recycled row may still carry the highlight and visible button from an earlier record,
		// so the else branch must reset both; INVISIBLE rather than GONE keeps the button's space,
		// so the row layout does not shift.
		if (rec.getUin()==this.contextIns.selectUin)
		{
			v.setPadding(0, 0, 0, 0);
			v.setBackgroundDrawable(contextIns.getSkinResource().getDrawable(R.drawable.highlight_item));
			if(btn!=null)
				btn.setVisibility(View.VISIBLE);
			// Stores the highlighted row in the activity's newSelect field; if several rows match,
			// the last one bound wins.
			this.contextIns.newSelect=v;
		}else 
		{
			if(btn!=null)
				btn.setVisibility(View.INVISIBLE);
			v.setBackgroundDrawable(null);
		}
		return v;
	}

	/**
     * Instantiates a new View for a child.
     *
     * @param isLastChild Whether the child is the last child within its group.
     * @param parent The eventual parent of this new View.
     * @return A new child View
     */
    public View newChildView(boolean isLastChild, ViewGroup parent) {
        // Picks mLastChildLayout for the final child of a group and mChildLayout otherwise;
        // getChildView inflates child_list_item directly instead of calling this.
        return mInflater.inflate((isLastChild)? mLastChildLayout : mChildLayout, parent, false);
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
			// Example: members with statuses 10, 20, 0, 30 and 10 give a count of 3.
			if (budyNode.getOnlineStatus()!=20 && budyNode.getOnlineStatus()!=0)
			{
				++cnt;
			}
		}
		return cnt;
	}
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		View v;
		if (view == null) {
        	v = mInflater.inflate(R.layout.contact_group_item, null);
        } else {
            v = view;
        }
        TextView name;
        name=(TextView)v.findViewById(R.id.name);
        name.setText(((TreeNode)getGroup(groupPosition)).text);
        TextView cntView;
        cntView=(TextView)v.findViewById(R.id.count);
        v.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);
        cntView.setVisibility(View.VISIBLE);
        
        // Example: 3 online members out of 5 gives the text "[3/5]".
        cntView.setText(String.format("[%d/%d]",getOnlineCnt(groupPosition),getChildrenCount(groupPosition)));
        // Moves the count to the right of the name: a name measured at 80 px gives a left padding
        // of 80 + 25 = 105 px.
        cntView.setPadding(((int)name.getPaint().measureText((String)(name.getText()))+25), 0, 0, 0);
        v .setTag(Integer.valueOf(groupPosition));
        
        
		return v;
	}

	/**
	 * Writes the node text into every TextView whose id is listed in to; ids not found in the view
	 * are skipped.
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
	 * Fills a child row from the record cast to BuddyRecord; the face and signature views are
	 * optional, but the status and name views must exist in the layout.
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
				// The face value is divided by 3 with integer division and then 1 is added, so
				// face 7 gives head 3; the online flag and uin are passed along too.
				Bitmap temp = ResProvider.getHeadById(
						data.getFace()/3+1,
						online, data.getUin());
				vFace.setImageBitmap(temp);
			}
			
			// The mobile icon takes precedence over the status-30 icon, and every other case
			// clears the icon so a recycled row shows none.
			if (rec.isMobileUser())
				vStatus.setImageResource(R.drawable.mis_usemobile);
			else
				if (rec.getOnlineStatus()==30)
					vStatus.setImageResource(R.drawable.status_away);
				else vStatus.setImageBitmap(null);
			
			long uinLevel = rec.getUinLevel();
			// Golden takes precedence over red, and both apply only at status 10 or 30; every
			// other case resets the colour to white so a recycled row loses any earlier colour.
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

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
}
