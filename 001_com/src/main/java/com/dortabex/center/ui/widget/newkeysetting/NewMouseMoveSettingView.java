/*
 * Shows an editing panel for one mouse-move key mapping. It loads a KeyMappingData.Mouse into seek
 * bars, radio images, a hide switch and an acceleration-key row, then builds a fresh Mouse from
 * its own fields when OK is pressed. The fields mouseMode, radius, firstSens, secondSens,
 * switchKey and borderRelease are the shared state: seek-bar listeners, the plus and minus buttons
 * and the click handlers write them, and getMouseData reads them. The acceleration key is captured
 * from RockerEvent posts on the Otto bus, and the view is registered only while attached to a
 * window. A WebView can cover the panel to show a guide page, and a looping video plays from the
 * injected data folder.
 */
package com.dortabex.center.ui.widget.newkeysetting;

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
import android.view.ViewGroup;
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
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.InjectFileManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.KeyTemptateAdapterView;
import com.dortabex.center.ui.widget.KeyboardTemptateAdapterView;
import com.dortabex.center.ui.widget.NoScrollView;
import com.dortabex.center.ui.widget.RingView;
import com.dortabex.center.ui.widget.SwitchButton;
import com.dortabex.center.ui.widget.TextureVideoView;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ControllerNames;
import com.dortabex.center.utils.StringHelper;

import java.io.File;

/**
 * Acts as its own click and checked-change listener, so every clickable child routes through
 * onClick and the hide switch through onCheckedChanged. A host reads the result through
 * KeySettingListener.
 */
public class NewMouseMoveSettingView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Shown or hidden together with mainLayout by setPanelVisible.
     */
    private View buttonLayout;

    private View closeView;

    /**
     * Visible only while the panel is collapsed, and it reopens the panel when tapped.
     */
    private View openView;

    /**
     * Flipped by toggleTopPanel; true means mainLayout and seekBarContainer are hidden and the
     * close arrow is rotated 180 degrees.
     */
    public boolean expanded = false;//列表打开状态

    private TextView toastText;

    private TextView okText;

    //滑条
    private TextView sizeAdd;
    private TextView sizeMinus;
    private BubbleSeekBar sizeSeekBar;

    private TextView sensitivityAdd2;
    private TextView sensitivityMinus2;
    private BubbleSeekBar sensitivitySeekBar2;

    private TextView sensitivityAdd;
    private TextView sensitivityMinus;
    private BubbleSeekBar sensitivitySeekBar;

    private RingView ringView;

    private NoScrollView scrollView;

    private LinearLayout controlPanel;
    private WebView webView;
    private RelativeLayout webLayout;
    private ProgressBar webProgress;
    private ImageView keyClickImage; // 点击小图标

    /**
     * May stay null, so onClick checks it before both the confirm and the cancel call.
     */
    private KeySettingListener keySettingListener;

    /**
     * Stays 200 unless initData or the size bar changes it; initData raises stored values below
     * 100 to 100, and the plus and minus buttons keep it within 100 to 1000.
     */
    private int radius = 200;



    private RelativeLayout keyboardSetLayout;
    private TextView keyboardSetText;

    private Button setSensButton;

    private TextView tipsText;


    //试看视频
    private TextureVideoView videoView;

    private LinearLayout sensLayout;//设定加速区域

    private TextView sensKeyText;

    /**
     * Checked means the key button is hidden; getMouseData stores the inverse as showKeyBtn.
     */
    public SwitchButton hideSwitch;//是否隐藏按键

    private TextView hideText;

    private TextView showText;

    /**
     * The delayed fade-in tasks are kept so that the next switch change can cancel a fade-in that
     * has not run yet.
     */
    private Runnable pendingHideTextShow, pendingShowTextShow;

    /**
     * Created only when AppState.isLoadingMore is false, and installed or removed as the static
     * back listener on attach and detach.
     */
    private KeyTemptateAdapterView.ActionCallback backCallback;

    private ImageView continueImage; //连续

    /**
     * Border release only applies in mode 1; every other value is handled as mode 2 by
     * setHuaPingState.
     */
    private int mouseMode = 1; // 鼠标模式，1为划屏，2为定位
    private int firstSens = 10; //默认灵敏度10；
    private int secondSens = 10; // 加速灵敏度
    /**
     * Held in label form and converted back with ControllerNames.labelToKey in getMouseData; set
     * to null when the key is cleared.
     */
    private String switchKey; // 加速键
    private int borderRelease = 0;// 0 关闭， 1 开启

    private RelativeLayout mainLayout;
    private RelativeLayout positiveLayout;
    private RelativeLayout tipLayout;
    private RelativeLayout negativeLayout;
    private RelativeLayout describeLayout;//详细描述的布局
    private TextView describeText;//详细描述

    private RelativeLayout allLayout;//整体布局

    private FrameLayout ringContainer;//环形渲染界面区
    private RelativeLayout seekBarContainer;//滑动条容器

    private RelativeLayout keyImgLayout;//按键图标的布局
    private ImageView keyImage;
    private RelativeLayout allButton;//整体按钮

    // 单选框小点
    private ImageView positiveImage;
    private ImageView negativeImage;

    private TextView sizeText;//大小text
    private TextView sensitivityText;//灵敏度Text
    private TextView sensitivityText2;//灵敏度Text

    private MoveHandler moveHandler;

    /**
     * Created in every initRingView call but added to the ring container only when a bitmap
     * exists; showWebPage makes it visible when the web page closes.
     */
    private ImageView bitmapImage;

    private KeyMappingData.Mouse mouse;



    /**
     * When true, the seek bars cannot be dragged and most click listeners are never attached.
     */
    private boolean readOnly;//只读选项

    /**
     * Ring and key-icon center, truncated from the float constructor arguments.
     */
    private int centerX;
    private int centerY;
    private String keyName;
    private Bitmap bitmap;
    private ImageView closeImage; // 展开

    /**
     * onConfirm receives a new Mouse built from the current fields; onCancel fires from the close
     * button.
     */
    public static interface KeySettingListener {
        public void onConfirm(KeyMappingData.Mouse mouse);
        public void onCancel();

    }

    public void setKeySettingOnclickListener(KeySettingListener listener) {
        this.keySettingListener = listener;
    }

    public NewMouseMoveSettingView(Context context, String keyName, Bitmap bitmap, KeyMappingData.Mouse mouse, float x, float y, boolean readOnly) {
        this(context, null, keyName, bitmap, mouse, x, y, readOnly);
    }

    public NewMouseMoveSettingView(Context context, AttributeSet attrs, String keyName, Bitmap bitmap, KeyMappingData.Mouse mouse, float x, float y, boolean readOnly) {
        this(context, attrs, 0, keyName, bitmap, mouse, x, y, readOnly);
    }

    /**
     * The fields are stored before init because init reads them: readOnly in findViews, centerX,
     * centerY and bitmap in initRingView, and mouse in initData.
     */
    public NewMouseMoveSettingView(Context context, AttributeSet attrs, int defStyleAttr, String keyName, Bitmap bitmap, KeyMappingData.Mouse mouse, float x, float y, boolean readOnly) {
        super(context, attrs, defStyleAttr);
        this.readOnly = readOnly;
        this.centerX = (int) x;
        this.centerY = (int) y;
        this.keyName = keyName;
        this.bitmap = bitmap;
        this.mouse = mouse;
        init();
    }

    /**
     * Delegates to FrameLayout without added behaviour.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Delegates to FrameLayout without added behaviour.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    // 滑条是否可拖动
    private boolean isBarMovable(BubbleSeekBar bubbleSeekBar){
        // Guards the plus and minus buttons of the size bar and the acceleration bar; the first
        // sensitivity buttons do not consult it.
        return bubbleSeekBar.getMove();
    }

    /**
     * The order matters: views must be found before the ring is built and listeners are set, and
     * initData runs last so the views it updates already exist.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_mouse_move_dialog, this);

        findViews();

        initRingView();

        setupSeekBarListeners();

        moveHandler = new MoveHandler();
        initData(mouse);

        // 只读
        if (readOnly) {
            sensitivitySeekBar2.setMove(false);
            sensitivitySeekBar.setMove(false);
            sizeSeekBar.setMove(false);
        }
        // On this device check the control panel is hidden; setMouseMoveKeys returns early on the
        // same check, so the key capture is inert there too.
        if (BluetoothDeviceUtils.isK1Dir() && BluetoothDeviceUtils.isLowVersionK1W1()) {
            controlPanel.setVisibility(View.GONE);
        }
    }

    /**
     * A null mouse keeps the defaults (mode 1, radius 200, both sensitivities 10, no key). Any
     * exception is printed and leaves the values applied so far in place.
     */
    private void initData(KeyMappingData.Mouse mouse) {
        try {
            if (mouse != null) {
                initSwitch(mouse);
                mouseMode = mouse.getMouseMode();
                setHuaPingState(mouseMode);
                int size = mouse.getRadiusSize();
                // For example, a stored 0 becomes 100 and a stored 350 is kept.
                if(size < 100) { // 防止出现0的情况
                    size = 100;
                }
                radius = size;
                sizeSeekBar.setProgress(size);
                int sens = mouse.getFirstSens();
                // For example, a stored 0 becomes 1, the lowest value the minus button allows.
                if (sens < 1) {
                    sens = 1;
                }
                firstSens = sens;
                sensitivitySeekBar.setProgress(sens);
                String skey = mouse.getSwitchKey();
                // The acceleration sensitivity is loaded only when a switch key exists; without
                // one, secondSens keeps its default of 10.
                if (!TextUtils.isEmpty(skey)) {
                    switchKey = skey;
                    setFastKey(skey);
                    int acce = mouse.getSecondSens();
                    if (acce < 1) {
                        acce = 1;
                    }
                    secondSens = acce;
                    sensitivitySeekBar2.setProgress(acce);
                }
                borderRelease = mouse.getBorderRelease();
                // This changes the image only in mode 1; in mode 2 the image set by
                // setHuaPingState stays.
                refreshReleaseImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every child, wires click listeners according to readOnly, and sets the initial look
     * of the bars before initData changes them.
     */
    private void findViews() {
        controlPanel = (LinearLayout) findViewById(R.id.s2);
        Button btn_close = (Button) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        seekBarContainer = (RelativeLayout) findViewById(R.id.rl_sb_container);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        continueImage = (ImageView) findViewById(R.id.slide_continu_img);
        hideSwitch = (SwitchButton) findViewById(R.id.switch_button);
        hideText = (TextView) findViewById(R.id.tv_hide);
        showText = (TextView) findViewById(R.id.tv_show);

        // The switch is checked before its listener is attached, so this starting state runs no
        // fade animation; initSwitch may change it later.
        hideSwitch.setChecked(true);

        hideSwitch.setOnCheckedChangeListener(this);
        hideText.setVisibility(VISIBLE);

        videoView = (TextureVideoView) findViewById(R.id.mouse_video);
        playVideo(videoView, "Mouse_Move_Keyboard.mp4");
        sensLayout = (LinearLayout) findViewById(R.id.mouse_move_set_sens_ll);
        sensKeyText = (TextView) findViewById(R.id.mouse_move_set_sens_key);
        setSensButton = (Button) findViewById(R.id.mouse_move_set_sens);
        keyboardSetText = (TextView) findViewById(R.id.mouse_move_keyboard_set_tv);
        tipsText = (TextView) findViewById(R.id.set_tips);
        keyboardSetLayout = (RelativeLayout) findViewById(R.id.mouse_move_keyboard_set_rl);
        scrollView = (NoScrollView) findViewById(R.id.no_scroll_view);
        keyClickImage = (ImageView) findViewById(R.id.key_click_imgs);

        // The web views are found before initWebView, which uses webView and webProgress.
        webView = (WebView) findViewById(R.id.tip_webViews);
        webLayout = (RelativeLayout) findViewById(R.id.web_layouts);
        webProgress = (ProgressBar) findViewById(R.id.tip_progresss);
        initWebView();

        sizeMinus = (TextView) findViewById(R.id.huaping_size_min);
        sizeAdd = (TextView) findViewById(R.id.huaping_size_add);
        sensitivityMinus = (TextView) findViewById(R.id.huaping_sensitivity_min);
        sensitivityAdd = (TextView) findViewById(R.id.huaping_sensitivity_add);
        sizeSeekBar = (BubbleSeekBar) findViewById(R.id.huaping_rocker_size);
        sizeSeekBar.setIsShowBubbleView(false);
        sensitivityMinus2 = (TextView) findViewById(R.id.huaping_sensitivity_min2);
        sensitivityAdd2 = (TextView) findViewById(R.id.huaping_sensitivity_add2);
        sensitivitySeekBar2 = (BubbleSeekBar) findViewById(R.id.huaping_rocker_sensitivity2);
        sensitivitySeekBar = (BubbleSeekBar) findViewById(R.id.huaping_rocker_sensitivity);
        sensitivitySeekBar.setIsShowBubbleView(false);
        sensitivitySeekBar2.setIsShowBubbleView(false);

        positiveLayout = (RelativeLayout) findViewById(R.id.huaping_positive);
        positiveImage = (ImageView) findViewById(R.id.huaping_positive_img);
        negativeLayout = (RelativeLayout) findViewById(R.id.huaping_negative);
        negativeImage = (ImageView) findViewById(R.id.huaping_negative_img);

        sizeText = (TextView) findViewById(R.id.huaping_rocker_size_tv);
        sensitivityText = (TextView) findViewById(R.id.huaping_rocker_sensitivity_tv);
        sensitivityText2 = (TextView) findViewById(R.id.huaping_rocker_sensitivity_tv2);

        ringContainer = (FrameLayout) findViewById(R.id.add_layout);
        keyImgLayout = (RelativeLayout) findViewById(R.id.key_img_layout);
        sizeSeekBar = (BubbleSeekBar) findViewById(R.id.huaping_rocker_size);

        allButton = (RelativeLayout) findViewById(R.id.all);

        describeText = (TextView) findViewById(R.id.describe_tv);
        allLayout = (RelativeLayout) findViewById(R.id.all_layout);
        describeLayout = (RelativeLayout) findViewById(R.id.describe_layout);
        keyImage = (ImageView) findViewById(R.id.key_img);
        tipLayout = (RelativeLayout) findViewById(R.id.tip);
        tipLayout.setOnClickListener(this);
        closeImage = (ImageView) findViewById(R.id.dialog_close); // 展开
        okText= (TextView) findViewById(R.id.dialog_ok);
        okText.setVisibility(INVISIBLE);
        toastText= (TextView) findViewById(R.id.toast_content);
        okText.setVisibility(View.VISIBLE);
        okText.setOnClickListener(this);
        // In read-only mode only the close button, OK, the tip row, the arrow and the open and
        // close views respond to taps.
        if (!readOnly) {
            continueImage.setOnClickListener(this);
            setSensButton.setOnClickListener(this);
            // The size bar starts greyed and locked, matching mode 1; setHuaPingState(2) unlocks
            // it.
            sizeSeekBar.setThumbColor(R.color.cl_decs_9);
            sizeSeekBar.setMove(false);

            positiveLayout.setOnClickListener(this);
            negativeLayout.setOnClickListener(this);
            tipLayout.setOnClickListener(this);
            allButton.setOnClickListener(this);
            sizeMinus.setOnClickListener(this);
            sizeAdd.setOnClickListener(this);
            sensitivityMinus.setOnClickListener(this);
            sensitivityAdd.setOnClickListener(this);
            sensitivityMinus2.setOnClickListener(this);
            sensitivityAdd2.setOnClickListener(this);

            keyboardSetLayout.setOnClickListener(this);
        }
        closeImage.setOnClickListener(this);
        keyImage.setImageBitmap(bitmap);
        // Shows the bars' starting progress; initData and the listeners update these texts later.
        sizeText.setText(sizeSeekBar.getProgress() + "");
        sensitivityText.setText(sensitivitySeekBar.getProgress() + "");
        sensitivityText2.setText(sensitivitySeekBar2.getProgress() + "");
        // The acceleration bar stays locked and grey until setFastKey receives a key that yields a
        // non-empty label.
        sensitivitySeekBar2.setMove(false);
        sensitivitySeekBar2.setThumbColor(R.color.cl_decs_9);
        buttonLayout = findViewById(R.id.button_layout);
        // Both views are looked up and sent to this view's onClick for setPanelVisible.
        closeView = (View)ViewFinder.bindClick(this, R.id.close_view, this);
        openView = (View)ViewFinder.bindClick(this, R.id.open_view, this);

    }

    /**
     * The video view is made visible even when the file is missing; in that case it returns before
     * any path is set.
     */
    private void playVideo(TextureVideoView videoView, String name) {
        videoView.setVisibility(View.VISIBLE);
        File video = new File(InjectFileManager.getInstance().dataPath, name);
        if (!FileUtils.exists(video)) {
            return;
        }
        videoView.setVideoPath(video.getPath());
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
    }
    /**
     * Shared by every instance; starts playback as soon as the player is prepared.
     */
    private static MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };

    /**
     * After the first full play this restarts the player and turns looping on, so later passes
     * repeat without this callback.
     */
    private static MediaPlayer.OnCompletionListener completionListener= new MediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.start();
            mp.setLooping(true);
        }

    };

    /**
     * Sets up zoom, JavaScript and the JsBridge, shows a progress bar while pages load, and
     * installs a back handler that walks web history before closing the page.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);// support zoom
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        // Page scripts reach JsBridge.closeWebView under the name "JsOperation".
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        webView.setWebChromeClient(new WebChromeClient());


        try{
            // Mixed content is allowed only on API 21 and above, and any Throwable from the call
            // is swallowed.
            if (Build.VERSION.SDK_INT >= 21) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }catch (Throwable e) {}

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webProgress.setVisibility(View.GONE);
            }

            // Returning false lets the WebView load the link itself instead of handing it to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });

        if (!AppState.isLoadingMore) {
            backCallback = new KeyTemptateAdapterView.ActionCallback() {
                @Override
                public void onAction() {
                    // Back goes through the web history first, and only closes the page when there
                    // is nothing left to go back to.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        // 回到键盘面板
                        showWebPage(false, null);
                    }
                }
            };
            KeyTemptateAdapterView.setOnBackClickListener(backCallback);

        }
    }

    /**
     * JavascriptInterface methods run on a WebView thread, not the UI thread, so closeWebView
     * posts the view changes to the main thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void closeWebView() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showWebPage(false, null);
                }
            });
        }
    }

    /**
     * Opening makes allLayout INVISIBLE, so it keeps its space, and loads the URL; closing
     * restores allLayout, hides the web layer and shows bitmapImage. The URL is read only when
     * opening, so callers pass null to close.
     */
    private void showWebPage(boolean isOpen, String url) {
        if (isOpen) {
            allLayout.setVisibility(INVISIBLE);
            webLayout.setVisibility(VISIBLE);
            webView.loadUrl(url);
        } else {
            allLayout.setVisibility(VISIBLE);
            webLayout.setVisibility(GONE);
            bitmapImage.setVisibility(VISIBLE);
        }
    }

    private class MoveHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    }

    /**
     * 设置滑条进度监听
     */
    private void setupSeekBarListeners() {
        // 大小
        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // progress 范围为100-1000,
                radius = progress;
                // ringView is built by initRingView, which init runs before this method.
                if (ringView != null) {
                    ringView.setRingWidth(progress);
                }
                sizeText.setText(sizeSeekBar.getProgress() + "");
            }

            @Override
            public void onProgressReleased(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinished(int progress, float progressFloat) {

            }
        });

        // 灵敏度
        sensitivitySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // progress 范围为1-100,
                firstSens = progress;
                sensitivityText.setText(sensitivitySeekBar.getProgress() + "");
            }

            @Override
            public void onProgressReleased(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinished(int progress, float progressFloat) {

            }
        });

        // 加速灵敏度
        sensitivitySeekBar2.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // progress 范围为1-100,
                secondSens = progress;
                sensitivityText2.setText(sensitivitySeekBar2.getProgress() + "");
            }

            @Override
            public void onProgressReleased(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinished(int progress, float progressFloat) {

            }
        });

    }

    /**
     * The switch is the inverse of showKeyBtn: a visible key button leaves the switch unchecked.
     */
    private void initSwitch(KeyMappingData.Mouse mouse) {
        // 开关开启表示隐藏按键
        if (mouse.isShowKeyBtn()) {
            setSwitchButtonState(false);
        } else {
            setSwitchButtonState(true);
        }
    }

    /**
     * Sets the labels directly from the resulting checked state, without animation.
     */
    private void setSwitchButtonState(boolean state) {
        hideSwitch.setChecked(state);
        if (hideSwitch.isChecked()) {
            hideText.setVisibility(VISIBLE);
            showText.setVisibility(GONE);
        } else {
            hideText.setVisibility(GONE);
            showText.setVisibility(VISIBLE);
        }
    }

    /**
     * 初始化环形渲染View
     */
    private void initRingView() {
        // Adds the ring at the given center and, when there is a bitmap, a square icon the
        // bitmap's width wide centered on the same point. For example, center (500, 300) with
        // width 80 gives left margin 460 and top margin 260.
        bitmapImage = new ImageView(getContext());
        this.ringView = new RingView(getContext(), centerX, centerY);
        ringView.setRingWidth(100);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ringContainer.addView(ringView, params);
        ringView.setRingWidth(100);
        if (bitmap != null){
            bitmapImage.setImageBitmap(bitmap);
            int length = bitmap.getWidth();
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(length, length);
            params2.setMargins(centerX - length / 2, centerY - length / 2, centerX + length / 2, centerY + length / 2);
            ringContainer.addView(bitmapImage, params2);
        }

    }

    /**
     * 点击关按键，展开布局或关闭布局
     */
    private void toggleTopPanel() {
        // Hiding uses INVISIBLE, so the layout keeps its place; fillAfter leaves the arrow in its
        // end angle of 180 or 0 degrees.
        expanded = !expanded;
        if (expanded) {
            mainLayout.setVisibility(INVISIBLE);
            seekBarContainer.setVisibility(INVISIBLE);
            // 隐藏滑条
            Animation operatingAnim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            operatingAnim.setDuration(300);
            operatingAnim.setFillAfter(true); // 不停在开始位置
            closeImage.startAnimation(operatingAnim);
        } else {
            mainLayout.setVisibility(VISIBLE);
            seekBarContainer.setVisibility(VISIBLE);
            // 缩起，显示滑条
            Animation operatingAnim = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            operatingAnim.setDuration(300);
            operatingAnim.setFillAfter(true);
            closeImage.startAnimation(operatingAnim);
        }
    }

    /**
     * 打开界面， 还是收起
     *
     * @param open true 为打开， false为收起
     */
    private void setPanelVisible(boolean open) {
        // Collapsing hides mainLayout and buttonLayout but keeps their space, and it shows
        // openView so the user can reopen the panel.
        if (open) {
            openView.setVisibility(GONE);
            mainLayout.setVisibility(VISIBLE);
            buttonLayout.setVisibility(VISIBLE);
        } else {
            openView.setVisibility(VISIBLE);
            mainLayout.setVisibility(INVISIBLE);
            buttonLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; in read-only mode most ids never arrive because
        // their listeners were not set.
        int id = v.getId();
        switch (id) {
            //释放取消dialog
            case R.id.btn_close:
                if (keySettingListener != null) {
                    keySettingListener.onCancel();
                }
                break;

            // 划屏和定位
            case R.id.huaping_positive:
                // Mode 1 locks the size bar; mode 2 unlocks it and switches border release off.
                setHuaPingState(1);
                break;
            case R.id.huaping_negative:
                setHuaPingState(2);
                break;

            case R.id.huaping_sensitivity_add2:
                // Ignored while no acceleration key is set, because the bar is then locked.
                if (!isBarMovable(sensitivitySeekBar2)){
                    break;
                }
                setHuaPingSen2(true);
                break;
            case R.id.huaping_sensitivity_min2:
                if (!isBarMovable(sensitivitySeekBar2)){
                    break;
                }
                setHuaPingSen2(false);
                break;

            case R.id.huaping_sensitivity_add:
                setHuaPingSen(true);
                break;
            case R.id.huaping_sensitivity_min:
                setHuaPingSen(false);
                break;

            case R.id.huaping_size_add:
                // Ignored in mode 1, where the size bar is locked.
                if (!isBarMovable(sizeSeekBar)){
                    break;
                }
                setHuaPingSeekBarSize(true);
                break;
            case R.id.huaping_size_min:
                if (!isBarMovable(sizeSeekBar)){
                    break;
                }
                setHuaPingSeekBarSize(false);
                break;

            case R.id.mouse_move_set_sens:
                // The button text doubles as state: when it reads the cancel-key string a key is
                // set, and pressing clears it; otherwise the capture layout opens with its
                // previous text cleared.
                if (setSensButton.getText().toString().equals(StringHelper.getStringRes(R.string.cancel_key))) {
                    setFastKey("");
                } else {
                    keyboardSetText.setText("");
                    tipsText.setText(StringHelper.getStringRes(R.string.press_keyboard));
                    keyboardSetText.setVisibility(VISIBLE);
                    keyboardSetLayout.setVisibility(VISIBLE);
                }
                break;// 加速键设置
            case R.id.mouse_move_keyboard_set_rl:
                // Commits whatever the capture label holds; an empty label clears the key through
                // setFastKey.
                setFastKey(keyboardSetText.getText().toString());
                keyboardSetLayout.setVisibility(GONE);
                break;// 键盘设置栏

            case R.id.slide_continu_img:
                toggleReleaseState();
                break;

            case R.id.tip: // 查看教程
                // Opens the guide page over the panel; back or the page script closes it.
                showWebPage(true, "http://web.vendor-portal.example/app/app.html#/guide");
                break;
            case R.id.dialog_ok:
                if (keySettingListener != null) {
                    // Sends a new snapshot of the fields; this view does not close itself here.
                    keySettingListener.onConfirm(getMouseData());
                }
                break;
            case R.id.all:
                hideDescribe();
                break;
            case R.id.dialog_close: // 展开
                toggleTopPanel();
                break;
            case R.id.close_view:
                setPanelVisible(false);
                break;
            case R.id.open_view:
                setPanelVisible(true);
                break;
        }
    }

    /**
     * Shows the border-release image from borderRelease, but only in mode 1.
     */
    private void refreshReleaseImage(){
        if (mouseMode == 1) {
            if (borderRelease == 0) {
                continueImage.setImageResource(R.mipmap.g_choose);
            } else {
                continueImage.setImageResource(R.mipmap.g_chosen);
            }
        }
    }

    /**
     * Flips borderRelease between 0 and 1 and its image in mode 1; in mode 2 taps do nothing.
     */
    private void toggleReleaseState(){
        if (mouseMode == 1) {
            if (borderRelease == 1) {
                borderRelease = 0;

                continueImage.setImageResource(R.mipmap.g_choose);
            } else {
                borderRelease = 1;

                continueImage.setImageResource(R.mipmap.g_chosen);
            }
        }
    }

    /**
     * 设置加速键
     */
    private void setFastKey(String setValue) {
        // Emptiness is judged on the label that keyToLabel returns, not on the raw argument.
        // switchKey is written here only in the empty case; the capture path in setMouseMoveKeys
        // assigns it when a key is pressed.
        sensKeyText.setText(ControllerNames.keyToLabel(setValue));
        if (TextUtils.isEmpty(sensKeyText.getText().toString())) {
            switchKey = null;
            setSensButton.setText(StringHelper.getStringRes(R.string.set_switch_key));
            sensLayout.setVisibility(GONE);
            sensitivitySeekBar2.setMove(false);
            sensitivitySeekBar2.setThumbColor(R.color.cl_decs_9);
        } else {
            sensitivitySeekBar2.setMove(true);
            sensitivitySeekBar2.setThumbColor(R.color.main_primary_red);
            setSensButton.setText(StringHelper.getStringRes(R.string.cancel_key));
            sensLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Mode 1 greys and locks the size bar; any other value picks mode 2, unlocks the bar, sets
     * border release to 0 and resets its image.
     */
    private void setHuaPingState(int i) {
        if (i == 1) {
            mouseMode = 1;
            sizeSeekBar.setThumbColor(R.color.cl_decs_9);
            sizeSeekBar.setMove(false);
            positiveImage.setImageResource(R.mipmap.chosen);
            negativeImage.setImageResource(R.mipmap.choose);
        } else {
            mouseMode = 2;
            borderRelease = 0;
            continueImage.setImageResource(R.mipmap.g_choose);
            sizeSeekBar.setMove(true);
            sizeSeekBar.setThumbColor(R.color.main_primary_red);
            positiveImage.setImageResource(R.mipmap.choose);
            negativeImage.setImageResource(R.mipmap.chosen);
        }
    }

    /**
     * 加减划屏大小
     */
    private void setHuaPingSeekBarSize(boolean plus) {
        // Steps by 1 and clamps to 100 to 1000; for example, 1000 plus 1 gives 1001, which is set
        // as 1000.
        float progress;
        if (plus) {
            progress = sizeSeekBar.getProgressFloat() + 1.0f;
            sizeSeekBar.setProgress(progress > 1000 ? 1000 : progress);
        } else {
            progress = sizeSeekBar.getProgressFloat() - 1.0f;
            sizeSeekBar.setProgress(progress < 100 ? 100 : progress);
        }
        sizeText.setText(sizeSeekBar.getProgress() + "");
    }

    /**
     * 加减灵敏度
     */
    private void setHuaPingSen(boolean plus) {
        // Steps by 1 and clamps to 1 to 100; for example, 1 minus 1 gives 0, which is set as 1.
        float progress;
        if (plus) {
            progress = sensitivitySeekBar.getProgressFloat() + 1.0f;
            sensitivitySeekBar.setProgress(progress > 100f ? 100f : progress);
        } else {
            progress = sensitivitySeekBar.getProgressFloat() - 1.0f;
            sensitivitySeekBar.setProgress(progress < 1 ? 1 : progress);
        }
        sensitivityText.setText(sensitivitySeekBar.getProgress() + "");
    }

    private void setHuaPingSen2(boolean plus) {
        // Same stepping and 1 to 100 clamp as setHuaPingSen, applied to the acceleration bar.
        float progress;
        if (plus) {
            progress = sensitivitySeekBar2.getProgressFloat() + 1.0f;
            sensitivitySeekBar2.setProgress(progress > 100f ? 100f : progress);
        } else {
            progress = sensitivitySeekBar2.getProgressFloat() - 1.0f;
            sensitivitySeekBar2.setProgress(progress < 1 ? 1 : progress);
        }
        sensitivityText2.setText(sensitivitySeekBar2.getProgress() + "");
    }

    private void hideDescribe() {
        describeLayout.setVisibility(GONE);
    }


    /**
     * Builds a new Mouse instead of editing the one passed in, and turns switchKey back from label
     * form to key form.
     */
    private KeyMappingData.Mouse getMouseData(){
        KeyMappingData.Mouse mouse=new KeyMappingData.Mouse();
        mouse.setShowKeyBtn(!hideSwitch.isChecked());
        mouse.setMouseMode(mouseMode);
        mouse.setRadiusSize(radius);
        mouse.setBorderRelease(borderRelease);
        mouse.setFirstSens(firstSens);
        mouse.setSecondSens(secondSens);
        mouse.setSwitchKey(ControllerNames.labelToKey(switchKey));
        return mouse;
    }

    /**
     * 监听按下事件
     */
    @Subscribe
    public void setMouseMoveKeys(RockerEvent pressEvent) {
        // Same device check as in init: with the control panel hidden, key presses are ignored.
        if (BluetoothDeviceUtils.isK1Dir() && BluetoothDeviceUtils.isLowVersionK1W1()) {
            return;
        }

        // Null events and events with key code 9005 are dropped before any lookup.
        if (pressEvent == null || pressEvent.getGamepadBean().getKeyCode() == 9005) {
            return;
        }
        if (null != keyboardSetText) {
            //按下
            if (pressEvent.getGamepadBean().getAction() == KeyEvent.ACTION_DOWN) {
                // A press is captured only while the capture layout is open.
                if (null != keyboardSetLayout && keyboardSetLayout.getVisibility() == View.VISIBLE) {
                    // Codes missing from the name table, and the mouse-move key itself, are
                    // ignored so they cannot become the acceleration key.
                    switchKey = KeyboardTemptateAdapterView.keyCodeToName.get(pressEvent.getGamepadBean().getKeyCode());
                    if (TextUtils.isEmpty(switchKey)
                            || switchKey.equals("Key_Mouse_Move")) {
                        return;
                    }
                    // Stored in label form, which getMouseData later converts back.
                    switchKey = ControllerNames.keyToLabel(switchKey);
                    String label =  StringHelper.mapKeyLabel(switchKey);
                    // Once the tip text contains the set-success string, later presses no longer
                    // replace the shown key.
                    if (!tipsText.getText().toString().contains(StringHelper.getStringRes(R.string.set_success))) {
						keyboardSetText.setVisibility(VISIBLE);
						// L_Win is shown as "Win" instead of its mapped label.
						if (switchKey.equals("L_Win")) {
							keyboardSetText.setText("Win");
						} else {
							keyboardSetText.setText(label);
						}
						tipsText.setText(StringHelper.getStringRes(R.string.release_button_success));
                    }
                }
            }
            //抬起
            if (pressEvent.getGamepadBean().getAction() == KeyEvent.ACTION_UP) {
                if (null != keyboardSetLayout && keyboardSetLayout.getVisibility() == View.VISIBLE) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setFastKey(keyboardSetText.getText().toString());
                            keyboardSetLayout.setVisibility(GONE);
                        }
                    },300);
                }
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering stops bus events after removal, and clearing the static back listener
        // stops it calling into a detached view.
        BusProvider.unregister(this);
        if (backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(null);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for RockerEvent and reinstalls the back callback each time the view is
        // attached again.
        BusProvider.register(this);
        if (backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(backCallback);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Cancels running fades and pending fade-in tasks first, so a quick double toggle cannot
        // show both labels.
        hideText.clearAnimation();
        showText.clearAnimation();
        hideText.removeCallbacks(pendingHideTextShow);
        showText.removeCallbacks(pendingShowTextShow);
        if (isChecked) {
            // 隐藏，显示提示
            // 先显示隐藏，再隐藏显示
            if (hideText.getVisibility() == View.GONE) {
                hideText.postDelayed(pendingHideTextShow = new Runnable() {
                    @Override
                    public void run() {
                        hideText.setVisibility(View.VISIBLE);
                        ViewCompat.animate(hideText).alpha(1f).
                                withLayer().setListener(null).setDuration(200).start();
                    }
                }, 100);
            }
            if (showText.getVisibility() == View.VISIBLE) {
                ViewCompat.animate(showText).alpha(0f).
                        withLayer().setListener(null).setDuration(100).start();
                showText.setVisibility(View.GONE);
            }
        } else {
            // 显示，显示提示者
            if (hideText.getVisibility() == View.VISIBLE) {
                ViewCompat.animate(hideText).alpha(0f).
                        withLayer().setListener(null).setDuration(100).start();
                hideText.setVisibility(View.GONE);
            }
            if (showText.getVisibility() == View.GONE) {
                showText.postDelayed(pendingShowTextShow = new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(showText).alpha(1f).
                                withLayer().setListener(null).setDuration(200).start();
                        showText.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        }
    }
}
