package com.dortabex.center.ui.widget.kmp.component.keylibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.ui.widget.kmp.controller.KeyBitmapCache;
import com.dortabex.center.ui.widget.kmp.controller.KeyLabelResolver;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;

/**
 * Key library page of the keyboard-and-mouse editor: one icon and label per mouse key. The icon
 * and label are kept in the config's icon store, where the library places a draggable key over
 * the icon.
 */
public class KeyboardLibraryKeyView extends GridLayout {

    private static final int COLUMNS = 4;

    private final MouseConfig config;
    /** Touches on an icon drag the key placed over it, through the editor's touch listener. */
    private final OnTouchListener touchForwarder = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return config.getViewTouchListener() != null && config.getViewTouchListener().onViewTouch(v, event);
        }
    };

    public KeyboardLibraryKeyView(Context context, MouseConfig config) {
        super(context);
        this.config = config;
        setColumnCount(COLUMNS);
        addKeyIcons();
    }

    private void addKeyIcons() {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int margin = size / 6;
        KeyLabelResolver resolver = config.getKeyLabelResolver();
        for (int keyCode : config.getKeyCodes()) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView imageView = new ImageView(getContext());
            imageView.setTag(keyCode);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Bitmap bitmap = KeyBitmapCache.getInstance(getContext()).getBitmaps().get(keyCode);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            imageView.setOnTouchListener(touchForwarder);
            cell.addView(imageView, new LinearLayout.LayoutParams(size, size));

            TextView textView = new TextView(getContext());
            textView.setText(resolver.displayName(resolver.nameOf(keyCode)));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            textView.setGravity(Gravity.CENTER);
            cell.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            LayoutParams params = new LayoutParams();
            params.setMargins(margin, margin, margin, margin);
            addView(cell, params);
            config.getKeyIconStore().putKeyViews(keyCode, imageView, textView);
        }
    }
}
