/*
 * Fragment that keeps one position index. The index goes into the argument bundle so that a copy
 * rebuilt through the no-argument constructor still gets it, since init reads it back from the
 * arguments.
 */
package com.selnetra.main;

import android.os.Bundle;
import android.view.View;

import com.selnetra.frame.base.BaseFragment;

public class SplashFragment extends BaseFragment {

	private int pos;

	public SplashFragment() {
	}

	public SplashFragment(int pos) {
		this.pos = pos;
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		setArguments(args);
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		if (getArguments() != null)
			pos = getArguments().getInt("pos");
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
	}

	@Override
	public void initWidget(View view, Bundle savedInstanceState) {
		super.initWidget(view, savedInstanceState);
	}
}
