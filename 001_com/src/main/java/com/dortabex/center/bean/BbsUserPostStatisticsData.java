/*
 * Carries a user's post statistics as five int counters and an int isSelf marker, each 0 until
 * set, with plain getters and setters.
 */
package com.dortabex.center.bean;

public class BbsUserPostStatisticsData {
	
	private int postTotal;
	private int postReplyTotal;
	private int collectionsTotal;
	private int historyTotal;
	private int likeTotal;
	/**
	 * isSelf is an int, not a boolean, and this class does not interpret its values.
	 */
	private int isSelf; 
	
	public int getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}

	public int getPostTotal() {
		return postTotal;
	}
	
	public  void setPostTotal(int postTotal){
		this.postTotal = postTotal;
	}
	
	public int getPostReplyTotal() {
		return postReplyTotal;
	}
	
	public void setPostReplyTotal(int postReplyTotal) {
		this.postReplyTotal = postReplyTotal;
	}
	
	public int getCollectionsTotal() {
		return collectionsTotal;
	}
	
	public void setCollectionsTotal(int collectionsTotal) {
		this.collectionsTotal = collectionsTotal;
	}
	
	public int getHistoryTotal() {
		return historyTotal;
	}
	
	public void setHistoryTotal(int historyTotal) {
		this.historyTotal = historyTotal;
	}
	
	public int getLikeTotal() {
		return likeTotal;
	}
	
	public void setLikeTotal(int likeTotal) {
		this.likeTotal = likeTotal;
	}
	
}
