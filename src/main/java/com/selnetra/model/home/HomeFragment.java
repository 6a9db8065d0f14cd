/*
 * Builds the home screen: an ad pager that turns by itself, a pager of type pages, and a list that
 * switches among four tabs (hot, urgent, nearby, new), all inside a pull-to-refresh scroll view.
 * Each tab's data comes from its own action and is cached both in a field and in the app's data
 * pool. A Handler redraws the list from the pool for whichever tab targetUpdate names. A
 * background thread posts ticks to a second Handler that advances the ad pager while isCycle is
 * true, and a scroll listener moves the ad pager and the tab bar between scrolling and fixed
 * containers so they stick below the action bar.
 */
package com.selnetra.model.home;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.internal.PullScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.selnetra.R;
import com.selnetra.action.HomeAdAction;
import com.selnetra.action.HomeTypeAction;
import com.selnetra.action.HotTdAction;
import com.selnetra.action.NearbyTdAction;
import com.selnetra.action.NewTdAction;
import com.selnetra.action.UrgentTdAction;
import com.selnetra.bean.HomeAdBean;
import com.selnetra.bean.HomeTdBean;
import com.selnetra.bean.HomeTypeBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseFragment;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.model.user.LoginActivity;
import com.selnetra.util.StringUtil;
import com.selnetra.util.SysUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @title 首页Fragment
 */
public class HomeFragment extends BaseFragment {

	/** 刷新数据标识：热门挺单 */
	static final int UPDATE_HOT = 0;
	/** 刷新数据标识：加急挺 */
	static final int UPDATE_URGENT = 1;
	/** 刷新数据标识：附近挺单 */
	static final int UPDATE_NEARBY = 2;
	/** 刷新数据标识：最新挺单 */
	static final int UPDATE_NEW = 3;

	/** 供页刷新标识 */
	private int targetUpdate = UPDATE_HOT;
	/** 点击显示的小圆点所对应页面的编号 */
	private int targetPos = 0;

	/** 类型标题栏 */
	private ViewPager typePager;

	/** 用于跟新标题的小圆点线性布局 */
	private ViewGroup viewGroup;
	/** 广播小圆点数组 */
	private ImageView[] dots;
	/** 广告页面显示 */
	private ViewPager viewPager;

	/** 广告栏循环，参数 */
	private boolean isCycle = true;
	/** 页面销毁后停止轮播线程 */
	private volatile boolean isDestroy = false;
	/**
	 * Docking state of the tab bar: isScroll true means indicatorView sits in inviScroll, and
	 * isFresh or isFreshScroll asks changedListener to move it once when a threshold is crossed.
	 */
	private boolean isFresh = true;
	private boolean isFreshScroll = true;
	private boolean isScroll = true;

	/** 滚动页面 */
	PullScrollView pullScrollView;

	/** 热门信息ListView */
	private ListView listView;

	/** 执行内容部分 */
	private View indicatorView;
	/** 供动态切换视图 */
	private FrameLayout inviView;
	/**
	 * Container inside the scroll content where the tab bar sits until it docks into inviView.
	 */
	private FrameLayout inviScroll;

	/** 动态加载广告页 */
	private View includePager;
	/**
	 * Fixed container that receives includePager once the ad area scrolls under the action bar.
	 */
	private FrameLayout pagerView;
	/**
	 * Container inside the scroll content that holds includePager at first.
	 */
	private FrameLayout pagerScroll;

	/** 选择位置 */
	private int toolBarPos = 0;

	/** mDialog */
	private ProgressDialog dialog;

	/**
	 * Created in init and started there; stopped by MyLocationListener after its first fix and
	 * again in onDestroy.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	
	/** ACTION广告 */
	HomeAdAction adAction;
	/** ACTION挺单类型 */
	HomeTypeAction typeAction;
	/** ACTION获取热门数据 */
	HotTdAction hotTdAction;
	/** ACTION获取加急数据 */
	UrgentTdAction urgentTdAction;
	/** ACTION获取附近数据 */
	NearbyTdAction nearbyTdAction;
	/** ACTION获取最新数据 */
	NewTdAction newTdAction;
	
	/** （热门/加急/附近/最新）数据 */
	List<HomeTdBean> tdLists, utdLists,nbtdLists,ntdLists;
	/** 用于显示当前（热门/加急/附近/最新） */
	List<HomeTdBean> ctdLists;
	/** 类型数据 */
	List<HomeTypeBean> typeLists;
	/** AD数据 */
	List<HomeAdBean> lists;
	
	/** 系统默认头像 */
	private ImageLoader imgLoader;
	/**
	 * Stub, empty-URI and failure images plus memory and disk caching, used for avatars loaded
	 * from the network.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Its refreshing state is ended by stopRefresh once all four tab requests have reported back.
	 */
	private PullToRefreshScrollView pullToRefreshScrollView;
	/** 热门挺单适配器 */
	private HotAdapter adapter;
	
	/** 显示TOP广告的*/
	private List<View> adViews;
	/**
	 * Separate ImageLoader reference used only by setPagerData for the ad images.
	 */
	private ImageLoader imageLoader;
	
	/** 刷新标识(是否结束加载 ) */
	private boolean isHotFinishCon = false,
					isUrgentFinishCon = false,
					isNearbyFinishCon = false,
					isNewFinishCon = false;

	@Override
	public void init(Bundle savedInstanceState) {
		// Runs before initWidget, so the dialog and location client exist by the time data is
		// first requested.
		super.init(savedInstanceState);
		// Filled by setPagerData; the carousel handler reads its size to decide when to wrap
		// around.
		adViews = new ArrayList<View>();
		
		// The null checks keep the loader and dialog from being rebuilt if init runs again.
		if (imgLoader == null) {
			imgLoader = ImageLoader.getInstance();
		}
		options = new DisplayImageOptions.Builder()
         .showStubImage(R.drawable.ic_user_auth_imgbg)          //设置图片下载期间显示的图片
         .showImageForEmptyUri(R.drawable.ic_user_auth_imgbg)  //设置图片Uri为空或是错误的时候显示的图片
         .showImageOnFail(R.drawable.ic_user_auth_imgbg)       //设置图片加载或解码过程中发生错误显示的图片      
         .cacheInMemory(true)                     //设置下载的图片是否缓存内存中
         .cacheOnDisc(true)                      //设置下载的图片是否缓存SD卡中  
         .build();  
		
		/** dialog */
		if (dialog == null) {
			// Shown in initWidget after the first hot request, and dismissed by stopRefresh once
			// the hot request has finished.
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("加载数据中");
			dialog.setCancelable(true);
		}
		//声明LocationClient类
		mLocationClient = new LocationClient(getActivity());
		//注册监听函数
		mLocationClient.registerLocationListener(myListener);
		//配置定位SDK参数
		initLocation();
		//开启定位
		mLocationClient.start();
	}
	/**
	 * @Title initLocation
	 * @Description  配置定位SDK参数
	 */
	private void initLocation(){
	// Must run before mLocationClient.start() so these options apply. Scan span 0 asks for a
	// single fix, which MyLocationListener stores in the app for getNearbyTdInfo.
	LocationClientOption option = new LocationClientOption();
	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
	option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
	option.setScanSpan(0);//可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
	option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
	option.setOpenGps(true);//可选，默认false,设置是否使用gps
	option.setLocationNotify(true);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
	option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
	option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
	option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
	option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
	option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
	mLocationClient.setLocOption(option);
	}
	
	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		// Layout that holds every view id looked up in initWidget.
		setLayoutId(R.layout.fragment_home);
	}

	@Override
	public void initWidget(View view, Bundle savedInstanceState) {
		super.initWidget(view, savedInstanceState);
		// isInit() guards the whole block, so listeners are registered and views added to
		// containers only once.
		if (!isInit()) {/* 防止重复初始化 */
			/** 获取PULLLIST给ScrollView */
			pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.fg_home_scroll);
			/** 注册监听 */
			pullToRefreshScrollView.setOnRefreshListener(onRefreshListener);
			
			// The inner scroll view is kept so tdHandler can scroll back to the top after each
			// redraw and changedListener receives scroll offsets.
			pullScrollView = pullToRefreshScrollView.getRefreshableView();
			pullScrollView.setOnScrollChangedListener(changedListener);
			pullScrollView.smoothScrollTo(0, 0);
			/** 热门挺单List */
			listView = (ListView) view.findViewById(R.id.fg_home_hot_list);
			/** 获取广告视图 */
			pagerView = (FrameLayout) view.findViewById(R.id.fg_home_adview);
			pagerScroll = (FrameLayout) view.findViewById(R.id.fg_home_adview_scroll);
			/** 加载广告布局 */
			includePager = LayoutInflater.from(getActivity()).inflate(R.layout.view_pagerview,
					null);
			// The ad pager starts inside the scrolling content; changedListener later moves it
			// between pagerScroll and pagerView.
			pagerScroll.addView(includePager);
			
			/** PAGER切换 */
			viewPager = (ViewPager) includePager.findViewById(R.id.view_pgview_pager);
			/** 广播状态小圆点 */
			viewGroup = (ViewGroup) includePager.findViewById(R.id.view_pgview_viewgroup);
			/** 给广播视图做监听 */
			viewPager.setOnPageChangeListener(new PagerChangeListener());
			/** 触摸视图的时候，不上下自动滚动 */
			viewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// DOWN and MOVE pause the carousel thread and UP resumes it, so a finger on
					// the ads is not fought by automatic page turns.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isCycle = false;
						break;
					case MotionEvent.ACTION_UP:
						isCycle = true;
						break;
					case MotionEvent.ACTION_MOVE:
						isCycle = false;
						break;
					default:
						isCycle = true;
						break;
					}
					// Returning false leaves the event to the ViewPager, so manual swiping still
					// works.
					return false;
				}
			});
			
			/** 获取广告数据 */
			try {
				// setPagerData is asynchronous, so the carousel thread may tick before ads arrive;
				// with adViews still empty the handler just keeps targetPos at 0.
				setPagerData();
				changePagerPos();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			/** 获取类型数据 */
			try {
				// Failures here only print a stack trace, so the hot list request below still
				// runs.
				getHomeTypeInfo();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			/** 请求热门信息 */
			try {
				// Fills the list for the default tab; the dialog shown next stays up until this
				// request reports back.
				getHotTdInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			/** 显示 */
			dialog.show();

			/** 获取TYPE的布局 */
			typePager = (ViewPager) view.findViewById(R.id.fg_home_type_pager);

			/** 获取动态视图的显示，用于切换 */
			inviScroll = (FrameLayout) view.findViewById(R.id.fg_home_indiview_scroll);
			inviView = (FrameLayout) view.findViewById(R.id.fg_home_indiview);
			/** 添加视图 */
			indicatorView = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_home_execute_bar, null);
			// The tab bar starts in the scrolling container, just as the ad pager does.
			inviScroll.addView(indicatorView);

			// Must follow the inflation of indicatorView, since initToolBar looks up all its views
			// inside it.
			initToolBar(view);

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clearing the four caches makes each get*TdInfo below skip its cached branch and go to
		// the network, so the list is fresh each time the fragment starts.
		tdLists = null;
		utdLists = null;
		nbtdLists = null;
		ntdLists = null;
		ctdLists = null;
		
		/** 请求所有挺单信息 */
		try {
			getHotTdInfo();
			getUrgentTdInfo();
			getNearbyTdInfo();
			getNewTdInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**判断回调的刷新是否都已经完成 */
	private synchronized void stopRefresh(){
		// Each tab request sets its flag before calling here, so the refresh spinner stops only
		// after the last of the four finishes, whether it succeeded or failed.
		if(isHotFinishCon && isUrgentFinishCon && isNearbyFinishCon && isNewFinishCon){
			/** 当各个请求都完成的时候就停止刷新属性 */
			if(pullToRefreshScrollView.isRefreshing()){
				pullToRefreshScrollView.onRefreshComplete();
			}
			/** 当各个请求都完成的时候发送消息 */
			tdHandler.sendEmptyMessage(targetUpdate);
		}
		// The dialog depends only on the hot request, because that is the one started together
		// with dialog.show() in initWidget.
		if(isHotFinishCon && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/** 刷新监听 */
	private PullToRefreshBase.OnRefreshListener<PullScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<PullScrollView>(){
		@Override
		public void onRefresh(PullToRefreshBase<PullScrollView> refreshView) {
			// Same as onStart: clearing the caches forces all four requests back to the network.
			tdLists = null;utdLists = null;nbtdLists = null;ntdLists = null;ctdLists = null;
			/** 刷新数据 */
			try {
				getHotTdInfo();getUrgentTdInfo();getNearbyTdInfo();getNewTdInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/** 初始化视图 */
	private void initToolBar(View view) {
		// Index i in toolTs and toolVs matches the tab position passed to changeToolBar and the
		// UPDATE_* value for that tab.
		tool1 = (LinearLayout) indicatorView.findViewById(R.id.view_home_exe_1);
		tool1.setOnClickListener(clickListener2);
		tool2 = (LinearLayout) indicatorView.findViewById(R.id.view_home_exe_2);
		tool2.setOnClickListener(clickListener2);
		tool3 = (LinearLayout) indicatorView.findViewById(R.id.view_home_exe_3);
		tool3.setOnClickListener(clickListener2);
		tool4 = (LinearLayout) indicatorView.findViewById(R.id.view_home_exe_4);
		tool4.setOnClickListener(clickListener2);
		toolTs = new TextView[4];
		tool1t = (TextView) indicatorView.findViewById(R.id.view_home_exe_1_txt);
		toolTs[0] = tool1t;
		tool2t = (TextView) indicatorView.findViewById(R.id.view_home_exe_2_txt);
		toolTs[1] = tool2t;
		tool3t = (TextView) indicatorView.findViewById(R.id.view_home_exe_3_txt);
		toolTs[2] = tool3t;
		tool4t = (TextView) indicatorView.findViewById(R.id.view_home_exe_4_txt);
		toolTs[3] = tool4t;
		toolVs = new View[4];
		tool1v = indicatorView.findViewById(R.id.view_home_exe_1_v);
		toolVs[0] = tool1v;
		tool2v = indicatorView.findViewById(R.id.view_home_exe_2_v);
		toolVs[1] = tool2v;
		tool3v = indicatorView.findViewById(R.id.view_home_exe_3_v);
		toolVs[2] = tool3v;
		tool4v = indicatorView.findViewById(R.id.view_home_exe_4_v);
		toolVs[3] = tool4v;
	}

	/** 改变视图 */
	private void changeToolBar(int pos) {
		// Highlights only the selected tab. For example, pos 2 gives the third text and underline
		// the 0xFFF93446 colour, and the other three get 0xFF333333 text with a white underline.
		toolBarPos = pos;
		int len = toolTs.length;
		for (int i = 0; i < len; i++) {
			if (i == pos) {
				toolTs[i].setTextColor(0xFFF93446);
				toolVs[i].setBackgroundColor(0xFFF93446);
			} else {
				toolTs[i].setTextColor(0xFF333333);
				toolVs[i].setBackgroundColor(Color.WHITE);
			}
		}
	}

	/** 获取最新数据 */
	protected void getNewTdInfo() throws Exception {
		// The four get*TdInfo methods share one pattern: clear the finished flag, use the cached
		// list if present, otherwise request it and set the flag in either callback.
		isNewFinishCon = false;
		if(ntdLists != null){
			ctdLists = ntdLists;
			// The message code is the currently selected tab, not necessarily this one, so
			// tdHandler redraws whatever the user is viewing.
			tdHandler.sendEmptyMessage(targetUpdate);
			isNewFinishCon = true;
			stopRefresh();
		}else{
			if (newTdAction == null) {
				newTdAction = new NewTdAction();
			}
			newTdAction.execute(new BaseAction.onActionBackListener() {
				
				@Override
				public void onProgress(long progress) {
					
				}
				
				@Override
				public void onFailed(int code) {
					isNewFinishCon = true;
					stopRefresh();
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onData(Object object) {
					isNewFinishCon = true;
					if (object != null) {
						// The list goes into the data pool as well, because tdHandler reads from
						// the pool rather than from these fields.
						ntdLists = (List<HomeTdBean>) object;
						if (ntdLists != null) {
							ctdLists = ntdLists;
						}
						getApp().getDataPool().setNtdLists((ntdLists));
						tdHandler.sendEmptyMessage(targetUpdate);	
						stopRefresh();
					}
				}
			});
		}
	}
	
	/** 获取附近数据 */
	protected void getNearbyTdInfo() {
		isNearbyFinishCon = false;
		if(nbtdLists != null){
			ctdLists = nbtdLists;
			tdHandler.sendEmptyMessage(targetUpdate);	
			isNearbyFinishCon = true;
			stopRefresh();
		}else{
			if (nearbyTdAction == null) {
				nearbyTdAction = new NearbyTdAction();
			}
			// Location parameters for the nearby request.
			RequestParams params = new RequestParams();
			if(getApp().getLocation() != null){
				// Longitude is sent under "cityid" and latitude under "areaid".
				params.put("cityid", getApp().getLocation().getLongitude());
				params.put("areaid", getApp().getLocation().getLatitude());
			}else{
				// Without a stored location, random values are sent: "cityid" falls in 120.51 to
				// 122.12 and "areaid" in 30.40 to 31.53.
				params.put("cityid", 120.51 + Math.random() * 1.61);
				params.put("areaid", 30.40 + Math.random() * 1.13);
			}
			nearbyTdAction.execute(params, new BaseAction.onActionBackListener() {
				
				@Override
				public void onProgress(long progress) {
					
				}
				
				@Override
				public void onFailed(int code) {
					isNearbyFinishCon = true;
					stopRefresh();
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onData(Object object) {
					isNearbyFinishCon = true;
					if (object != null) {
						nbtdLists = (List<HomeTdBean>) object;
						if (nbtdLists != null) {
							ctdLists = nbtdLists;
						}
						getApp().getDataPool().setNbtdLists(nbtdLists);
						tdHandler.sendEmptyMessage(targetUpdate);
						stopRefresh();
					}
				}
			});
		}
		
	}

	/** 获取加急信息 */
	protected void getUrgentTdInfo() throws Exception {
		isUrgentFinishCon = false;
		if(utdLists != null){
			ctdLists = utdLists;
			tdHandler.sendEmptyMessage(targetUpdate);	
			isUrgentFinishCon = true;
			stopRefresh();
		}else{
			if (urgentTdAction == null) {
				urgentTdAction = new UrgentTdAction();
			}
			urgentTdAction.execute(new BaseAction.onActionBackListener() {
				
				@Override
				public void onProgress(long progress) {
					
				}
				
				@Override
				public void onFailed(int code) {
					isUrgentFinishCon = true;
					stopRefresh();
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onData(Object object) {
					isUrgentFinishCon = true;
					if (object != null) {
						utdLists = (List<HomeTdBean>) object;
						if (utdLists != null) {
							ctdLists = utdLists;
						}
						getApp().getDataPool().setUtdLists(utdLists);
						tdHandler.sendEmptyMessage(targetUpdate);
						stopRefresh();
					}
				}
			});	
		}
	}
	/**
	 * Receives the single fix requested in initLocation.
	 */
	public class MyLocationListener implements BDLocationListener {

	    @Override
	    public void onReceiveLocation(BDLocation location) {
	    	// Stores the fix in the app for later nearby requests, then stops the client so no
	    	// more updates arrive.
	    	getApp().setLocation(location);
	    	mLocationClient.stop();
	    }

	}
	/** 获取热门挺单信息 */
	private void getHotTdInfo() throws Exception {
		isHotFinishCon = false;
		// A cached list is redrawn right away and marked finished, without a network call.
		if(tdLists != null){
			ctdLists = tdLists;
			tdHandler.sendEmptyMessage(targetUpdate);	
			isHotFinishCon = true;
			stopRefresh();
		}else{
			if (hotTdAction == null) {
				hotTdAction = new HotTdAction();
			}
			hotTdAction.execute(new BaseAction.onActionBackListener() {
	
				@Override
				public void onProgress(long progress) {
	
				}
	
				@Override
				public void onFailed(int code) {
					isHotFinishCon = true;
					stopRefresh();
				}
	
				@SuppressWarnings("unchecked")
				@Override
				public void onData(Object object) {
					isHotFinishCon = true;
					if (object != null) {
						tdLists = (List<HomeTdBean>) object;
	
						if (tdLists != null) {
							ctdLists = tdLists;
						}
						getApp().getDataPool().setTdLists(tdLists);
						tdHandler.sendEmptyMessage(targetUpdate);	
						stopRefresh();
					}
				}
			});
		}
	}

	/** 响应动作：切换 */
	private View.OnClickListener clickListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tab click updates the highlight, sets targetUpdate, then fetches that tab's
			// data, which comes from the cache when the list is already loaded.
			switch (v.getId()) {
			case R.id.view_home_exe_1:
				/** 选择热门 */
				changeToolBar(0);
				// Set before fetching, so the repaint message and the adapter's distance column
				// use the new tab.
				targetUpdate = UPDATE_HOT;
				try {
					getHotTdInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.view_home_exe_2:
				/** 选择加急 */
				changeToolBar(1);
				targetUpdate = UPDATE_URGENT;
				try {
					getUrgentTdInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.view_home_exe_3:
				/** 选择附近 */
				changeToolBar(2);
				targetUpdate = UPDATE_NEARBY;
				try {
					getNearbyTdInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.view_home_exe_4:
				/** 选择最新 */
				changeToolBar(3);
				targetUpdate = UPDATE_NEW;
				try {
					getNewTdInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			
			/** 避免进行切换时无法进行点击列表的问题 */
			if (listView.getOnItemClickListener() == null) {
				listView.setOnItemClickListener(itemClickListener);
			}
		}
	};

	/** 处理挺单信息 */
	private Handler tdHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the tab that was selected when the message was sent; the list for
			// it is read from the data pool.
			switch (msg.what) {
			case UPDATE_HOT:
				ctdLists = getApp().getDataPool().getTdLists();
				if (ctdLists != null) {
					// Passes the current targetUpdate together with the message's tab, so
					// updateTdinfo can tell whether the tab changed while the message was waiting.
					updateTdinfo(ctdLists, targetUpdate,UPDATE_HOT);
				} else {
					// Returning here skips the scroll to the top while the pool has no list for
					// that tab yet.
					return;
				}
				break;
			case UPDATE_URGENT:
				ctdLists = getApp().getDataPool().getUtdLists();
				if (ctdLists != null) {
					updateTdinfo(ctdLists, targetUpdate,UPDATE_URGENT);
				} else {
					return;
				}
				break;
			case UPDATE_NEARBY:
				ctdLists = getApp().getDataPool().getNbtdLists();
				if (ctdLists != null) {
					updateTdinfo(ctdLists, targetUpdate,UPDATE_NEARBY);
				} else {
					return;
				}
				break;
			case UPDATE_NEW:
				ctdLists = getApp().getDataPool().getNtdLists();
				if (ctdLists != null) {
					updateTdinfo(ctdLists, targetUpdate,UPDATE_NEW);
				} else {
					return;
				}
				break;

			default:
				break;
			}
			/** 设置ScrollView的位置 */
			pullScrollView.smoothScrollTo(0, 0);
		}

	};

	/** 点击的自定义监听命名 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Users who are not logged in go to LoginActivity. Otherwise the id and participant
			// count of the row are read from ctdLists at the clicked position and passed to the
			// detail screen.
			if (getApp().isLogin()) {
				if (ctdLists != null) {
					Intent intent = new Intent(getActivity(), TDDetailActivity.class);
					intent.putExtra("id",ctdLists.get(position).getId());/** 获取传递位置 */
					intent.putExtra("type", "add");
					intent.putExtra("shul", ctdLists.get(position).getCantuannum());/** 传递参团数量 */
					startActivity(intent);
				} else {
					ShowToast("等待数据刷新");
				}
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		}
	};

	/** 加载数据 */
	private void updateTdinfo(List<HomeTdBean> ctdLists, int target,int type) {
		// The scroll offsets default to 0,0, so the list is reset to the top unless the branch
		// below keeps them.
		int x = 0;
		int y = 0;
		// The first call creates the adapter with this list; later calls swap the data in place.
		if (adapter == null) {
			adapter = new HotAdapter(ctdLists);
			listView.setAdapter(adapter);
		}else{
			// If the message's tab still matches the selected tab, the current offsets are kept;
			// otherwise x and y stay 0 and the list jumps to the top.
			if(target == type){/** 保持当前页面的滚动位置在刷新时不变，但是当执行的为刷新动作时，则进行重置 */
				x = listView.getScrollX();
				y = listView.getScrollY();
				System.out.println("x:"+x+"/y:"+y);
			}
			adapter.setData(ctdLists);
			/** 设置ListView的位置 */
			listView.scrollTo(x, y);
		}
		if (listView.getOnItemClickListener() == null) {
			listView.setOnItemClickListener(itemClickListener);
		}
		
	}

	/** 适配器 */
	class HotAdapter extends BaseAdapter {

		/**
		 * Replaced by setData on every redraw; tdHandler passes only non-null lists.
		 */
		private List<HomeTdBean> hotList;

		public HotAdapter(List<HomeTdBean> hotList) {
			this.hotList = hotList;
		}

		/** 改变List为最新的List */
		public void setData(List<HomeTdBean> hotList) {
			this.hotList = hotList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return hotList.size();
		}

		@Override
		public Object getItem(int position) {
			// Item clicks read ctdLists directly by position, so getItem and getItemId are not
			// used for them.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.adapter_list_home_hot, null);

				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.adp_list_home_img);
				holder.click = (TextView) convertView.findViewById(R.id.adp_list_home_click);
				holder.endTime = (TextView) convertView.findViewById(R.id.adp_list_home_endtime);
				holder.money = (TextView) convertView.findViewById(R.id.adp_list_home_money);
				holder.title = (TextView) convertView.findViewById(R.id.adp_list_home_title);
				holder.nick = (TextView) convertView.findViewById(R.id.adp_list_home_nick);
				holder.juli = (TextView) convertView.findViewById(R.id.adp_list_home_juli);
				holder.jiedan = (TextView) convertView.findViewById(R.id.adp_list_home_join);
				holder.cantuan = (TextView) convertView.findViewById(R.id.adp_list_home_ct);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (hotList.get(position).getAvatar() != null) {
				
				String imageurl = "http://app.host.example//Uploads/avatar/" + hotList.get(position).getAvatar();
				final File imagepath = DiskCacheUtils.findInCache(imageurl, imgLoader.getDiskCache());
				
				if (imagepath != null) {
					imgLoader.displayImage("file://" + imagepath.getPath(), holder.img);
				} else {
					imgLoader.displayImage(imageurl, holder.img, options);
				}
			} else {
				// A null URI makes the loader show the options' empty-URI image, which also clears
				// any avatar left in a recycled row.
				imgLoader.displayImage(null, holder.img, options);
			}
			holder.click.setText(hotList.get(position).getClick()==null?"0":hotList.get(position).getClick());// 点击数量
			holder.endTime.setText("截止日期：" + hotList.get(position).getEndtime());// 截止时间
			holder.money.setText(
					hotList.get(position).getYusuan() == null 
						? "￥0" 
						:"￥" + hotList.get(position).getYusuan());// 人均费用
			holder.title.setText(hotList.get(position).getDescription());// 描述
			String nicName = hotList.get(position).getNickname();
			// When the nickname is null or empty, the phone number is shown after
			// StringUtil.replaceTell.
			if (nicName != null && !"".equals(nicName)) {
				holder.nick.setText(nicName);
			} else {
				holder.nick.setText(StringUtil.replaceTell(hotList.get(position).getPhone()));
			}
			// The distance column is shown only on the nearby tab and only when the item has a
			// distance; targetUpdate is read when the row is bound.
			if(targetUpdate == UPDATE_NEARBY){
				if (StringUtil.isNotNull(hotList.get(position).getJuli())) {
					holder.juli.setVisibility(View.VISIBLE);
					holder.juli.setText("距离：" + StringUtil.getDistance(hotList.get(position).getJuli()));// 距离
				} else {
					holder.juli.setVisibility(View.GONE);
				}
			}else{
				holder.juli.setVisibility(View.GONE);
			}
			holder.jiedan.setText(hotList.get(position).getJiarunum()==null?"0":hotList.get(position).getJiarunum());// 接单数量
			holder.cantuan.setText(hotList.get(position).getCantuannum()==null?"0":hotList.get(position).getCantuannum());// 挺团数量
			
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView click, title, endTime, money, nick, juli, jiedan, cantuan, addr;
		}
	}


	/*************************************			TYPE			**************************************/

	/** 跳转Activity */
	private void intentToTypeActivity(String name) {
		// Opens ShowTypeActivity and passes the given name as "type_name".
		Intent intent = new Intent(getActivity(), ShowTypeActivity.class);
		intent.putExtra("type_name", name);
		startActivity(intent);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the ad carousel that onStop paused.
		isCycle = true;
	}

	private void getHomeTypeInfo() throws Exception {
		if (typeAction == null) {
			typeAction = new HomeTypeAction();
		}
		// Failures are ignored, so the type pager stays without an adapter. On success the list is
		// stored in the app before the pager gets a new TypeAdapter.
		typeAction.execute(new BaseAction.onActionBackListener() {

			@Override
			public void onProgress(long progress) {

			}

			@Override
			public void onFailed(int code) {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onData(Object object) {
			    
				if (object != null) {
					typeLists = (ArrayList<HomeTypeBean>) object;
					// getApp() may be null if the result arrives when the fragment is not
					// attached, in which case nothing is shown.
					if(typeLists != null && getApp() != null){
					    getApp().setTypeLists(typeLists);
						typePager.setAdapter(new TypeAdapter(getChildFragmentManager()));
					}
				}
			}
		});
	}


	class TypeAdapter extends FragmentPagerAdapter {

		public TypeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new TypeFragment built from its position; getCount fixes the page
			// count at 3, whatever the size of typeLists.
			return new TypeFragment(position);
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

	/*************************************			AD			**************************************/
	/** 加载网络上的广告信息 */
	private void setPagerData() {
		if (adAction == null) {
			adAction = new HomeAdAction();
		}
		// Builds one dot and one image view per ad, then hands the image views to the ad pager.
		adAction.execute(new BaseAction.onActionBackListener() {

			@Override
			public void onProgress(long progress) {

			}

			@Override
			public void onFailed(int code) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onData(Object object) {
				
				if(imageLoader == null){
					imageLoader = ImageLoader.getInstance();
				}
				
				if (object != null) {
					lists = (ArrayList<HomeAdBean>) object;

					int len = lists.size();
					try {
						dots = new ImageView[len];
						for (int i = 0; i < len; i++) {
							dots[i] = new ImageView(getActivity());
							// Each dot is 16 by 16 pixels with a 20-pixel left margin, and only
							// the first starts in the selected state.
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
							lp.setMargins(20, 0, 0, 0);
							dots[i].setLayoutParams(lp);
							if (i == 0) {
								dots[i].setBackgroundResource(R.drawable.ic_pg_seclect);
							} else {
								dots[i].setBackgroundResource(R.drawable.ic_pg_non_seclect);
							}
							viewGroup.addView(dots[i]);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// The first exception ends the loop, so adViews can end up shorter than dots.
					for (int i = 0; i < len; i++) {
						try {
							ImageView imageView = new ImageView(getActivity());
							imageView.setAdjustViewBounds(true);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setBackgroundResource(R.drawable.image_default);
							
							imageLoader.displayImage("http://app.host.example//Uploads/pictures/"  + lists.get(i).getAd_img(), imageView);
							adViews.add(imageView);
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}

					}
					// The pager receives the shared adViews list, which is the same list the
					// carousel handler reads.
					viewPager.setAdapter(new adAdapter(adViews));
				}
			}
		});
	}

	class adAdapter extends PagerAdapter {
		/** 定义适配器 */
		private List<View> adViews;

		public adAdapter(List<View> adViews) {
			this.adViews = adViews;
		}

		@Override
		public int getCount() {
			return adViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so identity is the match.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(adViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(adViews.get(position), 0);
			return adViews.get(position);
		}

	}

	class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			// Syncing targetPos means the automatic advance continues from a page the user swiped
			// to.
			targetPos = arg0;
			// Loops over lists.size() and indexes dots, which setPagerData sized from the same
			// list.
			int len = lists.size();
			for (int i = 0; i < len; i++) {
				if (targetPos == i) {
					dots[i].setBackgroundResource(R.drawable.ic_pg_seclect);
				} else {
					dots[i].setBackgroundResource(R.drawable.ic_pg_non_seclect);
				}
			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Pauses the carousel while the fragment is not visible; onResume turns it back on.
		isCycle = false;
	}

	/** 广告页自动轮播 */
	private void changePagerPos() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Every 2000 ms while isCycle is true, it posts message 0 to handler, and the page
				// change is made in handleMessage. isCycle is false during touch DOWN/MOVE and
				// after onStop. It is true after touch UP and onResume. The thread ends after
				// onDestroy.
				while (!isDestroy) {
					if (isCycle) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(0);
					} else {
						continue;
					}
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Message 0 advances the ad pager by one page. Pages run through every ad, then wrap back to 0.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// With 3 ads, targetPos goes 0, 1, 2 and then 2 >= 2 resets it to 0; with no ads,
				// 0 >= -1 keeps it at 0.
				if (targetPos >= adViews.size() - 1) {// 达到循环
					targetPos = 0;
					viewPager.setCurrentItem(targetPos);
				} else {
					viewPager.setCurrentItem(++targetPos);
				}
				break;
			}
		};
	};

	/*************************************			listener			**************************************/
	/** 判断视图是否localTOP */
	private PullScrollView.OnScrollChangedListener changedListener = new PullScrollView.OnScrollChangedListener() {

		@Override
		public void onScroll(ScrollView scrollView, int x, int y, int oldx, int oldy) {
			
			// Positions are in screen coordinates, compared with the bottom edge of the status bar
			// plus action bar.
			int indiY = SysUtil.getViewYPos(inviScroll);
			int ppY = SysUtil.getViewYPos(pagerScroll);
			int barH = getActivity().getActionBar().getHeight();
			int staH = SysUtil.getStatusBarHeight(getActivity());
			
			int pH = viewPager.getHeight();
			
			// Once the top of the ad area passes above the action bar, includePager moves into the
			// fixed pagerView; below it, it moves back into pagerScroll.
			if(ppY < barH + staH){
				/** 处于标题栏底部上的时候 */
				if(isPagerScroll){
					isPagerFresh = true;
				}
				if(isPagerFresh){
					// A view can have only one parent, so it is detached before being added to the
					// other container.
					ViewGroup parent = (ViewGroup)includePager.getParent();
					if(parent != null){
						parent.removeView(includePager);
					}
					pagerView.addView(includePager);
					isPagerScroll = false;
					isPagerFresh = false;
				}
			}else{
				if(!isPagerScroll){
					isPagerFreshScroll = true;
				}
				if(isPagerFreshScroll){
					ViewGroup parent = (ViewGroup)includePager.getParent();
					if(parent != null){
						parent.removeView(includePager);
					}
					pagerScroll.addView(includePager);
					isPagerFreshScroll = false;
					isPagerScroll = true;
				}
			}
			
			// The threshold adds the ad pager height so the tab bar docks just below the docked
			// ads; for example, a 96 action bar, 48 status bar and 300 pager dock it when its top
			// goes above 444.
			if(indiY < barH + staH + pH){
				if(isScroll){
					isFresh = true;
				}
				if(isFresh){
					ViewGroup parent = (ViewGroup)indicatorView.getParent();
					if(parent != null){
						parent.removeView(indicatorView);
					}
					inviView.addView(indicatorView);
					isFresh = false;
					isScroll = false;
				}
			}else{
				if(!isScroll){
					isFreshScroll = true;

				}
				if(isFreshScroll){
					ViewGroup parent = (ViewGroup)indicatorView.getParent();
					if(parent != null){
						parent.removeView(indicatorView);
					}
					inviScroll.addView(indicatorView);
					isFreshScroll = false;
					isScroll = true;
				}
			}
		}
	};
	/** 副用ICON与TEXT */
	private LinearLayout tool1, tool2, tool3, tool4;
	/**
	 * Filled by initToolBar.
	 */
	private TextView tool1t, tool2t, tool3t, tool4t;
	private TextView[] toolTs;
	private View tool1v, tool2v, tool3v, tool4v;
	private View[] toolVs;
	
	/**
	 * Docking flags for the ad pager, used like isFresh, isFreshScroll and isScroll: isPagerScroll
	 * true means includePager is in pagerScroll.
	 */
	protected boolean isPagerFreshScroll = true;

	protected boolean isPagerScroll = true;

	protected boolean isPagerFresh = true;


	@Override
	public void onDestroy() {
		// isDestroy is volatile, so the carousel thread sees the change and leaves its loop; the
		// location client is stopped as well.
		super.onDestroy();
		/** 停止定位 */
		mLocationClient.stop();
		isDestroy = true;
	}

}
