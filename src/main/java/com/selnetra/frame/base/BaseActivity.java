package com.selnetra.frame.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.selnetra.frame.app.TDApplication;

/**
 * 
 * Activity 基础类<br/>
 * <p>功能: 集成Activity初始化的各个要素</p>
 * <p>方法: Init,setContentView,initWidget</p>
 *
 */
public abstract class BaseActivity extends FragmentActivity implements IActivityInit 
{
    /**
     * Cached lazily by getApp().
     */
    private TDApplication TDApp;
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	init(savedInstanceState);
        setContentView(savedInstanceState);
        initWidget(savedInstanceState);
    }
    
    /**
     * 程序初始化
     * 预留
     */
    public void init(Bundle savedInstanceState){}
    
    public void setContentView(Bundle savedInstanceState){}
    
    public void initWidget(Bundle savedInstanceState){}
    
    /**
     * 获取全局唯一的 Application
     */
    public TDApplication getApp(){
    	// getApplication() is cast once and reused afterwards.
    	if(TDApp == null){
    		TDApp = (TDApplication)this.getApplication();
    	}
    	return TDApp;
    }
    /**
     * 显示消息提示 
     * @param msg 信息
     */
    public final void ShowToast(String msg){
    	ShowToast(msg,Toast.LENGTH_SHORT);
    }
    
    public final void ShowToast(String msg,int duration)
    {
    	Toast.makeText(this,msg, duration).show();;
    }
    /**
     * <p>配置ActionBar.子类可以通过复写实现自定义ActionBar</p>
     * @param bar
     */
    protected void configBar(ActionBar bar){
    	// The system icon is hidden, and the title is blanked so only a custom view shows.
    	bar.setDisplayShowCustomEnabled(false);
		bar.setDisplayShowHomeEnabled(false);//隐藏系统icon
		bar.setDisplayShowCustomEnabled(true);
		bar.setTitle("");
    }
}
