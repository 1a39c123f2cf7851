/*
 * Lays out four JoystickImageView buttons (top, left, right, bottom) inside an inner
 * RelativeLayout container. Sizes, spacing, padding and drawables come from the SlideDiscGroupView
 * styleable, with dimension resources as defaults. The constructor reads all attributes before
 * initViews, because initViews uses them to build and place the children. After that,
 * setJoystickAction forwards gamepad button actions to the matching button, and moveContainer
 * shifts the whole container.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.dortabex.center.R;

/**
 * 带有上下左右 4个虚拟按键的自定义view
 */

public class SlideDiscGroupView extends RelativeLayout {

    private RelativeLayout container;
    private Drawable topIcon, topBackground, leftIcon, leftBackground, rightIcon, rightBackground, bottomIcon, bottomBackground, containerBackground;
    private JoystickImageView topJoystick, leftJoystick, rightJoystick, bottomJoystick;
    private int spacing;
    private int size;

    public SlideDiscGroupView(Context context) {
        this(context, null);
    }

    public SlideDiscGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideDiscGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by raw index in the styleable array. That index must line up with
        // the attribute order in the SlideDiscGroupView declaration, or values land in the wrong
        // fields.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SlideDiscGroupView, defStyleAttr, 0);
        size = array.getDimensionPixelSize(4, getResources().getDimensionPixelSize(R.dimen.px59));
        spacing = array.getDimensionPixelSize(7, getResources().getDimensionPixelSize(R.dimen.px10));
        padding = array.getDimensionPixelSize(11, getResources().getDimensionPixelSize(R.dimen.px20));

        // Each drawable is read only when present. A missing one stays null and is passed on as
        // null to setBackground or setDrawables.
        if (array.hasValue(10)) {
            containerBackground = array.getDrawable(10);
        }
        if (array.hasValue(0)) {
            bottomIcon = array.getDrawable(0);
        }
        if (array.hasValue(5)) {
            bottomBackground = array.getDrawable(5);
        }
        if (array.hasValue(1)) {
            rightIcon = array.getDrawable(1);
        }
        if (array.hasValue(6)) {
            rightBackground = array.getDrawable(6);
        }
        if (array.hasValue(2)) {
            leftIcon = array.getDrawable(2);
        }
        if (array.hasValue(8)) {
            leftBackground = array.getDrawable(8);
        }
        if (array.hasValue(3)) {
            topIcon = array.getDrawable(3);
        }
        if (array.hasValue(9)) {
            topBackground = array.getDrawable(9);
        }
        array.recycle();
        initViews();
    }

    private void initViews() {
        container = new RelativeLayout(getContext());
        container.setBackground(containerBackground);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The container is inset by padding on every side. The same padding value later bounds how
        // far moveContainer shifts it.
        containerParams.setMargins(padding, padding, padding, padding);
        containerParams.addRule(CENTER_IN_PARENT);
        addView(container, containerParams);

        // Each button is size x size and offset inward from its container edge by spacing.
        bottomJoystick = new JoystickImageView(getContext());
        bottomJoystick.setDrawables(bottomBackground, bottomIcon);
        LayoutParams bottomParams = new LayoutParams(size, size);
        bottomParams.setMargins(0, 0, 0, spacing);
        bottomParams.addRule(CENTER_HORIZONTAL);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        container.addView(bottomJoystick, bottomParams);

        rightJoystick = new JoystickImageView(getContext());
        rightJoystick.setDrawables(rightBackground, rightIcon);
        LayoutParams rightParams = new LayoutParams(size, size);
        rightParams.setMargins(0, 0, spacing, 0);
        rightParams.addRule(CENTER_VERTICAL);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        container.addView(rightJoystick, rightParams);

        leftJoystick = new JoystickImageView(getContext());
        leftJoystick.setDrawables(leftBackground, leftIcon);
        LayoutParams leftParams = new LayoutParams(size, size);
        leftParams.setMargins(spacing, 0, 0, 0);
        leftParams.addRule(CENTER_VERTICAL);
        // No left-alignment rule is needed here, because RelativeLayout places a child at the left
        // edge by default. The top button relies on the default top position in the same way.
        container.addView(leftJoystick, leftParams);

        topJoystick = new JoystickImageView(getContext());
        topJoystick.setDrawables(topBackground, topIcon);
        LayoutParams topParams = new LayoutParams(size, size);
        topParams.setMargins(0, spacing, 0, 0);
        topParams.addRule(CENTER_HORIZONTAL);
        container.addView(topJoystick, topParams);
    }


    /**
     * Maps gamepad keys to positions: A is bottom, B is right, X is left and Y is top. Any other
     * key code is ignored.
     */
    public void setJoystickAction(int key, int action) {
        switch (key) {
            case KeyEvent.KEYCODE_BUTTON_A:
                bottomJoystick.setAction(action);
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                rightJoystick.setAction(action);
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                leftJoystick.setAction(action);
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                topJoystick.setAction(action);
                break;
        }
    }

    /**
     * Assigned in the constructor before initViews runs, so the margins and translations read a
     * set value.
     */
    private int padding;

    /**
     * Translation is the input multiplied by padding. For example, with padding 20 and x 0.5, the
     * container moves 10px right. An input of 1 moves it exactly to the outer edge of its inset.
     */
    public void moveContainer(float x, float y) {
        container.setTranslationX(x * padding);
        container.setTranslationY(y * padding);
    }
}
