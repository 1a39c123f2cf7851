/*
 * Event bundling a chat id, a RobotBean.TextDes and a RobotInfo. All three are set only by the
 * constructor and read through getters, with no setters to change them later.
 */
package com.dortabex.center.business.otto;

import com.dortabex.center.bean.RobotBean;
import com.dortabex.center.bean.RobotInfo;

public class ChatEvent extends BaseEvent {

    private int chatId;
    private RobotBean.TextDes des;
    private RobotInfo robotInfo;

    public ChatEvent(int chatId, RobotBean.TextDes des, RobotInfo robotInfo) {
        this.chatId = chatId;
        this.des = des;
        this.robotInfo = robotInfo;
    }

    public int getChatId() {
        return chatId;
    }

    public RobotBean.TextDes getDes() {
        return des;
    }

    public RobotInfo getRobotInfo() {
        return robotInfo;
    }
}
