/*
 * A ListView that, when measured, ignores the height limit passed in by its parent, so it takes
 * the full height of all its rows.
 */
package com.selnetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewIS extends ListView {

	public ListViewIS(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewIS(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewIS(Context context) {
		super(context);
	}
	
	/**
	 *    #### ****此方法可以让ListView不受限于父类，至于自身行数，只要对其设置高度为 headtop.LayoutParams.WRAP_CONTENT)即可让其行数为自身行数，而不受父类限制。
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the 30 bits a MeasureSpec leaves for size, since the top
		// two bits hold the mode; with AT_MOST, ListView measures every row and reports their
		// summed height.
		int expanSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expanSpec);
	}
	
}
