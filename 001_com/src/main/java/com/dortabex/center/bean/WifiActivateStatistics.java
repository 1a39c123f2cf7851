/*
 * Tallies counts for each step of a wifi activation flow: the floating window, developer mode, USB
 * debugging, the notification bar and wireless debugging, plus overall success. Each step keeps an
 * attempt count and a success count, and every step except the floating window also keeps a
 * tutorial count. Counts change only through the setters or clear, and isUpdate reports whether
 * anything has been recorded since the last reset.
 */
package com.dortabex.center.bean;

/**
 * 描述:wifi激活
 */
public class WifiActivateStatistics {
    /**
     * 打开悬浮窗
     */
    private int openSuspendedNum;
    /**
     * The floating window step has no tutorial counter, unlike the four steps below it.
     */
    private int openSuspendedSuccessNum;

    /**
     * 打开开发者模式
     */
    private int openDeveloperNum;
    /**
     * The developer, USB, notification and wireless steps each keep attempt, success and tutorial
     * counts. No relation between them is enforced, such as success not exceeding attempts.
     */
    private int openDeveloperSuccessNum;
    private int openDeveloperTutorialNum;

    /**
     * 打开USB调试
     */
    private int openUsbNum;
    private int openUsbSuccessNum;
    private int openUsbTutorialNum;

    /**
     * 打开通知栏
     */
    private int openNoticeNum;
    private int openNoticeSuccessNum;
    private int openNoticeTutorialNum;

    /**
     * 打开无线调试
     */
    private int openWirelessNum;
    private int openWirelessSuccessNum;
    private int openWirelessTutorialNum;

    /**
     * wifi激活成功
     */
    private int successNum;

    public int getOpenSuspendedNum() {
        return openSuspendedNum;
    }

    /**
     * Setters overwrite the value, and negative values are accepted. The class has no increment
     * method.
     */
    public void setOpenSuspendedNum(int openSuspendedNum) {
        this.openSuspendedNum = openSuspendedNum;
    }

    public int getOpenSuspendedSuccessNum() {
        return openSuspendedSuccessNum;
    }

    public void setOpenSuspendedSuccessNum(int openSuspendedSuccessNum) {
        this.openSuspendedSuccessNum = openSuspendedSuccessNum;
    }

    public int getOpenDeveloperNum() {
        return openDeveloperNum;
    }

    public void setOpenDeveloperNum(int openDeveloperNum) {
        this.openDeveloperNum = openDeveloperNum;
    }

    public int getOpenDeveloperSuccessNum() {
        return openDeveloperSuccessNum;
    }

    public void setOpenDeveloperSuccessNum(int openDeveloperSuccessNum) {
        this.openDeveloperSuccessNum = openDeveloperSuccessNum;
    }

    public int getOpenDeveloperTutorialNum() {
        return openDeveloperTutorialNum;
    }

    public void setOpenDeveloperTutorialNum(int openDeveloperTutorialNum) {
        this.openDeveloperTutorialNum = openDeveloperTutorialNum;
    }

    public int getOpenUsbNum() {
        return openUsbNum;
    }

    public void setOpenUsbNum(int openUsbNum) {
        this.openUsbNum = openUsbNum;
    }

    public int getOpenUsbSuccessNum() {
        return openUsbSuccessNum;
    }

    public void setOpenUsbSuccessNum(int openUsbSuccessNum) {
        this.openUsbSuccessNum = openUsbSuccessNum;
    }

    public int getOpenUsbTutorialNum() {
        return openUsbTutorialNum;
    }

    public void setOpenUsbTutorialNum(int openUsbTutorialNum) {
        this.openUsbTutorialNum = openUsbTutorialNum;
    }

    public int getOpenNoticeNum() {
        return openNoticeNum;
    }

    public void setOpenNoticeNum(int openNoticeNum) {
        this.openNoticeNum = openNoticeNum;
    }

    public int getOpenNoticeSuccessNum() {
        return openNoticeSuccessNum;
    }

    public void setOpenNoticeSuccessNum(int openNoticeSuccessNum) {
        this.openNoticeSuccessNum = openNoticeSuccessNum;
    }

    public int getOpenNoticeTutorialNum() {
        return openNoticeTutorialNum;
    }

    public void setOpenNoticeTutorialNum(int openNoticeTutorialNum) {
        this.openNoticeTutorialNum = openNoticeTutorialNum;
    }

    public int getOpenWirelessNum() {
        return openWirelessNum;
    }

    public void setOpenWirelessNum(int openWirelessNum) {
        this.openWirelessNum = openWirelessNum;
    }

    public int getOpenWirelessSuccessNum() {
        return openWirelessSuccessNum;
    }

    public void setOpenWirelessSuccessNum(int openWirelessSuccessNum) {
        this.openWirelessSuccessNum = openWirelessSuccessNum;
    }

    public int getOpenWirelessTutorialNum() {
        return openWirelessTutorialNum;
    }

    public void setOpenWirelessTutorialNum(int openWirelessTutorialNum) {
        this.openWirelessTutorialNum = openWirelessTutorialNum;
    }

    /**
     * successNum is kept apart from the per-step success counters, and nothing here derives it
     * from them.
     */
    public int getSuccessNum() {
        return successNum;
    }

    public void setSuccessNum(int successNum) {
        this.successNum = successNum;
    }

    /**
     * Resets all 15 counters to 0. A new counter must be added here as well as in isUpdate, or
     * clear would leave it holding its old value.
     */
    public void clear() {
        openSuspendedNum = 0;
        openSuspendedSuccessNum = 0;
        openDeveloperNum = 0;
        openDeveloperSuccessNum = 0;
        openDeveloperTutorialNum = 0;
        openUsbNum = 0;
        openUsbSuccessNum = 0;
        openUsbTutorialNum = 0;
        openNoticeNum = 0;
        openNoticeSuccessNum = 0;
        openNoticeTutorialNum = 0;
        openWirelessNum = 0;
        openWirelessSuccessNum = 0;
        openWirelessTutorialNum = 0;
        successNum = 0;
    }

    /**
     * Returns true when any of the 15 counters is nonzero, negative values included. For example,
     * after setOpenUsbNum(1) it returns true, and after clear it returns false again. A counter
     * left out of this expression would never make it report an update.
     */
    public boolean isUpdate() {
        // The expression stops at the first nonzero counter, so the order of the terms has no
        // effect on the result.
        return openSuspendedNum != 0 || openSuspendedSuccessNum != 0 || openDeveloperNum != 0 || openDeveloperSuccessNum != 0 || openDeveloperTutorialNum != 0 || openUsbNum != 0 || openUsbSuccessNum != 0 || openUsbTutorialNum != 0 || openNoticeNum != 0 || openNoticeSuccessNum != 0 || openNoticeTutorialNum != 0 || openWirelessNum != 0 || openWirelessSuccessNum != 0 || openWirelessTutorialNum != 0 || successNum != 0;
    }
}
