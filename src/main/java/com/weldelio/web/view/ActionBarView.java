/*
 * Title bar with the app name and a spinner that shows while at least one load is in progress. A
 * static counter and a static reference to the most recently constructed bar let any thread change
 * the count without holding a view. Only that latest bar is updated.
 */
package com.weldelio.web.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldelio.bussiness.R;

// 标题栏: 显示应用名, 有请求进行中时显示加载圈
public class ActionBarView extends LinearLayout {
	private static int loadingCount = 0;
	private static ActionBarView current;
	private ProgressBar loading;

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView title = new TextView(context);
		title.setText(R.string.app_name);
		addView(title);
		loading = new ProgressBar(context);
		addView(loading);
		current = this;
		// This call makes a bar built while loads are running show the spinner at once.
		updateLoading();
	}

	public static synchronized void incrementLoadingCount() {
		loadingCount++;
		updateLoading();
	}

	public static synchronized void decrementLoadingCount() {
		loadingCount--;
		updateLoading();
	}

	private static void updateLoading() {
		final ActionBarView view = current;
		if (view != null) {
			// Posting moves the change onto the view's UI thread, and the runnable reads
			// loadingCount when it runs. Example: two increments then one decrement leave 1 and
			// the spinner visible; a second decrement leaves 0 and hides it.
			view.post(new Runnable() {
				@Override
				public void run() {
					view.loading.setVisibility(loadingCount > 0 ? VISIBLE : GONE);
				}
			});
		}
	}
}
