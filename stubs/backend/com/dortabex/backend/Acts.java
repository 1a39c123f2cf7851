// Part of the plain replacement of the app's backend (see Backend): what each act and open-API path does.
package com.dortabex.backend;

import com.dortabex.center.common.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * The acts, table-driven: each line of {@link #ACTS} names an act, a handler and a table, then its
 * options. Params are the positional values the app joins into the token (0 is mostly the device id).
 * <pre>
 * handlers  page rows list count one obj   reads (page: rows+count/page/pagenum/hasNext/totalpage)
 *           add log set del mark           writes (log is add answering {}); the rest are named below
 * params    field:i  field:ib (Base64)  field:if (a Base64 picture, kept as an upload: its URL; a JSON list of them: the list of URLs)  field:=const
 *           values that add/set store (empty ones are skipped;
 *           *:i takes the fields of a JSON object)
 * filters   f=field:i (equal, skipped when empty or 0)  e=field:i (equal)  q=field|field:i (contains; * any)
 *           tab=field|field:i (param n > 0: the n-th field is set)  has=field:i (the field's list holds the id)
 *           in=field|field:i (listed in the param)  max=field (the row where it is greatest)  least=field (the row where it is least)
 *           up=field:i (newer than the param's [{gameId,versionCode}])  only=flag (marked by the user)
 *           by=field:table.flag (field among what the user marked)
 *           of=field:i:table.field (field is the id of a row of the table whose field is param i)
 *           d=field:i (equal, ignoring case, to the field as the user sees the row; skipped when empty)
 *           rel=table.flag:i:t (t 1: the rows that user id i marked; 3: the users who marked a row of user id i;
 *           else: the users who marked row i; t a param or =const)
 *           own (the user's rows; add stamps them)  others (all but the user's rows)
 * options   p=i n=i (page, size)  k=field:i (the row(s) acted on)  u / u=i (needs a logged-in device whose
 *           account is param i)  m=flag set=i to=0|1 cnt=field ret=alias off=msg (mark: the user's flag on the
 *           row, from param i, fixed, or toggled; a counter, an alias of the state, 1 on, 2 off, and the answer's msg
 *           when it goes off)  r=rec|[]|{}|id|files
 *           (what a write answers; files: its uploads' URLs)  as=key (wraps the answer)  id=alias (add copies the new id)
 *           sum=field (count adds up the field)  head=field:i (page: a first row of the param as the field)
 *           see=flag (one, or page for its rows, marks it)  cnt=field (one counts it up)  pick=field (one answers that field, 0 with no row)
 *           b64=field (one answers it in Base64)
 *           model=i (page: a row's gameHelper answered in gameHelpers under the phone's model, param i)
 *           min=n (line for n+ params)
 *           a=i (the account param of sendcode)
 *           md5 (add/set stamp the row's templateMd5, the MD5 of what it holds, and its modifyTime)
 *           each=i (add: param i, in Base64, is a list of games' templates; a row each, answered as a list)
 *           if=i:v|v (line for param i among the values)  plain (answered unencrypted)
 *           sort=i:field,field:j (page: greatest first by the field that param i picks, 1 the first; least first
 *           when the optional param j is asc)
 *           order=field:table.list (page: each row at its place in the last JSON list that names it, by the field of
 *           the list's objects, in the list field of the user's rows of the table; rows that none names first)
 *           nest=list:field,field (list: the rows grouped by the fields)  note=1|3 (a write messages the one
 *           answered (1) or followed (3))
 * composite key=handler ... ; key=handler ...   an object of the parts (* merges a part in; a.b nests it in a)
 * </pre>
 */
class Acts {

    static final String ACTS = """
            activate              activate devices
            hardwareStat          log  hwStats manufacturer:1 model:2 cpu:3 gpu:4 release:5 cpuHz:6 romHz:7 cpus:8 r=rec
            activationTutorial    one  tutorials as=rows
            activationTutorialNew one  tutorials as=rows
            phoneCourse           page tutorials
            config                banner=list banners ; iconlist=list icons ; *=obj config
            gameConfig            obj  gameConfig
            appConfig             obj  appConfig
            getGameList           rows games
            alertPage             one  banners
            getGradInfo           obj  gradInfo
            userSkinList          rows skins
            userSkinApply         set  users k=account:1 skinId:2 u=1 r=[]
            emotionList           rows emoji
            getBannerList         page banners f=position:1
            bbsBannerView         log  bannerStats bid:1 type:2
            bbsBannerClick        log  bannerStats bid:1 type:2 click:=1
            click                 log  stats
            logUpload             add  logs release:1 inject:2 model:3 contact:4 r=files
            phoneBrandStat        list hwStats
            wifiActivateStat      log  stats brand:2 data:3b
            login                 login users
            codeLogin             codeLogin users
            sendcode              sendcode users a=2
            userRevokeSendCode    sendcode users a=1
            userRevoke            revoke users
            thirdlogin            thirdlogin users
            bbsWxBind             set  users k=id:1 openId:2 unionId:3 u r=id
            register              register users
            findpwd               findpwd users
            editpwd               editpwd users
            bind                  bind users
            userCenter            one  users k=account:1 u=1
            userEditSave          set  users k=account:1 nickname:2 sex:3 portrait:4f birthday:5 signature:6 address:7 u=1
            getUserToken          token users u=1
            userVerifyStatus      one  users k=account:1 u=1
            userVerify            set  users k=account:1 realName:2 identityCard:3 isVerify:=1 u=1 r={}
            userPrivacy           one  users k=account:1 u=1
            userPrivacyEditSave   set  users k=account:1 followShowStatus:2 fansShowStatus:3 likeShowStatus:4 medalShowStatus:5 replyShowStatus:6 recShowStatus:7 u=1
            getBTCoin             one  users k=account:1 u=1
            shopInfo              one  users k=account:1
            medalList             rows=list medals nest=medalList:medalType,medalTypeName ; count=count medals only=isObtain
            userMedalList         page medals rel=medals.isWear:2:=1
            userMedalWear         mark medals k=id:2 m=isWear set=3 u r={}
            userMessageList       page messages own p=2 n=3 f=type:4 u=1 see=read
            userMessageTotal      unread=count messages own d=read:=0 ; jumpType=one messages own d=read:=0 least=type pick=type
            messageList           page messages own p=3 n=2
            feedback              add  feedback own content:3b type:8 images:7f model:9 r=id
            feedbackstyle         list feedbackTypes
            feedbackmanage        page faq
            customerCenter        *=page faq f=typeId:1 p=2 n=3 ; typeList=list faqTypes
            handleHelp            page helps f=identification:1
            gamePack              page games in=packname:2
            gameupdate1           page games up=gameid:3 plain
            userGameUpdateCheck   rows games up=gameid:1
            userLocalGameUpdate   log  gameUpdates own gameId:2 u=1
            localGame             log  localGames manufacturer:1 model:2 release:3 packname:4
            gameinfo              rows games f=gameid:1
            gameDetailById        rows=one games k=id:1 ; rows.keyPostList=list posts of=regionId:1:regions.gameId
            gameDetailByPack      rows games f=packname:1
            gameCommonList        page games p=4 n=3 has=signArr:2
            themeGameList         page games p=2 n=3 f=themeId:4
            gameRank              page games p=5 n=4 f=type:2 sort=1:id,starnum,downnum
            gameAllType           page gameTypes p=3 n=2
            recommendGame         rows games
            aboutGameList         page games
            gameListBanner        list banners as=banner
            custompage            page homepage p=3 n=2
            gamePush              rows=list games ; *=obj gamePush
            getVideoSource        one  videos k=vid:2
            searchkey             obj  searchkey
            association           page games q=gamename:1 head=gamename:1
            gameSearch            page topics p=4 n=3 q=topicName:6 if=2:1
            gameSearch            page regions p=4 n=3 q=regionName:6 if=2:2
            gameSearch            page posts p=4 n=3 q=title|content:6 if=2:3
            gameSearch            page users p=4 n=3 q=nickname:6 if=2:4
            giftlist              page gifts f=gameid:2
            giftinfo              one  gifts k=batchid:2
            giftCheck             mark gifts k=batchid:1 m=received to=1
            giftrec               page gifts only=received p=4 n=3
            bespeak               mark games k=gameid:2 m=bespeak to=1 u=1
            collect               mark games in=gameid:3 m=collect set=2
            collect_list          page games only=collect
            commentlist           page comments f=gameid:2 e=replyId:3 p=4
            commentop             add  comments own gameid:2 content:4 replyId:5 u=3 r={}
            commentreply          *=page comments f=replyId:6 p=4 n=3 ; comment=one comments k=id:6
            commentclick          mark comments k=id:5 m=checklikes cnt=likes
            openGame              log  stats
            gameStart             log  stats version:1 type:2 uid:3 packname:4
            gameTime              log  gameTimes k=logId:3 account:1 packname:2 appName:4 id=logId r=rec
            gameChangeKey         log  gameTimes account:1 logId:2 templateId:3 templateName:4 r=id
            downClick             log  stats gameid:1
            downFinish            log  stats gameid:1
            deviceJump            log  stats
            handleConn            log  stats handleName:1 serial:2
            dataBuryingPoint      log  stats data:1
            txGameFollow          mark games k=packname:2 m=txFollow set=3 u=1 r={}
            txGameSubscribe       mark games k=packname:2 m=txSubscribe set=3 u=1 r={}
            bbsIndex              page posts p=3 n=2
            bbsIndexBanner        rows.banner=list banners ; rows.followRegion=list regions only=isFollow ; rows.topPostList=list posts f=top:=1
            bbsIndexRegion        rows regions
            bbsPostList           page posts p=2 n=3 f=regionId:4 tab=topType|keyType:5 sort=6:viewNum,commentNum,id
            bbsFollowPostList     *=page posts by=userId:users.isFollow p=2 n=3 ; recommendUserList=list users others
            bbsRecommendFollow    page users others
            bbsRegion             page regions p=2 n=1
            bbsRegionList         followRegion=list regions only=isFollow ; region=list regions
            bbsGetRegion          list regions
            bbsRegionDetail       regionInfo=one regions k=id:2 ; topPostList=list posts f=regionId:2 f=top:=1 ; regionLink=list links f=regionId:2
            bbsRegionFollowList   followRegionList=list regions only=isFollow ; recommendRegionList=list regions ; regionList=list regions q=regionName:2 ; topicList=list topics q=topicName:2
            bbsRegionFollow       mark regions k=id:2 m=isFollow ret=followType u=1
            gameToFollowRegion    mark regions k=id:2 m=isFollow u=1 r=[]
            bbsRegionLinkView     log  stats linkId:1
            bbsTopicDetail        one  topics k=id:2
            bbsTopicPostList      page posts p=2 n=3 f=topicsId:4 tab=topType:5
            bbsTopicFollow        mark topics k=id:2 m=isFollow ret=followType u=1
            bbsSpecialPostList    page posts p=2 n=3 f=specialId:4
            subjectlist           page topics p=4 n=3
            subjectinfo           *=page topics f=id:2 ; rows2=list topics
            contentsubject        page topics
            activityInfo          obj  activityInfo
            topicsViewStat        log  stats pid:2 start:3 end:4 r=[]
            bbsPostDetail         one  posts k=id:2 see=viewed cnt=viewNum b64=content
            bbsPostDel            del  posts k=id:2 own u=1
            bbsPostReport         log  reports postId:2 reason:3 r=[]
            bbsCollectionsPost    mark posts k=id:2 m=collectionsStatus u=1
            bbsPostCollectionsStatus one posts k=id:2
            bbsCollectionsPostList page posts only=collectionsStatus p=2 n=3 u=1
            bbsCollectionsPostDel mark posts k=id:2 m=collectionsStatus to=0 u=1 r=[]
            bbsPostHistoryList    page posts only=viewed p=2 n=3
            bbsPostHistoryDel     mark posts k=id:2 m=viewed to=0 r=[]
            bbsLikePostList       page posts only=like p=3 n=4
            bbsLike               mark posts k=id:2 m=like cnt=likeNum u=1
            bbsLike               mark comments k=id:2 m=like cnt=likeNum u=1 if=3:2|3
            bbsComment            add  comments own content:2 postId:3 commentId:4 replyId:5 replyType:6 img:7 u=1 r={} note=1
            bbsPostShareStat      log  stats postId:1 page:2 r={}
            bbsUpload             add  uploads own r=files
            -                     add  posts own k=id:3 postType:2 title:4 postName:4 content:5b desc:5b url:6 videoImg:8 regionId:9 topics:10 activeId:11 id=postId u=1
            bbsKeyPost            add  posts own k=id:6 title:2 postName:2 content:3b desc:3b regionId:4 keyJson:5 videoImg:8 videoCover:8 url:9 topicsId:10 activeId:12 keyType:=1 keyClientType:=1 postType:=2 id=postId u=1
            bbsUserDetail         one  users k=id:2
            bbsUserPostList       page posts f=userId:2 p=3 n=4
            bbsUserPostReplyList  page comments f=userId:2 p=3 n=4
            bbsUserPostStatistics postTotal=count posts f=userId:2 ; postReplyTotal=count comments f=userId:2 ; collectionsTotal=count posts only=collectionsStatus ; historyTotal=count posts only=viewed ; likeTotal=count posts only=like
            bbsFollow             mark users k=id:2 m=isFollow ret=followType u=1 note=3
            bbsFollowUserList     page users rel=users.isFollow:2:3 p=5 n=4
            bbsLikeUserList       page users rel=posts.like:2:=3 p=4 n=3
            bbsKeyIndex           banner=list banners ; hotList=list posts f=keyType:=1 ; specialList=list specials
            bbsKeyHotPostList     rows posts f=keyType:=1
            bbsKeyRecommendPostList page posts f=keyType:=1 p=2 n=3
            bbsKeyPostList        page posts f=keyType:=1 p=2 n=3 f=regionId:6 f=keyClientType:9 d=modelName:10 d=regionName:11 sort=8:id,viewNum
            activityShare         log  stats activityId:2 type:4 r=[]
            externalActivityShare log  stats extraId:2
            activityGiftsCardDetail one giftCards k=orderNumber:2
            activityGiftsCardReceive mark giftCards k=id:3 m=received to=1 u=1 r={}
            videoDetail           page videos f=vid:1
            videoAbout            page videos p=2 n=3
            videoTagList          page videos f=tagId:1 p=2 n=3
            videoRecord           log  stats vid:4
            videoComment          add  videoComments own type:2 content:3 vid:4 replyId:5 likeNum:=0 id=commentId u=1 r={}
            videoCommentList      page videoComments f=vid:1 e=replyId:9 p=3 n=4
            videoCommentReply     *=page videoComments f=replyId:1 p=3 n=4 sort=2:likeNum,id:5 ; *=one videoComments k=commentId:1
            videoCommentReport    log  reports commentId:3 r={}
            videoLike             mark videoComments k=commentId:3 m=isLike cnt=likeNum r={} off=Cancel
            pointAllType          rows=list goodsTypes ; *=one users k=account:1 u=1 ; pointTotal=count pointLog own f=type:=1 sum=point
            goodsListByType       page goods p=4 n=3 f=typeId:2
            goodsDetailById       one  goods k=id:2 as=rows
            userPointList         *=page pointLog own p=4 n=3 f=type:2 ; point=one users k=account:1 pick=point ; *=obj points
            userGoodsExchange     exchange goods u=1
            welfareShopExchangeLogList list pointLog own f=type:=2 as=list
            yzLogin               log  yzSessions userId:1 r=rec
            yzLogout              del  yzSessions k=userId:1 r={}
            yzEquityCenter        one  users k=account:1 u=1
            yzGoodsList           page goods p=0 n=1
            handlelist            page handles
            handleListByType      page handles
            handleinfo            page handleDetails f=handleId:2
            handleQuestion        page questions f=handleId:1 p=2 n=3
            handleTutorial        page firmware f=handleType:1
            handleupgrade         page firmware f=chipNum:2 f=handleType:5 max=firmwareNum
            handleUpgradeStat     log  upgradeStats serial:1 model:3 release:4 firmware:5 battery:6 result:7 r=rec
            updateGradNum         log  gradStats gradId:1 type:2 r=rec
            getUserKey            page keys own in=packageName|type:2 order=templateId:keySorts.order
            getUserKeyByGame      page keys own f=gameId:3 f=type:2 order=templateId:keySorts.order
            getUserKeyDetail      one  keys k=id:2 as=rows
            getPcUserKeyList      page keys own f=platform:2 f=type:3
            userkey               page keys own f=type:=1
            keyMouseMap           page keys e=account:9 f=packageName:2 model=4
            keymapping2           page keys e=account:9 f=packageName:2 model=4
            keymapExkey           page keys e=account:9
            userKeyEXKey          page keys own
            userKeyMouseKey       page keys own
            userKeyMouseKey       add  keys own k=id:3 templateName:4 template:5 min=6 r={}
            getGameId             page games f=packname:1
            userKeyAddSave        add  keys own gameId:2 gameName:3 packageName:4 packName:4 *:5b type:2 gameType:=1 template:5b id=templateId md5 u=1
            userKeyBatchAddSave   add  keys own *:5b type:2 gameType:=1 template:5b id=templateId md5 u=1 each=5
            userKeyEditSave       set  keys own k=id:2 *:4b template:4b md5 u=1
            userKeyRemove         del  keys own in=packageName|templateId:2 u=1
            userKeySort           add  keySorts own order:2b u=1 r={}
            userKeyRename         set  keys own k=id:2 templateName:4 md5 u=1
            pcUserKeyRemove       del  keys own k=id:2 f=type:3 u=1
            pcUserKeyRename       set  keys own k=id:2 f=type:3 templateName:4 u=1
            gameUserProp          log  props own tag:1 data:2 r=id
            """;

    private final Backend backend;
    private final Backend.Store store;
    private final Map<String, List<Spec>> acts = new HashMap<>();
    /** The flags marked on each table's rows, which reads of that table show per user. */
    private final Map<String, Set<String>> flags = new HashMap<>();
    /** "table.flag|user|row id" for each mark set. */
    private final Set<String> marks = new LinkedHashSet<>();
    /** The day each mark was last set, which lists of what a user marked show as updateTime. */
    private final Map<String, String> dates = new HashMap<>();
    /** Logged-in device id to account; game-centre token to account; account to last code sent. */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    /** A user's counts (whom they follow, who follows them, the likes on their posts), for the user id in param 2. */
    private final Spec totals;

    Acts(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
        for (String line : ACTS.split("\n")) {
            String[] t = line.trim().split("\\s+", 2);
            if (t.length == 2) {
                acts.computeIfAbsent(t[0].equals("-") ? "" : t[0], k -> new ArrayList<>()).add(parse(t[1]));
            }
        }
        flags.computeIfAbsent("apps", k -> new HashSet<>()).addAll(Arrays.asList("isBooking", "isFollow"));
        // the seed's marks ("table.flag|user|row id"): what its users already like, follow or hold
        for (JsonObject m : store.table("marks")) {
            marks.add(str(m, "mark"));
            dates.put(str(m, "mark"), str(m, "date"));
            flags.computeIfAbsent(str(m, "mark").split("\\.")[0], k -> new HashSet<>()).add(str(m, "mark").split("[.|]")[1]);
        }
        totals = parse("followTotal=count users rel=users.isFollow:2:=1 ; fansTotal=count users rel=users.isFollow:2:=2 ;"
                + " likeTotal=count posts f=userId:2 sum=likeNum");
    }

    /** One handler with its table and options, or (parts set) an object of several. */
    private static class Spec {
        String key;
        String handler;
        String table;
        final Map<String, String> opt = new HashMap<>();
        final List<String[]> filters = new ArrayList<>();
        final List<String[]> fields = new ArrayList<>();
        boolean own;
        boolean others;
        boolean user;
        List<Spec> parts;
    }

    private Spec parse(String text) {
        Spec spec = new Spec();
        String[] t = text.trim().split("\\s+");
        if (t[0].contains("=")) {
            spec.parts = new ArrayList<>();
            for (String part : text.split(";")) {
                int eq = part.indexOf('=');
                Spec p = parse(part.substring(eq + 1));
                p.key = part.substring(0, eq).trim();
                spec.parts.add(p);
            }
            return spec;
        }
        spec.handler = t[0];
        spec.table = t.length > 1 ? t[1] : "";
        for (int i = 2; i < t.length; i++) {
            String s = t[i];
            int colon = s.indexOf(':');
            int eq = s.indexOf('=');
            if (s.equals("own")) {
                spec.own = true;
            } else if (s.equals("others")) {
                spec.others = true;
            } else if (s.equals("u")) {
                spec.user = true;
            } else if (colon > 0 && (eq < 0 || colon < eq)) {
                spec.fields.add(new String[]{s.substring(0, colon), s.substring(colon + 1)});
            } else if (eq < 0) {
                spec.opt.put(s, "");
            } else if (Arrays.asList("f", "e", "q", "in", "max", "up", "only", "by", "rel", "tab", "has", "of", "d", "least").contains(s.substring(0, eq))) {
                spec.filters.add(new String[]{s.substring(0, eq), s.substring(eq + 1)});
            } else {
                spec.opt.put(s.substring(0, eq), s.substring(eq + 1));
                spec.user |= s.startsWith("u=");
            }
        }
        if (spec.handler.equals("mark") || spec.opt.containsKey("see")) {
            flags.computeIfAbsent(spec.table, k -> new HashSet<>()).add(spec.opt.get(spec.handler.equals("mark") ? "m" : "see"));
        }
        return spec;
    }

    /** A failure answer: its code and message. */
    static class Failure extends RuntimeException {
        final String code;

        Failure(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static JsonObject fail(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** What one request carries: the act's params and files. */
    private static class Call {
        final List<String> params;
        final Map<String, byte[]> files;
        String msg = "ok";

        Call(List<String> params, Map<String, byte[]> files) {
            this.params = params;
            this.files = files;
        }

        String p(int i) {
            return i >= 0 && i < params.size() && params.get(i) != null ? params.get(i) : "";
        }

        String p(String index) {
            return index == null ? "" : p(num(index));
        }
    }

    /** Whether the act's answer goes out unencrypted, as the app reads it. */
    boolean plain(String act) {
        return acts.containsKey(act) && acts.get(act).get(0).opt.containsKey("plain");
    }

    JsonObject pub(String act, List<String> params, Map<String, byte[]> files) {
        List<Spec> specs = acts.get(act);
        if (specs == null) {
            return fail("400", "unknown act " + act);
        }
        Spec spec = specs.get(0);
        Call call = new Call(params, files);
        for (Spec s : specs) {
            String[] when = s.opt.getOrDefault("if", "-1:").split(":");
            if (params.size() >= num(s.opt.getOrDefault("min", "0"))
                    && (when[0].equals("-1") || Arrays.asList(when[1].split("\\|")).contains(call.p(when[0])))) {
                spec = s;
            }
        }
        try {
            JsonElement data = run(spec, call);
            JsonObject answer = fail("1", call.msg);
            if (data != null) {
                answer.add("data", data);
            }
            return answer;
        } catch (Failure f) {
            return fail(f.code, f.getMessage());
        }
    }

    private JsonElement run(Spec spec, Call c) {
        if (spec.parts != null) {
            JsonObject whole = new JsonObject();
            for (Spec part : spec.parts) {
                JsonElement value = run(part, c);
                if (part.key.equals("*")) {
                    value.getAsJsonObject().entrySet().forEach(e -> whole.add(e.getKey(), e.getValue()));
                } else if (part.key.contains(".")) {
                    String[] path = part.key.split("\\.", 2);
                    if (!whole.has(path[0])) {
                        whole.add(path[0], new JsonObject());
                    }
                    whole.getAsJsonObject(path[0]).add(path[1], value);
                } else {
                    whole.add(part.key, value);
                }
            }
            return whole;
        }
        if (spec.user) {
            auth(spec, c);
        }
        JsonElement data;
        switch (spec.handler) {
            case "page":
                data = page(spec, c);
                break;
            case "rows":
                data = new JsonObject();
                data.getAsJsonObject().add("rows", decorated(spec.table, select(spec, c), c));
                break;
            case "list":
                data = spec.opt.containsKey("nest") ? nest(spec.opt.get("nest").split(":"), decorated(spec.table, select(spec, c), c))
                        : decorated(spec.table, select(spec, c), c);
                break;
            case "count":
                String sum = spec.opt.get("sum");
                data = new JsonPrimitive(sum == null ? select(spec, c).size()
                        : select(spec, c).stream().mapToInt(row -> num(str(row, sum))).sum());
                break;
            case "one":
                data = one(spec, c);
                break;
            case "obj":
                data = store.objects.has(spec.table) ? store.objects.get(spec.table).deepCopy() : new JsonObject();
                break;
            case "add":
            case "log":
                data = spec.opt.containsKey("each") ? each(spec, c) : add(spec, c);
                break;
            case "set":
                JsonObject row = keyed(spec, c).get(0);
                put(spec, c, row);
                data = answer(spec, c, row, "rec");
                break;
            case "del":
                List<JsonObject> gone = spec.opt.containsKey("k") ? keyed(spec, c) : select(spec, c);
                if (gone.isEmpty()) {
                    throw new Failure("1009", "no such " + spec.table);
                }
                store.table(spec.table).removeAll(gone);
                data = answer(spec, c, gone.get(0), "[]");
                break;
            case "mark":
                data = mark(spec, c);
                break;
            default:
                data = Accounts.run(this, spec.handler, spec.opt, c.params);
        }
        if (spec.opt.containsKey("note")) {
            note(spec.opt.get("note"), c, spec.handler.equals("add") ? store.table(spec.table).get(store.table(spec.table).size() - 1)
                    : keyed(spec, c).get(0));
        }
        String as = spec.opt.get("as");
        if (as != null) {
            JsonObject wrap = new JsonObject();
            wrap.add(as, data);
            return wrap;
        }
        return data;
    }

    /** The account logged in on the calling device (param 0), or null. */
    private String user(Call c) {
        return sessions.get(c.p(0));
    }

    /** Whose marks these are: the account, or the device when nobody is logged in. */
    private String marker(Call c) {
        String user = user(c);
        return user != null ? user : "device:" + c.p(0);
    }

    private void auth(Spec spec, Call c) {
        String user = user(c);
        if (user == null) {
            throw new Failure("2005", "please log in");
        }
        String given = c.p(spec.opt.get("u"));
        JsonObject row = account(user);
        if (!given.isEmpty() && !given.equals(user) && (row == null || !given.equals(str(row, "id")))) {
            throw new Failure("2005", "the login does not match this device");
        }
    }

    private JsonObject page(Spec spec, Call c) {
        List<JsonObject> rows = select(spec, c);
        if (spec.opt.containsKey("head")) {
            String[] head = spec.opt.get("head").split(":");
            rows.add(0, new JsonObject());
            rows.get(0).addProperty(head[0], c.p(head[1]));
        }
        if (spec.opt.containsKey("sort")) {
            String[] sort = spec.opt.get("sort").split(":");
            String[] by = sort[1].split(",");
            int pick = num(c.p(sort[0]));
            String field = by[pick >= 1 && pick <= by.length ? pick - 1 : 0];
            Comparator<JsonObject> least = Comparator.comparingDouble((JsonObject row) -> Double.parseDouble("0" + str(row, field)));
            rows.sort(sort.length > 2 && c.p(sort[2]).equals("asc") ? least : least.reversed());
        }
        if (spec.opt.containsKey("order")) {
            String[] order = spec.opt.get("order").split("[:.]");
            Map<String, Integer> place = new HashMap<>();
            store.table(order[1]).stream().filter(row -> str(row, "account").equals(user(c))).forEach(sorted -> {
                JsonArray list = JsonParser.parseString(str(sorted, order[2])).getAsJsonArray();
                for (int i = 0; i < list.size(); i++) {
                    place.put(str(list.get(i).getAsJsonObject(), order[0]), i);
                }
            });
            rows.sort(Comparator.comparingInt(row -> place.getOrDefault(str(row, order[0]), -1)));
        }
        int page = Math.max(1, num(c.p(spec.opt.get("p"))));
        int size = num(c.p(spec.opt.get("n")));
        size = size > 0 ? size : 20;
        int from = Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        JsonObject data = new JsonObject();
        JsonArray shown = decorated(spec.table, rows.subList(from, to), c);
        if (spec.opt.containsKey("see")) {
            rows.subList(from, to).forEach(row -> see(spec, c, row));
        }
        if (spec.opt.containsKey("model")) {
            shown.forEach(row -> {
                JsonElement helper = row.getAsJsonObject().remove("gameHelper");
                if (helper != null) {
                    JsonObject helpers = new JsonObject();
                    helpers.add(c.p(spec.opt.get("model")), helper);
                    row.getAsJsonObject().add("gameHelpers", helpers);
                }
            });
        }
        for (String[] f : spec.filters) {
            // a list of what the user marked is dated by the marking
            String flag = spec.table + "." + f[1] + "|" + marker(c) + "|";
            if (f[0].equals("only")) {
                shown.forEach(row -> row.getAsJsonObject().addProperty("updateTime", dates.getOrDefault(flag + str(row.getAsJsonObject(), "id"), "")));
            }
        }
        data.add("rows", shown);
        data.addProperty("count", rows.size());
        data.addProperty("page", page);
        data.addProperty("pagenum", size);
        data.addProperty("hasNext", to < rows.size());
        data.addProperty("totalpage", (rows.size() + size - 1) / size);
        return data;
    }

    /** see=flag: the user's flag on the row, dated by the marking. */
    private void see(Spec spec, Call c, JsonObject row) {
        String flag = spec.table + "." + spec.opt.get("see") + "|" + marker(c) + "|" + str(row, "id");
        marks.add(flag);
        dates.put(flag, today());
    }

    private JsonElement one(Spec spec, Call c) {
        List<JsonObject> rows = spec.opt.containsKey("k") ? keyed(spec, c) : select(spec, c);
        if (rows.isEmpty() && spec.opt.containsKey("pick")) {
            return new JsonPrimitive(0);
        }
        if (rows.isEmpty()) {
            throw new Failure("1009", "no such " + spec.table);
        }
        JsonObject row = rows.get(0);
        if (spec.opt.containsKey("see")) {
            see(spec, c, row);
        }
        if (spec.opt.containsKey("cnt")) {
            row.addProperty(spec.opt.get("cnt"), num(str(row, spec.opt.get("cnt"))) + 1);
        }
        JsonObject shown = decorate(spec.table, row, c);
        if (spec.opt.containsKey("b64")) {
            shown.addProperty(spec.opt.get("b64"), Base64.getEncoder().encodeToString(str(row, spec.opt.get("b64")).getBytes(StandardCharsets.UTF_8)));
        }
        String pick = spec.opt.get("pick");
        return pick == null ? shown : shown.has(pick) ? shown.get(pick) : new JsonPrimitive(0);
    }

    private JsonElement add(Spec spec, Call c) {
        List<JsonObject> found = c.p(spec.opt.get("k") == null ? null : spec.opt.get("k").split(":")[1]).isEmpty()
                ? new ArrayList<>() : keyed(spec, c);
        JsonObject row = found.isEmpty() ? new JsonObject() : found.get(0);
        if (!found.isEmpty() && spec.own && !str(row, "account").equals(user(c))) {
            throw new Failure("1009", "no such " + spec.table + " of yours");
        }
        put(spec, c, row);
        if (!c.files.isEmpty()) {
            JsonArray urls = new JsonArray();
            c.files.forEach((name, data) -> urls.add(backend.keep(name, data)));
            row.add("files", urls);
        }
        if (found.isEmpty()) {
            JsonObject owner = user(c) == null ? null : account(user(c));
            if (spec.own && owner != null) {
                for (String[] f : new String[][]{{"account", "account"}, {"userId", "id"}, {"nickname", "nickname"}, {"portrait", "portrait"}}) {
                    row.add(f[0], owner.get(f[1]));
                }
            }
            row.addProperty("deviceId", c.p(0));
            row.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            row.addProperty("recordtime", String.valueOf(System.currentTimeMillis() / 1000));
            store.insert(spec.table, row);
            if (spec.handler.equals("add")) {
                System.out.println("backend: " + spec.table + " row " + row);
            }
            for (String alias : spec.opt.getOrDefault("id", "").split(",")) {
                if (!alias.isEmpty()) {
                    row.add(alias, row.get("id"));
                }
            }
        }
        return answer(spec, c, row, spec.handler.equals("log") ? "{}" : "rec");
    }

    /**
     * each=i: one row for each game's template in the list (param i), stored as one saved alone; a template of
     * the same game, key type and name that the user holds already is saved over, as the app merges templates by name.
     */
    private JsonArray each(Spec spec, Call c) {
        int i = num(spec.opt.get("each"));
        JsonArray answers = new JsonArray();
        for (JsonElement e : JsonParser.parseString(new String(Base64.getMimeDecoder().decode(c.p(i)), StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            item.add("packageName", item.get("packName"));
            List<String> params = new ArrayList<>(c.params);
            params.set(i, Base64.getEncoder().encodeToString(item.toString().getBytes(StandardCharsets.UTF_8)));
            Call one = new Call(params, c.files);
            JsonObject given = new JsonObject();
            put(spec, one, given);
            String name = str(decorate(spec.table, given, c), "templateName");
            JsonObject row = select(spec, one).stream().filter(r -> str(r, "packName").equals(str(given, "packName"))
                    && str(r, "type").equals(str(given, "type")) && str(decorate(spec.table, r, c), "templateName").equals(name))
                    .findFirst().orElse(null);
            if (row == null) {
                answers.add(add(spec, one));
            } else {
                put(spec, one, row);
                answers.add(answer(spec, one, row, "rec"));
            }
        }
        return answers;
    }

    /** Stores the spec's values in the row; empty params leave a field as it is. */
    private void put(Spec spec, Call c, JsonObject row) {
        for (String[] f : spec.fields) {
            String v = f[1].startsWith("=") ? f[1].substring(1) : c.p(f[1].replaceAll("[bf]$", ""));
            if (!v.isEmpty() && f[1].endsWith("b")) {
                v = new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
            }
            if (!v.isEmpty() && f[1].endsWith("f")) {
                if (v.startsWith("[")) {
                    JsonArray urls = new JsonArray();
                    JsonParser.parseString(v).getAsJsonArray().forEach(e -> urls.add(backend.keep(f[0] + ".png", Base64.getMimeDecoder().decode(e.getAsString()))));
                    v = urls.toString();
                } else {
                    v = backend.keep(f[0] + ".png", Base64.getMimeDecoder().decode(v));
                }
            }
            if (f[0].equals("*") && v.startsWith("{")) {
                // a JSON object param: its fields are stored as the row's own (the id stays)
                JsonParser.parseString(v).getAsJsonObject().entrySet().stream().filter(e -> !e.getKey().equals("id"))
                        .forEach(e -> row.add(e.getKey(), e.getValue()));
            } else if (!v.isEmpty() && !f[0].equals("*")) {
                row.addProperty(f[0], v);
            }
        }
        if (spec.opt.containsKey("md5")) {
            // a saved template's MD5 changes with what it holds; the key editor keeps it and the time
            row.remove("templateMd5");
            row.remove("modifyTime");
            row.addProperty("templateMd5", StringUtils.digest(row.toString()));
            row.addProperty("modifyTime", System.currentTimeMillis() / 1000);
        }
    }

    private JsonElement mark(Spec spec, Call c) {
        List<JsonObject> rows = spec.opt.containsKey("k") ? keyed(spec, c) : select(spec, c);
        if (rows.isEmpty()) {
            throw new Failure("1009", "no such " + spec.table);
        }
        if (spec.table.equals("users") && str(rows.get(0), "account").equals(user(c))) {
            throw new Failure("1010", "you can't follow yourself");
        }
        String flag = spec.table + "." + spec.opt.get("m") + "|" + marker(c) + "|";
        boolean on;
        if (spec.opt.containsKey("to")) {
            on = spec.opt.get("to").equals("1");
        } else if (spec.opt.containsKey("set")) {
            on = c.p(spec.opt.get("set")).equals("1");
        } else {
            on = !marks.contains(flag + str(rows.get(0), "id"));
        }
        String counter = spec.opt.get("cnt");
        for (JsonObject row : rows) {
            boolean changed = on ? marks.add(flag + str(row, "id")) : marks.remove(flag + str(row, "id"));
            if (on) {
                dates.put(flag + str(row, "id"), today());
            }
            if (changed && counter != null) {
                row.addProperty(counter, num(str(row, counter)) + (on ? 1 : -1));
            }
        }
        if (!on && spec.opt.containsKey("off")) {
            c.msg = spec.opt.get("off");
        }
        JsonElement answer = answer(spec, c, rows.get(0), "rec");
        if (spec.opt.containsKey("ret") && answer.isJsonObject()) {
            answer.getAsJsonObject().addProperty(spec.opt.get("ret"), on ? 1 : 2);
        }
        return answer;
    }

    private JsonElement answer(Spec spec, Call c, JsonObject row, String otherwise) {
        switch (spec.opt.getOrDefault("r", otherwise)) {
            case "[]":
                return new JsonArray();
            case "{}":
                return new JsonObject();
            case "id":
                return new JsonPrimitive(str(row, "id"));
            case "files":
                JsonArray files = new JsonArray();
                if (row.has("files")) {
                    for (JsonElement url : row.getAsJsonArray("files")) {
                        JsonObject file = new JsonObject();
                        file.add("url", url);
                        files.add(file);
                    }
                }
                return files;
            default:
                return decorate(spec.table, row, c);
        }
    }

    /** The rows whose key field holds one of the values listed in the key param. */
    private List<JsonObject> keyed(Spec spec, Call c) {
        String[] k = spec.opt.get("k").split(":");
        Set<String> wanted = words(c.p(k[1]));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : select(spec, c)) {
            if (wanted.contains(str(row, k[0]))) {
                rows.add(row);
            }
        }
        if (rows.isEmpty() && !spec.handler.equals("add")) {
            throw new Failure("1009", "no such " + spec.table + " " + c.p(k[1]));
        }
        return rows;
    }

    private List<JsonObject> select(Spec spec, Call c) {
        List<JsonObject> rows = new ArrayList<>(store.table(spec.table));
        if (spec.own) {
            String user = user(c);
            rows.removeIf(row -> !str(row, "account").equals(user));
        }
        if (spec.others) {
            rows.removeIf(row -> str(row, "account").equals(user(c)));
        }
        for (String[] f : spec.filters) {
            String[] a = f[1].split(":");
            String v = a.length > 1 ? (a[1].startsWith("=") ? a[1].substring(1) : c.p(a[1])) : "";
            switch (f[0]) {
                case "f":
                    if (!v.isEmpty() && !v.equals("0")) {
                        rows.removeIf(row -> !str(row, a[0]).equals(v));
                    }
                    break;
                case "e":
                    rows.removeIf(row -> !str(row, a[0]).equals(v));
                    break;
                case "q":
                    String word = v.toLowerCase();
                    rows.removeIf(row -> row.keySet().stream().filter(k -> a[0].equals("*") || Arrays.asList(a[0].split("\\|")).contains(k))
                            .noneMatch(k -> str(row, k).toLowerCase().contains(word)));
                    break;
                case "in":
                    Set<String> listed = words(v);
                    rows.removeIf(row -> Arrays.stream(a[0].split("\\|")).noneMatch(field -> listed.contains(str(row, field))));
                    break;
                case "max":
                    rows.stream().max(Comparator.comparingInt(row -> num(str(row, a[0])))).ifPresent(top -> rows.removeIf(row -> row != top));
                    break;
                case "least":
                    rows.stream().min(Comparator.comparingInt(row -> num(str(row, a[0])))).ifPresent(low -> rows.removeIf(row -> row != low));
                    break;
                case "up":
                    Map<String, Integer> have = new HashMap<>();
                    JsonParser.parseString(v.isEmpty() ? "[]" : v).getAsJsonArray().forEach(g -> have.put(
                            str(g.getAsJsonObject(), "gameId"), num(str(g.getAsJsonObject(), "versionCode"))));
                    rows.removeIf(row -> num(str(row, "versioncode")) <= have.getOrDefault(str(row, a[0]), Integer.MAX_VALUE));
                    break;
                case "only":
                    String mine = spec.table + "." + a[0] + "|" + marker(c) + "|";
                    rows.removeIf(row -> !marks.contains(mine + str(row, "id")));
                    break;
                case "by":
                    String prefix = a[1] + "|" + marker(c) + "|";
                    Set<String> marked = new HashSet<>();
                    marks.stream().filter(m -> m.startsWith(prefix)).forEach(m -> marked.add(m.substring(prefix.length())));
                    rows.removeIf(row -> !marked.contains(str(row, a[0])));
                    break;
                case "rel":
                    String direction = a[2].startsWith("=") ? a[2].substring(1) : c.p(a[2]);
                    JsonObject owner = store.table("users").stream().filter(u -> str(u, "id").equals(v)).findFirst().orElse(null);
                    Set<String> owned = new HashSet<>(Set.of(v));
                    if (direction.equals("3")) {
                        owned.clear();
                        store.table(a[0].split("\\.")[0]).stream().filter(r -> str(r, "userId").equals(v)).forEach(r -> owned.add(str(r, "id")));
                    }
                    rows.removeIf(row -> direction.equals("1") ? !marks.contains(a[0] + "|" + str(owner, "account") + "|" + str(row, "id"))
                            : owned.stream().noneMatch(id -> marks.contains(a[0] + "|" + str(row, "account") + "|" + id)));
                    break;
                case "tab":
                    String[] tabs = a[0].split("\\|");
                    if (num(v) > 0 && num(v) <= tabs.length) {
                        rows.removeIf(row -> num(str(row, tabs[num(v) - 1])) == 0);
                    }
                    break;
                case "of":
                    String[] of = a[2].split("\\.");
                    rows.removeIf(row -> store.table(of[0]).stream().noneMatch(r -> str(r, "id").equals(str(row, a[0])) && str(r, of[1]).equals(v)));
                    break;
                case "d":
                    if (!v.isEmpty()) {
                        rows.removeIf(row -> !str(decorate(spec.table, row, c), a[0]).equalsIgnoreCase(v));
                    }
                    break;
                case "has":
                    if (!v.isEmpty() && !v.equals("0")) {
                        rows.removeIf(row -> !ids(row.get(a[0])).contains(v));
                    }
                    break;
            }
        }
        return rows;
    }

    private JsonArray decorated(String table, List<JsonObject> rows, Call c) {
        JsonArray array = new JsonArray();
        rows.forEach(row -> array.add(decorate(table, row, c)));
        return array;
    }

    /** A copy of the row as the calling user sees it: with their flags, and no password. */
    JsonObject decorate(String table, JsonObject row, Call c) {
        JsonObject shown = row.deepCopy();
        for (String flag : flags.getOrDefault(table, new HashSet<>())) {
            // the community reads a follow (and a medal held) as 1 or 2; the game centre's apps as 1 or 0
            shown.addProperty(flag, marks.contains(table + "." + flag + "|" + marker(c) + "|" + str(row, "id")) ? 1
                    : flag.equals("isFollow") && !table.equals("apps") || flag.equals("isObtain") ? 2 : 0);
        }
        if (table.equals("skins")) {
            // the skin the user applied is the one in use (1), the others not (2)
            JsonObject user = user(c) == null ? null : account(user(c));
            shown.addProperty("isDefaultSkin", user != null && str(user, "skinId").equals(str(row, "id")) ? 1 : 2);
        }
        if (table.equals("goods")) {
            // a good can be exchanged (1) while the user's points cover its price, else not (2)
            JsonObject user = user(c) == null ? null : account(user(c));
            shown.addProperty("exchangeable", user != null && num(str(user, "point")) >= num(str(row, "point")) ? 1 : 2);
        }
        if (table.equals("messages")) {
            // a reply's like is the reader's like of that comment (of the reply, for a reply to theirs); a follow is
            // mutual once the reader follows its follower back
            shown.addProperty("like", marks.contains("comments.like|" + marker(c) + "|"
                    + str(row, num(str(row, "operateType")) == 3 ? "replyId" : "commentId")) ? 1 : 2);
            if (str(row, "type").equals("3")) {
                shown.addProperty("isMutuality", marks.contains("users.isFollow|" + marker(c) + "|" + str(row, "userId")) ? "1" : "0");
            }
        }
        if (table.equals("games")) {
            // a game's row carries its community region, as the caller follows it or not
            JsonObject region = store.table("regions").stream().filter(r -> str(r, "gameId").equals(str(row, "id"))).findFirst().orElse(null);
            shown.add("bbsRegionInfo", region == null ? null : decorate("regions", region, c));
        }
        if (table.equals("regions")) {
            // a region counts its posts
            shown.addProperty("postNum", store.table("posts").stream().filter(p -> str(p, "regionId").equals(str(row, "id"))).count());
        }
        if (table.equals("users")) {
            shown.remove("password");
            shown.add("userId", row.get("id"));
            shown.add("nickName", row.get("nickname"));
            shown.add("userName", row.get("nickname"));
            shown.add("phone", row.get("bindPhone"));
            // the caller and the user follow each other: 1 (the fans list marks them), else 0
            JsonObject me = user(c) == null ? null : account(user(c));
            shown.addProperty("isMutuality", me != null && marks.contains("users.isFollow|" + user(c) + "|" + str(row, "id"))
                    && marks.contains("users.isFollow|" + str(row, "account") + "|" + str(me, "id")) ? 1 : 0);
            // a user's row counts the user's follows, fans and likes (their homepage, the me page, the lists' rows)
            run(totals, new Call(List.of(c.p(0), c.p(1), str(row, "id")), c.files)).getAsJsonObject().entrySet()
                    .forEach(e -> shown.add(e.getKey(), e.getValue()));
        }
        if (table.equals("videoComments")) {
            // a video's comment names its author as nickName; a reply as userName, with its own id as the one that its like and
            // report name (commentReportId, reportId) and no user it answers by name (reportName)
            shown.add("nickName", row.get("nickname"));
            shown.add("userName", row.get("nickname"));
            shown.add("commentReportId", row.get("id"));
            shown.add("reportId", row.get("id"));
            shown.addProperty("reportName", "");
            // a comment counts its replies and lists them under it (replyNum, reportRow: their authors and words)
            JsonArray replies = new JsonArray();
            store.table("videoComments").stream().filter(r -> str(r, "replyId").equals(str(row, "id"))).forEach(r -> {
                JsonObject reply = new JsonObject();
                reply.add("userName", r.get("nickname"));
                reply.add("content", r.get("content"));
                replies.add(reply);
            });
            shown.addProperty("replyNum", replies.size());
            shown.add("reportRow", replies);
        }
        if (table.equals("posts") && !row.has("postUrl")) {
            // a post that a run adds has its page where the seed's posts have theirs, and their author, region and topic name,
            // and the model of the phone it came from
            shown.addProperty("postUrl", backend.base() + "bs/#/post/" + str(row, "id"));
            JsonObject author = new JsonObject();
            author.add("id", row.get("userId"));
            for (String f : new String[]{"account", "nickname", "portrait"}) {
                author.add(f, row.get(f));
            }
            shown.add("user", author);
            JsonObject region = find("regions", str(row, "regionId"));
            shown.add("regionName", region == null ? null : region.get("regionName"));
            JsonObject topic = find("topics", str(row, "topicsId"));
            shown.add("topicsName", topic == null ? null : topic.get("topicName"));
            JsonObject device = store.table("devices").stream().filter(d -> str(d, "deviceid").equals(str(row, "deviceId"))).findFirst().orElse(null);
            shown.add("modelName", device == null ? null : device.get("model"));
        }
        if (table.equals("posts")) {
            // a post's heat is its views, which Hot orders by (none yet: 0)
            shown.addProperty("hotTotal", num(str(row, "viewNum")));
        }
        if (table.equals("posts") && !row.has("videoImgSize")) {
            // the lists size a post's video by its cover; 0 by 0 is a size not known, which they fit themselves
            shown.add("videoImgSize", JsonParser.parseString("{\"width\": 0, \"height\": 0}"));
        }
        if (table.equals("users") || table.equals("keys") || table.equals("posts")) {
            // the caller's own homepage, template or post: 1, another's: 2
            shown.addProperty("isSelf", str(row, "account").equals(user(c)) ? 1 : 2);
        }
        if (table.equals("keys")) {
            // the list groups templates by the game's initial; one saved from the key editor is named in its first template
            shown.addProperty("acronym", str(row, "gameName").isEmpty() ? "#" : str(row, "gameName").substring(0, 1).toUpperCase());
            JsonElement first = row.has("joystickTemplateList") && row.get("joystickTemplateList").isJsonArray()
                    && row.getAsJsonArray("joystickTemplateList").size() > 0 ? row.getAsJsonArray("joystickTemplateList").get(0) : null;
            if (!row.has("templateName") && first != null && first.isJsonObject()) {
                shown.add("templateName", first.getAsJsonObject().get("templateName"));
            }
            // a save or rename answers the template's MD5 as the key editor reads it (CloudKeyNewMd5Bean)
            shown.add("newMd5", row.get("templateMd5"));
        }
        return shown;
    }

    /** nest=list:field,field: the rows grouped by the fields, each group with its rows under list. */
    private static JsonArray nest(String[] how, JsonArray rows) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        String[] fields = how[1].split(",");
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            JsonObject group = groups.computeIfAbsent(String.join("|", Arrays.stream(fields).map(f -> str(row, f)).toArray(String[]::new)), k -> new JsonObject());
            for (String f : fields) {
                group.add(f, row.get(f));
            }
            if (!group.has(how[0])) {
                group.add(how[0], new JsonArray());
            }
            group.getAsJsonArray(how[0]).add(row);
        }
        JsonArray out = new JsonArray();
        groups.values().forEach(out::add);
        return out;
    }

    /** A message to the other account's message centre: a reply to their post or comment (1), or a follow (3). */
    private void note(String type, Call c, JsonObject row) {
        JsonObject from = account(user(c));
        JsonObject to = row;
        JsonObject msg = new JsonObject();
        if (type.equals("3")) {
            if (!marks.contains("users.isFollow|" + str(from, "account") + "|" + str(row, "id"))) {
                return;
            }
        } else {
            // a reply to a comment (or to a reply) goes to its writer, a comment to the post's
            JsonObject post = find("posts", str(row, "postId"));
            JsonObject parent = find("comments", num(str(row, "replyId")) > 0 ? str(row, "replyId") : str(row, "commentId"));
            to = parent != null ? account(str(parent, "account")) : post == null ? null : account(str(post, "account"));
            msg.addProperty("operateType", parent != null ? 3 : 1);
            msg.addProperty("commentId", num(str(row, parent != null ? "commentId" : "id")));
            msg.addProperty("replyId", parent != null ? num(str(row, "id")) : 0);
            msg.add("content", row.get("content"));
            msg.add("replyContent", parent == null ? null : parent.get("content"));
            for (String f : new String[]{"postId", "postUrl", "regionId", "regionName", "title"}) {
                msg.add(f.equals("title") ? "postTitle" : f, post == null ? null : post.get(f));
            }
        }
        if (to == null || str(to, "account").equals(str(from, "account"))) {
            return;
        }
        msg.add("account", to.get("account"));
        msg.addProperty("type", type);
        msg.add("userId", from.get("id"));
        msg.add("nickName", from.get("nickname"));
        msg.add("portrait", from.get("portrait"));
        msg.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.insert("messages", msg);
    }

    JsonObject find(String table, String id) {
        return store.table(table).stream().filter(r -> str(r, "id").equals(id)).findFirst().orElse(null);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---- what the account handlers (Accounts) and the game-centre API use

    JsonObject account(String name) {
        for (JsonObject row : store.table("users")) {
            if (!name.isEmpty() && (name.equals(str(row, "account")) || name.equals(str(row, "bindPhone"))
                    || name.equals(str(row, "email")))) {
                return row;
            }
        }
        return null;
    }

    JsonObject userAnswer(JsonObject user, String device) {
        sessions.put(device, str(user, "account"));
        return decorate("users", user, new Call(List.of(device), Map.of()));
    }

    void logout(String account) {
        sessions.values().removeIf(account::equals);
        tokens.values().removeIf(account::equals);
    }

    String session(String device) {
        return sessions.get(device);
    }

    String newCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        System.out.println("backend: verification code for " + account + " is " + code);
        return code;
    }

    /** Checks (and uses up) the code last sent to the account. */
    void checkCode(String account, String code) {
        if (code.isEmpty() || !code.equals(codes.get(account))) {
            throw new Failure("1008", "wrong verification code");
        }
        codes.remove(account);
    }

    String newToken(String account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    Backend.Store store() {
        return store;
    }

    Backend backend() {
        return backend;
    }

    // ---- the game-centre open API: {head:{errorMsg}, body:{ret, ...}}

    JsonObject open(String path, JsonObject request) {
        JsonObject head = request.has("head") ? request.getAsJsonObject("head") : new JsonObject();
        JsonObject in = request.has("body") && request.get("body").isJsonObject() ? request.getAsJsonObject("body") : new JsonObject();
        String account = tokens.get(str(head, "token"));
        JsonObject user = account == null ? null : account(account);
        String marker = user != null && str(user, "id").equals(str(head, "userId")) ? account : null;
        Call c = new Call(List.of(str(head, "deviceId")), Map.of());
        JsonObject body = new JsonObject();
        JsonObject answer = new JsonObject();
        JsonObject outHead = new JsonObject();
        answer.add("head", outHead);
        answer.add("body", body);
        List<JsonObject> apps = new ArrayList<>(store.table("apps"));
        String pkg = str(in, "pkgName");
        String keyword = str(in, "keyword").toLowerCase();
        switch (path) {
            case "openGetGameCategory":
                body.add("categories", store.array(store.table("categories")));
                break;
            case "openSearchSuggest":
                JsonArray names = new JsonArray();
                apps.stream().filter(a -> str(a, "name").toLowerCase().contains(keyword)).forEach(a -> names.add(str(a, "name")));
                body.add("suggests", names);
                break;
            case "openGetGameDetail":
                JsonObject app = apps.stream().filter(a -> str(a, "pkgName").equals(pkg)).findFirst().orElse(null);
                if (app == null) {
                    return openFail(answer, 1009, "no such game " + pkg);
                }
                JsonObject shown = openShown(app, marker, c);
                body.add("data", shown);
                body.add("btInfo", shown.get("btInfo"));
                body.add("storeUrl", shown.get("storeUrl"));
                break;
            case "openBookGame":
            case "openCancelBookGame":
            case "openFollowGame":
            case "openCancelFollowGame":
                if (marker == null) {
                    return openFail(answer, 401, "bad token");
                }
                if (apps.stream().noneMatch(a -> str(a, "pkgName").equals(pkg))) {
                    return openFail(answer, 1009, "no such game " + pkg);
                }
                String mark = "apps." + (path.contains("Book") ? "isBooking" : "isFollow") + "|" + marker + "|" + pkg;
                if (path.contains("Cancel")) {
                    marks.remove(mark);
                } else {
                    marks.add(mark);
                }
                break;
            case "openGetBookGameList":
            case "openGetFollowGameList":
                if (marker == null) {
                    return openFail(answer, 401, "bad token");
                }
                String flag = "apps." + (path.contains("Book") ? "isBooking" : "isFollow") + "|" + marker + "|";
                apps.removeIf(a -> !marks.contains(flag + str(a, "pkgName")));
                openPage(body, apps, in, marker, c);
                break;
            case "openGetAppType":
                JsonObject types = new JsonObject();
                Set<String> games = new HashSet<>();
                apps.forEach(a -> games.add(str(a, "pkgName")));
                store.table("games").forEach(g -> games.add(str(g, "packname")));
                if (in.has("pkgNames")) {
                    in.getAsJsonArray("pkgNames").forEach(p -> types.addProperty(p.getAsString(), games.contains(p.getAsString()) ? 1 : 0));
                }
                body.add("appTypes", types);
                break;
            case "openReportInstalledApp":
                store.table("installed").removeIf(r -> str(r, "deviceId").equals(c.p(0)));
                if (in.has("apps")) {
                    for (JsonElement a : in.getAsJsonArray("apps")) {
                        JsonObject row = a.getAsJsonObject().deepCopy();
                        row.addProperty("deviceId", c.p(0));
                        store.insert("installed", row);
                    }
                }
                break;
            case "openGameUpdateList":
                JsonArray updates = new JsonArray();
                if (in.has("appUpdateInfos")) {
                    for (JsonElement a : in.getAsJsonArray("appUpdateInfos")) {
                        String name = str(a.getAsJsonObject(), "pkgName");
                        int version = num(str(a.getAsJsonObject(), "versionCode"));
                        apps.stream().filter(x -> str(x, "pkgName").equals(name) && num(str(x, "versionCode")) > version)
                                .forEach(x -> updates.add(openShown(x, marker, c)));
                    }
                }
                body.add("apps", updates);
                break;
            case "openGetRecommendPage":
            case "openGetRecommendList":
            case "openGetGameListByCategory":
            case "openSearchGame":
                if (in.has("category") && in.get("category").isJsonObject()) {
                    String category = str(in.getAsJsonObject("category"), "categoryId");
                    apps.removeIf(a -> !str(a, "categoryId").equals(category));
                }
                apps.removeIf(a -> !str(a, "name").toLowerCase().contains(keyword));
                openPage(body, apps, in, marker, c);
                break;
            default:
                return openFail(answer, 404, "unknown path " + path);
        }
        body.addProperty("ret", 0);
        outHead.addProperty("errorMsg", "");
        return answer;
    }

    private JsonObject openShown(JsonObject app, String marker, Call c) {
        JsonObject shown = app.deepCopy();
        for (String flag : flags.get("apps")) {
            shown.addProperty(flag, marks.contains("apps." + flag + "|" + marker + "|" + str(app, "pkgName")) ? 1 : 0);
        }
        return shown;
    }

    /** A page of apps from the context (the offset the last page gave) and the page size. */
    private void openPage(JsonObject body, List<JsonObject> apps, JsonObject in, String marker, Call c) {
        int from = Math.min(apps.size(), num(str(in, "context")));
        int size = num(str(in, "pageSize"));
        int to = Math.min(apps.size(), from + (size > 0 ? size : 10));
        JsonArray page = new JsonArray();
        apps.subList(from, to).forEach(a -> page.add(openShown(a, marker, c)));
        body.add("apps", page);
        body.addProperty("context", String.valueOf(to));
        body.addProperty("hasNext", to < apps.size());
    }

    private static JsonObject openFail(JsonObject answer, int ret, String msg) {
        answer.getAsJsonObject("body").addProperty("ret", ret);
        answer.getAsJsonObject("head").addProperty("errorMsg", msg);
        return answer;
    }

    // ---- small helpers

    static String str(JsonObject row, String field) {
        JsonElement v = row == null ? null : row.get(field);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static int num(String text) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The ids of a list of objects. */
    private static Set<String> ids(JsonElement list) {
        Set<String> ids = new HashSet<>();
        if (list != null && list.isJsonArray()) {
            list.getAsJsonArray().forEach(e -> ids.add(e.isJsonObject() ? str(e.getAsJsonObject(), "id") : ""));
        }
        return ids;
    }

    /** The words of a param (an e-mail address is one): a single value, a comma list or a JSON list all give their values. */
    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>(Arrays.asList(text.split("[^\\w.@\\-]+")));
        words.remove("");
        return words;
    }
}
