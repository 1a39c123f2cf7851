/*
 * Inflates a fixed title row from a layout; it takes no data, so every instance looks the same,
 * and KeyPositionSquareTopLayout appends one after its content rows.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dortabex.center.R;

public class KeyPositionSquareTitleItemView extends LinearLayout {

    public KeyPositionSquareTitleItemView(Context context) {
        this(context, null);
    }

    public KeyPositionSquareTitleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyPositionSquareTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as root attaches the layout's children straight under this LinearLayout, so
        // findViewById finds the more view.
        LayoutInflater.from(getContext()).inflate(R.layout.key_position_square_title_item_view, this);

        findViewById(R.id.more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
