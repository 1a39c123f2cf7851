package com.dortabex.center.ui.widget.kmp.component.keylibrary;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.ui.widget.kmp.direction.DragViewHelper;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;

/**
 * Key library page of the team (two-key) keys whose both keys the device supports. Each icon is
 * registered in the config's views, where the library places a draggable key over it.
 */
public class KeyLibraryTeamView extends GridLayout {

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

    public KeyLibraryTeamView(Context context, GamepadConfig config) {
        super(context);
        this.config = config;
        setColumnCount(COLUMNS);
        addKeyIcons();
    }

    private void addKeyIcons() {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int margin = size / 6;
        for (int[] keyIcon : KeyMappingUtils.keyIcons) {
            int keyCode = keyIcon[0];
            if (!KeyMappingUtils.isComboSupported(KeyMappingUtils.findKeyName(keyCode), config)) {
                continue;
            }
            ImageView imageView = new ImageView(getContext());
            imageView.setId(R.id.key_library_icon);
            imageView.setTag(keyCode);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(keyIcon[1]);
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            imageView.setOnTouchListener(touchForwarder);
            addView(imageView, params);
            config.getViews().put(keyCode, imageView);
        }
    }

    /** After the next layout, moves the keys not on the panel back over their icons. */
    public void delayedRefresh() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                DragViewHelper dragHandler = config.getDragHandler();
                if (dragHandler != null) {
                    dragHandler.refreshKeyPositions();
                }
            }
        }, REFRESH_DELAY);
    }
}
