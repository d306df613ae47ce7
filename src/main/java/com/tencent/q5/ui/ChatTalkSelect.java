/*
 * Draws the skin highlight drawable over each stored rectangle and slides the first one sideways
 * to follow mCurX. A caller adds rectangles, then jumps the highlight with adjustPos, drags it
 * with moveX, or animates it with movePos. movePos sends messages to the inner handler, which step
 * mCurX toward a target. onDraw resets the first rectangle's left and right from mCurX on every
 * pass and keeps its width.
 */
package com.tencent.q5.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tencent.q5.R;
import com.tencent.q5.SkinActivity;

import java.util.Vector;

public class ChatTalkSelect extends View {

	/**
	 * Subtracted from the end given to movePos to get the animation target.
	 */
	public static int widthAnimat = 11;

	Vector<Rect> mRects = new Vector<Rect>();

	Drawable mSelectDrawable;

	int mCurX = 1;

	int mDelta = 1;

	int mStart = 0;

	int mEnd = 0;

	public ChatTalkSelect(Context context) {
		this(context, null);
	}

	public ChatTalkSelect(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.qq_talk_select_bg, tv, true);

		if (context instanceof SkinActivity) {
			mSelectDrawable = ((SkinActivity) context).getSkinResource()
					.getDrawable(R.drawable.chat_talkselect);
		}
		mCurX = this.getLeft() - 5;
	}

	/**
	 * Returns the new index, which is the size minus one; only index 0 follows mCurX.
	 */
	public int add(Rect aRect) {
		mRects.add(aRect);
		this.invalidate();
		return mRects.size() - 1;
	}

	public void remove(int aIdx) {
		mRects.remove(aIdx);
		this.invalidate();
	}

	public Rect get(int aIdx) {
		if (aIdx >= 0 && aIdx < mRects.size())
			return mRects.get(aIdx);
		else
			return null;
	}

	/**
	 * Moves unless the highlight is already at a boundary and isDrawnBack is set; with no
	 * rectangles only a redraw happens. Returns false on every path.
	 */
	public boolean moveX(boolean isDrawnBack, long aDeltaX) {
		if (!isAtBoundary() || !isDrawnBack) {
			if (mRects.size() != 0) {
				mCurX += aDeltaX;
			}
			this.invalidate();
		}
		return false;
	}

	public boolean isAtLeftBoundary() {
		return mCurX <= this.getLeft() - 5;
	}

	public boolean isAtRightBoundary() {
		if (mRects.size() == 0)
			return false;
		int w = mRects.get(0).width();
		return mCurX >= this.getRight() - w + 8;
	}

	public boolean isAtBoundary() {
		return isAtLeftBoundary() || isAtRightBoundary();
	}

	// 执行移动动画到指定位置
	public void movePos(int start, int end) {
		mEnd = end - widthAnimat;
		mStart = start;
		if (mStart == mEnd)
			return;

		// Example: mCurX 0 and end 61 give mEnd 50 and mDelta 10, so the handler steps through 10,
		// 20, 30, 40 and 50. A gap under 5 pixels makes mDelta 0, so nothing animates.
		mDelta = ((mEnd - mCurX) / 5);
		if (mDelta == 0)
			return;

		handle.sendEmptyMessage(0);
	}

	// 调整位置，非动画
	public void adjustPos(int aPos) {
		mCurX = aPos + 3;

		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (mRects.size() != 0) {
			Rect ir = mRects.get(0);
			int w = ir.width();
			ir.left = mCurX;
			ir.right = mCurX + w;
		}
		for (int i = 0; i < mRects.size(); i++) {
			mSelectDrawable.setBounds(mRects.get(i));
			mSelectDrawable.draw(canvas);
		}
	}

	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			ChatTalkSelect.this.invalidate();

			synchronized (handle) {
				Rect tr = mRects.get(0);
				int w = tr.width();
				mCurX += mDelta;
				tr.left = mCurX;
				tr.right = mCurX + w;
			}
			boolean used = false;
			// Repeats while at least one whole step remains; the quotient is positive in either
			// direction because distance and mDelta share a sign. Otherwise mCurX snaps to mEnd,
			// and the redraw requested at the top of this message draws that.
			if (mDelta != 0 && (mEnd - mCurX) / mDelta >= 1) {
				used = true;
				sendEmptyMessage(0);
			}
			if (!used) {
				mCurX = mEnd;
			}

		}

	};
}
