/*
 * Sends each app action to the server endpoint from AppUrls.getPubUrl(), through a single instance
 * created when the class loads. The actions cover login codes, account binding, forum posts, user
 * keys, messages, the points shop, game data and statistics. Most methods follow the same path.
 * First they read and decode the stored account name from DefaultPrefs. Then they pass values to a
 * ParamBuilder that starts with addDeviceId. Those values become either a URL through
 * ApiUrlBuilder.buildUrl, or, when a request uses method code 1, a map handed to setHeaders. Last,
 * a RequestBuilder is configured and the callback goes to executeWithTag with the endpoint name.
 * Results reach callers only through callbacks; registerKey is the only method that returns a
 * value, and paramsMap is the only state that changes after construction.
 */
package com.dortabex.center.api;

import android.util.Base64;

import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.ActivationTutorialNewRowsBean;
import com.dortabex.center.bean.ActivityGiftsCardDetailBean;
import com.dortabex.center.bean.AppConfigData;
import com.dortabex.center.bean.AppUserTokenData;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseDataResult1;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.BaseRowsListResult;
import com.dortabex.center.bean.BaseRowsResult;
import com.dortabex.center.bean.BbsKeyIndexBean;
import com.dortabex.center.bean.BbsLikeBean;
import com.dortabex.center.bean.CoinDetailListBean;
import com.dortabex.center.bean.CollectionsEntity;
import com.dortabex.center.bean.CommunityAllRegionDataEntity;
import com.dortabex.center.bean.CommunityClassifyDataBean;
import com.dortabex.center.bean.CommunityRegionTopDataBean;
import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.bean.GameDetailInfoRowEntity;
import com.dortabex.center.bean.ImageOrVideoPathEntity;
import com.dortabex.center.bean.InstalledDownLoadGameEntity;
import com.dortabex.center.bean.KeyHotPostBean;
import com.dortabex.center.bean.KeyPositionSquareBean;
import com.dortabex.center.bean.KeySpecialPostBean;
import com.dortabex.center.bean.MedalListData;
import com.dortabex.center.bean.MessageCenterEntity;
import com.dortabex.center.bean.MessageTotalCountBean;
import com.dortabex.center.bean.PackageNameIdMappingTable;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PersonalHomePageEntity;
import com.dortabex.center.bean.PostDetailBean;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.PrivacySettingData;
import com.dortabex.center.bean.SubjectTalkTopDataBean;
import com.dortabex.center.bean.TTKDExchangeResult;
import com.dortabex.center.bean.TTKDGoodsListBean;
import com.dortabex.center.bean.TTKDTabBean;
import com.dortabex.center.bean.ThemeBeanList;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.HttpRequester.ParamBuilder;
import com.dortabex.center.business.network.request.callback.HttpRequester.RequestBuilder;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.DeviceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API统一入口
 */
public class ApiClient {

  /**
   * Holds every tag produced by registerKey as a key. The stored value is always null, so only the
   * key set carries information. As an instance field of the singleton, it is shared by all
   * callers for the life of the process. No method in this class reads or removes its entries.
   */
  private Map<String, String> paramsMap = new HashMap<>();

  /**
   * Created eagerly during class initialisation, so getInstance never returns null and needs no
   * locking. The private constructor makes this object the only instance.
   */
  private static ApiClient instance = new ApiClient();

  public static ApiClient getInstance() {
    return instance;
  }

  private ApiClient() {}

  /**
   * Builds a tag from this object's toString() followed by each key, joined with commas, records
   * it in paramsMap and returns it. The class does not override toString(), so Object's identity
   * string is used, and it is the same on every call for the singleton. For example,
   * registerKey("a", "b") returns that prefix plus ",a,b", and registerKey() with no arguments
   * returns the bare prefix. A null array skips the loop, and a null element is appended by
   * StringBuilder as the text null.
   */
  public String registerKey(String... key) {
    // ApiClient.this is the same object as this, the singleton, so this prefix does not change
    // between calls.
    StringBuilder builder = new StringBuilder(ApiClient.this.toString());
    if (key != null) {
      for (String k : key) {
        builder.append(",").append(k);
      }
    }
    String tag = builder.toString();
    // Putting an identical tag again overwrites the same key, so duplicate calls do not add
    // entries.
    paramsMap.put(tag, null);
    return tag;
  }

  /**
   * 发送验证码
   */
  public void sendCode(int type, String account, int codeType, ResponseCallback callback) {
    // ParamBuilder receives bare values in call order with no field names, so only the position of
    // type, account and codeType tells them apart. Keep this order when editing. The same rule
    // holds for every ParamBuilder chain below.
    String sendcode = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "sendcode",
        new ParamBuilder().addDeviceId().addIntParam(type).addParam(account)
            .addIntParam(codeType));
    // The tag is registered from the pub URL alone. sendCode, codeLogin and getBbsRegionFollowList
    // therefore produce the same tag string whenever getPubUrl returns the same value.
    new RequestBuilder()
        .setTag(registerKey(AppUrls.getPubUrl()))
        .setRequestUrl(sendcode)
        .build().executeWithTag(callback, "sendcode");
  }

  /**
   * 验证码登录
   *
   * @param code 验证码
   */
  public void codeLogin(String code, String account, ResponseCallback callback) {
    // The account is added before the code, the reverse of the order in the method signature. The
    // variable name is reused from sendCode, but the URL targets codeLogin.
    String sendcode = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),
        "codeLogin",
        new ParamBuilder().addDeviceId().addParam(account).addParam(code));
    new RequestBuilder()
        .setTag(registerKey(AppUrls.getPubUrl()))
        .setRequestUrl(sendcode)
        .build().executeWithTag(callback, "codeLogin");
  }

  /**
   * @param account 账号
   * @apiNote 绑定账号
   */
  public void bindAccount(String account, String pass, int type, String bindAccount,
      ResponseCallback<UserInfo> callback) {
    // Unlike the URL-based calls, this builds a parameter map with buildParams and sends it
    // through setHeaders with method code 1 to the bare pub URL. addAppInfo adds its values
    // between pass and type, which moves type and bindAccount to later positions.
    HashMap<String, String> params = ApiUrlBuilder.buildParams("bind",
        new ParamBuilder().addDeviceId().addParam(account).addParam(pass).addAppInfo()
            .addIntParam(type).addParam(bindAccount));
    new RequestBuilder()
        .setTag(registerKey(ApiUrlBuilder.hashParams("bind")))
        .setMethod(1)
        .setRequestUrl(AppUrls.getPubUrl())
        .setHeaders(params)
        .build().executeWithTag(callback, "bind");
  }

  /**
   * 获取用户验证状态
   */
  public void getUserVerifyStatus(String account, ResponseCallback<BaseDataResult<UserVerifyStatusData>> callback) {
    // Only the device ID and the account passed in by the caller are sent. The stored account in
    // DefaultPrefs is not read here.
    String userVerifyStatus = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),
            "userVerifyStatus",
            new ParamBuilder().addDeviceId().addParam(account));
    // The tag is hashParams with an empty second argument and does not pass through registerKey,
    // so it never enters paramsMap. Force-network is set, but caching is left at the builder's
    // default.
    new RequestBuilder()
            .setTag(ApiUrlBuilder.hashParams("userVerifyStatus", ""))
            .setForceNetwork(true)
            .setRequestUrl(userVerifyStatus)
            .build().executeWithTag(callback, "userVerifyStatus");
  }

  /**
   * 获取区域列表
   *
   * @param regionIds 区域ID
   */
  public void getBbsRegionFollowList(String regionIds, String code, ResponseCallback<BaseDataResult<CommunityAllRegionDataEntity>> callback) {
    // Unlike most forum calls, this does not read the stored account. Only the region IDs and the
    // code follow the device ID.
    String bbsRegion = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),
        "bbsRegionFollowList",
        new HttpRequester.ParamBuilder().addDeviceId().addParam(regionIds).addParam(code));
    // Caching is turned off explicitly while the shared pub-URL tag is registered, as in sendCode.
    new RequestBuilder()
        .setTag(registerKey(AppUrls.getPubUrl()))
        .setUseCache(false)
        .setForceNetwork(true)
        .setRequestUrl(bbsRegion)
        .build().executeWithTag(callback,"bbsRegionFollowList");
  }

  /**
   * @apiNote 圈子关注
   */
  public void followBbsRegion(String regionId, ResponseCallback<BaseRowResult<FollowType>> callback) {
    // Reads the account name stored under key_account_name, with "" as the fallback, and decodes
    // it with StringUtils before sending. Most methods below repeat this step, so a change in how
    // the account is stored affects all of them.
    String account = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    ParamBuilder params = new ParamBuilder().addDeviceId()
            .addParam(account)
            .addParam(regionId);
    // Only the region ID follows the account. Following and unfollowing share this one endpoint,
    // with no status value sent from here.
    String bbsRegionFollow = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsRegionFollow",params);
    // No tag is set on this request, unlike sendCode or bind.
    new RequestBuilder()
            .setRequestUrl(bbsRegionFollow)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "bbsRegionFollow");
  }
  /**
   * @param reason 原因
   * @param postId 帖子ID
   * @apiNote 帖子举报
   */
  public void reportBbsPost(String postId, String reason, int status, ResponseCallback<BaseRowResult<List<Object>>> callback) {
    String account = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The free-text reason precedes status, which is sent as an int. No range check is made on
    // status here.
    ParamBuilder params = new ParamBuilder().addDeviceId()
        .addParam(account)
        .addParam(postId)
        .addParam(reason)
    .addIntParam(status);
    String bbsPostReport = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsPostReport", params);
    new RequestBuilder()
        .setRequestUrl(bbsPostReport)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsPostReport");
  }

  /**
   * @apiNote 删除帖子
   * @param postId 帖子ID
   */
  public void deleteBbsPost(String postId, ResponseCallback<BaseRowResult<List<Object>>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Only the account and the post ID identify the deletion. Nothing here checks that the stored
    // account is non-empty before sending.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account).addParam(postId);
    String bbsPostDel = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsPostDel", params);
    new RequestBuilder()
        .setRequestUrl(bbsPostDel)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsPostDel");
  }

  /**
   * @param id 帖子ID
   * @apiNote 帖子收藏
   */
  public void collectBbsPost(String id, int status, int sort, ResponseCallback<BaseRowResult<CollectionsEntity>> callback) {
    String account = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // status and sort are both sent as ints after the post ID. Their meaning is left to the caller
    // and the server.
    ParamBuilder params = new ParamBuilder().addDeviceId()
            .addParam(account)
            .addParam(id)
            .addIntParam(status)
    .addIntParam(sort);
    String bbsCollectionsPost = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsCollectionsPost", params);
    new RequestBuilder()
        .setRequestUrl(bbsCollectionsPost)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsCollectionsPost");
  }

  /**
   * @param postId postId
   * @apiNote 获取帖子详情
   */
  public void getBbsPostDetail(String postId, ResponseCallback<BaseRowResult<PostDetailBean>> callback) {
    String account = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Sends the stored account with the post ID, so the response can depend on who is asking.
    // Caching is disabled and force-network is set.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account).addParam(postId);
    String bbsPostDetail =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsPostDetail", params);
    new RequestBuilder()
        .setRequestUrl(bbsPostDetail)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsPostDetail");
  }

  /**
   * @param pid postId
   * @apiNote 获取帖子是否收藏状态
   */
  public void getBbsPostCollectionsStatus(String pid,
      ResponseCallback<BaseRowResult<CollectionsEntity>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Uses the same account-plus-ID shape as getBbsPostDetail, against the
    // bbsPostCollectionsStatus endpoint.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account).addParam(pid);
    String bbsPostCollectionsStatus =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsPostCollectionsStatus", params);
    new RequestBuilder()
        .setRequestUrl(bbsPostCollectionsStatus)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsPostCollectionsStatus");
  }

  /**
   * @param rid 区域id
   * @apiNote 获取区域详情
   */
  public void getBbsRegionDetail(String rid,
      ResponseCallback<BaseDataResult<CommunityRegionTopDataBean>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The region ID is sent as a string after the account, matching the shape of the other forum
    // detail calls.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account).addParam(rid);
    String bbsRegionDetail = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsRegionDetail", params);
    new RequestBuilder()
        .setRequestUrl(bbsRegionDetail)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsRegionDetail");
  }

  /**
   * @param linkId 链接ID
   * @apiNote 关联链接查看次数增加
   */
  public void getBbsRegionLinkView(String linkId, ResponseCallback<BaseResult> callback) {
    // Carries only the device ID and the link ID, with no account, unlike the surrounding forum
    // calls.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(linkId);
    String bbsRegionLinkView =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsRegionLinkView", params);
    new RequestBuilder()
        .setRequestUrl(bbsRegionLinkView)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsRegionLinkView");
  }

  /**
   * @param packageName 包名
   * @apiNote 获取用户密钥信息
   */
  public void getUserKey(String packageName, ResponseCallback callback) {
    String mAccount =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The package name follows the account. This pair also forms the cache key below.
    ParamBuilder params =
        new ParamBuilder().addDeviceId().addParam(mAccount).addParam(packageName);
    String getUserKey = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "getUserKey", params);
    // Caching is on, with a key made from the endpoint name, package name and decoded account
    // joined with no separator. For example, package com.game and account u1 give
    // getUserKeycom.gameu1. Force-network is set as well; RequestBuilder decides how the two
    // combine.
    new RequestBuilder()
            .setRequestUrl(getUserKey)
            .setUseCache(true)
            .setCacheKey("getUserKey" + packageName + mAccount)
            .setForceNetwork(true)
            .build()
            .executeWithTag(callback, "getUserKey");
  }

  /**
   * @param packageName 包名
   * @apiNote 获取pc用户密钥列表 type = 3
   */
  public void getPcUserKeyList(String packageName, ResponseCallback callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The literal 3 is the type value, placed between the account and the package name.
    // getPcUserKeyListOfType4 is the same except that it sends 4.
    ParamBuilder params =
        new ParamBuilder().addDeviceId().addParam(account).addIntParam(3).addParam(packageName);
    String getPcUserKeyList =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "getPcUserKeyList", params);
    new RequestBuilder()
        .setRequestUrl(getPcUserKeyList)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "getPcUserKeyList");
  }

  /**
   * @param packageName 包名
   * @apiNote 获取pc用户密钥列表 type= 4
   */
  public void getPcUserKeyListOfType4(String packageName, ResponseCallback callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The only difference from getPcUserKeyList is the literal 4. Both use the same endpoint and
    // the same execution tag, so a callback cannot tell them apart by tag.
    ParamBuilder params =
        new ParamBuilder().addDeviceId().addParam(account).addIntParam(4).addParam(packageName);
    String getPcUserKeyList =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "getPcUserKeyList", params);
    new RequestBuilder()
        .setRequestUrl(getPcUserKeyList)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "getPcUserKeyList");
  }

  /**
   * @param packageName 包名
   * @apiNote 获取密钥专区首页
   */
  public void getBbsKeyIndex(String packageName,
      ResponseCallback<BaseRowResult<BbsKeyIndexBean>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Sends the account and the package name to build the key-area index for one package.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account).addParam(packageName);
    String bbsKeyIndex = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsKeyIndex", params);
    new RequestBuilder().setRequestUrl(bbsKeyIndex)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsKeyIndex");
  }

  /**
   * @apiNote 删除用户密钥
   */
  public void removeUserKey(String packageName, ResponseCallback callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // This is a removal by package name with no key ID. The parameters go through buildParams and
    // setHeaders with method code 1, not into the URL.
    HashMap<String, String> params = ApiUrlBuilder
        .buildParams("userKeyRemove", new ParamBuilder().addDeviceId().addParam(account)
            .addParam(packageName));
    new RequestBuilder()
        .setRequestUrl(AppUrls.getPubUrl())
        .setUseCache(false)
        .setForceNetwork(true)
        .setMethod(1)
        .setHeaders(params)
        .build().executeWithTag(callback, "userKeyRemove");
  }

  /**
   * 删除主机用户密钥
   *
   * @param ids 逗号隔开的ID
   */
  public void removePcUserKey(String packageName, String ids, ResponseCallback callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // ids is forwarded as given, a comma-separated string, with no splitting or validation. An
    // empty string is sent unchanged.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account).addParam(packageName)
        .addParam(ids);
    String pcUserKeyRemove =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "pcUserKeyRemove", params);
    new RequestBuilder()
        .setRequestUrl(pcUserKeyRemove)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "pcUserKeyRemove");
  }

  /**
   * @param tid 话题ID
   * @param page 页码
   * @param num 每页中条数
   * @apiNote 获取话题广场列表（根据ID）
   */
  public void getBbsTopicPostList(int page, int num, String tid, int sort, int status,
      ResponseCallback<BaseDataResult<CommunityClassifyDataBean>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Five values follow the account: page, num, tid, sort and status, in the same order as the
    // signature. page and num are not range-checked.
    ParamBuilder params = new ParamBuilder().addDeviceId()
        .addParam(account)
        .addIntParam(page)
        .addIntParam(num)
        .addParam(tid)
        .addIntParam(sort)
        .addIntParam(status);
    String bbsTopicPostList =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsTopicPostList", params);
    new RequestBuilder()
        .setRequestUrl(bbsTopicPostList)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsTopicPostList");
  }

  /**
   * @param type 游戏密钥的type值
   * @param id 编辑id
   * @param newName 要修改的名字
   * @apiNote 修改用户密钥信息名称
   */
  public void renameUserKey(String id, String type, String newName, ResponseCallback callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // id, type and newName are sent in the order of the signature, all as strings. The new name is
    // sent as given, with none of the Base64 encoding used for key values.
    ParamBuilder params = new ParamBuilder().addDeviceId()
        .addParam(account)
        .addParam(id)
        .addParam(type)
        .addParam(newName);
    String userKeyRename = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userKeyRename", params);
    new RequestBuilder()
        .setRequestUrl(userKeyRename)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "userKeyRename");
  }

  /**
   * @param type 游戏密钥的type值
   * @param id 编辑id
   * @param name 要修改的名字
   * @apiNote 主机修改密钥信息名称
   */
  public void renamePcUserKey(String id, String type, String name, ResponseCallback callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Same shape as renameUserKey but for the pcUserKeyRename endpoint, again with type sent as a
    // string.
    ParamBuilder params = new ParamBuilder().addDeviceId()
        .addParam(account)
        .addParam(id)
        .addParam(type)
        .addParam(name);
    String pcUserKeyRename =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "pcUserKeyRename", params);
    new RequestBuilder()
        .setRequestUrl(pcUserKeyRename)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "pcUserKeyRename");
  }

  /**
   * @param gid 包名
   * @param id 编辑id
   * @apiNote 获取用户密钥信息
   */
  public void getUserKeyDetail(String id, String gid, ResponseCallback callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // id is sent before gid, matching the signature even though gid comes second in the
    // documentation above.
    ParamBuilder params =
        new ParamBuilder().addDeviceId().addParam(account).addParam(id).addParam(gid);
    String getUserKeyDetail =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "getUserKeyDetail", params);
    new RequestBuilder()
        .setRequestUrl(getUserKeyDetail)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "getUserKeyDetail");
  }

  /**
   * @param sid 话题ID
   * @apiNote 获取话题详情
   */
  public void getBbsTopicDetail(String sid,
      ResponseCallback<BaseDataResult<SubjectTalkTopDataBean>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The URL is built for the bbsTopicDetail endpoint, and the execution tag matches it.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account).addParam(sid);
    String bbsSpecial = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsTopicDetail", params);
    new RequestBuilder()
        .setRequestUrl(bbsSpecial)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsTopicDetail");
  }

  /**
   * @param packageName 包名
   * @apiNote 获取密钥专区--热门
   */
  public void getBbsKeyHotPostList(String packageName,
      ResponseCallback<BaseDataResult<KeyHotPostBean>> callback) {
    String account = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Sends only the account and the package name; the hot list has no paging values.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account).addParam(packageName);
    String bbsKeyHotPostList = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsKeyHotPostList", params);
    new RequestBuilder()
        .setRequestUrl(bbsKeyHotPostList)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsKeyHotPostList");
  }

  /**
   * @param sId 专题ID
   * @param page 列表分页
   * @param size 分页数量
   * @param useCache 是否使用缓存
   * @apiNote 获取帖子专题详情帖子列表
   */
  public void getBbsSpecialPostList(int page, int size, int sId, boolean useCache,
      ResponseCallback<BaseDataResult<KeySpecialPostBean>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The special-topic ID goes last, after page and size, all as ints.
    ParamBuilder params = new ParamBuilder().addDeviceId()
        .addParam(account)
        .addIntParam(page)
        .addIntParam(size)
        .addIntParam(sId);
    String bbsSpecialPostList =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsSpecialPostList", params);
    // This is the only forum list in this file whose caching the caller controls, through
    // useCache. The others hard-code false.
    new RequestBuilder()
        .setRequestUrl(bbsSpecialPostList)
        .setUseCache(useCache)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsSpecialPostList");
  }

  /**
   * @param page 列表分页
   * @param size 分页数量
   * @param packageName 包名
   * @apiNote 获取密钥专区推荐帖子
   */
  public void getBbsKeyRecommendPostList(int page, int size, String packageName,
      ResponseCallback<PageItem<KeyPositionSquareBean>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Paging values come before the package name here, the reverse of getBbsKeyIndex, where the
    // package name directly follows the account.
    ParamBuilder params = new ParamBuilder().addDeviceId()
        .addParam(account)
        .addIntParam(page)
        .addIntParam(size)
        .addParam(packageName);
    String bbsKeyRecommendPostList =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsKeyRecommendPostList", params);
    new RequestBuilder().setRequestUrl(bbsKeyRecommendPostList)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsKeyRecommendPostList");
  }

  /**
   * @param page 列表分页
   * @param size 分页数量
   * @param packageName 包名
   * @apiNote 获取密钥专区帖子列表
   */
  public void getBbsKeyPostList(int page, int size, int sort, int status, int regionId,
      String packageName, String topicTag, String regionTag, String recommend, String filter,
      ResponseCallback<PageItem<PostItemEntity>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Eleven values follow the device ID: the account, five ints (page, size, sort, status,
    // regionId), then five strings (package name, topic tag, region tag, recommend, filter). Keep
    // this order when adding fields.
    ParamBuilder params = new ParamBuilder().addDeviceId()
        .addParam(account)
        .addIntParam(page)
        .addIntParam(size)
        .addIntParam(sort)
        .addIntParam(status)
        .addIntParam(regionId)
        .addParam(packageName)
        .addParam(topicTag)
        .addParam(regionTag)
        .addParam(recommend)
        .addParam(filter);
    // The URL targets bbsKeyPostList, and the execution tag matches it.
    String bbsKeyRecommendPostList =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsKeyPostList", params);
    new RequestBuilder().setRequestUrl(bbsKeyRecommendPostList)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsKeyPostList");
  }

  /**
   * Uploads the files in fileMap as a multipart request through postFilesWithType, with the
   * bbsUpload parameter map sent through setHeaders and method code 1. The content-type string and
   * the 0 argument are passed to the requester unchanged. Unlike most calls, no force-network flag
   * is set.
   */
  public void uploadBbsImage(Map<String, File> fileMap,
      ResponseCallback<BaseDataResult1<ImageOrVideoPathEntity>> callback) {
    String account = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    HashMap<String, String> map = ApiUrlBuilder.buildParams("bbsUpload",
            new ParamBuilder().addDeviceId().addParam(account));
    new RequestBuilder()
            .setRequestUrl(AppUrls.getPubUrl())
            .setMethod(1)
            .setHeaders(map)
            .setUseCache(false)
            .build()
            .postFilesWithType(callback, fileMap, "multipart/form-data;", 0, "bbsUpload");
  }

  /**
   * 获取包名与游戏ID对应表
   */
  public void getGameList(ResponseCallback<BaseRowResult<PackageNameIdMappingTable>> callback) {
    // Sends only the device ID; the mapping table is not tied to an account.
    ParamBuilder params = new ParamBuilder().addDeviceId();
    String getGameList = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "getGameList", params);
    new RequestBuilder()
        .setRequestUrl(getGameList)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "getGameList");
  }

  /**
   * 获取游戏密钥信息
   */
  public void getUserKeyByGame(String gc, String game, String appName, ResponseCallback callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // gc, game and appName follow the account in that order.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account).addParam(gc).addParam(game)
            .addParam(appName);
    String getUserKeyByGame =
            ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "getUserKeyByGame", params);
    // Caching is on, keyed by the endpoint name, gc, game and account joined with no separator.
    // appName is sent in the request but is not part of the cache key, so calls that differ only
    // in appName share a cache entry.
    new RequestBuilder()
            .setRequestUrl(getUserKeyByGame)
            .setUseCache(true)
            .setCacheKey("getUserKeyByGame" + gc + game + account)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "getUserKeyByGame");
  }

  /**
   * 添加密钥
   *
   * @param appName app名称
   * @param packageName app包名
   * @param key 密钥key
   */
  public void addUserKey(String gameId, String appName, String packageName, String key,
      ResponseCallback callback) {
    // Encodes the key's bytes in the platform default charset, UTF-8 on Android, with
    // Base64.DEFAULT. That encoding wraps at 76 characters and ends with a newline; for example,
    // abc becomes YWJj followed by a newline. A null key throws NullPointerException before any
    // request is built.
    String value = Base64.encodeToString(key.getBytes(), Base64.DEFAULT);
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The encoded value goes last, after the game ID, app name and package name, in a map sent
    // with method code 1.
    HashMap<String, String> params = ApiUrlBuilder
        .buildParams("userKeyAddSave", new ParamBuilder().addDeviceId().addParam(account)
            .addParam(gameId).addParam(appName).addParam(packageName).addParam(value));
    new RequestBuilder()
        .setRequestUrl(AppUrls.getPubUrl())
        .setUseCache(false)
        .setForceNetwork(true)
        .setMethod(1)
        .setHeaders(params)
        .build().executeWithTag(callback, "userKeyAddSave");
  }

  /**
   * @param brandId the phone brand of the activation tutorial
   * @param statistics the Base64 of the wireless-activation counters (JSON)
   * @apiNote Uploads the wireless-activation counters.
   */
  public void uploadWifiActivateStatistics(String brandId, String statistics, ResponseCallback callback) {
    // statistics is forwarded as given, with no further encoding, and addAppInfo's values come
    // before brandId. No account is read or sent.
    HashMap<String, String> params = ApiUrlBuilder
        .buildParams("wifiActivateStat", new ParamBuilder().addDeviceId().addAppInfo()
            .addParam(brandId).addParam(statistics));
    new RequestBuilder()
        .setRequestUrl(AppUrls.getPubUrl())
        .setUseCache(false)
        .setForceNetwork(true)
        .setMethod(1)
        .setHeaders(params)
        .build().executeWithTag(callback, "wifiActivateStat");
  }

  /**
   * @apiNote 批量添加游戏密钥
   */
  public void batchAddUserKey(String gameId, String appName, String packageName, String data,
      ResponseCallback callback) {
    // data is encoded with the same DEFAULT flags as addUserKey, so a long batch is sent as
    // several 76-character lines. Null data throws NullPointerException.
    String key = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Uses the same value order as addUserKey, with the batch payload in the key's place, against
    // userKeyBatchAddSave.
    HashMap<String, String> params = ApiUrlBuilder
        .buildParams("userKeyBatchAddSave",
            new ParamBuilder().addDeviceId()
                .addParam(account)
                .addParam(gameId)
                .addParam(appName)
                .addParam(packageName)
                .addParam(key));
    new RequestBuilder()
        .setRequestUrl(AppUrls.getPubUrl())
        .setUseCache(false)
        .setForceNetwork(true)
        .setMethod(1)
        .setHeaders(params)
        .build().executeWithTag(callback, "userKeyBatchAddSave");
  }

  /**
   * 编辑密钥
   *
   * @param id id
   * @param type type
   * @param key 密钥key
   */
  public void editUserKey(String id, String type, String key, ResponseCallback callback) {
    // The new key is Base64-encoded in the same way as in addUserKey; id and type are sent as
    // plain strings before it.
    String value = Base64.encodeToString(key.getBytes(), Base64.DEFAULT);
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    HashMap<String, String> params = ApiUrlBuilder
        .buildParams("userKeyEditSave", new ParamBuilder().addDeviceId().addParam(account)
            .addParam(id).addParam(type).addParam(value));
    new RequestBuilder()
        .setRequestUrl(AppUrls.getPubUrl())
        .setUseCache(false)
        .setForceNetwork(true)
        .setMethod(1)
        .setHeaders(params)
        .build().executeWithTag(callback, "userKeyEditSave");
  }

  /**
   * @apiNote 获取开启教程
   */
  public void getActivationTutorial(ResponseCallback<BaseDataResult<ActivationTutorialNewRowsBean>> callback) {
    //获取设备品牌
    String brand  = DeviceUtils.getBrand();
    // The first matching check wins, in this order: ColorOS or a brand exactly equal to OPPO, then
    // Huawei or Honor, isVivo, isMeizu, isZuk, isSamsung, isMiui, then the fallback. A device
    // reported as Honor therefore gets EMUI. A brand of oppo in lower case reaches ColorOS only if
    // isColorOs is true, because equals is case-sensitive.
    String romName;
    if (DeviceUtils.isColorOs() || "OPPO".equals(brand)) {
      romName = "ColorOS";
    } else if (DeviceUtils.isHuawei() || DeviceUtils.isHonor()) {
      romName = "EMUI";
    } else if (DeviceUtils.isVivo()) {
      romName = "Funtouch OS";
    } else if (DeviceUtils.isMeizu()) {
      romName = "Flyme";
    } else if (DeviceUtils.isZuk()) {
      romName = "ZUK";
    } else if (DeviceUtils.isSamsung()) {
      romName = "SAMSUNG";
    } else if (DeviceUtils.isMiui()) {
      romName = "MIUI";
    }else {
      // Devices matching none of the checks get this fallback label, so the request is always sent
      // with some ROM name.
      romName = "其它";
    }

    // The request carries only the device ID, the ROM name and this release version, with no
    // account. The same device therefore gets the same tutorial whoever is signed in.
    String version = DeviceInfo2.getReleaseVersion();
    ParamBuilder params = new ParamBuilder().addDeviceId()
        .addParam(romName)
        .addParam(version);
    String activationTutorialNew =
        ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "activationTutorialNew", params);
    new RequestBuilder().setRequestUrl(activationTutorialNew)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "activationTutorialNew");
  }

  /**
   * @apiNote 获取Banner图列表
   */
  public void getBannerList(int page, ResponseCallback<PageItem<UnifyBannerBean>> callback) {
    // Only the page number follows the device ID. The page is sent as given, with no lower bound
    // enforced.
    ParamBuilder params = new ParamBuilder().addDeviceId().addIntParam(page);
    String bannerList = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "getBannerList", params);
    new RequestBuilder()
        .setRequestUrl(bannerList)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "getBannerList");
  }

  /**
   * 手机品牌统计
   */
  public void getPhoneBrandStat(String start, String end, ResponseCallback<BaseDataResult<List>> callback) {
    // start and end are sent as strings without parsing, so their format must match what the
    // endpoint expects.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(start).addParam(end);
    String bannerList = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "phoneBrandStat", params);
    new RequestBuilder()
            .setRequestUrl(bannerList)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "phoneBrandStat");
  }

  /**
   * @apiNote 点击Banner统计
   */
  public void clickBbsBanner(String bid, int type, ResponseCallback callback) {
    // The banner ID is a string and type an int. No account is sent, unlike the forum calls.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(bid).addIntParam(type);
    String bbsBannerClick = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsBannerClick", params);
    new RequestBuilder()
        .setRequestUrl(bbsBannerClick)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "bbsBannerClick");
  }

  /**
   * @param sort 用户密钥排序数据，以Base64编码后提交
   */
  public void sortUserKeys(String sort, ResponseCallback callback) {
    // The sort data is Base64-encoded with DEFAULT flags, like the key payloads, so the server
    // receives wrapped encoded text, not the raw string. A null sort throws NullPointerException.
    String key = Base64.encodeToString(sort.getBytes(), Base64.DEFAULT);
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    HashMap<String, String> params = ApiUrlBuilder.buildParams("userKeySort",
        new ParamBuilder().addDeviceId().addParam(account).addParam(key));
    new RequestBuilder()
        .setRequestUrl(AppUrls.getPubUrl())
        .setUseCache(false)
        .setForceNetwork(true)
        .setMethod(1)
        .setHeaders(params)
        .build().executeWithTag(callback, "userKeySort");
  }

  /**
   * 获取主题皮肤列表
   */
  public void getUserSkinList(ResponseCallback<BaseDataResult<ThemeBeanList>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Only the account follows the device ID; the skin list has no paging.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account);
    String userSkinList = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userSkinList", params);
    new RequestBuilder()
        .setRequestUrl(userSkinList)
        .setUseCache(false)
        .setForceNetwork(true)
        .build().executeWithTag(callback, "userSkinList");
  }

  /**
   * 应用主题皮肤
   */
  public void applyUserSkin(String skinId, ResponseCallback<BaseDataResult<List>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The skin ID follows the account. The result type is the untyped BaseDataResult<List>, like
    // the statistics calls.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account).addParam(skinId);
    String userSkinApply = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userSkinApply", params);
    new RequestBuilder()
        .setRequestUrl(userSkinApply)
        .setUseCache(false)
        .setForceNetwork(true)
        .build()
        .executeWithTag(callback, "userSkinApply");
  }

  /**
   * 帖子浏览统计
   *
   * @param pid 帖子id
   */
  public void getTopicsViewStat(String pid, String stime, String etime,
      ResponseCallback<BaseDataResult<List>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // stime and etime are sent as unparsed strings after the post ID, bounding the reported
    // period.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account)
            .addParam(pid)
            .addParam(stime)
            .addParam(etime);
    String topicsViewStat = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "topicsViewStat", params);
    new RequestBuilder().setRequestUrl(topicsViewStat)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "topicsViewStat");
  }

  /**
   * @param aId 活动ID
   * @apiNote 活动统计
   */
  public void getActivityShare(String aId, int unique, String statType, ResponseCallback<BaseDataResult<List>> callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // unique is the only int here; it sits between the activity ID and the statType string.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account)
            .addParam(aId)
            .addIntParam(unique)
            .addParam(statType);

    String activityShare = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "activityShare", params);
    new RequestBuilder()
            .setRequestUrl(activityShare)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "activityShare");
  }

  /**
   * 获取用户隐私设置
   */
  public void getUserPrivacy(ResponseCallback<BaseDataResult<PrivacySettingData>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Only the account is sent, so the settings returned belong to the stored account.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account);
    String topicsViewStat = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userPrivacy", params);
    new RequestBuilder().setRequestUrl(topicsViewStat)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "userPrivacy");
  }

  /**
   * @param userId 用户ID
   * @apiNote 获取用户勋章列表
   */
  public void getUserMedalList(String userId, ResponseCallback<PageItem<PersonalHomePageEntity>> callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // userId follows the stored account, so the request carries both the requester and the user
    // whose medals are listed.
    ParamBuilder params = new ParamBuilder().addDeviceId()
            .addParam(account)
            .addParam(userId);

    String userMedalList = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userMedalList", params);
    new RequestBuilder()
            .setRequestUrl(userMedalList)
            .setUseCache(false)
            .setForceNetwork(true)
            .build()
            .executeWithTag(callback, "userMedalList");
  }

  /**
   * @apiNote 获取勋章列表
   */
  public void getMedalList(ResponseCallback<BaseDataResult<MedalListData>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Sends the account only. The response type MedalListData differs from the PageItem used for a
    // single user's medals.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account);

    String medalList = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "medalList", params);
    new RequestBuilder()
        .setRequestUrl(medalList)
        .setUseCache(false)
        .setForceNetwork(true)
        .build()
        .executeWithTag(callback, "medalList");
  }

  /**
   * @param step 每页显示条数
   * @apiNote 获取消息列表
   */
  public void getUserMessageList(int page, int step, int type,
      ResponseCallback<BaseDataResult<MessageCenterEntity>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // page, step and type follow the account in signature order; step is the page size.
    ParamBuilder params = new ParamBuilder().addDeviceId()
        .addParam(account)
        .addIntParam(page)
        .addIntParam(step)
        .addIntParam(type);
    String messageList = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userMessageList", params);
    // The tag is the full request URL, not a registered key. It differs for each page, step and
    // type combination, and it never enters paramsMap.
    new RequestBuilder()
        .setRequestUrl(messageList)
        .setUseCache(false)
        .setTag(messageList)
        .setForceNetwork(true)
        .build()
        .executeWithTag(callback, "userMessageList");
  }

  /**
   * @apiNote 消息信息-消息总数及未读数合并接口
   */
  public void getUserMessageTotal(ResponseCallback<BaseDataResult<MessageTotalCountBean>> callback) {
    String account =
        StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // One call returns both the total and the unread count, with only the account sent.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account);
    String messageCount = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userMessageTotal", params);
    new RequestBuilder()
        .setRequestUrl(messageCount)
        .setUseCache(false)
        .setForceNetwork(true)
        .build()
        .executeWithTag(callback, "userMessageTotal");
  }

  /**
   * @apiNote 帖子点赞
   */
  public void likeBbsPost(int status, int type, int cid, int toUserId, ResponseCallback<BaseDataResult<BbsLikeBean>> callback) {
    String account = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Four ints follow the account: status, type, cid and toUserId. The map is sent with method
    // code 1.
    HashMap<String, String> params = ApiUrlBuilder.buildParams("bbsLike", new ParamBuilder()
            .addDeviceId()
            .addParam(account)
            .addIntParam(status)
            .addIntParam(type)
            .addIntParam(cid)
            .addIntParam(toUserId));
    new RequestBuilder()
            .setRequestUrl(AppUrls.getPubUrl())
            .setUseCache(false)
            .setForceNetwork(true)
            .setMethod(1)
            .setHeaders(params)
            .build().executeWithTag(callback, "bbsLike");
  }

  /**
   * @apiNote 评论帖子
   */
  public void commentBbsPost(String content, int type, int rid, int sid, int cid, String relationId,
                            ResponseCallback<BaseDataResult<Object>> callback) {
    String account = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The comment text is the first value after the account. The three int IDs and relationId
    // follow, so the order here must match the endpoint's field order.
    HashMap<String, String> params = ApiUrlBuilder.buildParams("bbsComment", new ParamBuilder()
            .addDeviceId()
            .addParam(account)
            .addParam(content)
            .addIntParam(type)
            .addIntParam(rid)
            .addIntParam(sid)
            .addIntParam(cid)
            .addParam(relationId));
    new RequestBuilder()
            .setRequestUrl(AppUrls.getPubUrl())
            .setUseCache(false)
            .setForceNetwork(true)
            .setMethod(1)
            .setHeaders(params)
            .build().executeWithTag(callback, "bbsComment");
  }

  /**
   * 查询兑换码
   *
   * @param orderNumber 礼包卡号
   */
  public void getActivityGiftsCardDetail(String orderNumber, ResponseCallback<BaseDataResult<ActivityGiftsCardDetailBean>> callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The gift-card lookup uses method code 1 with the order number in the map, not in the URL.
    HashMap<String, String> params = ApiUrlBuilder.buildParams("activityGiftsCardDetail", new ParamBuilder()
            .addDeviceId()
            .addParam(account)
            .addParam(orderNumber));
    new RequestBuilder()
            .setRequestUrl(AppUrls.getPubUrl())
            .setUseCache(false)
            .setForceNetwork(true)
            .setMethod(1)
            .setHeaders(params)
            .build().executeWithTag(callback, "activityGiftsCardDetail");
  }

  /**
   * 兑换礼包
   *
   * @param aid 活动ID
   * @param cid 礼包ID
   */
  public void receiveActivityGiftsCard(int aid, int cid, int type, ResponseCallback<BaseResult> callback) {
    String account = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // aid, cid and type are sent as ints after the account.
    HashMap<String, String> params = ApiUrlBuilder.buildParams("activityGiftsCardReceive", new ParamBuilder()
            .addDeviceId()
            .addParam(account)
            .addIntParam(aid)
            .addIntParam(cid)
            .addIntParam(type));
    new RequestBuilder()
            .setRequestUrl(AppUrls.getPubUrl())
            .setUseCache(false)
            .setForceNetwork(true)
            .setMethod(1)
            .setHeaders(params)
            .build().executeWithTag(callback, "activityGiftsCardReceive");
  }

  /**
   * 获取TTKD Tab列表
   */
  public void getPointAllType(ResponseCallback<TTKDTabBean> callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Only the account is sent. The callback is typed with TTKDTabBean directly, with no Base
    // wrapper.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account);
    String userSkinList = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "pointAllType", params);
    new RequestBuilder()
            .setRequestUrl(userSkinList)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "pointAllType");
  }

  /**
   * 获取商品列表
   *
   * @param page 页码
   * @param size 返回数量
   * @param typeId 类型ID
   */
  public void getGoodsListByType(int page, int size, int typeId, ResponseCallback<PageItem<TTKDGoodsListBean>> callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // page, size and typeId follow the account in signature order.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account)
            .addIntParam(page)
            .addIntParam(size)
            .addIntParam(typeId);
    String userSkinList = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "goodsListByType", params);
    // The tag is registered from hashParams of the endpoint name and the full URL. Caching is
    // requested only when typeId is 1; for example, typeId 2 gives setUseCache(false).
    new RequestBuilder()
            .setTag(registerKey(ApiUrlBuilder.hashParams("goodsListByType", userSkinList)))
            .setRequestUrl(userSkinList)
            .setUseCache(typeId == 1)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "goodsListByType");
  }

  /**
   * 根据商品ID获取商品详情
   *
   * @param gid 商品ID
   */
  public void getGoodsDetailById(int gid, ResponseCallback<BaseRowsResult<TTKDGoodsListBean>> callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The goods ID is sent as an int after the account, and caching is disabled for details.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account)
            .addIntParam(gid);
    String userSkinList = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "goodsDetailById", params);
    new RequestBuilder()
            .setRequestUrl(userSkinList)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "goodsDetailById");
  }

  /**
   * 获取积分明细
   *
   * @param page 页码
   * @param size 返回数量
   */
  public void getUserPointList(int page, int size, int uid, ResponseCallback<BaseDataResult<CoinDetailListBean>> callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // page, size and uid are sent as ints in signature order after the account.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account)
            .addIntParam(page)
            .addIntParam(size)
            .addIntParam(uid);
    String userPointList = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userPointList", params);
    // Caching is requested only when uid is 1; any other uid turns it off. The tag is registered
    // from the endpoint name and the full URL, as in getGoodsListByType.
    new RequestBuilder()
            .setTag(registerKey(ApiUrlBuilder.hashParams("userPointList", userPointList)))
            .setRequestUrl(userPointList)
            .setUseCache(uid == 1)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "userPointList");
  }

  /**
   * 兑换商品
   *
   * @param gid 商品ID
   */
  public void exchangeUserGoods(int gid, ResponseCallback<BaseDataResult<TTKDExchangeResult>> callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The exchange carries only the account and the goods ID, sent as a map with method code 1.
    HashMap<String, String> params = ApiUrlBuilder.buildParams("userGoodsExchange", new ParamBuilder()
            .addDeviceId()
            .addParam(account)
            .addIntParam(gid));
    new RequestBuilder()
            .setRequestUrl(AppUrls.getPubUrl())
            .setUseCache(false)
            .setForceNetwork(true)
            .setMethod(1)
            .setHeaders(params)
            .build().executeWithTag(callback, "userGoodsExchange");
  }

  /**
   * 获取游戏详情
   *
   * @param id 游戏ID
   */
  public void getGameDetailById(String id, ResponseCallback<BaseDataResult<GameDetailInfoRowEntity>> callback) {
    // Only the device ID and the game ID are sent, with no account.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(id);
    String gameDetailById = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "gameDetailById", params);
    // The tag comes from fixed strings, so every game-detail call registers the same tag whatever
    // the ID.
    new RequestBuilder()
            .setTag(registerKey(ApiUrlBuilder.hashParams("gameDetailById", "type", "game")))
            .setRequestUrl(gameDetailById)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "gameDetailById");
  }

  /**
   * 游戏更新检查
   * @param dateInfo 游戏列表数据
   */
  public void checkUserGameUpdate(String dateInfo, ResponseCallback<BaseRowsListResult<DownLoadGameEntity>> callback) {
    // dateInfo is sent as one string value; any structure inside it is up to the caller.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(dateInfo);
    String userGameUpdateCheck = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userGameUpdateCheck", params);
    // Uses the same fixed-string tag shape as getGameDetailById.
    new RequestBuilder()
            .setTag(registerKey(ApiUrlBuilder.hashParams("userGameUpdateCheck", "type", "game")))
            .setRequestUrl(userGameUpdateCheck)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "userGameUpdateCheck");
  }

  /**
   * 根据包名获取游戏详情
   * @param pack 包名
   */
  public void getGameDetailByPack(String pack, ResponseCallback<BaseRowsListResult<InstalledDownLoadGameEntity>> callback) {
    // Only the device ID and the package name are sent; the response is a list of installed-game
    // entries.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(pack);
    String gameDetailByPack = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "gameDetailByPack", params);
    new RequestBuilder()
            .setTag(registerKey(ApiUrlBuilder.hashParams("gameDetailByPack", "type", "game")))
            .setRequestUrl(gameDetailByPack)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "gameDetailByPack");
  }

  /**
   * Banner浏览统计
   *
   * @param bid banner id
   */
  public void getBbsBannerView(String bid, int type, ResponseCallback callback) {
    // Same value shape as clickBbsBanner (banner ID, then int type), but against the bbsBannerView
    // endpoint.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(bid).addIntParam(type);
    String appConfig = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsBannerView", params);
    new RequestBuilder()
            .setRequestUrl(appConfig)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "bbsBannerView");
  }

  /**
   * 获取服务端配置
   */
  public void getAppConfig(ResponseCallback<BaseDataResult<AppConfigData>> callback) {
    // Sends only the device ID, so the configuration can be fetched without a stored account.
    ParamBuilder params = new ParamBuilder().addDeviceId();
    String appConfig = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "appConfig", params);
    new RequestBuilder()
            .setRequestUrl(appConfig)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "appConfig");
  }

  /**
   * 获取用户Token
   */
  public void getUserToken(ResponseCallback<BaseDataResult<AppUserTokenData>> callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The token request sends the decoded stored account. With none stored, the "" fallback is
    // decoded and sent.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account);
    String userToken = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "getUserToken", params);
    new RequestBuilder()
            .setRequestUrl(userToken)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "getUserToken");
  }

  /**
   * 游戏关注
   * @param gameId 游戏ID
   */
  public void followTxGame(String gameId, String appId, ResponseCallback<BaseDataResult<Object>> callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // The game ID and app ID follow the account.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account)
            .addParam(gameId)
            .addParam(appId);
    String txGameFollow = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "txGameFollow", params);
    new RequestBuilder()
            .setRequestUrl(txGameFollow)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "txGameFollow");
  }

  /**
   * 游戏预约
   * @param gameId 游戏ID
   */
  public void subscribeTxGame(String gameId, String appId, ResponseCallback<BaseDataResult<Object>> callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Same parameters as followTxGame; only the endpoint name differs.
    ParamBuilder params = new ParamBuilder().addDeviceId().addParam(account)
            .addParam(gameId)
            .addParam(appId);
    String txGameSubscribe = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "txGameSubscribe", params);
    new RequestBuilder()
            .setRequestUrl(txGameSubscribe)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "txGameSubscribe");
  }

  /**
   * @param url 下载链接地址
   * @param destFileName 下载保存的文件名
   * @apiNote 下载文件，目标文件已存在时不下载
   */
  public void downloadFile(String url, String destFileName, String destFileDir, com.zhy.http.okhttp.callback.Callback callback) {
    // The destination file is used only for this existence check. This method never writes to it.
    File file = new File(destFileDir, destFileName);
    // If the file already exists, the method returns without calling the callback. Callers must
    // not wait for a callback in that case.
    if(FileUtils.exists(file)){
      return;
    }

    // A plain GET through OkHttpUtils, outside RequestBuilder, so none of the device-ID
    // parameters, tags or cache settings above apply. The callback receives the response.
    com.zhy.http.okhttp.OkHttpUtils.get()
            .url(url)
            .build()
            .execute(callback);
  }

  /**
   * 外链活动统计
   * @param extraId 活动统计的ID
   */
  public void getExternalActivityShare(String extraId, ResponseCallback callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Only the account and the extra ID are sent; the ID is forwarded as given.
    ParamBuilder params = new ParamBuilder().addDeviceId()
            .addParam(account)
            .addParam(extraId);

    String externalActivityShare = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "externalActivityShare", params);
    new RequestBuilder()
            .setRequestUrl(externalActivityShare)
            .setUseCache(false)
            .setForceNetwork(true)
            .build().executeWithTag(callback, "externalActivityShare");
  }

  /**
   * 本地游戏安装或更新记录
   * @param gameId 游戏ID
   */
  public void updateLocalGame(String gameId, ResponseCallback callback) {
    String account =
            StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    // Records an install or update by game ID through a map sent with method code 1, the same
    // shape as the other write calls.
    HashMap<String, String> params = ApiUrlBuilder.buildParams("userLocalGameUpdate", new ParamBuilder()
            .addDeviceId()
            .addParam(account)
            .addParam(gameId));
    new RequestBuilder()
            .setRequestUrl(AppUrls.getPubUrl())
            .setUseCache(false)
            .setForceNetwork(true)
            .setMethod(1)
            .setHeaders(params)
            .build().executeWithTag(callback, "userLocalGameUpdate");
  }
}
