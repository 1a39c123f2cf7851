/*
 * Builds an editing panel for a four-direction key binding: the user taps the up, down, left or
 * right slot, then presses a key, and that key's label appears in the slot. The constructor
 * inflates the layout, looks up the views, creates a RingView at the given center, wires the move
 * speed and ring size seek bars, and fills everything from the OrientationKey passed in. Pressed
 * keys arrive as RockerEvents on the Otto bus, which the view joins only while attached; boundKeys
 * and reservedKeys decide which keys may be taken. Confirming builds a fresh OrientationKey from
 * the slot labels, speed and size and hands it to the DirSettingListener. A WebView can show a
 * help page over the panel, and a video loops when its file exists.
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
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData.OrientationKey;
import com.dortabex.center.business.manager.InjectFileManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.business.otto.ToastContentEvent;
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
import java.util.ArrayList;
import java.util.List;

public class NewKeyBoardDirSettingView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Name given to the binding, taken from the constructor's otto argument and copied unchanged
     * into the OrientationKey built on confirm.
     */
    private String keyName;
    private RelativeLayout allView;
    private TextView bottomView, leftView, upView, rightView;
    private BubbleSeekBar sizeSeekBar, moveSpeedSeekBar;
    private TextView moveSpeedAdd, moveSpeedMin, moveSpeedText;
    private TextView sizeAdd, sizeMin, sizeText;
    private OrientationKey orientationKey;
    private RelativeLayout describeLayout;
    public SwitchButton switchButton;
    private TextView okView, describeTv;
    private RelativeLayout allLayout;
    /**
     * Defaults used when no OrientationKey is given; loadKeySettings and the seek bar listeners
     * overwrite them, and buildKeyInfo reads these fields rather than the seek bars.
     */
    private int moveSpeed = 90;
    private int radius = 100;
    private ImageView keyImage;
    private ImageView dialogClose;
    private RelativeLayout mainLayout;
    private RelativeLayout tipLayout;
    private ImageView bigKeyImage;
    private RingView ringView;
    /**
     * Ring center in pixels, truncated from the float position passed to the constructor, for
     * example 120.7 becomes 120.
     */
    private int centerX, centerY;
    private View buttonLayout, closeView, openView;
    /**
     * Key names that may not be bound again: the values of the shared bound key map plus the four
     * current direction keys. setMouseMoveKey swaps entries here as slots change.
     */
    private List<String> boundKeys = new ArrayList<>();
    /**
     * Key names that can never be bound to a direction; filled at the end of loadKeySettings.
     */
    private List<String> reservedKeys = new ArrayList<>();
    private ImageView clickImgs;
    private TextView toastView;
    private RelativeLayout keyImgLayout;
    private WebView tipWebView;
    private RelativeLayout webLayout;
    private ProgressBar tipProgress;
    private NoScrollView scrollView;
    /**
     * Which slot receives the next pressed key: 1 up, 2 bottom, 3 left, 4 right. It starts at 0,
     * so no slot is highlighted or assigned until one is tapped.
     */
    private int selectedIndex;
    /**
     * When true, findViews skips the listeners for the slots and the -/+ buttons, and initView
     * stops both seek bars from moving, so the panel only displays values.
     */
    private boolean readOnly;
    private TextView showText, hideText;
    /**
     * Kept so onCheckedChanged can cancel a delayed fade-in that has not run yet.
     */
    private Runnable pendingHideTextShow, pendingShowTextShow;
    private KeyTemptateAdapterView.ActionCallback backCallback;
    private TextureVideoView dirVideo;
    private LinearLayout linearLayout;
    private RelativeLayout seekBarContainer;

    private DirSettingListener listener;

    public void setKeySettingOnclickListener(DirSettingListener listener) {
        this.listener = listener;
    }

    /**
     * Flipped by toggleExpand; true means the main layout and seek bars are hidden and the close
     * icon is turned 180 degrees.
     */
    public boolean expanded = false;

    public NewKeyBoardDirSettingView(Context context, String otto, OrientationKey orientationKey, float posX, float posY, boolean readOnly) {
        this(context, null, otto, orientationKey, posX, posY, readOnly);

    }

    public NewKeyBoardDirSettingView(Context context, AttributeSet attrs, String otto, OrientationKey orientationKey, float posX, float posY, boolean readOnly) {
        this(context, attrs, 0, otto, orientationKey, posX, posY, readOnly);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }


    private MessageHandler handler;

    /**
     * Full constructor that the two shorter ones reach; fields must be set before initView because
     * findViews reads readOnly and createRing reads the center.
     */
    public NewKeyBoardDirSettingView(Context context, AttributeSet attrs, int defStyleRes, String otto, OrientationKey orientationKey, float posX, float posY, boolean readOnly) {
        super(context, attrs, defStyleRes);
        this.readOnly = readOnly;
        this.centerX = (int) posX;
        this.centerY = (int) posY;
        this.keyName = otto;
        this.orientationKey = orientationKey;
        initView();
    }

    /**
     * The order matters: createRing reads sizeSeekBar, so it needs findViews first; the size
     * listener calls ringView, so it needs createRing first; and loadKeySettings needs the seek
     * bars, the slots and the ring before it can apply saved values.
     */
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_keyboard_dir_dialog, this);
        findViews();
        createRing();
        setupSeekBarListeners();
        handler = new MessageHandler();

        loadKeySettings();

        if (readOnly) {
            moveSpeedSeekBar.setMove(false);
            sizeSeekBar.setMove(false);
        }

        // On this device combination the block held by linearLayout is hidden, and setMouseMoveKey
        // ignores every key, so the slots cannot be changed.
        if (BluetoothDeviceUtils.isK1Dir() && BluetoothDeviceUtils.isLowVersionK1W1()) {
            linearLayout.setVisibility(View.GONE);
        }
    }

    private void setupSeekBarListeners() {
        // 设置移动速度监听器
        moveSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                // The field is what buildKeyInfo saves; the text shows the bar's own progress.
                NewKeyBoardDirSettingView.this.moveSpeed = i;
                moveSpeedText.setText("" + moveSpeedSeekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(int i, float v) {

            }

            @Override
            public void onStopTrackingTouch(int i, float v) {

            }

        });

        // 设置大小滑动条监听器
        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                // Ring width follows the slider live, and the listener hears every step so the
                // owner can redraw too.
                radius = i;
                ringView.setRingWidth(radius);
                if (listener != null) {
                    listener.onRingWidthChanged(i);
                }
                sizeText.setText(sizeSeekBar.getProgress() + "");
            }

            @Override
            public void onStartTrackingTouch(int i, float v) {

            }

            @Override
            public void onStopTrackingTouch(int i, float v) {

            }
        });
    }

    /**
     * Copies a saved binding into the panel. Speed below 10 is raised to 10 and radius below 100
     * to 100, for example a saved radius of 60 shows as 100; no upper limit is applied here. Any
     * exception is only printed, and the reserved keys are added after the try, so they are filled
     * even on failure or with no OrientationKey.
     */
    private void loadKeySettings() {
        try {
            if (orientationKey != null) {
                switchButton.setChecked(orientationKey.isShowKeyBtn());
                boundKeys.clear();
                String bottkey = orientationKey.getBottomKeyName();
                String topkey = orientationKey.getTopKeyName();
                String leftkey = orientationKey.getLeftKeyName();
                String rightkey = orientationKey.getRightKeyName();

                // Every key already in the shared bound key map counts as used, so it is rejected
                // later as a direction key.
                for (Integer code : KeyboardTemptateAdapterView.boundKeyNames.keySet()) {
                    boundKeys.add(KeyboardTemptateAdapterView.boundKeyNames.get(code));
                }

                boundKeys.add(bottkey);
                boundKeys.add(topkey);
                boundKeys.add(leftkey);
                boundKeys.add(rightkey);

                // Slots show display labels; buildKeyInfo turns them back into key names with
                // labelToKey.
                upView.setText(ControllerNames.keyToLabel(topkey));
                bottomView.setText(ControllerNames.keyToLabel(bottkey));
                leftView.setText(ControllerNames.keyToLabel(leftkey));
                rightView.setText(ControllerNames.keyToLabel(rightkey));

                moveSpeed = orientationKey.getMoveSpeed();
                if (moveSpeed < 10) {
                    moveSpeed = 10;
                }
                moveSpeedSeekBar.setProgress(moveSpeed);
                radius = orientationKey.getRadiusSize();
                if (radius < 100) {
                    radius = 100;
                }
                sizeSeekBar.setProgress(radius);
                ringView.setRingWidth(radius);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        reservedKeys.add("Key_Mouse_Left");
        reservedKeys.add("Key_Mouse_Right");
        reservedKeys.add("Key_Mouse_Side1");
        reservedKeys.add("Key_Mouse_Side2");
        reservedKeys.add("Key_Mouse_Pageup");
        reservedKeys.add("Key_Mouse_Pagedown");
        reservedKeys.add("L_Shift");
        reservedKeys.add("R_Shift");
        reservedKeys.add("Key_Keyboard_Right");
        reservedKeys.add("L_Shift");
        reservedKeys.add("R_Shift");
    }


    /**
     * Shared by every instance: playback starts once the video is ready.
     */
    private static MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };
    /**
     * 播放完成回调
     */
    private static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.start();
            mp.setLooping(true);
        }
    };


    /**
     * Looks up every view and wires click handling. The slots, the -/+ buttons and the description
     * area get listeners only when not read-only; close, OK, tip and the open and close views are
     * wired either way.
     */
    private void findViews() {
        linearLayout = findViewById(R.id.lls);
        dirVideo = (TextureVideoView) findViewById(R.id.dir_video);
        Button btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        seekBarContainer = findViewById(R.id.rl_sb_container);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        hideText = findViewById(R.id.tv_hide);
        showText = findViewById(R.id.tv_show);
        switchButton.setOnCheckedChangeListener(this);
        switchButton.setChecked(false);
        showText.setVisibility(View.VISIBLE);

        // The video file is looked up by this name under the inject data path.
        setupVideo(dirVideo, "Direction_Keyboard.mp4");
        scrollView = (NoScrollView) findViewById(R.id.no_scroll_view);
        clickImgs = (ImageView) findViewById(R.id.key_click_imgs);
        tipWebView = (WebView) findViewById(R.id.tip_webViews);
        webLayout = (RelativeLayout) findViewById(R.id.web_layouts);
        tipProgress = (ProgressBar) findViewById(R.id.tip_progresss);
        // Needs tipWebView and tipProgress, which were looked up just above.
        setupWebView();

        upView = (TextView) findViewById(R.id.up_set);
        bottomView = (TextView) findViewById(R.id.bottom_set);
        leftView = (TextView) findViewById(R.id.left_set);
        rightView = (TextView) findViewById(R.id.right_set);

        moveSpeedSeekBar = (BubbleSeekBar) findViewById(R.id.move_speed_seekbar);
        moveSpeedMin = (TextView) findViewById(R.id.move_speed_min);
        moveSpeedAdd = (TextView) findViewById(R.id.move_speed_add);
        moveSpeedText = (TextView) findViewById(R.id.move_speed_tv);
        moveSpeedSeekBar.setIsShowBubbleView(false);

        sizeSeekBar = (BubbleSeekBar) findViewById(R.id.keyboard_dir_seekbar);
        sizeMin = (TextView) findViewById(R.id.keyboard_dir_size_min);
        sizeAdd = (TextView) findViewById(R.id.keyboard_dir_size_add);
        sizeSeekBar.setIsShowBubbleView(false);
        sizeText = (TextView) findViewById(R.id.keyboard_dir_size_tv);
        // The ranges that the -/+ buttons keep: speed 10 to 100, size 100 to 500.
        moveSpeedSeekBar.setMin(10);
        sizeSeekBar.setMin(100);
        sizeSeekBar.setMax(500);

        keyImgLayout = (RelativeLayout) findViewById(R.id.key_img_layout);
        allView = (RelativeLayout) findViewById(R.id.all);
        describeTv = (TextView) findViewById(R.id.describe_tv);
        allLayout = (RelativeLayout) findViewById(R.id.all_layout);
        describeLayout = (RelativeLayout) findViewById(R.id.describe_layout);
        keyImage = (ImageView) findViewById(R.id.key_img);

        tipLayout = (RelativeLayout) findViewById(R.id.tip);
        tipLayout.setOnClickListener(this);
        dialogClose = (ImageView) findViewById(R.id.dialog_close);
        okView = (TextView) findViewById(R.id.dialog_ok);

        okView.setVisibility(INVISIBLE);

        toastView = (TextView) findViewById(R.id.toast_content);


        okView.setVisibility(VISIBLE);

        okView.setOnClickListener(this);
        if (!readOnly) {
            tipLayout.setOnClickListener(this);
            allView.setOnClickListener(this);
            bottomView.setOnClickListener(this);
            upView.setOnClickListener(this);
            leftView.setOnClickListener(this);
            rightView.setOnClickListener(this);
            moveSpeedMin.setOnClickListener(this);
            moveSpeedAdd.setOnClickListener(this);
            sizeAdd.setOnClickListener(this);
            sizeMin.setOnClickListener(this);

        }

        dialogClose.setOnClickListener(this);
        keyImage.setImageResource(R.mipmap.mfx_ssmall);
        moveSpeedText.setText("" + moveSpeedSeekBar.getProgress());
        sizeText.setText("" + sizeSeekBar.getProgress());

        buttonLayout = findViewById(R.id.button_layout);
        // ViewFinder.findWithClick both finds the view and sets this as its click listener.
        closeView = (View) ViewFinder.findWithClick(this, R.id.close_view, this);
        openView = (View) ViewFinder.findWithClick(this, R.id.open_view, this);

    }

    /**
     * The view is made visible before the file check, so with no file it stays visible but nothing
     * is set to play.
     */
    private void setupVideo(TextureVideoView textureVideo, String name) {
        textureVideo.setVisibility(VISIBLE);
        File file = new File(InjectFileManager.getInstance().dataPath, name);
        if (!FileUtils.exists(file)) {
            return;
        }
        textureVideo.setVideoPath(file.getPath());
        textureVideo.setOnPreparedListener(preparedListener);
        textureVideo.setOnCompletionListener(completionListener);
    }

    /**
     * Builds the ring around the center given to the constructor and sets its width from
     * sizeSeekBar, which by now has its minimum of 100.
     */
    private void createRing() {
        bigKeyImage = new ImageView(getContext());
        ringView = new RingView(getContext(), centerX, centerY);
        ringView.setRingWidth(100);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ringView.setRingWidth(sizeSeekBar.getProgress());
        bigKeyImage.setImageResource(R.mipmap.keyboard_dir_big);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.setMargins(centerX - 50, centerY - 50, centerX + 50, centerY + 50);
    }

    /**
     * Sets up the help WebView: JavaScript is on and gets the JsBridge under the name JsOperation,
     * and links load inside the view because shouldOverrideUrlLoading returns false. Mixed content
     * mode exists only from API 21, hence the version check.
     */
    private void setupWebView() {
        WebSettings settings = tipWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        tipWebView.addJavascriptInterface(new JsBridge(), "JsOperation");
        tipWebView.setWebChromeClient(new WebChromeClient());
        try {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            if (sdkVersion >= 21) {
                WebSettings webSettings = tipWebView.getSettings();
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable ex) {
        }
        tipWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar is shown from page start until page finish.
                tipProgress.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tipProgress.setVisibility(View.GONE);

            }
        });
        // The back callback steps back through the help page history and closes the guide when
        // there is none; it is installed only when AppState.isLoadingMore is false, and
        // onAttachedToWindow and onDetachedFromWindow reinstall and clear it.
        if (!AppState.isLoadingMore) {
            backCallback = new KeyTemptateAdapterView.ActionCallback() {
                @Override
                public void onAction() {
                    if (tipWebView.canGoBack()) {
                        tipWebView.goBack();
                    } else {
                        showGuide(false, null);
                    }
                }
            };
            KeyTemptateAdapterView.setOnBackClickListener(backCallback);
        }

    }


    /**
     * Object exposed to the page's JavaScript; its methods run off the main thread, so
     * closeWebView posts its view changes to the main thread.
     */
    public class JsBridge {
        /**
         * Web关闭
         */
        @JavascriptInterface
        public void closeWebView() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showGuide(false, null);
                }
            });
        }
    }


    /**
     * Swaps between the settings content and the help page. Hiding only changes visibility, so the
     * loaded page and its history stay in the WebView.
     */
    private void showGuide(boolean show, String url) {
        if (show) {
            // INVISIBLE rather than GONE keeps the settings content's space in the layout while
            // the page is shown.
            allLayout.setVisibility(View.INVISIBLE);
            webLayout.setVisibility(View.VISIBLE);
            tipWebView.loadUrl(url);
        } else {
            allLayout.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Each call inverts expanded and rotates the close icon over 300 ms, 0 to 180 when hiding the
     * content and back when showing it; setFillAfter keeps the icon at its end angle.
     */
    private void toggleExpand() {
        expanded = !expanded;

        if (expanded) {
            mainLayout.setVisibility(View.INVISIBLE);
            seekBarContainer.setVisibility(INVISIBLE);
            RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);
            dialogClose.startAnimation(rotateAnimation);
        } else {
            mainLayout.setVisibility(View.VISIBLE);
            seekBarContainer.setVisibility(VISIBLE);
            RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);
            dialogClose.startAnimation(rotateAnimation);
        }
    }

    /**
     * Open shows the main content and buttons and hides the open view; closing does the reverse,
     * with INVISIBLE so the layout keeps its size.
     */
    private void setContentVisible(boolean open) {
        if (open) {
            openView.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            openView.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.INVISIBLE);
            buttonLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Routes every click by view id. Tapping a slot only selects it; the binding changes later in
     * setMouseMoveKey when a key is pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.dialog_close:
                toggleExpand();
                break;
            case R.id.dialog_ok:
                if (listener != null) {
                    // The key sent out is built from what the panel shows now, not from the
                    // OrientationKey passed in.
                    listener.onConfirm(buildKeyInfo());
                }
                break;
            case R.id.tip:
                showGuide(true, "http://web.guide-site.example/app/app.html#/guide");
                break;
            case R.id.all:
                hideDesc();
                break;
            case R.id.move_speed_min:
                setMoveSpeedSeekBar(false);
                break;
            case R.id.move_speed_add:
                setMoveSpeedSeekBar(true);
                break;
            case R.id.keyboard_dir_size_min:
                setSize(false);
                break;
            case R.id.keyboard_dir_size_add:
                setSize(true);
                break;
            case R.id.up_set:
                selectedIndex = 1;
                updateSettingHighlight();
                break;
            case R.id.bottom_set:
                selectedIndex = 2;
                updateSettingHighlight();
                break;
            case R.id.left_set:
                selectedIndex = 3;
                updateSettingHighlight();
                break;
            case R.id.right_set:
                selectedIndex = 4;
                updateSettingHighlight();
                break;
            case R.id.open_view:
                setContentVisible(true);
                break;
            case R.id.close_view:
                setContentVisible(false);
                break;
            default:
                break;
        }

    }

    /**
     * Resets all four slots to the default look, then highlights only the one in selectedIndex;
     * any other value leaves all four plain.
     */
    private void updateSettingHighlight() {
        // 将所有按键恢复默认样式
        bottomView.setBackgroundResource(R.drawable.keyboard_keyset_bg);
        upView.setBackgroundResource(R.drawable.keyboard_keyset_bg);
        leftView.setBackgroundResource(R.drawable.keyboard_keyset_bg);
        rightView.setBackgroundResource(R.drawable.keyboard_keyset_bg);

        // 重置文字颜色
        bottomView.setTextColor(getResources().getColor(R.color.dir_dark));
        upView.setTextColor(getResources().getColor(R.color.dir_dark));
        leftView.setTextColor(getResources().getColor(R.color.dir_dark));
        rightView.setTextColor(getResources().getColor(R.color.dir_dark));

        // 根据 selectedIndex 高亮对应按键
        switch (selectedIndex) {
            case 1: // up_set
                upView.setTextColor(getResources().getColor(R.color.cl_while));
                upView.setBackgroundResource(R.drawable.keyboard_keyset_select_bg);
                break;
            case 2: // bottom_set
                bottomView.setTextColor(getResources().getColor(R.color.cl_while));
                bottomView.setBackgroundResource(R.drawable.keyboard_keyset_select_bg);
                break;
            case 3: // left_set
                leftView.setTextColor(getResources().getColor(R.color.cl_while));
                leftView.setBackgroundResource(R.drawable.keyboard_keyset_select_bg);
                break;
            case 4: // right_set
                rightView.setTextColor(getResources().getColor(R.color.cl_while));
                rightView.setBackgroundResource(R.drawable.keyboard_keyset_select_bg);
                break;
            default:
                // 无效索引时全部保持默认
                break;
        }
    }


    /**
     * Moves the speed bar by one step and clamps it, for example 100 plus 1 gives 101 and is
     * stored as 100, 10 minus 1 gives 9 and is stored as 10. The label is then refreshed from the
     * bar.
     */
    private void setMoveSpeedSeekBar(boolean add) {
        if (add) {
            float value = moveSpeedSeekBar.getProgress() + 1;
            moveSpeedSeekBar.setProgress((value > 100) ? 100 : value);
        } else {
            float value = moveSpeedSeekBar.getProgress() - 1;
            moveSpeedSeekBar.setProgress((value < 10) ? 10 : value);
        }
        moveSpeedText.setText("" + moveSpeedSeekBar.getProgress());
    }

    /**
     * Same stepping for the ring size: 500 plus 1 stays 500 and 100 minus 1 stays 100.
     */
    private void setSize(boolean add) {
        if (add) {
            float value = sizeSeekBar.getProgress() + 1;
            sizeSeekBar.setProgress((value > 500) ? 500 : value);
        } else {
            float value = sizeSeekBar.getProgress() - 1;
            sizeSeekBar.setProgress((value < 100) ? 100 : value);
        }
        sizeText.setText("" + sizeSeekBar.getProgress());
    }

    private void hideDesc() {
        describeLayout.setVisibility(GONE);
    }

    /**
     * Returns a new OrientationKey on each call. Slot texts are mapped back to key names with
     * labelToKey, so a slot still showing its layout text is saved as whatever labelToKey makes of
     * that text.
     */
    private OrientationKey buildKeyInfo() {
        OrientationKey orientationKey = new OrientationKey();

        orientationKey.setShowKeyBtn(switchButton.isChecked());
        orientationKey.setKeyName(keyName);
        orientationKey.setRadiusSize(radius);
        orientationKey.setMoveSpeed(moveSpeed);

        orientationKey.setLeftKeyName(ControllerNames.labelToKey(leftView.getText().toString()));
        orientationKey.setRightKeyName(ControllerNames.labelToKey(rightView.getText().toString()));
        orientationKey.setTopKeyName(ControllerNames.labelToKey(upView.getText().toString()));
        orientationKey.setBottomKeyName(ControllerNames.labelToKey(bottomView.getText().toString()));
        return orientationKey;
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
            }
        }
    }

    @Subscribe
    public void setMouseMoveKey(RockerEvent event) {
        if (BluetoothDeviceUtils.isK1Dir() && BluetoothDeviceUtils.isLowVersionK1W1()) {
            return;
        }
        // 只处理按下事件
        if (event == null || event.getGamepadBean().getKeyCode() == 9005 || event
                .getGamepadBean().getAction() != 0) {
            return;
        }

        String keyLabel = "";
        if (AppState.isTouchEnabled) {
            keyLabel = event.getKeyName();
        } else {
            keyLabel = KeyboardTemptateAdapterView.keyCodeToName.get(event.getGamepadBean().getKeyCode());
        }
        if (TextUtils.isEmpty(keyLabel)) {
            return;
        }

        // In touch mode the event itself says whether the key is taken and the message goes out on
        // the bus; otherwise boundKeys decides and the toast shows inside this view.
        if (AppState.isTouchEnabled) {
            if (event.isContainsKeyName()) {
                BusProvider.post(new ToastContentEvent(StringHelper.getStringRes(R.string.has_use_key)));
                return;
            }
        } else {
            if (boundKeys.contains(keyLabel)) {
                showToast(StringHelper.getStringRes(R.string.has_use_key));
                return;
            }
        }

        if (reservedKeys.contains(keyLabel)) {
            if (AppState.isTouchEnabled) {
                BusProvider.post(new ToastContentEvent(StringHelper.getStringRes(R.string.not_set_key)));
            } else {
                showToast(StringHelper.getStringRes(R.string.not_set_key));
            }
            return;
        }
        String label = ControllerNames.keyToLabel(keyLabel);

        // The slot's old key is removed from boundKeys before the new one is added, so the old key
        // can be bound elsewhere again. List.remove drops only the first matching entry. With
        // selectedIndex 0 nothing changes.
        switch (selectedIndex) {
            case 1:
                boundKeys.remove(ControllerNames.labelToKey(upView.getText().toString()));
                upView.setText(label);
                boundKeys.add(keyLabel);
                break;
            case 2:
                boundKeys.remove(ControllerNames.labelToKey(bottomView.getText().toString()));
                bottomView.setText(label);
                boundKeys.add(keyLabel);
                break;
            case 3:
                boundKeys.remove(ControllerNames.labelToKey(leftView.getText().toString()));
                leftView.setText(label);
                boundKeys.add(keyLabel);
                break;
            case 4:
                boundKeys.remove(ControllerNames.labelToKey(rightView.getText().toString()));
                rightView.setText(label);
                boundKeys.add(keyLabel);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the text in this view's own toast area and hides it again 1500 ms later.
     */
    private void showToast(String content) {
        toastView.setText("" + content);
        toastView.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                toastView.setVisibility(GONE);
            }
        }, 1500);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops bus events, so keys pressed while detached are ignored, and
        // clears the shared back listener.
        BusProvider.unregister(this);
        if (backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus registration and the back listener are tied to attachment, so a view attached again
        // gets both back.
        BusProvider.register(this);
        if (backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(backCallback);
        }
    }

    /**
     * Switches the two hint labels when the switch changes. Pending animations and delayed
     * fade-ins from an earlier toggle are cancelled first, so quick toggles do not leave an old
     * fade-in running; the label for the new state fades in over 200 ms after a 100 ms delay.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hideText.clearAnimation();
        showText.clearAnimation();
        hideText.removeCallbacks(pendingHideTextShow);
        showText.removeCallbacks(pendingShowTextShow);

        if (isChecked) {
            // 显示 hideText 并延迟一定时间后显示
            if (hideText.getVisibility() == View.GONE) {
                hideText.postDelayed(pendingHideTextShow = new Runnable() {
                    @Override
                    public void run() {
                        hideText.setVisibility(VISIBLE);
                        ViewCompat.animate(hideText)
                                .alpha(1)
                                .withLayer()
                                .setListener(null)
                                .setDuration(200)
                                .start();
                    }
                }, 100); // 延迟时间（毫秒）
            }

            // 隐藏 showText
            if (showText.getVisibility() == View.VISIBLE) {
                ViewCompat.animate(showText)
                        .alpha(0)
                        .withLayer()
                        .setListener(null)
                        .setDuration(100)
                        .start();
                showText.setVisibility(GONE);
            }
        } else {
            // 隐藏 hideText
            if (hideText.getVisibility() == View.VISIBLE) {
                ViewCompat.animate(hideText)
                        .alpha(0)
                        .withLayer()
                        .setListener(null)
                        .setDuration(100)
                        .start();
                hideText.setVisibility(GONE);
            }

            // 显示 showText 并延迟一定时间后显示
            if (showText.getVisibility() == View.GONE) {
                showText.postDelayed(pendingShowTextShow = new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(showText)
                                .alpha(1)
                                .withLayer()
                                .setListener(null)
                                .setDuration(200)
                                .start();
                        showText.setVisibility(VISIBLE);
                    }
                }, 100); // 延迟时间（毫秒）
            }
        }
    }

    /**
     * Callbacks to the panel's owner: ring width on every size step, the built key on OK, and
     * close from the close button.
     */
    public interface DirSettingListener {
        void onRingWidthChanged(int progress);

        void onConfirm(OrientationKey orientationKey);

        void onClose();
    }

}
