/*
 * Lets a user reset the login password by phone. A tap on the get-code view requests a
 * verification code for the typed number, stores the returned code and its id, and starts a
 * background countdown. A tap on submit checks the inputs against the stored code and sends the
 * new password, code, phone and code id to the server. When the countdown ends, the stored code
 * and id are cleared and a request naming the id is sent, so later submits report the code as
 * expired. Click handling, network callbacks and the countdown thread all share isCanGetYzm,
 * yzmStr, yzmId and countdown.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.DestoryYZMAction;
import com.selnetra.action.FindPassAction;
import com.selnetra.action.PostYZMAction;
import com.selnetra.action.YZMAction;
import com.selnetra.frame.base.BaseAction.onActionBackListener;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class SetPassActivity extends BaseActivity {
	
	private ImageView btnBack;
	private TextView abTitle;
	private TextView getYzmBtn;
	private Button submit;
	private EditText phoneView;
	private EditText yzmView;
	private EditText newPassView;
	private ImageView showPass;
	/**
	 * This is set only from a six-character server reply. While it is empty, submit reports that
	 * the code has expired.
	 */
	private String yzmStr = ""; // 验证码
	private String yzmId = ""; // 验证码id
	/**
	 * Blocks a second code request while one is pending or the countdown runs. It is cleared on
	 * the tap and set again on failure, on a bad reply or when the countdown ends.
	 */
	private boolean isCanGetYzm = true;
	
	private ActionBar bar;
	/**
	 * Created on the thread that builds the activity; the countdown thread posts its view updates
	 * through it.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		// setContentView and initWidget both read bar, so it has to be fetched here first.
		bar = getActionBar();
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);

		setContentView(R.layout.activity_set_pass);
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
		abTitle.setText("设置新密码");
		
		getYzmBtn = (TextView) findViewById(R.id.at_set_pass_get_yzm);
		getYzmBtn.setOnClickListener(clickListener);
		submit = (Button) findViewById(R.id.at_set_pass_submit);
		submit.setOnClickListener(clickListener);
		phoneView = (EditText) findViewById(R.id.at_set_pass_phone);
		yzmView = (EditText) findViewById(R.id.at_set_pass_yzm);
		newPassView = (EditText) findViewById(R.id.at_set_pass_new_pass);
		showPass = (ImageView) findViewById(R.id.at_set_pass_show_pass);
		showPass.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		private Intent intent;

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.ab_com_l_img:
				SetPassActivity.this.finish();
				break;
			case R.id.at_set_pass_get_yzm:
				// An empty trimmed number only shows a toast and leaves the request flag as it
				// was.
				if (StringUtil.isNull(phoneView.getText().toString().trim()))
					ShowToast("请输入手机号");
				else {
					if (isCanGetYzm) {
						getYanZhengMa(phoneView.getText().toString().trim());
						isCanGetYzm = false;
					}
				}
				break;
			case R.id.at_set_pass_submit:
				submitNewPass();
				break;
			case R.id.at_set_pass_show_pass:
				// If the field has the numeric password type, it becomes plain numeric and the
				// digits show. Any other type, such as plain numeric, is switched back to numeric
				// password.
				if (newPassView.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD))
					newPassView.setInputType(InputType.TYPE_CLASS_NUMBER);
				else
					newPassView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 通过手机号获取验证码
	 * @param number
	 */
	private void getYanZhengMa(String number) {
		getYzmBtn.setText("获取中...");
		
		RequestParams params = new RequestParams();
		params.add("tel", number);
		YZMAction yzmAction = new YZMAction();
		yzmAction.execute(params, new onActionBackListener() {

			@Override
			public void onProgress(long l) {
			}

			@Override
			public void onFailed(int reCode) {
				getYzmBtn.setText("获取验证码");
				isCanGetYzm = true;
			}

			@Override
			public void onData(Object obj) {
				// These stay empty unless the reply is a JSON array whose first object holds id
				// and yzm. The length check below therefore treats a parse failure as a failed
				// request.
				String yzm1 = "";
				String id1 = "";
				if (obj != null) {
					String data = obj.toString().trim();
					try {
						JSONArray JSON = new JSONArray(data);
						id1 = JSON.getJSONObject(0).getString("id");
						yzm1 = JSON.getJSONObject(0).getString("yzm"); // 获取验证码
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String mobile_code = yzm1.trim();
					// Only exactly six characters count as a valid code. For example, the empty
					// string left by a failed parse has length 0, so the button is re-enabled.
					if (mobile_code.length() != 6) {
						ShowToast("验证码获取失败");
						getYzmBtn.setText("获取验证码");
						isCanGetYzm = true;
					} else {
						yzmStr = yzm1.trim();
						yzmId = id1.trim();
						// The countdown starts only after the code and id are stored, so submit
						// can match against them for the whole 120 seconds.
						setBtnTxt();
						
						PostYZMAction action = new PostYZMAction();
						action.execute(phoneView.getText().toString().trim(), yzm1.trim(), new onActionBackListener() {
							
							@Override
							public void onProgress(long l) {
							}
							
							@Override
							public void onFailed(int reCode) {
							}
							
							@Override
							public void onData(Object obj) {
							}
						});
					}

				}
			}
			
		});
	}
	
	protected void setBtnTxt() {
		new Thread(new ClassCut()).start(); // 执行倒计时
	}
	
	/**
	 * Checks run in order, and the first one that fails shows its toast and stops. The request is
	 * sent only when every check passes.
	 */
	private void submitNewPass() {
		String phone = phoneView.getText().toString().trim();
		String yzm = yzmView.getText().toString().trim();
		String newPass = newPassView.getText().toString().trim();
		
		if (phone == null || "".equals(phone)) {
			ShowToast("请输入手机号");
		}else if (!StringUtil.isTell(phone)) {
			ShowToast("手机号格式不对");
		}else if (yzm == null || "".equals(yzm)) {
			ShowToast("请输入验证码");
		} else if ("".equals(yzmStr)) {
			ShowToast("验证码已过期，请重新获取");
		} else if ("".equals(yzmId)) {
			ShowToast("验证码已过期，请重新获取");
		} else if (!yzmStr.equals(yzm)) {
			ShowToast("验证码输入错误");
		} else if (newPass == null || "".equals(newPass)) {
			ShowToast("请输入新密码");
		} else if (!StringUtil.isPass(newPass)) {
			ShowToast("密码格式不对");
		}else {
			FindPassAction findPassAction = new FindPassAction();
			RequestParams params = new RequestParams();
			params.put("pwd", newPass);
			params.put("yzm", yzm);
			params.put("phone", phone);
			params.put("yzmid", yzmId);
			
			System.out.println("phone"+phone);
			System.out.println("yzmid"+yzmId);
			
			// Only reply 1 closes the screen, returning LoginActivity.RESULT_UPDATEPASS_SUC to the
			// caller. Replies 0 and 2 show a toast, and any other reply or a failure gives no
			// visible response.
			findPassAction.execute(params, new onActionBackListener() {
				
				@Override
				public void onProgress(long l) {
				}
				
				@Override
				public void onFailed(int reCode) {
				}
				
				@Override
				public void onData(Object obj) {
					//返回是0 修改失败  返回1  修改成功 返回2 与密码相同无法修改
					String data = ((String)obj).trim();
					
					System.out.println("--data->"+data);
					
					if ("0".equals(data)) {
						ShowToast("修改失败");
					}else if ("1".equals(data)) {
						ShowToast("修改成功，请返回登录");
						setResult(LoginActivity.RESULT_UPDATEPASS_SUC);
						finish();
					}else if ("2".equals(data)) {
						ShowToast("与原密码相同，无法修改");
					}
				}
			});
		}
		
	}
	
	// 获取验证码倒计时
	int countdown = 120; //获取验证码倒计时时长

	/**
	 * Counts countdown down once per second on its own thread, posting a label update on each
	 * tick. The posted code reads countdown when it runs, so the label shows the current value,
	 * going from 119 to 0 over about 120 seconds.
	 */
	class ClassCut implements Runnable {
		public void run() {
			while (countdown > 0) {
				countdown--;
				mHandler.post(new Runnable() {
					public void run() {
						getYzmBtn.setText(countdown+"秒后过期");
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.post(new Runnable() {
				public void run() {
					getYzmBtn.setText("获取验证码");
					isCanGetYzm = true;
					
					// The release request takes yzmId before the two fields are cleared below, so
					// it carries the id of the code that just expired.
					DestoryYZMAction action = new DestoryYZMAction();
					RequestParams params = new RequestParams();
					params.put("yzmid", yzmId);
					
					action.execute(params, new onActionBackListener() {
						
						@Override
						public void onProgress(long l) {
						}
						
						@Override
						public void onFailed(int reCode) {
						}
						
						@Override
						public void onData(Object obj) {
						}
					});
					yzmStr = "";
					yzmId = "";
				}
			});
			// Reset on the worker thread so that the next countdown again lasts 120 ticks.
			countdown = 120;
		}
	}

}
