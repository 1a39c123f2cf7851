package com.dortabex.center.bean;

public class ActionBean {
    private String pcActivateContent3;//PC原厂激活码操作说明文档
    private String pcActivateVideos3;//PC原厂激活码操作视频
    private String pcActivateContent4;//PC原厂激活码说明文档
    private String pcActivateVideos4;//PC原厂激活码视频说明
    private String activatorContent3;//外接激活器操作说明文档
    private String activatorVideos3;//外接激活器操作视频
    private String activatorContent4;//外接激活器说明文档
    private String activatorVideos4;//外接激活器视频说明
    private String keyboardContent3;//按键模式说明文档
    private String keyboardVideos3;//按键模式视频说明
    private int isPrompt;
    private String[] spic;
    private String[] mspic;


    public String getPcActivateContent3() {
        return pcActivateContent3;
    }

    public void setPcActivateContent3(String pcActivateContent3) {
        this.pcActivateContent3 = pcActivateContent3;
    }

    public String getPcActivateVideos3() {
        return pcActivateVideos3;
    }

    public void setPcActivateVideos3(String pcActivateVideos3) {
        this.pcActivateVideos3 = pcActivateVideos3;
    }

    public String getPcActivateContent4() {
        return pcActivateContent4;
    }

    public void setPcActivateContent4(String pcActivateContent4) {
        this.pcActivateContent4 = pcActivateContent4;
    }

    public String getPcActivateVideos4() {
        return pcActivateVideos4;
    }

    public void setPcActivateVideos4(String pcActivateVideos4) {
        this.pcActivateVideos4 = pcActivateVideos4;
    }

    public String getActivatorContent3() {
        return activatorContent3;
    }

    public void setActivatorContent3(String activatorContent3) {
        this.activatorContent3 = activatorContent3;
    }

    public String getActivatorVideos3() {
        return activatorVideos3;
    }

    public void setActivatorVideos3(String activatorVideos3) {
        this.activatorVideos3 = activatorVideos3;
    }

    public String getActivatorContent4() {
        return activatorContent4;
    }

    public void setActivatorContent4(String activatorContent4) {
        this.activatorContent4 = activatorContent4;
    }

    public String getActivatorVideos4() {
        return activatorVideos4;
    }

    public void setActivatorVideos4(String activatorVideos4) {
        this.activatorVideos4 = activatorVideos4;
    }

    public String getKeyboardContent3() {
        return keyboardContent3;
    }

    public void setKeyboardContent3(String keyboardContent3) {
        this.keyboardContent3 = keyboardContent3;
    }

    public String getKeyboardVideos3() {
        return keyboardVideos3;
    }

    public void setKeyboardVideos3(String keyboardVideos3) {
        this.keyboardVideos3 = keyboardVideos3;
    }

    public int getIsPrompt() {
        return isPrompt;
    }

    public void setIsPrompt(int isPrompt) {
        this.isPrompt = isPrompt;
    }

    public String[] getSpic() {
        return spic;
    }

    public void setSpic(String[] spic) {
        this.spic = spic;
    }

    public String[] getMspic() {
        return mspic;
    }

    public void setMspic(String[] mspic) {
        this.mspic = mspic;
    }

    private String USBContent;//直连激活器操作说明文档

    public String getUSBContent() {
        return USBContent;
    }

    public void setUSBContent(String USBContent) {
        this.USBContent = USBContent;
    }

    public String getUSBVideo() {
        return USBVideo;
    }

    public void setUSBVideo(String USBVideo) {
        this.USBVideo = USBVideo;
    }

    private String USBVideo;// 直连激活器操作视频

    public String getFloatContent() {
        return FloatContent;
    }

    public void setFloatContent(String floatContent) {
        FloatContent = floatContent;
    }

    public String getFloatVideo() {
        return FloatVideo;
    }

    public void setFloatVideo(String floatVideo) {
        FloatVideo = floatVideo;
    }

    private String FloatContent;//悬浮窗操作说明文档

    private String FloatVideo;//悬浮窗操作视频
}
