/*
 * Three setup hooks: BaseActivity's onCreate calls them in order init, setContentView, initWidget,
 * while BaseFragment's onCreate calls the first two.
 */
package com.selnetra.frame.base;

import android.os.Bundle;

/**
 * 
 * Activity 初始化的各个要素 
 *
 */
public interface IActivityInit 
{
     //前期数据被初始化而设置的常量，加载效果动画等
	public void init(Bundle savedInstanceState);
	/**
	 * Takes a Bundle rather than a layout id, so implementers choose and set their own view inside
	 * it.
	 */
	public void setContentView(Bundle savedInstanceState);
     //控件初始化
	public void initWidget(Bundle savedInstanceState);
}
