package com.dortabex.center.bean;

import java.io.Serializable;

public class TcBaseRequest<T> implements Serializable {
    private Head head;
    private T body;

    public void setHead(Head head) {
        this.head = head;
    }

    public TcBaseRequest(T body) {
        this.body = body;
    }

    public static class Head implements Serializable {
        private String deviceId;
        private String appVersion;
        private String userId;
        private String token;
        private String brand;
        private String versionCode;
        private String channel;
        private long timestamp;

        /** Who sends the open-API request: the device, app and user it is made for. */
        public Head(String deviceId, String appVersion, String userId, String token, String brand,
                    String versionCode, String channel, long timestamp) {
            this.deviceId = deviceId;
            this.appVersion = appVersion;
            this.userId = userId;
            this.token = token;
            this.brand = brand;
            this.versionCode = versionCode;
            this.channel = channel;
            this.timestamp = timestamp;
        }
    }
}
