/*
 * Sends signed requests to the backend through its own OkHttpClient, which has 30-second connect,
 * read and write timeouts. For JSON calls, it takes the current time in seconds and builds a
 * source string from the appid text, the timestamp, the method name and the secret text. It hashes
 * that string with SHA-1 and puts the timestamp and signature in the query string. The body wraps
 * the payload in a TcBaseRequest whose head carries the device, user, token and version values
 * fixed when the client was built. Form calls post URL-encoded fields from TcBaseStatisticsParam,
 * unsigned, to a URL the caller gives whole. All responses arrive asynchronously through the
 * okhttp3.Callback.
 */
package com.dortabex.center.business.network.request.callback;

import com.google.gson.Gson;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.TcBaseRequest;
import com.dortabex.center.bean.TcBaseStatisticsParam;
import com.dortabex.center.utils.LogUtils2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;

public class TcApiClient {

    private final String deviceId;
    private final String appVersion;
    private final String userId;
    private final String token;
    private final String brand;
    private final String versionCode;
    private final String channel;
    /**
     * Each TcApiClient instance gets its own OkHttpClient, with its own connection pool and
     * dispatcher.
     */
    private final OkHttpClient client;

    /**
     * Fields left unset stay null and are passed into TcBaseRequest.Head as null.
     */
    public static class ClientBuilder {
        private String deviceId;
        private String appVersion;
        private String userId;
        private String token;
        private String brand;
        private String versionCode;
        private String channel;

        public ClientBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public ClientBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public ClientBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ClientBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public ClientBuilder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public ClientBuilder setVersionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public ClientBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public TcApiClient build() {
            return new TcApiClient(this);
        }
    }

    private TcApiClient(ClientBuilder clientBuilder) {
        this.deviceId = clientBuilder.deviceId;
        this.appVersion = clientBuilder.appVersion;
        this.userId = clientBuilder.userId;
        this.token = clientBuilder.token;
        this.brand = clientBuilder.brand;
        this.versionCode = clientBuilder.versionCode;
        this.channel = clientBuilder.channel;

        this.client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The timestamp is computed once and used in the signature, the URL and the body head, so all
     * three carry the same second. The call is enqueued, so this method returns before the
     * response arrives. If building the body throws JSONException, callback.onFailure is called at
     * once with a null Call and an IOException that wraps the cause.
     */
    public <T> void postJson(String requestTag, T body, okhttp3.Callback callback) {
        try {
            // Integer division truncates to whole seconds; for example, 12 345 678 ms becomes 12
            // 345.
            long timestamp = System.currentTimeMillis() / 1000;
            String sha1Hex = calculateSHA1(buildSignSource(timestamp, requestTag));
            String url = buildUrl(requestTag, timestamp, sha1Hex);
            RequestBody requestBody = buildJsonBody(body, timestamp);

            Request request = new okhttp3.Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            client.newCall(request).enqueue(callback);

            LogUtils2.logDebugChecked("TcApiClient-post","请求地址 ："  + url);
            LogUtils2.saveLogFile("请求地址 ：" + url,"testLog");

        } catch (JSONException e) {
            LogUtils2.logDebugChecked("TcApiClient", "JSONException " + e.getMessage());
            LogUtils2.saveLogFile("JSONException " + e.getMessage(),"testLog");
            callback.onFailure(null, new IOException("JSON构建失败", e));
        }
    }

    /**
     * Here requestTag is the full URL, not a method name, and no signature or head is added. Each
     * field is logged as name = value before the request is sent.
     */
    public void postForm(String requestTag, TcBaseStatisticsParam tcBaseStatisticsParam, okhttp3.Callback callback) {
        try {
            FormBody.Builder formBuilder = buildFormBody(tcBaseStatisticsParam);

            FormBody formBody = formBuilder.build();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < formBody.size(); i++) {
                String name = formBody.name(i);
                String value = formBody.value(i);
                sb.append(name).append(" = ").append(value).append("\n");
            }
            LogUtils2.logDebugChecked("TcApiClient-formBody : \n" + sb.toString());

            Request request = new okhttp3.Request.Builder()
                    .url(requestTag)
                   .addHeader("contentType","application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();

            client.newCall(request).enqueue(callback);
        } catch (Exception e) {

        }
    }

    /**
     * Each value is URL-encoded with UTF-8 first and then added with addEncoded, so FormBody does
     * not encode it a second time; for example, "a b&c" is sent as "a+b%26c". A null param gives
     * an empty form.
     */
    private FormBody.Builder buildFormBody(TcBaseStatisticsParam tcBaseStatisticsParam) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        if (tcBaseStatisticsParam != null) {
            HashMap<String, Object> convert = tcBaseStatisticsParam.convert();
            LogUtils2.logDebugChecked("TcApiClient-postForm-convertMap",convert.toString());
            if (convert != null) {
                for (Map.Entry<String, Object> entry : convert.entrySet()){
                    try {
                        formBuilder.addEncoded(entry.getKey(), URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return formBuilder;
    }

    /**
     * The method is added to the URL without encoding, so it must already be URL-safe.
     */
    private String buildUrl(String method, long timestamp, String sign) {
        return AppUrls.njServerUrl + method + "?appid=YOUR_APP_ID&timestamp=" + timestamp + "&sign=" + sign;
    }

    /**
     * Gson writes the whole TcBaseRequest for sending, but only the inner body goes to the log,
     * and the token is logged only as a mask.
     */
    private <T> RequestBody buildJsonBody(T body, long timestamp) throws JSONException {
        TcBaseRequest<T> baseRequest = new TcBaseRequest<>(body);
        baseRequest.setHead(new TcBaseRequest.Head(
                deviceId, appVersion, userId, token, brand, versionCode, channel, timestamp
        ));

        String jsonParams = new Gson().toJson(baseRequest);
        String loggedBody = new Gson().toJson(body);
        LogUtils2.logDebugChecked("TcApiClient-jsonParams","请求参数 ：" + loggedBody);
        LogUtils2.saveLogFile("请求参数 ：" + loggedBody,"testLog");
        String maskedToken = (token == null || token.isEmpty()) ? "" : "******";
        LogUtils2.logDebugChecked("TcApiClient-token","登陆鉴权token ： " + maskedToken);
        LogUtils2.saveLogFile("登陆鉴权token ： " + maskedToken,"testLog");
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams);
    }

    /**
     * Hashes the bytes of value in the default charset and writes each digest byte as two
     * lower-case hex digits, giving a 40-character string. %02x prints a negative byte as its low
     * eight bits; for example, (byte) -1 becomes ff. Returns null only when SHA-1 is unavailable.
     */
    private String calculateSHA1(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] messageDigest = digest.digest(value.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                hexString.append(String.format("%02x", b));
            }
            LogUtils2.logDebugChecked("TcApiClient calculateSHA1","鉴权签名原始字符串 : " + value);
            LogUtils2.saveLogFile("鉴权签名原始字符串 : " + value,"testLog");
            LogUtils2.logDebugChecked("TcApiClient calculateSHA1","鉴权签名SHA-1加密 : " + hexString.toString());
            LogUtils2.saveLogFile("鉴权签名SHA-1加密 : " + hexString.toString(),"testLog");

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The pieces are joined with underscores after the query-style prefix. Example: timestamp
     * 12345 and method user/info give the appid part, then "&timestamp=12345_user/info_", then the
     * secret text.
     */
    private String buildSignSource(long timestamp, String method) {
        return "appid=YOUR_APP_ID&timestamp=" + timestamp + "_"
                + method + "_YOUR_APP_SECRET";
    }
}
