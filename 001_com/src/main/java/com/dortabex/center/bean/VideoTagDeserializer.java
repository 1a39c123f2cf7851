/*
 * Custom Gson deserializer that turns a paged JSON response into a PageItem of VideoDetailBean
 * rows. It always builds the page item with its data holder and a row list attached, then fills
 * the four page counters and the rows from the "data" object when that object is present. Each row
 * is converted on its own by a plain Gson instance.
 */
package com.dortabex.center.bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoTagDeserializer implements JsonDeserializer<PageItem<VideoDetailBean>> {

    @Override
    public PageItem<VideoDetailBean> deserialize(JsonElement json,
                                                 Type typeOfT,
                                                 JsonDeserializationContext context) {

        // The page item, its data holder and the row list are created before reading any JSON, so
        // a response without "data" still yields a non-null page with zero counters and an empty
        // row list.
        PageItem<VideoDetailBean> pageItem = new PageItem<VideoDetailBean>();
        PageItemData<VideoDetailBean> pageItemData = new PageItemData<VideoDetailBean>();

        pageItem.setData(pageItemData);


        // Throws IllegalStateException if the top-level element is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();

        // Null when the key is absent; a "data" value that is not an object makes this throw
        // instead.
        JsonObject dataObj = jsonObject.getAsJsonObject("data");

        // When the data object is present, all four count keys are required. A missing one
        // throws here.
        if (dataObj != null) {
            pageItemData.setCount(dataObj.get("count").getAsInt());
            pageItemData.setPagenum(dataObj.get("pagenum").getAsInt());
            pageItemData.setPage(dataObj.get("page").getAsInt());
            pageItemData.setTotalpage(dataObj.get("totalpage").getAsInt());
        }
        // Attached before any rows are parsed, so rows added below appear in the data holder
        // through this same list.
        final List<VideoDetailBean> videoDetailBeanList = new ArrayList<>();
        pageItemData.setRows(videoDetailBeanList);

        Gson gson = new Gson();
        if (null != dataObj) {
            // A missing "rows" key leaves the list empty while the counters above are still set.
            JsonArray rowsArr = dataObj.getAsJsonArray("rows");

            if (null != rowsArr) {
                for (JsonElement jsonElement : rowsArr) {
                    // A new default Gson is used rather than the deserialization context, so type
                    // adapters registered on the outer Gson do not apply to the row objects.
                    VideoDetailBean item = gson.fromJson(jsonElement, new TypeToken<VideoDetailBean>() {
                    }.getType());
                    videoDetailBeanList.add(item);
                }
            }
        }
        return pageItem;
    }

}
