/*
 * Describes one gift batch: its id, number, name, content and description, the total, received and
 * remaining counts, a send flag, and start, end and valid times. Every value is a String behind
 * plain accessors. Nothing here checks that remaincount equals batchcount minus receivecount, so
 * callers must keep these values consistent.
 */
package com.dortabex.center.bean;

/**
 *
 * 项目名称：GiftDetail.java<br/>
 * 描述：礼包详情<br/>
 */
public class GiftDetail {

	public String getBatchid() {
		return batchid;
	}

	public void setBatchid(String batchid) {
		this.batchid = batchid;
	}

	private String batchid;

	private String batchname;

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

	private String content;

	public String getBatchdesc() {
		return batchdesc;
	}

	public void setBatchdesc(String batchdesc) {
		this.batchdesc = batchdesc;
	}

	private String batchdesc;
	/**
	 * The counts are text; for example, a batchcount of "100" and a receivecount of "40" must be
	 * parsed to numbers before working out the 60 remaining, and a field that was never set reads
	 * null.
	 */
	private String batchcount;
	private String receivecount;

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

	public String getValidtime() {
		return validtime;
	}

	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}

	private String remaincount;
	private String sendflag;
	/**
	 * The times are kept as raw strings in whatever form the setter received; no parsing and no
	 * start-before-end check is done.
	 */
	private String starttime;
	private String endtime;
	private String validtime;

	public String getBatchno() {
		return batchno;
	}

	public void setBatchno(String batchno) {
		this.batchno = batchno;
	}

	private String batchno;


}
