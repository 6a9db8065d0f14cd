/*
 * Lets a signed-in user top up a balance or request a withdrawal, toggling between two included
 * panels with a two-state switcher. A top-up amount is typed or built from preset amount boxes
 * whose labels are summed into the same field, and submitting hands it to PayDemoActivity and
 * closes this screen. A withdrawal posts amount, account and account name with the user's uid and
 * turns the server's reply into a toast. Widgets are looked up once in initWidget and shared by
 * the listeners below, so those listeners rely on initWidget having run.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selnetra.R;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.util.HttpXUtils;
import com.selnetra.view.Switcher;
import com.selnetra.view.Switcher.onSwitchChangeListener;

import java.math.BigDecimal;

/**
 * 功能 : 充值页面
 */
public class TDPayActivity extends BaseActivity{

	/** actionbar **/
	private ActionBar bar;
	private ImageView btnBack;
	private TextView abTitle;
	
	/**
	 * Left side shows payView, right side shows withdrawView; the swap is done in
	 * switchChangeListener.
	 */
	private Switcher switcher;
	private View payView;
	private View withdrawView;
	
	//充值界面
	private RelativeLayout payChose;
	private ImageView payImg;
	private TextView payName;
	private EditText payInput;
	private Button paySubmit;
	
	//提现界面
	private RelativeLayout withdrawChose;
	private ImageView withdrawImg;
	private TextView withdrawName;
	private EditText withdrawInput;
	private EditText zhanghu;
	private EditText zhanghu_name;
	private Button withdrawSubmit;
	/**
	 * Shows the withdrawal limit taken from the caller's "mon" extra.
	 */
	private TextView tv_tx;

    /**
     * Preset amount boxes whose labels are a number followed by 元; ticking adds that number to mon
     * and unticking subtracts it.
     */
    private CheckBox amountBox1, amountBox2, amountBox3, amountBox4, amountBox5, amountBox6;
    private Button chongzhi; 
    /**
     * Top-up amount field, filled by hand, by the "prise" extra or by the amount boxes; chongzhi
     * submits it.
     */
    private EditText mon;
	/**
	 * Stores the action bar first, because setContentView and initWidget both read bar.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = this.getActionBar();
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_td_pay);
		configBar(bar);
	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		// The custom bar's image finishes the activity, acting as a back button.
		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) bar.getCustomView().findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		abTitle.setText("充值提现");
		
		switcher = (Switcher) this.findViewById(R.id.at_user_pay_switcher);
		switcher.setSwitchText("充值", "提现");
		switcher.setOnSwitchChangeListener(switchChangeListener);
		
		payView = this.findViewById(R.id.include_pay);
		withdrawView = this.findViewById(R.id.include_withdraw);
		tv_tx=(TextView) withdrawView.findViewById(R.id.textView2);
		// Any exception while building the limit text is swallowed so the screen still opens.
		try{
			tv_tx.setText("本次最多提现"+getIntent().getStringExtra("mon")+"元");
		}catch(Exception e){}
		withdrawChose = (RelativeLayout) withdrawView.findViewById(R.id.view_tdpay_withdraw_chose);
		withdrawChose.setOnClickListener(clickListener);
		withdrawImg = (ImageView) withdrawView.findViewById(R.id.veiw_tdpay_withdraw_img);
		withdrawName = (TextView) withdrawView.findViewById(R.id.veiw_tdpay_withdraw_name);
		withdrawImg.setImageResource(R.drawable.ic_pay_ali);
		withdrawName.setText("提现到支付宝");
		
		withdrawSubmit = (Button) withdrawView.findViewById(R.id.veiw_tdpay_withdraw_submit);
		withdrawSubmit.setOnClickListener(clickListener);
		
		withdrawInput = (EditText) withdrawView.findViewById(R.id.veiw_tdpay_withdraw_input);
		 zhanghu = (EditText) withdrawView.findViewById(R.id.veiw_tdpay_withdraw_zhanghu);
		zhanghu_name = (EditText) withdrawView.findViewById(R.id.veiw_tdpay_withdraw_zhanghu_name);
		// Keeps the withdraw button clickable and styled active only while the amount field holds
		// text; clearing it greys the button out again.
		withdrawInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0){
					withdrawSubmit.setClickable(true);
					withdrawSubmit.setBackgroundResource(R.drawable.pay_button_clickable);
				}else{
					withdrawSubmit.setClickable(false);
					withdrawSubmit.setBackgroundResource(R.drawable.pay_button_un_clickable);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        amountBox1 = (CheckBox) findViewById(R.id.a);
        amountBox2 = (CheckBox) findViewById(R.id.b);
        amountBox3 = (CheckBox) findViewById(R.id.c);
        amountBox4 = (CheckBox) findViewById(R.id.d);
        amountBox5 = (CheckBox) findViewById(R.id.e);
        amountBox6 = (CheckBox) findViewById(R.id.f);
        amountBox1.setOnCheckedChangeListener(checkedChangeListener);
        amountBox2.setOnCheckedChangeListener(checkedChangeListener);
        amountBox3.setOnCheckedChangeListener(checkedChangeListener);
        amountBox4.setOnCheckedChangeListener(checkedChangeListener);
        amountBox5.setOnCheckedChangeListener(checkedChangeListener);
        amountBox6.setOnCheckedChangeListener(checkedChangeListener);
        mon=(EditText)findViewById(R.id.mon);
        chongzhi=(Button) findViewById(R.id.chongzhi);
        chongzhi.setOnClickListener(clickListener);
        // Prefills the amount with the caller's "prise" extra; any exception here is ignored.
        try{
        String prise=getIntent().getStringExtra("prise");
        if(prise!=null||prise.equals(""))
        mon.setText(prise);
        }catch(Exception e){}
        // Same enable rule for chongzhi; it also fires when the amount boxes rewrite mon, so
        // ticking a box enables the button.
        mon.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0){
					chongzhi.setClickable(true);
					chongzhi.setBackgroundResource(R.drawable.pay_button_clickable);
				}else{
					chongzhi.setClickable(false);
					chongzhi.setBackgroundResource(R.drawable.pay_button_un_clickable);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	//充值提现切换
	private onSwitchChangeListener switchChangeListener = new onSwitchChangeListener() {
		
		// Right side means withdraw: hides the top-up panel and shows the withdraw panel; onLeft
		// does the reverse.
		@Override
		public void onRight() {
			payView.setVisibility(View.GONE);
			withdrawView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onLeft() {
			payView.setVisibility(View.VISIBLE);
			withdrawView.setVisibility(View.GONE);
		}
	};
	/**
	 * Both panels are included in the layout, so on start the withdraw panel is hidden whenever
	 * the top-up panel is showing; after switching right, payView is GONE and the withdraw panel
	 * is left alone.
	 */
	@Override
    protected void onStart() {
        //去除右边的界面（切换到提现时保留）
        super.onStart();
        if (payView.getVisibility() == View.VISIBLE) {
            withdrawView.setVisibility(View.GONE);
        }
    }
	//点击事件
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.adp_mem_submit:
				ShowToast("");
				break;
			case R.id.ab_com_l_img:
				finish();
				break;
			case R.id.veiw_tdpay_withdraw_submit://提现按钮 
				final String mString=withdrawInput.getText().toString().trim();
				String zString=zhanghu.getText().toString().trim();
				String nString=zhanghu_name.getText().toString().trim();
				// Fields are checked in order amount, account, name, and only the first empty one
				// is reported.
				if(mString==null||mString.equals("")){
					ShowToast("请输入正确的金额！");
				}else if(zString==null||zString.equals("")){
					ShowToast("请输入正确的账户！");
				}else if(nString==null||nString.equals("")){
					ShowToast("请输入正确的姓名！");
				}else{
					// Sends uid plus the trimmed account, name and amount as body parameters to
					// the withdraw endpoint.
					RequestParams params=new RequestParams();
					params.addBodyParameter("uid", getApp().getUserInfoBean().getUid());
					params.addBodyParameter("Account",zString);
					params.addBodyParameter("name", nString);
					params.addBodyParameter("money", mString);
					// The dialog stays up until the request either succeeds or fails, and both
					// callbacks dismiss it.
					final ProgressDialog dialog=new ProgressDialog(TDPayActivity.this);
					dialog.setMessage("正在确认提现");
					dialog.show();
				    HttpXUtils.POST.execute("http://api.service.example//index.php/apiindex/moneyback",
				    			params, new RequestCallBack<String>() {
									
									@Override
									public void onSuccess(ResponseInfo<String> response) {
										dialog.dismiss();
										System.out.println("jjjjjjjj"+response.result);
										// Reply "0" means invalid account, name or amount, "1"
										// success, "2" amount above balance; any other body shows
										// no message.
										if(response.result.equals("0")){
											ShowToast("请输入正确的支付宝账户，姓名，申请金额！");	
										}else if(response.result.equals("1")){
											ShowToast("成功");
										}else if(response.result.equals("2")){
											ShowToast("申请金额大于余额！");
										}
									}
									
									// A network failure only closes the dialog and tells the user
									// nothing.
									@Override
									public void onFailure(HttpException error, String msg) {
										dialog.dismiss();
									}
								});
				}
				break;
			case R.id.chongzhi:
				String m=mon.getText().toString().trim();
				// Rejects an amount that is exactly "0" or empty; otherwise passes the text
				// unchanged as extra "m" and finishes so back does not return here.
				if((!m.equals("0"))&&!(m.equals(""))){
					Intent intent=new Intent(TDPayActivity.this,PayDemoActivity.class);
					intent.putExtra("m", m);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(TDPayActivity.this, "请输入正确的充值金额！", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Keeps mon equal to the running total of ticked boxes plus anything typed; mon must hold a
	 * decimal number, since it is parsed by BigDecimal.
	 */
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
			String m=mon.getText().toString().trim();
            String yuan = compoundButton.getText().toString().replace("元", "");
                if (state) {
                    // Example: mon "50" and ticking a box labelled "100元" gives 50 + 100 = "150";
                    // unticking it gives 150 − 100 = "50". An empty mon counts as 0.
                    mon.setText(new BigDecimal(m.equals("") ? "0" : m).add(new BigDecimal(yuan)).toPlainString());
                } else {
                    mon.setText(new BigDecimal(m.equals("") ? "0" : m).subtract(new BigDecimal(yuan)).toPlainString());
                }
        }
    };
}
