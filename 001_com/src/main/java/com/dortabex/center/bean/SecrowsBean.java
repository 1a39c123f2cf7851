/*
 * Carries one item's display data on top of CommonItemType: text fields, image and link strings, a
 * view type, an upgrade mark, a QR-code tutorial and a list of HandleMod entries. Its members are
 * private fields read and written through plain accessors, with no checks or derived values
 * between fields. It is Serializable, so Java serialization of an instance succeeds only if every
 * non-null field value it holds is serializable too.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

import java.io.Serializable;
import java.util.List;

public  class SecrowsBean extends CommonItemType implements Serializable {


    public void setTypeNameTip(String typeNameTip) {
        this.typeNameTip = typeNameTip;
    }

    public String getTypeNameTip(){
        return this.typeNameTip;
    }

    /**
     * Starts as an empty string rather than null, so getTypeNameTip returns "" until a value is
     * set, unlike the other String fields here, which start null.
     */
    private String typeNameTip = "";


    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    private String pic;

    public String getHandleurl() {
        return handleurl;
    }

    public void setHandleurl(String handleurl) {
        this.handleurl = handleurl;
    }

    private String handleurl;
    private String typename;

    public String getTypename() {
        return typename;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String id;

    public String getHandleName() {
        return handleName;
    }

    public void setHandleName(String handleName) {
        this.handleName = handleName;
    }

    private String handleName;
    private String identification;

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    /**
     * An int, so it reads 0 on a new instance until setViewType is called.
     */
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    private ConnectDetail.TyroTutorial qrCodeTutorial;

    public ConnectDetail.TyroTutorial getQrCodeTutorial() {
        return qrCodeTutorial;
    }

    public void setQrCodeTutorial(ConnectDetail.TyroTutorial qrCodeTutorial) {
        this.qrCodeTutorial = qrCodeTutorial;
    }

    private boolean isTitle;

    public boolean isTitle() {
        return isTitle;
    }

    /**
     * Note the overload: setTitle(boolean) writes isTitle, while setTitle(String) further down
     * writes the title text, so whether a String or a boolean is passed decides which field
     * changes.
     */
    public void setTitle(boolean title) {
        isTitle = title;
    }

    private String handleTypeName;

    public String getHandleTypeName() {
        return handleTypeName;
    }

    public void setHandleTypeName(String handleTypeName) {
        this.handleTypeName = handleTypeName;
    }

    // 升级标记 0 不能升级 1 有更新
    private String upgradeMark;
    public String getUpgradeMark() {
        return upgradeMark;
    }

    public void setUpgradeMark(String upgradeMark) {
        this.upgradeMark = upgradeMark;
    }
    private String title;

    private String sayUrl;

    private String peripheral; //外设


    private String startupInstructions;// 通用秘技开启说明

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSayUrl() {
        return sayUrl;
    }

    public void setSayUrl(String sayUrl) {
        this.sayUrl = sayUrl;
    }

    public String getPeripheral() {
        return peripheral;
    }

    public void setPeripheral(String peripheral) {
        this.peripheral = peripheral;
    }

    public String getStartupInstructions() {
        return startupInstructions;
    }

    public void setStartupInstructions(String startupInstructions) {
        this.startupInstructions = startupInstructions;
    }

    private List<HandleMod> handleModList;//操作模式及图案

    public List<HandleMod> getHandleModList() {
        return handleModList;
    }

    /**
     * A non-static inner class holding an image string and a target string; each instance is tied
     * to an enclosing SecrowsBean, so outside code must create one through an existing bean, as in
     * bean.new HandleMod().
     */
    public class HandleMod implements Serializable{
        private String image;
        private String target;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }
    }


}
