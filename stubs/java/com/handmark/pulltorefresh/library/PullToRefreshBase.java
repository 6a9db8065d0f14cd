package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the (modified) handmark pull-to-refresh library's PullToRefreshBase: a FrameLayout
 * holding the refreshable view. A vertical drag that starts with the view at its top (or at its
 * bottom, when the mode allows PULL_FROM_END) moves the view with the finger; let go past the
 * threshold, it sets refreshing and calls onRefresh, and onRefreshComplete ends it. Children
 * given in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean fromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean fromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView indicator;
	private final int touchSlop, threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing, dragging, fromStart;
	private float downX, downY, pull;

	/**
	 * Unlike the library's constructor, this one reads no attributes such as ptrMode, so the mode
	 * stays PULL_FROM_START until setMode is called.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (48 * getResources().getDisplayMetrics().density);
		indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		indicator.setTextColor(0xff666666);
		indicator.setVisibility(View.INVISIBLE);
		// One 48dp text line takes the place of the library's animated header and footer loading
		// layouts. Because the view moves half the finger travel, a release counts only after
		// about 96dp of drag.
		super.addView(indicator, -1, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Snaps the view back at once, where the library scrolls it back smoothly and resets its
	 * loading layout.
	 */
	public final void onRefreshComplete() {
		refreshing = false;
		dragging = false;
		refreshableView.setTranslationY(0);
		indicator.setVisibility(View.INVISIBLE);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			return false;
		}
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		track(ev);
		if (!dragging) {
			return action == MotionEvent.ACTION_DOWN && mode != Mode.DISABLED && !refreshing;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			float d = ev.getY() - downY;
			pull = fromStart ? Math.max(0, d) / 2 : Math.min(0, d) / 2;
			refreshableView.setTranslationY(pull);
			indicator.setText(Math.abs(pull) >= threshold ? "松开刷新" : fromStart ? "下拉刷新" : "上拉加载更多");
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			if (action == MotionEvent.ACTION_UP && Math.abs(pull) >= threshold) {
				refreshing = true;
				refreshableView.setTranslationY(fromStart ? threshold : -threshold);
				indicator.setText(fromStart ? "正在刷新..." : "正在加载...");
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else {
				onRefreshComplete();
			}
		}
		return true;
	}

	/** Follows a gesture and says whether it has become a pull past the edge. */
	private boolean track(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
		} else if (action == MotionEvent.ACTION_MOVE && !dragging && !refreshing) {
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
				if (dy > 0 && mode.fromStart() && !refreshableView.canScrollVertically(-1)) {
					dragging = fromStart = true;
				} else if (dy < 0 && mode.fromEnd() && !refreshableView.canScrollVertically(1)) {
					dragging = true;
					fromStart = false;
				}
				if (dragging) {
					downY = ev.getY();
					pull = 0;
					LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
					lp.gravity = fromStart ? Gravity.TOP : Gravity.BOTTOM;
					indicator.setLayoutParams(lp);
					indicator.setVisibility(View.VISIBLE);
				}
			}
		}
		return dragging;
	}
}
