/*
 * A home-screen widget shows the names of up to four buddies kept in shared preferences. load
 * reads the stored uins into the static list, toggle edits and stores that list, and update
 * reloads it and redraws every instance, also wiring the button that opens the picker. A login
 * broadcast and each system update both end in update, so the names appear once the buddy list is
 * there.
 */
package com.tencent.q5;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Vector;

/**
 * Home-screen widget showing up to four chosen buddies. Its add/delete button opens
 * WidgetSettingActivity, where the buddies are picked. The choice is kept as comma-separated uins
 * under "widgetBuddy" in QQSharePrefs.
 */
public class Widget extends AppWidgetProvider {
	private static final String WIDGET_BUDDY = "widgetBuddy";
	/**
	 * Its length both fixes the four text views and caps how many buddies can be chosen.
	 */
	private static final int[] words = { R.id.word1, R.id.word2, R.id.word3, R.id.word4 };
	/** The chosen uins, as last loaded or stored. */
	private static Vector<Long> buddies = new Vector<Long>();

	public static boolean inBuddy(long uin) {
		return buddies.contains(uin);
	}

	static void load(Context context) {
		// Replaces the list each time, so it always follows the stored string and not earlier
		// calls.
		buddies.clear();
		String saved = context.getSharedPreferences("QQSharePrefs", Context.MODE_PRIVATE).getString(WIDGET_BUDDY, "");
		// Stored text ends with a comma, so split leaves an empty last piece that is skipped:
		// "12,34," gives 12 and 34; an empty string gives none.
		for (String uin : saved.split(",")) {
			if (uin.length() > 0)
				buddies.add(Long.valueOf(uin));
		}
	}

	/**
	 * Removes uin if it was chosen, otherwise adds it while fewer than four are chosen; then stores
	 * the choice and redraws the widget.
	 */
	static void toggle(Context context, long uin) {
		// remove is false when uin was absent; at four chosen a new uin is then dropped, though
		// the choice is still stored and redrawn.
		if (!buddies.remove(uin) && buddies.size() < words.length)
			buddies.add(uin);
		StringBuilder saved = new StringBuilder();
		for (Long u : buddies)
			saved.append(u).append(',');
		context.getSharedPreferences("QQSharePrefs", Context.MODE_PRIVATE).edit()
				.putString(WIDGET_BUDDY, saved.toString()).commit();
		update(context);
	}

	/** Names come from the buddy list while logged in; otherwise the uin is shown. */
	static void update(Context context) {
		// Reloads first, so a redraw from the system or a broadcast shows the stored choice.
		load(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_word_4);
		for (int i = 0; i < words.length; i++) {
			String text = "";
			if (i < buddies.size())
				text = UICore.getInstance().isLogined ? UICore.core().getBuddyRecordUseUin(buddies.get(i)).getName()
						: String.valueOf(buddies.get(i));
			views.setTextViewText(words[i], text);
		}
		// The same pending intent is set on every redraw, so the button keeps working after each
		// update.
		views.setOnClickPendingIntent(R.id.my_add_delete,
				PendingIntent.getActivity(context, 0, new Intent(context, WidgetSettingActivity.class), 0));
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, Widget.class)), views);
	}

	/** The app's broadcast at login success redraws the widget with the buddies' names. */
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.qq.logonindicate".equals(intent.getAction()))
			update(context);
		else
			super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		update(context);
	}
}
