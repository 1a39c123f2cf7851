/*
 * Shows and edits the settings for one mouse-move key mapping. It draws a ring around the mapped
 * key's position and lets the user choose mode 1 or 2, a ring radius, a first sensitivity and,
 * once a switch key is bound, a second sensitivity. On save it hands a newly built Mouse to the
 * listener. The constructor stores the position, bitmap, data and read-only flag, then initView
 * inflates the layout, wires the views and seek bars, and loads the given Mouse into the working
 * fields and widgets. The fields radiusSize, mouseMode, firstSens, secondSens, borderRelease and
 * switchKey are the shared working state: seek bar callbacks, click handlers and bus events write
 * them, and buildMouseData reads them. While attached, the view is registered on the Otto bus to
 * capture a switch key from RockerEvents, and it installs a back handler that steps through the
 * help WebView's history.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.KeyMappingData.Mouse;
import com.dortabex.center.business.manager.BusinessLock;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.common.util.FileUtil;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.KeyNameUtils2;
import com.dortabex.center.utils.ResourceUtils;

import java.io.File;

/**
 * Acts as its own click and checked-change listener, so onClick dispatches on view id and
 * onCheckedChanged drives the hide/show labels of switchButton.
 */
public class MouseMoveSettingView extends FrameLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Callback the host supplies to receive the panel's result. onSave receives a new Mouse from
     * buildMouseData when OK is tapped, and onCancel fires from btn_close.
     */
    public interface KeySettingListener {
        void onSave(KeyMappingData.Mouse mouseData);

        void onCancel();
    }

    /**
     * Stays null until setKeySettingOnclickListener is called; onClick checks for null before each
     * call, so clicks without a listener do nothing.
     */
    private KeySettingListener keySettingListener;

    public void setKeySettingOnclickListener(KeySettingListener listener) {
        this.keySettingListener = listener;
    }

    /**
     * Set once in the constructor. When true, the seek bars are locked and findViews skips the
     * editing click listeners, leaving only close, collapse, OK, tip and the switch active.
     */
    private boolean readOnly;

    private RelativeLayout rootLayout;

    private MouseMessageHandler handler;

    private RelativeLayout describeLayout;
    private TextView describeText;

    private ImageView closeImage;
    private TextView okText;

    private RelativeLayout allLayout;

    private ImageView keyImage;
    private TextView toastText;


    private TextView hideText;
    private TextView showText;
    /**
     * Delayed fade-in runnables are kept so onCheckedChanged can cancel a pending one before
     * posting another.
     */
    private Runnable pendingHideTextShow, pendingShowTextShow;
    private ImageView slideContinueImage;
    private LinearLayout gameModeLayout;
    private TextureVideoView mouseVideo;

    private RelativeLayout sbContainer;
    private RelativeLayout mainLayout;

    public SwitchButton switchButton;

    private RelativeLayout tipLayout;
    private NoScrollView scrollView;
    private RelativeLayout keyboardSetLayout;
    private TextView keyboardSetText;
    private TextView tipsText;
    private Button setSensButton;
    private LinearLayout setSensLayout;
    private TextView setSensKeyText;
    private ImageView keyClickImage;

    private RelativeLayout webLayout;
    private ProgressBar tipProgress;
    private WebView webView;
    private KeyAdapterView.OnBackClickListener backClickListener;
    private KeyTemptateAdapterView.ActionCallback backCallback;


    private BubbleSeekBar sensitivitySeekBar;
    private BubbleSeekBar sensitivitySeekBar2;

    private RingView ringView;

    private FrameLayout addLayout;
    private ImageView bitmapImage;

    private BubbleSeekBar sizeSeekBar;
    private TextView sizeMinText;
    private TextView sizeAddText;
    private TextView sizeText;
    private TextView sensitivityText;
    private TextView sensitivityText2;
    private TextView sensitivityMinText;
    private TextView sensitivityAddText;

    private TextView sensitivityMinText2;
    private TextView sensitivityAddText2;
    private RelativeLayout positiveLayout;
    private ImageView positiveImage;
    private RelativeLayout negativeLayout;
    private ImageView negativeImage;
    private RelativeLayout keyImageLayout;


    /**
     * Working ring radius, 200 by default. loadMouseData raises stored values below 100 to 100,
     * and the size buttons clamp the bar's progress to 100..1000.
     */
    private int radiusSize = 200;
    /**
     * Holds 1 or 2, because setHuaPingState maps any value other than 1 to 2. Border release can
     * be toggled only in mode 1, and the size bar is movable only in mode 2.
     */
    private int mouseMode = 1;
    public boolean panelHidden = false;
    //初始灵敏度
    private int firstSens = 10;
    //切换模式灵敏度
    private int secondSens = 10;
    //边界释放：0 关闭，1 开启
    private int borderRelease = 0;


    /**
     * Decoded name of the key that selects the second sensitivity, or null when none is bound.
     * buildMouseData encodes it again with KeyNameUtils2.encodeKey.
     */
    private String switchKey;
    /**
     * Shown both in keyImage and as the marker that initRingView centres on (centerX, centerY)
     * inside addLayout.
     */
    private Bitmap keyBitmap;
    /**
     * The constructor truncates the float coordinates to int. They position both the RingView and
     * the key marker.
     */
    private int centerX;
    private int centerY;
    private Mouse mouseData;
    private String label;


    public MouseMoveSettingView(Context context, String label, Bitmap keyBitmap, Mouse mouseData, float centerX, float centerY, boolean readOnly) {
        this(context, null, label, keyBitmap, mouseData, centerX, centerY, readOnly);
    }


    public MouseMoveSettingView(Context context, AttributeSet attrs, String label, Bitmap keyBitmap, Mouse mouseData, float centerX, float centerY, boolean readOnly) {
        this(context, attrs, 0, label, keyBitmap, mouseData, centerX, centerY, readOnly);
    }

    /**
     * The fields must be assigned before initView runs, because findViews and initRingView read
     * readOnly, keyBitmap, centerX and centerY.
     */
    public MouseMoveSettingView(Context context, AttributeSet attrs, int defStyleAttr, String label, Bitmap keyBitmap, Mouse mouseData, float centerX, float centerY, boolean readOnly) {
        super(context, attrs, defStyleAttr);
        this.readOnly = readOnly;
        this.centerX = (int) centerX;
        this.centerY = (int) centerY;
        this.label = label;
        this.keyBitmap = keyBitmap;
        this.mouseData = mouseData;
        initView();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Reads the bar's own move flag. The size and second-sensitivity +/- buttons do nothing while
     * their bar is locked by mode, by having no switch key, or by read-only.
     */
    private boolean isMoveEnabled(BubbleSeekBar sb) {
        return sb.getMove();
    }

    /**
     * Order matters: findViews must run before initRingView adds into addLayout and before the
     * bars get their listeners. loadMouseData comes later because it writes into those widgets.
     */
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.mouse_move_dialog, this);
        findViews();
        initRingView();
        setSeekBarListeners();
        handler = new MouseMessageHandler();

        loadMouseData();

        // Runs after loadMouseData because setHuaPingState and setFastKey in there can unlock the
        // size and second-sensitivity bars.
        if (readOnly) {
            sensitivitySeekBar2.setMove(false);
            sensitivitySeekBar.setMove(false);
            sizeSeekBar.setMove(false);
        }

        // In connected gamepad mode the s2 layout is hidden; setMouseMoveKeys also ignores bus
        // events in that state.
        if (DeviceUtils.isGamepadConnected() && DeviceUtils.isGamepadMode()) {
            gameModeLayout.setVisibility(GONE);
        }
    }

    /**
     * Each listener copies the bar's progress into its working field and its number label; the
     * action-up and finally callbacks are empty. The size listener also resizes ringView so the
     * preview follows the bar.
     */
    private void setSeekBarListeners() {
        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                radiusSize = progress;
                if (ringView != null) {
                    ringView.setRingWidth(progress);
                }
                sizeText.setText(sizeSeekBar.getProgress() + "");
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        sensitivitySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                firstSens = progress;
                sensitivityText.setText(sensitivitySeekBar.getProgress() + "");
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        sensitivitySeekBar2.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                secondSens = progress;
                sensitivityText2.setText(sensitivitySeekBar2.getProgress() + "");
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
    }

    /**
     * The switch's checked state is the inverse of isShowKeyBtn, and buildMouseData inverts it
     * back, so a load followed by a save keeps the flag.
     */
    private void syncHideButtons(Mouse mouse) {
        switchButton.setChecked(!mouse.isShowKeyBtn());
        hideText.setVisibility(switchButton.isChecked() ? VISIBLE : GONE);
        showText.setVisibility(switchButton.isChecked() ? GONE : VISIBLE);
    }

    /**
     * Clamps stored values: a radius below 100 becomes 100 and a sensitivity below 1 becomes 1, so
     * radius 60 loads as 100 and firstSens 0 as 1. secondSens is read only when a switch key is
     * present; otherwise it keeps its default of 10. An exception is printed, and the fields
     * already set stay as they are.
     */
    private void loadMouseData() {
        try {
            if (mouseData != null) {
                syncHideButtons(mouseData);
                mouseMode = mouseData.getMouseMode();
                // Must run before borderRelease is read, because mode 2 resets borderRelease to 0;
                // the stored value read below then overwrites it.
                setHuaPingState(mouseMode);
                int radiusSize = mouseData.getRadiusSize();
                this.radiusSize = radiusSize < 100 ? 100 : radiusSize;
                sizeSeekBar.setProgress(this.radiusSize);
                int firstSens = mouseData.getFirstSens();
                this.firstSens = firstSens < 1 ? 1 : firstSens;
                sensitivitySeekBar.setProgress(this.firstSens);
                String switchKey = mouseData.getSwitchKey();
                if (!TextUtils.isEmpty(switchKey)) {
                    this.switchKey = switchKey;
                    setFastKey(switchKey);
                    int secondSens = mouseData.getSecondSens();
                    this.secondSens = secondSens < 1 ? 1 : secondSens;
                    sensitivitySeekBar2.setProgress(this.secondSens);

                }
                // Read after setHuaPingState so the stored value wins. In mode 2 the value stays
                // in the field, but updateModeImage leaves the image unchanged.
                borderRelease = mouseData.getBorderRelease();
                updateModeImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the children of the inflated layout, starts the demo video and configures the help
     * WebView. The editing click listeners are attached only when the view is not read-only.
     */
    private void findViews() {

        gameModeLayout = findViewById(R.id.s2);

        Button closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        sbContainer = findViewById(R.id.rl_sb_container);
        mainLayout = findViewById(R.id.main_layout);
        slideContinueImage = findViewById(R.id.slide_continu_img);
        switchButton = findViewById(R.id.switch_button);
        hideText = findViewById(R.id.tv_hide);
        showText = findViewById(R.id.tv_show);
        // Starts checked with hideText visible; loadMouseData later syncs both from the stored
        // data when a Mouse is given.
        switchButton.setChecked(true);
        switchButton.setOnCheckedChangeListener(this);

        hideText.setVisibility(VISIBLE);

        mouseVideo = findViewById(R.id.mouse_video);
        setVideo(mouseVideo, "Mouse_Move_Keyboard.mp4");

        setSensLayout = findViewById(R.id.mouse_move_set_sens_ll);
        setSensKeyText = findViewById(R.id.mouse_move_set_sens_key);
        setSensButton = findViewById(R.id.mouse_move_set_sens);

        keyboardSetText = findViewById(R.id.mouse_move_keyboard_set_tv);
        tipsText = findViewById(R.id.set_tips);
        keyboardSetLayout = findViewById(R.id.mouse_move_keyboard_set_rl);
        scrollView = findViewById(R.id.no_scroll_view);

        keyClickImage = findViewById(R.id.key_click_imgs);
        webView = findViewById(R.id.tip_webViews);
        webLayout = findViewById(R.id.web_layouts);
        tipProgress = findViewById(R.id.tip_progresss);
        initWebView();

        sizeMinText = findViewById(R.id.huaping_size_min);
        sizeAddText = findViewById(R.id.huaping_size_add);

        sensitivityMinText = findViewById(R.id.huaping_sensitivity_min);
        sensitivityAddText = findViewById(R.id.huaping_sensitivity_add);

        sizeSeekBar = findViewById(R.id.huaping_rocker_size);
        sizeSeekBar.setIsShowBubbleView(false);

        sensitivityMinText2 = findViewById(R.id.huaping_sensitivity_min2);
        sensitivityAddText2 = findViewById(R.id.huaping_sensitivity_add2);

        sensitivitySeekBar2 = findViewById(R.id.huaping_rocker_sensitivity2);
        sensitivitySeekBar = findViewById(R.id.huaping_rocker_sensitivity);
        sensitivitySeekBar.setIsShowBubbleView(false);
        sensitivitySeekBar2.setIsShowBubbleView(false);

        positiveLayout = findViewById(R.id.huaping_positive);
        positiveImage = findViewById(R.id.huaping_positive_img);
        negativeLayout = findViewById(R.id.huaping_negative);
        negativeImage = findViewById(R.id.huaping_negative_img);

        sizeText = findViewById(R.id.huaping_rocker_size_tv);
        sensitivityText = findViewById(R.id.huaping_rocker_sensitivity_tv);
        sensitivityText2 = findViewById(R.id.huaping_rocker_sensitivity_tv2);




        addLayout = findViewById(R.id.add_layout);


        keyImageLayout = findViewById(R.id.key_img_layout);


        sizeSeekBar = findViewById(R.id.huaping_rocker_size);
        rootLayout = findViewById(R.id.all);
        describeText = findViewById(R.id.describe_tv);
        allLayout = findViewById(R.id.all_layout);
        describeLayout = findViewById(R.id.describe_layout);
        keyImage = findViewById(R.id.key_img);
        tipLayout = findViewById(R.id.tip);
        tipLayout.setOnClickListener(this);
        closeImage = findViewById(R.id.dialog_close);


        okText = findViewById(R.id.dialog_ok);
        okText.setVisibility(INVISIBLE);

        toastText = findViewById(R.id.toast_content);


        okText.setVisibility(VISIBLE);
        okText.setOnClickListener(this);


        if (!readOnly) {
            slideContinueImage.setOnClickListener(this);
            setSensButton.setOnClickListener(this);
            // Mode 1 is the default, and in mode 1 the size bar is locked and greyed.
            sizeSeekBar.setThumbColor(R.color.cl_decs_9);
            sizeSeekBar.setMove(false);
            positiveLayout.setOnClickListener(this);
            negativeLayout.setOnClickListener(this);
            tipLayout.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
            sizeMinText.setOnClickListener(this);
            sizeAddText.setOnClickListener(this);
            sensitivityMinText.setOnClickListener(this);
            sensitivityAddText.setOnClickListener(this);


            sensitivityMinText2.setOnClickListener(this);
            sensitivityAddText2.setOnClickListener(this);

            keyboardSetLayout.setOnClickListener(this);
        }

        closeImage.setOnClickListener(this);

        keyImage.setImageBitmap(keyBitmap);

        // Initial labels come from the bars' current progress; the seek bar listeners and the +/-
        // handlers keep them updated afterwards.
        sizeText.setText(sizeSeekBar.getProgress() + "");
        sensitivityText.setText(sensitivitySeekBar.getProgress() + "");
        sensitivityText2.setText(sensitivitySeekBar2.getProgress() + "");


        // The second-sensitivity bar starts locked and grey until setFastKey binds a switch key.
        sensitivitySeekBar2.setMove(false);
        sensitivitySeekBar2.setThumbColor(R.color.cl_decs_9);

    }


    /**
     * Static listeners shared by every instance. Preparing starts playback, and completion
     * restarts it with looping turned on, so the clip repeats.
     */
    private static MediaPlayer.OnPreparedListener videoPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };
    private static MediaPlayer.OnCompletionListener videoCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.start();
            mp.setLooping(true);
        }
    };

    /**
     * Makes the video view visible even when the file is missing. The path and listeners are set
     * only when the file exists in BusinessLock's video directory, so playback starts only then.
     */
    private void setVideo(TextureVideoView mVideo, String fileName) {
        mVideo.setVisibility(VISIBLE);// 视频控件可见

        File file = new File(BusinessLock.getInstance().videoDir, fileName);
        //判断视频是否已存在,
        if (!FileUtil.isFileExists(file)) {
            return;
        }
        mVideo.setVideoPath(file.getPath());// 要播放的本地文件路径

        // 设置视频的事件监听
        mVideo.setOnPreparedListener(videoPreparedListener);
        mVideo.setOnCompletionListener(videoCompletionListener);
    }


    /**
     * Exposed to page JavaScript as JsOperation. Android calls JavascriptInterface methods on a
     * background thread, so closeWebView moves to the UI thread before touching views.
     */
    public class JsBridge {
        @JavascriptInterface
        public void closeWebView() {
            ZApplication.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showWebTip(false, null);
                }
            });
        }
    }

    /**
     * When isShow is true, swaps the settings panel for the web panel and loads key as a URL.
     * Otherwise it restores the panel and shows the key marker again, ignoring key.
     */
    private void showWebTip(boolean isShow, String key) {
        if (isShow) {
            allLayout.setVisibility(View.INVISIBLE);
            webLayout.setVisibility(View.VISIBLE);
            this.webView.loadUrl(key);
        } else {
            allLayout.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
            bitmapImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back presses go to the adapter view that AppConfig.isKeyAdapterMode selects. Back first
     * steps through the WebView's history and closes the web panel only when nothing is left to go
     * back to. The listener is kept in a field so attach and detach can reinstall and clear it.
     */
    private void initWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        webView.setWebChromeClient(new WebChromeClient());

        // Mixed content mode exists only from API 21. Any throwable is swallowed, so the rest of
        // the setup still runs.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable e) {
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                tipProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tipProgress.setVisibility(View.GONE);
            }

            // Returning false keeps link navigation inside this WebView instead of handing it to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });


        if (AppConfig.isKeyAdapterMode) {
            backClickListener = new KeyAdapterView.OnBackClickListener() {
                @Override
                public void onBackClick() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        showWebTip(false, null);
                    }
                }
            };
            KeyAdapterView.setOnBackClickListener(backClickListener);
        } else {

            backCallback = new KeyTemptateAdapterView.ActionCallback() {
                @Override
                public void onAction() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        showWebTip(false, null);
                    }
                }
            };
            KeyTemptateAdapterView.setOnBackClickListener(backCallback);
        }
    }


    /**
     * bitmapImage is created even when keyBitmap is null because showWebTip sets its visibility.
     * The marker is a square the bitmap's width wide, centred on the key: for width 80 and centre
     * (300, 200), the left and top margins are 260 and 160. The ring starts at width 100 until the
     * size listener changes it.
     */
    private void initRingView() {

        bitmapImage = new ImageView(getContext());
        ringView = new RingView(getContext(), centerX, centerY);
        ringView.setRingWidth(100);
        FrameLayout.LayoutParams layoutParams = new
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addLayout.addView(ringView, layoutParams);
        ringView.setRingWidth(100);
        if (keyBitmap != null) {
            bitmapImage.setImageBitmap(keyBitmap);
            int width = keyBitmap.getWidth();
            FrameLayout.LayoutParams layoutParams2 = new
                    FrameLayout.LayoutParams(width, width);
            layoutParams2.setMargins(centerX - width / 2, centerY - width / 2,
                    centerX
                            + width / 2, centerY + width / 2);
            addLayout.addView(bitmapImage, layoutParams2);
        }
    }


    /**
     * Flips panelHidden and hides or shows the main content and the seek bar container using
     * INVISIBLE, so the layout keeps their space. It also rotates the collapse icon by 180
     * degrees, and fillAfter holds the icon at its end angle.
     */
    private void toggleCollapse() {
        panelHidden = !panelHidden;
        if (panelHidden) {
            mainLayout.setVisibility(View.INVISIBLE);
            sbContainer.setVisibility(View.INVISIBLE);
            RotateAnimation rtate = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rtate.setDuration(300);
            rtate.setFillAfter(true);
            closeImage.startAnimation(rtate);
        } else {
            mainLayout.setVisibility(View.VISIBLE);
            sbContainer.setVisibility(View.VISIBLE);
            RotateAnimation rtate = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rtate.setDuration(300);
            rtate.setFillAfter(true);
            closeImage.startAnimation(rtate);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                if (keySettingListener != null) keySettingListener.onCancel();
                break;
            case R.id.dialog_close:
                toggleCollapse();
                break;
            case R.id.tip:
                showWebTip(true, "http://web.gamepad.example/app/app.html#/guide");
                break;
            case R.id.dialog_ok:
                if (keySettingListener != null) keySettingListener.onSave(buildMouseData());
                break;
            case R.id.all:
                hideDescribe();
                break;
            case R.id.slide_continu_img:
                toggleSlideContinue();
                break;
            // The button does both binding and unbinding. Its text equals cancel_key only after
            // setFastKey has bound a key, so comparing the text picks the action. Binding clears
            // and opens the capture overlay, which setMouseMoveKeys then fills from bus events.
            case R.id.mouse_move_set_sens:
                if (setSensButton.getText().toString().equals(ResourceUtils.getString(R.string.cancel_key))) {
                    setFastKey("");
                } else {
                    keyboardSetText.setText("");
                    tipsText.setText(ResourceUtils.getString(R.string.press_keyboard));
                    keyboardSetText.setVisibility(View.VISIBLE);
                    keyboardSetLayout.setVisibility(VISIBLE);
                }
                break;
            // Tapping the capture overlay commits the key name currently shown; an empty label
            // unbinds through setFastKey.
            case R.id.mouse_move_keyboard_set_rl:
                setFastKey(keyboardSetText.getText().toString());
                keyboardSetLayout.setVisibility(View.GONE);
                break;
            case R.id.huaping_size_min:
                if (isMoveEnabled(sizeSeekBar)) setHuaPingSeekBarSize(false);
                break;
            case R.id.huaping_size_add:
                if (isMoveEnabled(sizeSeekBar)) setHuaPingSeekBarSize(true);
                break;
            case R.id.huaping_sensitivity_min2:
                if (isMoveEnabled(sensitivitySeekBar2)) setHuaPingSen2(false);
                break;
            case R.id.huaping_sensitivity_add2:
                if (isMoveEnabled(sensitivitySeekBar2)) setHuaPingSen2(true);
                break;
            // These first-sensitivity buttons do not consult the bar's move flag, unlike the size
            // and second-sensitivity buttons.
            case R.id.huaping_sensitivity_min:
                setHuaPingSen(false);
                break;
            case R.id.huaping_sensitivity_add:
                setHuaPingSen(true);
                break;
            // The positive option selects mode 1 and the negative option selects mode 2.
            case R.id.huaping_positive:
                setHuaPingState(1);
                break;
            case R.id.huaping_negative:
                setHuaPingState(2);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the border-release state only in mode 1; in mode 2 the image stays as setHuaPingState
     * set it.
     */
    private void updateModeImage() {
        if (mouseMode == 1) {
            if (borderRelease == 0) {
                slideContinueImage.setImageResource(R.mipmap.g_choose);
            } else {
                slideContinueImage.setImageResource(R.mipmap.g_chosen);
            }
        }
    }

    /**
     * Takes effect only in mode 1 and toggles borderRelease between 0 and 1 with the matching
     * image.
     */
    private void toggleSlideContinue() {
        if (mouseMode == 1) {
            if (borderRelease == 1) {
                borderRelease = 0;
                slideContinueImage.setImageResource(R.mipmap.g_choose);
            } else {
                borderRelease = 1;
                slideContinueImage.setImageResource(R.mipmap.g_chosen);
            }
        }
    }


    /**
     * Decodes keyCode for display, then decides bound or unbound from the displayed text rather
     * than the argument. An empty name clears switchKey, locks and greys the second bar and
     * restores the set label. Otherwise it unlocks the bar, shows the key row and turns the button
     * into cancel. That branch leaves switchKey as it is; loadMouseData and setMouseMoveKeys
     * assign it before calling.
     */
    private void setFastKey(String keyCode) {
        setSensKeyText.setText(KeyNameUtils2.decodeKey(keyCode));

        if (TextUtils.isEmpty(setSensKeyText.getText().toString())) {
            switchKey = null;
            setSensButton.setText(ResourceUtils.getString(R.string.set_switch_key));
            setSensLayout.setVisibility(View.GONE);

            sensitivitySeekBar2.setMove(false);
            sensitivitySeekBar2.setThumbColor(R.color.cl_decs_9);
        } else {
            sensitivitySeekBar2.setMove(true);
            sensitivitySeekBar2.setThumbColor(R.color.main_primary_red);
            setSensButton.setText(ResourceUtils.getString(R.string.cancel_key));
            setSensLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Any type other than 1 becomes mode 2. Mode 2 also resets borderRelease to 0 with its image
     * and unlocks the size bar, while mode 1 locks it. radiusSize is kept in both modes.
     */
    private void setHuaPingState(int type) {
        if (type == 1) {
            mouseMode = type;
            sizeSeekBar.setThumbColor(R.color.cl_decs_9);
            sizeSeekBar.setMove(false);
            positiveImage.setImageResource(R.mipmap.chosen);
            negativeImage.setImageResource(R.mipmap.choose);

        } else {
            mouseMode = 2;
            borderRelease = 0;
            slideContinueImage.setImageResource(R.mipmap.g_choose);
            sizeSeekBar.setMove(true);
            sizeSeekBar.setThumbColor(R.color.main_primary_red);
            positiveImage.setImageResource(R.mipmap.choose);
            negativeImage.setImageResource(R.mipmap.chosen);

        }
    }


    /**
     * Steps the float progress by 1 and clamps it to 100..1000, so 1000 + 1 stays 1000 and 100 - 1
     * stays 100. The label is refreshed here directly from the bar.
     */
    private void setHuaPingSeekBarSize(boolean isAdd) {
        if (isAdd) {
            float width = sizeSeekBar.getProgressFloat() + 1;
            if (width > 1000) {
                width = 1000;
            }
            sizeSeekBar.setProgress(width);
        } else {
            float width = sizeSeekBar.getProgressFloat() - 1;
            if (width < 100) {
                width = 100;
            }
            sizeSeekBar.setProgress(width);
        }
        sizeText.setText(sizeSeekBar.getProgress() + "");
    }

    /**
     * Same stepping as the size buttons but clamped to 1..100, so 1 - 1 stays 1 and 100 + 1 stays
     * 100.
     */
    private void setHuaPingSen(boolean isAdd) {
        if (isAdd) {
            float width = sensitivitySeekBar.getProgressFloat() + 1;
            if (width > 100) {
                width = 100;
            }
            sensitivitySeekBar.setProgress(width);
        } else {
            float width = sensitivitySeekBar.getProgressFloat() - 1;
            if (width < 1) {
                width = 1;
            }
            sensitivitySeekBar.setProgress(width);
        }
        sensitivityText.setText(sensitivitySeekBar.getProgress() + "");
    }

    /**
     * Mirrors setHuaPingSen for the second bar. onClick calls it only while that bar is movable,
     * such as after a switch key is bound.
     */
    private void setHuaPingSen2(boolean isAdd) {
        if (isAdd) {
            float width = sensitivitySeekBar2.getProgressFloat() + 1;
            if (width > 100) {
                width = 100;
            }
            sensitivitySeekBar2.setProgress(width);
        } else {
            float width = sensitivitySeekBar2.getProgressFloat() - 1;
            if (width < 1) {
                width = 1;
            }
            sensitivitySeekBar2.setProgress(width);
        }
        sensitivityText2.setText(sensitivitySeekBar2.getProgress() + "");
    }


    private void hideDescribe() {
        describeLayout.setVisibility(GONE);
    }

    /**
     * Builds a new Mouse from the working fields; the mouseData passed to the constructor is not
     * modified here. The show flag is the inverse of the switch state, and switchKey is encoded
     * back from its decoded name.
     */
    private Mouse buildMouseData() {
        Mouse mouse = new Mouse();
        mouse.setShowKeyBtn(!switchButton.isChecked());
        mouse.setMouseMode(mouseMode);
        mouse.setRadiusSize(radiusSize);
        mouse.setBorderRelease(borderRelease);
        mouse.setFirstSens(firstSens);
        mouse.setSecondSens(secondSens);
        mouse.setSwitchKey(KeyNameUtils2.encodeKey(switchKey));
        return mouse;
    }


    private class MouseMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            }
        }
    }


    /**
     * Otto delivers RockerEvents while the view is registered, between attach and detach. The
     * method acts only outside connected gamepad mode, for key codes other than 9005, and while
     * the capture overlay is visible. A key down maps the code through keyCodeToName, skips
     * unknown names and Key_Mouse_Move, and shows the display name unless the tip text already
     * contains set_success. A key up schedules the commit.
     */
    @Subscribe
    public void setMouseMoveKeys(RockerEvent rockerEvent) {
        if (!(DeviceUtils.isGamepadConnected() && DeviceUtils.isGamepadMode()) && rockerEvent != null && rockerEvent.getGamepadBean().getKeyCode() != 9005) {
            if (keyboardSetText != null) {
                if (rockerEvent.getGamepadBean().getAction() == KeyEvent.ACTION_DOWN && keyboardSetLayout != null && keyboardSetLayout
                        .getVisibility() == View.VISIBLE) {
                    switchKey = KeyboardTemptateAdapterView.keyCodeToName.get(rockerEvent.getGamepadBean().getKeyCode());
                    if (!TextUtils.isEmpty(switchKey) && !(switchKey.equals("Key_Mouse_Move"))) {
                        switchKey = KeyNameUtils2.decodeKey(switchKey);
                        String deviceName = ResourceUtils.getKeyDisplayName(switchKey);
                        if (!tipsText.getText().toString().contains(ResourceUtils.getString(R.string.set_success))) {
                            keyboardSetText.setVisibility(View.VISIBLE);
                            // L_Win is shown as Win instead of its resource display name.
                            if (switchKey.equals("L_Win")) {
                                keyboardSetText.setText("Win");
                            } else {
                                keyboardSetText.setText(deviceName);
                            }
                            tipsText.setText(ResourceUtils.getString(R.string.release_button_success));
                        }
                    }
                }
                if (rockerEvent.getGamepadBean().getAction() == KeyEvent.ACTION_UP && keyboardSetLayout != null && keyboardSetLayout.getVisibility() == View.VISIBLE) {
                    // Commits the shown label 300 ms later and closes the overlay. If no key down
                    // was accepted during this capture, the label is still empty from the bind
                    // click, so the commit unbinds.
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setFastKey(keyboardSetText.getText().toString());
                            keyboardSetLayout.setVisibility(View.GONE);
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * Unregisters from the bus and clears the static back listener of whichever adapter view was
     * used, so a detached panel gets no key events or back presses. onAttachedToWindow reinstalls
     * both, which lets the view be detached and attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
        if (backClickListener != null) {
            KeyAdapterView.setOnBackClickListener(null);
        }
        if (backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
        if (backClickListener != null) {
            KeyAdapterView.setOnBackClickListener(backClickListener);
        }
        if (backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(backCallback);
        }
    }

    /**
     * Cross-fades the two labels: checked shows hideText and unchecked shows showText, matching
     * setShowKeyBtn(!checked) in buildMouseData. The outgoing label starts a 100 ms fade but is
     * set GONE at once. The incoming one appears after 100 ms with a 200 ms fade to full alpha.
     * Pending runnables and animations are cleared first so quick toggles cannot leave both labels
     * showing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hideText.clearAnimation();
        showText.clearAnimation();
        hideText.removeCallbacks(pendingHideTextShow);
        showText.removeCallbacks(pendingShowTextShow);
        if (isChecked) {
            if (hideText.getVisibility() == GONE) {
                hideText.postDelayed(pendingHideTextShow = new Runnable() {
                    @Override
                    public void run() {
                        hideText.setVisibility(VISIBLE);
                        ViewCompat.animate(hideText).alpha(1f)
                                .withLayer().setListener(null).setDuration(200).start();
                    }
                }, 100);
            }
            if (showText.getVisibility() == VISIBLE) {
                ViewCompat.animate(showText).alpha(0f)
                        .withLayer().setListener(null).setDuration(100).start();
                showText.setVisibility(GONE);
            }
        } else {
            if (hideText.getVisibility() == VISIBLE) {
                ViewCompat.animate(hideText).alpha(0f)
                        .withLayer().setListener(null).setDuration(100).start();
                hideText.setVisibility(GONE);
            }
            if (showText.getVisibility() == GONE) {
                showText.postDelayed(pendingShowTextShow = new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(showText).alpha(1f)
                                .withLayer().setListener(null).setDuration(200).start();
                        showText.setVisibility(VISIBLE);
                    }
                }, 100);
            }
        }
    }
}
