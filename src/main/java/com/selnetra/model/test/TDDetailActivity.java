/*
 * Shows one item's details, loaded by the id passed in the Intent, and lets the current user act
 * on it. init reads the extras and sets up image loading, setContentView inflates the layout, and
 * initWidget binds views and click handlers. onStart fetches the item through TdInfoAction and
 * fills the views from the returned HomeTdBean. Each action (join, message, favorite, quote) needs
 * that bean to be loaded and refuses items the current user published. Each sends RequestParams
 * through an action class whose string reply decides the toast and any next screen. Sharing goes
 * through ShareAction, and activity results are forwarded to UMShareAPI.
 */
package com.selnetra.model.test;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnetra.R;
import com.selnetra.action.AddFavorXQAction;
import com.selnetra.action.AddXQAction;
import com.selnetra.action.CantuanAction;
import com.selnetra.action.TdInfoAction;
import com.selnetra.bean.HomeTdBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.model.msg.MsgInfoActivity;
import com.selnetra.model.user.TDPayActivity;
import com.selnetra.model.user.UserAuthActivity;
import com.selnetra.model.user.UserCommentListActivity;
import com.selnetra.util.StringUtil;
import com.selnetra.view.SharePop;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields set in init (bar, exeType, imgLoader, options) are read later by setContentView,
 * initWidget and onStart, so init has to run before them.
 */
public class TDDetailActivity extends BaseActivity{
	private ActionBar bar;
	private TextView title;
	private TextView inputTime;
	private TextView click;
	private TextView endTime;
	private TextView addr;
	private TextView prise;
	private TextView lxr;
	private TextView lxTell;
	private TextView lxQQ;
	private TextView content;
	private LinearLayout imgContainer;
	private LinearLayout bottomBar;
	private TextView type;
	/**
	 * Item id from the "id" extra; onStart sends it as "id" to load the details.
	 */
	private String tdid;
	/**
	 * Stays null until the info request returns, so every click handler checks it and shows a wait
	 * toast while it is null.
	 */
	private HomeTdBean bean;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	private TextView qd;
	private LinearLayout viewComment;
	private TextView nickname;
	private TextView addOrder;
	private TextView msgImg;
	private TextView tellImg;
	private TextView rutuan;
	private ImageView logo;
	private Gson gson;
	private List<String> imgPath;
	/**
	 * Always holds the last picture view created in onStart's loop.
	 */
	protected ImageView imageView;
	private LinearLayout ct;
	private LinearLayout favor;
	private LinearLayout jr;
	/**
	 * Value of the "type" extra: only "add" keeps the ct, favor and jr containers visible, and
	 * "done" also hides the bottom bar.
	 */
	private String exeType;
	/**
	 * Created on the first favorite click and reused after that.
	 */
	private AddFavorXQAction addFavorAction;
	private LinearLayout sub;
	private RatingBar showCredit;
	private TextView at_detail_num;
	private TextView at_detail_zz;//验证要求
	/**
	 * Count from the "shul" extra, shown until the info response replaces it with the cantuan
	 * count.
	 */
	private String shul;
	/**
	 * Becomes true only when a quote gets reply "1", just before the screen finishes.
	 */
	private boolean isAddOrder =false;
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();
		tdid = getIntent().getStringExtra("id");
		exeType = getIntent().getStringExtra("type");
		shul = getIntent().getStringExtra("shul");
		gson = new Gson();
		// Only creates the loader reference when none is held yet.
		if (imgLoader == null) {
			imgLoader = ImageLoader.getInstance();
		}
		// The stub, empty-URI and failure cases all show the same user logo, and images are cached
		// in memory and on disc; these options are used only for the first avatar load.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_user_info_logo)
				.showImageForEmptyUri(R.drawable.ic_user_info_logo)
				.showImageOnFail(R.drawable.ic_user_info_logo)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_td_detail);
		// bar comes from init, so init must already have run or this gets null.
		configBar(bar);
	}

	private ImageView btnBack;
	private TextView abTitle;
	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		// The custom bar layout has to be set before its child views can be looked up through
		// getCustomView.
		bar.setCustomView(R.layout.ab_common_s);
		btnBack = (ImageView) bar.getCustomView().findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);
		abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		abTitle.setText("痛点详情");
		TextView ab_right=(TextView)bar.getCustomView().findViewById(R.id.ab_right);
		ab_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharePop sharePop = new SharePop(TDDetailActivity.this);
				sharePop.showPopupWindow(getWindow().getDecorView());
			}
		});
		title = (TextView) findViewById(R.id.at_detail_title);
		inputTime = (TextView) findViewById(R.id.at_detail_input_time);
		click = (TextView) findViewById(R.id.at_detail_click);
		endTime = (TextView) findViewById(R.id.at_detail_end_time);
		addr = (TextView) findViewById(R.id.at_detail_addr);
		prise = (TextView) findViewById(R.id.at_detail_prise);
		lxr = (TextView) findViewById(R.id.at_detail_lxr);
		lxTell = (TextView) findViewById(R.id.at_detail_lxtell);
		lxQQ = (TextView) findViewById(R.id.at_detail_lxqq);
		content = (TextView) findViewById(R.id.at_detail_yq);
		imgContainer = (LinearLayout) findViewById(R.id.at_detail_img_list);
		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		type = (TextView) findViewById(R.id.at_detail_type);
		qd = (TextView) findViewById(R.id.at_detail_qd);
		viewComment = (LinearLayout) findViewById(R.id.at_td_detail_view_comment);
		// Opens the comment list for the publisher, passing bean's aid as "uid".
		viewComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean == null) {
					ShowToast("等待数据刷新");
				} else {
					Intent intent = new Intent(TDDetailActivity.this,
							UserCommentListActivity.class);
					intent.putExtra("uid", bean.getAid());
					startActivity(intent);
				}
			}
		});
		nickname = (TextView) findViewById(R.id.nickname);
		addOrder = (TextView) findViewById(R.id.at_td_detail_add_order);
		addOrder.setOnClickListener(clickListener);
		msgImg = (TextView) findViewById(R.id.at_td_detail_msg);
		msgImg.setOnClickListener(clickListener);
		tellImg = (TextView) findViewById(R.id.at_td_detail_tell);
		tellImg.setOnClickListener(clickListener);
		rutuan = (TextView) findViewById(R.id.at_td_detail_rutuan);
		rutuan.setOnClickListener(clickListener);
		logo = (ImageView) findViewById(R.id.at_detail_img);
		ct = (LinearLayout) findViewById(R.id.at_td_detail_container_ct);
		favor = (LinearLayout) findViewById(R.id.at_td_detail_container_favor);
		jr = (LinearLayout) findViewById(R.id.at_td_detail_container_jr);
		
		// The submit container only closes the screen.
		sub = (LinearLayout) findViewById(R.id.at_td_detail_container_submit);
		sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TDDetailActivity.this.finish();
			}
		});
		showCredit = (RatingBar) findViewById(R.id.show_credit);
		at_detail_num = (TextView) findViewById(R.id.at_detail_num);
		at_detail_num.setText(shul);
	}
	/**
	 * One listener serves the back, quote, message, favorite and join buttons, chosen by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.at_td_detail_rutuan:
				if (bean == null) {
					ShowToast("等待数据刷新");
				} else {
					// The publisher can't join their own item, so the current uid is compared with
					// bean's aid.
					if (getApp().getUserInfoBean().getUid()
							.equals(bean.getAid())) {
						ShowToast("不能承接自己发布的痛点");
					} else {
						// Joining needs the platform payment password, typed in a masked text
						// field.
						final AlertDialog.Builder builder = new AlertDialog.Builder(TDDetailActivity.this);
						builder.setTitle("请输入平台支付密码");
						final EditText edit = new EditText(TDDetailActivity.this);
						edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						builder.setView(edit);
					    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
					        @Override  
					        public void onClick(DialogInterface dialog, int whichButton) {  
					        	// Blank or whitespace-only input is rejected, but the password
					        	// itself is sent untrimmed.
					        	if(edit.getText().toString().trim() != null && !edit.getText().toString().trim().equals("")){
					        		CantuanAction cantuanAction = new CantuanAction();
									RequestParams params = new RequestParams();
									params.put("uid",
											getApp().getUserInfoBean().getUid());
									params.put("id", bean.getId());
									params.put("paypassword",edit.getText().toString());
									//获取预算的值 去掉符号
									params.put("yusuan", prise.getText().toString().replace("￥", ""));
									cantuanAction.execute(params,
											new BaseAction.onActionBackListener() {

												@Override
												public void onProgress(long progress) {

												}

												@Override
												public void onFailed(int code) {

												}

												@Override
												public void onData(Object object) {
													// Reply "1" means success and closes the screen, and
													// "0" means failure; any other reply is a message to
													// show.
													String code = ((String) object).trim();
													System.out.println("==================="+code);
													if ("0".equals(code.trim())) {
														ShowToast("入团失败");
													} else if ("1".equals(code)) {
														ShowToast("入团成功");
														finish();
													} else if(code.contains("余额不足")){
														String strPrise = prise.getText().toString().replace("￥", "");
														ShowToast(code);
														// 跳转去支付
														Intent intent = new Intent(TDDetailActivity.this, TDPayActivity.class);
														//存入预算的支付金额
														intent.putExtra("prise", strPrise);
														startActivity(intent);
													}else {
														ShowToast(code);
														if("参团成功".equals(code.trim())){
															finish();
														}else if("此订单要求认证后才能接，请先认证".equals(code.trim())){
															Intent intent = new Intent(TDDetailActivity.this, UserAuthActivity.class);
															startActivity(intent);
														}
													}
												}
											});
					        	}else{
					        		ShowToast("请输入正确平台支付密码！");
					        	}
					            
					        }  
					    });  
					    // A null listener means Cancel only dismisses the dialog.
					    builder.setNegativeButton("取消", null);  
					    builder.show();  
						
					}
				}
				break;
			case R.id.at_td_detail_msg:
				// 跳转到消息界面
				if (bean == null) {
					ShowToast("等待数据刷新");
				} else {
					if (getApp().getUserInfoBean().getUid()
							.equals(bean.getAid())) {
						ShowToast("不能承接自己发布的痛点");
					} else {
						Intent intent = new Intent(TDDetailActivity.this,
								MsgInfoActivity.class);
						// 传递聊天人的uid到详情页
						intent.putExtra("uid", bean.getAid());
						startActivity(intent);
					}
				}
				break;
			case R.id.at_td_detail_tell:
				// Whatever its id suggests, this button adds the item to favorites through
				// AddFavorXQAction, sending newsid and uid.
				if (bean == null) {
					ShowToast("等待数据刷新");
				} else {
					if (getApp().getUserInfoBean().getUid()
							.equals(bean.getAid())) {
						ShowToast("不能收藏自己发布的痛点");
					} else {
						if (addFavorAction == null) {
							addFavorAction = new AddFavorXQAction();
						}
						RequestParams params = new RequestParams();
						params.put("newsid", bean.getId());
						params.put("uid", getApp().getUserInfoBean().getUid());
						addFavorAction.execute(params,
								new BaseAction.onActionBackListener() {

									@Override
									public void onProgress(long progress) {

									}

									@Override
									public void onFailed(int code) {

									}

									@Override
									public void onData(Object object) {
										// Uses toString instead of a cast, so a reply of any type
										// is turned into text.
										String code = object.toString().trim();
										if ("1".equals(code)) {
											ShowToast("收藏成功");
											finish();
										} else if ("0".equals(code)) {
											ShowToast("收藏失败");
										} else {
											ShowToast(code);
										}
									}
								});
					}
				}
				break;
			case R.id.at_td_detail_add_order:
				
				// After a quote has succeeded, further taps only show a toast.
				if(isAddOrder){
					ShowToast("已经加入");
				}else{
				if (bean == null) {
					ShowToast("等待数据刷新");
				} else {
					if (getApp().getUserInfoBean().getUid()
							.equals(bean.getAid())) {
						ShowToast("不能承接自己发布的痛点");
					} else {
						final EditText inputOffer = new EditText(
								TDDetailActivity.this);
						// The phone input class gives a numeric keypad for the price.
						inputOffer.setInputType(InputType.TYPE_CLASS_PHONE);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								TDDetailActivity.this);
						builder.setTitle("报价价格").setView(inputOffer)
								.setNegativeButton("取消", null);
						builder.setPositiveButton("报价",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The offer is sent exactly as typed, including an empty
										// string, with no check on its value.
										AddXQAction addXQAction = new AddXQAction();
										RequestParams params = new RequestParams();
										params.put(
												"uid",
												getApp().getUserInfoBean()
														.getUid());
										params.put("newsid", bean.getId());
										params.put("offer",
												inputOffer.getText().toString());
										addXQAction.execute(params,
												new BaseAction.onActionBackListener() {

													@Override
													public void onProgress(long progress) {

													}

													@Override
													public void onFailed(int code) {

													}

													@Override
													public void onData(
															Object object) {
														String code = ((String) object)
																.trim();
														// "1" marks success and finishes, "0" marks failure,
														// and "已有人下单" shows a no-duplicate toast; other
														// replies are shown, and the verification message
														// also opens UserAuthActivity.
														if ("0".equals(code)) {
															ShowToast("接单失败");
														} else if ("1".equals(code)) {
															ShowToast("接单成功");
															isAddOrder=true;
															finish();
														} else if ("已有人下单"
																.equals(code)) {
															ShowToast("不能重复接单");
														} else {
															ShowToast(code);
															if ("此订单要求认证后才能接，请先认证"
																	.equals(code.trim())) {
																Intent intent = new Intent(
																		TDDetailActivity.this,
																		UserAuthActivity.class);
																startActivity(intent);
															}
														}
													}
												});
									}
								});
						builder.show();
					}
				}
				}
				break;

			// The custom bar's back image closes the screen.
			case R.id.ab_com_l_img:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Any type other than "add", including null, hides the three action containers; "done"
		// hides the whole bottom bar as well.
		if (!"add".equals(exeType)) {
			ct.setVisibility(View.GONE);
			favor.setVisibility(View.GONE);
			jr.setVisibility(View.GONE);

			// Reads the same "type" extra again, so it matches exeType.
			if ("done".equals(getIntent().getStringExtra("type"))) {
				bottomBar.setVisibility(View.GONE);
			}
		}
		// onStart runs each time the screen comes back to the foreground, so the details are
		// fetched again each time and the views below are rebuilt.
		TdInfoAction infoAction = new TdInfoAction();
		RequestParams params = new RequestParams();
		params.put("id", tdid);
		params.put("uid", getApp().getUserInfoBean().getUid());
		infoAction.execute(params, new BaseAction.onActionBackListener() {

			@Override
			public void onProgress(long progress) {

			}

			@Override
			public void onFailed(int code) {

			}

			@Override
			public void onData(Object object) {
				// A null reply is ignored, which keeps any bean loaded earlier.
				if (object != null) {
					bean = (HomeTdBean) object;
					// A missing is_gk is treated as "0", so contact details are shown publicly.
					if (StringUtil.isNull(bean.getIs_gk())) {
						bean.setIs_gk("0");
					}
					if (bean.getAvatar() != null) {
						imgLoader.displayImage("http://app.example//Uploads/avatar/"
								+ bean.getAvatar(), logo, options);
					}
					// Linear search of the app's type list; the last id match sets the label, and
					// with no match the label keeps its earlier text.
					String cid = bean.getCid();
					int length0 = getApp().getTypeLists().size();
					for (int i = 0; i < length0; i++) {
						if (cid.equals(getApp().getTypeLists().get(i).getId())) {
							type.setText("痛点分类："
									+ getApp().getTypeLists().get(i)
											.getNav_name());
						}
					}

					// The bottom bar is only ever made visible here, for other users' items
					// outside "done" mode, and never hidden again.
					if (!getApp().getUserInfoBean().getUid()
							.equals(bean.getAid()) && !"done".equals(exeType)) {
						// 跟别人创建的痛点不能是自己
						bottomBar.setVisibility(View.VISIBLE);
					}
					if (bean.getAvatar() != null) {
						imgLoader.displayImage("http://app.example//Uploads/avatar/"
								+ bean.getAvatar(), logo);
					}
					// With no nickname, the phone number is shown after passing through
					// StringUtil.replaceTell.
					nickname.setText(null == bean.getNickname() ? StringUtil
							.replaceTell(bean.getPhone()) : bean.getNickname());
					// 标题
					title.setText(bean.getDescription());
					// 发布时间
					inputTime.setText("发布于" + bean.getInputtime());
					// 阅读量
					click.setText(bean.getClick() == null ? "0" : bean
							.getClick());
					// 结束时间
					endTime.setText("截止时间：" + bean.getEndtime());
					// 痛点地址
					addr.setText("坐标：" + bean.getCityname());
					// 预算
					prise.setText(bean.getYusuan() == null ? "￥0.00" : "￥"
							+ bean.getYusuan());
					qd.setText(bean.getJiarunum() == null ? "0" : bean
							.getJiarunum());
					// Replaces the "shul" value shown by initWidget.
					at_detail_num.setText(bean.getCantuannum() == null ? "0"
							: bean.getCantuannum());
					// publishCredit must parse as a float to set the rating; when it is missing
					// the rating is 0.
					if (bean.getPublishCredit() != null) {
						showCredit.setRating(Float.parseFloat(bean
								.getPublishCredit()));
					} else {
						showCredit.setRating(0);
					}
					// 联系人 电话 qq是否公开
					if ("1".equals(bean.getIs_gk())) {
						// 仅对接手者公开
						lxr.setText("联系人：仅对接手者公开");
						lxTell.setText("联系电话：仅对接手者公开");
						lxQQ.setText("QQ:仅对接手者公开");
					} else if ("0".equals(bean.getIs_gk())) {
						// 公开联系方式
						lxr.setText("联系人：" + bean.getLianxiren());
						lxTell.setText("联系电话：" + bean.getTel());
						lxQQ.setText("QQ:" + bean.getQq());
					}
					// 资质要求
					at_detail_zz = (TextView) findViewById(R.id.at_detail_zz);
					// Only authenticate "1" shows verification as required; any other value, or
					// none, shows it as not required.
					if(bean.getAuthenticate()!=null&&bean.getAuthenticate()!=""){
						if(bean.getAuthenticate().equals("1")){
							at_detail_zz.setText("资质要求：要求认证");
						}else{
							at_detail_zz.setText("资质要求：不要求认证");
						}
					}else{
						at_detail_zz.setText("资质要求：不要求认证");
					}
					// 痛点描述
					content.setText(bean.getContent());
					// Newlines and backslashes are removed, so an escaped array like [\"a.jpg\"]
					// becomes ["a.jpg"]; a null pic becomes "", which Gson parses to null, giving
					// zero images.
					bean.setPic(bean.getPic() == null ? "" : bean.getPic().replace("\n", ""));
					bean.setPic(bean.getPic().replace("\\", ""));
					// 获取图片路径
					imgPath = gson.fromJson(bean.getPic(), ArrayList.class);
					int length = imgPath == null ? 0 : imgPath.size();
					// Cleared first so fetching again on a later onStart doesn't add the pictures
					// twice.
					imgContainer.removeAllViews();
					for (int i = 0; i < length; i++) {
						imageView = new ImageView(TDDetailActivity.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						imageView.setLayoutParams(params);
						imageView.setAdjustViewBounds(true);
						imageView.setBackgroundResource(R.drawable.image_default);
						imgLoader.displayImage("http://app.example//Uploads/pictures/"
								+ imgPath.get(i), imageView);
						imgContainer.addView(imageView);
					}
				}
			}
		});

		
	}
	/**
	 * media 0, 1 and 2 pick the WEIXIN, WEIXIN_CIRCLE and QQ targets, all with the same title,
	 * text and launcher icon; any other value shares nothing.
	 */
	public void share(int media){
		UMImage image=new UMImage(this, R.drawable.ic_launcher);
		if(media==0){
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
			.setCallback(umShareListener)
			.withTitle("痛点")
			.withText("你有痛点，这里有专业的团队为你高效快速解决！你有专业知识或技能，这里是你施展才华的平台！")
			.withMedia( image)
			.share();
		}else if(media==1){
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
			.setCallback(umShareListener)
			.withTitle("痛点")
			.withText("你有痛点，这里有专业的团队为你高效快速解决！你有专业知识或技能，这里是你施展才华的平台！")
			.withMedia( image)
			.share();
		}else if(media==2){
			new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
			.setCallback(umShareListener)
			.withTitle("痛点")
			.withText("你有痛点，这里有专业的团队为你高效快速解决！你有专业知识或技能，这里是你施展才华的平台！")
			.withMedia( image)
			.share();
			
		}
		
	}
	/**
	 * Only shows a toast for success, error or cancel; it makes no other change to the screen.
	 */
	UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(TDDetailActivity.this, " 分享成功啦", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(TDDetailActivity.this, " 分享失败啦", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(TDDetailActivity.this, " 分享取消了", Toast.LENGTH_SHORT)
					.show();
		}

	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards each result to UMShareAPI so a share started in another app can finish and
		// reach umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
