/*
 * Plain data holder for one robot chat entry: two lists of TextDes pieces, an int ires, strings
 * iurl and vurl, and a user flag, each read and written through its getter and setter.
 * RobotInfo.Builder fills an instance and Gson turns it into RobotInfo's data string, so the field
 * names here become the JSON keys and renaming one changes the stored format. TextDes holds one
 * text piece with an int type and, depending on the constructor, a Highlight, a chat id or an
 * extra string.
 */
package com.dortabex.center.bean;

import java.util.List;

public class RobotBean {

    /**
     * Both lists start null; RobotInfo.Builder creates each one on its first add, so readers must
     * handle null.
     */
    private List<TextDes> des;
    private List<TextDes> des2;
    private int ires;
    private String iurl;
    private String vurl;
    private boolean user;

    public List<TextDes> getDes() {
        return des;
    }

    public void setDes(List<TextDes> des) {
        this.des = des;
    }

    public List<TextDes> getDes2() {
        return des2;
    }

    public void setDes2(List<TextDes> des2) {
        this.des2 = des2;
    }

    public int getIres() {
        return ires;
    }

    public void setIres(int ires) {
        this.ires = ires;
    }

    public String getIurl() {
        return iurl;
    }

    public void setIurl(String iurl) {
        this.iurl = iurl;
    }

    public String getVurl() {
        return vurl;
    }

    public void setVurl(String vurl) {
        this.vurl = vurl;
    }

    public boolean isUser() {
        return user;
    }

    public void setUser(boolean user) {
        this.user = user;
    }

    /**
     * A start/end pair of ints with no check that start is at most end or lies within the text;
     * the no-arg constructor leaves both at 0.
     */
    public static class Highlight {
        private int start, end;

        public Highlight() {
        }

        public Highlight(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }

    public static class TextDes {

        /**
         * Each non-zero type constant is a distinct single bit (0x01 through 0x40), so values stay
         * distinguishable if ORed together into the one type int.
         */
        public static final int TYPE_NORMAL = 0x00;
        public static final int TYPE_ID = 0x01;
        public static final int TYPE_BLUETOOTH = 0x02;
        public static final int TYPE_QQ = 0x04;
        public static final int TYPE_HIGHLIGHT = 0x08;
        public static final int TYPE_WEB = 0x0010;
        public static final int TYPE_SHUOYOU = 0x0020;
        public static final int TYPE_OTA = 0x0040;

        private String des;
        private int type;
        private Highlight highlight;
        private int chatId;
        private String otherStr;

        public TextDes() {
        }

        /**
         * Each two- and three-argument constructor sets des and type plus at most one extra field;
         * the others keep their defaults (chatId 0, highlight and otherStr null).
         */
        public TextDes(String des, int type, int chatId) {
            this.des = des;
            this.type = type;
            this.chatId = chatId;
        }

        public TextDes(String des, int type) {
            this.des = des;
            this.type = type;
        }

        public TextDes(String des, int type, Highlight highlight) {
            this.des = des;
            this.type = type;
            this.highlight = highlight;
        }

        public TextDes(String des, int type, String otherStr) {
            this.des = des;
            this.type = type;
            this.otherStr = otherStr;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getChatId() {
            return chatId;
        }

        public void setChatId(int chatId) {
            this.chatId = chatId;
        }

        public Highlight getHighlight() {
            return highlight;
        }

        public void setHighlight(Highlight highlight) {
            this.highlight = highlight;
        }

        public String getOtherStr() {
            return otherStr;
        }

        public void setOtherStr(String otherStr) {
            this.otherStr = otherStr;
        }
    }
}
