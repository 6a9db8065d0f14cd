/*
 * Shows one order, passed in the launching Intent as a HomeTdBean under "order_info", and lists
 * the users who have joined it, fetched from the server on every onStart. init gets the action bar
 * and builds the image options, setContentView inflates the layout and configures the bar, and
 * initWidget fills the header from the bean. getJDRList sends the bean's id and, when data
 * arrives, replaces the list adapter. MemberAdapter binds each joiner's profile and wires four row
 * actions: favorite, view comments, message, and hire. Hiring posts an order built from the bean
 * and the row, and closes the screen on success.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnetra.R;
import com.selnetra.action.AddFavorUserAction;
import com.selnetra.action.AddOrderAction;
import com.selnetra.action.ShowXQMenberAction;
import com.selnetra.bean.HomeTdBean;
import com.selnetra.bean.JDRListBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.model.msg.MsgInfoActivity;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.util.StringUtil;

import java.util.List;

public class XQDetailActivity extends BaseActivity {

    /**
     * Assigned only in init; setContentView and initWidget both dereference it, so init has to run
     * before them.
     */
    private ActionBar bar;
    private ImageView btnBack;             // 返回
    private TextView abTitle;

    private TextView title;
    private TextView click;

    private TextView inputTime;
    private TextView jiaru;

    private ListView listView;

    /**
     * Set in initWidget from the launching Intent. getJDRList, which onStart calls, and every
     * adapter row read it, so initWidget must have set it first.
     */
    private HomeTdBean bean;

    private ShowXQMenberAction showXQMenberAction;

    /**
     * Holds the most recent member list from the server; each non-null response replaces it.
     */
    List<JDRListBean> data;

    private TextView nickName;
    private CircleImageView adp_list_look_img;
    private ImageLoader imgLoader;
    private DisplayImageOptions options;
    private LinearLayout viewDetail;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        bar = getActionBar();

        // ImageLoader is a shared singleton; the null check keeps an instance that is already set.
        if (imgLoader == null) {
            imgLoader = ImageLoader.getInstance();
        }

        // The same logo is shown while a row avatar loads, when its URI is null, and when loading
        // fails. Images are cached in memory and on disc.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_user_info_logo)
                .showImageForEmptyUri(R.drawable.ic_user_info_logo)
                .showImageOnFail(R.drawable.ic_user_info_logo)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_xq_detail);

        configBar(bar);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        bar.setCustomView(R.layout.ab_common_l);
        btnBack = (ImageView) bar.getCustomView().findViewById(R.id.ab_com_l_img);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        abTitle = (TextView) bar.getCustomView().findViewById(R.id.ab_com_title);
        abTitle.setText("我的痛点");

        // Precondition: the Intent must carry a HomeTdBean under "order_info", because the
        // following lines dereference it without checking.
        bean = (HomeTdBean) getIntent().getSerializableExtra("order_info");

        title = (TextView) findViewById(R.id.at_detail_title);
        title.setText(bean.getDescription());

        inputTime = (TextView) findViewById(R.id.at_detail_input_time);
        inputTime.setText("发布于" + bean.getInputtime());

        click = (TextView) findViewById(R.id.at_detail_click);
        // A null click or join count is shown as "0" rather than left blank.
        click.setText(bean.getClick() == null ? "0" : bean.getClick());

        jiaru = (TextView) findViewById(R.id.at_detail_qd);
        jiaru.setText(bean.getJiarunum() == null ? "0" : bean.getJiarunum());

        viewDetail = (LinearLayout) findViewById(R.id.at_xq_detail_view_td_info);
        viewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XQDetailActivity.this, TDDetailActivity.class);
                intent.putExtra("id", bean.getId());
                startActivity(intent);
            }
        });

        nickName = (TextView) findViewById(R.id.textView4);
        // The phone number is shown when the nickname is null or empty, so a nickname of "" falls
        // back to the phone.
        if (bean.getNickname() != null && !"".equals(bean.getNickname())) {
            nickName.setText(bean.getNickname());
        } else {
            nickName.setText(bean.getPhone());
        }

        adp_list_look_img = (CircleImageView) findViewById(R.id.adp_list_look_img);
        // The header avatar goes through xUtils BitmapUtils, while list rows use the ImageLoader
        // configured in init. The avatar file name is appended to the upload path as it stands.
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.display(adp_list_look_img, "http://app.host.example//Uploads/avatar/" + bean.getAvatar());

        listView = (ListView) findViewById(R.id.at_xq_detail_list);
        // The list shows this placeholder until an adapter with at least one item is set.
        listView.setEmptyView(findViewById(R.id.at_xq_detail_list_nulldata));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so returning from the comment or message screens fetches the member
        // list again.
        getJDRList();
    }

    private void getJDRList() {
        if (showXQMenberAction == null) {
            showXQMenberAction = new ShowXQMenberAction();
        }
        RequestParams params = new RequestParams();
        params.put("newsid", bean.getId());

        showXQMenberAction.execute(params, new BaseAction.onActionBackListener() {
            @Override
            public void onProgress(long progress) {

            }

            @Override
            public void onFailed(int code) {
            }

            // A null result is ignored and the current adapter stays. Otherwise the result is cast
            // without a check to a JDRListBean list, and a new adapter is built. onFailed does
            // nothing, so a failed request leaves the list unchanged.
            @Override
            public void onData(Object object) {
                if (object != null) {
                    data = (List<JDRListBean>) object;
                    listView.setAdapter(new MemberAdapter(data));
                }
            }
        });
    }

    /**
     * Adapter over the member list it is given. Rows read the outer bean as well as their own list
     * entry.
     */
    class MemberAdapter extends BaseAdapter {

        List<JDRListBean> lists;

        class ViewHolder {
            ImageView img;
            TextView title;
            LinearLayout favor;
            LinearLayout comment;
            LinearLayout msg;
            Button submit;

            TextView tv_job;
            TextView tv_sex;
            TextView tv_good;
            TextView tv_fb;
            TextView tv_js;
            TextView tv_ad;
            TextView tv_zz;
        }

        public MemberAdapter(List<JDRListBean> lists) {
            this.lists = lists;
        }

        @Override
        public int getCount() {
            // The list must be non-null; onData only builds an adapter from a non-null result.
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since the list carries no separate key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // ViewHolder pattern: a row is inflated once and its child lookups are cached in the
            // tag. A recycled convertView reuses its holder, so every field below is set again on
            // each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(XQDetailActivity.this).inflate(R.layout.adapter_list_zhaobiao, null);
                holder.img = (ImageView) convertView.findViewById(R.id.adp_mem_img);
                holder.title = (TextView) convertView.findViewById(R.id.adp_mem_title);
                holder.favor = (LinearLayout) convertView.findViewById(R.id.adp_mem_favor);
                holder.comment = (LinearLayout) convertView.findViewById(R.id.adp_mem_comment);
                holder.msg = (LinearLayout) convertView.findViewById(R.id.adp_mem_msg);
                holder.submit = (Button) convertView.findViewById(R.id.adp_mem_submit);

                holder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
                holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
                holder.tv_good = (TextView) convertView.findViewById(R.id.tv_good);
                holder.tv_fb = (TextView) convertView.findViewById(R.id.tv_fb);
                holder.tv_js = (TextView) convertView.findViewById(R.id.tv_js);
                holder.tv_ad = (TextView) convertView.findViewById(R.id.tv_ad);
                holder.tv_zz = (TextView) convertView.findViewById(R.id.tv_zz);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // When the order's getIs_jiedan() is "1", every row's hire button is hidden.
            if ("1".equals(bean.getIs_jiedan())) {
                holder.submit.setVisibility(View.GONE);
            }

            holder.tv_job.setText(lists.get(position).getJob() == null ? "职业：" : "职业：" + lists.get(position).getJob());
            // Null sex shows only the label. "1" shows male, and any other non-null value shows
            // female.
            holder.tv_sex.setText(lists.get(position).getSex() == null ? "性别：" : (lists.get(position).getSex().equals("1") ? "性别：男" : "性别：女"));
            holder.tv_good.setText(lists.get(position).getGoodat() == null ? "擅长领域：" : "擅长领域：" + lists.get(position).getGoodat());
            holder.tv_fb.setText(lists.get(position).getPublishCredit() == null ? "发布信誉度：" : "发布信誉度：" + lists.get(position).getPublishCredit());
            holder.tv_js.setText(lists.get(position).getReceiveCredit() == null ? "接受信誉度：" : "接受信誉度：" + lists.get(position).getReceiveCredit());
            holder.tv_ad.setText(lists.get(position).getAddress() == null ? "地址：" : "地址：" + lists.get(position).getAddress());
            // The qualification line is visible only when authenticate equals "1". Both branches
            // set visibility because a recycled row may still be showing the previous row's state.
            if (lists.get(position).getAuthenticate() == null) {
                holder.tv_zz.setVisibility(View.GONE);
            } else if (lists.get(position).getAuthenticate().equals("1")) {
                holder.tv_zz.setVisibility(View.VISIBLE);
                holder.tv_zz.setText("资质认证：已认证");
            } else {
                holder.tv_zz.setVisibility(View.GONE);
            }
            // displayImage is still called with null when there is no avatar. That replaces a
            // recycled row's old picture with the empty-URI logo.
            if (lists.get(position).getAvatar() != null) {
                imgLoader.displayImage("http://app.host.example//Uploads/avatar/" + lists.get(position).getAvatar(), holder.img, options);
            } else {
                imgLoader.displayImage(null, holder.img, options);
            }

            // Unlike the header, only a null nickname falls back to the phone. An empty nickname
            // is shown as blank. The phone passes through StringUtil.replaceTell first.
            holder.title.setText(lists.get(position).getNickname() == null ? StringUtil.replaceTell(lists.get(position).getPhone()) : lists.get(position).getNickname());
            // Listeners are recreated on every bind and capture the current position, so a
            // recycled view acts on the row it now shows.
            holder.submit.setOnClickListener(new SubmitClick(position));
            holder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(XQDetailActivity.this, UserCommentListActivity.class);
                    intent.putExtra("uid", lists.get(position).getJiedanid());
                    startActivity(intent);
                }
            });
            holder.favor.setOnClickListener(new FavorClick(position));
            holder.msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(XQDetailActivity.this, MsgInfoActivity.class);
                    intent.putExtra("uid", lists.get(position).getJiedanid());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Created lazily on the first favorite click and then shared by all rows of this adapter.
         */
        AddFavorUserAction action;

        class FavorClick implements View.OnClickListener {

            private int pos;

            public FavorClick(int pos) {
                this.pos = pos;
            }

            @Override
            public void onClick(View v) {
                if (action == null) {
                    action = new AddFavorUserAction();
                }
                RequestParams params = new RequestParams();
                // The favored user is the row's jiedanid, and the requester is the logged-in
                // user's uid from the application.
                params.put("jdrid", lists.get(pos).getJiedanid());
                params.put("uid", getApp().getUserInfoBean().getUid());

                action.execute(params, new BaseAction.onActionBackListener() {
                    @Override
                    public void onProgress(long progress) {

                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onData(Object object) {
                        // The reply is trimmed and then compared. For example, " 1\n" becomes "1",
                        // which counts as success, and "0" counts as failure. Any other text is
                        // shown as the toast message. The reply object must be non-null here.
                        String code = object.toString().trim();
                        if ("0".equals(code)) {
                            ShowToast("收藏失败");
                        } else if ("1".equals(code)) {
                            ShowToast("收藏成功");
                        } else {
                            ShowToast(code);
                        }
                    }
                });
            }
        }

        class SubmitClick implements View.OnClickListener {

            private int pos;

            public SubmitClick(int pos) {
                this.pos = pos;
            }

            @Override
            public void onClick(View v) {
                // Unlike the favorite action, a fresh action is created on each click.
                AddOrderAction addOrderAction = new AddOrderAction();
                RequestParams params = new RequestParams();
                // The order uses the row's newsid as id and the row's jiedanid as the hired user.
                // cjmoney and yusuan are both taken from the bean's yusuan.
                params.put("id", lists.get(pos).getNewsid());
                params.put("cid", bean.getCid());
                params.put("cjmoney", bean.getYusuan());
                params.put("inputtime", bean.getInputtime());
                params.put("endtime", bean.getEndtime());
                params.put("yusuan", bean.getYusuan());
                params.put("uid", getApp().getUserInfoBean().getUid());
                params.put("jiedanid", lists.get(pos).getJiedanid());

                addOrderAction.execute(params, new BaseAction.onActionBackListener() {
                    @Override
                    public void onProgress(long progress) {

                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onData(Object object) {
                        String code = object.toString().trim();
                        if ("0".equals(code)) {
                            ShowToast("雇佣失败");
                        } else if ("1".equals(code)) {
                            ShowToast("雇佣成功");
                            // A successful hire closes the screen instead of refreshing the list.
                            finish();
                        } else {
                            ShowToast(code);
                        }
                    }
                });
            }
        }
    }
}
