/*
 * Hosts a four-tab main screen: a bottom navigation bar switches fragments in one content
 * container and swaps the action bar's custom view between a search layout (home tab) and a common
 * title layout (other tabs). init loads stored credentials and login settings into the app object,
 * and sets bar, which setContentView and initWidget both use. setContentView adds the home
 * fragment and sets up update, push and sharing; initWidget builds the bars and starts a timer.
 * Each timer tick posts message 100 to the main-thread handler, which fetches the unread message
 * count. onResume registers a login-success receiver and may auto-login, and onDestroy tears down
 * the receiver, timer and player.
 */
package com.selnetra.main;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.LoginAction;
import com.selnetra.action.ShowCountAction;
import com.selnetra.action.ShowMsgCountAction;
import com.selnetra.bean.UserInfoBean;
import com.selnetra.frame.base.BaseAction.onActionBackListener;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.frame.base.BaseFragment;
import com.selnetra.model.dep.AddTDActivity;
import com.selnetra.model.home.HomeFragment;
import com.selnetra.model.home.SearchActivity;
import com.selnetra.model.look.LookFragment;
import com.selnetra.model.msg.MsgFragment;
import com.selnetra.model.user.LoginActivity;
import com.selnetra.model.user.UserFragment;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.PlatformConfig;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

	// 用户登陆广播接收
	public static final String ACTION_LOGIN_SUC = "com.selnetra.action.LOGIN_SUC";

	/**
	 * The custom view on this bar is replaced on tab changes, so the title, search and count
	 * fields below are re-bound whenever the layout is swapped.
	 */
	private ActionBar bar;

	private TextView searchTitle;

	private TextView barTitle;

	private ImageView searchBtn;

	// 标题栏订单统计
	private TextView orderCount;

	/**
	 * The dep button is not a tab: it opens an activity, so it is not in btnNav, btnNavImg or
	 * txts.
	 */
	private LinearLayout btnHome, btnLook, btnDep, btnUser;

	private RelativeLayout btnMsg;

	private ImageView btnHomeImg, btnLookImg, btnMsgImg, btnUserImg;

	/**
	 * Indexed 0 home, 1 look, 2 msg, 3 user; btnNavImg, txts and fragments use the same order.
	 */
	private View[] btnNav;

	private ImageView[] btnNavImg;

	/**
	 * Entries 0–3 are the normal icons and 4–7 the pressed icons for the same tabs, so
	 * changeNavBar uses i or i + 4; selecting tab 2 shows btnNavImgRes[6], ic_navbar_msg_p.
	 */
	private int[] btnNavImgRes = { R.drawable.ic_navbar_home,
			R.drawable.ic_navbar_look, R.drawable.ic_navbar_msg,
			R.drawable.ic_navbar_user, R.drawable.ic_navbar_home_p,
			R.drawable.ic_navbar_look_p, R.drawable.ic_navbar_msg_p,
			R.drawable.ic_navbar_user_p };

	private TextView[] txts;

	// 新消息数量
	private TextView numCount;

	// 各Fragment
	private HomeFragment homeFragment;

	private LookFragment lookFragment;

	private MsgFragment msgFragment;

	private UserFragment userFragment;

	/**
	 * Filled all at once by initFragment the first time changeNavBar finds an empty slot.
	 */
	private BaseFragment[] fragments = new BaseFragment[4];

	/**
	 * selectC colors the selected tab's label and commonC all the others.
	 */
	private int selectC = 0xfff73746, commonC = 0xff666666;

	// 登陆用户信息缓存
	private SharedPreferences sp;

	/**
	 * Null until the first onResume; that null check keeps it registered only once, and onDestroy
	 * unregisters it.
	 */
	private LoginBroadcastReceiver receiver;

	/**
	 * Created during activity construction, so it handles messages on the main thread and
	 * getMsgInfo can update views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100)
				getMsgInfo();
			super.handleMessage(msg);
		}
	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.at_main_navibar_home:
				changeNavBar(0);
				// Only the search layout contains ab_search_title, so the layout is inflated and
				// its fields re-bound only when coming from the common layout; the new count view
				// starts blank, hence the fresh getOrderCount.
				if (bar.getCustomView().findViewById(R.id.ab_search_title) == null) {
					bar.setCustomView(R.layout.ab_search);
					searchTitle = (TextView) bar.getCustomView().findViewById(
							R.id.ab_search_title);
					searchBtn = (ImageView) bar.getCustomView().findViewById(
							R.id.ab_search_btn);
					orderCount = (TextView) bar.getCustomView().findViewById(
							R.id.numcount);
					getOrderCount();
					searchBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(MainActivity.this,
									SearchActivity.class));
						}
					});
				}
				searchTitle.setText("痛点网");
				break;
			case R.id.at_main_navibar_look:
				changeNavBar(1);
				// The common layout is reused as is when it is already the custom view; only its
				// title text changes.
				if (bar.getCustomView().findViewById(R.id.ab_com_title) == null) {
					bar.setCustomView(R.layout.ab_common);
					barTitle = (TextView) bar.getCustomView().findViewById(
							R.id.ab_com_title);
				}
				barTitle.setText("找痛点");
				break;
			case R.id.at_main_navibar_msg:
				// Without a login the tab does not change; the login screen opens instead.
				if (getApp().isLogin()) {
					changeNavBar(2);
					if (bar.getCustomView().findViewById(R.id.ab_com_title) == null) {
						bar.setCustomView(R.layout.ab_common);
						barTitle = (TextView) bar.getCustomView().findViewById(
								R.id.ab_com_title);
					}
					barTitle.setText("消息");
					// Hides the badge when the tab opens; the next timer tick shows it again if
					// the server still reports a non-zero count.
					numCount.setVisibility(View.INVISIBLE);
				} else {
					startActivity(new Intent(MainActivity.this,
							LoginActivity.class));
				}
				break;
			case R.id.at_main_navibar_user:
				changeNavBar(3);
				if (bar.getCustomView().findViewById(R.id.ab_com_title) == null) {
					bar.setCustomView(R.layout.ab_common);
					barTitle = (TextView) bar.getCustomView().findViewById(
							R.id.ab_com_title);
				}
				barTitle.setText("我的");
				break;
			case R.id.at_main_navibar_dep:
				if (getApp().isLogin()) {
					Intent intent = new Intent(MainActivity.this,
							AddTDActivity.class);
					startActivity(intent);
				} else {
					startActivity(new Intent(MainActivity.this,
							LoginActivity.class));
				}
				break;
			}
		}
	};

	/**
	 * The timer runs task on its own background thread, so task only posts a message and leaves
	 * view work to handler.
	 */
	Timer timer = new Timer();

	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 100;
			handler.sendMessage(message);
		}
	};

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = this.getActionBar();
		txts = new TextView[4];
		init();
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Only the home fragment is added up front; the others are added the first time their tab
		// is selected, and initFragment keeps this same instance because it only fills null
		// fields.
		if (homeFragment == null)
			homeFragment = new HomeFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.at_main_content, homeFragment).commit();
		configBar(bar);

		// 友盟应用更新
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		// 友盟推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String registrationId) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						String device_token = registrationId;
						Log.d("device_token", device_token);
						System.out.println(device_token);
					}
				});
			}
		});
		UmengRegistrar.getRegistrationId(this);

		// 友盟分享
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	/**
	 * Binds the search action bar and the inflated navigation bar, which is added to at_main
	 * aligned to the bottom left. It ends by scheduling the timer to fire first after 1000 ms and
	 * then every 2000 ms.
	 */
	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);

		bar.setCustomView(R.layout.ab_search);
		searchTitle = (TextView) bar.getCustomView().findViewById(
				R.id.ab_search_title);
		searchBtn = (ImageView) bar.getCustomView().findViewById(
				R.id.ab_search_btn);
		searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
						SearchActivity.class));
			}
		});

		View navBar = LayoutInflater.from(this).inflate(R.layout.view_navbar,
				null);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.at_main);

		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		rl.addView(navBar, layoutParams);

		btnHome = (LinearLayout) navBar.findViewById(R.id.at_main_navibar_home);
		btnHomeImg = (ImageView) navBar
				.findViewById(R.id.at_main_navibar_home_img);
		btnHome.setOnClickListener(clickListener);

		btnLook = (LinearLayout) navBar.findViewById(R.id.at_main_navibar_look);
		btnLookImg = (ImageView) navBar
				.findViewById(R.id.at_main_navibar_look_img);
		btnLook.setOnClickListener(clickListener);

		btnDep = (LinearLayout) navBar.findViewById(R.id.at_main_navibar_dep);
		btnDep.setOnClickListener(clickListener);

		btnMsg = (RelativeLayout) navBar.findViewById(R.id.at_main_navibar_msg);
		btnMsgImg = (ImageView) navBar
				.findViewById(R.id.at_main_navibar_msg_img);
		btnMsg.setOnClickListener(clickListener);

		btnUser = (LinearLayout) navBar.findViewById(R.id.at_main_navibar_user);
		btnUserImg = (ImageView) navBar
				.findViewById(R.id.at_main_navibar_user_img);
		btnUser.setOnClickListener(clickListener);

		// Home starts with its pressed icon to match the fragment already added; label colors are
		// untouched until the first changeNavBar call.
		btnHomeImg.setImageResource(R.drawable.ic_navbar_home_p);

		// Must run after the button fields above are bound, and after init has created txts.
		initNavBarRes();
		numCount = (TextView) findViewById(R.id.at_main_navibar_msg_count);
		// This comes from the search layout set at the top of this method.
		orderCount = (TextView) getActionBar().getCustomView().findViewById(
				R.id.numcount);
		getOrderCount();

		// 启用定时器来获取消息
		timer.schedule(task, 1000, 2000);
	}

	private void initNavBarRes() {
		btnNav = new View[4];
		btnNav[0] = btnHome;
		btnNav[1] = btnLook;
		btnNav[2] = btnMsg;
		btnNav[3] = btnUser;
		btnNavImg = new ImageView[4];
		btnNavImg[0] = btnHomeImg;
		btnNavImg[1] = btnLookImg;
		btnNavImg[2] = btnMsgImg;
		btnNavImg[3] = btnUserImg;
		txts[0] = (TextView) findViewById(R.id.at_main_navibar_home_txt);
		txts[1] = (TextView) findViewById(R.id.at_main_navibar_look_txt);
		txts[2] = (TextView) findViewById(R.id.at_main_navibar_msg_txt);
		txts[3] = (TextView) findViewById(R.id.at_main_navibar_user_txt);
	}

	/**
	 * Creates only the missing fragments, so any instance already added to the manager keeps its
	 * slot.
	 */
	private void initFragment() {
		if (homeFragment == null)
			homeFragment = new HomeFragment();
		if (lookFragment == null)
			lookFragment = new LookFragment();
		if (msgFragment == null)
			msgFragment = new MsgFragment();
		if (userFragment == null)
			userFragment = new UserFragment();
		fragments[0] = homeFragment;
		fragments[1] = lookFragment;
		fragments[2] = msgFragment;
		fragments[3] = userFragment;
	}

	/**
	 * For each tab, the selected one gets its pressed icon and selectC, is added if it was never
	 * added and is shown if hidden; every other tab gets its normal icon and commonC and is hidden
	 * if visible. Going from home to look hides homeFragment and adds lookFragment, each in its
	 * own committed transaction.
	 */
	private synchronized void changeNavBar(int position) {
		for (int i = 0; i < 4; i++) {
			if (i == position) {
				btnNavImg[i].setImageResource(btnNavImgRes[i + 4]);
				txts[i].setTextColor(selectC);
				// The array is empty before the first tab change; one initFragment call fills all
				// four slots.
				if (fragments[i] == null)
					initFragment();
				if (!fragments[i].isAdded())
					getSupportFragmentManager().beginTransaction()
							.add(R.id.at_main_content, fragments[i]).commit();
				if (fragments[i].isHidden())
					getSupportFragmentManager().beginTransaction()
							.show(fragments[i]).commit();
			} else {
				btnNavImg[i].setImageResource(btnNavImgRes[i]);
				txts[i].setTextColor(commonC);
				if (fragments[i] == null)
					initFragment();
				if (fragments[i].isVisible())
					getSupportFragmentManager().beginTransaction()
							.hide(fragments[i]).commit();
			}
		}
	}

	/**
	 * Auto-login runs only when not logged in, auto-login is enabled, and both the phone and
	 * password that init loaded from preferences are non-null.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 注册接收登录广播
		if (receiver == null) {
			receiver = new LoginBroadcastReceiver();

			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_LOGIN_SUC);
			registerReceiver(receiver, filter);
		}

		// 启动自动登陆
		if (getApp().isLogin() == false && getApp().isAutoLogin()
				&& getApp().getUserTell() != null && getApp().getUserPass() != null)
			autoLogin();
	}

	/**
	 * Reuses the single action instance. The response must be JSON with ordersum and
	 * ordersummoney, shown as "已完成:5 金额:120" for values 5 and 120; any parse failure shows "已完成
	 * :0" instead.
	 */
	private void getOrderCount() {
		if (action == null)
			action = new ShowCountAction();
		action.execute(new onActionBackListener() {

			@Override
			public void onProgress(long progress) {

			}

			@Override
			public void onFailed(int code) {

			}

			@Override
			public void onData(Object object) {
				String code = object.toString().trim();
				orderCount.setVisibility(View.VISIBLE);
				try {
					orderCount.setText("已完成:"
							+ new JSONObject(code).getString("ordersum")
							+ " 金额:"
							+ new JSONObject(code).getString("ordersummoney"));
				} catch (JSONException e) {
					orderCount.setText("已完成 :0");
					e.printStackTrace();
				}
			}
		});
	}

	private ShowCountAction action;

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Receiver, timer and player are each released only if they were created.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			System.out.println("unregisterReceiver");
		}
		if (timer != null)
			timer.cancel();
		if (mp != null)
			mp.release();
	}

	/**
	 * Listens for ACTION_LOGIN_SUC, which autoLogin sends, so the badge updates at once instead of
	 * waiting for the next tick.
	 */
	class LoginBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_LOGIN_SUC.equals(intent.getAction())) {
				System.out.println("login_suc");
				getMsgInfo();
			}
		}
	}

	/**
	 * Returns early when there is no user bean or no uid; the caught NullPointerException covers a
	 * null bean.
	 */
	public void getMsgInfo() {
		try {
			if (getApp().getUserInfoBean().getUid() == null)
				return;
		} catch (NullPointerException e) {
			return;
		}

		ShowMsgCountAction listAction = new ShowMsgCountAction();
		RequestParams params = new RequestParams();
		params.put("uid", getApp().getUserInfoBean().getUid());
		// The reply is a quoted number: "\"0\"" means no new messages, while "\"3\"" has its
		// quotes stripped, shows 3 on the badge and plays the notification sound. Because the
		// timer calls this every two seconds, the sound repeats while the count stays non-zero.
		listAction.execute(params, new onActionBackListener() {
			@Override
			public void onProgress(long progress) {
			}

			@Override
			public void onFailed(int code) {
			}

			@Override
			public void onData(Object object) {
				String code = object.toString().trim();
				if (!"\"0\"".equals(code)) {
					numCount.setVisibility(View.VISIBLE);
					numCount.setText("" + code.replaceAll("\"", ""));
					// 来消息提示音
					try {
						soundRing(MainActivity.this);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Phone and password come from the user_info preferences (null if absent) and the
	 * save-password and auto-login flags from user_setting (false if absent); sp ends pointing at
	 * user_setting.
	 */
	private void init() {
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String tell = sp.getString("user_info_current_user", null);
		String pass = sp.getString("user_info_current_pass", null);

		getApp().setUserTell(tell);
		getApp().setUserPass(pass);

		sp = getSharedPreferences("user_setting", Context.MODE_PRIVATE);
		boolean savePass = sp.getBoolean("use_save_pass", false);
		getApp().setSavePass(savePass);
		boolean autuLogin = sp.getBoolean("use_auto_login", false);
		getApp().setAutoLogin(autuLogin);
	}

	// 自动登陆
	private void autoLogin() {
		// Sends the stored phone and password. The reply "0" means failure, "2" a blacklisted
		// user, and text starting with "{" a user JSON; anything else is reported as an error.
		LoginAction action = new LoginAction();
		RequestParams params = new RequestParams();
		params.put("phone", getApp().getUserTell());
		params.put("pwd", getApp().getUserPass());
		action.execute(params, new onActionBackListener() {

			@Override
			public void onProgress(long progress) {

			}

			@Override
			public void onFailed(int code) {

			}

			@Override
			public void onData(Object object) {
				String msg = ((String) object).trim();
				if ("0".equals(msg)) {
					ShowToast("自动登陆失败");
				} else if (msg.startsWith("{")) {
					Gson gson = new Gson();
					UserInfoBean bean = gson.fromJson(msg, UserInfoBean.class);
					// On success the bean and login flag are stored before the broadcast, so
					// getMsgInfo in the receiver can read the uid.
					if (bean != null) {
						ShowToast("自动登陆成功");
						getApp().setUserInfoBean(bean);
						getApp().setLogin(true);
						Intent intent = new Intent(ACTION_LOGIN_SUC);
						sendBroadcast(intent);
					}
				} else if ("2".equals(msg)) {
					ShowToast("黑名单用户");
				} else
					ShowToast("自动登陆错误");
			}
		});
	}

	// 提示音播放器，每次复用，销毁时释放
	private MediaPlayer mp;

	/**
	 * One player is reused for every sound. reset returns it to the idle state so setDataSource
	 * can accept the default notification URI again after an earlier play; prepare blocks until
	 * ready. Errors go to getMsgInfo, which only prints them.
	 */
	private void soundRing(Context context)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		if (mp == null)
			mp = new MediaPlayer();
		mp.reset();
		mp.setDataSource(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		mp.prepare();
		mp.start();
	}

}
