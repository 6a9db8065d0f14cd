/*
 * Shows the project-tender screen: it sets up an action bar with a back arrow and a fixed title,
 * inflates a scrolling layout and scrolls it to the top. It also defines an adapter that reports
 * three rows of an inflated item layout with no data bound.
 */
package com.selnetra.model.dep;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnetra.R;
import com.selnetra.frame.base.BaseActivity;

/**
 * @Description: 立项招标
 */
public class ZhaoBiaoActivity extends BaseActivity {

	private ActionBar bar;
	private TextView abTitle;
	private ImageView btnBack;
	private ScrollView scrollView;
	
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		bar = getActionBar();
	}
	
	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_zhaobiao);
		// configBar receives the bar read in init, before initWidget sets the custom view on it.
		configBar(bar);
	}
	
	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		bar.setCustomView(R.layout.ab_common_l);
		btnBack = (ImageView) findViewById(R.id.ab_com_l_img);
		btnBack.setOnClickListener(clickListener);
		abTitle = (TextView) findViewById(R.id.ab_com_title);
		abTitle.setText("立项招标");
		
		scrollView = (ScrollView) findViewById(R.id.at_zb_scroll);
		// Moves the scroll position to the top once, when the widgets are set up.
		scrollView.smoothScrollTo(0, 0);
		
	}
	
	
	class TuijianAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Fixed count: the adapter reports three rows regardless of any data.
			return 3;
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no view is recycled, and its empty holder is stored
			// as the tag.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(ZhaoBiaoActivity.this).inflate(R.layout.adapter_list_zhaobiao, null);
				
				convertView.setTag(holder);
			}else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
			}
			
			
			return convertView;
		}
		
		class ViewHolder{
		}
		
	}
	

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the back arrow is handled, and it closes the screen.
			switch (v.getId()) {
			case R.id.ab_com_l_img:
				finish();
				break;

			default:
				break;
			}
		}
	};
}
