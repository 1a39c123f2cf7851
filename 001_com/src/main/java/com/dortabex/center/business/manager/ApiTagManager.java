/*
 * Holds a fixed list of API log tags and a selection of them, which is stored as a JSON string
 * list under the "atcList" preference key. The constructor reads the stored selection first;
 * initTags then fills the tag list and builds one LogTagEntity per tag, flagged by whether that
 * tag was selected at that moment. addAtc and removeAtc each re-read the stored list, change it,
 * and write it back, and hasAtcEntry also reads storage on every call. getLogTags and
 * getSelectedTags return the in-memory lists.
 */
package com.dortabex.center.business.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.bean.LogTagEntity;
import com.dortabex.center.common.prefs.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ApiTagManager {
    
    /**
     * Pairs a display label with the tag value it describes.
     */
    public static class ApiTag {
        private String tagName;
        private String tagValue;

        public ApiTag(String tagName, String tagValue) {
            this.tagName = tagName;
            this.tagValue = tagValue;
        }
    }

    private static volatile ApiTagManager instance;
    /**
     * atc接口日志
     */
    private List<String> tags;
    /**
     * Labeled entries for the first fourteen tags, added in the same order as those tags appear in
     * tags.
     */
    private List<ApiTag> tagEntries;
    /**
     * One entry per tag in tags order, each flagged with whether the tag was selected when the
     * manager was built.
     */
    private List<LogTagEntity> logTags;
    /**
     * Starts as the stored list, or as an empty list when nothing valid is stored; addAtc replaces
     * it with the freshly loaded list.
     */
    private List<String> selectedTags;

    private ApiTagManager() {
        tags = new ArrayList<>();
        tagEntries = new ArrayList<>();
        logTags = new ArrayList<>();
        // Must run before initTags, which reads selectedTags to set each entry's flag.
        selectedTags = loadAtcList();
        initTags();
    }

    private void initTags() {
        // Each labeled tag is added to both lists one after the other, so the labels follow the
        // same order as the first fourteen tags.
        tags.add("activate");
        tagEntries.add(new ApiTag("激活接口", "activate"));

        tags.add("keymapping2");
        tagEntries.add(new ApiTag("手柄推荐建文接口", "keymapping2"));

        tags.add("config");
        tagEntries.add(new ApiTag("首页轮播接口", "config"));

        tags.add("custompage");
        tagEntries.add(new ApiTag("首页接口", "custompage"));

        tags.add("gameRank");
        tagEntries.add(new ApiTag("游戏排行", "gameRank"));

        tags.add("gamelist");
        tagEntries.add(new ApiTag("游戏列表", "gamelist"));

        tags.add("handleinfo");
        tagEntries.add(new ApiTag("手柄教程", "handleinfo"));

        tags.add("gametype");
        tagEntries.add(new ApiTag("游戏分类", "gametype"));

        tags.add("commentop");
        tagEntries.add(new ApiTag("评论/评论回复", "commentop"));

        tags.add("commentreply");
        tagEntries.add(new ApiTag("评论回复", "commentreply"));

        tags.add("commentlist");
        tagEntries.add(new ApiTag("评论列表", "commentlist"));

        tags.add("feedbackmanage");
        tagEntries.add(new ApiTag("常见反馈列表", "feedbackmanage"));

        tags.add("feedbacklist");
        tagEntries.add(new ApiTag("反馈列表", "feedbacklist"));

        tags.add("faq");
        tagEntries.add(new ApiTag("FAQ", "faq"));

        // From here on, tags go only into tags and get no label entry.
        tags.add("feedback");
        tags.add("specialModel");
        tags.add("feedbackstyle");
        tags.add("sendcode");
        tags.add("findpwd");
        tags.add("gameinfo");
        tags.add("giftlist");
        tags.add("giftrec");
        tags.add("handlelist");
        tags.add("login");
        tags.add("thirdlogin");
        tags.add("gamematch");
        tags.add("gamePack");
        tags.add("gameupdate");
        tags.add("gameupdate1");
        tags.add("edituser");
        tags.add("editpwd");
        tags.add("bind");
        tags.add("register");
        tags.add("searchkey");
        tags.add("contentsubject");
        tags.add("subjectinfo");
        tags.add("subjectlist");
        tags.add("getappinfo");
        tags.add("mapping");
        tags.add("keymapping");
        tags.add("keyMouseMap");
        tags.add("keymapExkey");
        tags.add("officialGame");
        tags.add("handleupgrade");
        tags.add("userkey");
        tags.add("userKeyEXKey");
        tags.add("userKeyMouseKey");
        tags.add("downClick");
        tags.add("downFinish");
        tags.add("deviceJump");
        tags.add("activityShare");
        tags.add("phoneCourse");
        tags.add("activationTutorial");
        tags.add("getGameId");
        tags.add("handleConn");
        tags.add("activityWindow");
        tags.add("gamePush");
        tags.add("keyArea");
        tags.add("gameModel");
        tags.add("videoTagList");
        tags.add("videoAbout");
        tags.add("videoDetail");
        tags.add("videoLike");
        tags.add("getGradInfo");
        tags.add("updateGradNum");
        tags.add("videoCommentList");
        tags.add("videoComment");
        tags.add("videoCommentReply");
        tags.add("videoCommentReport");
        tags.add("videoRecord");
        tags.add("videoList");
        tags.add("gameDesc");
        tags.add("handleUpgradeStat");
        tags.add("yzAccessToken");
        tags.add("yzLogin");
        tags.add("yzLogout");
        tags.add("logUpload");
        tags.add("gameTime");
        tags.add("shopInfo");
        tags.add("helpList");
        tags.add("handleHelp");
        tags.add("bbsUpload");
        tags.add("gameSearch");
        tags.add("bbsGetRegion");
        tags.add("messageList");
        tags.add("bbsPost");
        tags.add("bbsIndex");
        tags.add("bbsRegionList");
        tags.add("bbsRegion");
        tags.add("gameAllType");
        tags.add("gameCommonList");
        tags.add("bbsIndexFollow");
        tags.add("gameToFollowRegion");
        tags.add("association");
        tags.add("alertPage");
        tags.add("aboutGameList");
        tags.add("getBTCoin");
        tags.add("gameUserProp");
        tags.add("bbsWxBind");
        tags.add("bbsIndexRegion");
        tags.add("pu###");
        // loadAtcList returns null when nothing is stored or the JSON cannot be read. An empty
        // list here lets the contains calls below and later addAtc calls work without a null
        // check.
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        for (int i = 0; i < tags.size(); ++i) {
            String atcTag = tags.get(i);
            // For example, if storage holds ["login"], the login entry is flagged true and every
            // other entry false.
            logTags.add(new LogTagEntity(atcTag, selectedTags.contains(atcTag)));
        }
    }


    public static ApiTagManager getInstance() {
        if (instance == null) {
            synchronized (ApiTagManager.class) {
                if (instance == null) {
                    instance = new ApiTagManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads storage rather than selectedTags, so it reflects removeAtc; it returns false when
     * nothing valid is stored.
     */
    public boolean hasAtcEntry(String entryName) {
        List<String> atcList = loadAtcList();
        return atcList != null && atcList.contains(entryName);
    }

    public void addAtc(String entryName) {
        List<String> atcList = loadAtcList();
        // When storage is empty or unreadable, the current in-memory list is kept and extended
        // instead.
        if (atcList != null) {
            selectedTags = atcList;
        }
        // Removing and then re-adding keeps the tag once and moves it to the end, so [a, b] plus a
        // becomes [b, a].
        if (selectedTags.contains(entryName)) {
            selectedTags.remove(entryName);
        }
        selectedTags.add(entryName);
        String json = new Gson().toJson(selectedTags);
        PreferenceManager.getInstance().putString("atcList", json);
    }

    public void removeAtc(String entryName) {
        List<String> atcList = loadAtcList();
        // When nothing valid is stored, nothing is written. selectedTags in memory is never
        // touched here, so getSelectedTags can still list a removed tag.
        if (atcList != null) {
            if (atcList.contains(entryName)) {
                atcList.remove(entryName);
            }
            String json = new Gson().toJson(atcList);
            PreferenceManager.getInstance().putString("atcList", json);
        }
    }

    /**
     * Each call parses a new list from the stored JSON. Parse errors are swallowed and give null,
     * as does an empty stored value.
     */
    public List<String> loadAtcList() {
        String atcStr = PreferenceManager.getInstance().getString("atcList", "");
        if (!TextUtils.isEmpty(atcStr)) {
            try {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                return new Gson().fromJson(atcStr, type);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Returns the internal list itself; its flags are set once at construction and are not changed
     * by addAtc or removeAtc.
     */
    public List<LogTagEntity> getLogTags() {
        return logTags;
    }

    public List<String> getSelectedTags() {
        return selectedTags;
    }
}
