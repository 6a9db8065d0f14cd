/*
 * Lets the signed-in user rate and review another user, optionally tied to an order. init and
 * initWidget read the order id, target user id and type from the Intent, and a "flag" type hides
 * the time and quality rows. The submit listener needs a nonzero star rating, posts the review
 * through a lazily created CommentAddAction, and acts on the server's "0" or "1" reply, closing
 * the screen on success.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.CommentAddAction;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.util.StringUtil;

public class UserCommentActivity extends BaseActivity {

	private ActionBar bar;
	private ImageView btnBack;
	private TextView abTitle;
	
	private RatingBar mark;
	private EditText input;
	private Button submit;
	private RelativeLayout time;
	private RelativeLayout quality;
	private String type;
	
	private CommentAddAction action;
	
	private String ddid;//订单id
	private String bpfrid;//对方用户id
	/**
	 * Sent as the evaluate parameter; it stays "0" unless initWidget sees type "flag", which
	 * switches it to "1".
	 */
	private String evaluate="0";
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();
		ddid = getIntent().getStringExtra("ddid");
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_comment);
		configBar(bar);
	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) bar.getCustomView().findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Both extras may be absent; a missing type leaves the full form shown and evaluate at
		// "0".
		bpfrid = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		abTitle.setText("评论");
		
		mark = (RatingBar) findViewById(R.id.at_comment_mark);
		input = (EditText) findViewById(R.id.at_comment_content);
		submit = (Button) findViewById(R.id.at_comment_submit);
		submit.setOnClickListener(clickListener);
		
		time = (RelativeLayout) findViewById(R.id.at_comment_time);
		quality = (RelativeLayout) findViewById(R.id.at_comment_quality);
		
		// Putting the constant first keeps a null type from throwing.
		if ("flag".equals(type)) {
			time.setVisibility(View.GONE);
			quality.setVisibility(View.GONE);
			this.evaluate="1";
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			String content = input.getText().toString();
			// An untouched RatingBar reports 0.0, so nothing is sent until a star value is chosen;
			// the typed text may be empty.
			if (mark.getRating() == 0.0f) {
				ShowToast("请评分");
			}else {
				// Created on the first valid submit and reused for later taps.
				if (action==null) {
					action = new CommentAddAction();
				}
				RequestParams params = new RequestParams();
				// Needs a logged-in user: pfrid is the reviewer's uid from the app's stored user
				// info, and pfzs is the star value as a float.
				params.put("pfrid", getApp().getUserInfoBean().getUid());
				params.put("bpfrid", bpfrid);
				params.put("orderid", ddid);
				params.put("pfcontent", content);
				params.put("evaluate", evaluate);
				params.put("pfzs", mark.getRating());
				action.execute(params, new BaseAction.onActionBackListener() {
					
					@Override
					public void onProgress(long progress) {
					}
					
					@Override
					public void onFailed(int code) {
					}
					
					@Override
					public void onData(Object object) {
						String strs = ((String)object).trim();
						// The reply is trimmed before comparison; any text other than "0" or "1"
						// shows nothing and leaves the screen open.
						if ("0".equals(strs)) {
							ShowToast("添加失败");
						}else if("1".equals(strs)){
							ShowToast("添加成功");
							// With an order id, the caller gets it back under "id" in the result
							// Intent before the screen closes; without one the screen just
							// finishes.
							if (StringUtil.isNull(ddid)) {
								finish();
							}else {
								Intent in = new Intent();
								in.putExtra("id", ddid);
								setResult(RESULT_CANCELED,in );
								finish();
							}
						}
					}
				});
			}
		}
	};
}
