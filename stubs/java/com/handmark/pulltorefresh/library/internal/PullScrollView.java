package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Stand-in for the modified handmark library's internal.PullScrollView: a ScrollView that reports
 * each scroll change to its OnScrollChangedListener.
 */
public class PullScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScroll(ScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private OnScrollChangedListener onScrollChangedListener;

	public PullScrollView(Context context) {
		super(context);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScroll(this, l, t, oldl, oldt);
		}
	}
}
