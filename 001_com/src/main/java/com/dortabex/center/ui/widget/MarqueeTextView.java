/*
 * Single-line text view that scrolls its text as a marquee without needing real focus; every
 * constructor applies the same marquee setup, and setMarqueeNum can change the repeat count later.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 跑马灯效果的textview
 *
 */

public class MarqueeTextView extends android.support.v7.widget.AppCompatTextView {

    // 跑马灯重复次数，-1 表示无限循环
    private int marqueeNum = -1;

    public MarqueeTextView(Context context) {
        super(context);
        initMarquee();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMarquee();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMarquee();
    }

    public void setMarqueeNum(int marqueeNum){
        this.marqueeNum = marqueeNum;
        setMarqueeRepeatLimit(marqueeNum);
    }

    private void initMarquee(){
        setEllipsize(TextUtils.TruncateAt.MARQUEE);//跑马灯效果
        // marqueeNum is already -1 here because field initializers run before the constructor
        // body, so by default the marquee repeats without limit.
        setMarqueeRepeatLimit(marqueeNum);//设置重复滚动的次数

        setSingleLine(true);//支持跑马灯效果，必须单行显示
    }

    //表示获取焦点
    @Override
    public boolean isFocused() {
        // TextView only runs a marquee while focused or selected, so reporting focus at all times
        // keeps the text scrolling.
        return true;
    }
}
