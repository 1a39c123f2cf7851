/*
 * One event class stands for many events, and the value of getEventType() tells them apart using
 * the EVENT_TYPE constants.
 */
package com.dortabex.center.business.otto;

/**
 * description： 将所有的otto总线放入此类
 */
public class CommonEvent extends BaseEvent {

    /**
     * Starts at 0, which matches no constant, but the only constructor always overwrites it.
     */
    private int eventType = 0;
    /**
     * 退出APP(即退出账号)
     */
    public static final int EVENT_TYPE1 = 1;

    /**
     * 签到成功
     */
    public static final int EVENT_TYPE2 = 2;

    /**
     * 小秘书消息未读数
     */
    public static final int EVENT_TYPE3 = 3;

    /**
     * 全站分享任务检测查询
     */
    public static final int EVENT_TYPE4 = 4;

    /**
     * # 论坛
     */
    public static final int EVENT_TYPE5 = 5;

    /**
     * # 领取临期奖励
     */
    public static final int EVENT_TYPE6 = 6;

    /**
     * #更改状态成功
     */
    public static final int EVENT_TYPE7 = 7;

    /**
     * 游戏详情意见反馈跳到主页
     */
    public static final int EVENT_TYPE8 = 8;
    /**
     * 游戏开服提醒添加到已配置
     */
    public static final int EVENT_TYPE9 = 9;
    /**
     * 游戏开服提醒添加到已预约
     */
    public static final int EVENT_TYPE10 = 10;
    /**
     * evennt 开机前的准备阶段:打开摇杆：
     */
    public static final int EVENT_TYPE11 = 11;
    /**
     * 推流前的准备阶段:开启WIFI网络
     */
    public static final int EVENT_TYPE12 = 12;
    /**
     * 推流前的准备阶段:推流前的准备阶段:网络好
     */
    public static final int EVENT_TYPE13 = 13;
    /**
     * 推流前的准备阶段:JPlayer 初始化成功
     */
    public static final int EVENT_TYPE14 = 14;
    /**
     * 推流前的准备阶段:进入房间成功
     */
    public static final int EVENT_TYPE15 = 15;
    /**
     * 推流前的准备阶段:关闭内置摇杆
     */
    public static final int EVENT_TYPE16 = 16;
    /**
     * 推流前的准备阶段:打开内置摇杆
     */
    public static final int EVENT_TYPE17 = 17;
    /**
     * 开机前的准备阶段:盒子配置获取成功:
     */
    public static final int EVENT_TYPE18 = 18;
    /**
     * 开机前的准备阶段:上报全局信息成功:
     */
    public static final int EVENT_TYPE19 = 19;
    /**
     * 开机前的准备阶段:推流:
     */
    public static final int EVENT_TYPE20 = 20;
    /**
     * 开机前的准备阶段:推流获取成功:
     */
    public static final int EVENT_TYPE21 = 21;
    /**
     * 开机前的准备阶段:网络静音购买
     */
    public static final int EVENT_TYPE22 = 22;
    /**
     * 开机前的准备阶段:推流结束
     */
    public static final int EVENT_TYPE23 = 23;
    /**
     *  订阅弹框点击某一个
     */
    public static final int EVENT_TYPE24 = 24;
    /**
     *  我的订阅进入到游戏预览界面
     */
    public static final int EVENT_TYPE25 = 25;


    /**
     * Any int is accepted unchecked, so values outside 1 to 25 pass through. Pass one of the
     * EVENT_TYPE constants so receivers can match it.
     */
    public CommonEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Reassigning the type changes what this same instance means, and no check is made on the new
     * value.
     */
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
