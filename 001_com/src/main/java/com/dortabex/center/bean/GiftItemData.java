/*
 * Summarizes the gifts available for one game: its id, name, package name, icon path, version code
 * and gift count, all stored as Strings behind plain accessors. The count is text, so a value such
 * as "3" must be parsed before use, and every field is null until its setter runs.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

/**
 * 
 * 描述	：礼包内容
 */

public class GiftItemData implements Serializable {
	
	private String gameid;
	private String gamename;
	private String packname;
	private String iconpath;
	private String versioncode;
	private String giftcount;
	public String getGameid() {
		return gameid;
	}
	public void setGameid(String gameid) {
		this.gameid = gameid;
	}
	public String getGamename() {
		return gamename;
	}
	public void setGamename(String gamename) {
		this.gamename = gamename;
	}
	public String getPackname() {
		return packname;
	}
	public void setPackname(String packname) {
		this.packname = packname;
	}
	public String getIconpath() {
		return iconpath;
	}
	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}
	public String getVersioncode() {
		return versioncode;
	}
	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}
	public String getGiftcount() {
		return giftcount;
	}
	public void setGiftcount(String giftcount) {
		this.giftcount = giftcount;
	}

	

}
