/*
 * Shows the detail screen for the order whose id arrives as the "ddid" intent extra.
 * BaseActivity's hooks read the extra during setContentView, before onStart sends it to
 * OrderInfoAction. The request is sent again each time the screen becomes visible.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.OrderInfoAction;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;

/**
 * 订单详情
 */
public class OrderInfoActivity extends BaseActivity{
	private ActionBar bar;
	private ImageView btnBack;
	private TextView abTitle;
	
	private String ddid;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar=getActionBar();
	}
	
	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		configBar(bar);
		// The id is read once here, and every later onStart reuses it.
		ddid=getIntent().getStringExtra("ddid");
	}
	
	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		bar.setCustomView(R.layout.ab_common_l);
		btnBack=(ImageView)bar.getCustomView().findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);
		abTitle=(TextView)bar.getCustomView().findViewById(R.id.ab_com_title);
		abTitle.setText("订单详情");
		
	}
	
	/**
	 * Only the back image in the action bar is handled; any other id is ignored.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ab_com_l_img:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so coming back from another screen sends
		// a new request for the same ddid.
		OrderInfoAction action=new OrderInfoAction();
		RequestParams params=new RequestParams();
		params.put("ddid", ddid);
		action.execute(params, new BaseAction.onActionBackListener() {
			
			@Override
			public void onProgress(long progress) {
				
			}
			
			@Override
			public void onFailed(int code) {
				
			}
			
			@Override
			public void onData(Object object) {
				
			}
		});
	}
}
