/*
 * Describes one downloadable game and converts between that form and the GameInfo record. Three
 * constructors fill it from a GameInfo, OpenLightApp or OpenGameDetail, and each passes the source
 * to the superclass first; newGameInfo goes back the other way. Signatures are held as a list of
 * Sign objects: the GameInfo constructor reads them from JSON, newGameInfo writes them back as
 * JSON, and getSignStr joins them into text. The remaining fields, such as downloadInfo, show,
 * selectStatus and position, are plain state that callers set.
 */
package com.dortabex.center.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.dortabex.center.common.bean.GameInfo;

import java.io.Serializable;
import java.util.List;

public class DownLoadGameEntity extends BaseDownLoadGameEntity implements Serializable {
    /**
     * Protected, like signature, so subclasses can read and set it directly.
     */
    protected String id;
    /**
     * 游戏名称
     */
    private String gameName;
    /**
     * 游戏图标
     */
    private String icon;
    /**
     * 游戏大小
     */
    private String size;
    //游戏简介
    private String synopsis;
    /**
     * 包名
     */
    private String packName;
    /**
     * 签名
     */
    protected String signature;
    /**
     * 版本号
     */
    private String versionName;
    private int versionCode;
    private int cloudFlag;
    /**
     * 支持的外部连接
     */
    private String externalLinks;
    /**
     * 输入模式
     */
    private int injectMode;
    private String createTime;
    private DownloadInfo downloadInfo;
    private boolean show;
    private boolean isReservation;
    private List<TagMap> tagMap;//游戏的类型标签
    private List<String> featureTags;//功能标签
    private OpenLightApp openLightApp;

    /**
     * Selection state as an int; it is 0 until set, and this class does not interpret it.
     */
    private int selectStatus;
    private int position;//本地保存在类型中的位置

    /**
     * Starts empty. getSignStr rebuilds it only when signList has entries; otherwise it returns
     * the last built value or this initial one.
     */
    private String signStr = "";
    private List<Sign> signList;

    public DownLoadGameEntity() {
    }

    /**
     * Copies the matching GameInfo fields one by one; tagMap, featureTags and openLightApp stay
     * null on this path.
     */
    public DownLoadGameEntity(GameInfo gameInfo) {
        super(gameInfo);
        this.id = gameInfo.getId();
        this.gameName = gameInfo.getGamename();
        this.icon = gameInfo.getIconpath();
        this.synopsis = gameInfo.getSynopsis();
        this.size = gameInfo.getSize();
        this.packName = gameInfo.getPackname();
        this.signature = gameInfo.getSignature();
        this.versionName = gameInfo.getVersionname();
        this.versionCode = gameInfo.getVersioncode();
        this.cloudFlag = gameInfo.getCloudflag();
        this.externalLinks = gameInfo.getExternal_links();
        // The TypeToken anonymous subclass keeps the List<Sign> element type at runtime, which a
        // plain List.class would lose to erasure, so Gson builds Sign objects instead of generic
        // maps.
        Gson gson = new Gson();
        signList = gson.fromJson(gameInfo.getSignListJson(), new TypeToken<List<Sign>>() {
        }.getType());
    }

    /**
     * Values this source lacks get fixed defaults: an empty id and external links, signature "0"
     * and cloudFlag 0. Unlike the OpenGameDetail path, this one also keeps the tag lists and the
     * source object itself.
     */
    public DownLoadGameEntity(OpenLightApp detail) {
        super(detail);
        id = "";
        gameName = detail.getName();
        icon = detail.getIconUrl();
        synopsis = detail.getEditorIntro();
        // formatSize is not declared in this class; it turns the source's file size into the text
        // kept in size.
        size = formatSize(detail.getFileSize());
        packName = detail.getPkgName();
        signature = "0";
        versionName = detail.getVersionName();
        versionCode = detail.getVersionCode();
        cloudFlag = 0;
        externalLinks = "";
        tagMap = detail.getTagMap();
        featureTags = detail.getFeatureTags();
        openLightApp = detail;
    }

    /**
     * Uses the same defaults as the OpenLightApp constructor, but tagMap, featureTags and
     * openLightApp are left null.
     */
    public DownLoadGameEntity(OpenGameDetail detail) {
        super(detail);
        id = "";
        gameName = detail.getAppName();
        icon = detail.getIconUrl();
        synopsis = detail.getShortDesc();
        size = formatSize(detail.getFileSize());
        packName = detail.getPkgName();
        signature = "0";
        versionName = detail.getVersionName();
        versionCode = detail.getVersionCode();
        cloudFlag = 0;
        externalLinks = "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public int getInjectMode() {
        return injectMode;
    }

    public void setInjectMode(int injectMode) {
        this.injectMode = injectMode;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }


    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getCloudFlag() {
        return cloudFlag;
    }

    public void setCloudFlag(int cloudFlag) {
        this.cloudFlag = cloudFlag;
    }

    public String getExternalLinks() {
        return externalLinks;
    }

    public void setExternalLinks(String externalLinks) {
        this.externalLinks = externalLinks;
    }


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<Sign> getSignList() {
        return signList;
    }

    public void setSignList(List<Sign> signList) {
        this.signList = signList;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isReservation() {
        return isReservation;
    }

    public void setReservation(boolean reservation) {
        isReservation = reservation;
    }

    public List<TagMap> getTagMap() {
        return tagMap;
    }

    public void setTagMap(List<TagMap> tagMap) {
        this.tagMap = tagMap;
    }

    public List<String> getFeatureTags() {
        return featureTags;
    }

    public void setFeatureTags(List<String> featureTags) {
        this.featureTags = featureTags;
    }

    public OpenLightApp getOpenLightApp() {
        return openLightApp;
    }

    public void setOpenLightApp(OpenLightApp openLightApp) {
        this.openLightApp = openLightApp;
    }

    public int getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSignStr() {
        // Joins the sign names with dots; for example, names "A", "B", "C" give "A.B.C".
        if (signList != null && signList.size() > 0) {
            // rebuild from scratch so repeated calls don't append again
            signStr = "";
            for (int i = 0; i < signList.size(); i++) {
                Sign sign = signList.get(i);
                // The separator test checks the text built so far, not the index, so a leading
                // empty name adds no dot: names "", "B" give "B".
                if (TextUtils.isEmpty(signStr)) {
                    signStr += sign.name;
                } else {
                    signStr += "." + sign.name;
                }
            }
        }
        return signStr;
    }

    /**
     * Builds a new GameInfo from this entity. downloadUrl, gameId and apkSize are not declared
     * here, so they come from the superclass. Tag lists, download state and selection fields are
     * not carried across.
     */
    public GameInfo newGameInfo() {
        GameInfo gameInfo = new GameInfo();
        gameInfo.setId(id);
        gameInfo.setDownloadurl(downloadUrl);
        gameInfo.setGameid(gameId);
        gameInfo.setPackname(packName);
        gameInfo.setSizeNum(apkSize);
        gameInfo.setSize(size);
        gameInfo.setVersionname(versionName);
        gameInfo.setVersioncode(versionCode);
        gameInfo.setSignature(signature);
        gameInfo.setCloudflag(cloudFlag);
        gameInfo.setGamename(gameName);
        gameInfo.setExternal_links(externalLinks);
        gameInfo.setIconpath(icon);
        gameInfo.setSynopsis(synopsis);
        // A null list is stored as an empty string, not as Gson's "null" text. Any non-null list,
        // even an empty one, becomes a JSON array.
        if (signList != null) {
            Gson gson = new Gson();
            gameInfo.setSignListJson(gson.toJson(signList));
        } else {
            gameInfo.setSignListJson("");
        }
        return gameInfo;
    }

    /**
     * As a non-static inner class, each Sign refers to an enclosing entity, and Java serialization
     * of a Sign also writes that entity.
     */
    public class Sign implements Serializable {
        private int id;
        private int type;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
