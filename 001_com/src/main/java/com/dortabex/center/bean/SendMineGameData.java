/*
 * Holds a package name and a signature string; the only constructor requires both, and plain
 * getters and setters allow reading and replacing them afterwards. No checks are made on either
 * value.
 */
package com.dortabex.center.bean;

public class SendMineGameData {

    /**
     * packname :
     * signature : xxxxxxxxxxxxxxxxx
     */

    private String packname;
    private String signature;

    public SendMineGameData(String packname, String signature) {
        this.packname = packname;
        this.signature = signature;
    }

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
