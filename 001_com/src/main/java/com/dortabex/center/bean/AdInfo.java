/*
 * Holds one advertisement entry as plain fields with getters and setters and no logic. It stores
 * the picture, show time, link, event flag and video type as text, plus an optional ShuoyouDetail
 * content and an int subject type.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

/**
 * Implements Serializable, so a non-null ShuoyouDetail in content must itself be serializable, or
 * Java serialization throws NotSerializableException.
 */
public class AdInfo implements Serializable {

	private String pic;
	/**
	 * showtime is kept as a string, and nothing here parses or checks it.
	 */
	private String showtime;
	private String url;
	private String eventflag;
	private String videoType;
	/**
	 * 说游详情内容
	 */
	private ShuoyouDetail content;

	/**
	 * 专题类型
	 */
	private int subjectType;

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getEventflag() {
		return eventflag;
	}

	public void setEventflag(String eventflag) {
		this.eventflag = eventflag;
	}

	public ShuoyouDetail getContent() {
		return content;
	}

	public void setContent(ShuoyouDetail content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getShowtime() {
		return showtime;
	}

	public void setShowtime(String showtime) {
		this.showtime = showtime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSubjectType() {
		return subjectType;
	}

	public void setSubjectType(int subjectType) {
		this.subjectType = subjectType;
	}
	
}
