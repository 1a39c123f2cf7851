/*
 * Banner open-type constants, implicitly public static final ints 0 and 1.
 */
package com.dortabex.center.bean;

public interface OpenBannerType {
     int BANNER_TYPE_H5 = 0;
     int BANNER_TYPE_APP_DETAIL = 1;
}
