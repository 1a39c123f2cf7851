/*
 * Holds one robot chat record: an id, a device key, time fields, the RobotBean and its JSON form
 * in data. The nested Builder works in a fixed order: create makes a fresh RobotInfo and RobotBean
 * and links them, the setters and addTextDes calls fill the bean, toJson serializes the bean with
 * Gson into data, and build hands the record out and clears the builder.
 */
package com.dortabex.center.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RobotInfo implements Serializable {
    public static final String ID = "_id";
    public static final String DEV_KEY = "devKey";
    public static final String DATA_JSON = "dataJson";
    public static final String CHAT_ID = "chat_id";
    public static final String TIME = "time";
    public static final String SHOW_TIME = "show_time";

    private int id;
    private String devKey;
    private String data;
    private RobotBean robotBean;
    private int chatId;
    private long time;
    private int showTime;
    private boolean insertDb;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevKey() {
        return devKey;
    }

    public void setDevKey(String devKey) {
        this.devKey = devKey;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public RobotBean getRobotBean() {
        return robotBean;
    }

    public void setRobotBean(RobotBean robotBean) {
        this.robotBean = robotBean;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public boolean isInsertDb() {
        return insertDb;
    }

    public void setInsertDb(boolean insertDb) {
        this.insertDb = insertDb;
    }

    /**
     * Copies only chatId, robotBean and data; id, devKey, time, showTime and insertDb keep their
     * defaults, and the copy shares the same RobotBean object, so changes to the bean show in both
     * records.
     */
    public static RobotInfo copyInfo(RobotInfo info) {
        RobotInfo robotInfo = new RobotInfo();
        robotInfo.setChatId(info.getChatId());
        robotInfo.setRobotBean(info.getRobotBean());
        robotInfo.setData(info.getData());
        return robotInfo;
    }

    /**
     * Every method except create dereferences robotInfo or robotBean, so calling one before
     * create, or after build without a new create, throws NullPointerException.
     */
    public static class Builder {
        private RobotInfo robotInfo;
        private RobotBean robotBean;

        public Builder create() {
            robotInfo = new RobotInfo();
            robotBean = new RobotBean();
            robotInfo.setRobotBean(robotBean);
            return this;
        }

        public Builder setChatId(int chatId) {
            robotInfo.setChatId(chatId);
            return this;
        }

        public Builder setUser(boolean b) {
            robotBean.setUser(b);
            return this;
        }

        public Builder setImgUrl(String iUrl) {
            robotBean.setIurl(iUrl);
            return this;
        }

        public Builder setImgRes(int res) {
            robotBean.setIres(res);
            return this;
        }

        public Builder setVideoUrl(String videoUrl) {
            robotBean.setVurl(videoUrl);
            return this;
        }

        /**
         * Creates the des list on the first add and stores it in the bean, so later calls append
         * to the same list in call order; a null argument is added as a null element.
         */
        public Builder addTextDes1(RobotBean.TextDes des) {
            List<RobotBean.TextDes> des1 = robotBean.getDes();
            if (des1 == null) {
                des1 = new ArrayList<>();
                robotBean.setDes(des1);
            }
            des1.add(des);
            return this;
        }

        public Builder addTextDes2(RobotBean.TextDes des) {
            List<RobotBean.TextDes> des2 = robotBean.getDes2();
            if (des2 == null) {
                des2 = new ArrayList<>();
                robotBean.setDes2(des2);
            }
            des2.add(des);
            return this;
        }

        /**
         * Snapshots the bean as JSON at this moment; changes made to the bean afterwards do not
         * reach data unless toJson is called again before build.
         */
        public Builder toJson() {
            Gson g = new Gson();
            robotInfo.setData(g.toJson(robotBean));
            return this;
        }

        /**
         * Returns the record and nulls both fields so the builder cannot keep changing a record
         * already handed out; a new create is needed before reuse.
         */
        public RobotInfo build() {
            RobotInfo robotInfo =  this.robotInfo;
            this.robotInfo =  null;
            robotBean =  null;
            return robotInfo;
        }
    }
}
