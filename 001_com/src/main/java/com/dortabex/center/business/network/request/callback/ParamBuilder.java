package com.dortabex.center.business.network.request.callback;

/**
 * HttpRequester.ParamBuilder under the names its newer callers use. Every method appends one
 * positional value in call order, as the nested builder does: the leading device id (begin, start,
 * addCommonParams, addBaseParams), the Wi-Fi IP (nextSection, addExtraParams, addDeviceParams),
 * the version code (end) and plain values (add, addString, addInt).
 */
public class ParamBuilder extends HttpRequester.ParamBuilder {

    @Override
    public ParamBuilder addParam(String param) {
        super.addParam(param);
        return this;
    }

    @Override
    public ParamBuilder addIntParam(int param) {
        super.addIntParam(param);
        return this;
    }

    @Override
    public ParamBuilder addDeviceId() {
        super.addDeviceId();
        return this;
    }

    @Override
    public ParamBuilder addAppInfo() {
        super.addAppInfo();
        return this;
    }

    @Override
    public ParamBuilder addAccountName() {
        super.addAccountName();
        return this;
    }

    public ParamBuilder addAccountName(String accountName) {
        return addParam(accountName);
    }

    @Override
    public ParamBuilder addVersionCode() {
        super.addVersionCode();
        return this;
    }

    public ParamBuilder add(String param) {
        return addParam(param);
    }

    public ParamBuilder add(int param) {
        return addIntParam(param);
    }

    public ParamBuilder addString(String param) {
        return addParam(param);
    }

    public ParamBuilder addStringParam(String param) {
        return addParam(param);
    }

    public ParamBuilder addInt(int param) {
        return addIntParam(param);
    }

    public ParamBuilder begin() {
        return addDeviceId();
    }

    public ParamBuilder start() {
        return addDeviceId();
    }

    public ParamBuilder addCommonParams() {
        return addDeviceId();
    }

    public ParamBuilder addBaseParams() {
        return addDeviceId();
    }

    public ParamBuilder nextSection() {
        return addAppInfo();
    }

    public ParamBuilder addExtraParams() {
        return addAppInfo();
    }

    public ParamBuilder addDeviceParams() {
        return addAppInfo();
    }

    public ParamBuilder end() {
        return addVersionCode();
    }

    /**
     * Ends a chain; the builder itself is what ApiUrlBuilder reads.
     */
    public ParamBuilder build() {
        return this;
    }
}
