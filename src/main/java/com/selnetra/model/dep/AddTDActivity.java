/*
 * Shows a grid of top-level categories and, on a tap, asks the server for that category's
 * sub-categories to choose the next screen. init prepares the ImageLoader and display options that
 * the grid adapter uses for each cell's picture. initWidget fills the grid from the list cached on
 * the application object, or from a HomeTypeAction request when that list is null. The field data
 * holds the list the grid shows, and the item listener reads the tapped entry's id from it. A tap
 * opens TDInfoActivity when the category has no sub-categories and SecTypeActivity otherwise,
 * passing the id as "add_td_type_id" in both cases.
 */
package com.selnetra.model.dep;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnetra.R;
import com.selnetra.action.HomeTypeAction;
import com.selnetra.action.SecTypeAction;
import com.selnetra.bean.HomeTypeBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;

import java.util.List;

/**
 * 添加痛点
 *
 */
public class AddTDActivity extends BaseActivity {

	private ImageView btnCancel;
	private GridView gridView;
	private AdTDAdapter adapter;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	private ProgressDialog dialog;
	private SecTypeAction secAction;
	/**
	 * Shared between the grid setup and the item listener; a grid position indexes straight into
	 * this list.
	 */
	List<HomeTypeBean> data;
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		// The loader is looked up only when unset, so a repeated init call keeps the same
		// instance.
		if (imgLoader == null) {
			imgLoader = ImageLoader.getInstance();
		}
		// All three placeholder cases use the same drawable, so a missing, still-loading or failed
		// picture looks the same in the grid.
		options = new DisplayImageOptions.Builder()  
				.showStubImage(R.drawable.ic_user_info_logo)          //加载开始默认的图片 
				.showImageForEmptyUri(R.drawable.ic_user_info_logo)  //加载图片URL为空的时候显示的图片
                .showImageOnFail(R.drawable.ic_user_info_logo)       //加载图片出现问题，会显示该图片
                .cacheInMemory(true)                                 //是否缓存都内存中
                .cacheOnDisc(true)                   //是否缓冲SD卡中
                .build();
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		
		setContentView(R.layout.activity_add_selnetra);
	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		btnCancel = (ImageView) findViewById(R.id.at_add_td_cancel);
		btnCancel.setOnClickListener(clickListener);
		
		gridView = (GridView) findViewById(R.id.at_add_td_grid);
		// When the application-level list is present, no network request is made; on the other
		// path the grid stays empty until onData arrives.
		if (getApp().getTypeLists() != null) {
			data = getApp().getTypeLists();
			// The adapter is built once; if it already exists, it keeps the list it was built with
			// even though data is reassigned.
			if (adapter == null) {
				adapter = new AdTDAdapter(data);
			}
			gridView.setAdapter(adapter);
			// This check keeps the listener from being attached more than once.
			if (gridView.getOnItemClickListener() == null) {
				gridView.setOnItemClickListener(itemClickListener);
			}
		}else {
			HomeTypeAction homeTypeAction = new HomeTypeAction();
			homeTypeAction.execute(new BaseAction.onActionBackListener() {
				
				@Override
				public void onProgress(long progress) {
					
				}
				
				@Override
				public void onFailed(int code) {
					ShowToast("服务器连接错误");
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onData(Object object) {
					// A null result is treated like a connection failure, and the grid gets no
					// adapter.
					if (object == null) {
						ShowToast("服务器连接错误");
					}else {
						data = (List<HomeTypeBean>) object;
						if (adapter == null) {
							adapter = new AdTDAdapter(data);
						}
						gridView.setAdapter(adapter);
						if (gridView.getOnItemClickListener() == null) {
							gridView.setOnItemClickListener(itemClickListener);
						}
					}
				}
			});
		}
		
	}
	
	
	/**
	 * 列表事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			// The dialog is created on the first tap and reused afterwards; each callback path
			// below dismisses it.
			if (dialog == null) {
				dialog = new ProgressDialog(AddTDActivity.this);
				dialog.setMessage("");
			}
			dialog.show();
			
			if (secAction == null) {
				secAction = new SecTypeAction();
			}
			RequestParams params = new RequestParams();
			// The tapped category's id is sent as cid; position matches data because the adapter
			// was built from that list.
			params.put("cid", data.get(position).getId());
			secAction.execute(params, new BaseAction.onActionBackListener() {
				
				@Override
				public void onProgress(long progress) {
					
				}
				
				@Override
				public void onFailed(int code) {
					ShowToast("服务器连接错误");
					dialog.dismiss();
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onData(Object object) {
					List<HomeTypeBean> lists = (List<HomeTypeBean>) object;
					// A null or empty result means there are no sub-categories, so the user goes
					// straight to the info form; for example, a list of size 0 takes this branch.
					if (lists == null || lists.size() == 0) {
						System.out.println("lists1->"+lists);
						Intent intent1 = new Intent(AddTDActivity.this, TDInfoActivity.class);
						intent1.putExtra("add_td_type_id", data.get(position).getId());
						startActivity(intent1);
						dialog.dismiss();
					}else {
						// Any non-empty list, for example one of size 3, opens the sub-category
						// screen, which requests the same list again with the same id.
						if (lists.size() != 0) {
							System.out.println("lists2->"+lists.size());
							
							Intent intent2 = new Intent(AddTDActivity.this, SecTypeActivity.class);
							intent2.putExtra("add_td_type_id", data.get(position).getId());
							startActivity(intent2);
							dialog.dismiss();
						}
					}
				}
			});
			
			
		}
	};
	
	/**
	 * 点击事件 
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.at_add_td_cancel:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 
	 * @ClassName: AdTDAdapter
	 * @Description: 添加痛点类别Adapter
	 */
	class AdTDAdapter extends BaseAdapter{
		
		List<HomeTypeBean> lists;
		
		public AdTDAdapter(List<HomeTypeBean> lists) {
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

		/**
		 * The row position doubles as the item id.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are recycled: a new cell is inflated and its holder stored as the tag only
			// when no convertView is given; otherwise the stored holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AddTDActivity.this).inflate(R.layout.adapter_grid_add_selnetra, null);
				holder.img = (ImageView) convertView.findViewById(R.id.adp_grid_add_selnetra_img);
				holder.name = (TextView) convertView.findViewById(R.id.adp_grid_add_selnetra_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Uses the options built in init, so a null or empty picture URL shows the
			// placeholder.
			imgLoader.displayImage(lists.get(position).getNav_pic(), holder.img, options);
			holder.name.setText(lists.get(position).getNav_name());
			
			return convertView;
		}
		class ViewHolder{
			ImageView img;
			TextView name;
		}
	}
}
