/*
 * Plain mutable holder for a game id, package name, version code and signature, each kept as a
 * String with a getter and setter that store and return the value without checks or conversion.
 */
package com.dortabex.center.bean;

public class ServerPackageInfo {

    private String gameid;
    private String packname;
    /**
     * Kept as text, so a caller comparing version codes numerically has to parse them first.
     */
    private String versioncode;
    private String signature;

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
