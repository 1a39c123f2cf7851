package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of community posts as the post lists show it: the paging numbers of the reply and its
 * rows. isEmpty marks a page that only holds a placeholder row.
 */
public class CommunityPageData implements Serializable {
    private int count;
    private int pagenum;
    private int page;
    private int totalpage;
    private List<PostItemEntity> postLists;
    private boolean isEmpty;

    public CommunityPageData(int count, int pagenum, int page, int totalpage, List<PostItemEntity> postLists) {
        this(count, pagenum, page, totalpage, postLists, false);
    }

    public CommunityPageData(int count, int pagenum, int page, int totalpage, List<PostItemEntity> postLists, boolean isEmpty) {
        this.count = count;
        this.pagenum = pagenum;
        this.page = page;
        this.totalpage = totalpage;
        this.postLists = postLists;
        this.isEmpty = isEmpty;
    }

    public int getPage() {
        return page;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public List<PostItemEntity> getPostLists() {
        return postLists;
    }

    public boolean isEmpty() {
        return isEmpty;
    }
}
