/*
 * Groups two lists: followRegion holds FollowSpecialArea entries and region holds
 * SpecialAreaResultEntity entries. Both lists are stored and returned as the same references, so
 * they stay null until set and are shared with whoever passed them in. The outer class and the
 * inner class are both Serializable, so the whole structure can go through Java serialization
 * together.
 */
package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class CommunitySpecialAreaEntity implements Serializable {
    private List<FollowSpecialArea> followRegion;
    private List<SpecialAreaResultEntity> region;

    public List<FollowSpecialArea> getFollowRegion() {
        return followRegion;
    }

    public void setFollowRegion(List<FollowSpecialArea> followRegion) {
        this.followRegion = followRegion;
    }

    public List<SpecialAreaResultEntity> getRegion() {
        return region;
    }

    public void setRegion(List<SpecialAreaResultEntity> region) {
        this.region = region;
    }

    /**
     * A non-static inner class, so each instance holds a hidden reference to an enclosing
     * CommunitySpecialAreaEntity and cannot be created without one. Java serialization of an
     * instance also writes that outer object.
     */
    public class FollowSpecialArea implements Serializable {
        private int id;
        /**
         * Field names mix snake_case (game_id, region_name) with camelCase. Renaming any field
         * changes its name for name-based mapping such as default Java serialization.
         */
        private String game_id;
        private String region_name;
        private String photo;
        private int newNum;
        private String regionUrl;
        private int viewType;

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getGame_id() {
            return game_id;
        }

        public void setGame_id(String game_id) {
            this.game_id = game_id;
        }

        public String getRegion_name() {
            return region_name;
        }

        public void setRegion_name(String region_name) {
            this.region_name = region_name;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public int getNewNum() {
            return newNum;
        }

        public void setNewNum(int newNum) {
            this.newNum = newNum;
        }

        public String getRegionUrl() {
            return regionUrl;
        }

        public void setRegionUrl(String regionUrl) {
            this.regionUrl = regionUrl;
        }
    }
}
