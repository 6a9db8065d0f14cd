/*
 * Shared in-memory store: TDApplication creates one instance in onCreate and hands it out through
 * getDataPool, so every screen sees the same lists. The class holds four HomeTdBean lists and one
 * MsgBean list.
 */
package com.selnetra.frame.app;

import com.selnetra.bean.HomeTdBean;
import com.selnetra.bean.MsgBean;

import java.util.List;

public class DataPool {
	/**
	 * Package-private fields, so classes in com.selnetra.frame.app can read them without the
	 * getters; all five lists stay null until set.
	 */
	List<HomeTdBean> tdLists;
	List<HomeTdBean> utdLists;
	List<HomeTdBean> nbtdLists;
	List<HomeTdBean> ntdLists;
	List<MsgBean> msgList;
	public DataPool(){}


	public List<HomeTdBean> getTdLists() {
		return tdLists;
	}


	/**
	 * Stores the reference passed in, so later changes the caller makes to that list show through
	 * getTdLists.
	 */
	public void setTdLists(List<HomeTdBean> tdLists) {
		this.tdLists = tdLists;
	}


	public List<HomeTdBean> getUtdLists() {
		return utdLists;
	}


	public void setUtdLists(List<HomeTdBean> utdLists) {
		this.utdLists = utdLists;
	}


	public List<HomeTdBean> getNbtdLists() {
		return nbtdLists;
	}


	public void setNbtdLists(List<HomeTdBean> nbtdLists) {
		this.nbtdLists = nbtdLists;
	}


	public List<HomeTdBean> getNtdLists() {
		return ntdLists;
	}


	public void setNtdLists(List<HomeTdBean> ntdLists) {
		this.ntdLists = ntdLists;
	}


	public List<MsgBean> getMsgList() {
		return msgList;
	}


	public void setMsgList(List<MsgBean> msgList) {
		this.msgList = msgList;
	}
	
}
