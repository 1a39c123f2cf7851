/*
 * Carries one game together with one of its gift batches. Its fields hold the game's listing data,
 * such as name, icon path, version, download and iOS links, package name and size, then the batch
 * id, name, content, counts and times, and finally a record time and status. Most fields are
 * public and also have getters and setters, so code can read or write either way and both reach
 * the same field. Only five fields are private. Because it is Serializable, serializing an item
 * also serializes the extend_pack list of GameInfo.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.GameInfo;

import java.io.Serializable;
import java.util.List;

public class GiftDetailItemData implements Serializable {


	/**
	 * These public fields can be set directly or through setId and setGameid; both paths write the
	 * same variable, so a change made either way is seen by the other.
	 */
	public String id;
	public String gameid;

	/**
	 * buyLink, isSpecial, giftflag, extend_pack and validtime are the only private fields, so they
	 * can be reached only through their accessors.
	 */
	private String buyLink;

	private String isSpecial;
	private String giftflag;

	public String getIsSpecial()
	{
		return isSpecial;
	}

	public void setIsSpecial(String isSpecial)
	{
		this.isSpecial = isSpecial;
	}

	public String getGiftflag() {
		return giftflag;
	}

	public void setGiftflag(String giftflag) {
		this.giftflag = giftflag;
	}

	/**
	 * Returns the stored list itself rather than a copy, so changes made through the returned list
	 * alter this item; the result is null until setExtend_pack runs.
	 */
	public List<GameInfo> getExtend_pack() {
		return extend_pack;
	}

	public void setExtend_pack(List<GameInfo> extend_pack) {
		this.extend_pack = extend_pack;
	}

	private List<GameInfo> extend_pack;//扩展资源

	private String validtime;

	public String getValidtime() {
		return validtime;
	}

	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}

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

	public String getIconpath() {
		return iconpath;
	}

	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}

	public String getGflag() {
		return gflag;
	}

	public void setGflag(String gflag) {
		this.gflag = gflag;
	}

	public String getGflagname() {
		return gflagname;
	}

	public void setGflagname(String gflagname) {
		this.gflagname = gflagname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getHandleflag() {
		return handleflag;
	}

	public void setHandleflag(String handleflag) {
		this.handleflag = handleflag;
	}

	public String getClicknum() {
		return clicknum;
	}

	public void setClicknum(String clicknum) {
		this.clicknum = clicknum;
	}

	public String getDownnum() {
		return downnum;
	}

	public void setDownnum(String downnum) {
		this.downnum = downnum;
	}

	public String getStarnum() {
		return starnum;
	}

	public void setStarnum(String starnum) {
		this.starnum = starnum;
	}

	public String getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getIosurl() {
		return iosurl;
	}

	public void setIosurl(String iosurl) {
		this.iosurl = iosurl;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getGameverdate() {
		return gameverdate;
	}

	public void setGameverdate(String gameverdate) {
		this.gameverdate = gameverdate;
	}

	public String getCompatible() {
		return compatible;
	}

	public void setCompatible(String compatible) {
		this.compatible = compatible;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}


	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}



	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	/**
	 * opengametype and startflag are ints, so when never set they read 0 rather than null as the
	 * String fields do.
	 */
	public int getOpengametype() {
		return opengametype;
	}

	public void setOpengametype(int opengametype) {
		this.opengametype = opengametype;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * The size is kept twice, as the long apksize and the String size; setting one leaves the
	 * other unchanged.
	 */
	public long getApksize() {
		return apksize;
	}

	public void setApksize(long apksize) {
		this.apksize = apksize;
	}

	public int getStartflag() {
		return startflag;
	}

	public void setStartflag(int startflag) {
		this.startflag = startflag;
	}

	/**
	 * These batch fields use the same names as GiftDetail's fields, but nothing here converts
	 * between the two classes, so values must be copied one by one.
	 */
	public String getBatchid() {
		return batchid;
	}

	public void setBatchid(String batchid) {
		this.batchid = batchid;
	}

	public String getBatchname() {
		return batchname;
	}

	public void setBatchname(String batchname) {
		this.batchname = batchname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBatchdesc() {
		return batchdesc;
	}

	public void setBatchdesc(String batchdesc) {
		this.batchdesc = batchdesc;
	}

	/**
	 * The counts are Strings; for example, a batchcount of "50" and a receivecount of "20" must be
	 * parsed before any arithmetic.
	 */
	public String getBatchcount() {
		return batchcount;
	}

	public void setBatchcount(String batchcount) {
		this.batchcount = batchcount;
	}

	public String getReceivecount() {
		return receivecount;
	}

	public void setReceivecount(String receivecount) {
		this.receivecount = receivecount;
	}

	public String getRemaincount() {
		return remaincount;
	}

	public void setRemaincount(String remaincount) {
		this.remaincount = remaincount;
	}

	public String getSendflag() {
		return sendflag;
	}

	public void setSendflag(String sendflag) {
		this.sendflag = sendflag;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	/**
	 * recordtime, recstatus and rectime have no counterpart in GiftDetail; like the other times
	 * here, they are unparsed text.
	 */
	public String getRecordtime() {
		return recordtime;
	}

	public void setRecordtime(String recordtime) {
		this.recordtime = recordtime;
	}

	public String getRecstatus() {
		return recstatus;
	}

	public void setRecstatus(String recstatus) {
		this.recstatus = recstatus;
	}

	public String getRectime() {
		return rectime;
	}

	public void setRectime(String rectime) {
		this.rectime = rectime;
	}

	public String getBatchno() {
		return batchno;
	}

	public void setBatchno(String batchno) {
		this.batchno = batchno;
	}

	/**
	 * The public fields from here down back the accessors above; for example, writing
	 * item.gamename directly makes getGamename return the new value.
	 */
	public String gamename;

	public String synopsis;

	public String iconpath;

	public String gflag;

	public String gflagname;

	public String type;

	public String typename;

	public String handleflag;

	public String clicknum;

	public String downnum;

	public String starnum;

	public String versioncode;

	public String versionname;

	public String descript;

	public String downloadurl;

	public String iosurl;

	public String packname;

	public String agent;
	public String gameverdate;
	/**
	 * apksize is the only long field; it reads 0 when never set.
	 */
	public long apksize;
	public String compatible;
	public String lang;
	public String signature;
	public String banner;
	public String size;
	public int opengametype;
	public int startflag;
	public String batchid;
	public String batchname;
	public String content;
	public String batchdesc;
	/**
	 * The three batch counts stay as text with no check between them; the remaining count is
	 * stored, never computed here.
	 */
	public String batchcount;
	public String receivecount;
	public String remaincount;
	public String sendflag;
	public String starttime;
	public String endtime;
	public String recordtime;
	public String recstatus;
	public String rectime;
	public String batchno;

	/**
	 * buyLink has no public field, so this getter is the only way to read it.
	 */
	public String getBuyLink() {
		return buyLink;
	}

	public void setBuyLink(String buyLink) {
		this.buyLink = buyLink;
	}
}
