/*
 * Carries one comment or reply entry with plain getters and setters and no logic. It holds an id,
 * account, content, like and warn values, a record time, the user's nickname and icon, the reply
 * target and a game id.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

/**
 * Every field is a String or an int, so the whole object can be written with Java serialization.
 */
public class CommonDetailItem implements Serializable {
	
	private int id;
	private String account;
	private String content;
	/**
	 * likes and warns are text, while checklikes and checkwarns are ints. Nothing here converts or
	 * relates the two.
	 */
	private String likes;
	private String warns;
	private int checkwarns;
	private String warnflag;
	/**
	 * recordtime is kept as text and is never parsed here.
	 */
	private String recordtime;
	private String nickname;
	private String usericon;
	private String replyuser;
	private String gameid;
	private int checklikes; 
	private String replynickname;//回复者昵称
	 
	

	public int getCheckwarns() {
		return checkwarns;
	}

	public void setCheckwarns(int checkwarns) {
		this.checkwarns = checkwarns;
	}

	public String getReplynickname() {
		return replynickname;
	}
	public void setReplynickname(String replynickname) {
		this.replynickname = replynickname;
	}
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getChecklikes() {
		return checklikes;
	}
	
	public void setChecklikes(int checklikes) {
		this.checklikes = checklikes;
	}
	
	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getReplyuser() {
		return replyuser;
	}

	public void setReplyuser(String replyuser) {
		this.replyuser = replyuser;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getWarns() {
		return warns;
	}

	public void setWarns(String warns) {
		this.warns = warns;
	}

	public String getWarnflag() {
		return warnflag;
	}

	public void setWarnflag(String warnflag) {
		this.warnflag = warnflag;
	}

	public String getRecordtime() {
		return recordtime;
	}

	public void setRecordtime(String recordtime) {
		this.recordtime = recordtime;
	}
	
}
