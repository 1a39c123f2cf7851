package com.dortabex.center.bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoPageCustomDeserializer implements JsonDeserializer<PageItem<VideoPageBean>> {

    private int tagCount = 0;

    @Override
    public PageItem<VideoPageBean> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        PageItem<VideoPageBean> ret = new PageItem<>();
        try {
            PageItemData<VideoPageBean> data = new PageItemData<>();
            ret.setData(data);
            List<VideoPageBean> recommendBeans = new ArrayList<>();
            JsonObject object = json.getAsJsonObject();
            JsonObject tempObject = object.getAsJsonObject("data");
            data.setRows(recommendBeans);
            Gson gson = new Gson();
            if (tempObject != null) {
                //1.banner
                JsonArray bannerArray = tempObject.getAsJsonArray("bannerList");
                if (bannerArray != null && bannerArray.size() > 0) {
                    VideoPageBean videoPageBean = new VideoPageBean();
                    videoPageBean.setType("1");
                    videoPageBean.setBannerBeanList(gson.fromJson(bannerArray, new TypeToken<List<VideoBannerBean>>() {
                    }.getType()));
                    recommendBeans.add(videoPageBean);
                }
                //2.标签列表
                JsonArray listArray = tempObject.getAsJsonArray("tagList");
                if (listArray != null && listArray.size() > 0) {
                    VideoPageBean videoPageBean = new VideoPageBean();
                    videoPageBean.setType("2");
                    videoPageBean.setList(gson.fromJson(listArray, new TypeToken<List<VideoTagBean>>() {
                    }.getType()));
                    recommendBeans.add(videoPageBean);
                }
                //3.视频根据标签
                JsonArray videoArray = tempObject.getAsJsonArray("videoList");
                if (videoArray != null && videoArray.size() > 0) {
                    for (int i = 0; i < videoArray.size(); i++) {
                        VideoPageBean vd = new VideoPageBean();
                        VideoTagBean tag = new VideoTagBean();
                        JsonObject tempData = videoArray.get(i).getAsJsonObject();
                        JsonArray rowsDdata = tempData.getAsJsonArray("rows");
                        if (rowsDdata == null || rowsDdata.size() <= 1) {
                            continue;
                        }
                        tagCount++;
                        tag.setTagId(tempData.get("tagId").getAsString());
                        tag.setTagName(tempData.get("tagName").getAsString());
                        tag.setTagImg(tempData.get("tagImg").getAsString());
                        if (tagCount == 1) {
                            tag.setLine(false);
                        } else {
                            tag.setLine(true);
                        }
                        vd.setType("3");
                        vd.setVideoTagBean(tag);
                        recommendBeans.add(vd);
                        if (rowsDdata != null) {
                            List<VideoDetailBean> ds = gson.fromJson(rowsDdata, new TypeToken<List<VideoDetailBean>>() {
                            }.getType());
                            if (ds != null) {
                                List<VideoDetailBean> beans = new ArrayList<>();
                                VideoPageBean vd1 = new VideoPageBean();
                                vd1.setType("4");
                                List<VideoDetailBean> beans2 = new ArrayList<>();
                                VideoPageBean vd2 = new VideoPageBean();
                                vd2.setType("4");
                                for (int j = 0; j < ds.size(); j++) {
                                    if (j <= 1 && ds.size() > 2) {
                                        ds.get(j).setLine(false);
                                        beans.add(ds.get(j));
                                    }
                                    if (j <= 1 && ds.size() <= 2) {
                                        ds.get(j).setLine(true);
                                        beans.add(ds.get(j));
                                    }
                                    if (j > 1) {
                                        ds.get(j).setLine(true);
                                        beans2.add(ds.get(j));
                                    }
                                }
                                if (beans.size() > 0) {
                                    vd1.setList(beans);
                                    recommendBeans.add(vd1);
                                }
                                if (beans2.size() > 0) {
                                    vd2.setList(beans2);
                                    recommendBeans.add(vd2);
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            throw new JsonParseException(e);
        }
        return ret;
    }

}
