/*
 * Shows the user's message conversations in a list, letting a tap open one conversation and a long
 * press delete it. The list comes from the application's data pool when it is already there, and
 * from a MsgListAction request otherwise; a fetched list is stored back in the pool. The data
 * field, the pool's list and the adapter's list are the same object, so removing an entry after a
 * successful DeleteTopicAction also drops it from the pool. Avatars load through the shared
 * ImageLoader with the user logo as placeholder.
 */
package com.selnetra.model.msg;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnetra.R;
import com.selnetra.action.DeleteTopicAction;
import com.selnetra.action.MsgListAction;
import com.selnetra.bean.MsgBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseFragment;
import com.selnetra.util.StringUtil;

import java.util.List;

public class MsgFragment extends BaseFragment
{
	
	private ListView				listView;

	private List<MsgBean>			data;

	private MsgAdapter				adapter;

	private ImageLoader				imgLoader;
	private DisplayImageOptions		options;


	@Override
	public void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);
		if (imgLoader == null)
		{
			imgLoader = ImageLoader.getInstance();
		}
		
		// The user logo stands in while loading, for a missing avatar name and when loading fails,
		// and loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_user_info_logo)
				.showImageForEmptyUri(R.drawable.ic_user_info_logo)
				.showImageOnFail(R.drawable.ic_user_info_logo)
				.cacheInMemory(true)
				.cacheOnDisc(true).build();
		
		// Records in the application that the message screen has been visited.
		getApp().setMsgVisit(true);
	}

	@Override
	public void setContentView(Bundle savedInstanceState)
	{
		super.setContentView(savedInstanceState);
		setLayoutId(R.layout.fragment_msg);
	}

	@Override
	public void initWidget(View view, Bundle savedInstanceState)
	{
		super.initWidget(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.fg_msg_list);
		
		// The click listener is attached only once an adapter exists, in onStart or after the
		// first fetch, while long press is wired here.
		listView.setOnItemLongClickListener(itemLongClickListener);
		
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// A pooled list is reused on every start; a request is made only while the pool has none.
		if (getApp().getDataPool().getMsgList() == null)
		{
			getMsgList();
		} else
		{
			data = getApp().getDataPool().getMsgList();
			if (adapter == null)
			{
				adapter = new MsgAdapter(data);
			}
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
		}
	}

	/**
	 * Opens the tapped conversation, passing the contact's nickname as title along with its uid
	 * and aid.
	 */
	private AdapterView.OnItemClickListener		itemClickListener	= new AdapterView.OnItemClickListener()
																	{

																		@Override
																		public void onItemClick(
																				AdapterView<?> parent,
																				View view,
																				int position,
																				long id)
																		{
																			Intent intent = new Intent(getActivity(), MsgInfoActivity.class);	
																			intent.putExtra("title", data.get(position).getNickname());
																			intent.putExtra("uid", data.get(position).getUid());
																			intent.putExtra("aid", data.get(position).getAid());
																			startActivity(intent);
																		}
																	};
																	
	/**
	 * Asks for confirmation before deleting; only the positive button sends the request.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			
			new AlertDialog.Builder(getActivity()) 
					.setTitle("删除") 
					.setMessage("是否删除会话？") 
					.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() 
							{ 
								@Override 
								public void onClick(DialogInterface dialog, int which) 
								{ 
									DeleteTopicAction action = new DeleteTopicAction();
									RequestParams params = new RequestParams();
									// The conversation's id, uid and aid all go to the server to
									// identify it.
									params.put("id", data.get(position).getId());
									params.put("uid", data.get(position).getUid());
									params.put("aid", data.get(position).getAid());
									action.execute(params, new BaseAction.onActionBackListener(){

										@Override
										public void onProgress(long progress) {
											
										}

										@Override
										public void onFailed(int code) {
											
										}

										@Override
										public void onData(Object object) {
											// The reply is read as text: "1" removes the row, "0"
											// shows a failure toast, and any other reply changes
											// nothing.
											String code = object.toString().trim();
											if ("1".equals(code)) {
												ShowToast("删除成功");
												// Because data is the pooled list, this removal
												// persists across later onStart calls too.
												data.remove(position);
												adapter.updateData(data);
											} else if ("0".equals(code)) {
												ShowToast("删除失败");
											}
										}});
								} 
							})
					.setNegativeButton("取消", null) 
					.create()
					.show();
			
			// Returning true consumes the long press, so the item click does not also fire.
			return true;
		}};
																	

	/**
	 * 请求消息通知列表数据
	 */
	private void getMsgList()
	{
		// Fetches the list for the logged-in user's uid; failures and progress are ignored.
		MsgListAction listAction = new MsgListAction();
		RequestParams params = new RequestParams();
		params.put("uid", getApp().getUserInfoBean().getUid());
		listAction.execute(params, new BaseAction.onActionBackListener()
		{

			@Override
			public void onProgress(long progress)
			{
			}

			@Override
			public void onFailed(int code)
			{
			}

			@Override
			public void onData(Object object)
			{
				// A null reply is reported as a connection error and leaves the list unchanged.
				if (object == null)
				{
					ShowToast("服务器连接错误");
				} else
				{
					data = (List<MsgBean>) object;
					getApp().getDataPool().setMsgList(data);
					// The first fetch creates and attaches the adapter; later fetches only swap in
					// the new list.
					if (adapter == null)
					{
						adapter = new MsgAdapter(data);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(itemClickListener);
					}else
					{
						adapter.updateData(data);
					}
				}
			}
		});
	}

	class MsgAdapter extends BaseAdapter
	{
		List<MsgBean>	lists;

		public MsgAdapter(List<MsgBean> lists)
		{
			this.lists = lists;
		}
		
		/**
		 * Replaces the list reference and redraws the rows from it.
		 */
		public void updateData(List<MsgBean> data)
		{
			this.lists = data;
			notifyDataSetChanged();
		}

		class ViewHolder
		{
			ImageView	logo;
			TextView	date;
			TextView	msg;
			TextView name;
		}

		@Override
		public int getCount()
		{
			// A null list counts as empty, so the adapter can be set before any data arrives.
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return lists.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.adapter_list_msg, null);
				holder.logo = (ImageView) convertView.findViewById(R.id.adp_list_msg_logo);
				holder.date = (TextView) convertView.findViewById(R.id.adp_list_msg_date);
				holder.msg = (TextView) convertView.findViewById(R.id.adp_list_msg_msg);
				holder.name = (TextView) convertView.findViewById(R.id.adp_list_msg_name);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.date.setText(lists.get(position).getFstime());
			holder.msg.setText(lists.get(position).getContent());
			// With no nickname, the phone number passed through StringUtil.replaceTell is shown
			// instead.
			holder.name.setText(lists.get(position).getNickname()==null?
					StringUtil.replaceTell(lists.get(position).getPhone())
					:lists.get(position).getNickname());
			// The avatar URL is built by appending the avatar file name to a fixed upload path;
			// rows without one skip loading.
			if (lists.get(position).getAvatar() != null)
			{
				imgLoader.displayImage("http://app.avatars.example//Uploads/avatar/" + lists.get(position).getAvatar(),
						holder.logo, options);
			}
			return convertView;
		}

	}
}
