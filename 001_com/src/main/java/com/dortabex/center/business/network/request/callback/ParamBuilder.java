package com.dortabex.center.business.network.request.callback;

/**
 * HttpRequester.ParamBuilder under the names its other callers use. Every method appends one
 * positional value in call order, as the nested builder does: the leading device id (begin,
 * start, init, prepare and the common/base/default names), the Wi-Fi IP (nextSection and the
 * extra/device/client names), the account name (the user names), the version code (end,
 * addVersionParams) and plain values (add, append, param and the typed names). B is the
 * subclass, so the older builder names (the aliases in the network packages) keep their own type
 * along a chain.
 */
@SuppressWarnings("unchecked")
public class ParamBuilder<B extends ParamBuilder<B>> extends HttpRequester.ParamBuilder {

    protected B self() {
        return (B) this;
    }

    @Override
    public B addParam(String param) {
        super.addParam(param);
        return self();
    }

    @Override
    public B addIntParam(int param) {
        super.addIntParam(param);
        return self();
    }

    @Override
    public B addDeviceId() {
        super.addDeviceId();
        return self();
    }

    @Override
    public B addAppInfo() {
        super.addAppInfo();
        return self();
    }

    @Override
    public B addAccountName() {
        super.addAccountName();
        return self();
    }

    @Override
    public B addVersionCode() {
        super.addVersionCode();
        return self();
    }

    /**
     * Ends a chain; the builder itself is what ApiUrlBuilder reads.
     */
    public B build() {
        return self();
    }

    public B add(String param) {
        return addParam(param);
    }

    public B append(String param) {
        return addParam(param);
    }

    public B addString(String param) {
        return addParam(param);
    }

    public B addStringParam(String param) {
        return addParam(param);
    }

    public B addAccountName(String param) {
        return addParam(param);
    }

    public B withAccount(String param) {
        return addParam(param);
    }

    public B keyword(String param) {
        return addParam(param);
    }

    public B putChannel(String param) {
        return addParam(param);
    }

    public B setText(String param) {
        return addParam(param);
    }

    public B addParam(int param) {
        return addIntParam(param);
    }

    public B add(int param) {
        return addIntParam(param);
    }

    public B append(int param) {
        return addIntParam(param);
    }

    public B param(int param) {
        return addIntParam(param);
    }

    public B addInt(int param) {
        return addIntParam(param);
    }

    public B intParam(int param) {
        return addIntParam(param);
    }

    public B putType(int param) {
        return addIntParam(param);
    }

    public B setNumber(int param) {
        return addIntParam(param);
    }

    public B begin() {
        return addDeviceId();
    }

    public B start() {
        return addDeviceId();
    }

    public B init() {
        return addDeviceId();
    }

    public B prepare() {
        return addDeviceId();
    }

    public B addCommonParams() {
        return addDeviceId();
    }

    public B addCommon() {
        return addDeviceId();
    }

    public B addBaseParams() {
        return addDeviceId();
    }

    public B setBaseParams() {
        return addDeviceId();
    }

    public B withDefaultParams() {
        return addDeviceId();
    }

    public B withCommonParams() {
        return addDeviceId();
    }

    public B withDefaults() {
        return addDeviceId();
    }

    public B withCommon() {
        return addDeviceId();
    }

    public B setDefaults() {
        return addDeviceId();
    }

    public B appendCommon() {
        return addDeviceId();
    }

    public B nextSection() {
        return addAppInfo();
    }

    public B addExtraParams() {
        return addAppInfo();
    }

    public B addDeviceParams() {
        return addAppInfo();
    }

    public B addClientParams() {
        return addAppInfo();
    }

    public B startExtraParams() {
        return addAppInfo();
    }

    public B appendDefaults() {
        return addAppInfo();
    }

    public B addList() {
        return addAppInfo();
    }

    public B setSigned() {
        return addAppInfo();
    }

    public B addUserParams() {
        return addAccountName();
    }

    public B addSessionParam() {
        return addAccountName();
    }

    public B end() {
        return addVersionCode();
    }

    public B addVersionParams() {
        return addVersionCode();
    }
    public B withBase() {
        return addDeviceId();
    }

    public B defaults() {
        return addDeviceId();
    }

    public B setPlatform() {
        return addAppInfo();
    }

    public B addAccount() {
        return addAccountName();
    }

    public B finish() {
        return addVersionCode();
    }

    public B setAccountName(String param) {
        return addParam(param);
    }

    public B withExtra() {
        return addAppInfo();
    }

    public B addDevice() {
        return addDeviceId();
    }

    public B pageSize(int param) {
        return addIntParam(param);
    }

    public B putInt(int param) {
        return addIntParam(param);
    }

    public B putString(String param) {
        return addParam(param);
    }
}
