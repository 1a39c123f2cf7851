/*
 * List item model for a community region screen. It mixes region data with display state: an item
 * type, a radio selection and a letter group header. It can also carry whole followed, recommended
 * and region lists plus a topic list bean, so one class can represent different kinds of rows.
 * setRegionListBean turns a RegionListBean into a type 3 row.
 */
package com.dortabex.center.bean;

import java.util.List;

public class CommunityAllRegionEntity {
    private String regionId;
    private String regionName;
    private String regionIcon;
    /**
     * postNum and isFollow are ints stored as given; isFollow is an int flag, not a boolean.
     */
    private int postNum;
    private int isFollow;
    private List<CommunityAllRegionDataEntity.RegionListBean> regionList;
    // 显示类型，默认为 1
    private int type = 1;
    // 单选按钮是否选中
    private boolean isRadioSelect;
    // 控制字母组头
    private boolean isShowGroupLetter;
    // 字母
    private String letter;
    /**
     * Kept apart from letter: setRegionListBean copies the source acronym into letter and leaves
     * this field alone, so only setAcronym fills it.
     */
    private String acronym;
    // 心仪区域
    private List<CommunityAllRegionDataEntity.FollowRegionListBean> followRegionList;
    // 推荐区域
    private List<CommunityAllRegionDataEntity.RecommendRegionListBean> recommendRegionList;
    /**
     * Exposed as getTopicListBean and setTopicListBean rather than by its field name.
     */
    private CommunityTopicListBean communityTopicListBean;

    public List<CommunityAllRegionDataEntity.FollowRegionListBean> getFollowRegionList() {
        return followRegionList;
    }

    public void setFollowRegionList(List<CommunityAllRegionDataEntity.FollowRegionListBean> followRegionList) {
        this.followRegionList = followRegionList;
    }

    public List<CommunityAllRegionDataEntity.RecommendRegionListBean> getRecommendRegionList() {
        return recommendRegionList;
    }

    public void setRecommendRegionList(List<CommunityAllRegionDataEntity.RecommendRegionListBean> recommendRegionList) {
        this.recommendRegionList = recommendRegionList;
    }

    public CommunityTopicListBean getTopicListBean() {
        return communityTopicListBean;
    }

    public void setTopicListBean(CommunityTopicListBean communityTopicListBean) {
        this.communityTopicListBean = communityTopicListBean;
    }

    /**
     * Copies six values from listBean and then forces type to 3. Fields it does not copy, such as
     * the lists and the radio and header flags, keep their current values. A null listBean throws
     * NullPointerException on the first call.
     */
    public void setRegionListBean(CommunityAllRegionDataEntity.RegionListBean listBean) {
        setRegionId(listBean.getRegionId());
        setRegionName(listBean.getRegionName());
        setRegionIcon(listBean.getRegionIcon());
        setPostNum(listBean.getPostNum());
        setLetter(listBean.getAcronym());
        setIsFollow(listBean.getIsFollow());
        // Type is set last, so a row built this way is type 3 whatever it was before, overriding
        // the default of 1.
        setType(3);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRadioSelect() {
        return isRadioSelect;
    }

    public void setRadioSelect(boolean radioSelect) {
        isRadioSelect = radioSelect;
    }

    public boolean isShowGroupLetter() {
        return isShowGroupLetter;
    }

    public void setShowGroupLetter(boolean showGroupLetter) {
        isShowGroupLetter = showGroupLetter;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRegionIcon() {
        return regionIcon;
    }

    public void setRegionIcon(String regionIcon) {
        this.regionIcon = regionIcon;
    }

    public int getPostNum() {
        return postNum;
    }

    public void setPostNum(int postNum) {
        this.postNum = postNum;
    }

    public String getAcronym() {
        return acronym;
    }

    public void setAcronym(String acronym) {
        this.acronym = acronym;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public List<CommunityAllRegionDataEntity.RegionListBean> getRegionList() {
        return regionList;
    }

    public void setRegionList(List<CommunityAllRegionDataEntity.RegionListBean> regionList) {
        this.regionList = regionList;
    }
}
