package com.dortabex.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.dortabex.center.api.ApiClient;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.ActivationTutorialNewRowsBean;
import com.dortabex.center.bean.AppConfigData;
import com.dortabex.center.bean.AppUserTokenData;
import com.dortabex.center.bean.BannerBean;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.BaseRowsListResult;
import com.dortabex.center.bean.BbsIndexTagEntity;
import com.dortabex.center.bean.BbsLikeBean;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.CloudKeyNewMd5Bean;
import com.dortabex.center.bean.CoinDetailListBean;
import com.dortabex.center.bean.CommunityAllRegionDataEntity;
import com.dortabex.center.bean.CommunityClassifyDataBean;
import com.dortabex.center.bean.ConfigResult;
import com.dortabex.center.bean.EmojiDataBean;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.bean.GameConfigResult;
import com.dortabex.center.bean.GameMoney;
import com.dortabex.center.bean.GradInfoBean;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.IconListBean;
import com.dortabex.center.bean.PackageNameIdMappingTable;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PersonalHomePageEntity;
import com.dortabex.center.bean.PhoneCourseBean;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.PrivacySettingData;
import com.dortabex.center.bean.ResultDataItem;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.bean.Row;
import com.dortabex.center.bean.TTKDExchangeResult;
import com.dortabex.center.bean.TcAppUpdateInfo;
import com.dortabex.center.bean.TcBaseData;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.TcGameListData;
import com.dortabex.center.bean.ThemeBeanList;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.bean.VideoCommonDetailReplyItem;
import com.dortabex.center.bean.UserCenterData;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.manager.FirmwareManager;
import com.dortabex.center.business.manager.GameListManager;
import com.dortabex.center.business.network.request.callback.HttpRequester.ParamBuilder;
import com.dortabex.center.business.network.request.callback.HttpRequester.RequestBuilder;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.gatt.GattManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The backend's replacement started on a free port, with the app pointed at it through its
 * environment setting, answering the app's own request layer as the screens call it: one test per
 * feature group.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private static Backend backend;
    private static String appBase;

    /**
     * Points the app at the replacement through its environment setting, which AppUrls reads when it
     * is first loaded; where another test class loaded it already, its base URL is set the same way.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0, "stubs/backend/seed.json");
        System.setProperty("environment", backend.base());
        appBase = AppUrls.baseUrl;
        AppUrls.baseUrl = backend.base();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("environment");
        AppUrls.baseUrl = appBase;
    }

    /** Keeps what the request layer hands a screen's callback. */
    static class Got<T> extends ResponseCallback<T> {
        T ok;
        T failed;
        String userStatus;
        boolean done;

        @Override
        public void onSuccess(T response, boolean fromCache) {
            ok = response;
            done = !fromCache;
        }

        @Override
        public void onFailed(T result) {
            failed = result;
            done = true;
        }

        @Override
        public void onUserStatus(String msg) {
            userStatus = msg;
            done = true;
        }

        @Override
        public void onErrorCode(int errorCode) {
            done = true;
        }

        @Override
        public void onEmptyData() {
            done = true;
        }
    }

    static class TcGot<R> extends TcDataCallback<R> {
        R ok;
        boolean done;

        @Override
        public void onSuccess(R response, boolean is304) {
            ok = response;
            done = true;
        }

        @Override
        public void onError(Exception e) {
            done = true;
        }

        @Override
        public void onRawResponse(String rawResponse) {
        }
    }

    /** Runs the main looper, where the answers arrive, until the condition holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("answered", done.getAsBoolean());
    }

    private static <T> Got<T> done(Got<T> got) throws InterruptedException {
        waitFor(() -> got.done);
        return got;
    }

    /** The answer a screen's onSuccess gets. */
    private static <T> T ok(Got<T> got) throws InterruptedException {
        assertNotNull("success", done(got).ok);
        return got.ok;
    }

    private static <R> R ok(TcGot<R> got) throws InterruptedException {
        waitFor(() -> got.done);
        assertNotNull("success", got.ok);
        return got.ok;
    }

    /** A request through one of ApiClient's or OpenApiClient's methods, as a screen calls it. */
    private static <C> C send(Consumer<C> request, C callback) {
        request.accept(callback);
        return callback;
    }

    /** A GET as the screens send it: act and params in the signed query. */
    private static <T> Got<T> get(String act, ParamBuilder params, Got<T> got) {
        new RequestBuilder().setRequestUrl(ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), act, params)).build().execute(got);
        return got;
    }

    /** A POST as the screens send it: the signed params as form fields. */
    private static <T> Got<T> post(String act, ParamBuilder params, Got<T> got) {
        new RequestBuilder().setMethod(1).setRequestUrl(AppUrls.getPubUrl())
                .setHeaders(ApiUrlBuilder.buildParams(act, params)).build().execute(got);
        return got;
    }

    private static ParamBuilder device() {
        return new ParamBuilder().addDeviceId();
    }

    /** Activates the device as SplashActivity does, keeping its device id. */
    private static String activate() throws InterruptedException {
        String deviceId = ok(get("activate", null, new Got<ResultItem>() {})).getData().getDeviceid();
        DefaultPrefs.getInstance().put("key_device_id", deviceId);
        return deviceId;
    }

    /** Logs in as LoginFragment does, keeping the account as it does. */
    private static UserInfo.DataBean logIn(String account, String password) throws InterruptedException {
        activate();
        UserInfo user = ok(get("login", device().addParam(account).addParam(password), new Got<UserInfo>() {}));
        DefaultPrefs.getInstance().put("key_user_id", StringUtils.encrypt("" + user.getData().getId()));
        DefaultPrefs.getInstance().put("key_account_name", StringUtils.encrypt(user.getData().getAccount()));
        return user.getData();
    }

    @Test
    public void startUpActsAnswerTheSplashAndMainScreens() throws Exception {
        String deviceId = activate();
        assertTrue(deviceId.length() > 0);
        assertEquals("the same device keeps its id", deviceId, activate());
        ok(get("activationTutorial", device().addAppInfo().addIntParam(3).addIntParam(1).addParam("Brand-Model"),
                new Got<ResultDataItem<PhoneCourseBean>>() {}));
        ok(get("emotionList", device(), new Got<BaseDataResult<EmojiDataBean>>() {}));
        ok(get("hardwareStat", device().addParam("Brand").addParam("Model").addParam("cpu").addParam("GPU")
                .addParam("15").addParam("8G").addParam("128G").addIntParam(8), new Got<ResultItem>() {}));
        ok(get("config", device().addIntParam(1).addIntParam(1).addAppInfo(),
                new Got<ConfigResult<BannerBean, IconListBean>>() {}));
        ok(get("gameConfig", device().addIntParam(1).addIntParam(1).addAppInfo(), new Got<GameConfigResult>() {}));
        ok(get("alertPage", device(), new Got<BaseDataResult<UnifyBannerBean>>() {}));
        ok(get("bbsIndexRegion", device().addParam(""), new Got<BaseRowsListResult<BbsIndexTagEntity>>() {}));
        ok(get("getGradInfo", device(), new Got<GradInfoBean>() {}));
        ok(get("handlelist", device().addAppInfo(), new Got<PageItem<HandleInfo>>() {}));
        ApiClient api = ApiClient.getInstance();
        ok(send(g -> api.getUserSkinList(g), new Got<BaseDataResult<ThemeBeanList>>() {}));
        ok(send(g -> api.getGameList(g), new Got<BaseRowResult<PackageNameIdMappingTable>>() {}));
        ok(send(g -> api.getAppConfig(g), new Got<BaseDataResult<AppConfigData>>() {}));
        ok(send(g -> api.getActivationTutorial(g), new Got<BaseDataResult<ActivationTutorialNewRowsBean>>() {}));
        OpenApiClient open = OpenApiClient.getInstance();
        assertEquals(0, ok(send(g -> open.reportInstalledApps(g, null, new ArrayList<>()),
                new TcGot<TcBaseDataResponse<TcBaseData>>() {})).getBody().getRet());
        assertEquals(0, ok(send(g -> open.reportGameUpdates(g, new ArrayList<>()),
                new TcGot<TcBaseDataResponse<TcAppUpdateInfo>>() {})).getBody().getRet());
        // what MainActivity asks once somebody is logged in
        logIn("demo@example.com", "demo123");
        ok(get("shopInfo", device().addParam("demo"), new Got<BaseDataResult<GameMoney>>() {}));
        ok(send(g -> api.getUserVerifyStatus("demo", g), new Got<BaseDataResult<UserVerifyStatusData>>() {}));
        ok(send(g -> api.getUserPrivacy(g), new Got<BaseDataResult<PrivacySettingData>>() {}));
    }

    @Test
    public void accountLogsInRefusesAWrongPasswordAndKeepsAnEdit() throws Exception {
        activate();
        Got<UserInfo> wrong = done(get("login", device().addParam("demo@example.com").addParam("wrong1"),
                new Got<UserInfo>() {}));
        assertNull(wrong.ok);
        assertNotNull(wrong.failed.getMsg());
        Got<BaseDataResult<UserCenterData>> before = done(get("userCenter", device().addParam("demo"),
                new Got<BaseDataResult<UserCenterData>>() {}));
        assertNotNull("a user-only act needs a log-in", before.userStatus);

        assertEquals("demo", logIn("demo@example.com", "demo123").getAccount());
        Got<BaseDataResult<UserCenterData>> other = done(get("userCenter", device().addParam("player2"),
                new Got<BaseDataResult<UserCenterData>>() {}));
        assertNotNull("another account's act is refused", other.userStatus);
        ok(post("userEditSave", device().addParam("demo").addParam("Racer").addParam("").addParam("")
                .addParam("").addParam("").addParam(""), new Got<UserInfo>() {}));
        UserCenterData center = ok(get("userCenter", device().addParam("demo"),
                new Got<BaseDataResult<UserCenterData>>() {})).getData();
        assertEquals("Racer", center.getNickName());
    }

    @Test
    public void gamesMatchTheInstalledOnes() throws Exception {
        activate();
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String name : new String[]{"com.example.siege", "com.other.notes"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionName = "1.0";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.sourceDir = "/tmp/" + name + ".apk";
            packages.installPackage(info);
        }
        for (PackageInfo info : RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0)) {
            // as on a phone, every package is signed
            packages.getInternalMutablePackageInfo(info.packageName).signatures = new Signature[]{new Signature("0102")};
        }
        List<List<GameInfoList>> loaded = new ArrayList<>();
        GameListManager games = GameListManager.getInstance();
        games.init(RuntimeEnvironment.getApplication());
        games.refreshGameList(true, new GameListManager.GameListCallback() {
            public void onLoaded(List<GameInfoList> list) {
                loaded.add(list);
            }

            public void onEmpty() {
                loaded.add(Collections.emptyList());
            }

            public void onNotEnoughApps() {
                loaded.add(Collections.emptyList());
            }

            public void onErrorCode(int code) {
                loaded.add(Collections.emptyList());
            }

            public void onFailed(BaseResult pageItem) {
                loaded.add(Collections.emptyList());
            }
        });
        waitFor(() -> !loaded.isEmpty());
        assertEquals(1, loaded.get(0).size());
        assertEquals("com.example.siege", loaded.get(0).get(0).getPackname());
    }

    @Test
    public void communityLikeCommentAndFollowShowInLaterReads() throws Exception {
        logIn("player2@example.com", "secret2");
        ApiClient api = ApiClient.getInstance();
        ok(send(g -> api.likeBbsPost(2, 1, 0, 0, g), new Got<BaseDataResult<BbsLikeBean>>() {}));
        CommunityClassifyDataBean region = ok(get("bbsPostList", device().addParam("player2").addIntParam(1).addIntParam(10)
                .addParam("10001").addIntParam(0).addIntParam(0),
                        new Got<BaseDataResult<CommunityClassifyDataBean>>() {})).getData();
        PostItemEntity post = region.getRows().stream().filter(p -> p.getPostId().equals("2")).findFirst().get();
        assertEquals("1", post.getLike());
        assertEquals("2", post.getLikeNum());

        ok(send(g -> api.commentBbsPost("Nice drift", 2, 0, 0, 0, "", g), new Got<BaseDataResult<Object>>() {}));
        List<PersonalHomePageEntity> replies = ok(get("bbsUserPostReplyList", device().addParam("player2").addParam("2")
                .addIntParam(1).addIntParam(20), new Got<PageItem<PersonalHomePageEntity>>() {})).getData().getRows();
        assertEquals("Nice drift", replies.get(replies.size() - 1).getContent());
        assertEquals("2", replies.get(replies.size() - 1).getPostId());

        assertEquals(1, ok(send(g -> api.followBbsRegion("10002", g),
                new Got<BaseRowResult<FollowType>>() {})).getData().getFollowType());
        CommunityAllRegionDataEntity regions = ok(send(g -> api.getBbsRegionFollowList("", "", g),
                new Got<BaseDataResult<CommunityAllRegionDataEntity>>() {})).getData();
        assertEquals("10002", regions.getFollowRegionList().get(0).getRegionId());
    }

    @Test
    public void videoCommentRepliesComeInTheOrderAsked() throws Exception {
        logIn("demo@example.com", "demo123");
        // a third reply to the seed's comment 1, sent as CommentReplyFragment sends it; then the replies as it asks
        // for them: comment id, sort type (1 hot, 2 time), page, size, desc or asc
        ok(get("videoComment", device().addParam("demo").addIntParam(2).addParam("Agreed").addParam("1").addParam("1"),
                new Got<BaseDataResult<Object>>() {}));
        List<String> replies = new ArrayList<>();
        for (String[] sort : new String[][]{{"2", "desc"}, {"1", "desc"}, {"2", "asc"}}) {
            ok(get("videoCommentReply", device().addParam("1").addParam(sort[0]).addIntParam(1).addIntParam(20).addParam(sort[1]),
                    new Got<PageItem<VideoCommonDetailReplyItem>>() {})).getData().getRows().forEach(r -> replies.add(r.getContent()));
        }
        assertEquals(List.of("Agreed", "Palm grip here", "The claw grip", "Palm grip here", "The claw grip", "Agreed",
                "The claw grip", "Palm grip here", "Agreed"), replies);
    }

    @Test
    public void shopExchangeSpendsPointsUntilTheyRunOut() throws Exception {
        logIn("demo@example.com", "demo123");
        ApiClient api = ApiClient.getInstance();
        // as CoinDetailFragment asks: tab (0 all, 2 spent), page size, page
        int points = ok(send(g -> api.getUserPointList(0, 10, 1, g),
                new Got<BaseDataResult<CoinDetailListBean>>() {})).getData().getPoint();
        assertEquals(500, points);
        String code = ok(send(g -> api.exchangeUserGoods(2, g),
                new Got<BaseDataResult<TTKDExchangeResult>>() {})).getData().getCode();
        assertNotNull(code);
        CoinDetailListBean spent = ok(send(g -> api.getUserPointList(2, 10, 1, g),
                new Got<BaseDataResult<CoinDetailListBean>>() {})).getData();
        assertEquals(200, spent.getPoint());
        // CoinDetailItemView shows a type 2 row's points as -300, its time, and (with a code) its code under an arrow
        // that opens yzExchangeUrl
        assertEquals(300, spent.getRows().get(0).getPoint());
        assertEquals(code, spent.getRows().get(0).getCode());
        assertNotNull(spent.getRows().get(0).getCreateTime());
        assertNotNull(spent.getYzExchangeUrl());
        Got<BaseDataResult<TTKDExchangeResult>> refused = send(g -> api.exchangeUserGoods(2, g),
                new Got<BaseDataResult<TTKDExchangeResult>>() {});
        assertNotNull("not enough points", done(refused).failed);
    }

    @Test
    public void devicesOfferTheNewerFirmwareOnly() throws Exception {
        activate();
        List<HandleInfo> handles = ok(get("handlelist", device().addAppInfo(),
                new Got<PageItem<HandleInfo>>() {})).getData().getRows();
        assertEquals(2, handles.size());
        GattManager.chipNumber = "52832";
        List<String> answers = new ArrayList<>();
        FirmwareManager.FirmwareCallback callback = new FirmwareManager.FirmwareCallback() {
            public void onUpdateAvailable(FirmwareBean newFirmware) {
                answers.add(newFirmware.getFirmwareNum());
            }

            public void onNoUpdate() {
                answers.add("none");
            }
        };
        GattManager.firmwareVersion = Integer.toHexString(104);
        FirmwareManager.checkFirmwareVersion("kp50c", false, callback);
        waitFor(() -> answers.size() == 1);
        GattManager.firmwareVersion = Integer.toHexString(105);
        FirmwareManager.checkFirmwareVersion("kp50c", false, callback);
        waitFor(() -> answers.size() == 2);
        assertEquals(List.of("105", "none"), answers);
    }

    @Test
    public void keyTemplatesAreAddedListedAndRemoved() throws Exception {
        logIn("player2@example.com", "secret2");
        ApiClient api = ApiClient.getInstance();
        // saved as the key editor (CloudTemplateHelper) saves a pad's template: handle type 1, phone model, pad name;
        // listed and removed as CloudKeyMappingFragment does for key type 1
        String mapping = "{\"gameName\":\"Sky Racer\",\"packName\":\"com.example.skyracer\",\"joystickTemplateList\":[{\"templateName\":\"Mine\"}]}";
        CloudKeyNewMd5Bean saved = ok(send(g -> api.addUserKey("1", "Phone", "BTP-2585N2S", mapping, g),
                new Got<BaseDataResult<CloudKeyNewMd5Bean>>() {})).getData();
        List<CloudKeyBean> keys = ok(send(g -> api.getUserKey("1", g),
                new Got<BaseDataResult<Row<CloudKeyBean>>>() {})).getData().getRows();
        assertEquals(1, keys.size());
        // the editor keeps the MD5 the save answers, which the list then gives the template
        assertEquals(32, saved.getNewMd5().length());
        assertEquals(saved.getNewMd5(), keys.get(0).getTemplateMd5());
        assertEquals("Mine", keys.get(0).getTemplateName());
        assertEquals("Sky Racer", keys.get(0).getGameName());
        assertEquals("S", keys.get(0).getAcronym());
        ok(send(g -> api.removeUserKey("[{\"templateId\":\"" + keys.get(0).getTemplateId() + "\"}]", g),
                new Got<BaseDataResult<Object>>() {}));
        assertTrue(ok(send(g -> api.getUserKey("1", g),
                new Got<BaseDataResult<Row<CloudKeyBean>>>() {})).getData().getRows().isEmpty());
    }

    @Test
    public void gameCentreFollowNeedsTheUserToken() throws Exception {
        logIn("demo@example.com", "demo123");
        OpenApiClient open = OpenApiClient.getInstance();
        DefaultPrefs.getInstance().put("user_token", "not-a-token");
        assertTrue(ok(send(g -> open.followGame("com.example.siege", g),
                new TcGot<TcBaseDataResponse<TcBaseData>>() {})).getBody().getRet() != 0);
        // the token SplashActivity keeps from getUserToken
        AppUserTokenData token = ok(send(g -> ApiClient.getInstance().getUserToken(g),
                new Got<BaseDataResult<AppUserTokenData>>() {})).getData();
        DefaultPrefs.getInstance().put("user_token", token.getToken());
        assertEquals(0, ok(send(g -> open.followGame("com.example.siege", g),
                new TcGot<TcBaseDataResponse<TcBaseData>>() {})).getBody().getRet());
        TcGameListData followed = ok(send(open::getFollowGameList,
                new TcGot<TcBaseDataResponse<TcGameListData>>() {})).getBody();
        assertEquals("com.example.siege", followed.getApps().get(0).getPkgName());
        // and the follow and a booking are reported by the game's package, as TencentGameDetailActivity reports them
        ok(send(g -> ApiClient.getInstance().followTxGame("com.example.siege", "1", g), new Got<BaseDataResult<Object>>() {}));
        ok(send(g -> ApiClient.getInstance().subscribeTxGame("com.example.siege", "1", g), new Got<BaseDataResult<Object>>() {}));
    }
}
