/*
 * Shows a mouse pointer settings panel with speed and size seek bars, each with minus and plus
 * buttons, and two selectable pointer styles. The constructor inflates the layout, finds the
 * controls, then fills them from DefaultPrefs under keys prefixed with AppState.selectedTag. The
 * seek bar listeners and applyStyle keep the mouseSpeed, mouseSize and mouseStyle fields current.
 * When OK is clicked those fields are sent as an action, saved back to the same keys, and followed
 * by a native mouse send and the confirm callback.
 */
package com.dortabex.center.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;

/**
 *
 * @Description: 竞技版设置鼠标
 */
public class MobaMouseSettingView extends RelativeLayout implements View.OnClickListener{

    /**
     * Called last when OK is clicked. setCallback must run before then, because onClick calls it
     * directly.
     */
    private OnConfirmListener callback;

    /**
     * A mouseStyle of 5 marks the arrows image as selected and any other value the finger image.
     * Both values are defaults that stay in place when the stored setting is missing or cannot be
     * parsed.
     */
    private int mouseStyle = 5, mouseSize = 50;
    /**
     * Mirrors the speed bar's progress and is stored as a float preference.
     */
    private float mouseSpeed;
    private BubbleSeekBar speedSeekBar, sizeSeekBar;
    private ImageView arrowsImage, fingerImage;
    private TextView speedText,sizeText;



    public interface OnConfirmListener {

        public void onConfirm(View view);

    }

    public void setCallback(OnConfirmListener callback) {
        this.callback = callback;
    }

    public MobaMouseSettingView(Context context) {
        this(context,null);
    }

    public MobaMouseSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobaMouseSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view, so the ids looked up in initViews are children of this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.moba_mouse_setting_view, this);
        //找到相应的控件
        initViews();
        // Must follow initViews, since it writes into the seek bars and text views found there.
        loadSettings();
    }

    private void initViews() {
        //初始化控件，并注册监听
        ViewFinder.findViewWithClick(this, R.id.keyboard_mouse_ok,this);
        arrowsImage = (ImageView) ViewFinder.findViewWithClick(this, R.id.mouse_style_arrows,this);
        fingerImage = (ImageView) ViewFinder.findViewWithClick(this, R.id.mouse_style_finger,this);
        ViewFinder.findViewWithClick(this, R.id.keyboard_mouse_min,this);
        ViewFinder.findViewWithClick(this, R.id.keyboard_mouse_add,this);

        speedSeekBar = (BubbleSeekBar) ViewFinder.findView(this, R.id.keyboard_mouse_seekbar);
        speedText = (TextView) ViewFinder.findView(this,R.id.mouse_speed_tv);
        speedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Only the integer progress is kept, so the speed is always a whole number even
                // though the field is a float.
                mouseSpeed = progress;
                speedText.setText(progress+"");
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        ViewFinder.findViewWithClick(this, R.id.mouse_size_min,this);
        ViewFinder.findViewWithClick(this, R.id.mouse_size_add,this);

        sizeSeekBar = (BubbleSeekBar) ViewFinder.findView(this, R.id.mouse_size_seekbar);
        sizeText = (TextView) ViewFinder.findView(this,R.id.mouse_size_tv);
        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                mouseSize = progress;
                sizeText.setText(progress+"");
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });


    }

    private void loadSettings() {
        //读取设置信息应用于相应控件
        mouseSpeed = DefaultPrefs.getInstance().getFloat(AppState.selectedTag + "mouse_speed", 50f);
        speedSeekBar.setProgress(mouseSpeed);
        speedText.setText(((int) mouseSpeed) + "");
        // Style and size are kept in one string in the form "style+size". The default "0+50" means
        // no style is chosen and the size is 50.
        String styleAndSize = DefaultPrefs.getInstance().getString(AppState.selectedTag + "mouse_styleandsize", "0+50");
        // split takes a regex, so the plus sign has to be escaped. For example "3+70" becomes
        // ["3", "70"].
        String[] data = styleAndSize.split("\\+");
        try {
            int style = Integer.parseInt(data[0]);
            // A style of 0 or less, as in the default string, leaves mouseStyle at 5.
            if (style > 0) {
                mouseStyle = style;
            }
            // Parsing is done step by step. For input "3", the style is set to 3, then data[1]
            // throws, and mouseSize stays 50.
            mouseSize = Integer.parseInt(data[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sizeSeekBar.setProgress(mouseSize);
        sizeText.setText(mouseSize + "");
        applyStyle(mouseStyle);
    }


    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        //监听点击事件进行处理
        switch (v.getId()){
            case R.id.mouse_style_arrows:
                // Style code 5 means arrows and 3 means finger; applyStyle also stores the code.
                applyStyle(5);
                break;
            case R.id.mouse_style_finger:
                applyStyle(3);
                break;
            case R.id.keyboard_mouse_add:
                // Moves the bar by one unit from the current field value; adjustProgress keeps the
                // result within the bar's range.
                adjustProgress(speedSeekBar, mouseSpeed, 1);
                break;
            case R.id.keyboard_mouse_min:
                adjustProgress(speedSeekBar, mouseSpeed, -1);
                break;
            case R.id.keyboard_mouse_ok:
                // The float is concatenated as text, so a speed of 50 is sent as
                // "mouseSpeed#50.0". It is then saved, and the native mouse is sent before the
                // callback fires.
                FloatWindowManager.getInstance().sendAction("mouseSpeed" + "#" + mouseSpeed);
                DefaultPrefs.getInstance().putFloat(AppState.selectedTag + "mouse_speed", mouseSpeed);
                // Written in the same "style+size" form that loadSettings splits, for example
                // "5+50".
                DefaultPrefs.getInstance().putString(AppState.selectedTag + "mouse_styleandsize", mouseStyle + "+" + mouseSize);
                GattManager.getInstance().sendNativeMouse();
                this.callback.onConfirm(v);
                break;
            case R.id.mouse_size_add:
                adjustProgress(sizeSeekBar, mouseSize, 1);
                break;
            case R.id.mouse_size_min:
                adjustProgress(sizeSeekBar, mouseSize, -1);
                break;
        }
    }

    //按步长调整进度，并限制在控件的范围内
    private float adjustProgress(BubbleSeekBar seekbar, float progress, int value) {
        // With a max of 100, progress 100 plus 1 gives 101, which is clamped to 100. That equals
        // the old value, so setProgress is skipped. The bounds are cast to int before they are
        // used.
        float newProgress = value + progress;
        if (newProgress < seekbar.getMin()) {
            newProgress = (int) seekbar.getMin();
        } else if (newProgress > seekbar.getMax()) {
            newProgress = (int) seekbar.getMax();
        }
        if (newProgress != progress) {
            seekbar.setProgress(newProgress);
        }
        return newProgress;
    }

    /**
     * The chosen image gets the selection background and the other gets a flat #f0f0f0 colour. Any
     * code other than 5 selects the finger image.
     */
    private void applyStyle(int style) {
        if (style == 5) {
            arrowsImage.setBackgroundResource(R.mipmap.mouse_select_bg);
            fingerImage.setBackgroundColor(Color.parseColor("#f0f0f0"));
        } else {
            fingerImage.setBackgroundResource(R.mipmap.mouse_select_bg);
            arrowsImage.setBackgroundColor(Color.parseColor("#f0f0f0"));
        }
        mouseStyle = style;
    }

}
