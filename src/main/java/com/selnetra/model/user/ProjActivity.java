/*
 * Shows the signed-in user's own requests and the group orders they joined in one ListView,
 * switched by a two-sided Switcher. Each side fetches its list once through an action keyed by the
 * user's uid, caches it in xqList or ctList, then posts showPos to the handler, which builds or
 * refreshes the matching adapter and attaches it. Taps open detail screens, a long press on a
 * request offers deletion by HTTP POST, and request rows also submit, edit or open the request.
 * Several paths refresh by finishing this activity and starting a new one, with INSTANCES tracking
 * the latest instance.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selnetra.R;
import com.selnetra.action.ListUserCTAction;
import com.selnetra.action.UserXQDepAction;
import com.selnetra.action.YSOrderAction;
import com.selnetra.bean.CantuanBean;
import com.selnetra.bean.HomeTdBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.util.HttpXUtils;
import com.selnetra.view.Switcher;

import java.util.List;

/**
 * @Description：我的需求
 */

public class ProjActivity extends BaseActivity {

	/**
	 * These values serve both as showPos states and as the Message.what codes the handler switches
	 * on.
	 */
	static final int SHOW_XQ = 0;// 显示需求
	static final int SHOW_OEDER = 1;// 显示订单
	/**
	 * Set in setContentView and cleared in onDestroy only while it still points at this instance,
	 * so a relaunched instance that already replaced it keeps its reference.
	 */
	public static ProjActivity INSTANCES = null;

	private ActionBar bar;
	private ImageView btnBack;// 返回
	private TextView abTitle;// title
	private Switcher switcher;// 切换标记
	private ListView listView;// 列表
	/**
	 * Read by the handler, the item click listener and the long-click listener; starts on requests
	 * to match the fetch in onStart.
	 */
	private int showPos = SHOW_XQ;

	private UserXQDepAction xqDepAction;// 需求action
	private ListUserCTAction cantuanAction;// 参团订单action
	private ProjDepAdapter xqAdapter;// 需求adapter
	private ProjJoinAdapter orderAdapter;// 参团订单adapter

	/**
	 * Null means not loaded, so the next getXQinfo fetches; a non-null list is reused without a
	 * request.
	 */
	private List<HomeTdBean> xqList;// 需求订单list
	/**
	 * Never cleared in this class, so joined orders load at most once per instance unless the
	 * server returned null.
	 */
	private List<CantuanBean> ctList;// 参团订单list

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Kept because configBar and initWidget both use the same action bar later.
		bar = getActionBar();
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_proj);
		INSTANCES = this;
		configBar(bar);
	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		// The back button and title live in this custom bar layout, so they must be looked up
		// through getCustomView rather than findViewById.
		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) bar.getCustomView().findViewById(
				R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);
		abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		abTitle.setText("我的痛点");
		listView = (ListView) findViewById(R.id.at_proj_list);
		switcher = (Switcher) findViewById(R.id.at_user_proj_switcher);
		switcher.setSwitchText("我的痛点", "我的参团");
		switcher.setOnSwitchChangeListener(switchChangeListener);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to this screen; it refetches only if xqList was cleared, otherwise
		// it just re-posts showPos, which redisplays whichever side is current.
		getXQinfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 重新打开的新实例已替换时不清空
		if (INSTANCES == this) {
			INSTANCES = null;
		}
	}

	/**
	 * 获取参团订单数据
	 */
	private void getOrderInfo() {
		// A cached list skips the network and only redraws.
		if (ctList != null) {
			handler.sendEmptyMessage(showPos);
		} else {
			if (cantuanAction == null) {
				cantuanAction = new ListUserCTAction();
			}
			// Uses the loopj RequestParams, a different class from the xUtils RequestParams used
			// for deletion.
			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			params.put("uid", getApp().getUserInfoBean().getUid());
			cantuanAction.execute(params, new BaseAction.onActionBackListener() {
				@Override
				public void onProgress(long progress) {

				}

				@Override
				public void onFailed(int code) {

				}

				@SuppressWarnings("unchecked")
				@Override
				public void onData(Object object) {
					// ctList stays null here, so switching back to this side later retries the
					// fetch.
					if (object == null) {
						ShowToast("暂无数据");
					} else {
						ctList = (List<CantuanBean>) object;
						handler.sendEmptyMessage(showPos);
					}

				}

			});

		}
	}

	/**
	 * 获取需求订单数据
	 */
	private void getXQinfo() {
		// Same cache rule as getOrderInfo.
		if (xqList != null) {
			handler.sendEmptyMessage(showPos);
		} else {
			if (xqDepAction == null) {
				xqDepAction = new UserXQDepAction();
			}
			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			params.put("uid", getApp().getUserInfoBean().getUid());
			xqDepAction.execute(params, new BaseAction.onActionBackListener() {
				@Override
				public void onProgress(long progress) {

				}

				@Override
				public void onFailed(int code) {
					ShowToast("服务器连接失败");
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onData(Object object) {
					// Unlike the orders side, null is still assigned and posted; the adapter
					// counts a null list as zero rows, so the list shows empty.
					if (object == null) {
						ShowToast("暂无数据");
					}
					xqList = (List<HomeTdBean>) object;
					// Posts showPos as of the response, so if the user switched sides while
					// waiting, the handler draws the side now selected, not the list just loaded.
					handler.sendEmptyMessage(showPos);
				}

			});
		}
	}

	/**
	 * 监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ab_com_l_img:
				finish();
				break;
			}

		}
	};

	/**
	 * Created on the main thread as a field, so handleMessage runs on the UI thread; msg.what is a
	 * showPos value.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_XQ:
				// Each adapter is built once and reused; updateData swaps in the current list and
				// notifies the view.
				if (xqAdapter == null) {
					xqAdapter = new ProjDepAdapter(xqList);
				} else {
					xqAdapter.updateData(xqList);
				}
				listView.setAdapter(xqAdapter);
				// The same ListView is reused, so listeners are set once; the long-click listener
				// is attached only here, and it checks showPos itself.
				if (listView.getOnItemClickListener() == null) {
					listView.setOnItemClickListener(itemClickListener);
					listView.setOnItemLongClickListener(itemLongClickListener);
				}
				break;
			case SHOW_OEDER:
				if (orderAdapter == null) {
					orderAdapter = new ProjJoinAdapter(ctList);
				} else {
					orderAdapter.updateData(ctList);
				}
				listView.setAdapter(orderAdapter);
				if (listView.getOnItemClickListener() == null) {
					listView.setOnItemClickListener(itemClickListener);
				}
				break;
			default:
				break;
			}
		}
	};

	private Switcher.onSwitchChangeListener switchChangeListener = new Switcher.onSwitchChangeListener() {
		@Override
		public void onRight() {
			// Clearing first leaves the list blank until the cached or fetched data is posted.
			listView.setAdapter(null);
			showPos = SHOW_OEDER;
			getOrderInfo();
		}

		@Override
		public void onLeft() {
			listView.setAdapter(null);
			showPos = SHOW_XQ;
			getXQinfo();
		}
	};
	/**
	 * item条目的点击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the cached list directly, since both adapters return position as
			// the item id and render the same list object.
			switch (showPos) {
			case SHOW_XQ:
				// Stays true for two seconds after a long press, so a tap arriving in that window
				// does not also open the detail.
				if (!suppressClick) {
					Intent intent1 = new Intent(ProjActivity.this,
							XQDetailActivity.class);
					intent1.putExtra("order_info", xqList.get(position));
					startActivity(intent1);
					// Clearing forces the next onStart to refetch, so changes made on the detail
					// screen appear on return.
					xqList = null;
				}
				break;
			case SHOW_OEDER:
				Intent intent = new Intent(ProjActivity.this,
						TDDetailActivity.class);
				// Only the newsid is passed; the detail screen loads the rest itself.
				intent.putExtra("id", ctList.get(position).getNewsid());
				startActivity(intent);
				break;
			}
		}
	};
	/**
	 * item条目的长按事件
	 */
	boolean suppressClick = false;
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// Final copy so the dialog callback can index xqList at the pressed position.
			final int p = position;
			switch (showPos) {
			case SHOW_XQ:
				suppressClick = true;
				// 抑制 2 秒钟
				new Handler().postDelayed(new Runnable() {
					public void run() {
						suppressClick = false;
					}
				}, 2000L);
				AlertDialog.Builder builder = new AlertDialog.Builder(ProjActivity.this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("删除我的痛点");
				builder.setMessage("是否删除我的痛点");

				// 设置正面按钮
				builder.setPositiveButton("取消", null);
				// Only this button sends the delete request.
				builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								RequestParams params = new RequestParams();
								// Reads xqList when the user confirms, so the list must still be
								// the one that was long-pressed.
								params.addBodyParameter("id", xqList.get(p).getId());
								HttpXUtils.POST.execute(
										"http://api.example//index.php/apiindex/delxuqiu",
										params, new RequestCallBack<String>() {
											@Override
											public void onFailure(HttpException error,
													String msg) {
											}
											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												System.out.println(responseInfo.result);
												// The body is compared as a raw string: "1" reports
												// success, "0" failure, anything else is shown
												// verbatim; every case then restarts the screen.
												if (responseInfo.result.equals("1")) {
													Toast.makeText(ProjActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
												} else if (responseInfo.result.equals("0")) {
													Toast.makeText(ProjActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(ProjActivity.this, responseInfo.result, Toast.LENGTH_SHORT).show();
												}
												// Finishing and relaunching gives a fresh instance
												// that refetches both lists and replaces INSTANCES.
												finish();
												Intent intent = new Intent(ProjActivity.this,ProjActivity.class);
												startActivity(intent);
											}
										});
							}
						});
				// 显示对话框
				builder.show();
				break;
			}
			// Returning true consumes the long press on both sides, even when no dialog is shown.
			return true;
		}
	};
	/**
	 * @description 需求adapter
	 */
	class ProjDepAdapter extends BaseAdapter {

		/**
		 * Holds the same list object as xqList, so position lookups here and in the activity
		 * agree.
		 */
		List<HomeTdBean> lists;
		/**
		 * Created lazily on the first submit tap and shared by every row's submit button.
		 */
		YSOrderAction action;

		public ProjDepAdapter(List<HomeTdBean> list) {
			this.lists = list;
		}

		public void updateData(List<HomeTdBean> list) {
			this.lists = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of throwing.
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			// No null check; the ListView only asks for positions below getCount.
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 在view视图不存在时，创建view试图并初始化
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProjActivity.this).inflate(
						R.layout.adapter_list_xuqiu, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.adp_list_xq_title);
				holder.budget = (TextView) convertView
						.findViewById(R.id.adp_list_xq_budget);
				holder.time = (TextView) convertView
						.findViewById(R.id.adp_list_xq_time);
				holder.submit = (Button) convertView
						.findViewById(R.id.adp_list_xq_submit);
				holder.bottom = (RelativeLayout) convertView
						.findViewById(R.id.adp_list_xq_bottom);
				holder.btn_update = (Button) convertView
						.findViewById(R.id.btn_update);
				holder.btn_guyong = (Button) convertView
						.findViewById(R.id.btn_guyong);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both branches set visibility because recycled rows keep whatever state their
			// previous item left; an is_jiedan of "1" hides edit and hire.
			if (lists.get(position).getIs_jiedan().equals("1")) {
				holder.btn_update.setVisibility(View.GONE);
				holder.btn_guyong.setVisibility(View.GONE);
			} else {
				holder.btn_update.setVisibility(View.VISIBLE);
				holder.btn_guyong.setVisibility(View.VISIBLE);
			}

			// Submit is visible only when stateorder is exactly "1"; null, "2" and any other value
			// hide it.
			if (lists.get(position).getStateorder() == null) {
				holder.submit.setVisibility(View.GONE);
			} else if (lists.get(position).getStateorder().equals("2")) {
				holder.submit.setVisibility(View.GONE);
			} else if (lists.get(position).getStateorder().equals("1")) {
				holder.submit.setVisibility(View.VISIBLE);
			} else {
				holder.submit.setVisibility(View.GONE);
			}
			holder.title.setText(lists.get(position).getDescription());
			holder.budget.setText("￥：" + lists.get(position).getYusuan());
			holder.time.setText(lists.get(position).getInputtime());
			// Final copy so the async callback can hide this row's submit button.
			final ViewHolder viewHolder = holder;
			// Listeners are reset on every bind so a recycled row acts on its current position,
			// not the one it was first built for.
			holder.submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (action == null) {
						action = new YSOrderAction();
					}
					com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
					params.add("ddid", lists.get(position).getDdid());
					action.execute(params, new BaseAction.onActionBackListener() {

						@Override
						public void onProgress(long progress) {
						}

						@Override
						public void onFailed(int code) {
						}

						@Override
						public void onData(Object object) {
							// The response is treated as a trimmed string; "0" shows failure, "1"
							// proceeds, and any other value is ignored.
							String code = (String) object;
							code = code.trim();
							if ("0".equals(code)) {
								ShowToast("提交失败");
							} else if ("1".equals(code)) {
								ShowToast("提交成功");
								viewHolder.submit.setVisibility(View.GONE);
								// Finishes and relaunches this screen, then starts the comment
								// screen last so it sits on top, carrying the same ddid.
								finish();
								startActivity(new Intent(ProjActivity.this,
										ProjActivity.class));
								Intent intent = new Intent(ProjActivity.this,
										UserCommentActivity.class);
								intent.putExtra("ddid", lists.get(position).getDdid());
								startActivity(intent);
							}
						}
					});
				}
			});

			// Passes the category id, item id and picture URL that the edit screen starts from.
			holder.btn_update.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProjActivity.this,
							UpdateTDInfoActivity.class);
					intent.putExtra("add_td_type_id", lists.get(position)
							.getCid());
					intent.putExtra("id", lists.get(position).getId());
					intent.putExtra("picUrl", lists.get(position).getPic());

					startActivity(intent);
				}
			});

			// Opens the same detail screen as a row tap, but without clearing xqList, so returning
			// does not refetch.
			holder.btn_guyong.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProjActivity.this,
							XQDetailActivity.class);
					intent.putExtra("order_info", lists.get(position));
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Cached in the row's tag so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder {
			TextView title;
			TextView budget;
			TextView time;
			Button submit;
			RelativeLayout bottom;
			Button btn_update;
			Button btn_guyong;
		}
	}

	/**
	 * @description 参团adapter
	 */
	class ProjJoinAdapter extends BaseAdapter {

		/**
		 * Holds the same list object as ctList.
		 */
		List<CantuanBean> lists;

		public ProjJoinAdapter(List<CantuanBean> list) {
			this.lists = list;
		}

		public void updateData(List<CantuanBean> list) {
			this.lists = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return lists == null ? 0 : lists.size();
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
			// 在view视图不存在时，创建view试图并初始化
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProjActivity.this).inflate(
						R.layout.adapter_td_join, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.adp_order_done_title);
				holder.budget = (TextView) convertView
						.findViewById(R.id.adp_order_done_budget);
				holder.time = (TextView) convertView
						.findViewById(R.id.adp_td_join_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(lists.get(position).getDescription());
			// Budget is shown as received, without the currency prefix used on the requests side.
			holder.budget.setText(lists.get(position).getYusuan());
			holder.time.setText("参团时间：" + lists.get(position).getCantuantime());

			return convertView;
		}

		/**
		 * Same tag caching as the requests adapter, with only the three text fields this layout
		 * has.
		 */
		class ViewHolder {
			TextView title;
			TextView budget;
			TextView time;
		}
	}
	
	
}
