/*
 * Shows a screen titled with the shared-account settings label whose action-bar back image closes
 * it; apart from setting the layout and title, it does nothing else.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetra.R;
import com.selnetra.frame.base.BaseActivity;

public class UserShareActivity extends BaseActivity {
	private ActionBar bar;
	private TextView abTitle;
	private ImageView btnBack;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ab_com_l_img:
				finish();
				break;
			}
		}
	};
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();
	}
	
	/**
	 * configBar uses bar, so init must have run before this method.
	 */
	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_user_share);
		configBar(bar);
	}
	
	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) bar.getCustomView().findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);
		abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		abTitle.setText("分享账号设置");
	}
	
}
