package com.dortabex.center.utils;

/**
 * RegularUtils under the name the video publish page uses.
 */
public class HtmlUtils extends RegularUtils {

    public static String findVideoTag(String html) {
        return findVideoHtml(html);
    }
}
