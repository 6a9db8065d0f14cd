/*
 * Shows the reviews left for one user, whose id arrives as the "uid" extra. Each time the screen
 * starts, onStart sends that id as bpfrid through CommentShowAction. When a list comes back, it
 * goes to ComListAdapter, which fills each row with name, avatar, text, time and star score. A
 * shared ImageLoader, with DisplayImageOptions built once in init, loads the avatars and shows a
 * placeholder for missing, empty or failed images.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnetra.R;
import com.selnetra.action.CommentShowAction;
import com.selnetra.bean.CommentBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;

import java.util.List;

public class UserCommentListActivity extends BaseActivity {

	private ActionBar bar;
	private ImageView btnBack;
	private TextView abTitle;
	
	private ListView listView;
	
	CommentShowAction action;
	
	/**
	 * Target user id from the "uid" extra; it is read once in init and reused on every reload.
	 */
	private String jdrid;
	List<CommentBean> data;
	ComListAdapter adapter;
	
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();
		jdrid = getIntent().getStringExtra("uid");
		
		if(imgLoader==null)
			imgLoader=ImageLoader.getInstance();
		// The same placeholder covers loading, an empty URI and a failed load, and loaded images
		// are cached in memory and on disk.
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
		setContentView(R.layout.activity_comment_list);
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
		abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		abTitle.setText("评论列表");
		
		listView = (ListView) findViewById(R.id.at_comment_list_list);
	}
	
	/**
	 * This runs on every start, so coming back to the screen fetches the comments again instead of
	 * keeping the earlier list.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (action==null) {
			action = new CommentShowAction();
		}
		RequestParams params = new RequestParams();
		System.out.println(jdrid);
		params.put("bpfrid", jdrid);
		action.execute(params, new BaseAction.onActionBackListener() {
			
			@Override
			public void onProgress(long progress) {
			}
			
			@Override
			public void onFailed(int code) {
			}
			
			@Override
			public void onData(Object object) {
				// A null result is the only case treated as no comments; the ListView keeps
				// whatever adapter it already had.
				if (object==null) {
					ShowToast("暂无评论");
				}else{
					data = (List<CommentBean>) object;
					// The adapter is made once. Later loads swap its list, and calling setAdapter
					// again makes the ListView rebuild its rows from the new data.
					if (adapter==null) {
						adapter = new ComListAdapter(data);
					}else{
						adapter.lists = data;
					}
					listView.setAdapter(adapter);
				}
			}
		});
	}
	
	/**
	 * Reads rows straight from lists, which onData replaces on each reload; the position doubles
	 * as the item id.
	 */
	class ComListAdapter extends BaseAdapter{
		
		class ViewHolder{
			ImageView img;
			TextView name;
			TextView time;
			TextView content;
			RatingBar mark;
		}
		List<CommentBean> lists;
		
		public ComListAdapter(List<CommentBean> lists) {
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
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserCommentListActivity.this).inflate(R.layout.adapter_comment_list, null);
				holder.name = (TextView) convertView.findViewById(R.id.adp_comment_list_name);
				holder.img = (ImageView) convertView.findViewById(R.id.adp_comment_list_name_img);
				holder.content = (TextView) convertView.findViewById(R.id.adp_comment_list_name_content);
				holder.mark = (RatingBar) convertView.findViewById(R.id.adp_comment_list_name_mark);
				holder.time = (TextView) convertView.findViewById(R.id.adp_comment_list_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// When nickname is null, the name falls back to a label made from pfrid: the prefix
			// "用户：" followed by the reviewer id.
			holder.name.setText(lists.get(position).getNickname()==null?"用户："+lists.get(position).getPfrid():lists.get(position).getNickname());
			holder.content.setText(lists.get(position).getPfcontent());
			holder.time.setText("发表时间："+lists.get(position).getAddtime());
			// pfzs arrives as text and must parse as a float, for example "4.5" for four and a
			// half stars; Float.parseFloat throws on null or non-numeric text.
			holder.mark.setRating(Float.parseFloat(lists.get(position).getPfzs()));
			// A null avatar passes a null URI, which the options turn into the placeholder image;
			// otherwise the file name is appended to the server's avatar upload path.
			if (lists.get(position).getAvatar()!=null) {
				imgLoader.displayImage("http://app.sample-host.example//Uploads/avatar/"+lists.get(position).getAvatar(), holder.img,options);
			}else{
				imgLoader.displayImage(null, holder.img,options);
			}
			return convertView;
		}
	}
}
