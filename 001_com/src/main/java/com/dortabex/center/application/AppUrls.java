/*
 * Chooses the backend once, when the class loads, and derives the web-page addresses from that
 * choice. The static block reads an environment name from a system property or, failing that, from
 * device info, and sets baseUrl to one of four known roots or to an http address given as the
 * name. initEnvironmentUrls must then be called before the page roots are read: until it runs,
 * getShopUrl, getMappingUrl, getWebRootUrl and getActivityGamesUrl return empty strings.
 * getEnvironment maps the chosen baseUrl back to a numeric code, and initEnvironmentUrls uses that
 * code to pick its page set.
 */
package com.dortabex.center.application;

import com.dortabex.center.utils.DeviceInfo2;

/**
 * 封装APP所有使用到的链接，统一管理，不要让一些url散落各处
 */
public class AppUrls {

    /**
     * Null only until the static block runs; every branch there assigns it, so after class load it
     * is never null.
     */
    public static String baseUrl = null;
    /**
     * These roots start empty and are filled only by initEnvironmentUrls, which also reassigns
     * several of the public page fields below.
     */
    private static String shopUrl = "";
    private static String mappingUrl = "";
    private static String webRootUrl = "";
    private static String personalUrl = "";
    private static String activityGamesUrl = "";
    public static String productDescriptionUrl = "";
    /**
     * checkinUrl, pointStoreUrl, memberCenterUrl, couponUrl, postDetailUrl, communityUrl and
     * chatbotUrl are never touched by initEnvironmentUrls, so they are the same in every
     * environment.
     */
    public static String checkinUrl = "https://shopYOUZAN_SHOP_ID.youzan.com/wscump/checkin/result?kdtId=YOUZAN_KDT_ID&shopAutoEnter=1";
    public static String pointStoreUrl = "https://shopYOUZAN_SHOP_ID.youzan.com/wscump/pointstore/pointcenter?kdt_id=YOUZAN_KDT_ID";
    public static String memberCenterUrl = "https://shopYOUZAN_SHOP_ID.youzan.com/wscuser/membercenter?kdt_id=YOUZAN_KDT_ID";
    public static String creationTubeUrl = "http://www.controllerweb.example/personal/#/creationTube";
    // webRootUrl 此时仍为空串，initEnvironmentUrls() 中会重新拼接
    public static String questUrl = webRootUrl + "userCenter/#/quest";
    public static String signInUrl = webRootUrl + "userCenter/#/signIn";
    public static String postDetailUrl = "https://www.controllerweb.example/bs/#/postDetail/50850/0/0";
    public static String handleUrl = "http://game2.lan.controllerlab.example/handle/#/";
    public static String secondAssistantUrl = "https://www.controllerweb.example/secondAssistant/#/";
    public static String communityUrl = "https://community.controllerforum.example/#/";
    public static String personalCreationTubeUrl = "https://www.controllerweb.example/personal/#/creationTube";
    public static String chatbotUrl = "https://chatbot.weixin.qq.com/webapp/WECHAT_CHATBOT_ID?robotName=%E5%B0%8F%E9%80%9A";
    public static String njServerUrl;
    /** Set when the environment gave the backend's address itself. */
    private static boolean customBase = false;

    public static String couponUrl = "https://shopYOUZAN_SHOP_ID.youzan.com/wscump/coupon/collection?kdt_id=YOUZAN_KDT_ID#/";

    public static String traceUrl = "https://trace.inlong.qq.com/hn0_iegcommon/dataproxy/message";

    static{

        // Each known root ends in "/" so that buildUrl can append an endpoint name directly.
        final String URL_PRODUCT = "https://api.controllerapp.example/";
        final String URL_TEST_LOCAL = "http://api.lan.controllerlab.example/";
        final String URL_PRE = "https://betaapi.controllerapp.example/";
        final String URL_SIMULATE_SHOW = "https://alpha.api.controllerapp.example/";

        // An environment name that is null or not listed falls back to production. Calling equals
        // on the literal tolerates a null name. The system property "environment", when set,
        // overrides the manifest's meta-data (a test or a run can point the app at this machine).
        String environment = System.getProperty("environment");
        if (environment == null) {
            environment = DeviceInfo2.getEnvironment();
        }
        if ("production".equals(environment)) {
            baseUrl = URL_PRODUCT;
        } else if ("test".equals(environment)) {
            baseUrl = URL_TEST_LOCAL;
        } else if ("externalTest".equals(environment)) {
            baseUrl = URL_PRE;
        } else if ("acceptance".equals(environment)) {
            baseUrl = URL_SIMULATE_SHOW;
        } else if (environment != null && environment.startsWith("http")) {
            // The environment may also name a backend by its address, e.g. a stand-in on this
            // machine; the web pages are then taken from the same address.
            baseUrl = environment.endsWith("/") ? environment : environment + "/";
            // With customBase set, initEnvironmentUrls derives every page from this address
            // instead of choosing by environment code. getEnvironment reports 3 for it because it
            // matches none of the known roots.
            customBase = true;
        } else {
            baseUrl = URL_PRODUCT;
        }

        // initEnvironmentUrls overwrites this in its custom, production, test and external-test
        // branches. The alpha branch keeps this value, as does any run where that method is never
        // called.
        njServerUrl = "https://dev.nj.qq.com";
    }

    private static String buildUrl(String api) {
        // Joins baseUrl and the endpoint with no separator, relying on baseUrl's trailing slash.
        // For example, the production root plus "pub.php" gives that root immediately followed by
        // pub.php.
        return String.format("%s%s", baseUrl, api);
    }

    public static String getPubUrl() {
        return buildUrl("pub.php");
    }

    /** The name some screens use for {@link #getPubUrl()}: the endpoint requests are built on. */
    public static String getBaseUrl() {
        return getPubUrl();
    }

    /**
     * 是否是正式环境
     *
     * @return
     */
    public static boolean isProduction() {
        // Only an exact match with the production root counts. An unknown or missing environment
        // name also yields true, because its fallback assigns that same root.
        if (baseUrl.equals("https://api.controllerapp.example/")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 环境变量：1 正式，2 测试，4 alpha，其余为 3
     *
     * @return
     */
    public static int getEnvironment() {

        // Works from baseUrl rather than from the environment name, so the external-test root and
        // any custom address both fall through to 3.
        if (baseUrl.equals("https://api.controllerapp.example/")) {
            return 1;
        } else if (baseUrl.equals("http://api.lan.controllerlab.example/")) {
            return 2;
        } else if (baseUrl.equals("https://alpha.api.controllerapp.example/")) {
            return 4;
        } else {
            return 3;
        }

    }

    public static String getShopUrl() {
        return AppUrls.shopUrl;
    }

    public static String getMappingUrl() {
        return AppUrls.mappingUrl;
    }

    public static String getWebRootUrl() {
        return AppUrls.webRootUrl;
    }

    public static String getActivityGamesUrl() {
        return AppUrls.activityGamesUrl;
    }

    public static String getPersonalCreationTubeUrl() {
        return AppUrls.personalCreationTubeUrl;
    }

    public static String getQuestUrl() {
        return AppUrls.questUrl;
    }

    /** The user-centre page of the awards the user has won. */
    public static String getAwardUrl() {
        // Built on each call from webRootUrl, so it follows initEnvironmentUrls once that has run
        // and is only the relative fragment before then.
        return AppUrls.webRootUrl + "userCenter/#/award";
    }

    /** The shop page the "my store" entry opens. */
    public static String getStoreUrl() {
        return getShopUrl();
    }

    public static String icpRecordUrl = "https://beian.miit.gov.cn";

    public static void initEnvironmentUrls() {
        // customBase is tested first, so a custom address never uses the fixed page sets below,
        // even though getEnvironment reports 3 for it.
        if (customBase) {
            shopUrl = baseUrl + "shop";
            mappingUrl = baseUrl + "mapping/#/";
            webRootUrl = baseUrl;
            personalUrl = baseUrl + "personal/#/";
            activityGamesUrl = baseUrl + "activityGames/#/";
            creationTubeUrl = baseUrl + "personal/#/creationTube";
            handleUrl = baseUrl + "handle/#/";
            secondAssistantUrl = baseUrl + "secondAssistant/#/";
            personalCreationTubeUrl = baseUrl + "personal/#/creationTube";
            // Drops the final character, which the static block guarantees is "/", giving the same
            // address without its trailing slash.
            njServerUrl = baseUrl.substring(0, baseUrl.length() - 1);
            // traceUrl is reassigned only in this branch; the fixed environments keep its static
            // default.
            traceUrl = baseUrl + "trace";
        } else if (AppUrls.getEnvironment() == 1) {
            shopUrl = "https://www.controllerweb.example/shop";
            mappingUrl = "https://www.controllerweb.example/mapping/#/";
            webRootUrl = "https://www.controllerweb.example/";
            personalUrl = "http://www.controllerweb.example/personal/#/";
            activityGamesUrl = "https://www.controllerweb.example/activityGames/#/";
            handleUrl = "https://www.controllerweb.example/handle/#/";
            secondAssistantUrl = "https://www.controllerweb.example/secondAssistant/#/";
            personalCreationTubeUrl = "https://www.controllerweb.example/personal/#/creationTube";
            njServerUrl = "https://release.nj.qq.com";
        } else if (AppUrls.getEnvironment() == 2) {
            shopUrl = "http://game2.lan.controllerlab.example/shop";
            mappingUrl = "http://game2.lan.controllerlab.example/mapping/#/";
            webRootUrl = "http://game2.lan.controllerlab.example/";
            personalUrl = "http://game2.lan.controllerlab.example/personal/#/";
            activityGamesUrl = "http://game2.lan.controllerlab.example/activityGames/#/";
            creationTubeUrl = "http://game2.lan.controllerlab.example/personal/#/creationTube";
            handleUrl = "http://game2.lan.controllerlab.example/handle/#/";
            secondAssistantUrl = "http://game2.lan.controllerlab.example/secondAssistant/#/";
            personalCreationTubeUrl = "http://game2.lan.controllerlab.example/personal/#/creationTube";
            njServerUrl = "https://test.nj.qq.com";
        } else if (AppUrls.getEnvironment() == 4) {
            shopUrl = "https://alpha.www.controllerweb.example/shop";
            mappingUrl = "https://alpha.www.controllerweb.example/mapping/#/";
            webRootUrl = "https://alpha.www.controllerweb.example/";
            personalUrl = "https://alpha.www.controllerweb.example/personal/#/";
            activityGamesUrl = "https://alpha.www.controllerweb.example/activityGames/#/";
            creationTubeUrl = "https://alpha.www.controllerweb.example/personal/#/creationTube";
            handleUrl = "https://alpha.www.controllerweb.example/handle/#/";
            secondAssistantUrl = "https://alpha.www.controllerweb.example/secondAssistant/#/";
            personalCreationTubeUrl = "https://alpha.www.controllerweb.example/personal/#/creationTube";
        } else {
            shopUrl = "https://betawww.controllerweb.example/shop";
            mappingUrl = "https://betawww.controllerweb.example/mapping/#/";
            webRootUrl = "https://betawww.controllerweb.example/";
            personalUrl = "https://betawww.controllerweb.example/personal/#/";
            activityGamesUrl = "https://betawww.controllerweb.example/activityGames/#/";
            creationTubeUrl = "https://betawww.controllerweb.example/personal/#/creationTube";
            handleUrl = "https://betawww.controllerweb.example/handle/#/";
            secondAssistantUrl = "https://betawww.controllerweb.example/secondAssistant/#/";
            personalCreationTubeUrl = "https://betawww.controllerweb.example/personal/#/creationTube";
            njServerUrl = "https://test.nj.qq.com";
        }
        // These run after whichever branch was taken, so the sign-in, quest and
        // product-description pages always sit under the webRootUrl just chosen. Calling the
        // method again recomputes the same values.
        signInUrl = webRootUrl + "userCenter/#/signIn";
        questUrl = webRootUrl + "userCenter/#/quest";
        productDescriptionUrl = webRootUrl + "productDescription/#/";
    }

}
