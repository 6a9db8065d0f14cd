/*
 * Builds a screen whose action bar shows a custom view holding a back image and the fixed title
 * 提交方案. The bar is fetched in init and then used by setContentView and initWidget, so init has to
 * run before those two hooks or bar is null.
 */
package com.selnetra.model.test;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetra.R;
import com.selnetra.frame.base.BaseActivity;

public class AddPlanActivity extends BaseActivity {
    private TextView abTitle;
    private ImageView btnBack;
    private ActionBar bar;
    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        bar=getActionBar();
    }

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        configBar(bar);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The custom view must be set before the lookups below, since they search inside
        // bar.getCustomView().
        bar.setCustomView(R.layout.ab_common_l);
        btnBack=(ImageView)bar.getCustomView().findViewById(R.id.ab_com_l_img);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        abTitle=(TextView)bar.getCustomView().findViewById(R.id.ab_com_title);
        abTitle.setText("提交方案");
    }
}
