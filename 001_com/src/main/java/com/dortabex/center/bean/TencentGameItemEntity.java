/*
 * Groups two optional parts of one list item: a nested holder for top recommendation data and an
 * OpenLightApp object. Both fields start null and change only through their setters, and nothing
 * here builds or checks them.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

import java.io.Serializable;

/**
 * 腾讯游戏盒子
 */
public class TencentGameItemEntity extends CommonItemType implements Serializable {


    /**
     * 顶部推荐
     */
    private TencentGameTopItemEntity tencentGameTopItemEntity;

    /**
     * 打开轻应用
     */
    private OpenLightApp openLightApp;

    public TencentGameTopItemEntity getTencentGameTopItemEntity() {
        return tencentGameTopItemEntity;
    }

    public void setTencentGameTopItemEntity(TencentGameTopItemEntity tencentGameTopItemEntity) {
        this.tencentGameTopItemEntity = tencentGameTopItemEntity;
    }

    /**
     * Wraps one TcGameRecommendData and has no no-argument constructor, so every instance is made
     * with its data passed in, which may be null. Serializing it also serializes that field, so
     * the field's type must be Serializable too.
     */
    public static class TencentGameTopItemEntity implements Serializable {

        /**
         * 腾讯游戏盒子推荐数据
         */
        private TcGameRecommendData topRecommendData;

        public TencentGameTopItemEntity(TcGameRecommendData topRecommendData) {
            this.topRecommendData = topRecommendData;
        }

        public TcGameRecommendData getTopRecommendData() {
            return topRecommendData;
        }

        public void setTopRecommendData(TcGameRecommendData topRecommendData) {
            this.topRecommendData = topRecommendData;
        }
    }

    public OpenLightApp getOpenLightApp() {
        return openLightApp;
    }

    public void setOpenLightApp(OpenLightApp openLightApp) {
        this.openLightApp = openLightApp;
    }
}
