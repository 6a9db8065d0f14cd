/*
 * Wraps children into rows with one routine, flow, run in two passes: onMeasure runs it without
 * placing anything to learn the content height and, through the contentWidth field, the widest
 * row, and onLayout runs it again at the final width to position children. Both passes read the
 * children's measured sizes, so children are measured before the first flow call.
 */
package com.selnetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换到下一行（支持子控件的 margin）
 */
public class FlowLayout extends ViewGroup {
	/** 最宽一行的宽度，flow() 算出 */
	private int contentWidth;

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			}
		}
		int padW = getPaddingLeft() + getPaddingRight();
		// With no width limit every child fits on one line, so the result is a single row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - padW;
		int height = flow(maxWidth, false) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(contentWidth + padW, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/** 按 maxWidth 换行排列子控件，layout 为 true 时摆放它们；返回内容高度 */
	private int flow(int maxWidth, boolean layout) {
		int x = 0, y = 0, lineHeight = 0;
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > 0 test puts a child wider than the row on a row of its own instead of
			// leaving an empty row. Example: maxWidth 100 and widths 40, 40, 40 place two on the
			// first row (x = 80); the third wraps, y grows by the first row's height, and
			// contentWidth ends at 80.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			if (layout) {
				int left = getPaddingLeft() + x + lp.leftMargin;
				int top = getPaddingTop() + y + lp.topMargin;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			x += w;
			lineHeight = Math.max(lineHeight, h);
			contentWidth = Math.max(contentWidth, x);
		}
		return y + lineHeight;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Returning false for other params makes ViewGroup convert them through
		// generateLayoutParams(LayoutParams), so the cast in flow always succeeds.
		return p instanceof MarginLayoutParams;
	}
}
