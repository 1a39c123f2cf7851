/*
 * Holds the fields of one associated game entry and converts it to a GameInfoList through
 * getGameInfoList. The setters and getters store and return values unchanged. The only logic is
 * that conversion, which copies each of the twelve fields across.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.GameInfoList;

public class AssociationBean {
	private String id;
	private String gameid;
	private String gamename;
	private String synopsis;
	private int injectmode;
	private String iconpath;
	/**
	 * size is text while apksize is a long. Both are copied to GameInfoList as they are, with no
	 * conversion between them.
	 */
	private String size;
	private long apksize;
	private String downnum;
	private String downloadurl;

	private String packname;
	private String signature;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public int getInjectmode() {
		return injectmode;
	}

	public void setInjectmode(int injectmode) {
		this.injectmode = injectmode;
	}

	public String getIconpath() {
		return iconpath;
	}

	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public long getApksize() {
		return apksize;
	}

	public void setApksize(long apksize) {
		this.apksize = apksize;
	}

	public String getDownnum() {
		return downnum;
	}

	public void setDownnum(String downnum) {
		this.downnum = downnum;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Builds a fresh GameInfoList on each call, so changing the result does not change this bean.
	 * A field added to this class is not carried over unless a matching setter call is added here.
	 * Unset String fields pass across as null and unset numbers as 0.
	 */
	public GameInfoList getGameInfoList() {
		GameInfoList info = new GameInfoList();
		info.setId(id);
		info.setGameid(gameid);
		info.setGamename(gamename);
		info.setSynopsis(synopsis);
		info.setInjectmode(injectmode);
		info.setIconpath(iconpath);
		info.setSize(size);
		info.setApksize(apksize);
		info.setDownnum(downnum);
		info.setDownloadurl(downloadurl);
		info.setPackname(packname);
		info.setSignature(signature);
		return info;
	}
}
