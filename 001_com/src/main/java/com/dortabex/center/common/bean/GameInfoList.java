/*
 * Holds one game entry's data as a mutable bean: ids, names, package and download details, version
 * info, tags, banners, forum region info and several display flags, each reached through a plain
 * getter/setter pair. An instance is made either empty by the no-arg constructor, which tags it
 * with item type 2002, or from a core set of download fields. Five nested holder types for
 * promoted entries, related posts, tags, region info and banners travel inside it, and all of them
 * implement Serializable. equals and hashCode use gameid alone, so collections treat two entries
 * with the same gameid as one item. getInjectmode is the only accessor that changes the value it
 * returns.
 */
package com.dortabex.center.common.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * As both a CollectItemType subclass and a PageItemType, one instance can be handed to code that
 * expects either type. Java serialization writes every non-transient field, so the runtime types
 * of videoInfo and of the list elements must also be serializable, or writeObject throws
 * NotSerializableException.
 */
public class GameInfoList extends CollectItemType implements PageItemType, Serializable {
    private int viewType;


    /**
     * Reads isLocalGame, which is declared further down next to videoInfo and img_type; where a
     * field is declared in the class has no effect on behavior.
     */
    public boolean isLocalGame() {
        return isLocalGame;
    }

    public void setLocalGame(boolean localGame) {
        isLocalGame = localGame;
    }

    public String getImg_type() {
        return img_type;
    }

    public void setImg_type(String img_type) {
        this.img_type = img_type;
    }

    /**
     * These three fields back the accessors just above. Neither constructor sets them, so they
     * stay null or false until a setter runs.
     */
    private VideoInfo videoInfo;
    private boolean isLocalGame;
    private String img_type;

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Starts true on every instance, unlike the other booleans here, which start false. A newly
     * built entry therefore counts as selected until setSelect(false) is called.
     */
    private boolean select = true;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * 外部链接
     */
    private String external_links;

    public String getExternal_links() {
        return external_links;
    }

    public void setExternal_links(String external_links) {
        this.external_links = external_links;
    }

    /**
     * Kept as an int flag, not a boolean, and passed through the accessors unchanged.
     */
    private int isShelves;

    public int getIsShelves() {
        return isShelves;
    }

    public void setIsShelves(int isShelves) {
        this.isShelves = isShelves;
    }

    /**
     * 修复标识
     */
    private int repairflag;
    private String repairname;

    public String getRepairname() {
        return repairname;
    }

    public void setRepairname(String repairname) {
        this.repairname = repairname;
    }

    /**
     * 评论数
     */
    private int commentnum;
    /**
     * 语言
     */
    private String lang;
    /**
     * 是否有礼包
     */
    private String giftflag;


    /**
     * 标签数组
     */
    private List<SignArr> signArr;

    public List<SignArr> getSignArr() {
        return signArr;
    }

    public void setSignArr(List<SignArr> signArr) {
        this.signArr = signArr;
    }

    /**
     * 游戏背景图
     */
    private String banner;
    /**
     * addTime, instanllTime and launchTime are raw longs with no unit conversion in this class.
     * Neither constructor assigns them, so each reads 0 until its setter is called.
     */
    private long addTime;

    /**
     * isLastItem and notFromPhone are standalone flags that default to false; nothing in this
     * class derives them from other fields.
     */
    private boolean isLastItem;

    private boolean notFromPhone;

    public boolean isNotFromPhone() {
        return notFromPhone;
    }

    public void setNotFromPhone(boolean notFromPhone) {
        this.notFromPhone = notFromPhone;
    }

    /**
     * 首次检测到可玩的时间
     */
    private long instanllTime;

    /**
     * 最后启动的时间
     */
    private long launchTime;


    /**
     * 签名
     */
    private String signature;

    /**
     * 是否显示切换按钮
     */
    private String isShowChangeBtn;

    // 游戏的扩展包
    private List<GameInfo> extend_pack;

    private List<SayGame> sayGame;

    /**
     * 数据包
     */
    private List<ObbFilePath> datapack;

    private String gameTips;

    /**
     * Three id-like fields exist side by side: id, gameid and gameId, the last declared near
     * getGameId. They are independent, so setGameid does not change getGameId and the reverse also
     * holds. Only gameid takes part in equals and hashCode.
     */
    private String id;
    // 游戏id
    private String gameid;
    private String downnum;
    /**
     * 包名
     */
    private String packname;
    /**
     * 下载地址
     */
    private String downloadurl;
    private List<RegionPost> regionPost;
    /**
     * 游戏名称
     */
    private String gamename;
    /**
     * 游戏描述
     */
    private String descript;
    /**
     * 图标
     */
    private String iconpath;
    // 大小
    private String size;
    /**
     * apksize is numeric while size is text. The constructor takes both as separate arguments and
     * never derives one from the other.
     */
    private long apksize;
    private String starnum;
    // 分类id
    private int type;
    private String typename;
    // 类型标题id
    private int gflag;
    private String gflagname;
    /**
     * 注入模式
     */
    private int injectmode;
    /**
     * 简介
     */
    private String synopsis;
    /**
     * 版本号
     */
    private int versioncode;
    /**
     * 版本名
     */
    private String versionname;
    /**
     * iconPath is a separate field from iconpath: getIconPath and getIconpath read different
     * fields. The argument constructor fills both from the same argument, but each setter changes
     * only its own field.
     */
    private String iconPath;
    private List<BannerBean> bannerList;
    private String gameTime;

    private int cloudflag;

    private String compatible;
    /**
     * 游戏启动方式
     */
    private int opengametype;

    private String typeTargetPath;
    private String agent;

    public String getCompatible() {
        return compatible;
    }

    public void setCompatible(String compatible) {
        this.compatible = compatible;
    }

    private int handleflag;

    public List<ObbFilePath> getDatapack() {
        return datapack;
    }

    public void setDatapack(List<ObbFilePath> datapack) {
        this.datapack = datapack;
    }

    public long getApksize() {
        return apksize;
    }

    public void setApksize(long apksize) {
        this.apksize = apksize;
    }


    public String getGameTime() {
        return gameTime;
    }

    public void setGameTime(String gameTime) {
        this.gameTime = gameTime;
    }


    public String getGiftflag() {
        return giftflag;
    }

    public void setGiftflag(String giftflag) {
        this.giftflag = giftflag;
    }


    /**
     * Builds an entry from its core download fields. Unlike the no-arg constructor it does not
     * call setRecItemType, so the item type stays whatever the CollectItemType constructor leaves.
     * Fields not passed in keep their defaults, and select is still true.
     */
    public GameInfoList(String id, String gameid, String gamename,
                        String synopsis, String iconpath, int injectmode, String icon, String size, long apksize, String downnum, String packname,
                        String downloadurl) {
        super();
        this.id = id;
        this.gameid = gameid;
        this.gamename = gamename;
        this.synopsis = synopsis;
        // Both icon fields get the iconpath argument, so getIconPath and getIconpath agree right
        // after this constructor returns.
        this.iconPath = iconpath;
        this.injectmode = injectmode;
        this.iconpath = iconpath;
        this.size = size;
        this.apksize = apksize;
        this.downnum = downnum;
        this.packname = packname;
        this.downloadurl = downloadurl;
    }

    public int getRepairflag() {
        return repairflag;
    }

    public void setRepairflag(int repairflag) {
        this.repairflag = repairflag;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Tags the new instance with item type 2002 through the inherited setter; this is the only
     * place in the class that sets that value.
     */
    public GameInfoList() {
        setRecItemType(2002);
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTypeTargetPath() {
        return typeTargetPath;
    }

    public void setTypeTargetPath(String typeTargetPath) {
        this.typeTargetPath = typeTargetPath;
    }

    public int getOpengametype() {
        return opengametype;
    }

    public void setOpengametype(int opengametype) {
        this.opengametype = opengametype;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public int getHandleflag() {
        return handleflag;
    }

    public void setHandleflag(int handleflag) {
        this.handleflag = handleflag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getStarnum() {
        return starnum;
    }

    public void setStarnum(String starnum) {
        this.starnum = starnum;
    }

    public String getDownnum() {
        return downnum;
    }

    public void setDownnum(String downnum) {
        this.downnum = downnum;
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getGflagname() {
        return gflagname;
    }

    public void setGflagname(String gflagname) {
        this.gflagname = gflagname;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public int getGflag() {
        return gflag;
    }

    public void setGflag(int gflag) {
        this.gflag = gflag;
    }

    public int getCloudflag() {
        return cloudflag;
    }

    public void setCloudflag(int cloudflag) {
        this.cloudflag = cloudflag;
    }

    public boolean isShowBottomLine() {
        return isShowBottomLine;
    }

    /**
     * Only stores the flag; the class never sets it from anything else, so it stays false until
     * this setter is called.
     */
    public void setShowBottomLine(boolean showBottomLine) {
        isShowBottomLine = showBottomLine;
    }


    /**
     * 底部是否显示分隔线
     */
    private boolean isShowBottomLine;

    public List<GameInfo> getExtend_pack() {
        return extend_pack;
    }

    public void setExtend_pack(List<GameInfo> extend_pack) {
        this.extend_pack = extend_pack;
    }


    /**
     * Treats 0, the int default when the field was never set or was set to 0, as mode 1. For
     * example, a stored 0 returns 1 and a stored 2 returns 2; negative values pass through
     * unchanged. setInjectmode stores the raw value, so after setInjectmode(0) the getter still
     * returns 1.
     */
    public int getInjectmode() {
        return injectmode == 0 ? 1 : injectmode;
    }

    public void setInjectmode(int injectmode) {
        this.injectmode = injectmode;
    }

    public List<SayGame> getSayGame() {
        return sayGame;
    }

    public void setSayGame(List<SayGame> sayGame) {
        this.sayGame = sayGame;
    }

    /**
     * A static nested class, so it holds no reference to an outer entry and can be created and
     * serialized on its own. It is the element type of sayGame.
     */
    public static class SayGame implements Serializable {
        private String id;
        private String title;
        private String photopath;
        private String background;
        private String url;
        private String desc;
        private String author;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPhotopath() {
            return photopath;
        }

        public void setPhotopath(String photopath) {
            this.photopath = photopath;
        }

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }
    }

    public String getGameTips() {
        return gameTips;
    }

    public void setGameTips(String gameTips) {
        this.gameTips = gameTips;
    }

    public long getInstanllTime() {
        return instanllTime;
    }

    public void setInstanllTime(long instanllTime) {
        this.instanllTime = instanllTime;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * 圈子Id
     */
    private String bbsRegion;


    public String getBbsRegion() {
        return bbsRegion;
    }

    public void setBbsRegion(String bbsRegion) {
        this.bbsRegion = bbsRegion;
    }

    private String bbsRegionName;

    public String getBbsRegionName() {
        return bbsRegionName;
    }

    public void setBbsRegionName(String bbsRegionName) {
        this.bbsRegionName = bbsRegionName;
    }

    private String bbsRegionId;

    public String getBbsRegionId() {
        return bbsRegionId;
    }

    public void setBbsRegionId(String bbsRegionId) {
        this.bbsRegionId = bbsRegionId;
    }

    /**
     * Writes gameId, not gameid. equals and hashCode ignore this field, so changing it does not
     * affect identity.
     */
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    private String gameId;

    /**
     * gameName is kept apart from gamename; each has its own accessors, and neither constructor
     * sets gameName.
     */
    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameName() {
        return gameName;
    }

    private String gameName;

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconPath() {
        return iconPath;
    }


    public void setRegionPost(List<RegionPost> regionPost) {
        this.regionPost = regionPost;
    }

    public List<RegionPost> getRegionPost() {
        return regionPost;
    }

    //每个帖子的url 和名字

    public class RegionPost implements Serializable {
        /**
         * RegionPost is a non-static inner class, so each instance keeps a hidden reference to the
         * GameInfoList that created it. Serializing a RegionPost therefore also writes that
         * enclosing entry, and creating one needs an outer instance, as in outer.new RegionPost().
         */
        public String url;
        public String postName;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPostName() {
            return postName;
        }

        public void setPostName(String postName) {
            this.postName = postName;
        }
    }

    /**
     * The element type of signArr. As a non-static inner class it also holds a reference to its
     * enclosing entry. Its fields are public and also have accessors; both ways read and write the
     * same values.
     */
    public class SignArr implements Serializable {
        public String id;
        public String name;
        public String type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * 圈子
     */
    public RegionInfo getBbsRegionInfo() {
        return bbsRegionInfo;
    }

    public void setBbsRegionInfo(RegionInfo bbsRegionInfo) {
        this.bbsRegionInfo = bbsRegionInfo;
    }

    private RegionInfo bbsRegionInfo;

    /**
     * The type of bbsRegionInfo, and a non-static inner class like SignArr. isFollow is an int
     * flag that is stored and returned unchanged.
     */
    public class RegionInfo implements Serializable {
        public String regionId;
        public String regionName;
        public int isFollow;

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(int isFollow) {
            this.isFollow = isFollow;
        }


    }


    public boolean isLastItem() {
        return isLastItem;
    }

    public void setLastItem(boolean lastItem) {
        isLastItem = lastItem;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getIsShowChangeBtn() {
        return isShowChangeBtn;
    }

    public void setIsShowChangeBtn(String isShowChangeBtn) {
        this.isShowChangeBtn = isShowChangeBtn;
    }


    /**
     * A static nested class and the element type of bannerList. The no-arg constructor leaves
     * every field null or 0, while the six-argument one fills the fields in declaration order.
     */
    public static class BannerBean implements Serializable {

        private int id;
        private String bannerName;
        private String imgUrl;
        private String actionType;
        private String action;
        private String memo;

        public BannerBean() {
        }

        public BannerBean(int id, String bannerName, String imgUrl, String actionType, String action, String memo) {
            this.id = id;
            this.bannerName = bannerName;
            this.imgUrl = imgUrl;
            this.actionType = actionType;
            this.action = action;
            this.memo = memo;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getBannerName() {
            return bannerName;
        }

        public void setBannerName(String bannerName) {
            this.bannerName = bannerName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }
    }

    public List<BannerBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerBean> bannerList) {
        this.bannerList = bannerList;
    }

    /**
     * Equality rests on gameid alone, so two entries with the same gameid are equal even if every
     * other field differs. Because the check compares getClass(), a subclass instance never equals
     * a plain GameInfoList. TextUtils.equals treats two null gameids as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameInfoList that = (GameInfoList) o;

        return TextUtils.equals(gameid, that.gameid);
    }

    @Override
    public int hashCode() {
        // A null or empty gameid maps to the hash of one fixed string, so equal objects (two
        // nulls, or two empties) get equal hashes. For example, gameid "42" hashes as
        // "42".hashCode(). gameid can change, and changing it while the entry is in a HashSet or
        // is a HashMap key leaves the entry in the wrong bucket.
        if (TextUtils.isEmpty(gameid)) return "000000".hashCode();
        else return gameid.hashCode();
    }
}
