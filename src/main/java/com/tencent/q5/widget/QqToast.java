/*
 * Shows a toast for a time in milliseconds. A runnable on the main looper shows it again every
 * RESHOW_MS until the deadline, then cancels it. setDuration only records the time, and show
 * starts a new deadline.
 */
package com.tencent.q5.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.q5.R;

/**
 * A toast whose duration is in milliseconds; -1 keeps it up until cancel(). It is shown again
 * every few seconds until its time is up.
 */
public class QqToast extends Toast {
	private static final int RESHOW_MS = 3000;
	/**
	 * Bound to the main looper, so reshows run on the UI thread whichever thread called show.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mDuration = 2000;
	/**
	 * Uptime at which the toast ends; it is set by show.
	 */
	private long mEnd;
	private boolean mShowing;

	private final Runnable mReshow = new Runnable() {
		public void run() {
			long left = mEnd - SystemClock.uptimeMillis();
			// With 7000 ms the toast shows at 0, 3000 and 6000, then waits min(3000, 1000) and
			// cancels at 7000. With -1 it never cancels, and with 0 it cancels before showing.
			if (mDuration >= 0 && left <= 0) {
				cancel();
			} else {
				QqToast.super.show();
				mHandler.postDelayed(this, mDuration < 0 ? RESHOW_MS : Math.min(RESHOW_MS, left));
			}
		}
	};

	public QqToast(Context context) {
		super(context);
		// The platform toast always runs its long duration; the real time is mDuration.
		super.setDuration(LENGTH_LONG);
	}

	@Override
	public void setDuration(int ms) {
		// Kept here instead of passed on, so Toast's own duration stays LENGTH_LONG.
		mDuration = ms;
	}

	@Override
	public void show() {
		mShowing = true;
		mEnd = SystemClock.uptimeMillis() + mDuration;
		// A second show restarts the timing instead of running two reshow chains.
		mHandler.removeCallbacks(mReshow);
		// The first show happens at once, on the caller's thread.
		mReshow.run();
	}

	@Override
	public void cancel() {
		mShowing = false;
		// Removed before cancelling, so a pending reshow cannot show it again.
		mHandler.removeCallbacks(mReshow);
		super.cancel();
	}

	public boolean isShowing() {
		return mShowing;
	}

	public static QqToast makeFailText(Context context, int resId, int ms) {
		return makeText(context, resId, ms, R.drawable.qq_dialog_err_icon);
	}

	public static QqToast makeSuccessText(Context context, int resId, int ms) {
		return makeText(context, resId, ms, R.drawable.qq_dialog_default_icon);
	}

	private static QqToast makeText(Context context, int resId, int ms, int icon) {
		// Inflated with no parent and given to the toast as its view.
		View view = LayoutInflater.from(context).inflate(R.layout.richtoast, null);
		((TextView) view.findViewById(R.id.message)).setText(resId);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
		QqToast toast = new QqToast(context);
		toast.setView(view);
		toast.setDuration(ms);
		return toast;
	}
}
