/*
 * Shows the signed-in user's task orders and the entries they joined in one list view, and a
 * two-sided switcher moves between them. getTaskList and getJoinList each fetch their list by the
 * user's uid through a server action. They keep the result in a field, reuse it on later calls and
 * set the matching adapter on the shared list view. targetPso tells the click handlers which list
 * is shown, while FX lets onStart reload the same list after the detail page closes. Task rows can
 * be submitted or lead to a comment screen whose result marks the order as commented; joined rows
 * can be deleted by a long press.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.DeleteCanyuAction;
import com.selnetra.action.ShowTaskOrderAction;
import com.selnetra.action.UserXQJoinAction;
import com.selnetra.action.WCOrderAction;
import com.selnetra.bean.JoinBean;
import com.selnetra.bean.OrderBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.view.Switcher;

import java.util.List;

/** 个人中心一级目录 子页面 任务痛点
 * 
 * */

public class UserTaskActivity extends BaseActivity{

	private ImageView btnBack;						//返回按钮
	private TextView abTitle;
	private ListView listView;
	private Switcher switcher;
	
	/**
	 * Both actions are created in init and reused for every request of their list; getJoinList
	 * creates xqJoinAction again only if it is still null.
	 */
	private ShowTaskOrderAction showAction;
	private UserXQJoinAction xqJoinAction;			//已参与
	
	/**
	 * Once non-null, getTaskList reuses this list instead of asking the server again, and
	 * onActivityResult edits its beans in place.
	 */
	private List<OrderBean> lists;					//服务器获取
	private OrderAdapter orderAdapter;
	private ProjJoinAdapter joinAdapter;
	/**
	 * Stays null until a non-null reply arrives, so getJoinList keeps fetching until then; a
	 * successful delete removes rows from it by position.
	 */
	private List<JoinBean> orderList;				//参与列表
	
	//当前列表:0-任务列表 1-参与列表
	private int targetPso=TASK_LIST;
	/**
	 * Tells onStart which list to show when the screen starts again: 1 is the task list, 0 the
	 * joined list. It starts at 1, so the first start loads the task list, and follows the switcher.
	 */
	private int FX=1;
	
	private ActionBar bar;
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar=this.getActionBar();
		// Each action is created only when absent, so a repeated call keeps the existing
		// instances.
		if(showAction==null) showAction=new ShowTaskOrderAction();
		if(xqJoinAction==null) xqJoinAction=new UserXQJoinAction();
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		// Passing the layout id selects the int overload, not this Bundle method again.
		setContentView(R.layout.activity_user_task);
		configBar(bar);
	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		
		bar.setCustomView(R.layout.ab_common_l);
        btnBack=(ImageView)bar.getCustomView().findViewById(R.id.ab_com_l_img);
        btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				UserTaskActivity.this.finish();
			}
        });
        abTitle=(TextView)bar.getCustomView().findViewById(R.id.ab_com_title);
        abTitle.setText("任务痛点");
		
		listView=(ListView)findViewById(R.id.at_user_task_list);
		// The single listener serves both lists by checking targetPso, so it is attached only when
		// none is set.
		if(listView.getOnItemClickListener()==null) listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				// Rows can be deleted only in the joined list, where the long press is consumed so
				// the item click does not also open the detail page.
				if(targetPso==JOIN_LIST){
					new AlertDialog.Builder(UserTaskActivity.this)
										.setTitle("删除")
										.setMessage("是否删除未雇佣？")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												
												// The request carries the row's id. A "1" reply
												// removes the row at the same position from
												// orderList and refreshes the adapter, and "0" shows
												// a failure toast. Any other reply, and a failed
												// request, change nothing.
												final DeleteCanyuAction action=new DeleteCanyuAction();
												RequestParams params=new RequestParams();
												final JoinBean bean=(JoinBean)parent.getAdapter().getItem(position);
												params.put("id", bean.getId());
												action.execute(params, new BaseAction.onActionBackListener(){

													@Override
													public void onProgress(long progress) {}

													@Override
													public void onFailed(int arg0) {}

													@Override
													public void onData(Object data) {
														String rData=data.toString().trim();
														if("1".equals(rData)){
															UserTaskActivity.this.ShowToast("删除成功");
															orderList.remove(position);
															joinAdapter.updateData(orderList);
														}else if("0".equals(rData)){
															UserTaskActivity.this.ShowToast("删除失败");
														}
													}});
											}
										})
										.setNegativeButton("取消", null)
										.create()
										.show();						
					return true;
				}
				// In the task list the long press is not consumed, so the normal item click still
				// runs.
				return false;
			}
		});
		
		switcher=(Switcher)findViewById(R.id.at_task_switcher);
		// The left side is the task list and the right side the joined list, matching onLeft and
		// onRight below.
		switcher.setSwitchText("已雇佣", "未雇佣");
		switcher.setOnSwitchChangeListener(switchChangeListener);
		
	}

	//开启痛点详情页面
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Task rows open the detail page by the order's id, joined rows by their newsid.
			switch (targetPso) {
			case TASK_LIST:
				// Setting FX here makes onStart reload this same list when the detail page closes.
				FX=1;
				Intent intent = new Intent(UserTaskActivity.this, TDDetailActivity.class);
				intent.putExtra("id", ((OrderBean)parent.getAdapter().getItem(position)).getId());
				UserTaskActivity.this.startActivity(intent);
				break;
			case JOIN_LIST:
				FX=0;
				Intent intent1=new Intent(UserTaskActivity.this,TDDetailActivity.class);
				intent1.putExtra("id", orderList.get(position).getNewsid());
				UserTaskActivity.this.startActivity(intent1);
				break;
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Both loaders reuse their cached list, so returning to the screen usually just reattaches
		// the adapter rather than fetching again.
		if(FX==1)
		getTaskList();else
		getJoinList();
	}
	
		//任务列表适配器
		class OrderAdapter extends BaseAdapter{
			
			/**
			 * Created on the first submit tap and shared by all rows of this adapter.
			 */
			private WCOrderAction action;

			/**
			 * Row states come from this list, while the four text fields are read from the
			 * activity's lists field, the list getTaskList passes in.
			 */
			List<OrderBean> data;
			class ViewHolder{
				TextView title,yusuan,lxr,endTime;
				Button submit,comment;
			}
			public OrderAdapter(List<OrderBean> data){
				this.data=data;
			}
			public void updateData(List<OrderBean> data){
				this.data=data;
				this.notifyDataSetChanged();
			}
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row position doubles as its id.
				return position;
			}

			@Override
			public View getView(final int position, View arg1, ViewGroup arg2) {
				ViewHolder holder=null;
				// Recycled row views carry their holder in the tag, so the view lookups run once
				// per inflated row.
				if(arg1==null){
					holder=new ViewHolder();
					arg1=LayoutInflater.from(UserTaskActivity.this).inflate(R.layout.adapter_user_task, null);
					holder.title=(TextView)arg1.findViewById(R.id.adp_task_title);
					holder.yusuan=(TextView)arg1.findViewById(R.id.adp_task_title_yusuan);
					holder.lxr=(TextView)arg1.findViewById(R.id.adp_task_lxr);
					holder.endTime=(TextView)arg1.findViewById(R.id.adp_task_end_time);
					holder.submit=(Button)arg1.findViewById(R.id.adp_user_task_submit);
					holder.comment=(Button)arg1.findViewById(R.id.adp_user_task_comment);
					arg1.setTag(holder);
				}else{
					holder=(ViewHolder)arg1.getTag();
				}
				
				//状态判定
				if("0".equals(data.get(position).getState())){
					// State "0" is the only state with an enabled submit button.
					holder.submit.setBackgroundColor(Color.RED);
					holder.submit.setText("完成提交");
					holder.submit.setClickable(true);
					holder.submit.setEnabled(true);
					holder.comment.setVisibility(View.GONE);
				}
				if("1".equals(data.get(position).getState())){
					holder.submit.setBackgroundColor(0xffbfbfbf);
					holder.submit.setText("已经提交");
					holder.submit.setClickable(false);
					holder.submit.setEnabled(false);
					holder.comment.setVisibility(View.GONE);
				}
				if("2".equals(data.get(position).getState())){
					holder.submit.setBackgroundColor(0xffbfbfbf);
					holder.submit.setText("订单完成");
					holder.submit.setClickable(false);
					holder.submit.setEnabled(false);
					// A finished order shows the comment button only while Sf_pf is "0";
					// onActivityResult sets it to "1", which hides the button on the next redraw.
					holder.comment.setVisibility("0".equals(data.get(position).getSf_pf()) ? View.VISIBLE : View.GONE);
				}
				// Listeners are set again on every bind so they capture this row's position.
				holder.submit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(action==null) action=new WCOrderAction();
						RequestParams params=new RequestParams();
						params.put("ddid", data.get(position).getDdid());
						action.execute(params, new BaseAction.onActionBackListener() {

							@Override
							public void onProgress(long progress) {}

							@Override
							public void onFailed(int arg0) {}

							@Override
							public void onData(Object data) {
								
								// A "1" reply flips the row to state "1" in memory and redraws it,
								// turning the button grey without reloading from the server. A "0"
								// reply shows a failure toast, and failures are ignored.
								String rData=((String)data).trim();
								if("0".equals(rData)){
									UserTaskActivity.this.ShowToast("提交失败");
								}else if("1".equals(rData)){
									UserTaskActivity.this.ShowToast("提交成功");
									//本地修改数据 
									 OrderAdapter.this.data.get(position).setState("1");
									 OrderAdapter.this.notifyDataSetChanged();
								}
							}
						});
						
					}
				});
				holder.comment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Request code 0 is the one onActivityResult handles. There, the returned
						// "id" extra is compared against each order's ddid.
						Intent intent=new Intent(UserTaskActivity.this,UserCommentActivity.class);
						intent.putExtra("id", lists.get(position).getUid());
						intent.putExtra("ddid", lists.get(position).getDdid());
						intent.putExtra("type", "flag");
						UserTaskActivity.this.startActivityForResult(intent, 0);
					}
				});
				
				holder.title.setText(lists.get(position).getDescription());
				holder.yusuan.setText("预算："+"￥"+lists.get(position).getYusuan2());
				holder.lxr.setText("联系人："+lists.get(position).getLianxiren());
				holder.endTime.setText("截止日期:"+lists.get(position).getEndtime());
				return arg1;
			}
			
		}
		
		//参于列表适配器
		class ProjJoinAdapter extends BaseAdapter{

			List<JoinBean> lists;
			
			class ViewHolder{
				TextView title,budget,time;
			}
			
			public void updateData(List<JoinBean> lists){
				this.lists=lists;
				this.notifyDataSetChanged();
			}
			public ProjJoinAdapter(List<JoinBean> lists){
				this.lists=lists;
			}

			@Override
			public int getCount() {
				// A null list counts as empty, which covers a join request that returned null.
				return lists==null? 0:lists.size();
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
				ViewHolder hold=null;
				if(convertView==null){
					hold=new ViewHolder();
					convertView=LayoutInflater.from(UserTaskActivity.this).inflate(R.layout.adapter_td_join, null);
					hold.title=(TextView)convertView.findViewById(R.id.adp_order_done_title);
					hold.budget=(TextView)convertView.findViewById(R.id.adp_order_done_budget);
					hold.time=(TextView)convertView.findViewById(R.id.adp_td_join_time);
					convertView.setTag(hold);
				}else{
					hold=(ViewHolder)convertView.getTag();
				}
				
				hold.title.setText(lists.get(position).getDescription());
				hold.budget.setText(lists.get(position).getYusuan());
				hold.time.setText("接单时间："+lists.get(position).getJiedantime());
				
				return convertView;
			}
			
		}
		
		//常量定义
		public static final int TASK_LIST=0;
		/**
		 * TASK_LIST is the starting value of targetPso, matching FX starting at 1.
		 */
		public static final int JOIN_LIST=1;
		/**
		 * Each side clears the list view first, so rows of the other list are not shown while
		 * loading. It then sets targetPso and FX so that clicks and onStart follow the new side.
		 */
		private Switcher.onSwitchChangeListener switchChangeListener=new Switcher.onSwitchChangeListener() {
			
			@Override
			public void onRight() {
				UserTaskActivity.this.listView.setAdapter(null);
				getJoinList();
				targetPso=JOIN_LIST;
				FX=0;
			}
			
			@Override
			public void onLeft() {
				UserTaskActivity.this.listView.setAdapter(null);
				getTaskList();
				targetPso=TASK_LIST;
				FX=1;
			}
		};
		
		//获取任务列表
		private void getTaskList(){
			System.out.println("<--");
			if(listView.getAdapter()!=null) listView.setAdapter(null);
			// With lists cached, the adapter is reattached at once; otherwise it is set later in
			// onData.
			if(lists!=null){
				if(orderAdapter==null)  orderAdapter=new OrderAdapter(lists);
				listView.setAdapter(orderAdapter);
			}else{
				RequestParams params=new RequestParams();
				params.put("uid", UserTaskActivity.this.getApp().getUserInfoBean().getUid());
				showAction.execute(params, new BaseAction.onActionBackListener() {

					@Override
					public void onProgress(long progress) {}

					@Override
					public void onFailed(int arg0) {}

					@SuppressWarnings("unchecked")
					@Override
					public void onData(Object data) {
						// A null reply leaves lists null, so the next call asks the server again;
						// onFailed does nothing.
						if(data==null){
							UserTaskActivity.this.ShowToast("暂无数据");
						}else{
							lists=(List<OrderBean>)data;
							if(orderAdapter==null)  orderAdapter=new OrderAdapter(lists);
							listView.setAdapter(orderAdapter);
						}
					}
				});
			}
		}
			
			//获取参与列表
			private void getJoinList(){
				System.out.println("-->");
				if(listView.getAdapter()!=null) listView.setAdapter(null);
				
				if(orderList!=null)
				{
					// The join adapter is built once and then reused for the cached list.
					if(joinAdapter==null) joinAdapter=new ProjJoinAdapter(orderList);
					listView.setAdapter(joinAdapter);
				}else{
					if(xqJoinAction==null) xqJoinAction=new UserXQJoinAction();
					RequestParams params=new RequestParams();
					params.put("uid", UserTaskActivity.this.getApp().getUserInfoBean().getUid());
					xqJoinAction.execute(params, new BaseAction.onActionBackListener() {
						
						@Override
						public void onProgress(long progress) {}
						
						@Override
						public void onFailed(int arg0) {
							UserTaskActivity.this.ShowToast("服务器连接失败");
						}
						
						@SuppressWarnings("unchecked")
						@Override
						public void onData(Object data) {
							
							// A null reply still falls through: orderList becomes null and the
							// adapter is set anyway, showing an empty list because getCount treats
							// null as zero.
							if(data==null){
								UserTaskActivity.this.ShowToast("暂无数据");
							}
							orderList=(List<JoinBean>)data;
							if(joinAdapter==null){
								joinAdapter=new ProjJoinAdapter(orderList);
								listView.setAdapter(joinAdapter);
							}else{
								joinAdapter.updateData(orderList);
								listView.setAdapter(joinAdapter);
							}
						}
					});
				}
			}

			@Override
			protected void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				// Only request code 0, from the comment button, is handled. The branch runs when
				// the result is RESULT_CANCELED and an intent is returned.
				switch (requestCode) {
				case 0:
					// Every order whose ddid matches gets Sf_pf "1", so duplicates are all updated.
					if(resultCode==RESULT_CANCELED && data!=null){
						//修改数据 为已评论
						String id=data.getStringExtra("id");
						for(OrderBean bean:lists){
							if(id.equals(bean.getDdid())){
								bean.setSf_pf("1");
								System.out.println("--has-comment->");
							}
						}
						// Redrawing rebinds state "2" rows, which hides their comment button now
						// that Sf_pf is "1".
						orderAdapter.updateData(lists);
					}
					break;
				default:
					break;
				}
			}
		
}
