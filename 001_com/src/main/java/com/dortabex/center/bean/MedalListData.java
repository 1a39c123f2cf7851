/*
 * Holds a medal list as nested plain data objects. The outer object carries a list of rows plus a
 * separate count. Each row groups one medal type with its name, a remaining-duration string and a
 * list of medal entries, and each entry describes a single medal with its reward fields. The
 * layers are linked only by field references: setters store the given lists as they are and
 * getters hand back the same references, so a change made through one is seen through the other.
 * No method checks that count matches rows.size(), and every field reads null or 0 until set.
 */
package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable lets the whole tree go through Java serialization, which also requires
 * each element in rows and medalList to be serializable; both nested types declare it.
 */
public class MedalListData implements Serializable{
    private List<MedalListDataRow> rows;
    /**
     * Stored independently of rows, so with rows holding 3 entries count can still read 0 if it
     * was never set.
     */
    private int count;

    public List<MedalListDataRow> getRows() {
        return rows;
    }

    public void setRows(List<MedalListDataRow> rows) {
        this.rows = rows;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Prints rows through the list's toString, which for the standard list types calls
        // MedalListDataRow.toString and then MedalListDTO.toString on each element, so one call
        // renders the whole tree.
        return "MedalListData{" +
                "rows=" + rows +
                ", count=" + count +
                '}';
    }

    /**
     * Declared static, so a row can be built on its own with new MedalListData.MedalListDataRow()
     * and holds no hidden reference to an outer MedalListData.
     */
    public static class MedalListDataRow  implements Serializable{
        private int medalType;
        private String medalTypeName;
        private List<MedalListDTO> medalList;
        /**
         * Kept as a String here, while MedalListDTO keeps its own residueDuration as an int, so
         * moving the value between the two levels needs a conversion.
         */
        private String residueDuration;


        public int getMedalType() {
            return medalType;
        }

        public void setMedalType(int medalType) {
            this.medalType = medalType;
        }

        public String getMedalTypeName() {
            return medalTypeName;
        }

        public void setMedalTypeName(String medalTypeName) {
            this.medalTypeName = medalTypeName;
        }

        public List<MedalListDTO> getMedalList() {
            return medalList;
        }

        public void setMedalList(List<MedalListDTO> medalList) {
            this.medalList = medalList;
        }

        public String getResidueDuration() {
            return residueDuration;
        }

        public void setResidueDuration(String residueDuration) {
            this.residueDuration = residueDuration;
        }

        @Override
        public String toString() {
            // Quotes the two String fields, so a missing name shows as medalTypeName='null'.
            return "MedalListDataRow{" +
                    "medalType=" + medalType +
                    ", medalTypeName='" + medalTypeName + '\'' +
                    ", medalList=" + medalList +
                    ", residueDuration='" + residueDuration + '\'' +
                    '}';
        }
    }

    /**
     * Also static and serializable, so entries can be created and stored outside any row.
     */
    public static class MedalListDTO implements Serializable{
        private int id;
        private String title;
        private String icon;
        /**
         * These flags are held as int rather than boolean, and this class gives no meaning to
         * particular values; it only stores them.
         */
        private int isObtain ;
        private int isWear ;
        private String obtainDate ;
        private int point;
        private String otherReward;
        private int residueDuration;
        private int duration;
        private int entityRewardId;
        private String entityReward;
        private int entityRewardGrantStatus;
        private String entityRewardCode;

        /**
         * Leaves every field at 0 or null, so the entry has to be filled through its setters.
         */
        public MedalListDTO() {
        }

        /**
         * Sets only eight fields. obtainDate, otherReward, residueDuration, entityRewardId,
         * entityRewardGrantStatus and entityRewardCode stay null or 0 until their setters are
         * called.
         */
        public MedalListDTO(int id, String title, String icon, int isObtain, int isWear, int point, int duration, String entityReward) {
            this.id = id;
            this.title = title;
            this.icon = icon;
            this.isObtain = isObtain;
            this.isWear = isWear;
            this.point = point;
            this.duration = duration;
            this.entityReward = entityReward;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getIsObtain() {
            return isObtain;
        }

        public void setIsObtain(int isObtain) {
            this.isObtain = isObtain;
        }

        public int getIsWear() {
            return isWear;
        }

        public void setIsWear(int isWear) {
            this.isWear = isWear;
        }

        public String getObtainDate() {
            return obtainDate;
        }

        public void setObtainDate(String obtainDate) {
            this.obtainDate = obtainDate;
        }

        public int getPoint() {
            return point;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public String getOtherReward() {
            return otherReward;
        }

        public void setOtherReward(String otherReward) {
            this.otherReward = otherReward;
        }

        public int getResidueDuration() {
            return residueDuration;
        }

        public void setResidueDuration(int residueDuration) {
            this.residueDuration = residueDuration;
        }

        public int getEntityRewardId() {
            return entityRewardId;
        }

        public void setEntityRewardId(int entityRewardId) {
            this.entityRewardId = entityRewardId;
        }

        public String getEntityReward() {
            return entityReward;
        }

        public void setEntityReward(String entityReward) {
            this.entityReward = entityReward;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getEntityRewardGrantStatus() {
            return entityRewardGrantStatus;
        }

        public void setEntityRewardGrantStatus(int entityRewardGrantStatus) {
            this.entityRewardGrantStatus = entityRewardGrantStatus;
        }

        public String getEntityRewardCode() {
            return entityRewardCode;
        }

        public void setEntityRewardCode(String entityRewardCode) {
            this.entityRewardCode = entityRewardCode;
        }

        @Override
        public String toString() {
            // Lists all fourteen fields in declaration order and quotes the String values, so an
            // unset title prints as title='null' rather than being left out.
            return "MedalListDTO{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", icon='" + icon + '\'' +
                    ", isObtain=" + isObtain +
                    ", isWear=" + isWear +
                    ", obtainDate='" + obtainDate + '\'' +
                    ", point=" + point +
                    ", otherReward='" + otherReward + '\'' +
                    ", residueDuration=" + residueDuration +
                    ", duration=" + duration +
                    ", entityRewardId=" + entityRewardId +
                    ", entityReward='" + entityReward + '\'' +
                    ", entityRewardGrantStatus=" + entityRewardGrantStatus +
                    ", entityRewardCode='" + entityRewardCode + '\'' +
                    '}';
        }
    }
}
