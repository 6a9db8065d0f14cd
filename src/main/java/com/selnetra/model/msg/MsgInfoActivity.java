/*
 * Shows a chat with one other user, whose id arrives in the intent extra "uid" and is kept in aid.
 * getMsgInfo loads the conversation through MsgInfoAction, sorts it, and hands it to MsgAdapter.
 * MsgAdapter draws the current user's messages with the right-hand layout and everyone else's with
 * the left-hand one. A background thread started in onStart reloads every ten seconds while run is
 * true, skipping any round in which a load is still pending (getData false). Sending text,
 * long-press delete and long-press copy all act on the shared data list, and cli keeps the two
 * long-press dialogs from both opening.
 */
package com.selnetra.model.msg;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnetra.R;
import com.selnetra.action.DeleteMsgAction;
import com.selnetra.action.MsgAddTxtAction;
import com.selnetra.action.MsgInfoAction;
import com.selnetra.bean.MsgBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.util.HttpXUtils;
import com.selnetra.util.StringUtil;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgInfoActivity extends BaseActivity {
	/**
	 * Set in init and read by setContentView and initWidget, so init must run before them.
	 */
	private ActionBar bar;
	private ImageView btnBack, voiceBtn, txtBtn;
	private TextView abTitle;
	private ListView listView;
	private EditText inputView;
	private MsgInfoAction infoAction;
	/**
	 * Id of the other participant, sent as "aid" in both the load and the send requests.
	 */
	String aid;
	/**
	 * The sorted list from the latest load; list positions in the adapter and the delete dialog
	 * index into it.
	 */
	private List<MsgBean> data;
	private Thread thread;
	/**
	 * Loop condition for the polling thread: set true in onStart and false in onDestroy.
	 */
	private boolean run = false;
	/**
	 * False while a load request is outstanding and true once onData or onFailed has run.
	 */
	private boolean getData = false;
	private MsgAdapter adapter;
	/**
	 * Counts successful sends; it is only incremented and printed.
	 */
	private int userCount = 0;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();
		if (imgLoader == null) {
			imgLoader = ImageLoader.getInstance();
		}
		// One drawable serves as the placeholder, the empty-URI image and the failure image, and
		// loaded avatars are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_user_info_logo)
				.showImageForEmptyUri(R.drawable.ic_user_info_logo)
				.showImageOnFail(R.drawable.ic_user_info_logo).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_msg_info);
		configBar(bar);
	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) bar.getCustomView().findViewById(
				R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);
		abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		abTitle.setText("聊天");

		aid = getIntent().getStringExtra("uid");

		listView = (ListView) findViewById(R.id.at_msg_info_list);
		voiceBtn = (ImageView) findViewById(R.id.at_msg_info_add_voice);
		voiceBtn.setOnClickListener(clickListener);
		txtBtn = (ImageView) findViewById(R.id.at_msg_info_add_txt);
		txtBtn.setOnClickListener(clickListener);
		inputView = (EditText) findViewById(R.id.at_msg_info_add_input);

		// Long-pressing a row offers to delete that message unless the copy dialog has already set
		// cli.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				if (!cli) {
					new AlertDialog.Builder(MsgInfoActivity.this)
							.setTitle("删除").setMessage("是否删除消息？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									DeleteMsgAction action = new DeleteMsgAction();
									RequestParams params = new RequestParams();
									// The message's id and uid identify it to the server; position
									// is the row index at the moment of the long press.
									params.put("id", data.get(position).getId());
									params.put("uid", data.get(position)
											.getUid());
									action.execute(params,
											new BaseAction.onActionBackListener() {

												@Override
												public void onProgress(
														long progress) {
												}

												@Override
												public void onFailed(int code) {
												}

												@Override
												public void onData(Object object) {
													String code = object
															.toString().trim();
													// The reply "1" removes the row locally without a
													// reload, "0" shows a failure toast, and any other
													// reply or a failed request does nothing.
													if ("1".equals(code)) {
														ShowToast("删除成功");
														data.remove(position);
														adapter.updateData(data);
													} else if ("0"
															.equals(code)) {
														ShowToast("删除失败");
													}
												}
											});
								}
							}).setNegativeButton("取消", null).create().show();
				}
				return false;
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Only the back image and the text-send button have cases here; other views that share
			// this listener fall through.
			switch (arg0.getId()) {
			case R.id.ab_com_l_img:
				finish();
				break;
			case R.id.at_msg_info_add_txt:
				// The input is trimmed, so text made only of whitespace counts as empty and
				// nothing is sent.
				if (StringUtil.isNull(inputView.getText().toString().trim())) {
					ShowToast("请输入信息");
				} else {
					addTxt();
				}
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		run = true;
		// The thread is created only while the field is null, so later onStart calls reuse the
		// running loop; onDestroy clears the field.
		if (thread == null) {
			thread = new Thread(runnable);
			thread.start();
		}
		// Each start also loads at once instead of waiting for the first ten-second poll.
		getMsgInfo();
	}

	/**
	 * Synchronized because both the UI thread and the polling thread call it. The request itself
	 * is asynchronous, so the lock only covers setting up and sending it.
	 */
	private synchronized void getMsgInfo() {
		getData = false;
		if (infoAction == null) {
			infoAction = new MsgInfoAction();
		}
		RequestParams params = new RequestParams();
		params.put("uid", getApp().getUserInfoBean().getUid());
		params.put("aid", aid);
		infoAction.execute(params, new BaseAction.onActionBackListener() {

			@Override
			public void onProgress(long progress) {
			}

			@Override
			public void onFailed(int code) {
				getData = true;
			}

			@Override
			public void onData(Object object) {
				getData = true;
				if (object != null) {
					// The result is cast to List<MsgBean> and ordered by MsgBean's own comparison.
					// The first load creates the adapter. Later loads swap in the new list and
					// scroll to the end.
					data = (List<MsgBean>) object;
					Collections.sort(data);
					if (adapter == null) {
						adapter = new MsgAdapter(data);
						listView.setAdapter(adapter);
					} else {
						adapter.updateData(data);
						listView.setSelection(data.size());
					}
				}
			}
		});
	}

	// Polls for new messages every 10 seconds, once the previous load has finished
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			while (run) {
				try {
					// Sleeping comes before the check, so each round waits a full ten seconds. An
					// interrupt is only logged and the loop carries on.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (getData) {
					getMsgInfo();
				}
			}
		}
	};

	protected void addTxt() {
		MsgAddTxtAction action = new MsgAddTxtAction();
		RequestParams params = new RequestParams();
		params.put("uid", getApp().getUserInfoBean().getUid());
		params.put("aid", aid);
		// Trimmed in the same way as the check in the click listener.
		params.put("content", inputView.getText().toString().trim());
		action.execute(params, new BaseAction.onActionBackListener() {

			@Override
			public void onProgress(long progress) {
			}

			@Override
			public void onFailed(int code) {
			}

			@Override
			public void onData(Object object) {
				// The reply is cast to String: "1" clears the input and reloads the conversation,
				// "0" shows a toast, and a failed request does nothing.
				String code = ((String) object).trim();
				if ("1".equals(code)) {
					inputView.setText("");
					getMsgInfo();
					System.out.println(++userCount);
				} else if ("0".equals(code)) {
					ShowToast("发送失败");
				}
			}
		});
	}

	/**
	 * A two-type list adapter with one row layout for incoming messages and one for the user's own
	 * messages.
	 */
	class MsgAdapter extends BaseAdapter {
		static final int LEFT = 0;
		static final int RIGHT = 1;
		List<MsgBean> lists;

		public MsgAdapter(List<MsgBean> lists) {
			this.lists = lists;
		}

		/**
		 * Replaces the list reference and asks the ListView to redraw.
		 */
		public void updateData(List<MsgBean> lists) {
			this.lists = lists;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return lists.size();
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
		public int getItemViewType(int position) {
			// A message whose uid matches the logged-in user's uid is the user's own and goes
			// right; every other message goes left.
			return getApp().getUserInfoBean().getUid()
					.equals(lists.get(position).getUid()) ? RIGHT : LEFT;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the number of types, and LEFT (0) and RIGHT (1) must stay below it.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Layouts are inflated only for new rows; a recycled convertView comes from the same
			// view type, so the holder's fields fit it.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (getItemViewType(position)) {
				case LEFT:
					convertView = LayoutInflater.from(MsgInfoActivity.this)
							.inflate(R.layout.adapter_msg_info_left, null);
					holder.content = (Button) convertView
							.findViewById(R.id.adp_msg_info_left_content);
					holder.img = (ImageView) convertView
							.findViewById(R.id.adp_msg_info_left_img);
					break;
				case RIGHT:
					convertView = LayoutInflater.from(MsgInfoActivity.this)
							.inflate(R.layout.adapter_msg_info_right, null);
					holder.content = (Button) convertView
							.findViewById(R.id.adp_msg_info_right_content);
					holder.img = (ImageView) convertView
							.findViewById(R.id.adp_msg_info_right_img);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Null content is shown as an empty string.
			holder.content.setText(
					lists.get(position).getContent() == null ? "" : lists
							.get(position).getContent());

			final ImageView view = holder.img;
			switch (getItemViewType(position)) {
			case LEFT:
				// Left rows load the sender's avatar file name appended to the upload path; when
				// that name is null, no load is started.
				if (lists.get(position).getAvatar() != null) {
					imgLoader.displayImage("http://app.chatserver.example//Uploads/avatar/"
							+ lists.get(position).getAvatar(), holder.img,
							options);
				}
				break;
			case RIGHT:
				// Right rows fetch the logged-in user's profile by POST each time the row is
				// bound. They take the first object of the JSON array reply and show its "avatar"
				// in the captured view. Parse errors are only logged, and a failed request leaves
				// the image unchanged.
				final BitmapUtils bitmapUtils = new BitmapUtils(
						MsgInfoActivity.this);
				com.lidroid.xutils.http.RequestParams hparams = new com.lidroid.xutils.http.RequestParams();
				hparams.addBodyParameter("uid", getApp().getUserInfoBean()
						.getUid());
				HttpXUtils.POST.execute("http://app.chatserver.example//index.php/apiindex/getmember", hparams,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONArray result = new JSONArray(
											arg0.result);
									JSONObject mo = result.getJSONObject(0);
									bitmapUtils.display(view, "http://app.chatserver.example//Uploads/avatar/"
											+ mo.getString("avatar"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
							}
						});
				break;
			}
			// The text shown in the bubble is captured now so the copy dialog uses this row's
			// text.
			final String con = holder.content.getText().toString();
			holder.content.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					// Every way out of the dialog (confirm, cancel button, or cancelling by back)
					// resets cli, so the row's delete dialog works again afterwards.
					cli = true;
					new AlertDialog.Builder(MsgInfoActivity.this)
							.setTitle("复制").setMessage("是否复制消息？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									cli = false;
									ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									// Copies the captured text to the system clipboard through the
									// text-only ClipboardManager.
									cmb.setText(con);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									cli = false;
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {
									cli = false;
								}
							}).create().show();
					return false;
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's views so a recycled row needs no findViewById calls.
		 */
		class ViewHolder {
			Button content;
			ImageView img;
		}
	}
	// Set while the copy dialog is open, so the list's delete dialog is not shown as well
	boolean cli = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing run lets the polling loop end after its current sleep. Clearing getData skips
		// the request in that last round, and nulling thread lets a later onStart create a new
		// one.
		getData = false;
		run = false;
		thread = null;
	}
}
