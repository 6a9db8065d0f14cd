/*
 * Process-wide state for the app. onCreate configures the ImageLoader singleton once and creates
 * the single DataPool. The remaining members keep login flags, the current user, stored phone and
 * password, a type list and the last location for any screen to read or overwrite. Nothing here is
 * persisted, so all of it resets when the process restarts.
 */
package com.selnetra.frame.app;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.selnetra.bean.HomeTypeBean;
import com.selnetra.bean.UserInfoBean;

import java.util.List;

public class TDApplication extends Application {
	private UserInfoBean userInfoBean;
	/**
	 * All four flags start false; nothing in this class changes them except their setters.
	 */
	private boolean isLogin = false,isSavePass = false,isAutoLogin = false,isMsgVisit = false;
	private boolean isFstShowOrderCount = true;//是否为第一次显示订单数量红点
	private String userTell;//用户电话
	private String userPass;//用户密码
	private List<HomeTypeBean> typeLists;
	private BDLocation location;
	private DataPool dataPool;
	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader();
		// Created after ImageLoader setup; getDataPool returns null if called before onCreate has
		// run.
		dataPool = new DataPool();
	}
	// 初始化ImageLoader
	private void initImageLoader() {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				this);
		// NORM_PRIORITY is 5, so the loader threads run at priority 3, below normal UI work.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps at most one decoded size of each image in the memory cache, instead of one entry
		// per requested size.
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		// 2 * 1024 * 1024 = 2,097,152 bytes.
		config.memoryCacheSize(2 * 1024 * 1024); // 内存缓存的最大值(字节)
		// LIFO loads the most recently requested images first, so images for what was scrolled to
		// last appear before older queued ones.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		// 初始化ImageLoader with configuration
		ImageLoader.getInstance().init(config.build());
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isSavePass() {
		return isSavePass;
	}

	public void setSavePass(boolean isSavePass) {
		this.isSavePass = isSavePass;
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public List<HomeTypeBean> getTypeLists() {
		return typeLists;
	}

	public void setTypeLists(List<HomeTypeBean> typeLists) {
		this.typeLists = typeLists;
	}

	public String getUserTell() {
		return userTell;
	}

	public void setUserTell(String userTell) {
		this.userTell = userTell;
	}

	public BDLocation getLocation() {
		// Both branches of the conditional give the same value, so this returns the stored
		// location, or null before setLocation is called.
		return (location == null)?null:location;
	}

	public void setLocation(BDLocation location) {
		this.location = location;
	}

	public UserInfoBean getUserInfoBean() {
		return userInfoBean;
	}

	public void setUserInfoBean(UserInfoBean userInfoBean) {
		this.userInfoBean = userInfoBean;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public DataPool getDataPool() {
		return dataPool;
	}

	public boolean isMsgVisit() {
		return isMsgVisit;
	}

	public void setMsgVisit(boolean isMsgVisit) {
		this.isMsgVisit = isMsgVisit;
	}

	public boolean isFstShowOrderCount() {
		return isFstShowOrderCount;
	}

	public void setFstShowOrderCount(boolean isFstShowOrderCount) {
		this.isFstShowOrderCount = isFstShowOrderCount;
	}
	
}
