/*
 * Source-retained annotation listing four string constants for span kinds; it is dropped from
 * compiled classes.
 */
package com.dortabex.center.bean.enumtype;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BlockImageSpanType {
    String GAME = "game";
    String IMAGE = "image";
    String VIDEO = "video";
    String DIVIDER = "divider";
}
