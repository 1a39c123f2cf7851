/*
 * Keeps the user's collected items, both games and "shuoyou" details, in one static in-memory list
 * and syncs it with the server. init creates the data directory and, when a stored account name
 * decodes to a non-empty value, fetches the list from the "collect_list" endpoint. A fetch
 * replaces the list only when the server returns at least one row; it then marks the list loaded
 * and posts a CollectionChangeEvent. Callers check membership with the id lookups, and
 * submitCollect posts a one-item change to the "collect" endpoint, passing the result to a
 * CollectCallback.
 */
package com.dortabex.center.business.manager;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.CollectNetDeserializer;
import com.dortabex.center.bean.CollectionUpload;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.network.request.callback.JsonResponseCallback;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CollectionChangeEvent;
import com.dortabex.center.common.bean.CollectItemType;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectManager {

    private static CollectManager instance;
    /**
     * Static, so every caller sees one list holding mixed GameInfoList and ShuoyouDetail entries;
     * fetchCollectList and replaceItems swap in a new list rather than editing it.
     */
    private static List<CollectItemType> items = new ArrayList<>();
    /**
     * Becomes true only after a non-empty fetch or replaceItems; a failed fetch or clear resets
     * it.
     */
    private static boolean loaded;
    public static boolean ready;
    /**
     * Set by init to the path of files/dortabex/data under the app's files directory.
     */
    private String dataDir;
    private Gson gson = new Gson();
    private List<CollectionUpload> uploadList = new ArrayList<>();
    /**
     * One object reused by every submitCollect call; uploadList is cleared and refilled with it
     * each time.
     */
    private CollectionUpload upload = new CollectionUpload();

    /**
     * Receives the BaseResult of the collect request; methods here accept a null callback and then
     * skip it.
     */
    public interface CollectCallback {

        void onSuccess(BaseResult baseResult);

        void onFailure(BaseResult baseResult);
    }

    private CollectManager() {
    }

    /**
     * Creates the single instance lazily on the first call, re-checking under the class lock so
     * two threads racing on that call build only one.
     */
    public static CollectManager getInstance() {
        if (instance == null) {
            synchronized (CollectManager.class) {
                if (instance == null) {
                    instance = new CollectManager();
                }
            }
        }
        return instance;
    }

    /**
     * The directory is created before any load so later file use has a place to go; the mkdirs
     * result is not checked.
     */
    public void init() {
        File base = new File(ZApplication.getAppContext().getFilesDir(), "dortabex");
        File dataDir = new File(base, "data");
        if (!dataDir.exists())
            dataDir.mkdirs();
        this.dataDir = dataDir.getPath();

        loadIfAccountPresent();
    }

    /**
     * Without a stored account name nothing is fetched, so the list stays empty until something
     * else fills it.
     */
    private void loadIfAccountPresent() {
        String accountName = DefaultPrefs.getInstance().getString("key_account_name", "");
        accountName = StringUtils.decode(accountName);
        if (!TextUtils.isEmpty(accountName))
            refresh();
    }

    private void refresh() {
        fetchCollectList();
    }

    /**
     * Writes the static flag, so the value applies to the whole class rather than this instance.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * The Gson round trip builds a separate ShuoyouDetail, so later changes to the caller's object
     * do not reach the stored copy; it is tagged with datatype "2" and put at index 0, newest
     * first. A null detail is ignored.
     */
    public void addDetail(ShuoyouDetail detail) {
        if (detail != null) {
            String json = gson.toJson(detail);
            ShuoyouDetail detail1 = gson.fromJson(json, new TypeToken<ShuoyouDetail>() {
            }.getType());
            detail1.setDatatype("2");
            items.add(0, detail1);
        }
    }

    /**
     * Removes every ShuoyouDetail whose id matches, not just the first, using the iterator so
     * removal during the walk does not throw ConcurrentModificationException. An empty or null id
     * removes nothing.
     */
    public void removeShuoyou(String infoId) {
        if (!TextUtils.isEmpty(infoId)) {
            Iterator<CollectItemType> it = items.iterator();
            while (it.hasNext()) {
                CollectItemType type = it.next();
                if (type instanceof ShuoyouDetail) {
                    if (infoId.equals(((ShuoyouDetail) type).getId())) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Only GameInfoList entries are compared; an empty or null id returns false without scanning.
     */
    public boolean isGameCollected(String gameId) {
        if (!TextUtils.isEmpty(gameId)) {
            for (CollectItemType item : items) {
                if (item instanceof GameInfoList) {
                    if ((gameId).equals(((GameInfoList) item).getGameid())) {
                        return true;    // 按gameId比较
                    }
                }
            }

        }
        return false;
    }

    public boolean isShuoyouCollected(String shuoyouId) {
        if (!TextUtils.isEmpty(shuoyouId)) {
            for (CollectItemType item : items) {
                if (item instanceof ShuoyouDetail) {
                    if ((shuoyouId).equals(((ShuoyouDetail) item).getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * For example gameId "123" and collect 1 give a one-element JSON array holding id 123, status
     * 1 and type 2. Integer.valueOf throws NumberFormatException for a non-numeric or null id
     * before any request is made. The type argument is not stored in the upload; it is sent as a
     * separate request parameter.
     */
    public void submitCollect(String type, String gameId, int collect, final CollectCallback callback) {
        uploadList.clear();
        upload.setId(Integer.valueOf(gameId));
        upload.setStatus(collect);
        upload.setType(2);
        uploadList.add(upload);
        String collectionJson = toJson2(uploadList);
        postCollect(type, collectionJson, callback);
    }

    /**
     * Parameters are positional: device id, app info, then the add flag, then the JSON, so their
     * order must match what the endpoint expects. Cache is off and network is forced so each
     * change really reaches the server.
     */
    private void postCollect(String isAdd, String collectionJson, final CollectCallback callback) {
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId().addAppInfo()
                .addParam(isAdd).addParam(collectionJson);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "collect", paramBuilder);

        new RequestBuilder()
                .setTag("collect")
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build()
                .execute(new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result, boolean fromCache) {
                        if (callback != null)
                            callback.onSuccess(result);
                    }

                    @Override
                    public void onFailed(BaseResult result) {
                        if (callback != null)
                            callback.onFailure(result);
                    }
                });
    }


    /**
     * The two blank parameters keep the account name in its expected third position after device
     * id and app info.
     */
    public void fetchCollectList() {
        String accountName = DefaultPrefs.getInstance().getString("key_account_name", "");
        accountName = StringUtils.decode(accountName);

        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId().addAppInfo()
                .addParam("").addParam("").addParam(accountName);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "collect_list", paramBuilder);

        new RequestBuilder()
                .setTag("collect_list")
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build()
                .execute(new JsonResponseCallback<String>() {
                    @Override
                    public void onSuccess(String result, boolean fromCache) {
                        PageItem<CollectItemType> pageItem = parsePage(result);

                        // An empty or missing row list leaves the previous items and loaded flag
                        // as they were.
                        if (pageItem != null && pageItem.getData() != null && pageItem.getData().getRows() != null
                                && pageItem.getData().getRows().size() > 0) {
                            items = pageItem.getData().getRows();
                            setLoaded(true);
                            // Listeners on the bus learn that the list changed and can redraw.
                            BusProvider.post(new CollectionChangeEvent());
                        }
                    }

                    @Override
                    public void onFailed(String result) {
                        // Only the flag is reset; the items from an earlier load stay in place.
                        loaded = false;
                    }

                });
    }

    /**
     * Stores the given list itself, so a later clear empties the caller's list too; null is
     * ignored.
     */
    public void replaceItems(List<CollectItemType> items) {
        if (items != null) {
            this.items = items;
            setLoaded(true);
        }
    }

    public void clear() {
        items.clear();
        loaded = false;
    }

    @Nullable
    private PageItem<CollectItemType> parsePage(String result) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new TypeToken<PageItem<CollectItemType>>() {
        }.getType(), new CollectNetDeserializer());
        builder.serializeNulls();
        Gson gson = builder.create();
        return gson.fromJson(result, new TypeToken<PageItem<CollectItemType>>() {
        }.getType());
    }

    /**
     * Uses a plain Gson with no adapters, which is enough for the upload beans.
     */
    private String toJson2(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }
}
