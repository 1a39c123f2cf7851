package com.dortabex.center.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a post's HTML: its video element, the image that stands for the video while editing
 * (src "video"), and how many images it holds.
 */
public class RegularUtils {

    private static final Pattern VIDEO_TAG = Pattern.compile("<video[^>]*>(.*?</video>)?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern VIDEO_PLACEHOLDER = Pattern.compile("<img[^>]*src=\"video\"[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG_TAG = Pattern.compile("<img[^>]*>", Pattern.CASE_INSENSITIVE);

    private static String first(Pattern pattern, String html) {
        if (html == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(html);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * The post's first video element, or null.
     */
    public static String findVideoHtml(String html) {
        return first(VIDEO_TAG, html);
    }

    /**
     * The image standing for the video in the editor's HTML, or null.
     */
    public static String findVideoPlaceholder(String html) {
        return first(VIDEO_PLACEHOLDER, html);
    }

    public static boolean hasVideo(String html) {
        return findVideoPlaceholder(html) != null || findVideoHtml(html) != null;
    }

    /**
     * The images in the HTML, the video's stand-in not counted.
     */
    public static int imgSize(String html) {
        if (html == null) {
            return 0;
        }
        int count = 0;
        Matcher matcher = IMG_TAG.matcher(html);
        while (matcher.find()) {
            if (!VIDEO_PLACEHOLDER.matcher(matcher.group()).matches()) {
                count++;
            }
        }
        return count;
    }
}
