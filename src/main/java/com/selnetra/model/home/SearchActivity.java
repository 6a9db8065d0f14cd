/*
 * Searches listings by a keyword typed into the input field, shows the results in a list, and
 * opens a detail screen when a row is tapped. The base activity runs init, setContentView and
 * initWidget in turn, and each step here depends on the one before it. init fetches the action
 * bar, setContentView configures it, and initWidget looks up views in the inflated layout. Every
 * resume runs searchTd, which sends the trimmed input as the "xinxi" parameter to SearchAction.
 * When data comes back, the list gets a new HotAdapter over the returned list. The item click
 * listener reads the shared lists field, so it always refers to the latest result set.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnetra.R;
import com.selnetra.action.SearchAction;
import com.selnetra.bean.HomeTdBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.model.user.LoginActivity;
import com.selnetra.util.StringUtil;

import java.util.List;

public class SearchActivity extends BaseActivity {

	
	
	private EditText inputView;
	private ImageView searchBtn;
	private ActionBar bar;
	
	private ListView listView;
	
	SearchAction searchAction;
	
	private ImageView abBack;
	private TextView abTitle;

	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();
		
		if(imgLoader==null){
			imgLoader = ImageLoader.getInstance();
		}
		// While loading, when the URL is null and when loading fails, avatars show the same
		// drawable; loaded images are cached in memory and on disk.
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
		setContentView(R.layout.activity_search);
		configBar(bar);
		// Needs bar, so init must have run first. The custom view is set here so that initWidget
		// can find the title and back views by id.
		bar.setCustomView(R.layout.ab_common_l);
	}
	
	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		abTitle = (TextView) findViewById(R.id.ab_com_title);
		abTitle.setText("搜索");
		abBack = (ImageView) findViewById(R.id.ab_com_l_img);
		abBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		inputView = (EditText) findViewById(R.id.at_search_input);
		searchBtn = (ImageView) findViewById(R.id.at_search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchTd();
			}
		});
		
		listView = (ListView) findViewById(R.id.at_search_list);
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first. If the input field is empty at that moment,
		// the prompt toast is shown instead of a search.
		searchTd();
	}
	
	
	protected void searchTd(){
		// Trimming makes input that is only whitespace count as empty for the isNull check.
		String input = inputView.getText().toString().trim();
		if(StringUtil.isNull(input)){
			ShowToast("请输入搜索数据");
		}else{
			// Created on the first non-empty search and reused for every later one.
			if(searchAction==null){
				searchAction = new SearchAction();
			}
			RequestParams params = new RequestParams();
			params.put("xinxi", input);
			searchAction.execute(params, new BaseAction.onActionBackListener() {
				
				@Override
				public void onProgress(long progress) {
					
				}
				
				@Override
				public void onFailed(int code) {
					
				}
				
				@Override
				public void onData(Object object) {

					if(object==null){
						ShowToast("暂无搜索结果");
					}
					// Also runs after the toast when object is null. The new adapter then holds a
					// null list, and its getCount reports zero rows.
					lists = (List<HomeTdBean>) object;
					
					// Each result gets a fresh adapter, so setData is not used. The click listener
					// below is attached only once and then kept across searches.
					listView.setAdapter(new HotAdapter(lists));
					
					if(listView.getOnItemClickListener()==null){
						listView.setOnItemClickListener(itemClickListener);
					}
				}
			});
		}
	}

	
	/**
	 * Written by each search result and read by the item click listener, so a tap always indexes
	 * into the list currently shown.
	 */
	List<HomeTdBean> lists;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Logged-in users go to the detail screen with the tapped item's id; everyone else is
			// sent to login.
			if(getApp().isLogin()){
				Intent intent = new Intent(SearchActivity.this,TDDetailActivity.class);
				intent.putExtra("id", lists.get(position).getId());
				startActivity(intent);
			}else{
				startActivity(new Intent(SearchActivity.this,LoginActivity.class));
			}
			
		}
	};
	
	
	/**
	 * Binds HomeTdBean rows to the shared home list layout and reuses recycled rows through a
	 * ViewHolder stored in each row's tag.
	 */
	class HotAdapter extends BaseAdapter {
		
		private List<HomeTdBean> hotList;
		public HotAdapter(List<HomeTdBean> hotList){
			this.hotList = hotList;
		}
		
		public void setData(List<HomeTdBean> hotList){
			this.hotList = hotList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Returns 0 when hotList is null by catching the NullPointerException that size()
			// throws.
			int count =0;
			try {
				count = hotList.size();
			} catch (NullPointerException e) {
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A newly inflated row looks up its child views once and stores them in the tag; a
			// recycled row reads them back. Every field below must therefore be set for each
			// position, or a row would keep the previous item's data.
			ViewHolder holder = null;
			if(convertView==null){
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.adapter_list_home_hot, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.adp_list_home_img);
				holder.click = (TextView) convertView.findViewById(R.id.adp_list_home_click);
				holder.endTime = (TextView) convertView.findViewById(R.id.adp_list_home_endtime);
				holder.money = (TextView) convertView.findViewById(R.id.adp_list_home_money);
				holder.title = (TextView) convertView.findViewById(R.id.adp_list_home_title);
				holder.nickName = (TextView) convertView.findViewById(R.id.adp_list_home_nick);
				holder.ct = (TextView) convertView.findViewById(R.id.adp_list_home_ct);
				holder.ji = (TextView) convertView.findViewById(R.id.adp_list_home_join);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// 头像
			if(hotList.get(position).getAvatar()!=null){
				// The avatar value is appended to a fixed upload path. A null avatar passes a null
				// URI, so the loader shows the empty-URI drawable and replaces any image left from
				// a recycled row.
				imgLoader.displayImage("http://app.upload-host.example//Uploads/avatar/"+hotList.get(position).getAvatar(), holder.img, options);
			}else{
				imgLoader.displayImage(null, holder.img, options);
			}
			// 参团数
			holder.ct.setText(hotList.get(position).getCantuannum()==null?"0":hotList.get(position).getCantuannum());
			// 接单数
			holder.ji.setText(hotList.get(position).getJiarunum()==null?"0":hotList.get(position).getJiarunum());
			// 浏览数
			holder.click.setText(hotList.get(position).getClick()==null?"0":hotList.get(position).getClick());
			// 截止时间
			holder.endTime.setText("截止日期："+hotList.get(position).getEndtime());
			// 预算价格
			holder.money.setText(hotList.get(position).getYusuan()==null?"￥0":"￥"+hotList.get(position).getYusuan());
			// 同店标题
			holder.title.setText(hotList.get(position).getDescription());
			// 用户昵称
			if(hotList.get(position).getNickname()!=null && !hotList.get(position).getNickname().isEmpty()){
				holder.nickName.setText(hotList.get(position).getNickname());
			}else{
				// Falls back to the phone field when the nickname is null or empty.
				holder.nickName.setText(hotList.get(position).getPhone());
			}
			
			return convertView;
		}
		class ViewHolder {
			ImageView img;
			TextView money;
			TextView title;
			TextView click;
			TextView ji; 		// 已接
			TextView nickName; 	// 昵称
			TextView ct; 		// 参团数
			TextView endTime; 	// 截止时间
			TextView addr;
			
			
		}
		
	}

}
