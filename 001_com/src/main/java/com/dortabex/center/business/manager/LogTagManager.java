/*
 * Holds the fixed list of API action names that can be picked for logging, and records which of
 * them are picked. The picked names are a JSON string list in DefaultPrefs under "atcList":
 * loadSelected reads it, addSelected and removeSelected rewrite it, and isSelected checks it fresh
 * on every call. At construction the stored list is loaded first, and then the action names are
 * registered. Each name becomes a LogTagEntity, marked selected if it was in that list.
 */
package com.dortabex.center.business.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.bean.LogTagEntity;
import com.dortabex.center.common.prefs.DefaultPrefs;

import java.util.ArrayList;
import java.util.List;

public class LogTagManager {
    private static LogTagManager instance;

    /**
     * Every action name in registration order; this list drives the LogTagEntity list.
     */
    private List<String> tagNames = new ArrayList<>();

    /**
     * Pairs of display label and action name, kept only for the first group of names registered in
     * initTags.
     */
    private List<TagItem> tagItems = new ArrayList<>();

    /**
     * Built once in initTags from tagNames. Each entity's selected flag is the state at
     * construction, and addSelected and removeSelected do not change it.
     */
    private List<LogTagEntity> logTags = new ArrayList<>();

    /**
     * The list last read from prefs, or a new empty list when nothing was stored. addSelected
     * replaces it.
     */
    private List<String> selectedTags;

    public static class TagItem {
        private String name;
        private String tag;

        public TagItem(String name, String tag) {
            this.name = name;
            this.tag = tag;
        }
    }

    private LogTagManager() {
        // Must run before initTags, which reads selectedTags to mark each entity.
        selectedTags = loadSelected();
        initTags();
    }

    private void initTags() {
        tagNames.add("activate");
        tagItems.add(new TagItem("激活接口", "activate"));
        tagNames.add("keymapping2");
        tagItems.add(new TagItem("手柄推荐建文接口", "keymapping2"));
        tagNames.add("config");
        tagItems.add(new TagItem("首页轮播接口", "config"));
        tagNames.add("custompage");
        tagItems.add(new TagItem("首页接口", "custompage"));
        tagNames.add("gameRank");
        tagItems.add(new TagItem("游戏排行", "gameRank"));
        tagNames.add("gamelist");
        tagItems.add(new TagItem("游戏列表", "gamelist"));
        tagNames.add("handleinfo");
        tagItems.add(new TagItem("手柄教程", "handleinfo"));
        tagNames.add("gametype");
        tagItems.add(new TagItem("游戏分类", "gametype"));
        tagNames.add("commentop");
        tagItems.add(new TagItem("评论/评论回复", "commentop"));
        tagNames.add("commentreply");
        tagItems.add(new TagItem("评论回复", "commentreply"));
        tagNames.add("commentlist");
        tagItems.add(new TagItem("评论列表", "commentlist"));
        tagNames.add("feedbackmanage");
        tagItems.add(new TagItem("常见反馈列表", "feedbackmanage"));
        tagNames.add("feedbacklist");
        tagItems.add(new TagItem("反馈列表", "feedbacklist"));
        tagNames.add("faq");
        tagItems.add(new TagItem("FAQ", "faq"));

        // From here on, names are added to tagNames only, with no TagItem label.
        tagNames.add("feedback");
        tagNames.add("specialModel");
        tagNames.add("feedbackstyle");
        tagNames.add("sendcode");
        tagNames.add("findpwd");
        tagNames.add("gameinfo");
        tagNames.add("giftlist");
        tagNames.add("giftrec");
        tagNames.add("handlelist");
        tagNames.add("login");
        tagNames.add("thirdlogin");
        tagNames.add("gamematch");
        tagNames.add("gamePack");
        tagNames.add("gameupdate");
        tagNames.add("gameupdate1");
        tagNames.add("edituser");
        tagNames.add("editpwd");
        tagNames.add("bind");
        tagNames.add("register");
        tagNames.add("searchkey");
        tagNames.add("contentsubject");
        tagNames.add("subjectinfo");
        tagNames.add("subjectlist");
        tagNames.add("getappinfo");
        tagNames.add("mapping");
        tagNames.add("keymapping");
        tagNames.add("keyMouseMap");
        tagNames.add("keymapExkey");
        tagNames.add("officialGame");
        tagNames.add("handleupgrade");
        tagNames.add("userkey");
        tagNames.add("userKeyEXKey");
        tagNames.add("userKeyMouseKey");
        tagNames.add("downClick");
        tagNames.add("downFinish");
        tagNames.add("deviceJump");
        tagNames.add("activityShare");
        tagNames.add("phoneCourse");
        tagNames.add("activationTutorial");
        tagNames.add("getGameId");
        tagNames.add("handleConn");
        tagNames.add("activityWindow");
        tagNames.add("gamePush");
        tagNames.add("keyArea");
        tagNames.add("gameModel");
        tagNames.add("videoTagList");
        tagNames.add("videoAbout");
        tagNames.add("videoDetail");
        tagNames.add("videoLike");
        tagNames.add("getGradInfo");
        tagNames.add("updateGradNum");
        tagNames.add("videoCommentList");
        tagNames.add("videoComment");
        tagNames.add("videoCommentReply");
        tagNames.add("videoCommentReport");
        tagNames.add("videoRecord");
        tagNames.add("videoList");
        tagNames.add("gameDesc");
        tagNames.add("handleUpgradeStat");
        tagNames.add("yzAccessToken");
        tagNames.add("yzLogin");
        tagNames.add("yzLogout");
        tagNames.add("logUpload");
        tagNames.add("gameTime");
        tagNames.add("shopInfo");
        tagNames.add("helpList");
        tagNames.add("handleHelp");
        tagNames.add("bbsUpload");
        tagNames.add("gameSearch");
        tagNames.add("bbsGetRegion");
        tagNames.add("messageList");
        tagNames.add("bbsPost");
        tagNames.add("bbsIndex");
        tagNames.add("bbsRegionList");
        tagNames.add("bbsRegion");
        tagNames.add("gameAllType");
        tagNames.add("gameCommonList");
        tagNames.add("bbsIndexFollow");
        tagNames.add("gameToFollowRegion");
        tagNames.add("association");
        tagNames.add("alertPage");
        tagNames.add("aboutGameList");
        tagNames.add("getBTCoin");
        tagNames.add("gameUserProp");
        tagNames.add("bbsWxBind");
        tagNames.add("bbsIndexRegion");
        tagNames.add("pu###");

        // Null when prefs held nothing or unparseable JSON. It is replaced by an empty list, so
        // the contains check below and later add calls have a list to work on.
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }

        for (int i = 0; i < tagNames.size(); i++) {
            String pName = tagNames.get(i);
            boolean selected = selectedTags.contains(pName);
            // The selection is copied into each entity at this point. With ["login"] stored, the
            // "login" entity starts selected and all others do not.
            logTags.add(new LogTagEntity(pName, selected));
        }
    }

    public static LogTagManager getInstance() {
        if (instance == null) {
            synchronized (LogTagManager.class) {
                if (instance == null) {
                    instance = new LogTagManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads prefs on each call, so it reflects addSelected and removeSelected at once, unlike the
     * flags in getLogTags.
     */
    public boolean isSelected(String tag) {
        List<String> tags = loadSelected();
        return tags != null && tags.contains(tag);
    }

    /**
     * Moves the tag to the end of the stored list without duplicating it, so ["a","b"] plus "a"
     * gives ["b","a"], and then saves the list. If prefs hold nothing valid, the in-memory list is
     * used as the base, so a first add stores a one-item list.
     */
    public void addSelected(String tag) {
        List<String> tags = loadSelected();
        if (tags != null) {
            selectedTags = tags;
        }
        if (selectedTags.contains(tag)) {
            selectedTags.remove(tag);
        }
        selectedTags.add(tag);
        String json = new Gson().toJson(selectedTags);
        DefaultPrefs.getInstance().putString("atcList", json);
    }

    /**
     * Removes one occurrence from the stored list and saves it; with nothing stored, nothing is
     * written. Only prefs change here, and selectedTags keeps its old contents.
     */
    public void removeSelected(String tag) {
        List<String> tags = loadSelected();
        if (tags != null) {
            if (tags.contains(tag)) {
                tags.remove(tag);
            }
            String json = new Gson().toJson(tags);
            DefaultPrefs.getInstance().putString("atcList", json);
        }
    }

    /**
     * Returns null, not an empty list, when the key is missing, empty or not valid JSON. Parse
     * errors are swallowed.
     */
    public List<String> loadSelected() {
        String json = DefaultPrefs.getInstance().getString("atcList", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Returns the internal list itself, so callers share its entities.
     */
    public List<LogTagEntity> getLogTags() {
        return logTags;
    }

    /**
     * Also the internal list. After addSelected it is the list last read from prefs.
     */
    public List<String> getSelectedTags() {
        return selectedTags;
    }
}
