/*
 * Base Fragment with fixed setup steps. onCreate runs init then setContentView, where a subclass
 * is expected to call setLayoutId. onCreateView inflates that layout once and caches it, detaching
 * the cached view from any old parent on later calls. initWidget(View, Bundle) runs only the first
 * time, guarded by isInit. onHiddenChanged turns hide and show into onPause or onStart plus
 * onResume.
 */
package com.selnetra.frame.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selnetra.frame.app.TDApplication;

/**
 * 
 * Fragment统一基类 <br/>
 * <p>功能: 集成Fragment初始化的各个要素</p>
 * <p>方法: Init,setContentView,initWidget</p>
 *
 */
public class BaseFragment extends Fragment implements IActivityInit
{

    private View rootView;
    /**
     * -1 marks that no layout has been set yet; setLayoutId must change it before onCreateView
     * runs.
     */
    private int layoutId = -1;
    private boolean isInit = false;
    
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
		setContentView(savedInstanceState);
	}
	
    /**
      * 重载它是为了缓存fragment的View，加快fragment->Activity的回显处理
      */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
    	// The exception is thrown and caught at once, so it only prints a stack trace and
    	// onCreateView carries on to the inflate call.
    	if(layoutId == -1){
    		try {
				throw new Exception("未设置Fragment需要显示的View的id");
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        if (rootView == null) {
            // Inflated with no parent, so the view is returned unattached and is kept for later
            // onCreateView calls.
            rootView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        } else {
            //缓存的rootView需要判断是否已经被加过parent，
            //如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        //防止多次获取到数据，导致重复绑定，重复初始化
        if(!isInit()){
	        initWidget(rootView, savedInstanceState);
	        setInit(true);
        }
        return rootView;
    }
    
    /**
     * 获取全局Application，取不到时返回null
     */
    public TDApplication getApp(){
    	TDApplication TDApp = null;
        try{
        	// Any exception is swallowed, including a null activity when the fragment is detached
        	// or a failed cast, and null is returned.
        	TDApp = (TDApplication)getActivity().getApplication();
		}catch(Exception e){
		}
		return TDApp;
	}
    
    public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

    /**
     * 程序初始化
     * 预留
     */
    public void init(Bundle savedInstanceState){}
    
    public void setContentView(Bundle savedInstanceState){}
    
	public void initWidget(View view,Bundle savedInstanceState){}
    
    /**
     * 显示消息提示 
     * @param msg 信息
     */
    public final void ShowToast(String msg){
    	ShowToast(msg,Toast.LENGTH_SHORT);
    }
    
    public final void ShowToast(String msg,int duration)
    {
    	Toast.makeText(getActivity(),msg, duration).show();;
    }

	/**
	 * @deprecated 使用 {@link #initWidget(View, Bundle)}
	 */
	@Deprecated
	@Override
	public void initWidget(Bundle savedInstanceState) {
		
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// These lifecycle methods are called directly, so a fragment toggled by hide and show gets
		// onPause when hidden and onStart then onResume when shown.
		if(hidden){
			onPause();
		}else{
			onStart();
			onResume();
		}
	}

}
