/*
 * Hosts a screen for moving a key's on-screen position. A draggable marker starts at the key's
 * saved position or at the given coordinates, and a radio group offers save and back. Save writes
 * the marker point into whichever settings view was passed in, and both save and back then call
 * the go-back listener. An arrow toggle hides or shows the radio group with a half-turn rotation.
 * The constructor must store the position and coordinates before initViews, because that is where
 * the marker's start point is read.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.DragImageView;
import com.dortabex.center.ui.widget.DragLinearLayout;
import com.dortabex.center.utils.DrawableUtils2;

/**
 * @desc : 编辑按钮位置
 */

public class NewEditPositionSettingView extends FrameLayout implements View.OnClickListener {
    private DragImageView dragImageView;
    private RadioGroup radioGroup;
    private int smallSize;
    private int largeSize;
    private RadioButton saveRadioButton;
    private RadioButton backRadioButton;

    private boolean expanded;
    private ImageView arrowImage;
    private RotateAnimation animation;
    private NewKeySettingClickView clickSettingView;
    private NewKeySettingGestureView gestureSettingView;
    private NewKeySettingTouchMoveView touchMoveSettingView;
    private int posX, posY;
    private DragLinearLayout dragLayout;
    private KeyMappingData.Position position;
    private GoBackListener goBackListener;

    /**
     * The view argument is kept only if it is one of the three setting view types. Any other view
     * leaves all three fields null, so save just goes back without storing a point.
     */
    public NewEditPositionSettingView(@NonNull Context context, KeyMappingData.Position position, View view, int posX, int posY) {
        super(context);
        this.position = position;
        if (view instanceof NewKeySettingClickView) {
            clickSettingView = (NewKeySettingClickView) view;
        } else if(view instanceof NewKeySettingGestureView) {
            gestureSettingView = (NewKeySettingGestureView) view;
        } else if(view instanceof NewKeySettingTouchMoveView) {
            touchMoveSettingView = (NewKeySettingTouchMoveView) view;
        }

        this.posX = posX;
        this.posY = posY;
        initViews();
        initLayout();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.edit_position_setting_layout, this);
        dragLayout = (DragLinearLayout) findViewById(R.id.drag_layout);

        radioGroup = ViewFinder.findViewWithClickListener(this, R.id.radio_group, this);
        saveRadioButton = ViewFinder.findViewWithClickListener(this, R.id.saveRadioButton, this);
        backRadioButton = ViewFinder.findViewWithClickListener(this, R.id.backRadioButton, this);
        arrowImage = ViewFinder.findViewWithClickListener(this, R.id.zhedie, this);

        dragImageView = (DragImageView) findViewById(R.id.dragImageView);
        dragImageView.setLimitMode(2);
        Bitmap bitmap = DrawableUtils2.drawableToBitmap(getResources().getDrawable(R.mipmap.position_icon));
        dragImageView.setDragViewBitmap(bitmap);
        // A non-null saved position wins; otherwise the marker starts at posX/posY, e.g. a null
        // position with posX 300 and posY 200 places it at (300, 200).
        if (position != null) {
            dragImageView.setPoint(position);
        }else {
            dragImageView.setPoint(new KeyMappingData.Position(posX,posY));
        }
    }

    private void initLayout() {
        smallSize = this.getResources().getDimensionPixelOffset(R.dimen.px40);
        largeSize = this.getResources().getDimensionPixelOffset(R.dimen.px90);
        // -2 is WRAP_CONTENT, so the drag layout is as wide as its content and px120 high.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2,this.getResources().getDimensionPixelOffset(R.dimen.px120));
        // The left margin puts the panel px60 past half of the screen's long side, and the top
        // margin is px60.
        params.setMargins(AppState.screenLongSide / 2 + this.getResources().getDimensionPixelOffset(R.dimen.px60),this.getResources().getDimensionPixelOffset(R.dimen.px60),0,0);
        dragLayout.setLayoutParams(params);



        Drawable drawable1 = getResources().getDrawable(R.drawable.btn_select3);
        // Compound drawables are drawn only with bounds set, so both icons are sized to a px35
        // square before setCompoundDrawables.
        drawable1.setBounds(0, 0, this.getResources().getDimensionPixelOffset(R.dimen.px35), this.getResources().getDimensionPixelOffset(R.dimen.px35));
        Drawable drawable5 = getResources().getDrawable(R.drawable.btn_select5);
        drawable5.setBounds(0, 0, this.getResources().getDimensionPixelOffset(R.dimen.px35), this.getResources().getDimensionPixelOffset(R.dimen.px35));
        saveRadioButton.setCompoundDrawables(drawable1,null, null, null);
        backRadioButton.setCompoundDrawables(drawable5,null, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveRadioButton:
                // Only the first non-null settings view receives the point, and the gesture view
                // branch stores nothing; goBack runs in every case.
                if (clickSettingView != null) {
                    clickSettingView.setmPosition(dragImageView.getPoint());
                } else if (gestureSettingView != null) {

                } else if (touchMoveSettingView != null) {
                    touchMoveSettingView.setmPosition(dragImageView.getPoint());
                }
                goBack();
                break;
            case R.id.backRadioButton:
                goBack();
                break;
            case R.id.zhedie:
                toggleExpand();
                break;
        }
    }

    /**
     * With no listener set, save and back do nothing beyond storing the position.
     */
    private void goBack() {
        if (goBackListener != null) {
            goBackListener.onGoBack();
        }
    }

    public void setGoBackListener(GoBackListener goBackListener) {
        this.goBackListener = goBackListener;
    }

    private void toggleExpand() {
        // expanded starts false, so the first tap collapses: the arrow turns from 0 to 180 degrees
        // about its centre and the radio group is hidden. The next tap reverses both.
        expanded = !expanded;
        if (expanded) {
            animation = new RotateAnimation(0.0f, 180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            // setFillAfter keeps the arrow at its end angle after the 300 ms run instead of
            // snapping back.
            animation.setFillAfter(true);
            arrowImage.startAnimation(animation);
            radioGroup.setVisibility(View.GONE);


        } else {
            animation = new RotateAnimation(180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            arrowImage.startAnimation(animation);
            radioGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after save or back once the click has been handled.
     */
    public interface GoBackListener {
        void onGoBack();
    }
}
