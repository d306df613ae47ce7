package com.tencent.q5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.CommonBuddyRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTest {
	// J47 home-screen widget: buddies picked in its picker are shown by the widget and answered by inBuddy
	@Test
	public void pickedBuddiesShown() throws Exception {
		loginAs(ALICE, "alice1");
		waitFor(() -> "Bobby".equals(UICore.core().getBuddyRecordUseUin(BOB).getName())); // memo name known
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(Widget.class, R.layout.widget_word_4);
		widgets.getViewFor(id).findViewById(R.id.my_add_delete).performClick();
		WidgetSettingActivity picker = Robolectric.buildActivity(WidgetSettingActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.contactlist);
		tree.expandGroup(0);
		idle();
		View row = tree.getChildAt(1);
		assertEquals(BOB, ((CommonBuddyRecord) row.getTag()).getUin());
		tree.performItemClick(row, 1, 0);
		assertEquals("Bobby", ((TextView) widgets.getViewFor(id).findViewById(R.id.word1)).getText().toString());
		assertTrue(Widget.inBuddy(BOB));
		assertFalse(Widget.inBuddy(CAROL));
	}
}
