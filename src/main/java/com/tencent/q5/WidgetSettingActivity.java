/*
 * A picker for the widget's buddies that loads the stored choice, builds one group list and one
 * child list with matching indexes, and hands both to WidgetListAdapter. Index 0 is always my
 * friends; the named custom groups follow in the core's order. Every buddy is put under the group
 * whose id matches its own group, with my friends as the fallback. A tap stores the change through
 * Widget.toggle at once, so OK only closes the screen.
 */
package com.tencent.q5;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.gqq2008.ui.util.Local;
import com.tencent.gqq2008.ui.util.TreeNode;
import com.tencent.q5.data.WidgetListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of the widget's buddies: the buddy tree (my friends and the custom groups) with a check
 * box per buddy. Tapping a buddy adds or removes it from the widget at once.
 */
public class WidgetSettingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.widget_buddy);
		setContentView(R.layout.widget_dialog);
		// Loaded before any tap, so toggle edits the stored choice and not a stale static list.
		Widget.load(this);

		List<TreeNode> groupData = new ArrayList<TreeNode>();
		final List<List<CommonBuddyRecord>> childData = new ArrayList<List<CommonBuddyRecord>>();
		// When not logged in, both lists stay empty and only the OK button works.
		if (UICore.getInstance().isLogined) {
			groupData.add(TreeNode.createParentNode(Local.getText(Local.QTJ_QQ_DEFAULT_GROUP_NAME), null, Integer.valueOf(ContactListActivity.NODE_MYFRIEND)));
			int[] groupID = UICore.core().getGroupID();
			for (int i = 0; groupID != null && i < groupID.length; i++) {
				String groupName = UICore.core().getGroupName(groupID[i]);
				if (groupName != null && groupName.length() > 0)
					groupData.add(TreeNode.createParentNode(groupName, null, Integer.valueOf(groupID[i])));
			}
			// One child list per group node, so groupPosition indexes both lists alike.
			for (int i = 0; i < groupData.size(); i++)
				childData.add(new ArrayList<CommonBuddyRecord>());
			// Buddies of an unnamed or unknown group go to my friends, as in the contact list.
			for (Object o : UICore.core().getBuddyView()) {
				BuddyRecord rec = (BuddyRecord) o;
				int g = 0;
				// Starts at 1 because node 0 holds NODE_MYFRIEND rather than a group id; if two
				// nodes share an id, the last one wins.
				for (int i = 1; i < groupData.size(); i++) {
					if (((Integer) groupData.get(i).data).intValue() == rec.getGroup())
						g = i;
				}
				childData.get(g).add(rec);
			}
		}

		final WidgetListAdapter adapter = new WidgetListAdapter(this, groupData, R.layout.widget_contact_group_item,
				new int[] { R.id.name }, childData, R.layout.widget_child_list_item,
				new int[] { R.id.headIcon, R.id.buddyStatue, R.id.name, R.id.info });
		ExpandableListView list = (ExpandableListView) findViewById(R.id.contactlist);
		list.setAdapter(adapter);
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The adapter is told to redraw so the check boxes show the stored change.
				Widget.toggle(WidgetSettingActivity.this, childData.get(groupPosition).get(childPosition).getUin());
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
