/*
 * Shows one numbered tip as a badge plus a text line. It is built either from XML attributes or
 * from a number and a string passed in code. Every constructor ends in bindView, which inflates
 * tips_layout, writes both values and colors the badge by the theme flag. No state is kept beyond
 * the two text views.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ThemeHelper;

public class TipsView extends LinearLayout{
    private TextView numText;
    private TextView contentText;

    public TipsView(Context context) {
        // Chains to the attribute constructor with null attrs, so the number defaults to 0 and the
        // text to null.
        this(context,null);
    }

    /** A numbered tip built in code, such as one line of a firmware's upgrade log. */
    public TipsView(Context context, int num, String text) {
        super(context);
        bindView(num, text);
    }

    public TipsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TipsView(Context context, @Nullable AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The indices below are positions in the TipsView styleable array: 1 holds the integer
        // shown in the badge (default 0), and 0 holds the tip text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TipsView,
                defStyleAttr, 0);
        int num= typedArray.getInt(1,0);
        String text = typedArray.getString(0);
        // Recycled before bindView, because both values have already been copied out.
        typedArray.recycle();
        bindView(num,text);
    }

    private void bindView(int num,String text) {
        LayoutInflater.from(getContext()).inflate(R.layout.tips_layout,this);
        numText = (TextView) this.findViewById(R.id.tips_num);
        contentText = (TextView) this.findViewById(R.id.tips_tv);
        // Int to text, so num 2 shows "2".
        numText.setText(num+"");
        contentText.setText(text);
        int flagValue = ThemeHelper.getFlagValue();
        // 257 and 258 share the red badge; values outside 257 to 260 keep the layout's badge
        // style.
        switch (flagValue){
            case 257:
            case 258:
                numText.setTextColor(getResources().getColor(R.color.main_primary_red));
                numText.setBackgroundResource(R.drawable.tips_bg_red);
                break;

            case 259:
                numText.setTextColor(getResources().getColor(R.color.main_primary_blue));
                numText.setBackgroundResource(R.drawable.tips_bg_w_blue);
                break;

            case 260:
                numText.setTextColor(getResources().getColor(R.color.main_primary_pink));
                numText.setBackgroundResource(R.drawable.tips_bg_w_fen);
                break;
        }
    }
}
