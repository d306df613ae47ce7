/*
 * Serves as the grid adapter of the emoticon picker and turns message bodies between the
 * two-character emoticon form and its text code or picture. The grid shows EMO_COUNT cells, and a
 * tap posts the cell number to the handler. The static helpers all find emoticons through emoAt,
 * so the same pairs are recognised everywhere.
 */
package com.tencent.q5.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tencent.q5.MsgDef;
import com.tencent.q5.ResProvider;

/**
 * The emoticon picker of the chat screen, and the emoticons of message bodies. In a body an
 * emoticon is the mark character followed by the character whose value is its number (0 to
 * EMO_COUNT-1, drawable f000 + number). As text it is written as its code, "[f000]" to "[f106]".
 */
public class EmoWindow extends BaseAdapter implements AdapterView.OnItemClickListener {
	public static final char EMO_MARK = '\u0014';
	public static final int EMO_COUNT = 107;

	private final GridView mGrid;
	private final Handler mHandler;

	/**
	 * A tap on emoticon n sends MsgDef.EMO_ID with arg1 = n to the handler.
	 */
	public EmoWindow(GridView grid, Handler handler) {
		mGrid = grid;
		mHandler = handler;
		// The window is its own adapter and click listener, so the cell position is the emoticon
		// number.
		grid.setAdapter(this);
		grid.setOnItemClickListener(this);
	}

	public boolean isShowing() {
		return mGrid.getVisibility() == View.VISIBLE;
	}

	public void show(boolean show) {
		mGrid.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public int getCount() {
		return EMO_COUNT;
	}

	public Object getItem(int position) {
		// The item is the emoticon as it would be put into a body.
		return emoChars(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused and only its bitmap is replaced.
		ImageView v = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
		v.setImageBitmap(ResProvider.getEmo(position));
		return v;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mHandler.obtainMessage(MsgDef.EMO_ID, position, 0).sendToTarget();
	}

	/** Emoticon n as it stands in a message body. */
	public static String emoChars(int n) {
		// The number is stored as the char value itself, so emoticon 5 is EMO_MARK followed by
		// char 5.
		return new String(new char[] { EMO_MARK, (char) n });
	}

	/** The emoticon number at index i of s, or -1. */
	private static int emoAt(String s, int i) {
		// Needs both characters: a mark at the last index, or a mark followed by a char of 107 or
		// more, is plain text.
		return i + 1 < s.length() && s.charAt(i) == EMO_MARK && s.charAt(i + 1) < EMO_COUNT ? s.charAt(i + 1) : -1;
	}

	/** The body with each emoticon written as its code. */
	public static String msg2EmoCode(String body) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < body.length(); i++) {
			// For a body of "hi" + EMO_MARK + (char) 5 this gives "hi[f005]"; %03d always writes
			// three digits.
			int n = emoAt(body, i);
			if (n < 0) {
				sb.append(body.charAt(i));
			} else {
				sb.append(String.format("[f%03d]", n));
				// Skips the number char so it is not copied as text.
				i++;
			}
		}
		return sb.toString();
	}

	/** The text with each emoticon shown as its picture. */
	public static SpannableString toShownEmoMsg(String text) {
		SpannableString ss = new SpannableString(text);
		for (int i = 0; i < text.length(); i++) {
			int n = emoAt(text, i);
			if (n < 0)
				continue;
			BitmapDrawable d = ResProvider.getEmoDrawble(n);
			if (d != null) {
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				// The span covers both chars of the pair, so the mark and the number char are
				// drawn as one picture.
				ss.setSpan(new ImageSpan(d), i, i + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Steps over the number char even when no picture was found, so that char is never
			// looked at as a mark.
			i++;
		}
		return ss;
	}
}
