/*
 * Wraps a full-screen PopupWindow with album, camera and cancel choices for a user's picture.
 * init() inflates poup_user_set_logo, sets the animation and wires the three text views. It must
 * run before show(), because the window has no content until then. Album and camera taps only call
 * the listener and do not close the window themselves; cancel dismisses it.
 */
package com.selnetra.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnetra.R;

/**
 * 用户信息页面弹出选择图片支取（相机，相册）弹出框
 */
public class UserSetLogoPoup {
	
	private PopupWindow window = new PopupWindow();
	private LayoutInflater inflater;
	private OnPicChoseListener onPicChoseListener ;
	
	public void setOnPicChoseListener(OnPicChoseListener onPicChoseListener) {
		this.onPicChoseListener = onPicChoseListener;
	}
	
	public UserSetLogoPoup(Context context){
		inflater = LayoutInflater.from(context);		
	}
	
	/**
	 * 初始化窗口  用于调用其他方法前先使用
	 */
	public void init(){
		// Inflated with no parent, so the window's MATCH_PARENT size, not the layout root's own
		// params, decides the size.
		View view = inflater.inflate(R.layout.poup_user_set_logo, null);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.MATCH_PARENT);
		window.setAnimationStyle(R.style.pop_set_logo_anim);
		window.setContentView(view);			
		
		xc = (TextView) view.findViewById(R.id.pop_set_user_logo_xc);
		xc.setOnClickListener(clickListener);
		pz = (TextView) view.findViewById(R.id.pop_set_user_logo_proj);
		pz.setOnClickListener(clickListener);
		cancel = (TextView) view.findViewById(R.id.pop_set_user_logo_cancel);
		cancel.setOnClickListener(clickListener);
	}
	
	/**
	 * 显示
	 * @param view
	 */
	public void show(View view){
		// Anchors at the top-left of the view's window with zero offset; combined with the
		// MATCH_PARENT size, the popup covers the whole window.
		window.showAtLocation(view,Gravity.LEFT|Gravity.TOP, 0, 0);
	}
	
	/**
	 * 隐藏
	 */
	public void dismiss(){
		window.dismiss();
	}
	
	public interface OnPicChoseListener{
		void album();
		void photo();
	}
	
	/*######################属性定义######################*/
	private TextView xc , pz , cancel ;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Each case first checks whether onPicChoseListener is set; with none set, album and
			// camera taps do nothing.
			switch(arg0.getId()){
			case R.id.pop_set_user_logo_xc:
				if(onPicChoseListener!=null)onPicChoseListener.album();
				break ;
			case R.id.pop_set_user_logo_proj:
				if(onPicChoseListener!=null)onPicChoseListener.photo();
				break ;
			case R.id.pop_set_user_logo_cancel:
				dismiss();
				break ;
			}
		}
	};
}
