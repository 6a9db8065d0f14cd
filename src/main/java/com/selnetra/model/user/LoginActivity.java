/*
 * Runs a sign-in screen that takes a phone number and password, or hands off to a third-party
 * OAuth sign-in through UMShareAPI. BaseActivity's hooks run init, then setContentView, then
 * initWidget, and each step relies on the one before: bar and gson are created first, then the
 * layout and mShareAPI, and the widgets are bound last. Checkbox changes write flags to the
 * "user_setting" preferences and to the app object, and userLogin reads those flags back to decide
 * what to keep in "user_info". All three sign-in paths post to a server action and read the same
 * reply convention, "0", a JSON object, "2" or anything else. A JSON reply stores the user on the
 * app, sets the push alias, broadcasts LOGIN_SUC and closes the screen.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.selnetra.R;
import com.selnetra.action.LoginAction;
import com.selnetra.action.OrderLoginAction;
import com.selnetra.bean.QQAccountInfoBean;
import com.selnetra.bean.UserInfoBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.util.StringUtil;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity {

    private ActionBar bar;
    private ImageView btnBack;
    private TextView abTitle;
    private TextView toReg;
    private TextView findPwd;
    private ImageView wbLogin;
    private ImageView qqLogin;
    private CheckBox savePwd;
    private CheckBox autoLogin;
    private Button loginBtn;
    /**
     * Points at whichever preferences file was opened most recently. initWidget, onCheckedChanged
     * and userLogin each reassign it before use, switching between "user_setting" and "user_info",
     * so its value between calls means nothing.
     */
    private SharedPreferences sp;
    private EditText nameView;
    private EditText passView;
    private Gson gson;
    // 用于第三方登陆
    private QQAccountInfoBean qqAccountInfoBean;
    /**
     * Passed from the click handler to thirdLogin to pick a platform. These are separate from the
     * account_type strings sent to the server, which are "2" on the WBLogin path and "1" on the
     * QQLogin path.
     */
    public static final int THD_LOGIN_WB = 0;
    public static final int THD_LOGIN_QQ = 1;

    /**
     * Request code for every startActivityForResult call in this class. onActivityResult does not
     * branch on it and only forwards the result to mShareAPI.
     */
    public static final int RESULT_COMMON_BACK = 16;
    public static final int RESULT_REG_SUC = 17;
    public static final int RESULT_UPDATEPASS_SUC = 18;

    /**
     * Fetches the ActionBar here because configBar and initWidget both use bar in the later hooks.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        bar = getActionBar();
        gson = new Gson();
    }

    /**
     * The layout must be set before configBar runs. mShareAPI is created here, so it exists before
     * any click can reach QQLogin or WBLogin and before onActivityResult forwards to it.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_login);
        configBar(bar);
        // 友盟登录
        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The custom bar view has to be inflated before the back button and title can be found
        // inside it.
        bar.setCustomView(R.layout.ab_common_l);
        btnBack = (ImageView) bar.getCustomView().findViewById(R.id.ab_com_l_img);
        btnBack.setOnClickListener(clickListener);
        abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
        abTitle.setText("登陆");
        toReg = (TextView) findViewById(R.id.at_login_to_reg);
        toReg.setOnClickListener(clickListener);
        findPwd = (TextView) findViewById(R.id.at_login_find_pwd);
        findPwd.setOnClickListener(clickListener);
        wbLogin = (ImageView) findViewById(R.id.at_login_thd_login_wb);
        wbLogin.setOnClickListener(clickListener);
        qqLogin = (ImageView) findViewById(R.id.at_login_thd_login_qq);
        qqLogin.setOnClickListener(clickListener);
        savePwd = (CheckBox) findViewById(R.id.at_login_save_pwd);
        savePwd.setOnCheckedChangeListener(checkedChangeListener);
        autoLogin = (CheckBox) findViewById(R.id.at_login_auto_login);
        autoLogin.setOnCheckedChangeListener(checkedChangeListener);
        loginBtn = (Button) findViewById(R.id.at_login_login_btn);
        loginBtn.setOnClickListener(clickListener);
        // 名字密码框
        nameView = (EditText) findViewById(R.id.at_login_phone);
        passView = (EditText) findViewById(R.id.at_login_pwd);

        // 检查是否记住密码
        sp = getSharedPreferences("user_setting", MODE_PRIVATE);
        boolean savePass = sp.getBoolean("use_save_pass", false);
        if (savePass) {
            sp = getSharedPreferences("user_info", MODE_PRIVATE);
            String tell = sp.getString("user_info_current_user", null);
            String pass = sp.getString("user_info_current_pass", null);
            nameView.setText(tell);
            passView.setText(pass);
            // 控件状态更新
            savePwd.setChecked(savePass);
        }
    }

    /**
     * One listener serves every clickable view and dispatches on the view id. The intent field is
     * reused by both navigation cases.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        private Intent intent;

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ab_com_l_img:
                    finish();
                    break;
                case R.id.at_login_to_reg:
                    intent = new Intent(LoginActivity.this, RegistActivity.class);
                    // When the registration screen returns, its result reaches onActivityResult,
                    // which passes it to mShareAPI.
                    startActivityForResult(intent, RESULT_COMMON_BACK);
                    break;
                case R.id.at_login_find_pwd:
                    intent = new Intent(LoginActivity.this, SetPassActivity.class);
                    startActivityForResult(intent, RESULT_COMMON_BACK);
                    break;
                case R.id.at_login_login_btn:
                    userLogin();
                    break;
                case R.id.at_login_thd_login_wb:
                    thirdLogin(THD_LOGIN_WB);
                    break;
                case R.id.at_login_thd_login_qq:
                    thirdLogin(THD_LOGIN_QQ);
                    break;
            }
        }
    };

    /**
     * 选择框改变监听
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        // Each checkbox maps to one flag key. The flag is written to "user_setting" with commit,
        // so it is on disk before the next read. It is also set on the app object through
        // getApp().
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            sp = getSharedPreferences("user_setting", MODE_PRIVATE);
            switch (buttonView.getId()) {
                case R.id.at_login_save_pwd:
                    if (isChecked) {
                        ShowToast("打开记住密码");
                        sp.edit().putBoolean("use_save_pass", true).commit();
                        getApp().setSavePass(true);
                    } else {
                        ShowToast("关闭记住密码");
                        sp.edit().putBoolean("use_save_pass", false).commit();
                        getApp().setSavePass(false);
                    }
                    break;
                case R.id.at_login_auto_login:
                    if (isChecked) {
                        ShowToast("打开自动登录");
                        sp.edit().putBoolean("use_auto_login", true).commit();
                        getApp().setAutoLogin(true);
                    } else {
                        ShowToast("关闭自动登陆");
                        sp.edit().putBoolean("use_auto_login", false).commit();
                        getApp().setAutoLogin(false);
                    }
                    break;
            }
        }
    };

    /**
     * 用户登录
     */
    private void userLogin() {
        // Both inputs are trimmed before validation. The checks run in order, and the first one
        // that fails shows a toast and sends nothing: with an empty phone and an empty password,
        // only the phone prompt appears.
        String name = nameView.getText().toString().trim();
        String pass = passView.getText().toString().trim();
        sp = getSharedPreferences("user_setting", MODE_PRIVATE);
        // 是否记住密码
        boolean savePass = sp.getBoolean("use_save_pass", false);
        //自动登录
        boolean autoLogin = sp.getBoolean("use_auto_login", false);
        if (name == null || "".equals(name)) {
            ShowToast("请输入手机号");
        } else if (!StringUtil.isTell(name)) {
            ShowToast("手机号格式不对");
        } else if (pass == null || "".equals(pass)) {
            ShowToast("请输入密码");
        } else if (!StringUtil.isPass(pass)) {
            ShowToast("密码格式不对");
        } else {
            // Credentials are written or blanked only after validation passes. The auto-login
            // block then runs on its own. For example, with savePass false and autoLogin true, the
            // blanks are written first and then overwritten with the entered name and password.
            if (savePass) {
                sp = getSharedPreferences("user_info", MODE_PRIVATE);
                sp.edit().putString("user_info_current_pass", pass).commit();
                sp.edit().putString("user_info_current_user", name).commit();
            } else {
                sp = getSharedPreferences("user_info", MODE_PRIVATE);
                sp.edit().putString("user_info_current_pass", "").commit();
                sp.edit().putString("user_info_current_user", "").commit();
            }
            if (autoLogin) {
                sp = getSharedPreferences("user_info", MODE_PRIVATE);
                sp.edit().putString("user_info_current_pass", pass).commit();
                sp.edit().putString("user_info_current_user", name).commit();
            }
            // The server request carries the phone as "phone" and the password as "pwd"; the reply
            // arrives as a String in onData.
            LoginAction action = new LoginAction();
            RequestParams params = new RequestParams();
            params.put("phone", name);
            params.put("pwd", pass);
            action.execute(params, new BaseAction.onActionBackListener() {

                @Override
                public void onProgress(long progress) {
                }

                @Override
                public void onFailed(int code) {
                }

                @Override
                public void onData(Object object) {
                    // Reply handling: "0" shows a failure toast, text starting with "{" is parsed
                    // as a UserInfoBean, "2" shows the blacklist toast, and anything else shows a
                    // generic error. If the parsed bean is null, no toast appears and the screen
                    // stays open.
                    String msg = ((String) object).trim();
                    if ("0".equals(msg)) {
                        ShowToast("登陆失败");
                    } else if (msg.startsWith("{")) {
                        Gson gson = new Gson();
                        UserInfoBean bean = gson.fromJson(msg, UserInfoBean.class);
                        if (bean != null) {
                            // Sets the push alias to the user's uid with alias type "uid", so
                            // pushes can be addressed to this account.
                            PushAgent mPushAgent = PushAgent.getInstance(LoginActivity.this);
                            mPushAgent.setAlias(bean.getUid(), "uid");
                            ShowToast("登陆成功" + bean.getUid());
                            getApp().setUserInfoBean(bean);
                            getApp().setLogin(true);
                            // Other components learn about the login through this broadcast
                            // action. The app state is set before it is sent, so receivers see the
                            // new user, and finish() closes the screen afterwards.
                            Intent intent = new Intent("com.selnetra.action.LOGIN_SUC");
                            sendBroadcast(intent);
                            finish();
                        }
                    } else if ("2".equals(msg)) {
                        ShowToast("黑名单用户");
                    } else {
                        ShowToast("登陆错误");
                    }

                }
            });
        }
    }

    /**
     * 第三方登陆
     *
     * @param type
     */
    private void thirdLogin(int type) {
        // Any type other than the two constants falls through and does nothing.
        switch (type) {
            case THD_LOGIN_WB:
                WBLogin();
                break;
            case THD_LOGIN_QQ:
                QQLogin();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void QQLogin() {
        SHARE_MEDIA platform = SHARE_MEDIA.QQ;

        // doOauthVerify starts the platform's authorization. Its callbacks come back through the
        // listener, and the result only arrives if onActivityResult forwards it to mShareAPI.
        mShareAPI.doOauthVerify(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The openid returned by authorization is final so the nested reply handler can
                // put it into the registration intent.
                final String openid = data.get("openid").toString();

                OrderLoginAction daction = new OrderLoginAction();
                RequestParams params = new RequestParams();
                params.put("openid", openid);
                params.put("account_type", "1");
                daction.execute(params, new BaseAction.onActionBackListener() {

                    @Override
                    public void onProgress(long progress) {
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onData(Object object) {
                        String msg = ((String) object).trim();

                        // Unlike userLogin, a "0" reply is not treated as a failure here. The user
                        // is sent to RegistActivity with the openid and account_type extras, so
                        // registration can tie the new account to this platform identity.
                        if ("0".equals(msg)) {
                            Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                            intent.putExtra("openid", openid);
                            intent.putExtra("account_type", "1");
                            startActivityForResult(intent, RESULT_COMMON_BACK);
                        } else if (msg.startsWith("{")) {
                            Gson gson = new Gson();
                            UserInfoBean bean = gson.fromJson(msg, UserInfoBean.class);
                            if (bean != null) {
                                ShowToast("登陆成功");

                                // The success path matches userLogin: push alias, app state,
                                // LOGIN_SUC broadcast, then finish.
                                PushAgent mPushAgent = PushAgent.getInstance(LoginActivity.this);
                                mPushAgent.setAlias(bean.getUid(), "uid");

                                getApp().setUserInfoBean(bean);
                                getApp().setLogin(true);
                                Intent intent = new Intent("com.selnetra.action.LOGIN_SUC");
                                sendBroadcast(intent);
                                finish();
                            }
                        } else if ("2".equals(msg)) {
                            ShowToast("黑名单用户");
                        } else {
                            ShowToast("登陆错误");
                        }

                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * On completion, parses the response's string form into qqAccountInfoBean using the gson
     * created in init. Errors are only printed, and cancel does nothing.
     */
    private IUiListener listener = new IUiListener() {
        public void onError(UiError error) {
            System.out.println("--qq_info->" + error.errorMessage);
        }

        public void onCancel() {
        }

        public void onComplete(final Object response) {
            String json = response.toString().trim();
            qqAccountInfoBean = gson.fromJson(json, QQAccountInfoBean.class);
            System.out.println("--qq_info->" + response);
        }
    };

    /**
     * Shows a titled message with confirm and cancel buttons. Both buttons have null listeners, so
     * either one just dismisses the dialog.
     */
    protected void dialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", null);
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Follows the same flow as QQLogin, but with SHARE_MEDIA.WEIXIN and account_type "2" in both
     * the server request and the registration extras.
     */
    private void WBLogin() {
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;

        mShareAPI.doOauthVerify(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                final String openid = data.get("openid").toString();

                OrderLoginAction daction = new OrderLoginAction();
                RequestParams params = new RequestParams();
                params.put("openid", openid);
                params.put("account_type", "2");
                daction.execute(params, new BaseAction.onActionBackListener() {

                    @Override
                    public void onProgress(long progress) {
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onData(Object object) {
                        String msg = ((String) object).trim();
                        if ("0".equals(msg)) {
                            Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                            intent.putExtra("openid", openid);
                            intent.putExtra("account_type", "2");
                            startActivityForResult(intent, RESULT_COMMON_BACK);
                        } else if (msg.startsWith("{")) {
                            Gson gson = new Gson();
                            UserInfoBean bean = gson.fromJson(msg, UserInfoBean.class);
                            if (bean != null) {
                                ShowToast("登陆成功");
                                getApp().setUserInfoBean(bean);
                                getApp().setLogin(true);
                                PushAgent mPushAgent = PushAgent.getInstance(LoginActivity.this);
                                mPushAgent.setAlias(bean.getUid(), "uid");
                                Intent intent = new Intent("com.selnetra.action.LOGIN_SUC");
                                sendBroadcast(intent);
                                finish();
                            }
                        } else if ("2".equals(msg)) {
                            ShowToast("黑名单用户");
                        } else {
                            ShowToast("登陆错误");
                        }

                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Package-private. It is assigned in setContentView and used by both OAuth methods and by
     * onActivityResult.
     */
    UMShareAPI mShareAPI;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to UMShareAPI, including returns from RegistActivity
        // and SetPassActivity, so it can complete any authorization it started.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

}
