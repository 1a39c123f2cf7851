package com.dortabex.center.utils;

/**
 * RegularUtils under the names a publish page uses.
 */
public class HtmlContentUtils extends RegularUtils {

    public static String findVideoTag(String html) {
        return findVideoHtml(html);
    }

    public static int countImages(String html) {
        return imgSize(html);
    }
}
