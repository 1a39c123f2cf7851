package com.dortabex.center.common.bean;

/**
 * Marks the items that a home-page row (HomePageBean) can hold in its list.
 */
public interface PageItemType {
}
