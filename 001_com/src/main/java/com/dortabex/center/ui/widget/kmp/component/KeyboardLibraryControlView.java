/*
 * Keyboard-and-mouse key library page built on the inherited library panel: it supplies its own
 * tab label, sends name checks and saves to the MouseConfig's dialog helper, and fills the content
 * area with a KeyboardLibraryKeyView. After each initState, every key code that has an icon image
 * but no placed key view is reported to the drag listener with its name, index, window position
 * and cached bitmap. bindMapping keeps the config cast to MouseConfig, and the other methods read
 * it from that field.
 */
package com.dortabex.center.ui.widget.kmp.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;
import com.dortabex.center.ui.widget.kmp.controller.KeyBitmapCache;
import com.dortabex.center.ui.widget.kmp.controller.KeyIconStore;
import com.dortabex.center.ui.widget.kmp.controller.KeyLabelResolver;
import com.dortabex.center.ui.widget.kmp.controller.KeyViewStore;
import com.dortabex.center.ui.widget.kmp.component.keylibrary.KeyboardLibraryKeyView;

/**
 *鼠标键库
 */
public class KeyboardLibraryControlView extends BaseKeyLibraryControlView implements View.OnTouchListener {
    private KeyboardLibraryKeyView keyView;
    private MouseConfig keyboardController;
    private TextView keyboardTab;

    /**
     * Each constructor passes the config to the superclass constructor unchanged.
     */
    public KeyboardLibraryControlView(Context context, MouseConfig controler) {
        this(context, null, controler);
    }

    public KeyboardLibraryControlView(Context context, AttributeSet attrs, MouseConfig controler) {
        this(context, attrs, 0, controler);
    }

    public KeyboardLibraryControlView(Context context, AttributeSet attrs, int defStyleAttr, MouseConfig controler) {
        super(context, attrs, defStyleAttr, controler);
    }

    /**
     * The cast requires the config to be a MouseConfig; any other KmpConfig type throws
     * ClassCastException here.
     */
    @Override
    protected void bindMapping(KmpConfig mapping) {
        //初始化来自父类的属性
        keyboardController = (MouseConfig) mapping;
    }

    @Override
    protected View getTabView() {
        // A new TextView is built on every call, so each call returns a separate view.
        keyboardTab = new TextView(getContext());
        keyboardTab.setText("键鼠按键");
        keyboardTab.setTextColor(getResources().getColor(R.color.color_252525));
        final int testSize = getResources().getDimensionPixelSize(R.dimen.px40);
        // px40 is read as pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second time as
        // sp.
        keyboardTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,testSize);

        return keyboardTab;
    }

    /**
     * Checks the name currently shown in the inherited templateNameView and passes the caller's
     * clear flag through.
     */
    @Override
    protected void onEditNameClick(boolean clear) {
        //默认模板
        keyboardController.getDialogHelper().validateName(clear, templateNameView.getText().toString());
    }

    /**
     * Same check as onEditNameClick, with clear forced to false.
     */
    @Override
    protected void onSaveAs() {
        //模板另存为
        keyboardController.getDialogHelper().validateName(false, templateNameView.getText().toString());
    }

    @Override
    protected void onClear() {

    }

    /**
     * Saves under the template name currently typed in the panel.
     */
    @Override
    protected void onSave() {
        //保存模板
        String text = templateNameView.getText().toString();
        keyboardController.getDialogHelper().saveKey(text);
    }

    @Override
    protected void initState() {
        // Content view and divider are set up only on the first call; later calls reuse them.
        if (keyView == null) {
            keyView = new KeyboardLibraryKeyView(getContext(), keyboardController);
            lineView.setVisibility(View.VISIBLE);
            addContentView(keyView);
        }

        // Posting defers the key scan until after the new content has had a layout pass, so
        // getLocationInWindow sees laid-out positions; it runs on every initState, not only the
        // first.
        post(new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        });
    }

    private void initViews() {
        final KeyLabelResolver keyCodeToKeyName  = keyboardController.getKeyLabelResolver();

        // getKeyCodes() is read on each iteration; keys are reported in the array's order.
        for (int i = 0; i < keyboardController.getKeyCodes().length; i++ ) {
            final int keyCode = keyboardController.getKeyCodes()[i];
            // Skips codes that already have a placed key view or have no icon.
            if (isKeyAvailable(keyCode)) {
                final ImageView keyImage = keyboardController.getKeyIconStore().getKeyImage(keyCode);
                if (keyImage != null) {
                    int[] location = new int[2];
                    // Window coordinates, so the drag listener gets the icon's position relative
                    // to the window, not to this panel.
                    keyImage.getLocationInWindow(location);

                    final DragViewParameter parameter = new DragViewParameter();
                    parameter.setKeyCode(keyCode);
                    parameter.setIndex((keyCodeToKeyName.resolveCode(keyCode)));
                    parameter.setKeysName(keyCodeToKeyName.nameOf(keyCode));
                    parameter.setLocationX(location[0]);
                    parameter.setLocationY(location[1]);
                    // Bitmap looked up by key code in the shared cache; the cast expects that
                    // entry to be a Bitmap.
                    parameter.setBitmap((Bitmap) KeyBitmapCache.getInstance(getContext()).getBitmaps().get(keyCode));
                    // Each available key is reported in its own call, with -1 as the first
                    // argument.
                    keyboardController.getDragListener().onKeyBind(-1, parameter);
                }
            }
        }
    }

    /**
     * Example: a code with an icon and no key view yet gives true; once a key view exists for that
     * code it gives false, so later scans skip it.
     */
    private boolean isKeyAvailable(int keyCode) {
        KeyViewStore viewHelper = keyboardController.getKeyViewStore();
        KeyIconStore iconHelper = keyboardController.getKeyIconStore();

        return !viewHelper.hasKeyView(keyCode) && iconHelper.hasKeyImage(keyCode);
    }

    @Override
    protected void initSubViews() {

    }

    /**
     * Returning false leaves every touch unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
