/*
 * Runs the real-name verification screen. On init it asks the server whether the current user is
 * already verified or pending, and closes itself if so. In onStart it loads any stored
 * verification record into a read-only form. Otherwise the user enters name, sex, ID number, job,
 * specialty and address, and takes three camera photos whose local paths reach pic1 to pic3
 * through onActivityResult. Submitting validates the fields, uploads the photos one at a time
 * through uploadImg while collecting the server's replies in picList, and only after the third
 * upload posts the whole record in updateInfo.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnetra.R;
import com.selnetra.action.CheckRZAction;
import com.selnetra.action.GetSMInfoAction;
import com.selnetra.action.SMAction;
import com.selnetra.bean.SMBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.util.HttpXUtils;
import com.selnetra.util.IDCard;
import com.selnetra.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserAuthActivity extends BaseActivity{

	/**
	 * Action bar fetched in init; setContentView and initWidget both use it, so init must have run
	 * before them.
	 */
	private ActionBar bar;
	private ImageView btnBack;
	private TextView abTitle;
	private EditText name;
	private EditText idnum;
	private EditText job;
	private EditText scly;
	private EditText addr;
	private TextView male;
	private TextView famale;
	private ImageView idCardZm;
	private ImageView idCardBm;
	private ImageView userPhoto;
	private TextView submit;
	private SMBean bean;
	private String fstName;
	private String secName;
	private String thdName;
	/**
	 * Sex code sent as the "sex" form value: "0" for the male option and "1" for female. It starts
	 * at "0", so a user who never taps either option is submitted as male.
	 */
	private String sex = "0";
	private ProgressBar zmBar;
	private ProgressBar bmBar;
	private ProgressBar zpBar;
	/**
	 * Kept in a field so onStart reuses one GetSMInfoAction instead of creating a new one each
	 * time the activity becomes visible.
	 */
	private GetSMInfoAction action;
	/**
	 * Fixed capture targets, set when a camera intent is launched; onActivityResult decodes from
	 * these paths, and each stays null until its image view is tapped.
	 */
	private String idCardZmPath = null;
	private String idCardBmPath = null;
	private String userPhotoPath = null;
	private IDCard cardYz;
	private DisplayImageOptions options;
	private ImageLoader imgLoader;
	/**
	 * Single progress dialog reused for the whole submit chain. It is not cancelable, so it stays
	 * up until an upload failure or the final post calls dismiss.
	 */
	ProgressDialog dialog;
	/**
	 * Local photo paths confirmed by a successful capture. submitInfo refuses to submit while any
	 * of them is null or empty, and a cancelled capture resets the matching one to null.
	 */
	private String pic1;
	private String pic2;
	private String pic3;
	/**
	 * imgList holds the three local paths in upload order, picList holds the server replies in
	 * that same order, and picPos is the index of the image now uploading. submitInfo resets all
	 * three before each attempt.
	 */
	List<String> imgList;
	List<String> picList;
	int picPos = 0;
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();		
		dialog = new ProgressDialog(this);
		dialog.setTitle("上传资料");	
		dialog.setCancelable(false);
		cardYz = new IDCard();
		if(imgLoader == null)
		imgLoader = ImageLoader.getInstance();	
		// Stub, empty-URI and failure images are all the user logo, so a missing or unreachable
		// stored photo still shows a placeholder; loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_user_info_logo)
		.showImageForEmptyUri(R.drawable.ic_user_info_logo)
		.showImageOnFail(R.drawable.ic_user_info_logo)
		.cacheInMemory(true).cacheOnDisc(true).build();
		// Runs on every init, before the user can submit, so a user who is already verified or
		// pending is sent away.
		checkRz();	//检查是否已认证
	}
	
	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_user_auth);
		// configBar receives the bar captured in init.
		this.configBar(bar);
	}
	
	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		// Replaces the action bar content with a custom layout; the back image and title are then
		// looked up inside that custom view, not in the activity layout.
		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) bar.getCustomView().findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);
		abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
		abTitle.setText("实名认证");
		name = (EditText) findViewById(R.id.at_user_auth_name);
		idnum = (EditText) findViewById(R.id.at_user_auth_idnum);
		job = (EditText) findViewById(R.id.at_user_auth_job);
		scly = (EditText) findViewById(R.id.at_user_auth_scly);
		addr = (EditText) findViewById(R.id.at_user_auth_addr);
		male = (TextView) findViewById(R.id.at_user_auth_male);
		male.setOnClickListener(clickListener);
		famale = (TextView) findViewById(R.id.at_user_auth_famale);
		famale.setOnClickListener(clickListener);
		idCardZm = (ImageView) findViewById(R.id.at_user_auth_sfz_zm);
		idCardZm.setOnClickListener(clickListener);
		idCardBm = (ImageView) findViewById(R.id.at_user_auth_sfz_bm);
		idCardBm.setOnClickListener(clickListener);
		userPhoto = (ImageView) findViewById(R.id.at_user_auth_brzp);
		userPhoto.setOnClickListener(clickListener);
		submit = (TextView) findViewById(R.id.at_user_auth_submit);
		submit.setOnClickListener(clickListener);
		zmBar = (ProgressBar)findViewById(R.id.at_user_auth_sfz_pgs);
		bmBar = (ProgressBar)findViewById(R.id.at_user_auth_sfz_bm_pgs);
		zpBar = (ProgressBar)findViewById(R.id.at_user_auth_brzp_pgs);
		
		// Capture directory for the three temporary photos, created here so the camera app has
		// somewhere to write the EXTRA_OUTPUT files.
		File file = new File("mnt/sdcard/td/");
		if(!file.exists()){
			file.mkdirs();
		}
		
	}
	
	/**
	 * 判断是否已实名认证
	 */
	 public void checkRz(){
		// Sends the current uid to CheckRZAction. Failures and progress are ignored, so on a
		// network error the form simply stays usable.
		RequestParams params = new RequestParams();
		params.add("uid", this.getApp().getUserInfoBean().getUid());
		CheckRZAction checkRZAction = new CheckRZAction();
		checkRZAction.execute(params, new BaseAction.onActionBackListener() {
			
			@Override
			public void onProgress(long progress) {
				
			}
			
			@Override
			public void onFailed(int code) {
				
			}
			
			@Override
			public void onData(Object object) {
				if(object != null){
					final String msg = object.toString();
					// Only these two exact replies (verification in progress, verification
					// succeeded) block the form; any other reply leaves the user on the screen.
					if(msg.equals("实名认证中")||msg.equals("实名认证成功")){
						AlertDialog.Builder builder = new AlertDialog.Builder(UserAuthActivity.this);
						builder.setTitle("提示");
						builder.setMessage(msg);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Closing on OK means the user cannot resubmit while a record is
								// pending or approved.
								UserAuthActivity.this.finish();
							}
						});
						builder.create().show();
					}
				}
			}
		});
	}
	/**
	 * One listener serves every clickable view and dispatches by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ab_com_l_img:
				UserAuthActivity.this.finish();
				
				break;
			case R.id.at_user_auth_submit:
				submitInfo();
				break;
			case R.id.at_user_auth_male:
				// Highlights the tapped option with the opaque accent fill, resets the other to
				// dark text on a fully transparent background, then records the sex code.
				male.setTextColor(Color.WHITE);
				male.setBackgroundColor(0xfff73845);
				famale.setTextColor(0xff333333);
				famale.setBackgroundColor(0x00f73845);
				sex = "0";
				break;
			case R.id.at_user_auth_famale:
				famale.setTextColor(Color.WHITE);
				famale.setBackgroundColor(0xfff73845);
				male.setTextColor(0xff333333);
				male.setBackgroundColor(0x00f73845);
				sex = "1";
				break;
			case R.id.at_user_auth_sfz_zm:
				 // Each photo view launches the camera with a fixed output file and its own
				 // request code: 0 for the ID front, 10 for the ID back, 100 for the personal
				 // photo. onActivityResult switches on these codes.
				 Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				 idCardZmPath = "mnt/sdcard/td/zm_tmp.jpg";
				 File idCardZmFile = new File(idCardZmPath);
				 // The old file is deleted first so that, if the capture is cancelled, no stale
				 // photo from an earlier attempt remains at the path.
				 if (idCardZmFile.exists()) {
					 idCardZmFile.delete();
				 }
				 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(idCardZmFile));
				 startActivityForResult(intent, 0);
				break;
			case R.id.at_user_auth_sfz_bm:
				 Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
				 idCardBmPath = "mnt/sdcard/td/bm_tmp.jpg";
				 File idCardBmFile = new File(idCardBmPath);
				 if (idCardBmFile.exists()) {
					 idCardBmFile.delete();
				 }
				 intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(idCardBmFile));
				 startActivityForResult(intent2, 10);
				break;
			case R.id.at_user_auth_brzp:
				 Intent intent3 = new Intent("android.media.action.IMAGE_CAPTURE");
				 userPhotoPath = "mnt/sdcard/td/pt_tmp.jpg";
				 File userPhotoFile = new File(userPhotoPath);
				 if (userPhotoFile.exists()) {
					 userPhotoFile.delete();
				 }
				 intent3.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(userPhotoFile));
				 startActivityForResult(intent3, 100);
				break;
			default:
				break;
			}
		}
	};	
	/**
	 * Runs each time the activity becomes visible, so returning from the camera also sends this
	 * request again.
	 */
	@Override
	protected void onStart() {		
		super.onStart();
		if(action == null)
			action = new GetSMInfoAction();
		RequestParams params = new RequestParams();
		params.put("uid", this.getApp().getUserInfoBean().getUid());
		action.execute(params, new BaseAction.onActionBackListener() {
			
			@Override
			public void onProgress(long progress) {
				
			}
			
			@Override
			public void onFailed(int code) {
				
			}
			
			@Override
			public void onData(Object object) {
				System.out.println("--object" + object);
				// A non-null SMBean means a record already exists. The form is filled from it,
				// every input is disabled and the submit button is removed, so the screen becomes
				// view-only.
				if(object != null){
					bean = (SMBean)object;
					name.setText(bean.getXm());
					name.setEnabled(false);
					// Any sex value other than "0" is shown as female.
					if("0".equals(bean.getXb())){
						male.setTextColor(Color.WHITE);
						male.setBackgroundColor(0xfff73845);
						famale.setTextColor(0xff333333);
						famale.setBackgroundColor(0x00f73845);
					}else{
						famale.setTextColor(Color.WHITE);
						famale.setBackgroundColor(0xfff73845);
						male.setTextColor(0xff333333);
						male.setBackgroundColor(0x00f73845);
					}
					male.setEnabled(false);
					famale.setEnabled(false);
					// The ID number field is filled from the bean's getAge value.
					idnum.setText(bean.getAge());
					idnum.setEnabled(false);
					job.setText(bean.getJob());
					job.setEnabled(false);
					scly.setText(bean.getShanchang());
					scly.setEnabled(false);
					addr.setText(bean.getAdress());
					addr.setEnabled(false);
					submit.setVisibility(View.GONE);
					idCardZm.setEnabled(false);
					idCardBm.setEnabled(false);
					userPhoto.setEnabled(false);
					// Stored names arrive with JSON quoting. The quotes are stripped and escaped
					// slashes unescaped, so a quoted ab\/c.jpg becomes ab/c.jpg before it is
					// appended to the folder path.
					imgLoader.displayImage("http://server.example/"+"/Uploads"+"/sfz/"+bean.getSfz().replaceAll("\"", "").replace("\\/", "/"), idCardZm, options);
					imgLoader.displayImage("http://server.example/"+"/Uploads/sfzbm/"+bean.getSfzbm().replaceAll("\"", "").replace("\\/", "/"), idCardBm, options);
					imgLoader.displayImage("http://server.example/"+"/Uploads/zp/"+bean.getZp().replaceAll("\"", "").replace("\\/", "/"), userPhoto, options);
				}
			}
		});

	}
	
	/**
	 * 提交信息
	 */
	private void submitInfo() {
		// Fresh lists and a zero index for every attempt, so results from an earlier failed
		// attempt never mix into this one.
		imgList = new ArrayList<String>();
		picList = new ArrayList<String>();
		picPos = 0;
		String nameStr = name.getText().toString().trim();
		String idNumStr = idnum.getText().toString().trim();
		String idNumYz = "";
		try {
			// A non-empty return is treated as an error message below. If ParseException is
			// thrown, idNumYz keeps its empty default and the number passes that check.
			idNumYz = cardYz.IDCardValidate(idNumStr);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		String jobStr = job.getText().toString().trim();
		String sclyStr = scly.getText().toString().trim();
		String addrStr = addr.getText().toString().trim();
		// Checks run in form order and stop at the first problem, so each attempt shows at most
		// one toast.
		if(StringUtil.isNull(nameStr)){
			this.ShowToast("请输入姓名");
			return;
		}
		if(StringUtil.isNull(idNumStr)){
			this.ShowToast("请输入身份证号码");
			return;
		}
		if(StringUtil.isNotNull(idNumYz)){
			this.ShowToast(idNumYz);
			return;
		}
		if(StringUtil.isNull(jobStr)){
			this.ShowToast("请输入职业");
			return;
		}
		if(StringUtil.isNull(sclyStr)){
			this.ShowToast("请输入擅长领域");
			return;
		}
		if(StringUtil.isNull(addrStr)){
			this.ShowToast("请输入地址");
			return;
		}
		// The photo checks come last, so text errors are reported before missing pictures.
		if(StringUtil.isNull(pic1)){
			this.ShowToast("选择身份证正面照");
			return;
		}
		if (StringUtil.isNull(pic2)) {
			this.ShowToast("选择身份证背面照");
			return;
		}
		if (StringUtil.isNull(pic3)) {
			this.ShowToast("选择本人照片");
			return;
		}
			// Order matters: updateInfo reads picList by index, so pic1, pic2 and pic3 must be
			// uploaded in this sequence.
			imgList.add(pic1);
			imgList.add(pic2);
			imgList.add(pic3);
			dialog.setMessage("正在上传...");
			dialog.show();
			uploadImg();
	}	
	// 逐张上传图片，全部完成后提交资料
	private void uploadImg() {
		// Uploads only imgList[picPos]. The next upload starts from onSuccess, so the three files
		// go one after another rather than in parallel.
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("pic", new File(imgList.get(picPos)));
		HttpXUtils.POST.execute("http://server.example//index.php/apiindex/gyupload", params,new RequestCallBack<String>(){
			
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				DecimalFormat df = new DecimalFormat("#.00");
				// For example, the second image (picPos 1) with 512 of 2048 bytes sent reads as
				// image 2 at 25.00 percent.
				dialog.setMessage("正在上传第"+(picPos+1)+"张图片..."+df.format(100f*((float)current/total))+"%");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				picPos++;
				// The raw reply body is taken as the stored file name and appended in upload
				// order.
				picList.add(arg0.result);
				// With three images, the successes at picPos 1 and 2 chain the next upload; the
				// third success makes picPos 3 and moves on to updateInfo.
				if (picPos < imgList.size()) {
					uploadImg();
				}else{
					// 更新数据
					updateInfo();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failure only closes the dialog and does not retry; tapping submit again
				// restarts from the first image.
				dialog.dismiss();
			}
			
			
		});
	}
	
	
	/**
	 * Called only after all three uploads succeed. It rereads the text fields at that moment and
	 * posts them with the sex code and the three server file names.
	 */
	void updateInfo(){
		String nameStr = name.getText().toString().trim();
		String idNumStr = idnum.getText().toString().trim();
		String jobStr = job.getText().toString().trim();
		String sclyStr = scly.getText().toString().trim();
		String addrStr = addr.getText().toString().trim();
		
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("uid", this.getApp().getUserInfoBean().getUid());
		params.addBodyParameter("username", nameStr);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("idcard", idNumStr);
		// Indexes 0, 1 and 2 are the ID front, ID back and personal photo, matching the order in
		// which imgList was filled.
		params.addBodyParameter("pic1", picList.get(0));
		params.addBodyParameter("pic2", picList.get(1));
		params.addBodyParameter("pic3", picList.get(2));
		params.addBodyParameter("job", jobStr);
		params.addBodyParameter("goodat", sclyStr);
		params.addBodyParameter("address", addrStr);
		
		HttpXUtils.POST.execute("http://server.example//index.php/apiindex/addrenzheng", params,new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				// Reply "1" gives a success toast and "0" a failure toast; any other text is shown
				// as is. In every case the dialog closes and the activity finishes.
				if (arg0.result.equals("1")) {
					Toast.makeText(UserAuthActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				} else if (arg0.result.equals("0")) {
					Toast.makeText(UserAuthActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserAuthActivity.this, arg0.result, Toast.LENGTH_SHORT).show();
				}
				
				dialog.dismiss();
				finish();
			}
			
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				DecimalFormat df = new DecimalFormat("#.00");
				dialog.setMessage("正在上传资料..."+df.format(100f*((float)current/total))+"%");
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a network failure the activity stays open with the form intact.
				dialog.dismiss();
			}
		});
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// inSampleSize 8 decodes at one eighth of each side, so a 4000 by 3000 photo becomes a 500
		// by 375 preview. That is enough for the thumbnail and far lighter in memory.
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 8;
		// Request codes match those set in the click listener.
		switch (requestCode) {
		case 0:
			if(resultCode != RESULT_OK){
				// 取消拍照：没有新照片，旧照片已在拍照前删除
				pic1 = null;
			}else if(StringUtil.isNotNull(idCardZmPath)){
				Bitmap img = BitmapFactory.decodeFile(idCardZmPath,op);
				idCardZm.setImageBitmap(img);
				// The progress bar appears once a photo is taken; the per-photo upload helpers
				// hide it again on success.
				if(zmBar.getVisibility()==View.INVISIBLE)
					zmBar.setVisibility(View.VISIBLE);
				pic1 = idCardZmPath;
			}
			break;
		case 10:
			if(resultCode != RESULT_OK){
				// 取消拍照：没有新照片，旧照片已在拍照前删除
				pic2 = null;
			}else if(StringUtil.isNotNull(idCardBmPath)){
				Bitmap img = BitmapFactory.decodeFile(idCardBmPath,op);
				idCardBm.setImageBitmap(img);
				if(bmBar.getVisibility()==View.INVISIBLE)
					bmBar.setVisibility(View.VISIBLE);
				pic2 = idCardBmPath;
			}
			break;
		case 100:
			if(resultCode != RESULT_OK){
				// 取消拍照：没有新照片，旧照片已在拍照前删除
				pic3 = null;
			}else if(StringUtil.isNotNull(userPhotoPath)){
				Bitmap img = BitmapFactory.decodeFile(userPhotoPath,op);
				userPhoto.setImageBitmap(img);
				if(zpBar.getVisibility()==View.INVISIBLE)
					zpBar.setVisibility(View.VISIBLE);
				pic3 = userPhotoPath;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the ID front photo under the "sfz" field with AsyncHttpClient, stores the trimmed
	 * reply in fstName and hides zmBar on success.
	 */
	private void uploadSfzZm(File[] files, final RequestParams smParams) {
		AsyncHttpClient client = new AsyncHttpClient();
	    RequestParams params = new RequestParams();
	    try {
			// If the file is missing, the exception is only logged and the request is still sent
			// without that file.
			params.put("sfz", new File(idCardZmPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    client.post("http://server.example//index.php/apiindex/sfz", params, new AsyncHttpResponseHandler() {

	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	        	String code = new String(responseBody);
	    		UserAuthActivity.this.fstName = code.trim();
	    		zmBar.setVisibility(View.INVISIBLE);
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	        	
	        }
	        
	        @Override
	        public void onProgress(long bytesWritten, long totalSize) {
	            // The bar counts in 10240-byte steps: a 204800-byte body gives a max of 20, and
	            // 102400 bytes written sets the progress to 10.
	            zmBar.setMax((int)totalSize/10240);
	            zmBar.setProgress((int)(bytesWritten/10240L));
	        }
	    });
	}
	
	/**
	 * Same flow for the ID back photo under "sfzbm": the reply goes to secName, and a failure
	 * shows an upload-failed toast.
	 */
	private void uploadSfzBm(File[] files, final RequestParams smParams) {
		AsyncHttpClient client = new AsyncHttpClient();
	    RequestParams params = new RequestParams();
	    try {
			params.put("sfzbm", new File(idCardBmPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    client.post("http://server.example//index.php/apiindex/sfzbm", params, new AsyncHttpResponseHandler() {

	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	        	String code = new String(responseBody);
	    		UserAuthActivity.this.secName = code.trim();
	    		bmBar.setVisibility(View.INVISIBLE);
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	        	UserAuthActivity.this.ShowToast("上传失败");
	        }
	        
	        @Override
	        public void onProgress(long bytesWritten, long totalSize) {
	        	bmBar.setMax((int)totalSize/10240);
	            bmBar.setProgress((int)bytesWritten/10240);
	        }
	    });
	}

	/**
	 * Same flow for the personal photo under "zp", storing the reply in thdName.
	 */
	private void uploadZp(File[] files, final RequestParams smParams) {
		AsyncHttpClient client = new AsyncHttpClient();
	    RequestParams params = new RequestParams();
	    try {
			params.put("zp", new File(userPhotoPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    client.post("http://server.example//index.php/apiindex/zp", params, new AsyncHttpResponseHandler() {

	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	        	String code = new String(responseBody);
	    		UserAuthActivity.this.thdName = code.trim();
	    		zpBar.setVisibility(View.INVISIBLE);
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	        	UserAuthActivity.this.ShowToast("上传失败");
	        }
	        
	        @Override
	        public void onProgress(long bytesWritten, long totalSize) {
	        	zpBar.setMax((int)totalSize/10240);
	            zpBar.setProgress((int)(bytesWritten/10240L));
	        }
	    });
	}	
	
	/**
	 * Sends prepared verification params through SMAction and always closes the dialog when a
	 * result or a failure arrives.
	 */
	private void uploadSm(RequestParams smParams) {
		SMAction action = new SMAction();
		action.execute(smParams, new BaseAction.onActionBackListener() {
			
			@Override
			public void onProgress(long progress) {
				
			}
			
			@Override
			public void onFailed(int code) {
				dialog.dismiss();
			}
			
			@Override
			public void onData(Object object) {
				dialog.dismiss();
				// The result is cast to String. "1" means accepted and awaiting review, and
				// finishes the activity; "0" shows a failure toast; any other code only closes the
				// dialog.
				String code = ((String)object).trim();
				if("1".equals(code)){
					UserAuthActivity.this.ShowToast("上传成功，等待审核");
					UserAuthActivity.this.finish();
				}else if("0".equals(code)){
					UserAuthActivity.this.ShowToast("上传失败");
				}
			}
		});
	}
}
