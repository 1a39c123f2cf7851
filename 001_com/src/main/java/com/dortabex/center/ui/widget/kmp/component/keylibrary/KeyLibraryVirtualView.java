package com.dortabex.center.ui.widget.kmp.component.keylibrary;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dortabex.center.bean.KeyVirtualData;
import com.dortabex.center.ui.widget.VirtualImageView;
import com.dortabex.center.ui.widget.kmp.direction.DragViewHelper;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;

/**
 * Key library page of the virtual keys (EXKEY1 to EXKEY10). Each icon is registered in the
 * config's virtual images, where the library places a draggable key over it.
 */
public class KeyLibraryVirtualView extends GridLayout {

    private static final int COLUMNS = 3;
    private static final long REFRESH_DELAY = 200;

    private final GamepadConfig config;
    /** Touches on an icon drag the key placed over it, through the editor's touch listener. */
    private final OnTouchListener touchForwarder = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return config.getViewListener() != null && config.getViewListener().onViewTouch(v, event);
        }
    };

    public KeyLibraryVirtualView(Context context, GamepadConfig config) {
        super(context);
        this.config = config;
        setColumnCount(COLUMNS);
        addKeyIcons();
    }

    private void addKeyIcons() {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int margin = size / 6;
        for (KeyVirtualData data : config.getKeyVirtualList()) {
            VirtualImageView imageView = new VirtualImageView(getContext());
            imageView.setTag(data.virtualKeycode);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(data.imgRes);
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            imageView.setOnTouchListener(touchForwarder);
            addView(imageView, params);
            config.getVirtualImages().put(data.virtualKeycode, imageView);
        }
    }

    /** After the next layout, moves the keys not on the panel back over their icons. */
    public void delayedRefresh() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                DragViewHelper dragHandler = config.getDragHandler();
                if (dragHandler != null) {
                    dragHandler.refreshVirtualKeys();
                }
            }
        }, REFRESH_DELAY);
    }
}
