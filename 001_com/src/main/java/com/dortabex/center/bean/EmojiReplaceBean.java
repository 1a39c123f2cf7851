/*
 * Groups a spannable string with a url, plain text and the regex for one emoji.
 */
package com.dortabex.center.bean;

import android.text.SpannableString;

public class EmojiReplaceBean {
    private SpannableString spannableString;
    private String url;
    private String textStr;
    private String regex; //表情的规则
}
