/*
 * Lets the user move a crosshair image by separate horizontal and vertical offsets. Both seek bars
 * start from offsets stored in DefaultPrefs, or 0 when absent, and move the image live as their
 * values change. Nothing is written back until the close button runs onContentCreate, which stores
 * both progress values and then hides the view.
 */
package com.dortabex.center.ui.widget.kmp.singleview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingSingleView;
import com.dortabex.center.ui.widget.seekbar.AddMinusSeekBar;

public class KeySettingAdjustSingleView extends BaseMappingSingleView implements View.OnClickListener{

    private ImageView frontSightView;

    private AddMinusSeekBar xOffsetBar;
    private AddMinusSeekBar yOffsetBar;

    public KeySettingAdjustSingleView(Context context, String pageTag) {
        super(context, pageTag);
        initView();
    }

    private void initView(){
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.key_setting_adjust_view, this);
        ViewFinder.setClickListener(this,R.id.iv_close,this);
        // The panel's click goes to onClick, which does nothing for it. Taps on the panel are
        // therefore consumed instead of passing to views underneath.
        ViewFinder.setClickListener(this,R.id.layout_panel,this);

        xOffsetBar = (AddMinusSeekBar) ViewFinder.findView(this,R.id.sb_x_offset);
        yOffsetBar = (AddMinusSeekBar) ViewFinder.findView(this,R.id.sb_y_offset);
        frontSightView = (ImageView) ViewFinder.findView(this,R.id.iv_front_sight);

        // The stored offsets are read only once, while the view is being built.
        int xOffset = DefaultPrefs.getInstance().getInt("quasi_heart_sight_position_x",0);
        int yOffset = DefaultPrefs.getInstance().getInt("quasi_heart_sight_position_y",0);

        xOffsetBar.setProgress(xOffset);
        xOffsetBar.setOnChangeListener(new AddMinusSeekBar.OnChangeListener() {
            @Override
            public void onDragStart(int i, float v) {

            }

            @Override
            public void onValueChanged(int i, float v) {
                // Progress is used directly as a translation in pixels. For example, a progress of
                // 30 shifts the image 30 px right of its layout position.
                frontSightView.setTranslationX(i);
            }

            @Override
            public void onValueSet(int i) {

            }
        });

        yOffsetBar.setProgress(yOffset);
        yOffsetBar.setOnChangeListener(new AddMinusSeekBar.OnChangeListener() {
            @Override
            public void onDragStart(int i, float v) {

            }

            @Override
            public void onValueChanged(int i, float v) {
                frontSightView.setTranslationY(i);
            }

            @Override
            public void onValueSet(int i) {

            }
        });

        // The stored offsets are applied here as well, because the setProgress calls above run
        // before the listeners are attached.
        frontSightView.setTranslationX(xOffset);
        frontSightView.setTranslationY(yOffset);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                onContentCreate();
                break;
            case R.id.layout_panel:
                break;
        }
    }

    @Override
    public void onContentCreate() {
        // Offsets are saved only here, not on each change, so the stored values update only when
        // this method runs.
        DefaultPrefs.getInstance().putInt("quasi_heart_sight_position_x",xOffsetBar.getProgress());
        DefaultPrefs.getInstance().putInt("quasi_heart_sight_position_y",yOffsetBar.getProgress());
        hide();
        dispatchPageTag();
    }

    @Override
    protected void onContentBind() {

    }

    @Override
    protected void onContentRecycle() {

    }

}
