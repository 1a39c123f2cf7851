package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.bean.GameInfoList;
import java.io.Serializable;

public class SearchResultAllEntity extends CommonItemType implements Serializable {
    private CommunityForumEntity communityForumEntity;
    private CommunityUserEntity communityUserEntity;
    private SearchObjectEntity entity;
    private GameInfoList gameInfoList;
    private boolean isShowLine;
    private PostEntity postEntity;
    private String title;
    private int type;

    public CommunityForumEntity getCommunityForumEntity() {
        return communityForumEntity;
    }

    public CommunityUserEntity getCommunityUserEntity() {
        return communityUserEntity;
    }

    public SearchObjectEntity getEntity() {
        return entity;
    }

    public void setEntity(SearchObjectEntity entity) {
        this.entity = entity;
    }

    public GameInfoList getGameInfoList() {
        return gameInfoList;
    }

    public boolean isShowLine() {
        return isShowLine;
    }

    public PostEntity getPostEntity() {
        return postEntity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
