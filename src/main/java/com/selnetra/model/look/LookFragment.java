/*
 * Shows the app's top-level categories as a list of foldable rows, reading them from the
 * application object rather than fetching them. Tapping a row's title hands it to a ClickListener,
 * which swaps the row's FlowLayout for a detail area and calls showSecType to request that
 * category's sub-categories. The reply either fills the row's nested ListView through
 * DetailTitleAdapter or, when there are none, opens ShowTypeActivity for the tapped category
 * itself. Picking a sub-category also opens ShowTypeActivity, passing its id and name.
 */
package com.selnetra.model.look;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.SecTypeAction;
import com.selnetra.bean.HomeTypeBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseFragment;
import com.selnetra.model.home.ShowTypeActivity;
import com.selnetra.view.FlowLayout;

import java.util.List;

public class LookFragment extends BaseFragment
{
	/**
	 * Set to the id of the last category whose request came back with no sub-categories.
	 */
	private String	cid;

	private ListView	listView;

	@Override
	public void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);
	}

	@Override
	public void setContentView(Bundle savedInstanceState)
	{
		super.setContentView(savedInstanceState);
		setLayoutId(R.layout.fragment_look);
	}

	@Override
	public void initWidget(View view, Bundle savedInstanceState)
	{
		super.initWidget(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.fg_look_list);
		setListData();

	}

	private void setListData()
	{
		// With no cached categories the list gets no adapter at all and stays blank apart from the
		// toast.
		if (getApp().getTypeLists() == null)
		{
			ShowToast("暂时无法获得数据");
		} else
		{
			listView.setAdapter(new LookAdapter(getApp().getTypeLists()));
		}
	}

	/**
	 * Sets the nested list's height to the sum of its measured rows plus the dividers between
	 * them, so every row fits without the list scrolling on its own. The adapter must already be
	 * set, since the rows are built from it.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			View listItem = listAdapter.getView(i, null, listView);
			// Passing 0 for both specs measures each row unconstrained, at its natural size.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, three rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124 px, since n
		// rows have n − 1 dividers.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Requests the sub-categories of the category with this id and fills the given nested list
	 * with them. Progress and failure callbacks do nothing, so a failed request leaves the
	 * expanded row with an empty list.
	 */
	private void showSecType(final ListView detailListView, final String id)
	{
		SecTypeAction action = new SecTypeAction();
		RequestParams params = new RequestParams();
		params.put("cid", id);
		action.execute(params, new BaseAction.onActionBackListener()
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
				// A null reply is treated as "no sub-categories": the category is opened directly
				// in ShowTypeActivity under its own id.
				if (object == null)
				{
					ShowToast("该分类暂无子分类");
					cid = id;

					Intent intent = new Intent(getActivity(), ShowTypeActivity.class);
					intent.putExtra("cid", id);
					startActivity(intent);
				} else
				{
					final List<HomeTypeBean> lists = (List<HomeTypeBean>) object;
					detailListView.setAdapter(new DetailTitleAdapter(lists));
					// Must run after setAdapter, because the height is computed from the adapter's
					// rows.
					setListViewHeightBasedOnChildren(detailListView);
					detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id)
						{
							Intent intent = new Intent(getActivity(), ShowTypeActivity.class);
							// Reads from the list captured for this reply, so the position maps to
							// the sub-categories shown in this nested list.
							intent.putExtra("cid", lists.get(position).getId());
							intent.putExtra("type_name", lists.get(position).getNav_name());
							startActivity(intent);
						}
					});
				}

			}
		});
	}

	/**
	 * Binds one foldable row per top-level category.
	 */
	class LookAdapter extends BaseAdapter
	{
		List<HomeTypeBean>	lists;

		public LookAdapter(List<HomeTypeBean> lists)
		{
			this.lists = lists;
		}

		class ViewHolder
		{
			ImageView		titleImg;
			LinearLayout	detail;
			ListView		detailListView;
			TextView		titleName;
			LinearLayout	title;
			FlowLayout		type;
		}

		@Override
		public int getCount()
		{
			return lists.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		/**
		 * Reuses a recycled row's views through the ViewHolder kept in its tag and rebinds the
		 * title name and fold state for this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.adapter_list_look, null);
				holder.titleImg = (ImageView) convertView
						.findViewById(R.id.adp_list_look_title_img);
				holder.detail = (LinearLayout) convertView.findViewById(R.id.adp_list_look_detail);
				holder.detailListView = (ListView) convertView
						.findViewById(R.id.adp_list_look_detail_title);
				holder.titleName = (TextView) convertView
						.findViewById(R.id.adp_list_look_title_name);
				holder.title = (LinearLayout) convertView.findViewById(R.id.adp_list_look_title);
				holder.type = (FlowLayout) convertView.findViewById(R.id.adp_list_look_type);
				
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleName.setText(lists.get(position).getNav_name());
			// A recycled row starts folded, without its former category's sub-categories.
			holder.type.setVisibility(View.VISIBLE);
			holder.detail.setVisibility(View.GONE);
			holder.titleImg.setImageResource(R.drawable.ic_look_left);
			holder.detailListView.setAdapter(null);

			// A fresh listener is bound on every call so that it holds this row's current views
			// and this position's category id, not those of an earlier one.
			holder.title.setOnClickListener(new ClickListener(holder.titleImg, holder.type,
					holder.detail, holder.detailListView, lists.get(position).getId()));

			return convertView;
		}

	}

	/**
	 * Toggles one row between folded and expanded, keyed on the FlowLayout's visibility.
	 */
	class ClickListener implements View.OnClickListener
	{
		private ImageView		img;
		private String			cid;
		private LinearLayout	detail;

		private ListView		detailListView;

		private FlowLayout		type;

		public ClickListener(ImageView img, FlowLayout type, LinearLayout detail,
				ListView detailListView, String cid)
		{
			this.img = img;
			this.type = type;
			this.detail = detail;
			this.detailListView = detailListView;
			this.cid = cid;
		}

		@Override
		public void onClick(View arg0)
		{
			// Only GONE and VISIBLE are handled; any other visibility, such as INVISIBLE, leaves
			// the row unchanged.
			switch (type.getVisibility())
			{
			case View.GONE:
				type.setVisibility(View.VISIBLE);
				detail.setVisibility(View.GONE);
				img.setImageResource(R.drawable.ic_look_left);
				break;
			case View.VISIBLE:
				type.setVisibility(View.GONE);
				detail.setVisibility(View.VISIBLE);
				// Every expand sends a new request; folding keeps nothing, so reopening the row
				// fetches its sub-categories again.
				showSecType(detailListView, cid);
				img.setImageResource(R.drawable.ic_look_down);
				break;
			}

		}

	}

	/**
	 * Shows only the name of each sub-category in the nested list.
	 */
	class DetailTitleAdapter extends BaseAdapter
	{
		List<HomeTypeBean>	lists;

		public DetailTitleAdapter(List<HomeTypeBean> lists)
		{
			this.lists = lists;
		}

		class ViewHolder
		{
			TextView	title;
		}

		@Override
		public int getCount()
		{
			return lists.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.adapter_list_detail_list, null);
				holder.title = (TextView) convertView.findViewById(R.id.adp_list_detail_title);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(lists.get(position).getNav_name());
			return convertView;
		}

	}
}
