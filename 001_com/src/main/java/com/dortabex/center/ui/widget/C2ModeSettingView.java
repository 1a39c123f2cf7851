/*
 * Shows a picker for modes 0, 1 and 2. Each option's click passes two time filters, is ignored if
 * that mode is already current, is reported to the listener, and is then stored and highlighted.
 * setMode changes the mode and highlight without notifying the listener. setIsEnabled disables and
 * dims the three options and the title.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;

public class C2ModeSettingView extends LinearLayout{
    private View intelligentMovementLayout;
    private View muteLayout;
    private View frozenLayout;
    private ImageView frozenImage;
    private ImageView intelligentMovementImage;
    private ImageView muteImage;
    private TextView frozenText;
    private TextView intelligentMovementText;
    private TextView muteText;
    private TextView modeText;
    private boolean enabled;
    /**
     * Starts at 1, but nothing is highlighted until setMode or an accepted click calls selectMode,
     * and a tap on the mode-1 option is ignored until the mode changes.
     */
    private int mode = 1;
    /**
     * Starting at construction time means taps in the first 100 ms after creation are dropped by
     * the interval check.
     */
    private long lastClickTime = System.currentTimeMillis();
    private int clickInterval = 100;
    private OnModeChangeListener modeListener;

    public C2ModeSettingView(Context context) {
        this(context,null);
    }
    public C2ModeSettingView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public C2ModeSettingView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.c2_mode_setting_view, this);
        modeText = (TextView) findViewById(R.id.mode_text);
        intelligentMovementLayout = findViewById(R.id.intelligent_movement_layout);
        intelligentMovementLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Measured from the last accepted click: with lastClickTime 1000 ms, a tap at 1060
                // (60 < 100) is dropped and a tap at 1150 passes.
                if(System.currentTimeMillis()-lastClickTime<clickInterval){
                    return;
                }
                // Second window, measured from the time given to setTime: after setTime(5000), a
                // tap at 5300 (300 < 400) is dropped.
                if(isWithinDebounceWindow()){
                    return;
                }
                // Recorded before the same-mode check, so tapping the current option still
                // restarts the 100 ms window.
                lastClickTime = System.currentTimeMillis();
                if(mode==0){
                    return;
                }
                // The listener runs before mode is updated, so getMode called from inside the
                // callback still returns the old value.
                if(modeListener!=null){
                    modeListener.onModeChanged(0);
                }
                mode = 0;
                selectMode(intelligentMovementImage,intelligentMovementText);
            }
        });
        muteLayout = findViewById(R.id.mute_layout);
        muteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(System.currentTimeMillis()-lastClickTime<clickInterval){
                    return;
                }
                if(isWithinDebounceWindow()){
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if(mode==1){
                    return;
                }
                if(modeListener!=null){
                    modeListener.onModeChanged(1);
                }
                mode = 1;
                selectMode(muteImage,muteText);
            }
        });
        frozenLayout = findViewById(R.id.frozen_layout);
        frozenLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(System.currentTimeMillis()-lastClickTime<clickInterval){
                    return;
                }
                if(isWithinDebounceWindow()){
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if(mode==2){
                    return;
                }
                if(modeListener!=null){
                    modeListener.onModeChanged(2);
                }
                mode = 2;
                selectMode(frozenImage,frozenText);
            }
        });

        // Looked up after the listeners are set, which is fine because no click can arrive while
        // the constructor is still running.
        intelligentMovementImage = (ImageView) findViewById(R.id.intelligent_movement_image);
        muteImage = (ImageView) findViewById(R.id.mute_image);
        frozenImage = (ImageView) findViewById(R.id.frozen_image);
        intelligentMovementText = (TextView) findViewById(R.id.intelligent_movement_text);
        muteText = (TextView) findViewById(R.id.mute_text);
        frozenText = (TextView) findViewById(R.id.frozen_text);
    }
    /**
     * Clears all three selections and colors before marking one, so exactly one option ends up
     * selected and highlighted.
     */
    private void selectMode(ImageView imageView,TextView textView){
        intelligentMovementImage.setSelected(false);
        muteImage.setSelected(false);
        frozenImage.setSelected(false);
        imageView.setSelected(true);
        intelligentMovementText.setTextColor(getResources().getColor(R.color.color_a7a7a7));
        muteText.setTextColor(getResources().getColor(R.color.color_a7a7a7));
        frozenText.setTextColor(getResources().getColor(R.color.color_a7a7a7));
        textView.setTextColor(getResources().getColor(R.color.color_ff0025));
    }
    /**
     * Leaves mode unchanged, so a later tap on the option matching the stored mode is still
     * ignored even though nothing is highlighted.
     */
    public void clearSelection(){
        intelligentMovementImage.setSelected(false);
        muteImage.setSelected(false);
        frozenImage.setSelected(false);
        intelligentMovementText.setTextColor(getResources().getColor(R.color.color_a7a7a7));
        muteText.setTextColor(getResources().getColor(R.color.color_a7a7a7));
        frozenText.setTextColor(getResources().getColor(R.color.color_a7a7a7));
    }

    public void setModeSettingListener(OnModeChangeListener listener){
        this.modeListener = listener;
    }

    /**
     * Values outside 0 to 2 are stored but change no highlighting, and the listener is never
     * called from here.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode){
            case 0:
                selectMode(intelligentMovementImage,intelligentMovementText);
                break;
            case 1:
                selectMode(muteImage,muteText);
                break;
            case 2:
                selectMode(frozenImage,frozenText);
                break;
        }
    }
    /**
     * A disabled view does not deliver clicks to its OnClickListener, so mode changes through taps
     * stop while disabled. Alpha 0.5 marks that state visually.
     */
    public void setIsEnabled(boolean enabled) {
        this.enabled = enabled;
        intelligentMovementLayout.setEnabled(this.enabled);
        muteLayout.setEnabled(this.enabled);
        frozenLayout.setEnabled(this.enabled);
        if(this.enabled){
            modeText.setAlpha(1.0f);
            intelligentMovementLayout.setAlpha(1.0f);
            muteLayout.setAlpha(1.0f);
            frozenLayout.setAlpha(1.0f);
        }else {
            modeText.setAlpha(0.5f);
            intelligentMovementLayout.setAlpha(0.5f);
            muteLayout.setAlpha(0.5f);
            frozenLayout.setAlpha(0.5f);
        }
    }

    public int getMode() {
        return mode;
    }
    private long time;
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Compares against the time given to setTime. Until setTime is called, time is 0 and the
     * window is not hit.
     */
    public boolean isWithinDebounceWindow() {
        return (System.currentTimeMillis() - time) < 400;
    }

    public interface OnModeChangeListener{
        public void onModeChanged(int mode);
    }
}
