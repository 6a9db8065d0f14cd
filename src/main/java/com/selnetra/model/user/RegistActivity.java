/*
 * Runs a phone-number registration screen. Tapping the code link sends the number through
 * YZMAction. A six-character code in the reply is stored in yzmStr and yzmId and forwarded by
 * PostYZMAction. A background countdown then shows the seconds left, and when it ends it clears
 * both values and calls DestoryYZMAction. Submitting checks every field against the stored code
 * and agreement flag in a fixed order, then sends them with openid and account_type through
 * RegistAction.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.DestoryYZMAction;
import com.selnetra.action.PostYZMAction;
import com.selnetra.action.RegistAction;
import com.selnetra.action.YZMAction;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class RegistActivity extends BaseActivity {


	private ActionBar bar;
	private ImageView btnBack;
	private TextView abTitle; // ab标题
	private EditText phoneView;
	private EditText yzmView;
	private EditText passView;
	private EditText confimView;
	private EditText ptView;
	private EditText ptView2;
	private CheckBox agreeBtn;
	private TextView getYzm;
	private TextView tdAgreement;
	private ImageView showPass;
	private ImageView showpt;
	private Button regBtn;
	/**
	 * Written by both the page checkbox listener and the dialog checkbox; regUer refuses to submit
	 * while it is false.
	 */
	private boolean agreeState = false;
	/**
	 * Cleared when a code request starts and set back to true only on request failure, a bad code,
	 * or the end of the countdown, so at most one request or countdown runs at a time.
	 */
	private boolean isCanGetYzm = true;
	/**
	 * Holds the last issued code; yzmStr and yzmId are empty whenever no code is current, which
	 * regUer reports as expired.
	 */
	private String yzmStr = "";
	private String yzmId = "";

	private Handler mHandler = new Handler();
	/**
	 * Seconds left on the code; the worker thread decrements it while runnables posted to the main
	 * thread read it.
	 */
	int countdown = 120;

	String openid = "0";
	String account_type = "";

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = this.getActionBar();
		// Both extras may be absent; a missing account_type stays null unless openid is missing
		// too.
		openid = this.getIntent().getStringExtra("openid");
		account_type = this.getIntent().getStringExtra("account_type");

		// Without an openid extra, openid is sent empty and account_type is sent as "0".
		if (openid == null) {
			openid = "";
			account_type = "0";
		}
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_register);
		configBar(bar);
	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);

		// 菜单
		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) bar.getCustomView().findViewById(
				R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);

		abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		abTitle.setText("注册");

		getYzm = (TextView) this.findViewById(R.id.at_reg_get_yzm);
		getYzm.setOnClickListener(clickListener);

		tdAgreement = (TextView) this.findViewById(R.id.at_reg_agreement);
		tdAgreement.setOnClickListener(clickListener);

		showPass = (ImageView) this.findViewById(R.id.at_reg_show_pass);
		showPass.setOnClickListener(clickListener);
		showpt = (ImageView) this.findViewById(R.id.at_reg_confim_show_pass_);
		showpt.setOnClickListener(clickListener);
		ImageView showpt2 = (ImageView) this.findViewById(R.id.at_reg_confim_show_pass_2);
		showpt2.setOnClickListener(clickListener);

		regBtn = (Button) this.findViewById(R.id.at_reg_submit);
		regBtn.setOnClickListener(clickListener);

		phoneView = (EditText) this.findViewById(R.id.at_reg_phone);
		yzmView = (EditText) this.findViewById(R.id.at_reg_yzm);
		passView = (EditText) this.findViewById(R.id.at_reg_pass);
		confimView = (EditText) this.findViewById(R.id.at_reg_confim);
		ptView = (EditText) this.findViewById(R.id.at_reg_confim_);
		ptView2 = (EditText) this.findViewById(R.id.at_reg_confim_2);
		agreeBtn = (CheckBox) this.findViewById(R.id.at_reg_agree);
		agreeBtn.setOnCheckedChangeListener(changeListener);
		// Applied after the listener is attached, so the checkbox starts in step with agreeState.
		agreeBtn.setChecked(agreeState);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ab_com_l_img:
				finish();
				break;
			case R.id.at_reg_get_yzm:
				// 获取验证码
				if (StringUtil.isNull(phoneView.getText().toString().trim())) {
					ShowToast("请输入手机号");
				} else {
					// Taps while a request or countdown is pending are ignored.
					if (isCanGetYzm) {
						getYanZhengMa(phoneView.getText().toString().trim());
						isCanGetYzm = false;
					}
				}
				break;
			case R.id.at_reg_show_pass:
				// Any input type other than masked numeric, including the layout's initial one,
				// switches the field to masked numeric.
				if (passView.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
					passView.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else {
					passView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				}
				// Changing the input type can move the caret, so it is put back at the end of the
				// text.
				passView.setSelection(passView.getText().length());
				break;
			case R.id.at_reg_confim_show_pass_:
				if (ptView.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
					ptView.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else {
					ptView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				}
				ptView.setSelection(ptView.getText().length());
				break;
			case R.id.at_reg_confim_show_pass_2:
				if (ptView2.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
					ptView2.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else {
					ptView2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				}
				ptView2.setSelection(ptView2.getText().length());
				break;
			case R.id.at_reg_agreement:
				// A new dialog is built on each tap. Checking its box ticks the page checkbox,
				// sets agreeState and closes the dialog; unchecking clears both.
				final Dialog dialog = new Dialog(RegistActivity.this);
				View diaView = LayoutInflater.from(RegistActivity.this).inflate(R.layout.dialog, null);
				CheckBox cc = (CheckBox) diaView.findViewById(R.id.at_reg_agree_);
				cc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							agreeBtn.setChecked(true);
							agreeState = true;
							dialog.dismiss();
						} else {
							agreeBtn.setChecked(false);
							agreeState = false;
						}
					}
				});
				ImageView image = (ImageView) diaView.findViewById(R.id.im_gb);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(diaView);
				dialog.show();
				break;
			case R.id.at_reg_submit:
				regUer();
				break;
			}
		}
	};

	/**
	 * 获取验证码
	 * 
	 * @param number
	 */
	private void getYanZhengMa(String number) {

		getYzm.setText("获取中...");
		RequestParams params = new RequestParams();
		params.add("tel", number);
		YZMAction yzmAction = new YZMAction();
		yzmAction.execute(params, new BaseAction.onActionBackListener() {

			@Override
			public void onProgress(long cur) {

			}

			@Override
			public void onFailed(int errorCode) {
				getYzm.setText("获取验证码");
				isCanGetYzm = true;
			}

			@Override
			public void onData(Object obj) {
				if (obj != null) {
					String id = "";
					String code = "";
					try {
						// The reply must be a JSON array whose first object has id and yzm. A
						// parse failure leaves code empty, so the length check below treats it as
						// a failed request.
						JSONArray array = new JSONArray(obj.toString().trim());
						id = array.getJSONObject(0).getString("id");
						code = array.getJSONObject(0).getString("yzm");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// For example, a code of "12345" has length 5, so the user sees a failure
					// toast, the label is reset and requests are allowed again.
					if (code.trim().length() != 6) {
						ShowToast("验证码获取失败");
						getYzm.setText("获取验证码");
						isCanGetYzm = true;
					} else {
						yzmStr = code.trim();
						yzmId = id.trim();
						// The countdown starts before the SMS is sent, and PostYZMAction results
						// are ignored.
						setBtnTxt();
						// 发送验证码到手机
						PostYZMAction postAction = new PostYZMAction();
						postAction.execute(
								phoneView.getText().toString().trim().trim(),
								code.trim(), new BaseAction.onActionBackListener() {

									@Override
									public void onProgress(long cur) {

									}

									@Override
									public void onFailed(int errorCode) {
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
		// Starts a new thread each call; isCanGetYzm keeps a second countdown from starting while
		// one runs.
		new Thread(new CountdownTask()).start();
	}

	class CountdownTask implements Runnable {
		public void run() {
			// The first pass decrements 120 to 119 before posting, so the label counts from about
			// 119 down to 0 at roughly one step per second. The posted runnable reads countdown
			// when it runs, not when it was posted.
			while (countdown > 0) {
				countdown--;
				mHandler.post(new Runnable() {
					public void run() {
						getYzm.setText(countdown + "秒后过期");
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Runs on the main thread after the loop: re-enables requests, asks the server to
			// destroy yzmId, then clears the stored code so regUer reports expiry.
			mHandler.post(new Runnable() {
				public void run() {
					getYzm.setText("获取验证码");
					isCanGetYzm = true;
					// 销毁
					DestoryYZMAction action = new DestoryYZMAction();
					RequestParams params = new RequestParams();
					params.put("yzmid", yzmId);
					action.execute(params, new BaseAction.onActionBackListener() {

						@Override
						public void onProgress(long cur) {
						}

						@Override
						public void onFailed(int errorCode) {
						}

						@Override
						public void onData(Object obj) {
						}
					});
					yzmStr = "";
					yzmId = "";
				}
			});
			// Reset on the worker thread right after posting, so the next countdown again starts
			// from 120.
			countdown = 120;
		}
	}

	private void regUer() {

		String phone = phoneView.getText().toString().trim();
		String yzm = yzmView.getText().toString().trim();
		String pass = passView.getText().toString().trim();
		String confim = confimView.getText().toString().trim();
		String pt = ptView.getText().toString().trim();
		String pt2 = ptView2.getText().toString().trim();

		// Checks run in order and only the first failing one shows a toast. For example, an empty
		// phone with mismatched passwords shows only the phone message.
		if (phone == null || "".equals(phone)) {
			ShowToast("请输入手机号");
		} else if (!StringUtil.isTell(phone)) {
			ShowToast("手机号格式不对");
		} else if (yzm == null || "".equals(yzm)) {
			ShowToast("请输入验证码");
		} else if ("".equals(yzmStr)) {
			ShowToast("验证码已过期，请重新获取");
		} else if ("".equals(yzmId)) {
			ShowToast("验证码已过期，请重新获取");
		} else if (!yzmStr.equals(yzm)) {
			ShowToast("验证码输入错误");
		} else if (pass == null || "".equals(pass)) {
			ShowToast("请输入密码");
		} else if (StringUtil.isNull(confim)) {
			ShowToast("请输入确认密码");
		} else if (StringUtil.isNull(pt)) {
			ShowToast("请输入平台支付密码");
		} else if (StringUtil.isNull(pt2)) {
			ShowToast("请输入确认平台支付密码");
		} else if (!pass.equals(confim)) {
			ShowToast("两次输入的密码不一致");
		} else if (!pt.equals(pt2)) {
			ShowToast("两次输入的平台支付密码不一致");
		} else if (!StringUtil.isPass(pass)) {
			ShowToast("密码格式不对");
		} else if (!StringUtil.isPass(confim)) {
			ShowToast("确认密码格式不对");
		} else if (!agreeState) {
			ShowToast("请阅读并同意痛点协议");
		} else {
			// Only pt is sent as the payment password; the confirmation fields are used just for
			// the equality checks above.
			RegistAction registAction = new RegistAction();
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			params.put("pwd", pass);
			params.put("yzm", yzm);
			params.put("yzmid", yzmId);
			params.put("paypassword", pt);
			params.put("openid", openid);
			params.put("account_type", account_type);

			registAction.execute(params, new BaseAction.onActionBackListener() {

				@Override
				public void onProgress(long cur) {
				}

				@Override
				public void onFailed(int errorCode) {

				}

				@Override
				public void onData(Object obj) {
					// The reply is cast to String and trimmed. "0" means failure; "1" means
					// success, so the activity sets the registration result, stores the phone in
					// the app and finishes; "2" means the user is already registered. Any other
					// value, and any onFailed call, gives the user no feedback.
					String data = ((String) obj).trim();
					System.out.println("--data->" + data);
					if ("0".equals(data)) {
						ShowToast("注册失败");
					} else if ("1".equals(data)) {
						ShowToast("注册成功");
						setResult(LoginActivity.RESULT_REG_SUC);
						getApp().setUserTell(phone);
						finish();
					} else if ("2".equals(data)) {
						ShowToast("用户已注册，请登录或找回密码");
					}
				}
			});
		}
	}

	/**
	 * 选择按钮
	 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Only at_reg_agree changes agreeState here; the dialog checkbox has its own listener.
			if (buttonView.getId() == R.id.at_reg_agree) {
				if (isChecked) {
					agreeState = true;
				} else {
					agreeState = false;
				}
			}

		}
	};

}
