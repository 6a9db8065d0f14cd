/*
 * Shows the listings of one category, identified by the "cid" extra, as a paged list that loads
 * the next page when pulled from the end. Page numbers start at 0, and getTdList requests the page
 * held in page together with cid. Results are appended to data, deduplicated, and handed to a
 * single TypeAdapter that holds the same list. queryData advances page before fetching, and the
 * failure and empty paths step it back, so a failed pull retries the same page. Each bound row
 * also sends its own TdInfoAction request to refresh its counters and matches the answer to the
 * row by id.
 */
package com.selnetra.model.home;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.selnetra.R;
import com.selnetra.action.TdInfoAction;
import com.selnetra.action.TypeTdAction;
import com.selnetra.bean.HomeTdBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.model.user.LoginActivity;
import com.selnetra.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 分类显示同店
 */
public class ShowTypeActivity extends BaseActivity {

	
	private ActionBar bar;
	private ImageView btnBack;
	private TextView abTitle;// 分类名称
	
	
	private ListView mListView;
	private PullToRefreshListView listView;
	/**
	 * Holds every loaded page; the adapter shares this same list instance.
	 */
	private List<HomeTdBean> data;
	
	private String cid;
	
	private TypeAdapter adapter;
	
	/**
	 * First visible row, saved before a data update and restored after it, so appending a page
	 * does not jump the list back to the top.
	 */
	int listPos;
	
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	
	/**
	 * Zero-based page index sent as "num". Only queryData increments it, and the failure and empty
	 * paths decrement it.
	 */
	int page = 0 ;
	int pageSize = 0 ;
	
	TypeTdAction tdAction ;
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();
		data = new ArrayList<HomeTdBean>();
		
		if(imgLoader==null){
			imgLoader = ImageLoader.getInstance();
		}
		options = new DisplayImageOptions.Builder()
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
		setContentView(R.layout.activity_main_show_type);
		configBar(bar);
	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		
		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) bar.getCustomView().findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);
		
		abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		cid = getIntent().getStringExtra("cid");
		
		// Matches cid against the app's type list to find the category name for the title. If
		// several entries match, the last one wins; if none match, the title is never set here.
		int length = getApp().getTypeLists().size();
		for (int i = 0; i < length; i++) {
			if (cid.equals(getApp().getTypeLists().get(i).getId())) {
				abTitle.setText(getApp().getTypeLists().get(i).getNav_name());
			}
		}
		listView = (PullToRefreshListView) findViewById(R.id.at_main_show_type_list);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				queryData();
			}
		});
		// Only a pull up from the end triggers a refresh, and that is how the next page is
		// requested.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView = listView.getRefreshableView();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen requests the current page again and
		// merges it into data.
		getTdList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	private void getTdList(){
		if(tdAction==null){
			tdAction = new TypeTdAction();
		}
		RequestParams params = new RequestParams();
		params.put("num", page);
		params.put("cid", cid);
		tdAction.execute(params, new BaseAction.onActionBackListener() {
			
			@Override
			public void onProgress(long progress) {
				
			}
			
			@Override
			public void onFailed(int code) {
				// Undoes the increment from queryData. For example, a pull from page 2 moves to 3;
				// if it fails, page goes back to 2 and the next pull asks for 3 again. The check
				// keeps page from going below 0.
				if(page>0)
					page--;
				// Ends the pull-to-refresh state on failure as well as on success and empty
				// results.
				listView.onRefreshComplete();
			}
			
			@Override
			public void onData(Object object) {
				if(object==null){
					if(page>0)
						page--;
					System.out.println("--obj->"+object);
					ShowToast("暂无数据");
					listView.onRefreshComplete();
				}else {
					List<HomeTdBean> lists = (List<HomeTdBean>) object;
					pageSize = lists.size();
					
					data.addAll(lists);
					
					// Removes duplicates, as judged by HomeTdBean's equals and hashCode, while
					// keeping first-seen order. data is then refilled in place, so the list
					// reference the adapter shares stays valid.
					LinkedHashSet<HomeTdBean> set = new LinkedHashSet<HomeTdBean>(data);
					
					data.clear();
					data.addAll(set);
					
					setListData();
					listView.onRefreshComplete();
				}
			}
		});
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.ab_com_l_img:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	private void queryData(){
		page++;
		getTdList();
	}

	private void setListData(){
		// The first successful load creates the adapter and its click listener; later loads only
		// refresh the adapter.
		if(adapter==null){
			adapter = new TypeAdapter(data);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					if(!getApp().isLogin()){
						startActivity(new Intent(ShowTypeActivity.this,LoginActivity.class));
					}else{
						Intent intent = new Intent(ShowTypeActivity.this,TDDetailActivity.class);
						// Reads the bean through the adapter's getItem, which returns the
						// HomeTdBean at that position.
						intent.putExtra("id", ((HomeTdBean) parent.getAdapter().getItem(position)).getId());
						intent.putExtra("type","add");
						startActivity(intent);
					}
				}
			});
		}else{
			listPos = mListView.getFirstVisiblePosition();
			adapter.updateData(data);
			mListView.setSelection(listPos);
		}
	}
	
	
	class TypeAdapter extends BaseAdapter {
		
		private List<HomeTdBean> hotList;
		public TypeAdapter(List<HomeTdBean> hotList){
			this.hotList = hotList;
		}
		
		/**
		 * setListData passes data, which is the list the adapter already holds, so
		 * notifyDataSetChanged is what makes the new rows appear.
		 */
		public void updateData(List<HomeTdBean> hotList){
			this.hotList = hotList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return hotList.size();
		}

		@Override
		public Object getItem(int position) {
			return hotList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				convertView = LayoutInflater.from(ShowTypeActivity.this).inflate(R.layout.adapter_list_home_hot, null);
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
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			//头像
			if(hotList.get(position).getAvatar()!=null){
				
				String imageurl = "http://app.upload-host.example//Uploads/avatar/"+hotList.get(position).getAvatar();
				// If the avatar URL is already in the loader's disk cache, the cached file is
				// shown directly by its file URI, without options. Otherwise the URL is loaded
				// with the stub and fallback options.
				File imagepath = DiskCacheUtils.findInCache(imageurl, imgLoader.getDiskCache());
				
				if(imagepath!=null){
					imgLoader.displayImage("file://"+imagepath.getPath(), holder.img);
				}else{
					imgLoader.displayImage(imageurl, holder.img,options);
				}
			}else{
				imgLoader.displayImage(null, holder.img, options);
			}
				
			// 浏览
			holder.click.setText(hotList.get(position).getClick()==null?"0":hotList.get(position).getClick());
			// 截止时间
			holder.endTime.setText("截止日期："+hotList.get(position).getEndtime());
			// 价格
			holder.money.setText(hotList.get(position).getYusuan()==null?"￥0":"￥"+hotList.get(position).getYusuan());
			// 标题
			holder.title.setText(hotList.get(position).getDescription());
			// 昵称
			String nickName = hotList.get(position).getNickname();
			
			if(nickName!=null && !nickName.isEmpty()){
				holder.nick.setText(nickName);
			}else{
				// With no nickname, the phone number is shown after passing through
				// StringUtil.replaceTell.
				holder.nick.setText(StringUtil.replaceTell(hotList.get(position).getPhone()));
			}
			
			// 距离
			if(StringUtil.isNotNull(hotList.get(position).getJuli())){
				// Visibility is set on both branches because the row may be recycled from an item
				// in the opposite state.
				holder.juli.setVisibility(View.VISIBLE);
				holder.juli.setText("距离："+StringUtil.getDistance(hotList.get(position).getJuli()));
			}else{
				holder.juli.setVisibility(View.GONE);
			}
			
			// 接单
			holder.jiedan.setText(hotList.get(position).getJiarunum()==null?"0":hotList.get(position).getJiarunum());
			// 参团
			holder.cantuan.setText(hotList.get(position).getCantuannum()==null?"0":hotList.get(position).getCantuannum());
			
			// 查询接单，浏览，参团人数
			final ViewHolder holder1 = holder;
			// Stamps the row with the id it now shows. The callback below compares against this
			// stamp, because the ListView can recycle the holder for another position before the
			// request returns.
			final String id = hotList.get(position).getId();
			holder.id = id;
			// A new request is sent every time the row is bound, including when it scrolls back
			// into view. Its answer overwrites the counters set just above.
			TdInfoAction infoAction = new TdInfoAction();
			RequestParams params = new RequestParams();
			params.put("id", hotList.get(position).getId());
			if(getApp().getUserInfoBean()!=null){
				params.put("uid", getApp().getUserInfoBean().getUid());	
			}else{
				// A fixed uid is sent when no user info is loaded.
				params.put("uid", "380");
			}
			infoAction.execute(params, new BaseAction.onActionBackListener() {
				
				@Override
				public void onProgress(long progress) {
					
				}
				
				@Override
				public void onFailed(int code) {
				}
				
				@Override
				public void onData(Object object) {
					// 行已被复用给别的痛点时不再写入
					if(object!=null && id.equals(holder1.id)){
						// Only the three counters are updated; the other fields keep the values
						// bound from the list data.
						HomeTdBean bean = (HomeTdBean) object;
						
						holder1.jiedan.setText(bean.getJiarunum()==null?"0":bean.getJiarunum());
						holder1.click.setText(bean.getClick()==null?"0":bean.getClick());
						holder1.cantuan.setText(bean.getCantuannum()==null?"0":bean.getCantuannum());
						
					}
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			ImageView img;
			TextView money;
			TextView title;
			TextView click;
			TextView jiedan; 	// 已接
			TextView nick; 		// 昵称
			TextView cantuan; 	// 参团数
			TextView endTime; 	// 截止时间
			TextView addr;
			TextView juli;
			String id;		// 当前显示的痛点
			
		}
		
	}
}
