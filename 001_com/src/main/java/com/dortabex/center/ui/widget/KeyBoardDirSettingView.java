/*
 * Builds the editing panel for a four-direction key mapping. It fills the up, bottom, left and
 * right labels, the move-speed and radius seek bars and the show-key switch from an
 * OrientationKey, and keeps the ring overlay's width in step with the radius bar. Gamepad presses
 * arrive as RockerEvents on the Otto bus and are written into whichever direction label was last
 * tapped. The OK button hands a newly built OrientationKey to KeySettingListener.onSave. The
 * constructors must finish initView, where findViews runs before bindKeyData, before any event
 * arrives; bus registration and the static back handlers follow the view's attach and detach.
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

import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.BusinessLock;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.common.util.FileUtil;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.KeyNameUtils2;
import com.dortabex.center.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every clickable child and as the change listener for the show-key
 * switch, so onClick and onCheckedChanged dispatch on the view that fired.
 */
public class KeyBoardDirSettingView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * True while the main layout and seek bars are hidden; only toggleExpanded flips it, and it
     * starts out expanded.
     */
    public boolean collapsed = false;
    private LinearLayout contentLayout;
    /**
     * Its checked state is what collectKeySettings stores as showKeyBtn.
     */
    public SwitchButton keyButtonSwitch;
    private KeySettingListener clickListener;
    private TextView hideText;
    private TextView showText;
    /**
     * The delayed fade-in runnables are kept so onCheckedChanged can cancel one that has not yet
     * run before it schedules the opposite change.
     */
    private Runnable pendingHideTextShow, pendingShowTextShow;
    private TextView upKeyText, bottomKeyText, leftKeyText, rightKeyText;
    private TextView moveSpeedMinText, moveSpeedAddText;
    private BubbleSeekBar moveSpeedSeekBar;
    private TextView moveSpeedValueText;
    private TextView sizeValueText;
    private TextView sizeMinText, sizeAddText;
    private TextView describeText;
    private ImageView keyClickImage;
    private ImageView keyImage, closeImage;
    private TextView okText, toastText;
    private RelativeLayout seekBarContainer, tipLayout, webLayout, describeLayout, allContainer, keyImgLayout, mainLayout;
    private WebView tipWebView;
    private KeyAdapterView.OnBackClickListener backClickListener;
    private KeyTemptateAdapterView.ActionCallback backCallback;
    private TextureVideoView directionVideo;
    private NoScrollView scrollView;
    private ImageView keyBigImage;
    private RingView ringView;
    private FrameLayout addLayout;
    /**
     * The float centers from the constructor are cut to int here and used to place the RingView.
     */
    private int centerX, centerY;
    private RelativeLayout allLayout;
    private BubbleSeekBar sizeSeekBar;
    private ProgressBar tipProgressBar;
    private MessageHandler messageHandler;
    //标记该试图是否可以编辑
    private boolean readOnly;
    private String keyName;
    /**
     * The mapping passed in is only read, in bindKeyData; collectKeySettings builds a new object
     * instead of editing this one.
     */
    private KeyMappingData.OrientationKey orientationKey;
    /**
     * 1 is up, 2 bottom, 3 left and 4 right. It stays 0 until a label is tapped, and with 0 a
     * valid key press passes every check and then changes nothing.
     */
    private int selectedKeyIndex;//选择的键
    /**
     * 移动速度值 10~100
     */
    private int moveSpeed = 90;
    /**
     * 移动范围 100-500
     */
    private int radiusSize = 100;
    /**
     * Key names that a new press may not take: the values of the shared boundKeyNames map plus
     * this pad's four current names. setMouseMoveKey swaps a label's old name for the new one in
     * this list.
     */
    private List<String> usedKeyNames = new ArrayList<>();
    /**
     * Names refused with the not_set_key message. bindKeyData fills it, and it is checked before
     * usedKeyNames.
     */
    private List<String> reservedKeyNames = new ArrayList<>();


    /**
     * The fields are set before initView because findViews, initRingView and bindKeyData read
     * readOnly, the centers and orientationKey.
     */
    public KeyBoardDirSettingView(Context context, AttributeSet attrs, int defStyleAttr, String keyName, KeyMappingData.OrientationKey orientationKey, float centerX, float centerY, boolean readOnly) {
        super(context, attrs, defStyleAttr);
        this.readOnly = readOnly;
        this.centerX = (int) centerX;
        this.centerY = (int) centerY;
        this.keyName = keyName;
        this.orientationKey = orientationKey;
        initView();
    }

    public void setKeySettingOnclickListener(KeySettingListener listener) {
        this.clickListener = listener;
    }

    /**
     * Passes null attributes and then, through the next constructor, a default style of 0.
     */
    public KeyBoardDirSettingView(Context context, String keyName, KeyMappingData.OrientationKey orientationKey, float centerX, float centerY, boolean readOnly) {
        this(context, null, keyName, orientationKey, centerX, centerY, readOnly);
    }

    public KeyBoardDirSettingView(Context context,  AttributeSet attrs,String keyName, KeyMappingData.OrientationKey orientationKey, float centerX, float centerY, boolean readOnly) {

        this(context, attrs, 0, keyName, orientationKey, centerX, centerY, readOnly);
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
     * Order matters: views must be found before anything touches them, and the ring reads the size
     * bar's progress. The seek-bar listeners go in before bindKeyData, so its setProgress calls
     * reach them if the bar reports programmatic changes, and bindKeyData also sets the ring width
     * itself.
     */
    protected void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.keyboard_dir_dialog, this);
        findViews();
        initRingView();
        setupSeekBarListeners();
        messageHandler = new MessageHandler();
        bindKeyData();
        // Read-only also stops dragging on both bars. findViews has already withheld click
        // listeners from the key labels and the plus and minus buttons, but OK, close and tip
        // still respond.
        if (readOnly) {
            moveSpeedSeekBar.setMove(false);
            sizeSeekBar.setMove(false);
        }

        // Under this device condition the settings content is hidden, and setMouseMoveKey ignores
        // every event, so nothing can be edited.
        if (DeviceUtils.isTargetDevice() && DeviceUtils.isRestrictedMode()) {
            contentLayout.setVisibility(GONE);
        }
    }

    /**
     * The speed bar copies its progress into moveSpeed and its label. The size bar also resizes
     * the ring and reports the value through onRadiusChanged if a listener is set. These listeners
     * are the only places that write moveSpeed and radiusSize after binding.
     */
    private void setupSeekBarListeners() {
        moveSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                moveSpeed = progress;
                // The label is read back from the bar rather than from the progress argument.
                moveSpeedValueText.setText(moveSpeedSeekBar.getProgress() + "");
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                radiusSize = progress;
                ringView.setRingWidth(radiusSize);
                if (clickListener != null) {
                    clickListener.onRadiusChanged(progress);
                }
                sizeValueText.setText(sizeSeekBar.getProgress() + "");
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
     * 绑定键位数据
     */
    private void bindKeyData() {
        // Any exception while binding is printed and skipped, leaving speed 90 and radius 100 and
        // possibly some labels unset; the reserved names below are still added.
        try {
            // With a null key, the labels keep their layout text, the switch stays off from
            // findViews, and usedKeyNames is not cleared.
            if (orientationKey != null) {
                keyButtonSwitch.setChecked(orientationKey.isShowKeyBtn());
                usedKeyNames.clear();
                String bottomKeyName = orientationKey.getBottomKeyName();
                String topKeyName = orientationKey.getTopKeyName();
                String leftKeyName = orientationKey.getLeftKeyName();
                String rightKeyName = orientationKey.getRightKeyName();

                // Names bound elsewhere are gathered first, then this pad's own four are appended.
                // Pressing, for the left label, the key already on up is therefore refused as used
                // rather than moved.
                for (Integer integer : KeyboardTemptateAdapterView.boundKeyNames.keySet()) {
                    usedKeyNames.add(KeyboardTemptateAdapterView.boundKeyNames.get(integer));
                }
                usedKeyNames.add(bottomKeyName);
                usedKeyNames.add(topKeyName);
                usedKeyNames.add(leftKeyName);
                usedKeyNames.add(rightKeyName);
                upKeyText.setText(KeyNameUtils2.toDisplayName(topKeyName));
                bottomKeyText.setText(KeyNameUtils2.toDisplayName(bottomKeyName));
                leftKeyText.setText(KeyNameUtils2.toDisplayName(leftKeyName));
                rightKeyText.setText(KeyNameUtils2.toDisplayName(rightKeyName));
                int speed = orientationKey.getMoveSpeed();
                // Values below the bar minimums are raised and nothing is capped above. A stored
                // speed of 0 becomes 10, and a radius of 50 becomes 100.
                moveSpeed = speed < 10 ? 10 : speed;
                moveSpeedSeekBar.setProgress(moveSpeed);
                int radius = orientationKey.getRadiusSize();
                radiusSize = radius < 100 ? 100 : radius;
                sizeSeekBar.setProgress(radiusSize);
                ringView.setRingWidth(radiusSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These are appended on every call; initView calls bindKeyData once per instance.
        reservedKeyNames.add("Key_Mouse_Left");
        reservedKeyNames.add("Key_Mouse_Right");
        reservedKeyNames.add("Key_Mouse_Side1");
        reservedKeyNames.add("Key_Mouse_Side2");
        reservedKeyNames.add("Key_Mouse_Pageup");
        reservedKeyNames.add("Key_Mouse_Pagedown");
        reservedKeyNames.add("L_Shift");
        reservedKeyNames.add("R_Shift");
        reservedKeyNames.add("Key_Keyboard_Right");
        reservedKeyNames.add("L_Shift");
        reservedKeyNames.add("R_Shift");

    }

    /**
     * Looks up every child, wires the listeners and starts the direction video. It writes the
     * initial labels from the bars' defaults before bindKeyData replaces them.
     */
    private void findViews() {
        contentLayout = (LinearLayout) findViewById(R.id.lls);
        directionVideo = (TextureVideoView) findViewById(R.id.dir_video);
        Button closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        seekBarContainer = (RelativeLayout) findViewById(R.id.rl_sb_container);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        keyButtonSwitch = (SwitchButton) findViewById(R.id.switch_button);
        hideText = (TextView) findViewById(R.id.tv_hide);
        showText = (TextView) findViewById(R.id.tv_show);
        // The listener is attached before the switch is forced off, so the hide and show labels go
        // through onCheckedChanged if that call counts as a change.
        keyButtonSwitch.setOnCheckedChangeListener(this);
        keyButtonSwitch.setChecked(false);
        showText.setVisibility(View.VISIBLE);
        playDirectionVideo(directionVideo, "Direction_Keyboard.mp4");
        scrollView = (NoScrollView) findViewById(R.id.no_scroll_view);
        keyClickImage = (ImageView) findViewById(R.id.key_click_imgs);
        tipWebView = (WebView) findViewById(R.id.tip_webViews);
        webLayout = (RelativeLayout) findViewById(R.id.web_layouts);
        tipProgressBar = (ProgressBar) findViewById(R.id.tip_progresss);
        initWebView();
        upKeyText = (TextView) findViewById(R.id.up_set);
        bottomKeyText = (TextView) findViewById(R.id.bottom_set);
        leftKeyText = (TextView) findViewById(R.id.left_set);
        rightKeyText = (TextView) findViewById(R.id.right_set);
        moveSpeedSeekBar = (BubbleSeekBar) findViewById(R.id.move_speed_seekbar);
        moveSpeedMinText = (TextView) findViewById(R.id.move_speed_min);
        moveSpeedAddText = (TextView) findViewById(R.id.move_speed_add);
        moveSpeedValueText = (TextView) findViewById(R.id.move_speed_tv);
        moveSpeedSeekBar.setIsShowBubbleView(false);
        sizeSeekBar = (BubbleSeekBar) findViewById(R.id.keyboard_dir_seekbar);
        sizeMinText = (TextView) findViewById(R.id.keyboard_dir_size_min);
        sizeAddText = (TextView) findViewById(R.id.keyboard_dir_size_add);
        sizeSeekBar.setIsShowBubbleView(false);
        sizeValueText = (TextView) findViewById(R.id.keyboard_dir_size_tv);
        addLayout = (FrameLayout) findViewById(R.id.add_layout);
        keyImgLayout = (RelativeLayout) findViewById(R.id.key_img_layout);
        allContainer = (RelativeLayout) findViewById(R.id.all);
        describeText = (TextView) findViewById(R.id.describe_tv);
        allLayout = (RelativeLayout) findViewById(R.id.all_layout);
        describeLayout = (RelativeLayout) findViewById(R.id.describe_layout);
        keyImage = (ImageView) findViewById(R.id.key_img);
        tipLayout = (RelativeLayout) findViewById(R.id.tip);
        tipLayout.setOnClickListener(this);
        closeImage = (ImageView) findViewById(R.id.dialog_close);
        okText = (TextView) findViewById(R.id.dialog_ok);
        okText.setVisibility(View.INVISIBLE);
        toastText = (TextView) findViewById(R.id.toast_content);
        okText.setVisibility(View.VISIBLE);
        okText.setOnClickListener(this);
        // In read-only mode only tip, close image, OK and the close button get listeners; the key
        // labels and step buttons stay inert.
        if (!readOnly) {
            tipLayout.setOnClickListener(this);
            allContainer.setOnClickListener(this);
            bottomKeyText.setOnClickListener(this);
            upKeyText.setOnClickListener(this);
            leftKeyText.setOnClickListener(this);
            rightKeyText.setOnClickListener(this);
            moveSpeedMinText.setOnClickListener(this);
            moveSpeedAddText.setOnClickListener(this);
            sizeAddText.setOnClickListener(this);
            sizeMinText.setOnClickListener(this);
        }
        closeImage.setOnClickListener(this);
        keyImage.setImageResource(R.mipmap.mfx_ssmall);
        // Shows the bars' starting progress until bindKeyData sets the stored values.
        moveSpeedValueText.setText(moveSpeedSeekBar.getProgress() + "");
        sizeValueText.setText(sizeSeekBar.getProgress() + "");
    }

    /**
     * Static and holding no view reference, so every instance shares one. Playback starts as soon
     * as the player is prepared.
     */
    private static MediaPlayer.OnPreparedListener startOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };


    /**
     * Restarts playback after the first pass and turns on looping, so from then on the player
     * repeats by itself.
     */
    private static MediaPlayer.OnCompletionListener loopOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.start();
            mp.setLooping(true);
        }
    };

    /**
     * The video is looked up by name in BusinessLock's resource directory. If the file is absent
     * the method returns with the view visible but no path and no listeners set.
     */
    private void playDirectionVideo(TextureVideoView videoView, String videoName) {
        videoView.setVisibility(View.VISIBLE);
        File file = new File(BusinessLock.getInstance().resourceDir, videoName);
        if (!FileUtil.exists(file)) {
            return;
        }
        videoView.setVideoPath(file.getPath());
        videoView.setOnPreparedListener(startOnPreparedListener);
        videoView.setOnCompletionListener(loopOnCompletionListener);

    }

    /**
     * The ring is centered on the stored point. Its width is set to 100 and then at once to the
     * size bar's current progress, so the bar's value is the one that holds.
     */
    private void initRingView() {
        keyBigImage = new ImageView(getContext());
        ringView = new RingView(getContext(), centerX, centerY);
        ringView.setRingWidth(100);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        ringView.setRingWidth(sizeSeekBar.getProgress());
        keyBigImage.setImageResource(R.mipmap.keyboard_dir_big);
        int bigWidth = 100;
        params = new FrameLayout.LayoutParams(bigWidth, 100);
        params.setMargins(centerX - 50, centerY - 50, centerX + 50, centerY + 50);

    }

    /**
     * 初始化至webview
     */
    private void initWebView() {
        // JavaScript is on and JsBridge is exposed as "JsOperation", so the guide page can call
        // closeWebView. Mixed content is allowed on Lollipop and later, inside a catch-all that
        // ignores any Throwable.
        WebSettings webSettings = tipWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        tipWebView.addJavascriptInterface(new JsBridge(), "JsOperation");
        tipWebView.setWebChromeClient(new WebChromeClient());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

        } catch (Throwable t) {
        }

        // The progress bar shows between page start and finish. Returning false from
        // shouldOverrideUrlLoading keeps links inside this WebView, building the history that the
        // back handlers walk.
        tipWebView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                tipProgressBar.setVisibility(VISIBLE);
            }

            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                tipProgressBar.setVisibility(GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // The AppConfig flag picks which adapter view receives the back handler, so only one of
        // backClickListener and backCallback is ever non-null. Both handlers step back through web
        // history and close the guide once none is left.
        if (AppConfig.useKeyAdapterView) {
            backClickListener = new KeyAdapterView.OnBackClickListener() {
                @Override
                public void onBackClick() {
                    if (tipWebView.canGoBack()) {
                        tipWebView.goBack();
                    } else {
                        showWebGuide(false, null);
                    }

                }
            };
            KeyAdapterView.setOnBackClickListener(backClickListener);
        } else {
            backCallback = new KeyTemptateAdapterView.ActionCallback() {
                @Override
                public void onAction() {
                    if (tipWebView.canGoBack()) {
                        tipWebView.goBack();
                    } else {
                        showWebGuide(false, null);
                    }
                }
            };
            KeyTemptateAdapterView.setOnBackClickListener(backCallback);
        }
    }

    /**
     * Calls from page script arrive on a WebView background thread, so closeWebView posts the view
     * change to the UI thread.
     */
    public class JsBridge {

        @JavascriptInterface
        public void closeWebView() {
            ZApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWebGuide(false, null);
                }
            });

        }
    }

    /**
     * 展示web页面
     */
    private void showWebGuide(boolean show, String url) {
        // Showing makes allLayout INVISIBLE, which keeps its space, and loads the URL. Hiding only
        // swaps visibility back and leaves the page loaded.
        if (show) {
            allLayout.setVisibility(INVISIBLE);
            webLayout.setVisibility(VISIBLE);
            tipWebView.loadUrl(url);
        } else {
            allLayout.setVisibility(VISIBLE);
            webLayout.setVisibility(GONE);
        }
    }

    /**
     * 分离或者合并
     */
    private void toggleExpanded() {
        // Collapsing hides the main layout and seek bars and turns the close image from 0 to 180
        // degrees over 300 ms; expanding reverses both. setFillAfter keeps the image at its final
        // angle.
        this.collapsed = !collapsed;
        if (collapsed) {
            mainLayout.setVisibility(INVISIBLE);
            seekBarContainer.setVisibility(INVISIBLE);
            RotateAnimation rotateAnim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(300);
            rotateAnim.setFillAfter(true);
            closeImage.startAnimation(rotateAnim);
        } else {
            mainLayout.setVisibility(VISIBLE);
            seekBarContainer.setVisibility(VISIBLE);
            RotateAnimation rotateAnim = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(300);
            rotateAnim.setFillAfter(true);
            closeImage.startAnimation(rotateAnim);
        }

    }

    @Override
    public void onClick(View view) {
        // Cases that share an action group their ids and then compare the view reference to choose
        // between them.
        switch (view.getId()) {
            case R.id.all:
                hideDescribe();
                break;
            case R.id.bottom_set:
            case R.id.left_set:
            case R.id.right_set:
            case R.id.up_set:
                // Tapping a label only records which direction the next key press will fill; no
                // key name changes here.
                if (view == bottomKeyText) {
                    selectedKeyIndex = 2;
                } else if (view == upKeyText) {
                    selectedKeyIndex = 1;
                } else if (view == leftKeyText) {
                    selectedKeyIndex = 3;
                } else if (view == rightKeyText) {
                    selectedKeyIndex = 4;
                }
                updateKeySelection();
                break;
            // Only notifies the listener; this view neither hides nor removes itself.
            case R.id.btn_close:
                if (clickListener != null) {
                    clickListener.onClose();
                }
                break;
            case R.id.keyboard_dir_size_add:
            case R.id.keyboard_dir_size_min:
                if (view == sizeAddText) {
                    setSize(true);
                } else if (view == sizeMinText) {
                    setSize(false);
                }

                break;
            case R.id.move_speed_add:
            case R.id.move_speed_min:
                if (view == moveSpeedAddText){
                    setMoveSpeedSeekBar(true);
                }else if (view == moveSpeedMinText){
                    setMoveSpeedSeekBar(false);
                }

                break;

            // Opens the guide page in the embedded WebView and hides the settings until the guide
            // is closed.
            case R.id.tip:
                showWebGuide(true, "http://web.gamepad-guide.example/app/app.html#/guide");
                break;
            case R.id.dialog_close:
                toggleExpanded();
                break;
            // A new OrientationKey is built from the current labels, bars and switch on every tap.
            case R.id.dialog_ok:
                if (clickListener != null) {
                    clickListener.onSave(collectKeySettings());
                }
                break;
            default:
                break;
        }
    }

    /**
     * All four labels go back to the normal background and dark text, and then the one matching
     * selectedKeyIndex is highlighted; with index 0 none is.
     */
    private void updateKeySelection() {
        bottomKeyText.setBackgroundResource(R.drawable.keyboard_keyset_bg);
        upKeyText.setBackgroundResource(R.drawable.keyboard_keyset_bg);
        leftKeyText.setBackgroundResource(R.drawable.keyboard_keyset_bg);
        rightKeyText.setBackgroundResource(R.drawable.keyboard_keyset_bg);
        bottomKeyText.setTextColor(getResources().getColor(R.color.dir_dark));
        upKeyText.setTextColor(getResources().getColor(R.color.dir_dark));
        leftKeyText.setTextColor(getResources().getColor(R.color.dir_dark));
        rightKeyText.setTextColor(getResources().getColor(R.color.dir_dark));
        switch (selectedKeyIndex) {
            case 1:
                upKeyText.setTextColor(getResources().getColor(R.color.cl_while));
                upKeyText.setBackgroundResource(R.drawable.keyboard_keyset_select_bg);
                break;
            case 2:
                bottomKeyText.setTextColor(getResources().getColor(R.color.cl_while));
                bottomKeyText.setBackgroundResource(R.drawable.keyboard_keyset_select_bg);
                break;
            case 3:
                leftKeyText.setTextColor(getResources().getColor(R.color.cl_while));
                leftKeyText.setBackgroundResource(R.drawable.keyboard_keyset_select_bg);
                break;
            case 4:
                rightKeyText.setTextColor(getResources().getColor(R.color.cl_while));
                rightKeyText.setBackgroundResource(R.drawable.keyboard_keyset_select_bg);
                break;

        }
    }

    /**
     * 调用此方法改变移到速度 add true +
     */
    private void setMoveSpeedSeekBar(boolean add) {
        // Steps by 1 and clamps to 10 to 100. At 100, adding gives 101, which is set as 100.
        // moveSpeed itself changes only through the bar's listener.
        if (add) {
            float ad = moveSpeedSeekBar.getProgress() + 1;
            moveSpeedSeekBar.setProgress(ad > 100 ? 100 : ad);
        } else {
            float mid = moveSpeedSeekBar.getProgress() - 1;
            moveSpeedSeekBar.setProgress(mid < 10 ? 10 : mid);
        }
        moveSpeedValueText.setText(moveSpeedSeekBar.getProgress() + "");
    }

    /**
     * 调用此方法改变摇杆范围(add = true) or+
     *
     * @param add true为++,false为--
     */
    private void setSize(boolean add) {
        // Steps by 1 and clamps to 100 to 500. At 100, subtracting gives 99, which is set as 100.
        // radiusSize and the ring change only through the bar's listener.
        if (add) {
            float ad = sizeSeekBar.getProgress() + 1;

            sizeSeekBar.setProgress(ad > 500 ? 500 : ad);
        } else {
            float mid = sizeSeekBar.getProgress() - 1;

            sizeSeekBar.setProgress(mid < 100 ? 100 : mid);
        }
        sizeValueText.setText(sizeSeekBar.getProgress() + "");
    }

    /**
     * Called from a tap on the outer container and hides the description block.
     */
    private void hideDescribe() {
        describeLayout.setVisibility(GONE);
    }


    /**
     * 收集所有键位信息
     */
    private KeyMappingData.OrientationKey collectKeySettings() {
        // The four direction names come from the visible labels, turned back into key names by
        // KeyNameUtils2.toKeyName, so the labels are the source of truth. The local variable hides
        // the field of the same name.
        KeyMappingData.OrientationKey orientationKey = new KeyMappingData.OrientationKey();
        orientationKey.setShowKeyBtn(keyButtonSwitch.isChecked());
        orientationKey.setKeyName(keyName);
        orientationKey.setRadiusSize(radiusSize);
        orientationKey.setMoveSpeed(moveSpeed);
        orientationKey.setLeftKeyName(KeyNameUtils2.toKeyName(leftKeyText.getText().toString()));
        orientationKey.setRightKeyName(KeyNameUtils2.toKeyName(rightKeyText.getText().toString()));
        orientationKey.setTopKeyName(KeyNameUtils2.toKeyName(upKeyText.getText().toString()));
        orientationKey.setBottomKeyName(KeyNameUtils2.toKeyName(bottomKeyText.getText().toString()));
        return orientationKey;

    }

    /**
     * Otto delivers this only while the view is attached, between onAttachedToWindow and
     * onDetachedFromWindow. A press passes through the device-mode check, keyCode 9005 and
     * non-zero actions, an unmapped code, the reserved list and the used list before any label
     * changes.
     */
    @com.squareup.otto.Subscribe
    public void setMouseMoveKey(RockerEvent rockerEvent) {
        if (DeviceUtils.isTargetDevice() && DeviceUtils.isRestrictedMode()) {
            return;
        }
        if (rockerEvent != null) {
            // getGamepadBean() must return non-null, or this throws.
            int keyCode = rockerEvent.getGamepadBean().getKeyCode();
            if (keyCode == 9005 || rockerEvent.getGamepadBean().getAction() != 0) {
                return;
            }
            String keyName = KeyboardTemptateAdapterView.keyCodeToName.get(keyCode);
            if (TextUtils.isEmpty(keyName)) {
                return;
            }
            // Reserved names are checked first, so a name in both lists shows not_set_key. Each
            // refusal shows a short message and leaves the labels unchanged.
            if (reservedKeyNames.contains(keyName)) {
                showToast(ResourceUtils.getString(R.string.not_set_key));
                return;
            } else if (usedKeyNames.contains(keyName)) {
                showToast(ResourceUtils.getString(R.string.has_use_key));
                return;
            }

            String displayName = KeyNameUtils2.toDisplayName(keyName);
            switch (selectedKeyIndex) {
                case 1:
                    // The old name is worked out from the label text and dropped from usedKeyNames
                    // before the new one is added. It can then be taken by another direction, and
                    // pressing the same key again for this direction is refused as used.
                    usedKeyNames.remove(KeyNameUtils2.toKeyName(upKeyText.getText().toString()));
                    upKeyText.setText(displayName);
                    usedKeyNames.add(keyName);
                    break;
                case 2:
                    usedKeyNames.remove(KeyNameUtils2.toKeyName(bottomKeyText.getText().toString()));
                    bottomKeyText.setText(displayName);
                    usedKeyNames.add(keyName);
                    break;
                case 3:
                    usedKeyNames.remove(KeyNameUtils2.toKeyName(leftKeyText.getText().toString()));
                    leftKeyText.setText(displayName);
                    usedKeyNames.add(keyName);
                    break;
                case 4:
                    usedKeyNames.remove(KeyNameUtils2.toKeyName(rightKeyText.getText().toString()));
                    rightKeyText.setText(displayName);
                    usedKeyNames.add(keyName);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Shows the message and hides it 1500 ms later through a runnable posted on this view.
     */
    private void showToast(String content) {
        toastText.setText(content + "");
        toastText.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                toastText.setVisibility(GONE);
            }
        }, 1500);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters from the bus and clears the static back handler on whichever adapter view
        // got one, so that adapter view no longer holds this instance.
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
        // Registers on the bus and reinstalls the back handler that initView created, so a view
        // that is detached and attached again works as before.
        super.onAttachedToWindow();
        BusProvider.register(this);
        if (backClickListener != null) {
            KeyAdapterView.setOnBackClickListener(backClickListener);
        }
        if (backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(backCallback);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Running animations and pending fade-ins are cancelled first, so quick toggling does not
        // let an old delayed runnable show the wrong label. Checked fades hideText in after 100 ms
        // and sets showText GONE at once; unchecked does the mirror.
        hideText.clearAnimation();
        showText.clearAnimation();
        hideText.removeCallbacks(pendingHideTextShow);
        showText.removeCallbacks(pendingShowTextShow);
        if (isChecked) {

            if (hideText.getVisibility() == View.GONE) {
                hideText.postDelayed(pendingHideTextShow = new Runnable() {
                    @Override
                    public void run() {
                        hideText.setVisibility(View.VISIBLE);
                        ViewCompat.animate(hideText).alpha(1).withLayer().setListener(null).setDuration(200).start();
                    }
                }, 100);
            }
            if (showText.getVisibility() == View.VISIBLE) {
                ViewCompat.animate(showText).alpha(0).withLayer().setListener(null).setDuration(100).start();
                showText.setVisibility(View.GONE);
            }


        } else {
            if (hideText.getVisibility() == View.VISIBLE) {
                ViewCompat.animate(hideText).alpha(0).withLayer().setListener(null).setDuration(100).start();
                hideText.setVisibility(View.GONE);
            }


            if (showText.getVisibility() == View.GONE) {
                showText.postDelayed(pendingShowTextShow = new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(showText).alpha(1).withLayer().setListener(null).setDuration(200).start();
                        showText.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        }
    }

    /**
     * onClose comes from the close button, onRadiusChanged from every size bar change, and onSave
     * from OK with a freshly built mapping.
     */
    public interface KeySettingListener {
        void onClose();

        void onRadiusChanged(int radius);

        void onSave(KeyMappingData.OrientationKey orientationKey);
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {


            }
        }
    }

}
