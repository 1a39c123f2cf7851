package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CollectItemType;
import com.dortabex.center.common.bean.GameInfoList;
import java.io.Serializable;
import java.util.List;

public class ShuoyouDetail extends CollectItemType implements Serializable {
    private List<ShuoyouDetail> articleList;
    private String author;
    private String background;
    private String barTitle;
    private String datatype;
    private String desc;
    private String editname;
    private String id;
    private boolean isLastItem;
    private String label;
    private String photopath;
    private boolean showActionbar;
    private String title;
    private String url;

    public List<ShuoyouDetail> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ShuoyouDetail> articleList) {
        this.articleList = articleList;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getBarTitle() {
        return barTitle;
    }

    public void setBarTitle(String barTitle) {
        this.barTitle = barTitle;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getEditname() {
        return editname;
    }

    public void setEditname(String editname) {
        this.editname = editname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isLastItem() {
        return isLastItem;
    }

    public void setLastItem(boolean isLastItem) {
        this.isLastItem = isLastItem;
    }

    public String getLabel() {
        return label;
    }

    public String getPhotopath() {
        return photopath;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }

    public void setShowActionbar(boolean showActionbar) {
        this.showActionbar = showActionbar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ShuoyouDetail() {
    }

    /** The article that a game card or a game detail links to. */
    public ShuoyouDetail(GameInfoList.SayGame sayGame) {
        this.id = sayGame.getId();
        this.title = sayGame.getTitle();
        this.photopath = sayGame.getPhotopath();
        this.background = sayGame.getBackground();
        this.url = sayGame.getUrl();
        this.desc = sayGame.getDesc();
        this.author = sayGame.getAuthor();
    }
}
