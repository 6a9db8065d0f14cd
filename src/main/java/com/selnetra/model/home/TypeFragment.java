/*
 * Shows one page of up to eight categories from the app's shared type list in a grid and opens
 * ShowTypeActivity for the tapped category. The page index pos selects the slice pos*8 through
 * pos*8+7. The adapter and the click handler both compute indices from pos, so they stay aligned
 * on the same slice.
 */
package com.selnetra.model.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnetra.R;
import com.selnetra.bean.HomeTypeBean;
import com.selnetra.frame.base.BaseFragment;
import com.selnetra.view.MGridView;

import java.util.List;

public class TypeFragment extends BaseFragment {

	private MGridView gridView;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	
	
	/**
	 * Zero-based page index. It is also saved in the arguments so that init can read it back.
	 */
	private int pos = 0;
	
	/** 系统重建时用，页码从参数中取回 */
	public TypeFragment(){
		this(0);
	}
	
	public TypeFragment(int position){
		this.pos = position;
		Bundle args = new Bundle();
		args.putInt("pos", position);
		setArguments(args);
		
		if(imgLoader==null){
			imgLoader = ImageLoader.getInstance();
		}
		options = new DisplayImageOptions.Builder()
	    .showStubImage(R.drawable.ic_add_td_1)
	    .showImageForEmptyUri(R.drawable.ic_add_td_1)
	    .showImageOnFail(R.drawable.ic_add_td_1)
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
	    .build();
	}
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Reads pos from the arguments rather than relying on the field, which the no-arg
		// constructor sets to 0.
		pos = getArguments().getInt("pos");
	}
	
	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setLayoutId(R.layout.fragment_home_type);
	}
	
	@Override
	public void initWidget(View view, Bundle savedInstanceState) {
		super.initWidget(view, savedInstanceState);
		gridView = (MGridView) view.findViewById(R.id.fg_home_type_grid);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is set only once, and only after the type list exists. If the list is still
		// null, a later resume tries again.
		if(getApp().getTypeLists()!=null && gridView.getAdapter()==null){
			
			gridView.setAdapter(new GridAdapter(getApp().getTypeLists()));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					Intent intent = new Intent(getActivity(),ShowTypeActivity.class);
					// Converts the grid position to an index in the full list; for example, page 1
					// at position 3 gives index 11.
					intent.putExtra("cid", getApp().getTypeLists().get(pos*8+position).getId());
					intent.putExtra("type_name", getApp().getTypeLists().get(pos*8+position).getNav_name());
					startActivity(intent);
				}
			});
			
		}
	}
	
	
	class GridAdapter extends BaseAdapter {
		
		List<HomeTypeBean> lists ;
		public GridAdapter(List<HomeTypeBean> lists){
			this.lists = lists;
		}

		@Override
		public int getCount() {
			// Counts the items left after skipping earlier pages, capped at 8. With 19 types, page
			// 0 shows 8 and page 2 shows 19 - 16 = 3.
			int count = lists.size()-pos*8;
			if(count>8){
				count = 8;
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
			ViewHolder holder = new ViewHolder();
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_home_type_item, null);
				
				holder.img = (ImageView) convertView.findViewById(R.id.adp_home_type_img);
				holder.name = (TextView) convertView.findViewById(R.id.adp_home_type_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Uses the same page offset as getCount, so position 0 on page 1 shows list entry 8.
			holder.name.setText(lists.get(pos*8+position).getNav_name());
			
			// Loads the category icon from its nav_pic value and uses the add drawable as the
			// stub, empty and failure image.
			imgLoader.displayImage(lists.get(pos*8+position).getNav_pic(), holder.img,options);
			return convertView;
		}
		
		class ViewHolder {
			ImageView img;
			TextView name;
		}
		
	}
	
	
}
