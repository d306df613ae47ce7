/*
 * Places home-screen widgets through Robolectric's widget manager and picks a buddy in the picker
 * the widget opens. It then checks the text the widget shows and Widget.inBuddy while logged in,
 * after logout, and at the next login. word1 reads the word1 text of a placed widget's view.
 */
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
	private static String word1(ShadowAppWidgetManager widgets, int id) {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.word1)).getText().toString();
	}

	// J47 home-screen widget: buddies picked in its picker are shown by the widget and answered by inBuddy;
	// a widget placed while logged off shows their numbers, and their names from the next login on
	@Test
	public void pickedBuddiesShown() throws Exception {
		loginAs(ALICE, "alice1");
		waitFor(() -> "Bobby".equals(UICore.core().getBuddyRecordUseUin(BOB).getName())); // memo name known
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(Widget.class, R.layout.widget_word_4);
		widgets.getViewFor(id).findViewById(R.id.my_add_delete).performClick();
		// The picker is built from the intent the widget's button started, so it receives that
		// intent's extras.
		WidgetSettingActivity picker = Robolectric.buildActivity(WidgetSettingActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.contactlist);
		tree.expandGroup(0);
		idle();
		// Row 0 is the expanded group's header, so the first buddy is row 1.
		View row = tree.getChildAt(1);
		assertEquals(BOB, ((CommonBuddyRecord) row.getTag()).getUin());
		tree.performItemClick(row, 1, 0);
		assertEquals("Bobby", word1(widgets, id));
		assertTrue(Widget.inBuddy(BOB));
		assertFalse(Widget.inBuddy(CAROL));

		UICore.core().stop();
		waitFor(() -> !UICore.getInstance().isLogined); // the logout has ended
		int placed = widgets.createWidget(Widget.class, R.layout.widget_word_4);
		// While logged off no name is known, so the widget shows Bob's number.
		assertEquals("100002", word1(widgets, placed));
		loginAs(ALICE, "alice1");
		assertEquals("Bobby", word1(widgets, placed)); // redrawn at login, the picker untouched
	}
}
