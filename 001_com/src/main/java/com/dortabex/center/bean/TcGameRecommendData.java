/*
 * Extends TcBaseData with a list of OpenBanner, one OpenFeaturedCard, one OpenCollectionCard and
 * two strings, a store URL and a recommend title, all through plain accessors. Because the class
 * is Serializable, Java serialization of an instance succeeds only if every non-null field value
 * is serializable too.
 */
package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class TcGameRecommendData extends TcBaseData implements Serializable {

    private List<OpenBanner> banners;
    /**
     * A single card object despite the plural name, not a list like banners.
     */
    private OpenFeaturedCard featuredCards;
    private OpenCollectionCard collectionCards;
    private String storeUrl;
    private String recommendTitle;

    public List<OpenBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<OpenBanner> banners) {
        this.banners = banners;
    }

    public OpenFeaturedCard getFeaturedCards() {
        return featuredCards;
    }

    public void setFeaturedCards(OpenFeaturedCard featuredCards) {
        this.featuredCards = featuredCards;
    }

    public OpenCollectionCard getCollectionCards() {
        return collectionCards;
    }

    public void setCollectionCards(OpenCollectionCard collectionCards) {
        this.collectionCards = collectionCards;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public String getRecommendTitle() {
        return recommendTitle;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }
}
