/*
 * Screen for editing an existing posted item. init reads the record id, type id and a JSON list of
 * stored image names from the intent, starts a one-shot location fix, and getInfo fills the form
 * from the server. New images come from the camera or the album; onActivityResult shows a
 * thumbnail and queues the file in imgs, and a long press removes an image. Submit validates with
 * checkInput, then uploadImg sends the queued files one by one, adding each returned name to
 * imgPath. addSelneTra then builds the final request and postXQ sends it; picPos, imgs, imgPath
 * and gk are the state these steps share.
 */
package com.selnetra.model.user;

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
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.DepUpdateTDAction;
import com.selnetra.action.TdInfoAction;
import com.selnetra.action.UploadTDImgAction;
import com.selnetra.bean.HomeTdBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.util.BitmapUtil;
import com.selnetra.util.StringUtil;
import com.selnetra.view.UserSetLogoPoup;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Widgets are bound in initWidget; the location client and the record fetch start in init.
 */
public class UpdateTDInfoActivity extends BaseActivity {

	private TextView title;
	private ImageView btnBack;
	private ActionBar bar;

	private TextView type;
	private EditText sXQ;// 需求说明
	private TextView txtCount;
	private EditText dXQ;// 详细需求
	private EditText prise;// 预算
	private EditText addrCity;// 地址
	private TextView date;// 截止日期
	private EditText user;// 联系人
	private EditText userTell;// 联系电话
	private EditText userQQ;// QQ
	private TextView tvZz;// 资质要求
	private TextView tdType;// 痛点性质
	private Button btnSubmit;// 提交按钮
	private ImageView pickDate;
	private LinearLayout choseZz;
	private LinearLayout choseType;

	private ImageView location;

	private ImageView addTdImg;
	private LinearLayout flowLayout;
	private LinearLayout choseGk;
	private TextView gkType;
	/**
	 * Visibility code sent as is_gk: "0" for everyone, "1" for the taker only. The choseGk dialog
	 * sets it, and so does getInfo when the record has "1".
	 */
	private String gk = "0";

	/**
	 * Type id from the intent, sent as cid; initWidget shows the name of the app type whose id
	 * matches it.
	 */
	private String cid;

	/**
	 * Counter that gives each camera shot or album copy its own temp file name, e.g. the second
	 * pick writes ..._2.
	 */
	private int photoCount = 0;
	/**
	 * Index in imgs of the next file to upload; files before it are already uploaded and their
	 * names are in imgPath.
	 */
	private int picPos = 0;
	/**
	 * Folder for camera output and album copies; init creates it when it is absent.
	 */
	String filePath = "mnt/sdcard/td/catch/";

	/**
	 * Id of the record being edited, sent by getInfo and by the update request.
	 */
	String id = "";
	String picUrl = "";
	private List<File> imgs;
	/**
	 * Server names of the images kept on the record: it starts with the stored names, loses the
	 * ones deleted, gains each uploaded name, and is sent as JSON in picc.
	 */
	private List<String> imgPath;
	private Gson gson;
	UploadTDImgAction uploadTDImgAction;

	/** 定位 */
	// 使用百度api
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private Bitmap bmp;
	ProgressDialog dialog;
	UserSetLogoPoup poup;
	/**
	 * Target file of the latest camera capture, read back by onActivityResult for request 0.
	 */
	private String photoPath;

	/**
	 * Shared by the back button, submit, date picker icon and add-image icon, switched on view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.ab_com_l_img:
				UpdateTDInfoActivity.this.finish();
				break;

			case R.id.at_selnetra_info_submit:
				dialog.setMessage("添加痛点中");
				dialog.setCanceledOnTouchOutside(false);
				// Validation here only gates the submit; addSelneTra calls checkInput again after
				// the uploads to build the request actually sent.
				RequestParams params = checkInput();
				if (params != null) {
					// 只上传尚未上传的图片
					if (picPos < imgs.size()) {
						uploadImg();
					} else {
						addSelneTra();
					}
				}
				break;
			case R.id.at_td_info_pick_date:
				getEndTime();
				break;
			case R.id.at_td_info_d_addimg:
				// A new popup each time; both choseListener callbacks dismiss it after starting
				// their intent.
				poup = new UserSetLogoPoup(UpdateTDInfoActivity.this);
				poup.init();
				poup.setOnPicChoseListener(choseListener);
				poup.show(arg0);
				break;
			}
		}

	};
	private DatePickerDialog.OnDateSetListener dateBack = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1; month index 2 and day 5 give the suffix
			// "-3-5", with no zero padding.
			date.setText(new StringBuilder().append(year).append("-")
					.append((monthOfYear + 1)).append("-").append(dayOfMonth));
		}
	};

	private UserSetLogoPoup.OnPicChoseListener choseListener = new UserSetLogoPoup.OnPicChoseListener() {
		@Override
		public void photo() {
			// The camera writes to EXTRA_OUTPUT, so onActivityResult reads the file at photoPath
			// instead of the result intent; request code 0.
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Incremented before naming so a new capture never overwrites an earlier queued file.
			photoCount++;
			photoPath = filePath + "td_tmp_" + photoCount + ".jpg";// 照片路径
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(photoPath)));
			startActivityForResult(getImageByCamera, 0);
			poup.dismiss();
		}

		@Override
		public void album() {
			// Request code 1; onActivityResult reads the chosen item's uri from the result intent.
			Intent getImage = new Intent(Intent.ACTION_PICK, null);
			getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(getImage, 1);
			poup.dismiss();
		}
	};

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();
		cid = getIntent().getStringExtra("add_td_type_id");
		id = getIntent().getStringExtra("id");
		picUrl = getIntent().getStringExtra("picUrl");
		imgs = new ArrayList<File>();
		imgPath = new ArrayList<String>();
		gson = new Gson();
		// Replaces the empty list with the names parsed from picUrl; initWidget walks this list to
		// show the stored images.
		imgPath = imgPath = gson.fromJson(picUrl, ArrayList.class);
		File file = new File(filePath);
		// The camera output and saveBitmap2file both write here, so the folder must exist first.
		if (!file.exists()) {
			file.mkdirs();
		}
		/** 定位 */
		// 使用百度api
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);// 注册监听函数
		this.initLocation();
		// One fix is requested; MyLocationListener stops the client once it arrives.
		mLocationClient.start();
		getInfo();
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_selnetra_updateinfo);
		configBar(bar);
	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) bar.getCustomView()
				.findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);
		
		title = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		title.setText("痛点详情");

		dialog = new ProgressDialog(this);

		type = (TextView) findViewById(R.id.at_td_info_type);
		// Sets the name of each type whose id equals cid; with no match the label keeps its layout
		// text.
		int length = getApp().getTypeLists().size();
		for (int i = 0; i < length; i++) {
			if (cid.equals(getApp().getTypeLists().get(i).getId())) {
				type.setText(getApp().getTypeLists().get(i).getNav_name());
			}
		}

		sXQ = (EditText) findViewById(R.id.at_td_info_s_xq);
		 txtCount = (TextView) findViewById(R.id.txt_count);
		sXQ.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only displays the count, e.g. 12 characters give "12/30"; nothing here enforces
				// the limit.
				txtCount.setText(s.length() + "/30");
			}
		});
		dXQ = (EditText) findViewById(R.id.at_td_info_d_xq);

		prise = (EditText) findViewById(R.id.at_td_info_prise);

		addrCity = (EditText) findViewById(R.id.at_td_info_addr_city);

		// Prefills from the last stored fix. getInfo and onReceiveLocation also write this field
		// asynchronously, so whichever arrives last wins.
		if (getApp().getLocation() != null) {
			BDLocation location = getApp().getLocation();
			addrCity.setText(location.getCity() + " " + location.getStreet());
		}

		date = (TextView) findViewById(R.id.at_td_info_date);

		user = (EditText) findViewById(R.id.at_td_info_user);

		userTell = (EditText) findViewById(R.id.at_td_info_user_tell);
		// getInfo never sets the phone, so the profile number is what gets sent unless the user
		// edits it.
		userTell.setText(getApp().getUserInfoBean().getPhone());

		userQQ = (EditText) findViewById(R.id.at_td_info_user_qq);
		tvZz = (TextView) findViewById(R.id.at_td_info_td_zz);

		choseZz = (LinearLayout) findViewById(R.id.at_td_info_chose_zz);
		choseZz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked label is what checkInput reads: "要求认证" becomes authenticate "1",
				// anything else "0".
				new AlertDialog.Builder(UpdateTDInfoActivity.this)
						.setTitle("请选择类型")
						.setItems(new String[] { "要求认证", "不要求认证" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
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

		tdType = (TextView) findViewById(R.id.at_td_info_td_type);
		choseType = (LinearLayout) findViewById(R.id.at_td_info_chose_type);
		choseType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkInput sends type "1" for the first label and "2" otherwise.
				new AlertDialog.Builder(UpdateTDInfoActivity.this)
						.setTitle("请选择类型")
						.setItems(new String[] { "个人痛点", "企业痛点" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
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
				// Sets the label and the gk code together so the shown choice and the sent value
				// stay in step.
				new AlertDialog.Builder(UpdateTDInfoActivity.this)
						.setTitle("请选择类型")
						.setItems(new String[] { "对所有人公开", "仅对接手者公开" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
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
		/** 展示已有的图片 */
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		// Each stored name is loaded into a new view by BitmapUtils. Deleting one removes its name
		// from imgPath so it is left out of picc.
		for (int i = 0; i < imgPath.size(); i++) {
			ImageView imageView = new ImageView(this);
			// Captured by value for removal; remove(Object) drops the first equal name, so
			// duplicates lose one entry per delete.
			final String name = imgPath.get(i);
			bitmapUtils.display(imageView,
					"http://app.pictures-host.example//Uploads/pictures/" + imgPath.get(i));
			imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(final View v) {
					new AlertDialog.Builder(UpdateTDInfoActivity.this)
							.setTitle("删除图片").setMessage("是否删除该图片？")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											flowLayout.removeView(v);
											imgPath.remove(name);
										}
									}).create().show();
					return true;
				}
			});
			flowLayout.addView(imageView);
		}
	}

	/**
	 * Checks run in the order shown and only the first failure is toasted, returning null; on
	 * success the params hold the form fields but not picc, is_gk or coordinates, which
	 * addSelneTra adds.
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

		if (strSXQ == null || "".equals(strSXQ)) {
			ShowToast("请输入简单需求说明");
		} else if (strDXQ == null || "".equals(strDXQ)) {
			ShowToast("请输入详细需求说明");
		} else if (strPrise == null || "".equals(strPrise)) {
			ShowToast("请输入价格");
		} else if (!StringUtil.isNotNull(strAddrCity)) {
			ShowToast("请输入地址");
		} else if (!StringUtil.isNotNull(strDate)) {
			ShowToast("请输入截止日期");
		} else if (!StringUtil.isNotNull(strUer)) {
			ShowToast("请输入联系人");
		} else if (!StringUtil.isNotNull(strUerTell)) {
			ShowToast("请输入联系电话");
		} else if (!StringUtil.isTell(strUerTell)) {
			ShowToast("电话号码格式不对");
		} else if (!StringUtil.isNotNull(strUserQQ)) {
			ShowToast("请输入联系QQ");
		} else if (!StringUtil.isNotNull(strTdType)) {
			ShowToast("请输入痛点性质");
		} else if (!StringUtil.isNotNull(tvZz.getText().toString().trim())) {
			ShowToast("请输入资质要求");
		} else {
			params = new RequestParams();
			params.put("id", id);
			params.put("cid", cid);
			params.put("aid", getApp().getUserInfoBean().getUid()); // uid
			params.put("description", strSXQ);
			params.put("content", strDXQ);
			params.put("cityname", strAddrCity);
			params.put("endtime", strDate);
			params.put("inputtime", new Date());
			params.put("lianxiren", strUer);
			params.put("tel", strUerTell);
			params.put("qq", strUserQQ);
			// The label shown in tdType is sent as its code: "1" for 个人痛点, which getInfo reads
			// back, and "2" for 企业痛点.
			params.put("type", "个人痛点".equals(strTdType) ? "1" : "2");
			params.put("yusuan", strPrise);
			// Any label other than "要求认证" sends "0".
			if (tvZz.getText().toString().trim().equals("要求认证")) {
				params.put("authenticate", "1");
			} else {
				params.put("authenticate", "0");
			}
		}

		return params;
	}

	/**
	 * Uploads imgs one file at a time, starting at picPos. Each success starts the next upload,
	 * and after the last one addSelneTra runs. A missing file or onFailed stops with a toast and
	 * leaves picPos unchanged, so the next submit retries the same file.
	 */
	private void uploadImg() {
		// uploadImg calls itself after each success, so the dialog is shown only once.
		if (!dialog.isShowing()) {
			dialog.show();
		}
		if (uploadTDImgAction == null) {
			uploadTDImgAction = new UploadTDImgAction();
		}
		RequestParams params = new RequestParams();
		try {
			params.put("pic", imgs.get(picPos));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			dialog.dismiss();
			ShowToast("图片上传失败");
			return;
		}
		System.out.println("--upload->" + picPos);
		uploadTDImgAction.execute(params, new BaseAction.onActionBackListener() {

			@Override
			public void onProgress(long percent) {
			}

			@Override
			public void onFailed(int errorCode) {
				dialog.dismiss();
				ShowToast("图片上传失败");
			}

			@Override
			public void onData(Object obj) {
				// The trimmed response text is taken as the stored image name. With three queued
				// files and picPos 1, a success moves it to 2 and uploads again; the next makes it
				// 3, equal to the size, so addSelneTra runs.
				imgPath.add(obj.toString().trim());
				picPos++;
				if (picPos < imgs.size()) {
					uploadImg();
				} else {
					addSelneTra();
				}

			}
		});
	}

	@SuppressLint("SdCardPath")
	private void addSelneTra() {
		// Validated again so edits made during the uploads are what gets sent; if validation now
		// fails, nothing is posted.
		RequestParams params = checkInput();
		if (params != null) {
			System.out.println("--imgpath->" + gson.toJson(imgPath));
			// picc carries the whole list: kept stored names plus the names just uploaded.
			params.put("picc", gson.toJson(imgPath));
			params.put("is_gk", gk);
			// 经纬度
			if (getApp().getLocation() != null) {
				// cityid carries the longitude and areaid the latitude of the stored fix.
				params.put("cityid", getApp().getLocation().getLongitude());
				params.put("areaid", getApp().getLocation().getLatitude());
			} else {
				// With no fix, a random point is sent: longitude in [120.51, 122.12) and latitude
				// in [30.4, 31.53).
				params.put("cityid", 120.51 + Math.random() * 1.61);
				params.put("areaid", 30.4 + Math.random() * 1.13);
			}
			postXQ(params);
		}
	}

	private void postXQ(RequestParams params) {
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// Blocks repeat submits until the response; onFailed re-enables it without a message.
		btnSubmit.setClickable(false);
		DepUpdateTDAction depUpdateTDAction = new DepUpdateTDAction();
		depUpdateTDAction.execute(params, new BaseAction.onActionBackListener() {

			@Override
			public void onProgress(long percent) {
			}

			@Override
			public void onFailed(int errorCode) {
				dialog.dismiss();
				btnSubmit.setClickable(true);
			}

			@Override
			public void onData(Object obj) {
				String data = (String) obj;
				// "1" finishes any open ProjActivity, starts a new one and closes this screen; "0"
				// toasts a failure; any other reply only closes the dialog.
				if ("1".equals(data.trim())) {
					ShowToast("修改成功");
					if (ProjActivity.INSTANCES != null) {
						ProjActivity.INSTANCES.finish();
					}
					Intent intent = new Intent(UpdateTDInfoActivity.this,
							ProjActivity.class);
					startActivity(intent);
					finish();
				} else if ("0".equals(data.trim())) {
					ShowToast("修改失败");
				}
				dialog.dismiss();
				btnSubmit.setClickable(true);
			}
		});
	}

	/** 百度api **/
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("bd09ll");// 返回的定位结果坐标系
		option.setScanSpan(0);// 仅定位一次

		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 需要POI结果
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		// Options take effect on the next start, which is why getlocation reapplies them before
		// restarting.
		mLocationClient.setLocOption(option);
	}

	/**
	 * Shows a hint, reapplies the single-fix options and starts the client again, since
	 * onReceiveLocation stopped it after the last fix. The field text changes only when
	 * onReceiveLocation fires.
	 */
	protected void getlocation() {
		addrCity.setHint("定位中...");
		this.initLocation();
		mLocationClient.start();
	}

	// 选择截止日期
	private void getEndTime() {
		// The picker opens on today and its minimum date is now, so earlier days cannot be chosen.
		Calendar c = Calendar.getInstance();
		Date d = new Date();
		c.setTime(d);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog da = new DatePickerDialog(this, dateBack, year, month,
				day);
		da.getDatePicker().setMinDate(d.getTime());
		da.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the client so no fix is delivered to this destroyed screen.
		destroyLocationListener();
	}

	/** 百度 **/
	// 定位结果回调
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Replaces the address field and stores the fix in the app, where addSelneTra reads it
			// for cityid and areaid. The client is then stopped, since one fix is enough.
			addrCity.setText(location.getCity() + " " + location.getStreet());
			System.out.println(location.getCity());
			System.out.println(location.getDistrict());
			getApp().setLocation(location);
			mLocationClient.stop();
		}
	}

	/**
	 * 在onDestroy中调用。
	 */
	public void destroyLocationListener() {
		// 停止定位
		mLocationClient.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		BitmapFactory.Options op = null;
		// Request 0 is the camera capture and 1 the album pick, matching choseListener.
		switch (requestCode) {
		case 0:
			// A cancelled capture wrote no photo, so nothing is shown or queued.
			if (resultCode != RESULT_OK) {
				break;
			}
			op = new BitmapFactory.Options();
			// Decodes at 1/8 of each side for the thumbnail only, e.g. 4000x3000 becomes 500x375;
			// the full file at photoPath is what gets uploaded.
			op.inSampleSize = 8;
			Bitmap bitmap = BitmapFactory.decodeFile(photoPath, op);
			final ImageView imageView = createImage(bitmap);
			// The tag holds the file path so the delete handler can find this view's entry in
			// imgs.
			imageView.setTag(photoPath);
			imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(final View v) {
					new AlertDialog.Builder(UpdateTDInfoActivity.this)
							.setTitle("删除图片").setMessage("是否删除该图片？")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Rebuilds imgs without entries whose path equals the
											// tag and removes the view; the list is reassigned,
											// not edited in place.
											int length = imgs.size();
											List<File> temp = new ArrayList<File>();
											for (int i = 0; i < length; i++) {
												if (((ImageView) v).getTag()
														.toString()
														.equals(imgs.get(i)
																.getPath())) {
													flowLayout.removeView(v);
												}else {
													temp.add(imgs.get(i));
												}
											}
											imgs = temp;
										}
									}).create().show();
					return true;
				}
			});
			flowLayout.addView(imageView);
			// Queued for upload on the next submit, after the stored images already in imgPath.
			imgs.add(new File(photoPath));
			break;
		case 1:
			// A null result intent adds nothing.
			if (null != data) {
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					op = new BitmapFactory.Options();
					// Decoded at full size with default options so the saved copy keeps full
					// resolution.
					bmp = BitmapFactory.decodeStream(
							cr.openInputStream(uri), null, op);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					bmp = null;
				}
				// An item that cannot be opened or decoded adds nothing.
				if (bmp == null) {
					ShowToast("图片读取失败");
					break;
				}
				photoCount++;
				// The full bitmap is saved to a new file under filePath, and that copy, not the
				// album item, is what gets uploaded.
				String path = BitmapUtil.saveBitmap2file(bmp, filePath
						+ "td_temp_" + photoCount);
				// 720*720 is 518400 bytes; at 4 bytes per pixel that is 129600 pixels. Larger
				// images are decoded again from the saved copy at 1/4 per side for the thumbnail.
				if (bmp.getByteCount() > 720 * 720 * 1) {
					op.inSampleSize = 4;
					bmp = BitmapFactory.decodeFile(path, op);
				}
				final ImageView imageView1 = createImage(bmp);
				imageView1.setTag(path);
				imageView1.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(final View v) {
						new AlertDialog.Builder(UpdateTDInfoActivity.this)
								.setTitle("删除图片").setMessage("是否删除该图片？")
								.setNegativeButton("取消", null)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												int length = imgs.size();
												List<File> temp = new ArrayList<File>();
												for (int i = 0; i < length; i++) {
													if (((ImageView) v)
															.getTag()
															.toString()
															.equals(imgs.get(i)
																	.getPath())) {
														flowLayout
																.removeView(v);
													}else {
														temp.add(imgs.get(i));
													}
												}
												imgs = temp;
											}
										}).create().show();
						return true;
					}
				});
				// The file is queued and the view shown only when saving returned a path.
				if (path != null) {
					imgs.add(new File(path));
					flowLayout.addView(imageView1);
				}
				break;
			}
		}
	}

	/**
	 * Full width, with the height following the bitmap's aspect ratio through adjustViewBounds.
	 */
	private ImageView createImage(Bitmap bitmap) {
		ImageView tddImg = new ImageView(this);
		tddImg.setAdjustViewBounds(true);
		tddImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tddImg.setScaleType(ImageView.ScaleType.FIT_XY);

		tddImg.setImageBitmap(bitmap);
		return tddImg;
	}

	/**
	 * Loads the record for id and fills the form. A failure or null result leaves the form
	 * unchanged, and the phone field is never touched here.
	 */
	void getInfo() {
		TdInfoAction infoAction = new TdInfoAction();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("uid", getApp().getUserInfoBean().getUid());
		infoAction.execute(params, new BaseAction.onActionBackListener() {

			@Override
			public void onProgress(long percent) {
				
			}

			@Override
			public void onFailed(int errorCode) {
				
			}

			@Override
			public void onData(Object o) {
				if (o != null) {
					HomeTdBean bean = (HomeTdBean) o;
					sXQ.setText(bean.getDescription());
					dXQ.setText(bean.getContent());
					prise.setText(bean.getYusuan());
					addrCity.setText(bean.getCityname());
					date.setText(bean.getEndtime());
					user.setText(bean.getLianxiren());
					userQQ.setText(bean.getQq());
					// Only "1" switches the visibility; any other value keeps the default "0" and
					// its layout label.
					if ("1".equals(bean.getIs_gk())) {
						gk = "1";
						gkType.setText("仅对接手者公开");
					}
					// Type "1" shows the personal label and any other value the company label,
					// which checkInput maps back to "1" and "2".
					if(bean.getType().equals("1")){
						tdType.setText("个人痛点");
					}else {
						tdType.setText("企业痛点");
					}
					
					// A null authenticate leaves tvZz as it was, and checkInput then stops on it
					// until the user picks a value.
					if (bean.getAuthenticate()!=null) {
						if (bean.getAuthenticate().equals("1")) {
							tvZz.setText("要求认证");
						}else {
							tvZz.setText("不要求认证");
						}
					}
				}

			}
		});

	}
}
