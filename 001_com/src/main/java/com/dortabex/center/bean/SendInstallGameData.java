/*
 * Holds a package name and signature, set only through its constructor, with no accessors.
 */
package com.dortabex.center.bean;

public class SendInstallGameData {
    private String packName;

    private String signature;

    public SendInstallGameData(String packName, String signature) {
        this.packName = packName;
        this.signature = signature;
    }
}
