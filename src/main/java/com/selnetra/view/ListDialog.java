/*
 * Keeps a Context and, in init(), builds a PopupWindow sized to wrap its content; window stays
 * null until init() runs.
 */
package com.selnetra.view;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class ListDialog {
	
	private PopupWindow window ;
	private Context context;
	
	public ListDialog(Context context){
		this.context =context;
	}
	
	private void init(){
		window = new PopupWindow(context);
		window.setWidth(LayoutParams.WRAP_CONTENT);
		window.setHeight( LayoutParams.WRAP_CONTENT);
	}
	
	public void setListAdapter(){
		
	}

}
