/*
 * Shows a form for creating an entry: short and detailed description, budget, address, deadline,
 * contact details, payment password, several choice fields and attached images. init reads the
 * category id from the intent, creates the image cache folder and starts a location request.
 * initWidget binds the views and the choice dialogs. On submit, checkInput validates the fields,
 * uploadImg posts the images one by one and collects the returned paths, addSelneTra rebuilds the
 * parameters with those paths, visibility and coordinates, and postXQ sends them and handles the
 * reply. Images come from the camera or gallery through onActivityResult into imgs and flowLayout;
 * a long press removes one.
 */
package com.selnetra.model.dep;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.DepAddTDAction;
import com.selnetra.action.UploadTDImgAction;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.model.user.TDPayActivity;
import com.selnetra.util.BitmapUtil;
import com.selnetra.util.HttpXUtils;
import com.selnetra.util.StringUtil;
import com.selnetra.view.UserSetLogoPoup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TDInfoActivity extends BaseActivity {

	private ActionBar bar;
	private ImageView btnBack;
	private TextView title;
	private TextView type;
	private EditText sXQ;
	private TextView txtCount;
	private EditText dXQ;
	private EditText prise;
	private EditText addrCity;
	private EditText ptmm;
	private EditText ptmm_;
	private TextView date;
	private EditText user;
	private EditText userTell;
	private EditText userQQ;
	private TextView tdType;
	private TextView gkType;
	private TextView tvZz;
	private LinearLayout choseType;
	private LinearLayout choseZz;
	private LinearLayout choseGk;
	private ImageView pickDate;
	private Button btnSubmit;
	private ImageView location;

	private LinearLayout flowLayout;// 承载图片
	private ImageView addTdImg;

	/**
	 * Local image files waiting for upload, in display order. uploadImg sends them in this order,
	 * and a delete replaces the whole list.
	 */
	private List<File> imgs;
	/**
	 * Paths the server returned for each uploaded image, in the same order as imgs. Cleared on
	 * every submit and sent as JSON under "picc".
	 */
	private List<String> imgPath;

	private String cid;
	/**
	 * Visibility flag sent as "is_gk". Only the choseGk dialog changes it: "0" for the first
	 * option, "1" for the second.
	 */
	private String gk = "0";

	/**
	 * Incremented before each camera or gallery image so cache file names never repeat, e.g.
	 * td_tmp_1.jpg then td_tmp_2.jpg. It is never reset while the activity lives.
	 */
	private int photoCount = 0;
	/**
	 * Index in imgs of the next image to upload. The submit handler resets it to 0.
	 */
	private int picPos = 0;

	/**
	 * 图片缓存目录
	 */
	String filePath = "mnt/sdcard/td/catch/";
	/**
	 * File the camera app writes into. photo() sets it and request 0 in onActivityResult reads it,
	 * so only the latest capture is tracked.
	 */
	private String photoPath;
	ProgressDialog dialog;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();
		// Must be present: initWidget calls cid.equals on it, and checkInput sends it as "cid".
		cid = getIntent().getStringExtra("add_td_type_id");

		imgs = new ArrayList<File>();
		imgPath = new ArrayList<String>();
		gson = new Gson();

		// The cache folder must exist before the camera output file or saved gallery copies are
		// written into it.
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Starts a location request at once. MyLocationListener fills the address field and stops
		// the client after the first fix.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		initLocation();
		mLocationClient.start();
	};

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_selnetra_info);
		configBar(bar);

	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);

		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) bar.getCustomView().findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);
		title = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		title.setText("痛点详情");

		dialog = new ProgressDialog(this);

		type = (TextView) findViewById(R.id.at_td_info_type);
		// Shows the name of the category whose id equals cid. If none matches, the label keeps its
		// layout text.
		int length = getApp().getTypeLists().size();
		for (int i = 0; i < length; i++) {
			if (cid.equals(getApp().getTypeLists().get(i).getId())) type.setText(getApp().getTypeLists().get(i).getNav_name());
		}

		sXQ = (EditText) findViewById(R.id.at_td_info_s_xq);
		txtCount = (TextView) findViewById(R.id.txt_count);
		sXQ.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counter only, e.g. 12 typed characters show "12/30". This watcher does not limit
				// the length.
				txtCount.setText(s.length() + "/30");
			}
		});

		dXQ = (EditText) findViewById(R.id.at_td_info_d_xq);
		prise = (EditText) findViewById(R.id.at_td_info_prise);
		addrCity = (EditText) findViewById(R.id.at_td_info_addr_city);
		// Prefills the address from the app-wide location cached by an earlier fix. It is
		// overwritten when the new fix arrives.
		if (getApp().getLocation() != null) {
			BDLocation location = getApp().getLocation();
			addrCity.setText(location.getCity() + " " + location.getStreet());
		}
		date = (TextView) findViewById(R.id.at_td_info_date);
		user = (EditText) findViewById(R.id.at_td_info_user);
		userTell = (EditText) findViewById(R.id.at_td_info_user_tell);
		// Prefills the phone from the logged-in user's info; it still has to pass isTell on
		// submit.
		userTell.setText(getApp().getUserInfoBean().getPhone());
		userQQ = (EditText) findViewById(R.id.at_td_info_user_qq);
		ptmm = (EditText) findViewById(R.id.ptmm);
		ptmm_ = (EditText) findViewById(R.id.ptmm_);
		tdType = (TextView) findViewById(R.id.at_td_info_td_type);
		tvZz = (TextView) findViewById(R.id.at_td_info_td_zz);
		choseZz = (LinearLayout) findViewById(R.id.at_td_info_chose_zz);
		choseZz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkInput compares this label with "要求认证" to send authenticate "1", otherwise
				// "0", so the option texts must stay identical.
				new AlertDialog.Builder(TDInfoActivity.this).setTitle("请选择类型").setItems(new String[] { "要求认证", "不要求认证" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								tvZz.setText("要求认证");
								break;
							case 1:
								tvZz.setText("不要求认证");
								break;
							default:
								break;
						}
					}
				}).show();
			}
		});
		choseType = (LinearLayout) findViewById(R.id.at_td_info_chose_type);
		choseType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen label text is sent verbatim as "type".
				new AlertDialog.Builder(TDInfoActivity.this).setTitle("请选择类型").setItems(new String[] { "个人痛点", "企业痛点" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								tdType.setText("个人痛点");
								break;
							case 1:
								tdType.setText("企业痛点");
								break;
							default:
								break;
						}
					}
				}).show();
			}
		});

		btnSubmit = (Button) findViewById(R.id.at_selnetra_info_submit);
		btnSubmit.setOnClickListener(clickListener);
		pickDate = (ImageView) findViewById(R.id.at_td_info_pick_date);
		pickDate.setOnClickListener(clickListener);
		location = (ImageView) findViewById(R.id.at_td_info_location);
		location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 当前定位到该位置
				getlocation();
			}
		});

		addTdImg = (ImageView) findViewById(R.id.at_td_info_d_addimg);
		addTdImg.setOnClickListener(clickListener);

		flowLayout = (LinearLayout) findViewById(R.id.at_td_info_flow);

		gkType = (TextView) findViewById(R.id.at_td_info_gk_type);
		choseGk = (LinearLayout) findViewById(R.id.at_td_info_chose_gk);
		choseGk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the only dialog that also updates gk, so the label and the flag stay in
				// step.
				new AlertDialog.Builder(TDInfoActivity.this).setTitle("请选择类型").setItems(new String[] { "对所有人公开", "仅对接手者公开" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								gkType.setText("对所有人公开");
								gk = "0";
								break;
							case 1:
								gkType.setText("仅对接手者公开");
								gk = "1";
								break;
							default:
								break;
						}
					}
				}).show();
			}
		});

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ab_com_l_img:
					finish();
					break;
				case R.id.at_selnetra_info_submit:
					// The progress dialog is only shown later, by uploadImg or postXQ.
					dialog.setMessage("添加痛点中");
					dialog.setCanceledOnTouchOutside(false);
					// 先获取基本数据，待获取完之后再发起请求
					RequestParams checkInput = checkInput();
					if (checkInput != null) {
						// 每次提交都从第一张图片重新上传
						picPos = 0;
						imgPath.clear();
						// With no images, the post goes out directly and "picc" becomes the empty
						// JSON list.
						if (imgs.size() > 0) uploadImg();
						else addSelneTra();
					}
					break;
				case R.id.at_td_info_pick_date:
					getEndTime();
					break;
				case R.id.at_td_info_d_addimg:
					// 选择图片
					poup = new UserSetLogoPoup(TDInfoActivity.this);
					poup.init();
					poup.setOnPicChoseListener(choseListener);
					poup.show(v);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Returns null after a toast for the first failing field, checked in the order below.
	 * Otherwise it returns loopj parameters holding every field except the image paths, visibility
	 * and coordinates.
	 */
	private RequestParams checkInput() {
		RequestParams params = null;

		String strSXQ = sXQ.getText().toString().trim();
		String strDXQ = dXQ.getText().toString().trim();
		String strPrise = prise.getText().toString().trim();
		String strAddrCity = addrCity.getText().toString().trim();
		String strDate = date.getText().toString().trim();
		String strUer = user.getText().toString().trim();
		String strUerTell = userTell.getText().toString().trim();
		String strUserQQ = userQQ.getText().toString().trim();
		String strTdType = tdType.getText().toString().trim();
		String pt = ptmm.getText().toString().trim();
		String pt_ = ptmm_.getText().toString().trim();
		if (strSXQ == null || "".equals(strSXQ)) {
			ShowToast("请输入简单需求说明");
		}
		else if (strDXQ == null || "".equals(strDXQ)) {
			ShowToast("请输入详细需求说明");
		}
		else if (strPrise == null || "".equals(strPrise)) {
			ShowToast("请输入价格");
		}
		else if (StringUtil.isNotNull(strAddrCity) == false) {
			ShowToast("请输入地址");
		}
		else if (StringUtil.isNotNull(strDate) == false) {
			ShowToast("请输入截止日期");
		}
		else if (StringUtil.isNotNull(strUer) == false) {
			ShowToast("请输入联系人");
		}
		else if (StringUtil.isNotNull(strUerTell) == false) {
			ShowToast("请输入联系电话");
		}
		else if (StringUtil.isTell(strUerTell) == false) {
			ShowToast("电话号码格式不对");
		}
		else if (StringUtil.isNotNull(strUserQQ) == false) {
			ShowToast("请输入联系QQ");
		}
		else if (StringUtil.isNotNull(pt) == false) {
			ShowToast("请输入平台支付密码");
		}
		else if (StringUtil.isNotNull(strTdType) == false) {
			ShowToast("请输入痛点性质");
		}
		else if (StringUtil.isNotNull(tvZz.getText().toString().trim()) == false) {
			ShowToast("请输入资质要求");
		}
		else {
			params = new RequestParams();
			params.put("cid", cid);
			params.put("aid", getApp().getUserInfoBean().getUid());
			params.put("description", strSXQ);
			params.put("content", strDXQ);
			params.put("cityname", strAddrCity);
			params.put("endtime", strDate);
			// Stamped each time the parameters are built, so the posted time is that of the second
			// call in addSelneTra.
			params.put("inputtime", new Date());
			params.put("lianxiren", strUer);
			params.put("tel", strUerTell);
			params.put("qq", strUserQQ);
			params.put("type", strTdType);
			params.put("yusuan", strPrise);
			params.put("paypassword", pt);
			// Any other label, including the layout default if it passes the non-empty check,
			// sends "0".
			if (tvZz.getText().toString().trim().equals("要求认证")) {
				params.put("authenticate", "1");
			}
			else {
				params.put("authenticate", "0");
			}
		}

		return params;
	}

	private Gson gson;

	/**
	 * Posts imgs[picPos] and chains on success until every image is sent. For example, three
	 * images give posts at indexes 0, 1 and 2, then addSelneTra. A failure ends the chain with
	 * imgPath partly filled. The parameter class is fully qualified because the loopj
	 * RequestParams is the imported one.
	 */
	private void uploadImg() {
		if (!dialog.isShowing()) dialog.show();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("pic", imgs.get(picPos));
		HttpXUtils.POST.execute("http://app.upload.example//index.php/apiindex/gyupload", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The trimmed response body is stored as that image's path.
				imgPath.add(arg0.result.trim());
				picPos++;
				if (picPos < imgs.size()) uploadImg();
				else addSelneTra();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (dialog.isShowing()) dialog.dismiss();
				ShowToast("图片上传失败");
			}

		});
	}

	@SuppressLint("SdCardPath")
	private void addSelneTra() {
		// Rebuilt from the current fields rather than reused from the submit handler.
		RequestParams checkInput = checkInput();
		if (checkInput != null) {
			System.out.println("--imgpath->" + gson.toJson(imgPath));
			// Gson turns the list into a JSON array string, e.g. two images give a two-element
			// array.
			checkInput.put("picc", gson.toJson(imgPath));
			checkInput.put("is_gk", gk);

			if (getApp().getLocation() != null) {
				// Longitude goes into "cityid" and latitude into "areaid".
				checkInput.put("cityid", getApp().getLocation().getLongitude());
				checkInput.put("areaid", getApp().getLocation().getLatitude());
			}
			else {
				checkInput.put("cityid", Math.random() * 1.61 + 120.51);
				checkInput.put("areaid", Math.random() * 1.13 + 30.40);
			}

			postXQ(checkInput);
		}
	}

	private void postXQ(RequestParams params) {
		if (!dialog.isShowing()) dialog.show();
		// Blocks repeated submits until a reply or failure re-enables the button.
		btnSubmit.setClickable(false);
		DepAddTDAction depAction = new DepAddTDAction();
		depAction.execute(params, new BaseAction.onActionBackListener() {
			@Override
			public void onProgress(long progress) {
			}

			@Override
			public void onFailed(int errCode) {
				dialog.dismiss();
				btnSubmit.setClickable(true);
			}

			@Override
			public void onData(Object data) {
				String result = (String) data;
				System.out.println("-------------" + result);
				// Reply handling: "1" closes the screen, "0" reports failure, and text containing
				// "余额不足" opens TDPayActivity. Anything else is shown as is.
				if ("1".equals(result.trim())) {
					// 添加成功,返回界面
					ShowToast("添加成功");
					finish();
				}
				else if ("0".equals(result.trim())) {
					ShowToast("添加失败");
				}
				else if (result.contains("余额不足")) {
					String strPrise = prise.getText().toString().trim();
					ShowToast(result);
					Intent intent = new Intent(TDInfoActivity.this, TDPayActivity.class);
					// Passes the current budget text to the pay screen under "prise".
					intent.putExtra("prise", strPrise);
					startActivity(intent);
				}
				else {
					// 返回信息
					ShowToast(result);
				}
				// Runs after every reply branch, including the one that already called finish.
				dialog.dismiss();
				btnSubmit.setClickable(true);
			}
		});
	}

	// 点击获取详细地址的操作
	protected void getlocation() {
		// Restarts the client; the listener fills the field and stops it again.
		addrCity.setHint("定位中...");
		mLocationClient.start();

	}

	private DatePickerDialog.OnDateSetListener dateBack = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so 2 becomes "3". There is no zero padding, so day 5
			// shows as "5".
			date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	};

	private void getEndTime() {
		Calendar c = Calendar.getInstance();
		Date dnow = new Date(); // 当前时间
		c.setTime(dnow); // 当前时间给 Calendar 实例
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog pick = new DatePickerDialog(this, dateBack, mYear, mMonth, mDay);
		// Dates before the current moment cannot be picked; today is still allowed.
		pick.getDatePicker().setMinDate(dnow.getTime());
		pick.show();
	}

	UserSetLogoPoup poup;

	UploadTDImgAction uploadTDImgAction;

	/**
	 * 选择图片
	 */
	private UserSetLogoPoup.OnPicChoseListener choseListener = new UserSetLogoPoup.OnPicChoseListener() {
		@Override
		public void photo() {
			// Request code 0: the camera writes the full-size image to photoPath, and
			// onActivityResult reads it from there.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoCount++;
			photoPath = filePath + "td_tmp_" + photoCount + ".jpg";
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			startActivityForResult(openCameraIntent, 0);
			poup.dismiss();
		}

		@Override
		public void album() {
			// Request code 1: the gallery returns the chosen image's Uri in the result intent.
			Intent i = new Intent(Intent.ACTION_PICK, null);
			i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(i, 1);
			poup.dismiss();
		}
	};

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Overwrites whatever the user typed in the address field.
			addrCity.setText(location.getCity() + " " + location.getStreet());
			System.out.println(location.getCity());
			System.out.println(location.getDistrict());
			// Caches the fix app-wide; addSelneTra reads it for the coordinates and initWidget for
			// prefilling.
			getApp().setLocation(location);
			// Stops after each fix, so every getlocation call yields exactly one update.
			mLocationClient.stop();
		}
	}

	// 设置定位参数
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式LocationMode.Hight_Accuracy高精度,Battery_Saving低功耗,Device_Sensors仅设备
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(0);// 设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开GPS
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);// 返回的定位结果包含地址描述信息
		option.setIsNeedLocationPoiList(true);// 返回的定位结果包含POI列表
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);// 设置是否收集Crash信息
		option.setEnableSimulateGps(false);// 设置是否需要过滤gps仿真结果
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyLocationListener();
	}

	/**
	 * 销毁定位
	 */
	public void destroyLocationListener() {
		// Called from onDestroy so no further fix reaches the destroyed views.
		mLocationClient.stop();
	}

	private Bitmap bmp;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Always true, so op is always created and is non-null where inSampleSize is set below.
		boolean DKYS = true;
		BitmapFactory.Options op = null;
		switch (requestCode) {
			case 1:
				if (data != null) {
					// 得到图片的Uri
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					try {
						if (DKYS) op = new BitmapFactory.Options();
						InputStream in = cr.openInputStream(uri);
						// Decoded at full resolution first; the stream is closed only when no
						// exception is thrown.
						bmp = BitmapFactory.decodeStream(in, null, op);
						in.close();
					}
					catch (IOException e) {
						e.printStackTrace();
						bmp = null;
					}
					if (bmp == null) {
						ShowToast("图片读取失败");
						break;
					}
					photoCount++;
					// Saves a copy into the cache folder. That copy is what gets uploaded, and its
					// path is also the view's tag for deletion.
					String path = BitmapUtil.saveBitmap2file(bmp, filePath + "td_temp_" + photoCount);
					// Threshold is 518,400 bytes. A 1000x1000 image at 4 bytes per pixel is
					// 4,000,000 bytes, so it is re-decoded from the saved file at inSampleSize 4,
					// giving 250x250. Only the thumbnail shrinks, not the file.
					if (bmp.getByteCount() > 720 * 720) {
						op.inSampleSize = 4;
						bmp = BitmapFactory.decodeFile(path, op);
					}
					ImageView imageView = createImage(bmp);

					imageView.setTag(path);
					imageView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(final View v) {
							// 弹出是否删除图片
							new AlertDialog.Builder(TDInfoActivity.this).setTitle("删除图片").setMessage("是否删除该图片？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Rebuilds imgs without the file whose path equals the view's
									// tag, and removes the view. The match works because the tag
									// and the File are built from the same string.
									int length = imgs.size();
									List<File> temp = new ArrayList<File>();
									for (int i = 0; i < length; i++) {
										if (!v.getTag().toString().equals(imgs.get(i).getPath())) temp.add(imgs.get(i));
										else {
											flowLayout.removeView(v);
										}
									}
									imgs = temp;
								}
							}).create().show();
							return true;
						}
					});

					// The thumbnail and the upload entry are only added when saving the copy
					// returned a path.
					if (path != null) {
						imgs.add(new File(path));
						flowLayout.addView(imageView);
					}
				}
				break;
			case 0:
				// 取消拍照时没有照片
				if (resultCode != RESULT_OK) break;
				if (DKYS) op = new BitmapFactory.Options();
				// Decodes the thumbnail at one-eighth per side; the camera file itself is uploaded
				// at full size.
				op.inSampleSize = 8;
				ImageView imageView = createImage(BitmapFactory.decodeFile(photoPath, op));
				imageView.setTag(photoPath);
				imageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {
						// 弹出是否删除图片
						new AlertDialog.Builder(TDInfoActivity.this).setTitle("删除图片").setMessage("是否删除该图片？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int length = imgs.size();
								List<File> temp = new ArrayList<File>();
								for (int i = 0; i < length; i++) {
									if (!v.getTag().toString().equals(imgs.get(i).getPath())) temp.add(imgs.get(i));
									else {
										flowLayout.removeView(v);
									}
								}
								imgs = temp;
							}
						}).create().show();
						return true;
					}
				});
				flowLayout.addView(imageView);
				imgs.add(new File(photoPath));
				break;
			default:
				break;
		}
	}

	/**
	 * Builds a full-width thumbnail. adjustViewBounds with WRAP_CONTENT height lets the height
	 * follow the bitmap's aspect ratio.
	 */
	private ImageView createImage(Bitmap bp) {
		ImageView tddImg = new ImageView(this);
		tddImg.setAdjustViewBounds(true);
		tddImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tddImg.setScaleType(ImageView.ScaleType.FIT_XY);
		tddImg.setImageBitmap(bp);
		return tddImg;
	}
}
