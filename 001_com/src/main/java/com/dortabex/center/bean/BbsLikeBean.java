/*
 * Holds a single like count, an int that starts at 0.
 */
package com.dortabex.center.bean;

public class BbsLikeBean {

    private int likeNum;
}
