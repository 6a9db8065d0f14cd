package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.internal.PullScrollView;

/**
 * Stand-in for the (modified) handmark library's PullToRefreshScrollView: pull-to-refresh around a
 * PullScrollView, which holds the children given in XML.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<PullScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected PullScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new PullScrollView(context);
	}
}
