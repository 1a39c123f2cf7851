/*
 * KP20EW feature profile, created through its nested Builder and left with no setters once built.
 * Each Builder setter records one flag and returns the builder for chaining. build copies all five
 * values into a new profile, which DeviceAssistant registers under the KP20EW key.
 */
package com.dortabex.center.device.profile;

import com.dortabex.center.device.DeviceProfile;

public class Kp20ewProfile extends DeviceProfile {
    /**
     * Private, so build is the only way to create one. It reads the builder's fields once, so
     * later changes to the builder do not affect this profile.
     */
    private Kp20ewProfile(Builder builder) {
        this.newWebAddressDevice = builder.newWebAddressDevice;
        this.pcDevice = builder.pcDevice;
        this.needHeartbeat = builder.needHeartbeat;
        this.encryption = builder.encryption;
        this.supportFaceShell = builder.supportFaceShell;
    }

    // 建造者类用于构建 Kp20ewProfile 实例
    public static class Builder {
        /**
         * Builder flags start false, so any setter left uncalled gives a false flag in the built
         * profile.
         */
        private boolean newWebAddressDevice;
        private boolean pcDevice;
        private boolean needHeartbeat;
        private boolean encryption;
        private boolean supportFaceShell;

        /**
         * 设置是否使用新的官网域名。
         */
        public Builder setNewWebAddressDevice(boolean newWebAddressDevice) {
            this.newWebAddressDevice = newWebAddressDevice;
            return this;
        }

        /**
         * 设置是否关联 PC 客户端。
         */
        public Builder setPcDevice(boolean pcDevice) {
            this.pcDevice = pcDevice;
            return this;
        }

        /**
         * 设置是否需要心跳包机制。
         */
        public Builder setNeedHeartbeat(boolean needHeartbeat) {
            this.needHeartbeat = needHeartbeat;
            return this;
        }

        /**
         * 设置是否需要加密。
         */
        public Builder setEncryption(boolean encryption) {
            this.encryption = encryption;
            return this;
        }

        /**
         * 设置是否支持面壳选项。
         */
        public Builder setSupportFaceShell(boolean supportFaceShell) {
            this.supportFaceShell = supportFaceShell;
            return this;
        }

        /**
         * 构建 Kp20ewProfile 实例。
         */
        public Kp20ewProfile build() {
            // Each call returns a new profile holding a snapshot of the current flags, so one
            // builder can produce several.
            return new Kp20ewProfile(this);
        }
    }
}
