/*
 * Builds the account tab: a header that switches between a signed-in panel and a sign-in prompt,
 * plus rows that open the account's other screens. initWidget binds every row to one shared
 * clickListener, which routes by view id and sends guests to LoginActivity for anything that needs
 * an account. onStart calls checkLogin, which refreshes the header from the app's stored user and
 * from a member request that fills in avatar, balance and experience. Logout clears the app's
 * session state and runs checkLogin again, so the header switches without leaving the tab.
 */
package com.selnetra.model.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnetra.R;
import com.selnetra.frame.base.BaseFragment;
import com.selnetra.util.HttpXUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends BaseFragment {
	private RelativeLayout wdsc;
	private RelativeLayout feedBack;
	private RelativeLayout userInfo;
	private RelativeLayout help;
	private RelativeLayout pay;
	private RelativeLayout proj;
	private RelativeLayout order;
	private RelativeLayout comment;
	private Button logout;
	private View includeOrderBar;
	private TextView doing;
	private TextView done;
	/**
	 * includeHeadView holds the avatar and the login button; its Login and NonLogin children are
	 * toggled so exactly one of them is visible.
	 */
	private View includeHeadView;
	private View includeHeadViewLogin;
	private View includeHeadViewNonLogin;

	private ScrollView scroll;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	
	//user head
	private TextView nickView;
	/**
	 * These header views, like nickView, are looked up again on each signed-in checkLogin call
	 * rather than in initWidget, so they stay null until such a call has run.
	 */
	private TextView expView;
	private TextView moneyView;
	private TextView add_mon;
	private ImageView logoImg;
	private Button loginBtn;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		if(imgLoader==null)
			imgLoader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_user_info_logo)
		.showImageForEmptyUri(R.drawable.ic_user_info_logo)
		.showImageOnFail(R.drawable.ic_user_info_logo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setLayoutId(R.layout.fragment_user);
	}

	@Override
	public void initWidget(View view, Bundle savedInstanceState) {
		super.initWidget(view, savedInstanceState);
		// Binding runs only while isInit() is false, so a repeated initWidget call leaves the
		// existing fields and listeners as they are.
		if (!isInit()) {
			wdsc = (RelativeLayout) view.findViewById(R.id.fg_user_wdsc);
			wdsc.setOnClickListener(clickListener);

			feedBack = (RelativeLayout) view.findViewById(R.id.fg_user_feedback);
			feedBack.setOnClickListener(clickListener);

			userInfo = (RelativeLayout) view.findViewById(R.id.fg_user_user_info);
			userInfo.setOnClickListener(clickListener);

			help = (RelativeLayout) view.findViewById(R.id.fg_user_help);
			help.setOnClickListener(clickListener);

			pay = (RelativeLayout) view.findViewById(R.id.fg_user_pay);
			pay.setOnClickListener(clickListener);

			proj = (RelativeLayout) view.findViewById(R.id.fg_user_proj);
			proj.setOnClickListener(clickListener);
			
			order = (RelativeLayout) view.findViewById(R.id.fg_user_order);
			order.setOnClickListener(clickListener);
			
			comment = (RelativeLayout) view.findViewById(R.id.fg_user_user_comment);
			comment.setOnClickListener(clickListener);

			logout = (Button) view.findViewById(R.id.fg_user_logout);
			logout.setOnClickListener(clickListener);

			includeOrderBar = view.findViewById(R.id.fg_user_include_order);

			doing = (TextView) includeOrderBar.findViewById(R.id.view_user_order_doing);
			doing.setOnClickListener(clickListener);

			done = (TextView) includeOrderBar.findViewById(R.id.view_user_order_done);
			done.setOnClickListener(clickListener);
			
			includeHeadView = view.findViewById(R.id.fg_user_include_head);
			includeHeadViewLogin = view.findViewById(R.id.view_user_head_login);
			includeHeadViewNonLogin = view.findViewById(R.id.view_user_head_non_login);

			scroll = (ScrollView) view.findViewById(R.id.fg_user_scroll);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// One listener serves every row, and the case is chosen by the clicked view's id; ids
			// with no case, such as add_mon, fall to default and do nothing.
			switch (arg0.getId()) {
			case R.id.fg_user_wdsc:
				if (getApp().isLogin()) {
					Intent intent = new Intent(getActivity(), FavorActivity.class);
					startActivity(intent);
				}else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			// Feedback, help and the header login button open without a login check; every other
			// destination requires getApp().isLogin().
			case R.id.fg_user_feedback:
				Intent intent = new Intent(getActivity(), FeedBackActivity.class);
				startActivity(intent);
				break;
			case R.id.fg_user_user_info:
				if (getApp().isLogin()) {
					Intent inte = new Intent(getActivity(), UserInfoActivity.class);
					startActivity(inte);
				}else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.fg_user_help:
				Intent in = new Intent(getActivity(), AboutActivity.class);
				startActivity(in);
				break;
			case R.id.fg_user_pay:
				if (getApp().isLogin()) {
					Intent inte = new Intent(getActivity(), TDPayActivity.class);
					// Passes the shown balance as "mon" by stripping the exact prefix that
					// checkLogin writes, so "余   额：￥25.00" becomes "25.00". The two prefix strings
					// must stay identical, and before the member reply arrives the layout's own
					// text is passed unchanged.
					inte.putExtra("mon",moneyView.getText().toString().trim().replace("余   额：￥", ""));
					startActivity(inte);
				}else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.fg_user_proj:
				if (getApp().isLogin()) {
					Intent inte = new Intent(getActivity(), ProjActivity.class);
					startActivity(inte);
				}else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			// Clearing the user, login flag, auto-login flag and message list in the app object,
			// then calling checkLogin, swaps the header to the sign-in prompt; scrolling back to
			// the top brings that prompt into view.
			case R.id.fg_user_logout:
				if(getApp().isLogin()){
					getApp().setUserInfoBean(null);
					getApp().setLogin(false);
					getApp().setAutoLogin(false);
					getApp().getDataPool().setMsgList(null);
					ShowToast("已注销");
					checkLogin();
					scroll.smoothScrollTo(0, 0);
				}
				else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.view_user_head_nl_login:
				Intent loginInte = new Intent(getActivity(), LoginActivity.class);
				startActivity(loginInte);
				break;
			case R.id.view_user_order_doing:
				if(getApp().isLogin()){
					Intent doIn = new Intent(getActivity(), UserOrderActivity.class);
					doIn.putExtra("order_type", UserOrderActivity.DOING);
					startActivity(doIn);
				}
				else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.view_user_order_done:
				if(getApp().isLogin()){
					Intent doIn = new Intent(getActivity(), UserOrderActivity.class);
					doIn.putExtra("order_type", UserOrderActivity.DONE);
					startActivity(doIn);
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.fg_user_order:
				if(getApp().isLogin()){
					Intent doIn = new Intent(getActivity(), UserTaskActivity.class);
					startActivity(doIn);
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.fg_user_user_comment:
				if(getApp().isLogin()){
					Intent doIn = new Intent(getActivity(), UserCommentListActivity.class);
					// Passes the current user's uid, which UserCommentListActivity reads as "uid"
					// to list the reviews of this user.
					doIn.putExtra("uid", getApp().getUserInfoBean().getUid());
					startActivity(doIn);
				}else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		checkLogin();
	}

	private void checkLogin(){
		// Both must hold: a true login flag with no stored user goes to the else branch, which
		// resets the flag to false.
		if (getApp().isLogin() && getApp().getUserInfoBean() != null) {
			includeHeadViewLogin.setVisibility(View.VISIBLE);
			includeHeadViewNonLogin.setVisibility(View.GONE);
			nickView = (TextView) includeHeadViewLogin.findViewById(R.id.view_user_head_login_nick);
			expView = (TextView) includeHeadViewLogin.findViewById(R.id.view_user_head_login_exp);
			moneyView = (TextView) includeHeadViewLogin.findViewById(R.id.view_user_head_login_money);
			logoImg = (ImageView) includeHeadView.findViewById(R.id.view_user_head_logo);
			add_mon = (TextView) includeHeadViewLogin.findViewById(R.id.add_mon);
			add_mon.setOnClickListener(clickListener);
			add_mon.setVisibility(View.GONE);
			System.out.println("--null->"+logoImg);
			// The member request is made only when a uid exists; otherwise only the nickname is
			// filled and the rest keeps the layout's defaults.
			if(getApp().getUserInfoBean().getUid()!=null){
				final BitmapUtils bitmapUtils=new BitmapUtils(getActivity());
				RequestParams params=new RequestParams();
				params.addBodyParameter("uid", getApp().getUserInfoBean().getUid());
				System.out.println("logoImg--"+getApp().getUserInfoBean().getUid());
				HttpXUtils.POST.execute("http://app.sample-host.example//index.php/apiindex/getmember", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							System.out.println("logoImg--"+arg0.result);
							// The reply is expected to be a JSON array whose first object has
							// avatar, money, receiveCredit and publishCredit; a JSONException is
							// printed and stops the updates at the field that failed.
							JSONObject obj = new JSONArray(arg0.result).getJSONObject(0);
							bitmapUtils.display(logoImg, "http://app.sample-host.example//Uploads/avatar/" + obj.optString("avatar"));
							System.out.println("logoImg--"+"http://app.sample-host.example//Uploads/avatar/" + obj.optString("avatar"));
							moneyView.setText("余   额：￥" + obj.getString("money"));
							// Experience is the sum of the two credit fields, so receiveCredit
							// "30" and publishCredit "12" show as 42; both must be integer
							// strings.
							expView.setText("经验值："+(Integer.parseInt(obj.getString("receiveCredit"))+
									Integer.parseInt(obj.getString("publishCredit"))));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			// Shows the nickname, or the phone number when the nickname is null.
			if (nickView != null)
				nickView.setText(getApp().getUserInfoBean().getNickname()!=null?getApp().getUserInfoBean().getNickname():getApp().getUserInfoBean().getPhone());

		} else {
			includeHeadViewLogin.setVisibility(View.GONE);
			includeHeadViewNonLogin.setVisibility(View.VISIBLE);

			loginBtn = (Button) includeHeadView.findViewById(R.id.view_user_head_nl_login);
			loginBtn.setOnClickListener(clickListener);

			// Keeps the app's login flag in line with the sign-in prompt now shown.
			getApp().setLogin(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
