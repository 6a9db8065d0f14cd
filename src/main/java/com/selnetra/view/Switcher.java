/*
 * A two-option toggle that inflates view_switch into itself and shows a left and a right text
 * view, only one styled as selected at a time. A tap on either side restyles both views, then
 * calls onLeft or onRight on the listener if one is set. showLeft and showRight apply the same
 * styling but notify no one. Both text views are looked up in the two-argument constructor, and
 * the one-argument constructor delegates to it.
 */
package com.selnetra.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnetra.R;

/**
 * 左右切换显示器
 */
public class Switcher extends LinearLayout {
	/**
	 * 自身视图
	 */
	private View switchView ;
	/**
	 * 显示左边文字的控件
	 */
	private TextView leftTxt ;
	/**
	 * 显示右面文字的控件 
	 */
	private TextView rightTxt ;
	/**
	 * 切换的监听器
	 */
	private onSwitchChangeListener onSwitchChangeListener ;
	/**
	 * 切换监听器的接口
	 */
	public interface onSwitchChangeListener{
		void onLeft();
		void onRight();
	}
	/**
	 * 构建方法
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public Switcher(Context context, AttributeSet attrs, int defStyle) {
		// Inflates nothing and leaves leftTxt and rightTxt null; the click, show and text methods
		// rely on the views that the two-argument constructor inflates.
		super(context, attrs, defStyle);
		
	}
	/**
	 * 页面的点击事件 
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The cases are the ids of the two text views themselves. The tapped one gets the
			// switch_seclect background and white text, the other gets switch_non_seclect and
			// opaque grey 0xff777777.
			switch(arg0.getId()){
			case R.id.view_switch_left:
				leftTxt.setBackgroundResource(R.drawable.switch_seclect);
				leftTxt.setTextColor(Color.WHITE);
				rightTxt.setBackgroundResource(R.drawable.switch_non_seclect);
				rightTxt.setTextColor(0xff777777);
				// The listener is optional; without one, a tap only restyles the views.
				if(onSwitchChangeListener!=null)onSwitchChangeListener.onLeft();
				break ;
			case R.id.view_switch_right:
				rightTxt.setBackgroundResource(R.drawable.switch_seclect);
				rightTxt.setTextColor(Color.WHITE);
				leftTxt.setBackgroundResource(R.drawable.switch_non_seclect);
				leftTxt.setTextColor(0xff777777);
				if(onSwitchChangeListener!=null)onSwitchChangeListener.onRight();
				break ;
			}
		}
	};
	/**
	 * 显示左边
	 */
	public void showLeft(){
		// Same styling as a left tap, but no listener call, so setting the state from code does
		// not fire onLeft.
		leftTxt.setBackgroundResource(R.drawable.switch_seclect);
		leftTxt.setTextColor(Color.WHITE);
		rightTxt.setBackgroundResource(R.drawable.switch_non_seclect);
		rightTxt.setTextColor(0xff777777);
	}
	/**
	 * 显示右边
	 */
	public void showRight(){
		rightTxt.setBackgroundResource(R.drawable.switch_seclect);
		rightTxt.setTextColor(Color.WHITE);
		leftTxt.setBackgroundResource(R.drawable.switch_non_seclect);
		leftTxt.setTextColor(0xff777777);
	}
	/**
	 * 构建方法
	 * @param context
	 * @param attrs
	 */
	public Switcher(Context context, AttributeSet attrs) {
		// Layout inflation from XML uses this constructor, and the one-argument constructor passes
		// through it.
		super(context, attrs);
		// Because this is passed as root, the layout is attached to this LinearLayout and inflate
		// returns this, so switchView is the Switcher itself.
		switchView = LayoutInflater.from(context).inflate(R.layout.view_switch, this);
		leftTxt = (TextView) switchView.findViewById(R.id.view_switch_left);
		leftTxt.setOnClickListener(clickListener);
		rightTxt = (TextView) switchView.findViewById(R.id.view_switch_right);
		rightTxt.setOnClickListener(clickListener);
	}
	/**
	 * 构建方法
	 * @param context
	 */
	public Switcher(Context context) {
		this(context, null);
	}
	/**
	 * 设置切换器上面的文字
	 * @param left
	 * @param right
	 */
	public void setSwitchText(String left,String right){
		leftTxt.setText(left);
		rightTxt.setText(right);
	}
	/**
	 * 设置切换响应事件
	 * @param onSwitchChangeListener
	 */
	public void setOnSwitchChangeListener(com.selnetra.view.Switcher.onSwitchChangeListener onSwitchChangeListener) {
		// Replaces any earlier listener; passing null stops the notifications.
		this.onSwitchChangeListener = onSwitchChangeListener;
	}
}
