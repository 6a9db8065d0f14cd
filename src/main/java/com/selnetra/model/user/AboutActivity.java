/*
 * Shows an about screen with the app's version, a check-for-updates row, a row that opens a web
 * page, and a share button in the action bar. Clicks on the back image and both rows go through
 * clickListener, while the text view on the right of the bar goes to the activity's own onClick,
 * which opens a SharePop. share sends a fixed title, text and launcher icon to one of three
 * platforms through the Umeng share API, and onActivityResult passes results back to that API so
 * umShareListener can report the outcome. The version label is refreshed on every resume.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetra.R;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.view.SharePop;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    private ActionBar bar;
    private ImageView btnBack;
    private TextView abTitle;
    private TextView versionName;
    private RelativeLayout update;
    private RelativeLayout invi;
    /**
     * Dispatches by view id; an id not listed here is ignored.
     */
    private View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.ab_com_l_img:
                    AboutActivity.this.finish();
                    break;
                case R.id.at_about_update:
                    final ProgressDialog dialog = new ProgressDialog(AboutActivity.this);
                    dialog.setTitle("检查更新");
                    dialog.setMessage("正在检查更新");
                    dialog.show();
                    // The listener is registered before forceUpdate starts the check, so the reply
                    // closes the dialog and shows a toast: 已是最新版本 when the status is
                    // UpdateStatus.No, and 发现新版本 for any other status.
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                            dialog.dismiss();
                            Toast.makeText(AboutActivity.this, updateStatus == UpdateStatus.No ? "已是最新版本" : "发现新版本", Toast.LENGTH_SHORT).show();
                        }
                    });
                    UmengUpdateAgent.forceUpdate(AboutActivity.this);
                    break;
                case R.id.at_about_invi:
                    // Opens the link through an ACTION_VIEW intent, so the system picks the app,
                    // typically a browser, that shows it.
                    Uri uri = Uri.parse("http://vendor.example");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    AboutActivity.this.startActivity(intent);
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
        setContentView(R.layout.activity_about);
        configBar(bar);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bar.setCustomView(R.layout.ab_common_s);
        btnBack=(ImageView)bar.getCustomView().findViewById(R.id.ab_com_l_img);
        btnBack.setOnClickListener(clickListener);
        abTitle=(TextView)bar.getCustomView().findViewById(R.id.ab_com_title);
        abTitle.setText("关于");
        // This view is the only one given the activity itself as listener, so it alone reaches
        // onClick below.
        TextView ab_right = (TextView) bar.getCustomView().findViewById(R.id.ab_right);
        ab_right.setOnClickListener(this);
        // These rows are found in the activity layout, not in the bar, and need setContentView to
        // have inflated activity_about first.
        update=(RelativeLayout)findViewById(R.id.at_about_update);
        update.setOnClickListener(clickListener);
        invi=(RelativeLayout)findViewById(R.id.at_about_invi);
        invi.setOnClickListener(clickListener);
        versionName=(TextView)findViewById(R.id.at_about_verson_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume rather than initWidget so the label is rewritten each time the screen
        // comes back to the front.
        versionName.setText(getVersion());
    }

    /**
     * Prefixes 版本V to the installed package's versionName, so a versionName of 2.1 gives 版本V2.1;
     * if the lookup throws, the text falls back to 版本V1.0.
     */
    public String getVersion()
    {
        String version="版本V";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version +=info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            version +="1.0";
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        // A new popup is built on each click and anchored to the window's decor view.
        SharePop sharePop = new SharePop(this);
        sharePop.showPopupWindow(this.getWindow().getDecorView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * type selects the target: 0 is WeChat, 1 is WeChat Moments, 2 is QQ, and any other value
     * shares nothing. Each branch sends the same title, text and launcher image and reports
     * through umShareListener.
     */
    public void share(int type){
        UMImage image = new UMImage(this, R.drawable.ic_launcher);
        if(type == 0){
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(umShareListener)
                    .withTitle("痛点")
                    .withText("你有痛点，这里有专业的团队为你高效快速解决！你有专业知识或技能，这里是你施展才华的平台！")
                    .withMedia(image)
                    .share();
        }else if(type == 1){
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(umShareListener)
                    .withTitle("痛点")
                    .withText("你有痛点，这里有专业的团队为你高效快速解决！你有专业知识或技能，这里是你施展才华的平台！")
                    .withMedia(image)
                    .share();
        }else if(type==2){
            new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(umShareListener)
                    .withTitle("痛点")
                    .withText("你有痛点，这里有专业的团队为你高效快速解决！你有专业知识或技能，这里是你施展才华的平台！")
                    .withMedia(image)
                    .share();
        }
    }

    /**
     * Receives the outcome of each share started in share and shows a short toast for success,
     * error or cancel.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            //分享成功的回调
            Toast.makeText(AboutActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            //分享失败的回调
            Toast.makeText(AboutActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            //分享取消的回调
            Toast.makeText(AboutActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Umeng share API so it can complete a share started in share
        // and invoke umShareListener.
        UMShareAPI.get( this ).onActivityResult(requestCode, resultCode, data);
    }
}
