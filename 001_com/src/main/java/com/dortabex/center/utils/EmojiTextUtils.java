/*
 * Turns HTML-like text that contains emoji image URLs into styled text for a TextView, drawing
 * each emoji from a locally cached bitmap. The first image URL domain found is kept in a static
 * field. findEmojiUrls collects distinct URLs under that domain, and buildImageTagRegex builds a
 * pattern for each URL's img tag. applyEmojiSpans then covers every matching tag in one shared
 * SpannableString with an ImageSpan from createEmojiImageSpan. normalizeHtml strips paragraph,
 * body and span tags and turns br tags into newlines before any matching, and text with no emoji
 * URL is rendered by Html.fromHtml instead.
 */
package com.dortabex.center.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.manager.EmojiCache;
import com.dortabex.center.common.util.HashUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji表情解析
 */
public class EmojiTextUtils {

    /**
     * Filled by extractDomain only while it is empty. Once it holds a domain, that domain is
     * reused for every later call, including text from other hosts.
     */
    private static String domainName = "";

    /**
     * 设置文本
     *
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void setEmojiText(TextView tv, String source) {
        LogUtils2.logDebug("emojiChildrenData_XX-log", source);
        // Null renders as an empty string, and empty text renders as itself.
        if (TextUtils.isEmpty(source)) {
            tv.setText(source == null ? "" : source);
            return;
        }
        // On the call that first fills the domain, the text is only rendered as HTML and gets no
        // emoji spans; spans appear from the next call on.
        if (TextUtils.isEmpty(domainName)) {
            extractDomain(source);
            String normalizeString = normalizeHtml(source);
            tv.setText(Html.fromHtml(normalizeString));
            return;
        }

        LogUtils2.logDebug("domainName : " + domainName);

        String normalizeString = normalizeHtml(source);
        SpannableString spannableString = new SpannableString(normalizeString);

        List<String> urlList = findEmojiUrls(normalizeString);
        SpannableString result = null;
        // The tag only links the log lines written during one call.
        String tag = "tag_" + System.currentTimeMillis();

        // Every pass adds spans to the same spannableString, so after the loop result holds the
        // spans for all URLs; it stays null only when no URL was found.
        for (int i = 0; i < urlList.size(); i++) {
            String imgRegex = buildImageTagRegex(urlList.get(i));
            result = applyEmojiSpans(imgRegex, spannableString, urlList.get(i), normalizeString, tag);
        }

        if (result != null) {
            // On this path the normalized markup is shown as plain text, with each matched img
            // tag's characters drawn as its emoji image.
            tv.setText(result);
            return;
        }
        normalizeString = normalizeHtml(normalizeString); //normalizeString是最新的内容了
        tv.setText(Html.fromHtml(normalizeString));
    }
    /**
     * 获取emoji表情处理后的spannable
     *
     */
    public static Object getEmojiSpanned(String source) {
        LogUtils2.logDebug("emojiChildrenData_XX-log", source);
        if (TextUtils.isEmpty(source)) {
            source = source == null ? "" : normalizeHtml(source);
            return source;
        }
        if (TextUtils.isEmpty(domainName)) {
            extractDomain(source);
        }

        if (TextUtils.isEmpty(domainName)) {
            String normalizeString = normalizeHtml(source);
            return Html.fromHtml(normalizeString);
        }
        LogUtils2.logDebug("domainName : " + domainName);

        String normalizeString = normalizeHtml(source);
        SpannableString spannableString = new SpannableString(normalizeString);

        List<String> urlList = findEmojiUrls(normalizeString);
        SpannableString result = null;
        String tag = "tag_" + System.currentTimeMillis();

        for (int i = 0; i < urlList.size(); i++) {
            String imgRegex = buildImageTagRegex(urlList.get(i));
            result = applyEmojiSpans(imgRegex, spannableString, urlList.get(i), normalizeString, tag);
        }

        if (result != null) {
            return result;
        }
        normalizeString = normalizeHtml(normalizeString); //normalizeString是最新的内容了

        return Html.fromHtml(normalizeString);
    }

    private static String extractDomain(String source) {
        // The dot before the extension matches any character and the match is lazy, so each match
        // runs from "http" to the first following extension. Each match is cut at its last slash,
        // and the part before it becomes the domain. With several matches the last one wins, and a
        // match without a slash leaves the field unchanged.
        Pattern p = Pattern.compile("http(.*?).(gif|png|jpg|jpeg)");
        Matcher m1 = p.matcher(source);
        while (m1.find()) {
            String url = m1.group();
            int index = url.lastIndexOf('/');
            if (index != -1) {
                domainName = url.substring(0, index);
            }
        }
        return "";
    }

    /**
     * The URL goes in unescaped, so its characters are read as regex syntax. The lazy group stops
     * at the first closing bracket after the src attribute.
     */
    private static String buildImageTagRegex(String url) {
        String regex = "<img src=\"" + url + "\"(.*?)>";
        return regex.trim();
    }

    /**
     * 删除一些html元素
     * 这里简单处理一下
     */
    private static String normalizeHtml(String source) {
        if (!TextUtils.isEmpty(source)) {
            // Opening tags are removed together with their attributes up to the first closing
            // bracket; line breaks are the only tags turned into text.
            source = source.replaceAll("<p(.*?)>", "");
            source = source.replaceAll("</p>", "");
            source = source.replaceAll("<body(.*?)>", "");
            source = source.replaceAll("</body>", "");
            source = source.replaceAll("<span(.*?)>", "");
            source = source.replaceAll("</span>", "");

            source = source.replaceAll("<br>", "\n");
            source = source.replaceAll("</br>", "\n");
        }
        return source;
    }

    public static List<String> findEmojiUrls(String source) {
        List<String> urlList = new ArrayList<>();
        // The domain serves as a regex prefix, and a match ends at the first gif or png extension
        // after it. Each URL is listed once, in order of first appearance.
        Pattern p1 = Pattern.compile(domainName + "(.*?).(gif|png)");
        Matcher m = p1.matcher(source);
        while (m.find()) {
            if (!urlList.contains(m.group())) {
                urlList.add(m.group());
            }
        }
        return urlList;
    }

    /**
     * 根据正则表达式findIndexOfAll
     * 对emoji表情进行解析
     *
     */
    private static SpannableString applyEmojiSpans(String regex, SpannableString spannableString, String url, String source, String tag) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(source);
        while (m.find()) {
            int start = m.start();
            int length = m.group().length();
            // end is exclusive, so the span covers exactly the matched img tag.
            int end = start + length;

            ImageSpan imageSpan = createEmojiImageSpan(url);
            // If a URL's image is not in the cache, its tags stay as text.
            if (imageSpan == null) continue;
            LogUtils2.logDebug("EmojiRegularUtils--- index ", " start : " + start + "   end : " + end);
            LogUtils2.logDebug("EmojiRegularUtils--- group ", " regex : " + regex);
            LogUtils2.logDebug("EmojiRegularUtils--- group ", " group : " + m.group());
            spannableString.setSpan(imageSpan, start, end, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        LogUtils2.logDebug("EmojiRegularUtils spannableString ", " spannableString : " + tag + " -------- " + spannableString.toString());
        return spannableString;
    }

    private static ImageSpan createEmojiImageSpan(String url) {
        LogUtils2.logDebug("EmojiRegularUtils", "md5URl ：" + EmojiCache.getInstance().getDir() + "/" + HashUtils.md5(url));
        // The cached file is named by the MD5 hash of the full URL inside the emoji cache
        // directory. decodeFile returns null when the file is missing or cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(EmojiCache.getInstance().getDir() + "/" + HashUtils.md5(url));
        LogUtils2.logDebug("EmojiRegularUtils", "bitmap ：" + (bitmap == null));
        if (bitmap == null) return null;
        Resources resources = ZApplication.getAppContext().getResources();
        int originalImageSize = resources.getDimensionPixelSize(R.dimen.px100);
        Drawable drawable = new BitmapDrawable(bitmap);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        int width = originalImageSize;
        int height = originalImageSize;
        // The longer side is scaled to the px100 dimension and the other side keeps the aspect
        // ratio. With px100 at 100 px, a 200x100 bitmap gets bounds 100x50, a 60x120 one gets
        // 50x100, and a square one gets 100x100.
        if (w > h) {
            height = (int) (originalImageSize * ((h * 1.0f) / w));
        } else {
            width = (int) (originalImageSize * ((w * 1.0f) / h));
        }
        LogUtils2.logDebug("EmojiRegularUtils getImageSpan", "width ：" + width + "   height : " + height);
        drawable.setBounds(0, 0, width, height);
        return new ImageSpan(drawable, ImageSpan.ALIGN_CENTER);
    }
}
