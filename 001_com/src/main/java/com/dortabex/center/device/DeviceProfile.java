/*
 * Base set of five boolean device feature flags, readable only through getters. The fields are
 * protected and have no setters, so their values come from subclasses; the subclasses shown copy
 * them from a Builder. Any flag left unset is false.
 */
package com.dortabex.center.device;

public class DeviceProfile {
    /**
     * 是否使用新的官网域名。
     */
    protected boolean newWebAddressDevice;

    /**
     * 是否关联 PC 客户端。
     */
    protected boolean pcDevice;

    /**
     * 是否需要心跳包机制。
     */
    protected boolean needHeartbeat;

    /**
     * 是否需要加密。
     */
    protected boolean encryption;

    /**
     * 是否显示面壳选项。
     */
    protected boolean supportFaceShell;

    /**
     * 返回是否使用新的官网域名。
     */
    public boolean isNewWebAddressDevice() {
        return newWebAddressDevice;
    }

    /**
     * 返回是否关联 PC 客户端。
     */
    public boolean isPcDevice() {
        return pcDevice;
    }

    /**
     * 返回是否需要心跳包机制。
     */
    public boolean isNeedHeartbeat() {
        return needHeartbeat;
    }

    /**
     * 返回是否需要加密。
     */
    public boolean isEncryption() {
        return encryption;
    }

    /**
     * 返回是否显示面壳选项。
     */
    public boolean isSupportFaceShell() {
        return supportFaceShell;
    }
}
