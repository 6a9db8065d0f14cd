/*
 * Shows the signed-in user's orders in a two-tab list, split by state: orders whose state is "2"
 * go on the right tab and every other order goes on the left. onStart fetches the user's orders by
 * uid into data. The "order_type" extra, or the last tab the user chose, picks which tab the reply
 * fills first. The Switcher callbacks refilter the same data into doingLists or doneLists and swap
 * the matching adapter onto the single ListView, while tag tells the item-click handler which list
 * a position indexes. Row buttons send per-order requests keyed by ddid, or open
 * UserCommentActivity, whose result marks an order as rated.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.ListUserOrderAction;
import com.selnetra.action.WCOrderAction;
import com.selnetra.action.YSOrderAction;
import com.selnetra.bean.OrderBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.view.Switcher;

import java.util.ArrayList;
import java.util.List;

public class UserOrderActivity extends BaseActivity {
	/**
	 * These two values serve as tab markers in tag and type and are also read from the
	 * "order_type" extra, so a caller passes 0 for the left tab and 1 for the right.
	 */
	public static final int DOING = 0;
	public static final int DONE = 1;
	private ActionBar bar;
	private TextView abTitle;
	private ImageView btnBack;
	private ListView listView;
	private Switcher switcher;
	private DoingAdapter doingAdapter;
	private DoneAdapter doneAdapter;
	/**
	 * Holds the full order list from the last fetch; both tab lists are refiltered from it on
	 * every switch.
	 */
	private List<OrderBean> data;
	/**
	 * Says which tab list the ListView currently shows; onItemClick uses it to pick doingLists or
	 * doneLists for a clicked position.
	 */
	private int tag;
	/**
	 * Starts as the "order_type" extra (-1 when absent) and is overwritten on each switch, so a
	 * later onStart refetch reopens the tab the user last chose.
	 */
	private int type;
	/**
	 * Created once in init and cleared and refilled in place; each adapter keeps a reference to
	 * one of these lists, so refilling changes what it shows.
	 */
	private List<OrderBean> doingLists;
	private List<OrderBean> doneLists;
	private boolean fstLoadData = false;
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
	 * The right tab keeps only orders with state "2" and the left tab keeps all others, so each
	 * order appears on exactly one tab.
	 */
	private Switcher.onSwitchChangeListener switchChangeListener = new Switcher.onSwitchChangeListener() {
		
		@Override
		public void onRight() {
			tag = DONE;
			type = DONE;
			doneLists.clear();
			if (data != null) {
				// state "2" marks a finished order
				for (int i = 0; i < data.size(); i++) {
					if("2".equals(data.get(i).getState())) {
						doneLists.add(data.get(i));
					}
				}
			}
            // The adapter is built only on the first switch; after that it is put back on the
            // ListView and notified, because the list it holds was just refilled in place.
            if(doneAdapter == null) {
            	doneAdapter = new DoneAdapter(doneLists);
    			listView.setAdapter(doneAdapter);
            } else {
            	listView.setAdapter(doneAdapter);
            	doneAdapter.updateData(doneLists);
            }
            
		}
		
		@Override
		public void onLeft() {
			tag = DOING; 
			type = DOING;
			doingLists.clear();
			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					if(!"2".equals(data.get(i).getState())) {
						doingLists.add(data.get(i));
					}
				}
			}
			if(doingAdapter == null) {
				doingAdapter = new DoingAdapter(doingLists);
				listView.setAdapter(doingAdapter);
            } else {
            	listView.setAdapter(doingAdapter);
            	doingAdapter.updateData(doingLists);
            }
		}
	};
	/**
	 * A DONE row adds type "done" to the intent; a DOING row sends only the order id.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(UserOrderActivity.this,TDDetailActivity.class);
			if(tag == DOING) {
				intent.putExtra("id", doingLists.get(position).getId());
			} else if(tag == DONE) {
				intent.putExtra("type", "done");
				intent.putExtra("id", doneLists.get(position).getId());
			}
			startActivity(intent);
		}
	};
	
	/**
	 * bar must be set here because setContentView and initWidget both dereference it.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();
		doingLists = new ArrayList<OrderBean>();
		doneLists = new ArrayList<OrderBean>();
		
	}
	
	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_user_order);
		configBar(bar);
		// Without the extra, type is -1 and the first fetch fills neither tab until the user flips
		// the switch.
		type = getIntent().getIntExtra("order_type", -1);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Clearing first means the fetch below always starts from an empty list, so returning to
		// this screen reloads every order.
		if(data != null) {
			data.clear();
		}
		getOrderInfo();
	}
	
	/**
	 * Requests the orders for the current uid; only the data callback acts, and a null reply just
	 * shows a toast and leaves the list as it was.
	 */
	private void getOrderInfo() {
		ListUserOrderAction action = new ListUserOrderAction();
		RequestParams params = new RequestParams();
		params.put("uid", getApp().getUserInfoBean().getUid());
		action.execute(params, new BaseAction.onActionBackListener() {
			
			@Override
			public void onProgress(long position) {
				
			}
			
			@Override
			public void onFailed(int code) {
			}
			
			@Override
			public void onData(Object object) {
				fstLoadData = true;
				if(object == null) {
					ShowToast("暂无数据");
				} else {
					data = (List<OrderBean>) object;
					// For example, type 1 shows the right half of the switcher and fills doneLists
					// with only state "2" orders. Any other value, such as -1, keeps data but
					// shows nothing.
					switch (type) {
					case DOING:
						tag = DOING; 
						switcher.showLeft();
						doingLists.clear();
						if (data != null) {
							for (int i = 0; i < data.size(); i++) {
								if(!"2".equals(data.get(i).getState())) {
									doingLists.add(data.get(i));
								}
							}
						}
						// A new adapter is made on every fetch, so the one reused later by the
						// switch listener points at the same refilled list.
						doingAdapter = new DoingAdapter(doingLists);
						listView.setAdapter(doingAdapter);
						break;
					case DONE:
						tag = DONE;
						switcher.showRight();
						doneLists.clear();
						if (data != null) {
							for (int i = 0; i < data.size(); i++) {
								if("2".equals(data.get(i).getState())) {
									doneLists.add(data.get(i));
								}
							}
						}
						doneAdapter = new DoneAdapter(doneLists);
						listView.setAdapter(doneAdapter);
						break;
					}
					
				}
			}
		});
	}
	
	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) bar.getCustomView().findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);
		abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		abTitle.setText("我的订单");
		listView = (ListView) findViewById(R.id.at_user_order_list);
		listView.setOnItemClickListener(itemClickListener);
		switcher = (Switcher) findViewById(R.id.at_user_order_switcher);
		switcher.setSwitchText("进行中", "已完成");
		switcher.setOnSwitchChangeListener(switchChangeListener);
	}
	
	/**
	 * Renders left-tab rows; a row's buttons depend on whether the user published the order (uid
	 * matches) or took it (jiedanid matches).
	 */
	class DoingAdapter extends BaseAdapter {
		List<OrderBean> lists;
		private WCOrderAction action;
		YSOrderAction ysAction;
		public DoingAdapter(List<OrderBean> lists) {
			this.lists = lists;
		}
		/**
		 * Replaces the backing list and redraws; when passed the list it already holds, this is
		 * just a refresh.
		 */
		public void updateData(List<OrderBean> lists) {
			this.lists = lists;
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

		/**
		 * Rows are inflated once and reused through the ViewHolder in the view tag, so every field
		 * that varies by order is set again here on each call.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserOrderActivity.this).inflate(R.layout.adapter_order_doing, null);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.title = (TextView) convertView.findViewById(R.id.adp_order_doing_title);
				holder.prise = (TextView) convertView.findViewById(R.id.adp_order_doing_budget);
				holder.state = (TextView) convertView.findViewById(R.id.adp_order_doing_state);
				holder.time = (TextView) convertView.findViewById(R.id.adp_order_doing_time);
				holder.bottom = (RelativeLayout) convertView.findViewById(R.id.adp_list_xq_bottom);
				holder.bottom1 = (RelativeLayout) convertView.findViewById(R.id.bottom);
				holder.ys = (Button) convertView.findViewById(R.id.adp_list_xq_submit);
				holder.submit = (Button) convertView.findViewById(R.id.adp_user_task_submit);
				holder.comment = (Button) convertView.findViewById(R.id.adp_user_task_comment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(lists.get(position).getDescription());
			holder.prise.setText("￥"+lists.get(position).getYusuan2());
			if("0".equals(lists.get(position).getState())) {
				holder.state.setText("未完成");
			} else if("1".equals(lists.get(position).getState())) {
				holder.state.setText("已提交");
			}
			
			// Hidden first because a recycled row may have shown it; it reappears only for the
			// user's own published order in state "1".
			holder.bottom.setVisibility(View.GONE);
			// Published orders hide the taker's submit/rate area, while taken orders show it.
			if(lists.get(position).getUid().equals(getApp().getUserInfoBean().getUid())) {//我的发布
				holder.bottom1.setVisibility(View.GONE);
				if("1".equals(lists.get(position).getState())) {
					holder.bottom.setVisibility(View.VISIBLE);
				}
				holder.type.setText("我的发布");
			} else if(lists.get(position).getJiedanid().equals(getApp().getUserInfoBean().getUid())) {//我的接单
				holder.bottom1.setVisibility(View.VISIBLE);
				holder.type.setText("我的接单");
			}
			
			holder.time.setText("截止日期："+lists.get(position).getEndtime());
			// Sends the order's ddid. A trimmed reply of "1" opens the rating screen for the
			// taker, then removes the row from this tab's list; "0" only shows a toast, and any
			// other reply does nothing.
			holder.ys.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(ysAction == null) {
						ysAction = new YSOrderAction();
					}
					RequestParams params = new RequestParams();
					params.put("ddid", lists.get(position).getDdid());
					ysAction.execute(params, new BaseAction.onActionBackListener() {
						
						@Override
						public void onProgress(long alreadyUpload) {
							
						}
						
						@Override
						public void onFailed(int errorcode) {
							
						}
						
						@Override
						public void onData(Object object) {
							// The reply is cast to String, so this handler relies on the action
							// passing a non-null String.
							String code = ((String)object).trim();
							if("0".equals(code)) {
								ShowToast("提交失败");
							} else if("1".equals(code)) {
								ShowToast("提交成功");
								Intent intent = new Intent(UserOrderActivity.this,UserCommentActivity.class);
								intent.putExtra("id", lists.get(position).getJiedanid());
								startActivity(intent);
								// Removes by the position captured when the row was bound, which
								// is the row index at that moment.
								lists.remove(position);
								notifyDataSetChanged();
							}
						}
					});
				}
			});
			// An open order (state "0") shows the submit button, one already submitted (state "1") a
			// disabled one.
			if("0".equals(lists.get(position).getState())) {
				holder.submit.setBackgroundColor(Color.RED);
				holder.submit.setText("完成提交");
				holder.submit.setClickable(true);
				holder.submit.setEnabled(true);
			}
			if("1".equals(lists.get(position).getState())) {
				holder.submit.setBackgroundColor(0xffbfbfbf);
				holder.submit.setText("已经提交");
				holder.submit.setClickable(false);
				holder.submit.setEnabled(false);
			} 
			if("2".equals(lists.get(position).getState())) {
				holder.submit.setBackgroundColor(0xffbfbfbf);
				holder.submit.setText("订单完成");
				holder.submit.setClickable(false);
				holder.submit.setEnabled(false);
			} 
			// Sends the order's ddid. A reply of "1" sets the order's state to "1" locally, so the
			// redraw shows the greyed, disabled button, and the order stays on this tab.
			holder.submit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(action == null) {
						action = new WCOrderAction();
					}
					RequestParams params = new RequestParams();
					params.put("ddid", lists.get(position).getDdid());
					action.execute(params, new BaseAction.onActionBackListener() {
						
						@Override
						public void onProgress(long alreadyUpload) {
							
						}
						
						@Override
						public void onFailed(int errorcode) {
							
						}
						
						@Override
						public void onData(Object object) {
							String code = ((String)object).trim();
							if("0".equals(code)) {
								ShowToast("提交失败");
							} else if("1".equals(code)) {
								ShowToast("提交成功");
								lists.get(position).setState("1");
								notifyDataSetChanged();
							}
						}
					});
				}
			});
			// Opens the rating screen for the order's publisher with request code 0, which
			// onActivityResult handles.
			holder.comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserOrderActivity.this,UserCommentActivity.class);
					intent.putExtra("id", lists.get(position).getUid());
					intent.putExtra("ddid", lists.get(position).getDdid());
					intent.putExtra("type", "flag");
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			public TextView type;
			public TextView title;
			public TextView prise;
			public TextView state;
			public TextView time;
			public RelativeLayout bottom;
			public RelativeLayout bottom1;
			public Button ys;
			public Button submit;
			public Button comment;
		}
		
	}
	
	/**
	 * Renders right-tab rows for finished orders, with a rating area only for orders the user took
	 * and has not yet rated.
	 */
	class DoneAdapter extends BaseAdapter {
		List<OrderBean> lists;
		public DoneAdapter(List<OrderBean> lists) {
			this.lists = lists;
		}
		public void updateData(List<OrderBean> lists) {
			this.lists = lists;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserOrderActivity.this).inflate(R.layout.adapter_order_done, null);
				holder.comment = (Button) convertView.findViewById(R.id.adp_user_task_comment);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.title = (TextView) convertView.findViewById(R.id.adp_order_done_title);
				holder.budget = (TextView) convertView.findViewById(R.id.adp_order_done_budget);
				holder.bottom1 = (RelativeLayout) convertView.findViewById(R.id.bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(lists.get(position).getDescription());
			// The budget field holds the order's end time, not a price.
			holder.budget.setText(lists.get(position).getEndtime());
			if(lists.get(position).getUid().equals(getApp().getUserInfoBean().getUid())) {//我的发布
				holder.bottom1.setVisibility(View.GONE);
				holder.type.setText("我的发布");
			} else if(lists.get(position).getJiedanid().equals(getApp().getUserInfoBean().getUid())) {//我的接单
				// An sf_pf of "1" marks an order already rated, so its rating area stays hidden.
				if(!"1".equals(lists.get(position).getSf_pf())) {
					holder.bottom1.setVisibility(View.VISIBLE);
				} else {
					holder.bottom1.setVisibility(View.GONE);
				}
				
				holder.type.setText("我的接单");
			}
			
			// A new ClickEvent is bound on every call so it carries the current row's area, uid
			// and ddid.
			holder.comment.setOnClickListener(new ClickEvent(holder.bottom1, lists.get(position).getUid(), lists.get(position).getDdid()));
			return convertView;
		}
		
		/**
		 * Keeps the row's rating area and the order's uid and ddid so a click can open the rating
		 * screen and hide that area.
		 */
		class ClickEvent implements View.OnClickListener {
			RelativeLayout bottom1;
			String id;
			String ddid;
			public ClickEvent(RelativeLayout bottom1,String id,String ddid) {
				this.bottom1 = bottom1;
				this.id = id;
				this.ddid = ddid;
			}
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserOrderActivity.this,UserCommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("ddid", ddid);
				intent.putExtra("type", "flag");
				startActivityForResult(intent, 0);
				// Hidden right away without waiting for a result; onActivityResult then sets sf_pf
				// so later redraws keep it hidden.
				bottom1.setVisibility(View.GONE);
			}
		}
		
		class ViewHolder {
			public TextView type;
			public TextView cpName;
			public TextView title;
			public TextView budget;
			public TextView compTime;
			public RelativeLayout bottom1;
			public Button comment;
		}
		
	}
	
	/**
	 * Only a cancelled result that still carries data marks an order as rated, by setting sf_pf to
	 * "1" on the doneLists entry whose ddid matches.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// The returned "id" is compared with each order's ddid, not its uid.
			if(resultCode == RESULT_CANCELED && data != null) {
				String id = data.getStringExtra("id");
				for (OrderBean orderBean : doneLists) {
					if(id.equals(orderBean.getDdid())) {
						orderBean.setSf_pf("1");
						System.out.println("--has-comment->");
					}
				}
				// The adapter exists only once the right tab has been shown, so this redraw is
				// skipped until then.
				if(doneAdapter != null) {
					doneAdapter.updateData(doneLists);
				}
			}
			break;

		}
	}
}
