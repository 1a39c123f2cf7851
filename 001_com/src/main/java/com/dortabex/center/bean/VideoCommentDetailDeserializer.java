/*
 * Gson deserializer that flattens a comment-detail JSON response into one list. It reads the
 * object under "data" as a head comment tagged with item type 2001 and each element of its "rows"
 * array as a reply tagged 2002, placing the head at index 0 and the replies after it in array
 * order. The list is attached to a PageItemData inside the returned PageItem before the replies
 * are read, and every exception is caught and printed, so bad input yields a partly filled result
 * rather than a thrown error.
 */
package com.dortabex.center.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 手游视频详情评论详情
 */

public class VideoCommentDetailDeserializer implements JsonDeserializer<PageItem<VideoCommonDetailReplyItem>> {

    /**
     * Example: data with three rows gives a four-element list, with head replyNum "3" and replies
     * at indices 1 to 3. A missing required key such as commentId or userName makes get return
     * null, the getAsString call then throws, and parsing stops there with earlier items kept.
     */
    @Override
    public PageItem<VideoCommonDetailReplyItem> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        PageItem<VideoCommonDetailReplyItem> videoCommonDetailReplyBannerItemData = new PageItem<>();
        try {
            PageItemData<VideoCommonDetailReplyItem> videoCommonDetailReplyItemData = new PageItemData<>();
            // Attached first so that even a failure on the next lines returns a PageItem with this
            // PageItemData set.
            videoCommonDetailReplyBannerItemData.setData(videoCommonDetailReplyItemData);
            List<VideoCommonDetailReplyItem> videoCommonDetailReplyItemList = new ArrayList<>();
            JsonObject jsonObject = json.getAsJsonObject();
            JsonObject jsonObjectData = jsonObject.getAsJsonObject("data");
            VideoCommonDetailReplyItem replyBanner = new VideoCommonDetailReplyItem();
            replyBanner.setCommentId(jsonObjectData.get("commentId").getAsString());
            replyBanner.setContent(jsonObjectData.get("content").getAsString());
            replyBanner.setNickName(jsonObjectData.get("nickName").getAsString());
            replyBanner.setPortrait(jsonObjectData.get("portrait").getAsString());
            replyBanner.setCreateTime(jsonObjectData.get("createTime").getAsString());
            replyBanner.setLikeNum(jsonObjectData.get("likeNum").getAsString());
            // handleName is optional; when it is absent the setter is not called and the item
            // keeps its default.
            if (jsonObjectData.has("handleName")) {
                replyBanner.setHandleName(jsonObjectData.get("handleName").getAsString());
            }
            replyBanner.setIsLike(jsonObjectData.get("isLike").getAsInt());
            replyBanner.setRecItemType(2001);
            // replyNum is the count of rows elements as text, or an empty string when data has no
            // rows array.
            JsonArray jsonObjectListBanner = jsonObjectData.getAsJsonArray("rows");
            if (jsonObjectListBanner != null) {
                replyBanner.setReplyNum(jsonObjectListBanner.size() + "");
            } else {
                replyBanner.setReplyNum("");
            }
            videoCommonDetailReplyItemList.add(0, replyBanner);
            // Set before the loop, so replies added afterwards appear in the same list, including
            // those parsed before a failure.
            videoCommonDetailReplyItemData.setRows(videoCommonDetailReplyItemList);
            if (jsonObjectData != null) {
                JsonArray jsonObjectList = jsonObjectData.getAsJsonArray("rows");
                if (jsonObjectList != null) {
                    for (int i = 0; i < jsonObjectList.size(); i++) {
                        VideoCommonDetailReplyItem videoCommonDetailReplyItem = new VideoCommonDetailReplyItem();
                        JsonObject jsonObject2 = jsonObjectList.get(i).getAsJsonObject();
                        videoCommonDetailReplyItem.setCommentReportId(jsonObject2.get("commentReportId").getAsString());
                        videoCommonDetailReplyItem.setReportId(jsonObject2.get("reportId").getAsString());
                        videoCommonDetailReplyItem.setReportName(jsonObject2.get("reportName").getAsString());
                        videoCommonDetailReplyItem.setUserId(jsonObject2.get("userId").getAsString());
                        videoCommonDetailReplyItem.setUserName(jsonObject2.get("userName").getAsString());
                        videoCommonDetailReplyItem.setPortrait(jsonObject2.get("portrait").getAsString());
                        videoCommonDetailReplyItem.setContent(jsonObject2.get("content").getAsString());
                        if (jsonObject2.has("handleName")) {
                            videoCommonDetailReplyItem.setHandleName(jsonObject2.get("handleName").getAsString());
                        }
                        videoCommonDetailReplyItem.setLikeNum(jsonObject2.get("likeNum").getAsString());
                        videoCommonDetailReplyItem.setIsLike(jsonObject2.get("isLike").getAsInt());
                        videoCommonDetailReplyItem.setCreateTime(jsonObject2.get("createTime").getAsString());
                        videoCommonDetailReplyItem.setRecItemType(2002);
                        // Index i + 1 keeps the head at 0 and appends replies in array order,
                        // since the list size is i + 1 at each step.
                        videoCommonDetailReplyItemList.add(i + 1, videoCommonDetailReplyItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoCommonDetailReplyBannerItemData;
    }
}
