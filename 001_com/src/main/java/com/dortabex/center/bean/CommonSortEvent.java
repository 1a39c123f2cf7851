/*
 * Event object carrying three sort flags, set through the constructor or the setters and read
 * through the is... getters.
 */
package com.dortabex.center.bean;

import com.dortabex.center.business.otto.BaseEvent;

import java.io.Serializable;

public class CommonSortEvent extends BaseEvent implements Serializable{

	/**
	 * The fixed serialVersionUID keeps already serialized events readable after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = -4534073433496175197L;
	private boolean isCommonTime;
	private boolean isCommonHot;
	private boolean isCommonSor;
	
	/**
	 * Nothing stops more than one flag from being true, or all three from being false.
	 */
	public CommonSortEvent(boolean isCommonTime, boolean isCommonHot,
			boolean isCommonSor) {
		super();
		this.isCommonTime = isCommonTime;
		this.isCommonHot = isCommonHot;
		this.isCommonSor = isCommonSor;
	}
	public boolean isCommonTime() {
		return isCommonTime;
	}
	public void setCommonTime(boolean isCommonTime) {
		this.isCommonTime = isCommonTime;
	}
	public boolean isCommonHot() {
		return isCommonHot;
	}
	public void setCommonHot(boolean isCommonHot) {
		this.isCommonHot = isCommonHot;
	}
	public boolean isCommonSor() {
		return isCommonSor;
	}
	public void setCommonSor(boolean isCommonSor) {
		this.isCommonSor = isCommonSor;
	}
}
