/*
 * An expandable list that pins the header of the current group at the top of the viewport. After
 * the first draw, each scroll finds the group of the first visible row, asks the adapter for its
 * header view, and places that view with an expanded indicator in a FrameLayout added to the
 * list's FrameLayout parent, above the list. dispatchDraw hides this overlay when the group is
 * collapsed or its last child is at the top, and a click on it collapses the group. Scroll
 * position and visibility are copied to the overlay, and a new adapter discards it.
 */
package com.tencent.q5.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.q5.UICore;

public class IphoneTreeView extends ExpandableListView implements
		AbsListView.OnScrollListener, View.OnClickListener {

	private Drawable groupIndicator;
	private boolean isInit;
	private FrameLayout layout;
	private FrameLayout frameLayout;
	private View fixedNode;
	private int group;
	private android.widget.AbsListView.OnScrollListener scrollListener;
	private boolean bShowFrameLayout = true;

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view listens to its own scrolling; the overridden setOnScrollListener stores the
		// caller's listener separately, and both callbacks forward to it.
		super.setOnScrollListener(this);
		// Reads the raw XML value: a leading "@" means a drawable resource id, and "?" a theme
		// attribute that is resolved to one; the digits after the prefix are parsed as the id.
		String groupIndicatorId = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "groupIndicator");
		int id = Integer.parseInt(groupIndicatorId.substring(1));
		switch (groupIndicatorId.charAt(0)) {
		case '@':
			groupIndicator = getResources().getDrawable(id);
			break;

		case '?':
			TypedValue value = new TypedValue();
			context.getTheme().resolveAttribute(id, value, true);
			groupIndicator = getResources().getDrawable(value.resourceId);
			break;
		}
		if (groupIndicator != null) {
			// The expanded-state image is taken because the pinned header always belongs to an
			// open group.
			groupIndicator.setState(new int[] { android.R.attr.state_expanded });
			groupIndicator = groupIndicator.getCurrent();
		}
	}
	
	public IphoneTreeView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}
	
	

	public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	public void showFloatingBar(boolean b) {
		bShowFrameLayout = b;
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (bShowFrameLayout) {
			// Records that a draw has happened; onScroll builds no overlay before this, and while
			// showFloatingBar(false) is in effect this flag is not set here.
			isInit = true;
			if (frameLayout != null) {
				long absPos = getExpandableListPosition(getFirstVisiblePosition());
				final int child = getPackedPositionChild(absPos);
				boolean isGroupExpand = isGroupExpanded(group);
				// A header row has child index -1, so the overlay stays while the top row is the
				// header or any child before the last, and hides once the group's last child
				// reaches the top.
				boolean isOver = child < getExpandableListAdapter()
						.getChildrenCount(group) - 1;
				if (!isOver || !isGroupExpand)
					frameLayout.setVisibility(View.INVISIBLE);
			}

		}
	}

	public void scrollTo(int x, int y) {
		if (frameLayout != null)
			frameLayout.scrollTo(x, y);
		super.scrollTo(x, y);
	}

	public void setVisibility(int visibility) {
		if (frameLayout != null)
			frameLayout.setVisibility(visibility);
		super.setVisibility(visibility);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (isInit && getParent() instanceof FrameLayout) {
			FrameLayout parent = (FrameLayout) getParent();
			// A different parent drops the old overlay references so the overlay is built again
			// inside the new parent.
			if (layout != parent) {
				layout = parent;
				frameLayout = null;
				fixedNode = null;
			}
			long absPos = getExpandableListPosition(firstVisibleItem);
			group = getPackedPositionGroup(absPos);
			if (group != -1 && group < getExpandableListAdapter().getGroupCount()) {
				// Passes the previous header as the convert view so the adapter can reuse it. A
				// new view instead drops the overlay, which is then built again around it.
				View oldNode = fixedNode;
				fixedNode = getExpandableListAdapter().getGroupView(group, true,
						fixedNode, null);
				if (frameLayout != null && fixedNode != oldNode) {
					layout.removeView(frameLayout);
					frameLayout = null;
				}
				if (frameLayout == null) {
					frameLayout = new FrameLayout(getContext());
					frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					fixedNode
							.setLayoutParams(new AbsListView.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					fixedNode.setOnClickListener(this);
					frameLayout.addView(fixedNode);

					ImageView img = new ImageView(getContext());
					img.setImageDrawable(groupIndicator);
					ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					img.setPadding(3, 14, 0, 0);
					img.setLayoutParams(params);
					frameLayout.addView(img);
					layout.addView(frameLayout);
				}
				// Follows the list's own visibility, so hiding the list also hides the floating
				// header.
				if (frameLayout.getVisibility() != getVisibility()) {
					frameLayout.setVisibility(getVisibility());
				}
			}
		}
		if (scrollListener != null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null)
			scrollListener.onScrollStateChanged(view, scrollState);
	}

	public void onClick(View v) {
		UICore.hapticFeedback(v);
		// Collapsing the pinned group and selecting it brings the group's real header row back to
		// the top of the list.
		if (group != -1 && group < getExpandableListAdapter().getGroupCount()) {
			collapseGroup(group);
			setSelectedGroup(group);
		}
	}

	public void setGroupIndicator(Drawable groupIndicator,
			Drawable selectedGroupIndicator) {
		super.setGroupIndicator(groupIndicator);
		if (selectedGroupIndicator != null) {
			selectedGroupIndicator
					.setState(new int[] { android.R.attr.state_expanded });
			// getCurrent returns the image the state-list drawable shows for the expanded state.
			this.groupIndicator = selectedGroupIndicator.getCurrent();
		}
	}

	public void setOnScrollListener(
			android.widget.AbsListView.OnScrollListener l) {
		scrollListener = l;
	}

	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// A new adapter may produce different header views, so the overlay is removed and is built
		// again on the next scroll.
		if (layout != null)
			layout.removeView(frameLayout);
		fixedNode = null;
		frameLayout = null;
	}
}
