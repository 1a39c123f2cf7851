/*
 * Panel for choosing whether an overlay image is hidden or shown and how opaque it is. A
 * SwitchButton picks the mode and crossfades between two captions, while a BubbleSeekBar, nudged
 * by plus and minus buttons, sets the alpha of a preview image and the number beside it.
 * updateState loads a saved state into the controls, and the OK button reports the switch state
 * and progress to OnConfirmListener. All listeners are wired once in initViews, called from the
 * constructor after the layout is inflated.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;

public class ShowView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView hideText;
    private TextView showText;
    /**
     * Delayed caption reveals posted by onCheckedChanged, kept so a later toggle can cancel them
     * before they fire.
     */
    private Runnable pendingHideTextShow, pendingShowTextShow;
    private TextView okButton;
    private TextView alphaText;

    private BubbleSeekBar seekBar;
    private SwitchButton switchButton;

    private ImageView addButton;
    private ImageView minButton;
    private ImageView expandImage;

    /**
     * Public and also set through setOnItemClickListener; while null, OK does nothing.
     */
    public OnConfirmListener listener;

    public ShowView(Context context) {
        this(context, null);
    }

    public ShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.show_view, this);
        initViews();
    }

    private void initViews() {
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        alphaText = (TextView) findViewById(R.id.alph_tv);
        minButton = (ImageView) findViewById(R.id.alph_min);
        addButton = (ImageView) findViewById(R.id.alph_add);
        seekBar = (BubbleSeekBar) findViewById(R.id.seekbar);
        seekBar.setIsShowBubbleView(false);
        expandImage = (ImageView) findViewById(R.id.exp_img);
        okButton = (TextView) findViewById(R.id.ok);
        hideText = (TextView) findViewById(R.id.tv_hide);
        showText = (TextView) findViewById(R.id.tv_show);

        minButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        switchButton.setOnCheckedChangeListener(this);
        // Seeds the number label from the seek bar's starting progress, since the change listener
        // only reacts to later changes.
        alphaText.setText(seekBar.getProgress() + "");
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Progress is read as a percent: 50 gives alpha 0.5 on the preview image.
                expandImage.setAlpha(progress / 100f);
                alphaText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(int progress, float progressFloat) {

            }

            @Override
            public void onStopTrackingTouch(int progress, float progressFloat) {

            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(switchButton.isChecked(),seekBar.getProgress());
                }
            }
        });
    }

    /**
     * position 0 turns the switch on; any other value turns it off. alpha goes to the seek bar
     * unchanged either way.
     */
    public void updateState(int position, int alpha) {
        if (position == 0) {
            switchButton.setChecked(true);
            seekBar.setProgress(alpha);
        } else {
            switchButton.setChecked(false);
            seekBar.setProgress(alpha);
        }

        // Sets the captions directly, without the delayed crossfade, so they match the switch at
        // once.
        hideText.setVisibility(switchButton.isChecked() ? VISIBLE : GONE);
        showText.setVisibility(switchButton.isChecked() ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.alph_add:
                setSeekBar(true);
                break;
            case R.id.alph_min:
                setSeekBar(false);
                break;
        }
    }

    /**
     * Steps progress by one: true adds, false subtracts. The result is clamped to 100 on the way
     * up and to 10 on the way down, so minus at 10 computes 9 and stores 10.
     */
    private void setSeekBar(boolean isAlpha) {
        int progress = (int) seekBar.getProgress();
        if (isAlpha){
            progress++;
            if (progress>100)
                progress= 100;
        }else{
            progress--;
            if (progress<10)
                progress =10;
        }
        seekBar.setProgress(progress);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Cancels animations and any pending delayed reveal first, so quick toggles cannot leave a
        // late runnable showing the wrong caption.
        hideText.clearAnimation();
        showText.clearAnimation();
        hideText.removeCallbacks(pendingHideTextShow);
        showText.removeCallbacks(pendingShowTextShow);
        if (isChecked) {
            // The incoming caption is revealed after 100 ms with a 200 ms fade to full alpha,
            // while the outgoing one starts a 100 ms fade and is set GONE right away.
            if (hideText.getVisibility() == GONE) {
                hideText.postDelayed(pendingHideTextShow = new Runnable() {
                    @Override
                    public void run() {
                        hideText.setVisibility(VISIBLE);
                        ViewCompat.animate(hideText).alpha(1f).withLayer().setListener(null).setDuration(200).start();
                    }
                }, 100);
            }
            if (showText.getVisibility() == VISIBLE) {
                ViewCompat.animate(showText).alpha(0f).withLayer().setListener(null).setDuration(100).start();
                showText.setVisibility(GONE);
            }

        } else {
            if (hideText.getVisibility() == VISIBLE) {
                ViewCompat.animate(hideText).alpha(0f).withLayer().setListener(null).setDuration(100).start();
                hideText.setVisibility(GONE);
            }
            if (showText.getVisibility() == GONE) {
                showText.postDelayed(pendingShowTextShow = new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(showText).alpha(1f).withLayer().setListener(null).setDuration(200).start();
                        showText.setVisibility(VISIBLE);
                    }
                }, 100);
            }
        }
    }

    public void setOnItemClickListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm(boolean isSwitch, int progress);
    }
}
