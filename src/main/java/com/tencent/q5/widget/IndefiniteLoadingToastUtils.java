/*
 * Shows a loading toast that stays until cancelled: the toast carries a spinner layout with
 * duration -1, a handler steps the icon's drawable level every 100 ms, and the returned Canceler
 * closes the toast.
 */
package com.tencent.q5.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tencent.q5.R;

public class IndefiniteLoadingToastUtils {
	public static Canceler showIndefiniteLoadingToast(Context context) {
		QqToast toast = new QqToast(context);
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup dialogView = (ViewGroup) inflater.inflate(
				R.layout.simple_progress_dialog, null);
		toast.setView(dialogView);
		toast.setDuration(-1);
		toast.show();

		new ProgressIconHandler(toast).sendEmptyMessage(0);
		return new Canceler(toast);
	}

	private static class ProgressIconHandler extends Handler {
		private static final float MAX_LEVEL = 10000f;
		private int level = 0;
		private QqToast mToast = null;

		public ProgressIconHandler(QqToast toast) {
			this.mToast = toast;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mToast != null) {
				// The level climbs by 500 per tick and wraps only after passing 10000 (10000 is
				// kept, 10500 becomes 500), so one turn takes 20 ticks, about two seconds.
				level += 500;
				if (level > MAX_LEVEL) {
					level -= MAX_LEVEL;
				}
				// Rescheduling stops once the toast no longer reports showing, so cancelling the
				// toast also ends the tick loop.
				if (mToast.isShowing()) {
					mToast.getView().findViewById(R.id.progress_icon)
							.getBackground().setLevel(level);
					this.sendEmptyMessageDelayed(0, 100);
				}
			}
		}
	}

	/**
	 * 通过此类的 cancel() 接口 关闭Toast
	 */
	public static class Canceler {
		private QqToast mToast = null;

		private Canceler(QqToast toast) {
			this.mToast = toast;
		}

		/**
		 * 关闭正在显示的Toast
		 */
		public void cancel() {
			// The reference is cleared after the first call, so later calls do nothing.
			if (mToast != null) {
				mToast.cancel();
				mToast = null;
			}
		}
	}
}
