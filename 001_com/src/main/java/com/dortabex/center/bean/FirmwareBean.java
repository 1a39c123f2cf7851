/*
 * Describes one firmware upgrade as a BaseResult that is also Serializable. It covers product
 * name; chip, firmware, USB firmware, hardware and project numbers; chip program; download and DFU
 * file paths; file size; grade id; upgrade command type, description and log; and a
 * FirmwareTipsBean tutorial list. Every value except gradId and the tutorial list is a String.
 * Version numbers and fileSize therefore need parsing before comparison or arithmetic: as Strings,
 * "10".compareTo("9") is negative, so "10" sorts before "9".
 */
package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this bean succeeds only if the FirmwareTipsBean elements in
 * upgradeTutorial are Serializable. Fields inherited from BaseResult are written only if
 * BaseResult itself is Serializable.
 */
public class FirmwareBean extends BaseResult implements Serializable {

    /**
     * 升级产品的名称
     */
    private String productName;
    /**
     * 芯片编号
     */
    private String chipNum;
    /**
     * 固件版本号
     */
    private String firmwareNum;
    /**
     * 下载路径
     */
    private String downPath;
    /**
     * Usb Version Num
     */
    private String usbFirmwareNum;
    /**
     * 版本号编号
     */
    private int gradId;
    /**
     * 升级命令类型
     */
    private String handleType;
    /**
     * 升级描述
     */
    private String upgradeContent;
    /**
     * 备注说明
     */
    private String upgradeLog;
    /**
     * 升级教程
     */
    private List<FirmwareTipsBean> upgradeTutorial;
    //硬件号
    private String hardwareNum;
    //项目编号
    private String projectNum;
    //芯片程序
    private String chipProgram;
    //DFU文件路径
    private String dfuFilePath;

    /**
     * No unit is fixed here for fileSize; it is stored exactly as given.
     */
    private String fileSize;

    public String getDfuFilePath() {
        return dfuFilePath;
    }

    public void setDfuFilePath(String dfuFilePath) {
        this.dfuFilePath = dfuFilePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * handleType is a String code with no allowed values defined in this class.
     */
    public String getHandleType() {
        return handleType;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    /**
     * gradId defaults to 0 when never set, so 0 cannot be told apart from a missing value.
     */
    public int getGradId() {
        return gradId;
    }

    public void setGradId(int gradId) {
        this.gradId = gradId;
    }

    public String getUpgradeContent() {
        return upgradeContent;
    }

    public void setUpgradeContent(String upgradeContent) {
        this.upgradeContent = upgradeContent;
    }

    public String getUpgradeLog() {
        return upgradeLog;
    }

    public void setUpgradeLog(String upgradeLog) {
        this.upgradeLog = upgradeLog;
    }

    public List<FirmwareTipsBean> getUpgradeTutorial() {
        return upgradeTutorial;
    }

    public void setUpgradeTutorial(List<FirmwareTipsBean> upgradeTutorial) {
        this.upgradeTutorial = upgradeTutorial;
    }

    public String getUsbFirmwareNum() {
        return usbFirmwareNum;
    }

    public void setUsbFirmwareNum(String usbFirmwareNum) {
        this.usbFirmwareNum = usbFirmwareNum;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getChipProgram() {
        return chipProgram;
    }

    public void setChipProgram(String chipProgram) {
        this.chipProgram = chipProgram;
    }

    public String getHardwareNum() {
        return hardwareNum;
    }

    public void setHardwareNum(String hardwareNum) {
        this.hardwareNum = hardwareNum;
    }

    public String getChipNum() {
        return chipNum;
    }

    public void setChipNum(String chipNum) {
        this.chipNum = chipNum;
    }

    public String getProjectNum() {
        return projectNum;
    }

    public void setProjectNum(String projectNum) {
        this.projectNum = projectNum;
    }

    public String getFirmwareNum() {
        return firmwareNum;
    }

    public void setFirmwareNum(String firmwareNum) {
        this.firmwareNum = firmwareNum;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }
}
