package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

import java.util.List;

public class VideoPageBean extends CommonItemType {

    private String type;
    private List<VideoBannerBean> bannerBeanList;
    private VideoTagBean videoTagBean;
    private List<?> list;

    public List<VideoBannerBean> getBannerBeanList() {
        return bannerBeanList;
    }

    public void setBannerBeanList(List<VideoBannerBean> bannerBeanList) {
        this.bannerBeanList = bannerBeanList;
    }

    public VideoTagBean getVideoTagBean() {
        return videoTagBean;
    }

    public void setVideoTagBean(VideoTagBean videoTagBean) {
        this.videoTagBean = videoTagBean;
    }

    public List<?> getList() {
        return list;
    }

    public void setList(List<?> list) {
        this.list = list;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
        switch (type){
            case "1":
                /**
                 * banner图
                 */
                setRecItemType(2001);
                break;
            case "2":
                /**
                 * 标签列表
                 */
                setRecItemType(2002);
                break;
            case "3":
                /**
                 * 单个标签列表
                 */
                setRecItemType(2003);
                break;
            case "4":
                /**
                 * 双列
                 */
                setRecItemType(2004);
                break;
            case "5":
                /**
                 * 单列
                 */
                setRecItemType(2005);
                break;
            case "6":
                /**
                 * 详情广告
                 */
                setRecItemType(2006);
                break;
            default:
                break;
        }
    }
}
