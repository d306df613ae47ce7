/*
 * Drives the settings screen reached from the contact list and checks each setting in three
 * places: the screen itself, the server's record of the account, and what the contact list or app
 * does next. openSettings and typeSignature are shared steps. icon reads the drawable resource an
 * ImageView was built from, so status icons can be compared with R.drawable ids. Screens below one
 * that closes are not resumed here on their own, so tests call onResume by hand to see them
 * refresh.
 */
package com.tencent.q5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
	private SettingManagerActivity openSettings(ContactListActivity list) {
		click(list, R.id.to_option_area);
		return next(list, SettingManagerActivity.class);
	}

	private SignatureSettingActivity typeSignature(SettingManagerActivity settings, String text) {
		click(settings, R.id.signatureItem);
		SignatureSettingActivity sign = next(settings, SignatureSettingActivity.class);
		((EditText) sign.findViewById(R.id.EditText01)).setText(text);
		click(sign, R.id.Button01);
		return sign;
	}

	private static int icon(ContactListActivity list, int id) {
		return shadowOf(((ImageView) list.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// J42 signature: typed in its screen, stored at the stand-in, shown in the settings list on return
	@Test
	public void signature() throws Exception {
		SettingManagerActivity settings = openSettings(loginAs(ALICE, "alice1"));
		// isFinishing shows the signature screen closes itself after sending.
		assertTrue(typeSignature(settings, "gone fishing").isFinishing());
		waitFor(() -> "gone fishing".equals(server.field(ALICE, "signature")));
		settings.onResume(); // back from the signature screen
		assertEquals("gone fishing", ((TextView) settings.findViewById(R.id.signature)).getText().toString());
	}

	// a signature the server refuses (the stand-in keeps at most 100 chars) shows the failure message
	@Test
	public void refusedSignatureShowsMessage() throws Exception {
		// One character over the 100 that the server's signature handler keeps, so it answers with
		// a failure and keeps the old text.
		typeSignature(openSettings(loginAs(ALICE, "alice1")), "x".repeat(101));
		String fail = app.getString(R.string.change_sign_fail);
		// The toast carries a custom view, and its text sits in the TextView R.id.message.
		waitFor(() -> ShadowToast.getLatestToast() != null && fail.equals(((TextView) ShadowToast.getLatestToast()
				.getView().findViewById(R.id.message)).getText().toString()));
		assertEquals("Hello from Alice", server.field(ALICE, "signature"));
	}

	// J43 online status: invisible, away, online picked in the settings dialog → stand-in → status icon
	@Test
	public void onlineStatus() throws Exception {
		ContactListActivity list = loginAs(ALICE, "alice1");
		SettingManagerActivity settings = openSettings(list);
		// Row i of the status dialog maps to seen[i] on the server and icons[i] on the list: for
		// example, i = 0 picks invisible, the server reports 20, and the list shows
		// status_invisible.
		int[] seen = { 20, 30, 10 }; // invisible looks offline to others
		int[] icons = { R.drawable.status_invisible, R.drawable.status_away, R.drawable.status_online };
		for (int i = 0; i < 3; i++) {
			click(settings, R.id.myStatusItem);
			Dialog d = ShadowDialog.getLatestDialog();
			// Lets the dialog lay out its list; getChildAt returns null for rows not yet laid out.
			idle();
			ListView rows = (ListView) ((ViewGroup) d.findViewById(R.id.content)).getChildAt(0);
			rows.getChildAt(i).findViewById(R.id.radio_btn).performClick();
			d.findViewById(R.id.qq_dialog_ok_btn_id).performClick();
			// A copy of seen[i] that the lambda can capture, since i changes.
			final int status = seen[i];
			waitFor(() -> server.status(ALICE) == status);
			assertEquals(settings.getResources().getStringArray(R.array.status_strs)[i],
					((TextView) settings.findViewById(R.id.myStatus)).getText().toString());
			list.onResume();
			assertEquals(icons[i], icon(list, R.id.statuicons1));
		}
	}

	// J44 sound, message vibration, touch feedback, rotation: toggled, stored (the list's icon), obeyed
	@Test
	public void toggles() throws Exception {
		ContactListActivity list = loginAs(ALICE, "alice1");
		// Every media source reports a 100 ms duration with no preparation delay, so each sound
		// ends soon after it starts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		List<MediaPlayer> sounds = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created, so sounds.size() counts the sounds played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		server.sendMessage(BOB, ALICE, "ring");
		waitFor(() -> sounds.size() == 1 && sounds.get(0).isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sound ends

		click(list, R.id.to_sys_option_area);
		SettingManagerActivity settings = next(list, SettingManagerActivity.class);
		CheckBox sound = (CheckBox) settings.findViewById(R.id.soundItem);
		CheckBox vibrate = (CheckBox) settings.findViewById(R.id.msgVibrateItem);
		CheckBox touch = (CheckBox) settings.findViewById(R.id.touchVibrateItem);
		CheckBox rotate = (CheckBox) settings.findViewById(R.id.orientationItem);
		// Defaults: sound on, message vibration off, touch feedback off, rotation on.
		assertEquals("true false false true", sound.isChecked() + " " + vibrate.isChecked() + " " + touch.isChecked() + " " + rotate.isChecked());
		sound.performClick();
		vibrate.performClick();
		touch.performClick();
		rotate.performClick();
		// Touch feedback was still off when its own box was clicked, so none was performed on it
		// (-1). The rotation box, clicked after feedback was turned on, got a LONG_PRESS.
		assertEquals(-1, shadowOf(touch).lastHapticFeedbackPerformed());
		assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(rotate).lastHapticFeedbackPerformed());
		// Turning rotation off locks the settings screen to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());
		list.onResume();
		assertEquals(R.drawable.statue_vibrate, icon(list, R.id.statuicons2));
		server.sendMessage(BOB, ALICE, "buzz");
		waitFor(() -> shadowOf(vibrator).isVibrating());
		// With sound off, the second message vibrates but creates no new player.
		assertEquals(1, sounds.size());
	}
}
