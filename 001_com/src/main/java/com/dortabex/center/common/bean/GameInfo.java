/*
 * Serializable data holder for one downloadable game entry: download URL, package name, size as
 * both a number and display text, version, counters, status, icon, descriptions, signature data,
 * repair-package fields and a list of data-pack paths. Every field is a plain get/set with no
 * validation or conversion, and the all-fields constructor just copies its arguments in. Identity
 * is the gameid alone: equals and hashCode ignore every other field, so two entries with the same
 * gameid but different versions or URLs collapse into one inside a HashSet or as HashMap keys.
 */
package com.dortabex.center.common.bean;

import java.io.Serializable;
import java.util.List;

public class GameInfo implements Serializable {

    private String repairname;//修复包名称
    private String external_links;

    public String getRepairname() {
        return repairname;
    }

    public void setRepairname(String repairname) {
        this.repairname = repairname;
    }

    public String getExternal_links() {
        return external_links;
    }

    public void setExternal_links(String external_links) {
        this.external_links = external_links;
    }

    public int getRepairflag() {
        return repairflag;
    }

    public void setRepairflag(int repairflag) {
        this.repairflag = repairflag;
    }

    /**
     * Read and written as an int; the code attaches no meaning to particular values, so any int is
     * stored as given.
     */
    private int repairflag;//是否有修复包

    /**
     * Lets an instance be created empty and filled in later through the setters.
     */
    public GameInfo() {
    }

    /**
     * Arguments are assigned in the order listed, which differs from the field declaration order;
     * repairflag, synopsis, signListJson, repairname and external_links sit between iconpath and
     * datapack, so positional callers must follow this signature. The datapack list reference is
     * stored as passed.
     */
    public GameInfo(String id, String downloadurl, String gameid, String packname, long sizeNum, String size, String versionname, int versioncode, String compatible, String clicknum, String downnum, String status, String vdes, String signature, int cloudflag, String gamename, String iconpath, int repairflag, String synopsis, String signListJson, String repairname, String external_links, List<ObbFilePath> datapack) {
        this.id = id;
        this.downloadurl = downloadurl;
        this.gameid = gameid;
        this.packname = packname;
        this.sizeNum = sizeNum;
        this.size = size;
        this.versionname = versionname;
        this.versioncode = versioncode;
        this.compatible = compatible;
        this.clicknum = clicknum;
        this.downnum = downnum;
        this.status = status;
        this.vdes = vdes;
        this.signature = signature;
        this.cloudflag = cloudflag;
        this.gamename = gamename;
        this.iconpath = iconpath;
        this.repairflag = repairflag;
        this.synopsis = synopsis;
        this.signListJson = signListJson;
        this.repairname = repairname;
        this.external_links = external_links;
        this.datapack = datapack;
    }



    /**
     * Equality rests only on gameid and needs it non-null on this object; a null gameid here
     * throws NullPointerException, while a null gameid on the other object just yields false.
     * Subclass instances never equal a GameInfo because getClass is compared exactly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameInfo gameInfo = (GameInfo) o;

        return gameid.equals(gameInfo.gameid);
    }

    /**
     * Matches equals by hashing gameid alone, so it also throws NullPointerException when gameid
     * is null; set gameid before adding an instance to a hash-based collection and keep it
     * unchanged there, or the entry can no longer be found.
     */
    @Override
    public int hashCode() {
        return gameid.hashCode();
    }

    private String id;
    private String downloadurl;//下载路径
    /**
     * The only field used by equals and hashCode, separate from id.
     */
    private String gameid;//id
    private String packname;//包名
    /**
     * Numeric size kept next to the display string size; the two are set independently and nothing
     * keeps them in sync.
     */
    private long sizeNum;//大小数值
    private String size;// 大小
    private String versionname;//版本名称
    private int versioncode;//版本Code
    private String compatible;//兼容性
    /**
     * Counts are held as strings and are never parsed or summed here.
     */
    private String clicknum;//点击
    private String downnum;//下载数量
    private String status;//状态
    private String vdes;//描述
    private String signature;
    private int cloudflag;
    private String gamename;//名字
    private String iconpath;//图片链接
    private String synopsis;//描述
    private String signListJson;

    /**
     * Holds whatever List was supplied, possibly null; getDatapack returns that same reference, so
     * changes made through it alter this object.
     */
    private List<ObbFilePath> datapack;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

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

    public long getSizeNum() {
        return sizeNum;
    }

    public void setSizeNum(long sizeNum) {
        this.sizeNum = sizeNum;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public String getCompatible() {
        return compatible;
    }

    public void setCompatible(String compatible) {
        this.compatible = compatible;
    }

    public String getClicknum() {
        return clicknum;
    }

    public void setClicknum(String clicknum) {
        this.clicknum = clicknum;
    }

    public String getDownnum() {
        return downnum;
    }

    public void setDownnum(String downnum) {
        this.downnum = downnum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVdes() {
        return vdes;
    }

    public void setVdes(String vdes) {
        this.vdes = vdes;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getCloudflag() {
        return cloudflag;
    }

    public void setCloudflag(int cloudflag) {
        this.cloudflag = cloudflag;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }


    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }


    public List<ObbFilePath> getDatapack() {
        return datapack;
    }

    public void setDatapack(List<ObbFilePath> datapack) {
        this.datapack = datapack;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getSignListJson() {
        return signListJson;
    }

    public void setSignListJson(String signListJson) {
        this.signListJson = signListJson;
    }


}
