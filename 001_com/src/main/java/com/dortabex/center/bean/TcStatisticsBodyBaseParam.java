/*
 * Holds fourteen fields of one statistics report, from projectId and userId through the device,
 * handleType, appVersion, country, loginStatus and env strings to eventName, eventParam and a long
 * reportTime. An instance can be built empty and filled through setters, or filled in one step
 * through the fourteen-argument constructor; nothing checks or derives any value.
 */
package com.dortabex.center.bean;

public class TcStatisticsBodyBaseParam {

    private String projectId;
    private String userId;

    private String deviceMode;
    /**
     * Capitalized unlike every other field; getDeviceId, setDeviceId and the constructor's
     * deviceId parameter all map to it, so code that reads fields by name, rather than through
     * accessors, sees "DeviceId".
     */
    private String DeviceId;
    private String deviceSys;
    private String deviceSysVersion;

    private String handleType;

    private String appVersion;
    private String country;
    private String loginStatus;
    private String env;

    private String eventName;
    private String eventParam;

    /**
     * A primitive long, so it reads 0 until the constructor or setReportTime supplies it; the
     * class never fills it from the clock.
     */
    private long reportTime;


    /**
     * Leaves every String field null and reportTime 0.
     */
    public TcStatisticsBodyBaseParam() {
    }

    /**
     * Takes the fourteen values in field declaration order and assigns each to its field
     * unchanged; DeviceId is assigned without this. because its name differs in case from the
     * deviceId parameter.
     */
    public TcStatisticsBodyBaseParam(String projectId, String userId, String deviceMode, String deviceId, String deviceSys, String deviceSysVersion, String handleType, String appVersion, String country, String loginStatus, String env, String eventName, String eventParam, long reportTime) {
        this.projectId = projectId;
        this.userId = userId;
        this.deviceMode = deviceMode;
        DeviceId = deviceId;
        this.deviceSys = deviceSys;
        this.deviceSysVersion = deviceSysVersion;
        this.handleType = handleType;
        this.appVersion = appVersion;
        this.country = country;
        this.loginStatus = loginStatus;
        this.env = env;
        this.eventName = eventName;
        this.eventParam = eventParam;
        this.reportTime = reportTime;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(String deviceMode) {
        this.deviceMode = deviceMode;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getDeviceSys() {
        return deviceSys;
    }

    public void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public String getDeviceSysVersion() {
        return deviceSysVersion;
    }

    public void setDeviceSysVersion(String deviceSysVersion) {
        this.deviceSysVersion = deviceSysVersion;
    }

    public String getHandleType() {
        return handleType;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventParam() {
        return eventParam;
    }

    public void setEventParam(String eventParam) {
        this.eventParam = eventParam;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }
}
