/*
 * Shows and edits the signed-in user's profile screen: avatar, nickname, phone and links to the
 * share, password and auth screens. On setup it posts the uid to fetch the member record and loads
 * the avatar image, and it fills the nickname and phone from the app's shared user bean. Avatar
 * changes run as a chain of activity results: camera (code 0) or album (code 10) goes to a square
 * crop (code 100), and the cropped bitmap is uploaded. A nickname can only be set while the bean
 * has none; it is checked for availability first, then saved. Both updates write back into the
 * shared bean or the avatar view only when the server replies "1".
 */
package com.selnetra.model.user;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnetra.R;
import com.selnetra.action.CheckNickAction;
import com.selnetra.action.LogoAction;
import com.selnetra.action.UpdateUserAction;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.util.BitmapUtil;
import com.selnetra.util.HttpXUtils;
import com.selnetra.util.StringUtil;
import com.selnetra.view.UserSetLogoPoup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	private ActionBar bar;
	private ImageView btnBack;
	private TextView abTitle;

	private RelativeLayout btnLogo;
	private ImageLoader imgLoader;

	private RelativeLayout btnNick;
	private RelativeLayout btnAuth;
	private RelativeLayout btnTell;
	
	private RelativeLayout btnShare;
	private RelativeLayout btnxg;
	private RelativeLayout btnzf;

	private TextView nickName;
	private TextView authTell;

	/**
	 * One lazily created progress dialog is reused by both the nickname update and the avatar
	 * upload.
	 */
	private ProgressDialog progressDialog;

	private UpdateUserAction updateAction;
	private EditText inputView;
	private AlertDialog.Builder builder;
	private Bitmap bmp;
	/**
	 * Camera output path, read back in onActivityResult code 0 and kept in the saved instance
	 * state.
	 */
	private String photoPath;
	/**
	 * Replaced on every avatar-row click; the chooser callbacks dismiss whichever instance is
	 * current.
	 */
	private UserSetLogoPoup poup;
	private CheckNickAction checkAction;
	private ImageView logoImg;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();
		// Restores the camera path so code 0 can still find the photo if the activity was
		// recreated while the camera was open.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// Uses the bar fetched in init, so init has to run before this.
		configBar(bar);
	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);

		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) bar.getCustomView().findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);

		abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		abTitle.setText("我的资料");

		btnLogo = (RelativeLayout) findViewById(R.id.at_user_info_logo);
		btnLogo.setOnClickListener(clickListener);

		btnNick = (RelativeLayout) findViewById(R.id.at_user_info_nick);
		btnNick.setOnClickListener(clickListener);

		btnAuth = (RelativeLayout) findViewById(R.id.at_user_info_auth);
		btnAuth.setOnClickListener(clickListener);

		btnTell = (RelativeLayout) findViewById(R.id.at_user_info_tell);
		btnTell.setOnClickListener(clickListener);

		btnShare = (RelativeLayout) findViewById(R.id.at_user_info_share);
		btnShare.setOnClickListener(clickListener);
		
		btnxg = (RelativeLayout) findViewById(R.id.at_user_xiugai);
		btnxg.setOnClickListener(clickListener);
		btnzf = (RelativeLayout) findViewById(R.id.at_user_xiugai_zf);
		btnzf.setOnClickListener(clickListener);

		logoImg = (ImageView) findViewById(R.id.at_user_info_logo_img);
		if (imgLoader == null) {
			imgLoader = ImageLoader.getInstance();
		}
		 // Final because the async callback below captures it.
		 final BitmapUtils bitmapUtils = new BitmapUtils(this);
		 RequestParams params = new RequestParams();
			params.addBodyParameter("uid", getApp().getUserInfoBean().getUid());
			// Load the member record and show its avatar
			HttpXUtils.POST.execute("http://app.example//index.php/apiindex/getmember", params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject obj;
					try {
						// The response must be a JSON array whose first element has an avatar
						// field; a parse failure or an empty array throws JSONException, which is
						// only printed, so the image view keeps what it had.
						obj = new JSONArray(responseInfo.result).getJSONObject(0);
						bitmapUtils.display(logoImg, "http://app.example//Uploads/avatar/" + obj.getString("avatar"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		nickName = (TextView) findViewById(R.id.at_user_info_nick_nickname);
		// With no nickname the row shows a prefix plus the uid, e.g. uid 42 gives the prefix
		// followed by 42.
		nickName.setText(getApp().getUserInfoBean().getNickname() == null ? "用户：" + getApp().getUserInfoBean().getUid() : getApp()
				.getUserInfoBean().getNickname());
		authTell = (TextView) findViewById(R.id.at_user_info_auth_tell);
		authTell.setText(getApp().getUserInfoBean().getPhone());
		}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		// A single Intent field is reassigned by every navigation case.
		Intent intent;

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ab_com_l_img:
				finish();
				break;
			case R.id.at_user_info_logo:
				poup = new UserSetLogoPoup(UserInfoActivity.this);
				poup.init();
				poup.setOnPicChoseListener(choseListener);
				poup.show(v);
				break;
			case R.id.at_user_info_nick:
				// Only a user without a nickname can set one, so after a successful update this
				// branch always shows the toast.
				if (getApp().getUserInfoBean().getNickname() != null) {
					ShowToast("不能更改昵称");

				} else
					updateNick();
				break;
			case R.id.at_user_info_share:
				intent = new Intent(UserInfoActivity.this, UserShareActivity.class);
				startActivity(intent);
				break;
				case R.id.at_user_xiugai:
					intent = new Intent(UserInfoActivity.this, SetPassActivity.class);
					startActivity(intent);
					break;
				case R.id.at_user_xiugai_zf:
					intent = new Intent(UserInfoActivity.this, SetPassActivityZF.class);
					startActivity(intent);
					break;	
			case R.id.at_user_info_auth:
				intent = new Intent(UserInfoActivity.this, UserAuthActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	};

	private UserSetLogoPoup.OnPicChoseListener choseListener = new UserSetLogoPoup.OnPicChoseListener() {

		public void photo() {
			Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// Stored in the field before launching so the result handler and onSaveInstanceState
			// see the same path.
			photoPath = "mnt/sdcard/td_tmp.jpg";
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			startActivityForResult(i, 0);
			poup.dismiss();
		}

		public void album() {
			Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
			albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Code 10 comes back to onActivityResult and goes on to the crop step.
			startActivityForResult(albumIntent, 10);
			poup.dismiss();
		}
	};

	private void updateNick() {
		final View view = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.view_user_input, null);
		inputView = new EditText(this);
		inputView.setBackgroundResource(R.drawable.login_input_bg);
		builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入昵称").setIcon(android.R.drawable.ic_dialog_info).setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

				// The text is read from the EditText inside the inflated dialog layout, which
				// replaces the one created above.
				inputView = (EditText) view.findViewById(R.id.view_input);

				final String msg = inputView.getText().toString().trim();
				// Blank or whitespace-only input is rejected before any request is sent.
				if (StringUtil.isNull(msg)) {
					ShowToast("请输入昵称");
				} else {
					if (checkAction == null) {
						checkAction = new CheckNickAction();
					}
					com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
					params.put("nickname", msg);
					// The save step runs only after the availability check returns, inside its
					// onData.
					checkAction.execute(params, new BaseAction.onActionBackListener() {

						public void onProgress(long persent) {

						}

						public void onFailed(int key) {
							builder.create().dismiss();
						}

						// "0": nickname is free and gets saved, "1": already taken
						public void onData(Object obj) {
							String code = ((String) obj).trim();
							if ("0".equals(code)) {
								updateNickName(msg);
							} else if ("1".equals(code)) {
								ShowToast("昵称已使用");
							}
							builder.create().dismiss();
						}

					});
				}
			}

		});

		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Shows the progress dialog, then posts nickname and uid; the dialog is dismissed on failure
	 * and on every reply.
	 */
	private void updateNickName(final String nick) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(UserInfoActivity.this);
		}
		progressDialog.setMessage("昵称修改中...");
		progressDialog.show();

		// Created once and reused for later updates.
		if (updateAction == null) {
			updateAction = new UpdateUserAction();
		}
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("nickname", nick);
		params.put("uid", getApp().getUserInfoBean().getUid());
		System.out.println("uid"+getApp().getUserInfoBean().getUid());
		System.out.println("nickname"+nick);
		updateAction.execute(params, new BaseAction.onActionBackListener() {

			public void onProgress(long persent) {

			}

			public void onFailed(int key) {
				progressDialog.dismiss();
			}

			public void onData(Object obj) {
				System.out.println("--obj->" + obj);
				String code = ((String) obj).trim();
				System.out.println("--code->" + code);
				// This endpoint uses the opposite codes from the nickname check: "0" is failure
				// and "1" is success; any other reply changes nothing.
				if ("0".equals(code)) {
					ShowToast("修改失败");
				} else if ("1".equals(code)) {
					ShowToast("修改成功");
					nickName.setText(nick);
					// Writing to the shared bean keeps the displayed nickname and the nick-row
					// rule consistent without a reload.
					getApp().getUserInfoBean().setNickname(nick);
				}
				progressDialog.dismiss();
			}

		});

	}

	// Request codes: 0 = camera, 10 = album, 100 = crop result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		switch (requestCode) {
		// The camera returns no data intent here, so the photo is taken from the stored path.
		case 0:
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(new File(photoPath)));
			}
			break;
		// Only a null intent stops this branch; the result code is not checked.
		case 10:
			if (imageReturnIntent != null) {
				startPhotoZoom(imageReturnIntent.getData());
			}
			break;
		case 100:
			if (imageReturnIntent != null) {
				Bitmap bitMap = null;

				// First tries reading the cropped image as a file path from the returned URI.
				Uri imgUri = imageReturnIntent.getData();
				if (imgUri != null)
					bitMap = BitmapFactory.decodeFile(imgUri.getPath());

				if (bitMap == null) {
					// Falls back to the bitmap in the extras under "data", which the crop request
					// asks for through return-data.
					Bundle extra = imageReturnIntent.getExtras();
					if (extra != null) {
						bitMap = (Bitmap) extra.get("data");

						if (bitMap != null) {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bitMap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						}
					}
				}

				// Called even when no bitmap was obtained, so the upload then carries only the
				// uid.
				setLogo(bitMap);
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("SdCardPath")
	private void setLogo(final Bitmap bitmap) {
		if(progressDialog==null){
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("Logo上传中...");
		progressDialog.show();
		LogoAction logoAction = new LogoAction();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("uid", getApp().getUserInfoBean().getUid());
		// The avatar file is attached only when saving the bitmap reports success; otherwise only
		// the uid is sent.
		if (bitmap != null && BitmapUtil.saveBitmap2file(bitmap)) {
			File logoFile = new File("/sdcard/tdtmp.png");
			try {
				params.put("avatar", logoFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		logoAction.execute(params, new BaseAction.onActionBackListener() {
			public void onProgress(long persent) {
			}

			public void onFailed(int key) {
				ShowToast("上传失败");
				progressDialog.dismiss();
			}

			public void onData(Object obj) {
				String code = ((String) obj).trim();
				if ("0".equals(code)) {
					ShowToast("上传失败");
				} else if ("1".equals(code)) {
					ShowToast("上传成功");
					// The view gets the local bitmap straight away instead of reloading it from
					// the server.
					logoImg.setImageBitmap(bitmap);
				}
				progressDialog.dismiss();
			}
		});
	}

	private void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 1:1 selection scaled to 108 by 108 pixels, returned as a
		// bitmap in the result extras, with the result arriving under code 100.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 108);
		intent.putExtra("outputY", 108);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, 100);
	}

}
