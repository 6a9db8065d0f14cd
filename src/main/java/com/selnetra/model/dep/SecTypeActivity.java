/*
 * Lists the sub-categories of the category id received as "add_td_type_id" and opens
 * TDInfoActivity for the one the user picks. init reads the id and the action bar, setContentView
 * and initWidget build the bar and the list, and onStart runs the SecTypeAction request that fills
 * the list. When the server returns nothing, the screen forwards straight to TDInfoActivity with
 * the parent id. It also sets noData so that onStop closes this screen behind it.
 */
package com.selnetra.model.dep;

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

import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.SecTypeAction;
import com.selnetra.bean.HomeTypeBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;

import java.util.List;

/**
 * 二级分类
 *
 */
public class SecTypeActivity extends BaseActivity {
	
	private ListView listView;
	private SecTypeAction secAction;
	private String cid;
	/**
	 * Set only when the request yields null; onStop then finishes the activity, so going back from
	 * the info form skips this empty screen.
	 */
	private boolean noData = false;
	/**
	 * Filled by the request and read by the item listener, whose position indexes into it.
	 */
	private List<HomeTypeBean> lists;
	
	private ActionBar bar;
	private ImageView btnBack;
	private TextView title;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		bar = getActionBar();
		// The id is sent unchanged as cid; it is null if the starting intent carried no such
		// extra.
		cid = getIntent().getStringExtra("add_td_type_id");
	}
	
	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		
		setContentView(R.layout.activity_dep_sec_type);
		// configBar receives the bar read in init, before initWidget sets its custom view.
		configBar(bar);
	}
	
	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		bar.setCustomView(R.layout.ab_common_l);
		// The back button and title live inside the action bar's custom view, so they are looked
		// up there rather than in the content layout.
		btnBack = (ImageView) bar.getCustomView().findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);
		title = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		title.setText("痛点分类");
		
		listView = (ListView) findViewById(R.id.at_dep_sec_list);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The request runs on the first onStart, and again after a failed one. Coming back to this
		// screen keeps the loaded list without fetching again.
		if (secAction == null) {
			secAction = new SecTypeAction();
			RequestParams params = new RequestParams();
			params.put("cid", cid);
			secAction.execute(params, new BaseAction.onActionBackListener() {
				
				@Override
				public void onProgress(long progress) {
					
				}
				
				@Override
				public void onFailed(int code) {
					ShowToast("服务器连接错误");
					// Clearing the action lets the next onStart send the request again.
					secAction = null;
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onData(Object object) {
					// Only a null result counts as no data; an empty list still gets an adapter
					// and shows as an empty list.
					if (object == null) {
						ShowToast("该分类下暂无子分类");
						noData = true;
						//直接跳入信息填写Activity
						Intent intent = new Intent(SecTypeActivity.this, TDInfoActivity.class);
						intent.putExtra("add_td_type_id", cid);
						startActivity(intent);
					}else {
						// Kept in the field because the item listener needs the ids.
						lists = (List<HomeTypeBean>) object;
						listView.setAdapter(new SecAdapter(lists));
						listView.setOnItemClickListener(itemClickListener);
					}
				}
			});
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (noData) {
			finish();
		}
	}
	
	/**
	 * 
	 * @ClassName: SecAdapter
	 * @Description: 痛点二级分类Adapter
	 */
	class SecAdapter extends BaseAdapter{
		
		private List<HomeTypeBean> lists;
		
		public SecAdapter(List<HomeTypeBean> lists) {
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SecTypeActivity.this).inflate(R.layout.adapter_dep_sec_type, null);
				holder.name = (TextView) convertView.findViewById(R.id.adp_dep_sec_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(lists.get(position).getNav_name());
			return convertView;
		}
		class ViewHolder{
			TextView name;
		}
	}
	
	/**
	 * 列表事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(SecTypeActivity.this, TDInfoActivity.class);
			// Sends the chosen sub-category's id, not the parent cid, to the info form.
			intent.putExtra("add_td_type_id", lists.get(position).getId());
			startActivity(intent);
		}
		
	};

	
	/**
	 * Actionbar点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ab_com_l_img:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
}
