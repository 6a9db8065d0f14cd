/*
 * A full-screen popup over a dimmed background that offers three share buttons and passes the
 * chosen index (0, 1 or 2) to the hosting activity's share method. The constructor inflates
 * pop_share, sizes and configures the window, and routes the three buttons and the background to
 * one click listener. showPopupWindow toggles the popup between shown and dismissed.
 */
package com.selnetra.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selnetra.R;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.model.user.AboutActivity;

public class SharePop extends PopupWindow {

	/** popwindow的宽度 **/
	private int viewwitdh;

	/** 屏幕宽度 **/
	private int windowwidth;

	/** popwindow的视图 **/
	private View conentView;

	/** 所属的Activity **/
	private Activity context;


	public SharePop(final Activity context) {

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_share, null);

		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		setContentView(conentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);

		// Focusable plus outside-touchable lets the back key and touches outside the content close
		// the window.
		setFocusable(true);
		setOutsideTouchable(true);

		this.update();

		// 0x7f000000 is ARGB: alpha 0x7f, about half opaque, over black, which dims the screen
		// behind the buttons.
		ColorDrawable dw = new ColorDrawable(0x7f000000);

		this.setBackgroundDrawable(dw);

		RelativeLayout btnview1 = (RelativeLayout) conentView.findViewById(R.id.btn1);
		RelativeLayout btnview2 = (RelativeLayout) conentView.findViewById(R.id.btn2);
		RelativeLayout btnview3 = (RelativeLayout) conentView.findViewById(R.id.btn3);
		btnview1.setOnClickListener(clickListener);
		btnview2.setOnClickListener(clickListener);
		btnview3.setOnClickListener(clickListener);
		
		// A tap on the surrounding background also reaches the listener, which closes the popup
		// without sharing.
		RelativeLayout bgview = (RelativeLayout) conentView.findViewById(R.id.bgview);
		bgview.setOnClickListener(clickListener);

		
	}
	
	public void showPopupWindow(View parent) {
		// A call while the popup is showing closes it, so the same trigger both opens and closes
		// it.
		if (!this.isShowing()) {
			int[] location = new int[2];		
			parent.getLocationInWindow(location);		
			// With Gravity.CENTER, the x offset shifts the window 200 px from the centre of the
			// parent's window.
			this.showAtLocation(parent, Gravity.CENTER , 200, 0);
		}else{
			this.dismiss();
		}
	}
	
	
	    
	  View.OnClickListener clickListener  = new  View.OnClickListener(){
		public void onClick(View arg0) {

			// Dismisses before any branch runs, so every tap closes the popup first, including a
			// tap on the background.
			SharePop.this.dismiss();
			if(arg0.getId() == R.id.bgview){
				
			}else if(arg0.getId() == R.id.btn1){
				// The check matches the exact class only. Any other host is cast to
				// TDDetailActivity, so a host that is neither activity would throw
				// ClassCastException here.
				if(context.getClass().equals(AboutActivity.class)){
					((AboutActivity)context).share(0);
				}else{
					((TDDetailActivity)context).share(0);
				}
			}else if(arg0.getId() == R.id.btn2){
				if(context.getClass().equals(AboutActivity.class)){
					((AboutActivity)context).share(1);
				}else{
					((TDDetailActivity)context).share(1);
				}
			}
			else if(arg0.getId() == R.id.btn3){
				if(context.getClass().equals(AboutActivity.class)){
					((AboutActivity)context).share(2);
				}else{
					((TDDetailActivity)context).share(2);
				}
				
			}

		}
	};
}
