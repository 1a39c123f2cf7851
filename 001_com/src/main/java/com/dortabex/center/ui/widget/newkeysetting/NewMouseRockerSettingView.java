/*
 * Shows an editor panel for a mouse rocker mapping. It draws a ring and the key bitmap around a
 * given centre point, lets the user tune trigger radius and mouse speed with two seek bars and
 * plus/minus buttons, and flips a show/hide label pair from a switch. It can also open a help page
 * in an embedded WebView. Construction stores its arguments and then inflates and wires views in a
 * fixed order. The fields radiusSize and mouseSpeed carry the current values from the seek bar
 * listeners to buildRocker, and results leave through KeySettingListener.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.KeyTemptateAdapterView;
import com.dortabex.center.ui.widget.NoScrollView;
import com.dortabex.center.ui.widget.RingView;
import com.dortabex.center.ui.widget.SwitchButton;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;

public class NewMouseRockerSettingView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private FrameLayout addLayout; // 添加圆环的容器
    private RelativeLayout rootLayout, tipLayout, keyImgLayout, allLayout, webLayout, describeLayout, mainLayout;
    private BubbleSeekBar sizeSeekBar, moveSpeedSeekBar;
    private TextView describeText, sizeAdd, sizeMinus, moveSpeedAdd, moveSpeedMinus, sizeText, moveSpeedText, okText, toastContent, hideText, showText;
    private ImageView closeImage, keyImage, rockerImage, keyClickImage;
    private KeySettingListener keySettingListener;
    private WebView tipWebView;
    private ProgressBar tipProgress;
    /**
     * Written by loadRockerSettings and by the speed bar's progress listener, then read by
     * buildRocker when the user confirms.
     */
    private int mouseSpeed = 50; // 鼠标速度
    /**
     * Also set from the size bar listener; loading raises stored values below 100 to 100, and
     * initView applies the final value to the ring.
     */
    private int radiusSize = 250; // 摇杆触发范围
    public SwitchButton switchButton;
    private RingView ringView;
    private Bitmap bitmap;
    /**
     * Settings to preload into the controls; when null the defaults above and the bars' initial
     * progress stay in place.
     */
    private KeyMappingData.MouseRocker mouseRocker;
    private String name;
    /**
     * Float coordinates from the constructor truncated to int; both the ring and the rocker image
     * are centred on this point inside addLayout.
     */
    private int centerX;
    private int centerY;
    /**
     * When true, the edit listeners and the OK button are never enabled, and both seek bars are
     * locked after loading.
     */
    private boolean readOnly;
    private View openView;
    private View closeView;
    private View buttonLayout;
    private NoScrollView noScrollView;
    /**
     * Created only when AppState.isLoadingMore is false; it is registered again on attach and
     * cleared on detach, so back presses reach this view only while it is in a window.
     */
    private KeyTemptateAdapterView.ActionCallback backCallback;
    /**
     * Delayed label reveals from onCheckedChanged, kept so the next toggle can cancel them before
     * they run.
     */
    private Runnable pendingHideTextShow, pendingShowTextShow;

    public void setKeySettingOnclickListener(KeySettingListener keySettingListener) {
        this.keySettingListener = keySettingListener;
    }

    public NewMouseRockerSettingView(@NonNull Context context, String name, Bitmap bitmap, KeyMappingData.MouseRocker mouseRocker, float x, float y, boolean readOnly) {
        this(context, null, name, bitmap, mouseRocker, x, y, readOnly);
    }

    public NewMouseRockerSettingView(@NonNull Context context, @Nullable AttributeSet attrs, String name, Bitmap bitmap, KeyMappingData.MouseRocker mouseRocker, float x, float y, boolean readOnly) {
        this(context, attrs, 0, name, bitmap, mouseRocker, x, y, readOnly);
    }


    /**
     * The fields must be assigned before initView, because findViews reads readOnly and bitmap,
     * and initRingView reads the centre.
     */
    public NewMouseRockerSettingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, String name, Bitmap bitmap, KeyMappingData.MouseRocker mouseRocker, float x, float y, boolean readOnly) {
        super(context, attrs, defStyleAttr);
        this.readOnly = readOnly;
        this.centerX = (int) x;
        this.centerY = (int) y;
        this.name = name;
        this.bitmap = bitmap;
        this.mouseRocker = mouseRocker;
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
     * The order matters: views must be found before initRingView adds into addLayout. Listeners
     * are attached before saved values are loaded, and the read-only lock comes last so the loaded
     * values still show.
     */
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_mouse_rocker_dialog, this);
        findViews();
        initRingView();
        initSeekBarEvent();
        handler = new MessageHandler();
        loadRockerSettings();
        if (readOnly) {
            sizeSeekBar.setMove(false);
            moveSpeedSeekBar.setMove(false);
        }

        // Replaces the fixed width of 100 set in initRingView with the loaded or default radius.
        if (ringView != null) ringView.setRingWidth(radiusSize);
    }

    private MessageHandler handler;

    private void initSeekBarEvent() {
        moveSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onTouchUp(int i, float v) {

            }

            @Override
            public void onProgressChanged(int i, float v) {
                // The stored speed comes from the callback value, while the label shows the bar's
                // own progress.
                mouseSpeed = i;
                moveSpeedText.setText(moveSpeedSeekBar.getProgress() + "");
            }

            @Override
            public void onProgressSettled(int i, float v) {

            }
        });

        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                // The radius is pushed to the local ring and to the listener on every change, so
                // the host can follow the drag live.
                radiusSize = i;

                if (ringView != null) ringView.setRingWidth(i);
                if (keySettingListener != null) keySettingListener.onRadiusChanged(i);

                sizeText.setText(sizeSeekBar.getProgress() + "");
            }

            @Override
            public void onTouchUp(int i, float v) {

            }

            @Override
            public void onProgressSettled(int i, float v) {

            }
        });
    }

    private void loadRockerSettings() {
        // If any getter or setter throws, the trace is printed and the fields keep whatever was
        // assigned before the failure.
        try {
            if (mouseRocker != null) {
                switchButton.setChecked(mouseRocker.isShowKeyBtn());
                radiusSize = mouseRocker.getRadiusSize();
                // For example, a saved radius of 80 is loaded as 100.
                if (radiusSize < 100) radiusSize = 100;
                sizeSeekBar.setProgress(radiusSize);
                mouseSpeed = mouseRocker.getMouseSpeed();
                // For example, a saved speed of 0 is loaded as 1.
                if (mouseSpeed < 1) mouseSpeed = 1;
                moveSpeedSeekBar.setProgress(mouseSpeed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        hideText = (TextView) findViewById(R.id.tv_hide);
        showText = (TextView) findViewById(R.id.tv_show);
        // The listener is attached before the initial setChecked(false), and the visible show
        // label matches the unchecked state.
        switchButton.setOnCheckedChangeListener(this);
        switchButton.setChecked(false);
        showText.setVisibility(VISIBLE);
        noScrollView = (NoScrollView) findViewById(R.id.no_scroll_view);
        keyClickImage = (ImageView) findViewById(R.id.key_click_imgs);
        tipWebView = (WebView) findViewById(R.id.tip_webViews);
        webLayout = (RelativeLayout) findViewById(R.id.web_layouts);
        tipProgress = (ProgressBar) findViewById(R.id.tip_progresss);
        // This must run after tipWebView and tipProgress are found, since the WebView client and
        // back callback use them.
        initWebView();
        sizeText = (TextView) findViewById(R.id.size_tv);
        moveSpeedText = (TextView) findViewById(R.id.move_speed_tv);
        moveSpeedMinus = (TextView) findViewById(R.id.move_speed_min);
        moveSpeedAdd = (TextView) findViewById(R.id.move_speed_add);
        sizeMinus = (TextView) findViewById(R.id.size_min);
        sizeAdd = (TextView) findViewById(R.id.size_add);
        moveSpeedSeekBar = (BubbleSeekBar) findViewById(R.id.move_speed_seekbar);
        moveSpeedSeekBar.setIsShowBubbleView(false);
        sizeSeekBar = (BubbleSeekBar) findViewById(R.id.size_seekbar);
        sizeSeekBar.setIsShowBubbleView(false);
        addLayout = (FrameLayout) findViewById(R.id.add_layout);
        keyImgLayout = (RelativeLayout) findViewById(R.id.key_img_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.all);
        describeText = (TextView) findViewById(R.id.describe_tv);
        allLayout = (RelativeLayout) findViewById(R.id.all_layout);
        describeLayout = (RelativeLayout) findViewById(R.id.describe_layout);
        keyImage = (ImageView) findViewById(R.id.key_img);
        tipLayout = (RelativeLayout) findViewById(R.id.tip);
        // Help stays reachable in read-only mode because this listener is attached outside the
        // readOnly check.
        tipLayout.setOnClickListener(this);
        closeImage = (ImageView) findViewById(R.id.dialog_close);
        okText = (TextView) findViewById(R.id.dialog_ok);
        // Kept hidden until the editable branch below reveals it.
        okText.setVisibility(INVISIBLE);
        toastContent = (TextView) findViewById(R.id.toast_content);

        // 只读模式下不响应编辑操作
        if (!readOnly) {
            okText.setVisibility(VISIBLE);
            okText.setOnClickListener(this);
            tipLayout.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
            moveSpeedMinus.setOnClickListener(this);
            moveSpeedAdd.setOnClickListener(this);
            sizeMinus.setOnClickListener(this);
            sizeAdd.setOnClickListener(this);
        }
        // Closing works in both modes.
        closeImage.setOnClickListener(this);

        keyImage.setImageBitmap(bitmap);

        // The labels start from the bars' initial progress; later changes refresh them through the
        // listeners and the step methods.
        moveSpeedText.setText(moveSpeedSeekBar.getProgress() + "");
        sizeText.setText(sizeSeekBar.getProgress() + "");
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        buttonLayout = findViewById(R.id.button_layout);
        closeView = (View) ViewFinder.findViewAndSetClick(this, R.id.close_view, this);
        openView = (View) ViewFinder.findViewAndSetClick(this, R.id.open_view, this);
    }


    private void initWebView() {
        WebSettings settings = tipWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        // The page can call JsBridge.closeWebView through the JavaScript object named
        // "JsOperation".
        tipWebView.addJavascriptInterface(new JsBridge(), "JsOperation");//添加js监听，这样html就能调用客户端
        tipWebView.setWebChromeClient(new WebChromeClient());
        // Any failure while setting the mixed-content mode is swallowed, and the WebView keeps its
        // default.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The method only exists from API 21, hence the version check.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable e) {
        }

        // The spinner shows while a page loads and hides when it finishes. Returning false keeps
        // link navigation inside this WebView.
        tipWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                tipProgress.setVisibility(VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tipProgress.setVisibility(GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        // Back first steps through the WebView history; with no history left it closes the help
        // page and restores the settings.
        if (!AppState.isLoadingMore) {
            backCallback = new KeyTemptateAdapterView.ActionCallback() {
                @Override
                public void onAction() {
                    if (tipWebView.canGoBack()) {
                        tipWebView.goBack();
                    } else {
                        showWebPage(false, null);
                    }
                }
            };
            KeyTemptateAdapterView.setOnBackClickListener(backCallback);
        }
    }


    /**
     * Showing uses INVISIBLE for the settings so they keep their layout space under the web layer;
     * hiding makes the rocker image visible again.
     */
    private void showWebPage(boolean show, String url) {
        if (show) {
            allLayout.setVisibility(INVISIBLE);
            webLayout.setVisibility(VISIBLE);
            tipWebView.loadUrl(url);
        } else {
            allLayout.setVisibility(VISIBLE);
            webLayout.setVisibility(GONE);
            rockerImage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The ring is added first and the rocker image after it, so the image is drawn on top of the
     * ring.
     */
    private void initRingView() {
        rockerImage = new ImageView(getContext());
        ringView = new RingView(getContext(), centerX, centerY);
        ringView.setRingWidth(100);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addLayout.addView(ringView, params);
        ringView.setRingWidth(100);
        // The image is a square 20 pixels narrower than the bitmap, offset by half its side from
        // the centre. For example, a 120-pixel bitmap at centre (400,300) gives a 100-pixel square
        // with its left and top margins at 350 and 250.
        if (bitmap != null) {
            rockerImage.setImageBitmap(bitmap);
            int width = bitmap.getWidth() - 20;
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, width);
            params1.setMargins(centerX - width / 2, centerY - width / 2, centerX + width / 2, centerY + width / 2);
            addLayout.addView(rockerImage, params1);
        }
    }

    @SuppressLint("JavascriptInterface")
    public class JsBridge {
        @JavascriptInterface
        public void closeWebView() {  //WebView和js交互让WebView隐藏掉
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showWebPage(false, null);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. In read-only mode only the tip, close, close_view and open_view
        // views can reach here, since the other listeners are never set.
        switch (v.getId()) {
            case R.id.tip:
                showWebPage(true, "http://web.gamepad-help.example/app/app.html#/guide");
                break;
            case R.id.dialog_ok:
                // A fresh rocker is built from the current switch, radius and speed values; the
                // object passed to the constructor is not modified.
                if (keySettingListener != null)
                    keySettingListener.onConfirm(buildRocker());
                break;
            case R.id.all:
                // Tapping the root area dismisses the description panel.
                hideDescribe();
                break;
            case R.id.move_speed_add:
                setMoveSpeedSeekbar(true);
                break;
            case R.id.move_speed_min:
                setMoveSpeedSeekbar(false);
                break;
            case R.id.size_add:
                setSeekBarSize(true);
                break;
            case R.id.size_min:
                setSeekBarSize(false);
                break;
            case R.id.dialog_close:
                if (keySettingListener != null) keySettingListener.onCloseClick();
                break;
            case R.id.close_view://隐藏设置面板
                setButtonLayoutVisible(false);
                break;
            case R.id.open_view://显示设置面板
                setButtonLayoutVisible(true);
                break;
        }
    }


    /**
     * Each press steps the bar by one, clamped to 100 to 1000. For example, 1000 plus one is
     * clamped back to 1000, and 100 minus one stays 100.
     */
    private void setSeekBarSize(boolean isAdd) {
        if (isAdd) {
            float size = sizeSeekBar.getProgress() + 1;
            sizeSeekBar.setProgress(size > 1000 ? 1000 : size);
        } else {
            float size = sizeSeekBar.getProgress() - 1;
            sizeSeekBar.setProgress(size < 100 ? 100 : size);
        }
        // The label is refreshed here directly rather than relying on the progress listener.
        sizeText.setText(sizeSeekBar.getProgress() + "");
    }

    /**
     * Same as the size step, but clamped to 1 to 100. For example, 1 minus one gives 0, which is
     * raised to 1.
     */
    private void setMoveSpeedSeekbar(boolean isAdd) {
        if (isAdd) {
            float speed = moveSpeedSeekBar.getProgress() + 1;
            moveSpeedSeekBar.setProgress(speed > 100 ? 100 : speed);
        } else {
            float speed = moveSpeedSeekBar.getProgress() - 1;
            moveSpeedSeekBar.setProgress(speed < 1 ? 1 : speed);
        }
        moveSpeedText.setText(moveSpeedSeekBar.getProgress() + "");
    }


    private void hideDescribe() {
        describeLayout.setVisibility(GONE);
    }


    /**
     * Copies only the show-key flag, radius and speed into a new MouseRocker on each call.
     */
    private KeyMappingData.MouseRocker buildRocker() {
        KeyMappingData.MouseRocker mouseRocker = new KeyMappingData.MouseRocker();
        mouseRocker.setShowKeyBtn(switchButton.isChecked());
        mouseRocker.setRadiusSize(radiusSize);
        mouseRocker.setMouseSpeed(mouseSpeed);
        return mouseRocker;
    }


    /**
     * Unregisters from the bus and drops the shared back listener only if this view had installed
     * one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
        if (backCallback != null) KeyTemptateAdapterView.setOnBackClickListener(null);
    }

    /**
     * Re-registering on attach lets a view that is removed and re-added take back presses and bus
     * events again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
        if (backCallback != null) KeyTemptateAdapterView.setOnBackClickListener(backCallback);
    }

    /**
     * Pending reveals and running animations are cancelled first, so a quick double toggle cannot
     * let a stale delayed reveal show the wrong label.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hideText.clearAnimation();
        showText.clearAnimation();
        hideText.removeCallbacks(pendingHideTextShow);
        showText.removeCallbacks(pendingShowTextShow);
        if (isChecked) {
            // Checked: the hide label is revealed after 100 ms and faded in over 200 ms, while the
            // show label is faded and removed.
            if (hideText.getVisibility() == GONE) {
                hideText.postDelayed(pendingHideTextShow = new Runnable() {
                    @Override
                    public void run() {
                        hideText.setVisibility(VISIBLE);
                        ViewCompat.animate(hideText)
                                .alpha(1f)
                                .withLayer()
                                .setListener(null)
                                .setDuration(200)
                                .start();
                    }
                }, 100);
            }
            if (showText.getVisibility() == VISIBLE) {
                ViewCompat.animate(showText)
                        .alpha(0f)
                        .withLayer()
                        .setListener(null)
                        .setDuration(100)
                        .start();
                showText.setVisibility(GONE);
            }
        } else {
            // Unchecked mirrors the checked branch: the hide label goes and the show label fades
            // back in after the same 100 ms delay.
            if (hideText.getVisibility() == VISIBLE) {
                ViewCompat.animate(hideText)
                        .alpha(0f)
                        .withLayer()
                        .setListener(null)
                        .setDuration(100)
                        .start();
                hideText.setVisibility(GONE);
            }
            if (showText.getVisibility() == GONE) {
                showText.postDelayed(pendingShowTextShow = new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(showText)
                                .alpha(1f)
                                .withLayer()
                                .setListener(null)
                                .setDuration(200)
                                .start();
                        showText.setVisibility(VISIBLE);
                    }
                }, 100);

            }
        }
    }


    /**
     * Hiding leaves only openView on screen. INVISIBLE keeps the panel's layout space, so showing
     * it again does not shift other views.
     */
    private void setButtonLayoutVisible(boolean isShow) {
        if (isShow) {
            openView.setVisibility(GONE);
            mainLayout.setVisibility(VISIBLE);
            buttonLayout.setVisibility(VISIBLE);
        } else {
            openView.setVisibility(VISIBLE);
            mainLayout.setVisibility(INVISIBLE);
            buttonLayout.setVisibility(INVISIBLE);
        }
    }


    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    }


    public interface KeySettingListener {

        /**
         * Called on every size bar progress change with the new radius.
         */
        void onRadiusChanged(int radius);

        /**
         * Receives the object built by buildRocker when OK is tapped.
         */
        void onConfirm(KeyMappingData.MouseRocker rocker);

        /**
         * Called from the close icon, which stays active in read-only mode.
         */
        void onCloseClick();
    }
}
