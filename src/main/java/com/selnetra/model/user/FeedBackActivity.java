/*
 * Collects a feedback message and a contact email, checks both, and posts them through
 * FeedBackAction. The submit button and the back image share clickListener, which either closes
 * the screen or runs submitFeedback. The server's reply string decides which toast is shown.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.FeedBackAction;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackActivity extends BaseActivity {
    private ActionBar bar;
    private ImageView btnBack;
    private TextView abTitle;
    private TextView feedBack;
    private TextView email;
    private Button submit;
    private View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.ab_com_l_img:
                    FeedBackActivity.this.finish();
                    break;
                case R.id.at_feedback_submit:
                    submitFeedback();
                    break;
                default:break;
            }
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        bar=getActionBar();
    }

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        configBar(bar);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bar.setCustomView(R.layout.ab_common_l);
        btnBack=(ImageView)bar.getCustomView().findViewById(R.id.ab_com_l_img);
        btnBack.setOnClickListener(clickListener);
        abTitle=(TextView)bar.getCustomView().findViewById(R.id.ab_com_title);
        abTitle.setText("意见反馈");
        feedBack=(TextView)findViewById(R.id.at_feedback_input);
        email=(TextView)findViewById(R.id.at_feedback_email);
        submit=(Button)findViewById(R.id.at_feedback_submit);
        submit.setOnClickListener(clickListener);
    }

    /**
     * Checks run in order: empty feedback first, then empty email, then email format, and a
     * request is sent only when all pass; each failure shows one toast and stops. Both inputs are
     * trimmed, so text made only of spaces counts as empty.
     */
    private void submitFeedback(){
        String fd=feedBack.getText().toString().trim();
        String em=email.getText().toString().trim();
        if(fd!=null&&!"".equals(fd)) {
            if(em!=null&&!"".equals(em)) {
                if (!verifyEmail(em))
                    ShowToast("邮箱格式不正确");
                else{
                    FeedBackAction action=new FeedBackAction();
                    RequestParams params=new RequestParams();
                    params.put("email",em);
                    params.put("content",fd);
                    action.execute(params, new BaseAction.onActionBackListener() {
                        @Override
                        public void onProgress(long progress) {

                        }

                        @Override
                        public void onFailed(int code) {

                        }

                        @Override
                        public void onData(Object object) {
                            // The reply is read as a string code: 1 shows 发送成功, 0 shows 发送失败, and
                            // any other value shows nothing. onFailed is empty, so a failed
                            // request gives no message.
                            String code=((String)object).trim();
                            if("1".equals(code))
                                FeedBackActivity.this.ShowToast("发送成功");
                            else if("0".equals(code))
                                FeedBackActivity.this.ShowToast("发送失败");
                        }
                    });
                }
            }else
                ShowToast("请输入联系邮箱");
        }else
            ShowToast("请输入反馈意见");
    }

    /**
     * The whole string must match: a local part of word characters, dots, plus or minus signs,
     * then one or more domain labels each followed by a dot, then a top-level part of at least two
     * letters. A label may hold at most one hyphen between alphanumeric runs, so a label like
     * my-host passes but a-b-c does not, and a domain with no dot at all, such as a bare host
     * name, fails.
     */
    private boolean verifyEmail(String email){
        String check="^[\\w.+-]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        boolean isMatched = matcher.matches();
        return isMatched;
    }
}
