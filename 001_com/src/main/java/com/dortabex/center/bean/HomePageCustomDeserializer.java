/*
 * Turns a paged home-feed JSON response into a PageItem of HomePageBean rows. deserialize reads
 * the paging numbers from the "data" object, then walks "rows" and picks a parsing path from each
 * row's "type" string. List types get child lists parsed by Gson, types "6" and "7" have their
 * fields copied by hand, and type "8" is parsed whole into a HomePageCardBean. Each helper calls
 * setType, which also fixes the row's view type. Any exception ends parsing and is caught, so the
 * caller gets whatever rows were added before the failure.
 */
package com.dortabex.center.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.bean.PageItemType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomePageCustomDeserializer implements JsonDeserializer<PageItem<HomePageBean>> {

    @Override
    public PageItem<HomePageBean> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Created before the try so that it is still returned when parsing fails partway.
        PageItem<HomePageBean> homePageBean = new PageItem<HomePageBean>();
        String type;
        try {
            PageItemData<HomePageBean> pageItemData = new PageItemData<HomePageBean>();
            homePageBean.setData(pageItemData);
            List<HomePageBean> rowList = new ArrayList<HomePageBean>();
            JsonObject data = json.getAsJsonObject().getAsJsonObject("data");
            // The paging fields are read with getAsInt, so a missing key or a non-numeric value
            // throws and ends parsing before any row is read.
            pageItemData.setCount(data.get("count").getAsInt());
            pageItemData.setPagenum(data.get("pagenum").getAsInt());
            pageItemData.setPage(data.get("page").getAsInt());
            pageItemData.setTotalpage(data.get("totalpage").getAsInt());
            // The result holds this same list object, so rows added later in the loop appear in
            // the result even if a later row throws.
            pageItemData.setRows(rowList);//set the empty List first, then add data to the List
            // One Gson instance is reused for every list parse in the loop.
            Gson gson = new Gson();
            if (data != null) {
                JsonArray rows = data.getAsJsonArray("rows");
                if (rows != null) {
                    for (JsonElement item : rows) {//loop to add item
                        HomePageBean rowItem = new HomePageBean();
                        JsonObject rowJson = item.getAsJsonObject();
                        type = rowJson.get("type").getAsString();//get type which judge the type of the list
                        JsonArray listJson = rowJson.getAsJsonArray("list");
                        // The type string alone picks the path, so a new row type needs a case
                        // here and a mapping in HomePageBean.setType.
                        switch (type) {
                            case "1":
                            case "3":
                            case "10":
                                // Types "1", "3" and "10" share the game-list parse. Only the last
                                // game is flagged, so in a list of 4 games only index 3 gets
                                // setLastItem(true).
                                List<GameInfoList> gameList = gson.fromJson(listJson, new TypeToken<List<GameInfoList>>() {
                                }.getType());//get list gson
                                // A missing "list" key gives null from Gson, so no game is flagged
                                // and null becomes the row's list.
                                if (gameList != null && !gameList.isEmpty()){
                                    GameInfoList gameInfoList = gameList.get(gameList.size() - 1);
                                    gameInfoList.setLastItem(true);
                                }
                                parseResultToBean(rowItem, rowJson, gameList);
                                break;
                            case "2":
                                List<TopicItem> topicList = gson.fromJson(listJson, new TypeToken<List<TopicItem>>() {
                                }.getType());//get list gson
                                parseResultToBean(rowItem, rowJson, topicList);
                                break;
                            // Type "4" rows are still added, but no fields are set, so every value
                            // stays null and the item type keeps its default.
                            case "4":
                                break;
                            // Type "6" has no child list; its content is built from the row's own
                            // fields inside parseResultToBean.
                            case "6":
                                parseResultToBean(rowItem, rowJson, null);
                                break;
                            case "5":
                                List<BottomBannerBean> bottomBannerList = gson.fromJson(listJson, new TypeToken<List<BottomBannerBean>>() {
                                }.getType());//get list gson
                                parseResultToBean(rowItem, rowJson, bottomBannerList);
                                break;
                            case "7" :
                                parseResultToBean2(rowItem, rowJson);
                                break;
                            case "8" :
                                // The fresh rowItem is replaced by a card bean that Gson builds
                                // from the whole row.
                                rowItem = parseResultToCardBean(rowJson, "8");
                                break;
                            default:
                                // continue skips rowList.add, so rows of unknown type are dropped.
                                continue;
                        }
                        rowList.add(rowItem);
                    }//end of for loop
                }
            }//end of if
        } catch (Exception e) {
            // Any missing key or wrong value type in any row lands here and ends the loop; rows
            // already added stay in the result.
            e.printStackTrace();
            Log.i("TYPE_SPECIAL_ITEM7", e.getMessage());
        }
        return homePageBean;
    }

    /**
     * Sets title and type, which also sets the view type. Type "10" additionally needs id and
     * themeImage. The type 6 path builds a ShuoyouDetail from the row's
     * own fields.
     */
    private void parseResultToBean(HomePageBean rowItem, JsonObject rowJson, List<? extends PageItemType> pageItemTypes) {
        rowItem.setTitle(rowJson.get("title").getAsString());
        rowItem.setType(rowJson.get("type").getAsString());
        // The type is read back after setType has stored it. Type "10" rows must carry "id" and
        // "themeImage", or getAsString on the missing element throws.
        if ("10".equals(rowItem.getType())) {
            rowItem.setId(rowJson.get("id").getAsString());
            rowItem.setThemeImage(rowJson.get("themeImage").getAsString());
        }
        if ("6".equals(rowItem.getType())){
            ShuoyouDetail shuoyouDetail = new ShuoyouDetail();
            // The id is read as an int and then turned into a string, so a non-numeric id throws
            // NumberFormatException.
            shuoyouDetail.setId(rowJson.get("id").getAsInt()+"");
            shuoyouDetail.setUrl(rowJson.get("url").getAsString());
            shuoyouDetail.setBackground(rowJson.get("pic").getAsString());
            shuoyouDetail.setPhotopath(rowJson.get("photopath").getAsString());
            shuoyouDetail.setTitle(rowJson.get("title").getAsString());
            shuoyouDetail.setEditname(rowJson.get("username").getAsString());
            // Adds an empty array to the input JSON when "articleList" is absent. The article list
            // then parses as empty instead of failing on the next line.
            if (!rowJson.has("articleList"))
                rowJson.add("articleList",new JsonArray());
            JsonArray shuoyouList = rowJson.get("articleList").getAsJsonArray();
            Gson gson = new Gson();
            List<ShuoyouDetail> shuoyouDetailList = gson.fromJson(shuoyouList, new TypeToken<List<ShuoyouDetail>>() {
            }.getType());

            shuoyouDetail.setArticleList(shuoyouDetailList);
            Log.i("TYPE_SPECIAL_ITEM7", "1");
            rowItem.setShuoyouDetail(shuoyouDetail);
        }
        // For type "6" the caller passes null, so those rows carry no child list.
        rowItem.setList(pageItemTypes);
    }
    /**
     * Builds a type "7" row from the row's own fields: a GameDetailVideo with the video fields,
     * and inside it a GameInfoList. The GameInfoList copies name, id and icon into both setters
     * for each value. Every key read here must be present, since one missing key throws and ends
     * the whole deserialize loop.
     */
    private void parseResultToBean2(HomePageBean rowItem, JsonObject rowJson) {
        rowItem.setTitle(rowJson.get("title").getAsString());
        rowItem.setType(rowJson.get("type").getAsString());
        GameDetailVideo gameDetailVideo = new GameDetailVideo();
        gameDetailVideo.setGameId(rowJson.get("gameId").getAsString());
        gameDetailVideo.setGameName(rowJson.get("gameName").getAsString());
        gameDetailVideo.setDesc(rowJson.get("desc").getAsString());
        gameDetailVideo.setIcon(rowJson.get("icon").getAsString());
        gameDetailVideo.setPic(rowJson.get("pic").getAsString());
        gameDetailVideo.setUrl(rowJson.get("url").getAsString());
        gameDetailVideo.setSource(rowJson.get("source").getAsString());
        gameDetailVideo.setVid(rowJson.get("vid").getAsString());
        GameInfoList gameInfoList = new GameInfoList();
        gameInfoList.setGameName(rowJson.get("gameName").getAsString());
        gameInfoList.setGamename(rowJson.get("gameName").getAsString());
        gameInfoList.setGameId(rowJson.get("gameId").getAsString());
        gameInfoList.setGameid(rowJson.get("gameId").getAsString());
        gameInfoList.setSynopsis(rowJson.get("synopsis").getAsString());
        gameInfoList.setIconpath(rowJson.get("icon").getAsString());
        gameInfoList.setIconPath(rowJson.get("icon").getAsString());
        gameInfoList.setInjectmode(rowJson.get("injectmode").getAsInt());
        gameInfoList.setSize(rowJson.get("size").getAsString());
        // apksize is read as a long and injectmode as an int; the other values here are read as
        // strings.
        gameInfoList.setApksize(rowJson.get("apksize").getAsLong());
        gameInfoList.setDownnum(rowJson.get("downnum").getAsString());
        gameInfoList.setDownloadurl(rowJson.get("downloadurl").getAsString());
        gameInfoList.setPackname(rowJson.get("packname").getAsString());
        gameInfoList.setSignature(rowJson.get("signature").getAsString());
        gameDetailVideo.setGameInfoList(gameInfoList);
        rowItem.setGameDetailVideo(gameDetailVideo);
    }
    /**
     * 转换为HomePageCardBean
     * */
    private HomePageCardBean parseResultToCardBean(JsonObject rowJson, String s) {

        // Gson fills fields by reflection and does not call setType. The explicit setType(s)
        // afterwards is what sets the item type; with s = "8" that gives 2005.
        Gson gson = new Gson();
        HomePageCardBean homePageCardBean = gson.fromJson(rowJson, new TypeToken<HomePageCardBean>() {
        }.getType());
        homePageCardBean.setType(s);
        return homePageCardBean;
    }

}
