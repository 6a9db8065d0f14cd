/*
 * Reads screen positions from the view tree: a view's top in screen coordinates and the top of the
 * window's visible frame, both meaningful only after the view or window has been laid out.
 */
package com.selnetra.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 界面位置工具
 */
public class SysUtil {

	/** 控件顶部在屏幕上的 Y 坐标 */
	public static int getViewYPos(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return location[1];
	}

	/** 状态栏高度（px）：窗口可见区域的顶部 */
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}
}
