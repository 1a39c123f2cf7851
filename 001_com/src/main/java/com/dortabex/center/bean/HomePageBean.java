/*
 * Holds one row of a paged home-feed response: its title, type, child list, optional attached
 * detail objects, and the row's own image, id and link fields. Setting the type also sets the
 * inherited recycler item type, so a row's view type follows from its type string and is not
 * assigned separately.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.bean.PageItemType;

import java.util.List;

public class HomePageBean extends CommonItemType {
    private String username;
	private String photopath;
	private String title;
	private String type;
	/**
	 * Child items of the row. The deserializer chooses their element class from the row type, such
	 * as game entries, topics or bottom banners.
	 */
	private List<? extends PageItemType> list;
	private String pic;
	private String id;
	private String url;
	private String vid;
	private boolean isLastItem;
	private GameDetailVideo gameDetailVideo;

	/**
	 * The deserializer fills this only for type "6" rows, built from fields on the row itself.
	 */
	private ShuoyouDetail shuoyouDetail;
	private String themeImage;

	public GameDetailVideo getGameDetailVideo() {
		return gameDetailVideo;
	}

	public void setGameDetailVideo(GameDetailVideo gameDetailVideo) {
		this.gameDetailVideo = gameDetailVideo;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}


	public String getPhotopath() {
		return photopath;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}


	public List<? extends PageItemType> getList() {
		return list;
	}
	public void setList(List<? extends PageItemType> list) {
		this.list = list;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	/**
	 * Stores the raw type, then maps it to the inherited item type. For example, "3" gives 2004,
	 * while both "1" and "10" give 2002. Type "4" and any string not listed leave the item type as
	 * it was. A null type is stored first and then throws NullPointerException, because a switch
	 * on a String cannot take null.
	 */
	public void setType(String type) {
		this.type = type;
		// map the row type to the item view type
		switch (type){
			case "1":
				setRecItemType(2002);
				break;
			case "2":
				setRecItemType(2003);
				break;
			case "3":
				setRecItemType(2004);
				break;
			case "4":
				break;
			case "5":
				setRecItemType(2006);
				break;
			case "6":
				setRecItemType(2007);
				break;
			case "7":
				setRecItemType(2009);
				break;
			case "8":
				setRecItemType(2005);
				break;
			case "10":
				setRecItemType(2002);
				break;

		}
	}
	public String getThemeImage() {
		return themeImage;
	}

	public void setThemeImage(String themeImage) {
		this.themeImage = themeImage;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public boolean isLastItem() {
		return isLastItem;
	}
	public void setLastItem(boolean isLastItem) {
		this.isLastItem = isLastItem;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public ShuoyouDetail getShuoyouDetail() {
		return shuoyouDetail;
	}

	public void setShuoyouDetail(ShuoyouDetail shuoyouDetail) {
		this.shuoyouDetail = shuoyouDetail;
	}
}
