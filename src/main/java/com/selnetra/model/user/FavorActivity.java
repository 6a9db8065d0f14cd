/*
 * Lists the user's favourites in one ListView under a two-tab Switcher: the left tab shows
 * favourite demands (FavorXQBean) and the right shows favourite users (FavorUserBean). Each tab's
 * list is requested with the logged-in uid and, once it arrives, cached in xqLists or fwLists with
 * its own adapter, so switching back swaps the adapter without a new request. targetPos records
 * the visible tab; fetch callbacks and item clicks read it to decide what to show or open. Tapping
 * a demand row opens its detail, while user rows carry their own buttons for comments and
 * messages.
 */
package com.selnetra.model.user;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selnetra.R;
import com.selnetra.action.ListFavorTDAction;
import com.selnetra.action.ListFavorUserAction;
import com.selnetra.bean.FavorUserBean;
import com.selnetra.bean.FavorXQBean;
import com.selnetra.frame.base.BaseAction;
import com.selnetra.frame.base.BaseActivity;
import com.selnetra.model.msg.MsgInfoActivity;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.view.Switcher;

import java.util.List;

public class FavorActivity extends BaseActivity{
    private ActionBar bar;
    private ImageView btnBack;
    private TextView abTitle;
    private Switcher switcher;
    private ListView listView;
    private XuQiuAdapter XQAdapter;
    private FuWuAdapter FWAdapter;
    /**
     * 0 while the left tab is shown and 1 while the right tab is shown; it starts at 0 because
     * initWidget loads the left tab first.
     */
    private int targetPos=0;
    private ListFavorTDAction tdAction;
    private ListFavorUserAction userAction;
    private List<FavorXQBean> xqLists;
    private List<FavorUserBean> fwLists;
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.ab_com_l_img:
                    FavorActivity.this.finish();
                    break;
                default:break;
            }
        }
    };
    /**
     * Each handler loads its tab before setting targetPos. With a cached list the adapter is
     * swapped at once; with a fetch, onData reads targetPos when the reply arrives, so if it
     * arrives after this handler returns, a reply for a tab the user has since left is cached but
     * not shown.
     */
    private Switcher.onSwitchChangeListener switchChangeListener=new Switcher.onSwitchChangeListener() {
        @Override
        public void onRight() {
            FavorActivity.this.getUserInfo();
            targetPos =1;
            System.out.println(listView.getAdapter());
        }

        @Override
        public void onLeft() {
            FavorActivity.this.getXQInfo();
            targetPos =0;
        }
    };
    /**
     * Only the left tab reacts to row taps; on the right tab (targetPos 1) the default branch does
     * nothing, and those rows use their own buttons instead.
     */
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            switch (targetPos)
            {
                case 0:
                    Intent intent =new Intent(FavorActivity.this, TDDetailActivity.class);
                    // The row's newsid is passed under the key id.
                    intent.putExtra("id", ((FavorXQBean)adapterView.getAdapter().getItem(i)).getNewsid());
                    FavorActivity.this.startActivity(intent);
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
        setContentView(R.layout.activity_facor);
        configBar(bar);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bar.setCustomView(R.layout.ab_common_l);
        btnBack=(ImageView)bar.getCustomView().findViewById(R.id.ab_com_l_img);
        btnBack.setOnClickListener(clickListener);
        abTitle=(TextView)bar.getCustomView().findViewById(R.id.ab_com_title);
        abTitle.setText("我的收藏");
        switcher=(Switcher)findViewById(R.id.at_user_order_switcher);
        switcher.setSwitchText("收藏的需求", "收藏的接手");
        switcher.setOnSwitchChangeListener(switchChangeListener);
        listView=(ListView)findViewById(R.id.at_user_order_xq_list);
        // Registers the item listener only if none is set yet, so running initWidget again does
        // not replace it.
        if(listView.getOnItemClickListener()==null)
            listView.setOnItemClickListener(itemClickListener);
        getXQInfo();
    }

    /**
     * Shows the left tab from cache when xqLists is loaded; otherwise clears the list and requests
     * favourite demands for the logged-in uid.
     */
    private void getXQInfo(){
        if(xqLists!=null)
        {
            if(XQAdapter==null)
                XQAdapter=new XuQiuAdapter(xqLists);
            listView.setAdapter(XQAdapter);
        }else{
            // Removing the adapter hides the other tab's rows while the request is pending.
            listView.setAdapter(null);
            if(tdAction==null)
                tdAction=new ListFavorTDAction();
            RequestParams params=new RequestParams();
            params.put("uid", getApp().getUserInfoBean().getUid());
            // onProgress and onFailed are empty, so a failed request leaves the list blank and
            // xqLists null, and the next switch to this tab sends the request again.
            tdAction.execute(params, new BaseAction.onActionBackListener() {
                @Override
                public void onProgress(long progress) {

                }

                @Override
                public void onFailed(int code) {

                }

                @Override
                public void onData(Object object) {
                    // A null reply is ignored the same way, leaving the cache empty so a later
                    // switch retries.
                    if(object!=null)
                    {
                        xqLists = (List<FavorXQBean>) object;
                        if(XQAdapter==null)
                            XQAdapter=new XuQiuAdapter(xqLists);
                        // Shown only while the left tab is still showing; otherwise the next switch
                        // back shows the cached list.
                        if(targetPos==0)
                            listView.setAdapter(XQAdapter);
                    }
                }
            });
        }
    }

    /**
     * Same cache-or-fetch flow as getXQInfo, for the right tab and favourite users.
     */
    private void getUserInfo(){
        if(fwLists!=null)
        {
            if(FWAdapter==null)
            FWAdapter=new FuWuAdapter(fwLists);
            listView.setAdapter(FWAdapter);
        }else{
            listView.setAdapter(null);
            if(userAction==null)
                userAction=new ListFavorUserAction();
            RequestParams params=new RequestParams();
            params.put("uid", getApp().getUserInfoBean().getUid());
            userAction.execute(params, new BaseAction.onActionBackListener() {
                @Override
                public void onProgress(long progress) {

                }

                @Override
                public void onFailed(int code) {

                }

                @Override
                public void onData(Object object) {
                    if(object!=null)
                    {
                        fwLists = (List<FavorUserBean>) object;
                        // A new adapter is attached only if the right tab is still showing; an
                        // existing adapter is handed the new list and refreshes whichever rows it
                        // is displaying.
                        if(FWAdapter==null) {
                            FWAdapter = new FuWuAdapter(fwLists);
                            if(targetPos==1)
                                listView.setAdapter(FWAdapter);
                        }else {
                            FWAdapter.updateData(fwLists);
                        }

                    }

                }
            });
        }

    }

    /**
     * Binds favourite demands to rows; positions double as item ids.
     */
    class XuQiuAdapter extends BaseAdapter{
        List<FavorXQBean> lists;

        public XuQiuAdapter(List<FavorXQBean> lists) {
            this.lists = lists;
        }

        public void updateData(List<FavorXQBean> lists){
            this.lists=lists;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter can exist before data is present.
            return lists==null?0:lists.size();
        }

        @Override
        public Object getItem(int i) {
            return lists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the ViewHolder kept in the tag saves
            // repeating findViewById on each bind.
            if(view==null)
            {
                holder=new ViewHolder();
                view=LayoutInflater.from(FavorActivity.this).inflate(R.layout.adapter_list_favor_xuqiu,null);
                holder.title=(TextView)view.findViewById(R.id.adp_list_xq_title);
                holder.budget=(TextView)view.findViewById(R.id.adp_list_xq_budget);
                holder.city=(TextView)view.findViewById(R.id.adp_list_xq_city);
                holder.time=(TextView)view.findViewById(R.id.adp_list_xq_time);
                view.setTag(holder);
            }else
                holder=(ViewHolder)view.getTag();
            holder.title.setText(lists.get(i).getDescription());
            // Fields are shown with fixed Chinese labels, so a budget of 500 reads ￥：500.
            holder.budget.setText("￥："+lists.get(i).getYusuan());
            holder.time.setText("截止日期："+lists.get(i).getEndtime());
            holder.city.setText("所在城市："+lists.get(i).getCityname());
            return view;
        }

        class ViewHolder{
            TextView title,budget,time,city;
        }
    }
    /**
     * Binds favourite users to rows, each with a comments button and a message button.
     */
    class FuWuAdapter extends BaseAdapter{
        List<FavorUserBean> lists;

        public FuWuAdapter(List<FavorUserBean> lists) {
            this.lists = lists;
        }

        public void updateData(List<FavorUserBean> lists){
            this.lists=lists;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return lists==null?0:lists.size();
        }

        @Override
        public Object getItem(int i) {
            return lists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if(view==null)
            {
                holder=new ViewHolder();
                view= LayoutInflater.from(FavorActivity.this).inflate(R.layout.adapter_list_favor_user,null);
                holder.img=(ImageView)view.findViewById(R.id.adp_mem_img);
                holder.title=(TextView)view.findViewById(R.id.adp_mem_title);
                holder.comment=(LinearLayout)view.findViewById(R.id.adp_mem_comment);
                holder.msg=(LinearLayout)view.findViewById(R.id.adp_mem_msg);
                view.setTag(holder);
            }else
                holder=(ViewHolder)view.getTag();
            // Falls back to the uid when there is no nickname, so uid 42 with a null nickname
            // shows 用户：42.
            holder.title.setText(lists.get(i).getNickname()==null?"用户："+lists.get(i).getUid():lists.get(i).getNickname());
            // Listeners are set on every bind, not just on inflation, because a recycled row must
            // act on its new position i.
            holder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(FavorActivity.this,UserCommentListActivity.class);
                    // The entry's getId value, not its getUid, goes under the key uid.
                    intent.putExtra("uid",lists.get(i).getId());
                    FavorActivity.this.startActivity(intent);
                }
            });
            holder.msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // jdrid is compared with the logged-in uid so a user cannot open a message
                    // thread with themself; only a different jdrid starts MsgInfoActivity, with
                    // that jdrid passed as uid.
                    if(lists.get(i).getJdrid().equals(FavorActivity.this.getApp().getUserInfoBean().getUid()))
                        FavorActivity.this.ShowToast("不能与自己消息");
                    else {
                        Intent intent = new Intent(FavorActivity.this, MsgInfoActivity.class);
                        intent.putExtra("uid", lists.get(i).getJdrid());
                        FavorActivity.this.startActivity(intent);
                    }
                }
            });
            return view;
        }

        class ViewHolder{
            ImageView img;
            TextView title;
            LinearLayout comment,msg;
        }
    }
}
