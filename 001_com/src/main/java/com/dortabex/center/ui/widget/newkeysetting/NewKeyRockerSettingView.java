package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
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
import android.widget.ScrollView;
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
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.widget.InterceptFrameLayout;
import com.dortabex.center.ui.widget.KeyTemptateAdapterView;
import com.dortabex.center.ui.widget.SwitchButton;
import com.dortabex.center.ui.widget.TextureVideoView;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.StringHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NewKeyRockerSettingView extends FrameLayout implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

    private ImageView keyImage;

    private TextView toastTextView;

    private ImageView rockerFuImg;

    private RelativeLayout rockerLayout;

    private RelativeLayout screenTab;

    private RelativeLayout reboundLayout;

    private RelativeLayout separateLayout;

    private ImageView rockerBackImage;

    private LinearLayout rockerFuhe;

    private ImageView slideContinuImg;

    private TextView reboundTextView;

    private TextView screenTextView;

    private TextView rocketTextView;

    private TextView separateTextView;

    private TextView dialogOk;

    private LinearLayout rockerBackLayout;

    private InterceptFrameLayout addDirectionLayout;

    private ImageView allDirectionImg;

    private RelativeLayout allDirectionLayout;

    private ImageView updownDirectionImg;

    private RelativeLayout updownDirectionLayout;

    private RelativeLayout leftrightDirectionLayout;

    private ImageView leftrightDirectionImg;

    private LinearLayout switchLayout;

    private Button setSensButton;

    private View buttonLayout;

    private LinearLayout setSensLayout;

    private TextView setTipsTextView;

    private  TextView setSensKeyTextView;

    private  TextView switchKeyTextView;

    private RelativeLayout switchKeyLayout;

    private TextView showTextView;

    public SwitchButton switchButton;

    private TextView hideTextView;

    private TextView boundaryValue;

    private TextView boundaryAdd;

    private TextView boundaryMin;

    private TextView rockerSizeValue;

    private TextView rockerSizeAdd;

    private TextView rockerSizeMin;

    private TextView reboundSizeValue;

    private TextView reboundSizeMin;

    private TextView reboundSizeAdd;

    private TextView reboundSensitivityValue;

    private TextView reboundSensitivityMin;
    private TextView reboundSensitivityValue2;

    private TextView reboundSensitivityAdd;

    private TextView reboundSensitivityMin2;
    private TextView reboundSensitivityAdd2;

    private TextView timeSensitivityValue;

    private BubbleSeekBar timeSensitivitySeekBar;
    private BubbleSeekBar timeSensitivitySeekBar2;

    private TextView timeSensitivityMin;

    private TextView timeSensitivityAdd;
    private TextView timeSensitivityValue2;

    private TextView timeSensitivityMin2;
    private TextView timeSensitivityAdd2;

    private ScrollView separateScrollView;

    private ScrollView rocketScrollView;

    private ScrollView screenScrollView;

    private ScrollView boundaryScrollView;

    private TextureVideoView rockerVideo;

    private TextureVideoView screenVideo;

    private TextureVideoView boundaryVideo;

    private TextureVideoView separateVideo;

    private BubbleSeekBar reboundSizeSeekBar;

    private BubbleSeekBar reboundSensitivitySeekBar;

    private BubbleSeekBar rockerSensitivitySeekBar;

    private BubbleSeekBar rockerSizeSeekBar;

    private BubbleSeekBar boundarySeekBar;

    private TextView describesTextView;

    private RelativeLayout allsLayout;

    private ImageView tipsImage;

    private ImageView reboundPositiveImage;

    private ImageView reboundNegativeImage;

    private ImageView rocketPositiveImage;

    private ImageView rocketNegativeImage;

    private RelativeLayout rocketNegativeLayout;

    private RelativeLayout rocketPositiveLayout;

    private RelativeLayout reboundPositiveLayout;

    private RelativeLayout reboundNegativeLayout;

    private RelativeLayout rocketLayout;

    private RelativeLayout boundaryLayout;

    public boolean expanded = false;
    private int reboundState = 1;
    private int borderRelease = 0;

    private RelativeLayout screenLayout;

    // 摇杆方向
    private int rockerState = 1;
    private int rockerBackState;
    private int secondTime = 10;
    private int secondSens = 10;
    private int compositeState;
    private int rockerSize = 250;
    private int screenSize = 250;
    private int sensitivity = 10;
    private int boundarySize = 250;
    private int timeSensitivity = 10;
    private int rockerSensitivity;
    private RelativeLayout slideContinuLayout;
    private RelativeLayout allRockLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout describesLayout;

    // 3 摇杆, 4 滑屏, 5 边界, 6 分离; 0 未选择
    private int currentMode;

    private RelativeLayout sbContainer;

    private RelativeLayout sbContainerAlt;
    private RelativeLayout tpLayout;
    private int baseSize = 100;

    private View openView;
    private View closeView;

    private WebView tipWebView;

    private RelativeLayout webLayout;

    private KeyTemptateAdapterView.ActionCallback backCallback;

    private Runnable pendingHideTextShow, pendingShowTextShow;

    private void initKeyMap() {
        keyMap.put("A", "KEY_A");
        keyMap.put("B", "KEY_B");
        keyMap.put("X", "KEY_X");
        keyMap.put("Y", "KEY_Y");
        keyMap.put("LEFT", "KEY_LEFT");

        keyMap.put("RIGHT", "KEY_RIGHT");
        keyMap.put("UP", "KEY_UP");
        keyMap.put("DOWN", "KEY_DOWN");

        keyMap.put("LB", "KEY_L1");
        keyMap.put("LT", "KEY_L2");
        keyMap.put("RB", "KEY_R1");
        keyMap.put("RT", "KEY_R2");
        keyMap.put("BACK", "KEY_SELECT");

    }

    private String extraTag = "";
    private Map<String, String> keyMap = new HashMap<>();
    private ProgressBar tipProgress;

    public int direction = 1;

    private KeySettingListener keySettingListener;

    public void setKeySettingOnclickListener(KeySettingListener keySettingListener) {
        this.keySettingListener = keySettingListener;

        if (rocker != null && rocker.getRockerMode() == 6){
            applyRocker();
        }
    }

    public NewKeyRockerSettingView(Context context, String rockerType, Bitmap bitmap, KeyMappingData.Rocker rocker, boolean readOnly, String extraTag, float centerX, float centerY) {
        this(context, null, rockerType, bitmap, rocker, readOnly,extraTag,centerX,centerY);
    }

    public NewKeyRockerSettingView(Context context, AttributeSet attrs, String rockerType, Bitmap bitmap, KeyMappingData.Rocker rocker, boolean readOnly, String extraTag, float centerX, float centerY) {
        this(context, attrs, 0, rockerType, bitmap, rocker, readOnly, extraTag, centerX, centerY);
    }

    private int offsetX;
    private int offsetY;
    private KeyMappingData.Rocker rocker;
    private Bitmap bitmap;
    private String rockerType;
    private boolean readOnly;
    public NewKeyRockerSettingView(Context context, AttributeSet attrs, int defStyleAttr, String rockerType, Bitmap bitmap, KeyMappingData.Rocker rocker, boolean readOnly, String extraTag, float centerX, float centerY) {
        super(context, attrs, defStyleAttr);
        initKeyMap();
        this.readOnly = readOnly;

        this.offsetX = (int) centerX - 40;
        this.offsetY = (int) centerY - 40;

        this.rocker = rocker;
        this.bitmap = bitmap;
        this.rockerType = rockerType;
        this.extraTag = extraTag;
        initView();

    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_rocker_dialog, this);
        findViews();

        reboundSizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int actualProgress, float progress) {
                rockerSize = actualProgress;
                boundarySize = actualProgress;
                screenSize = actualProgress;
                if (keySettingListener != null) {
                    keySettingListener.onSizeChanged(actualProgress);
                }
                reboundSizeValue.setText("" + reboundSizeSeekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(int actualProgress, float progress) {

            }

            @Override
            public void onStopTrackingTouch(int actualProgress, float progress) {

            }
        });
        reboundSensitivitySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int actualProgress, float progress) {
                sensitivity = actualProgress;
                reboundSensitivityValue.setText("" + reboundSensitivitySeekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(int actualProgress,float progress) {

            }

            @Override
            public void onStopTrackingTouch(int actualProgress,float progress) {

            }
        });
        rockerSizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int actualProgress,float progress) {
                rockerSize = actualProgress;
                boundarySize = actualProgress;
                screenSize = actualProgress;
                if (keySettingListener != null) {
                    keySettingListener.onSizeChanged(actualProgress);
                }
                rockerSizeValue.setText("" + rockerSizeSeekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(int actualProgress,float progress) {

            }

            @Override
            public void onStopTrackingTouch(int actualProgress,float progress) {

            }
        });
        rockerSensitivitySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int actualProgress,float progress) {
                rockerSensitivity = actualProgress;
            }

            @Override
            public void onStartTrackingTouch(int actualProgress,float progress) {

            }

            @Override
            public void onStopTrackingTouch(int actualProgress,float progress) {

            }
        });
        boundarySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int actualProgress,float progress) {
                rockerSize = actualProgress;
                boundarySize = actualProgress;
                screenSize = actualProgress;
                if (keySettingListener != null) {
                    keySettingListener.onSizeChanged(actualProgress);
                }
                boundaryValue.setText("" + boundarySeekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(int actualProgress,float progress) {

            }

            @Override
            public void onStopTrackingTouch(int actualProgress,float progress) {

            }
        });
        timeSensitivitySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int actualProgress,float progress) {
                timeSensitivity = actualProgress;
                timeSensitivityValue.setText("" + timeSensitivitySeekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(int actualProgress,float progress) {

            }

            @Override
            public void onStopTrackingTouch(int actualProgress,float progress) {

            }
        });
        timeSensitivitySeekBar2.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int actualProgress,float progress) {
                secondTime = actualProgress;
                timeSensitivityValue2.setText("" + timeSensitivitySeekBar2.getProgress());
            }

            @Override
            public void onStartTrackingTouch(int actualProgress,float progress) {

            }

            @Override
            public void onStopTrackingTouch(int actualProgress,float progress) {

            }
        });
        reboundSensitivitySeekBar2.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int actualProgress,float progress) {
                secondSens = actualProgress;
                reboundSensitivityValue2.setText("" + reboundSensitivitySeekBar2.getProgress());
            }

            @Override
            public void onStartTrackingTouch(int actualProgress,float progress) {

            }

            @Override
            public void onStopTrackingTouch(int actualProgress,float progress) {

            }
        });

        applyRocker();

        if (reboundState == 1) {
            reboundSizeSeekBar.setThumbColor(R.color.cl_decs_9);
            reboundSizeSeekBar.setMove(false);
        }

    }

    private void findViews() {
        messageHandler = new MessageHandler();

        switchLayout = findViewById(R.id.qie_layout);
        addDirectionLayout = findViewById(R.id.add_direction_layout);
        allDirectionLayout = findViewById(R.id.all_direction);
        updownDirectionLayout = findViewById(R.id.updown_direction);
        leftrightDirectionLayout = findViewById(R.id.leftright_direction);
        allDirectionImg = findViewById(R.id.all_direction_img);
        updownDirectionImg = findViewById(R.id.updown_direction_img);
        leftrightDirectionImg = findViewById(R.id.leftright_direction_img);

        sbContainer = findViewById(R.id.rl_sb_container);
        mainLayout = findViewById(R.id.main_layout);
        slideContinuImg = findViewById(R.id.slide_continu_img);
        slideContinuLayout = findViewById(R.id.slide_continu);
        boundaryVideo = findViewById(R.id.bian_video);
        separateVideo = findViewById(R.id.fenli_video);
        screenVideo = findViewById(R.id.huaping_video);
        rockerVideo = findViewById(R.id.rocker_video);
        sbContainerAlt = findViewById(R.id.rl_sb_container);
        switchButton = findViewById(R.id.switch_button);
        hideTextView = findViewById(R.id.tv_hide);
        showTextView = findViewById(R.id.tv_show);
        switchButton.setOnCheckedChangeListener(this);
        if (rockerType.equals("ROCKET_L")) {
            switchButton.setChecked(false);
            showTextView.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_close).setOnClickListener(this);
        toastTextView = findViewById(R.id.toast_top2);
        setTipsTextView = findViewById(R.id.set_tips);
        switchKeyLayout = findViewById(R.id.switchKey_rl);
        setSensKeyTextView = findViewById(R.id.set_sens_key);
        switchKeyTextView = findViewById(R.id.switchKey_tv);
        setSensButton = findViewById(R.id.set_sens);
        setSensLayout = findViewById(R.id.set_sens_ll);
        separateScrollView = findViewById(R.id.fenli_sv);
        rocketScrollView = findViewById(R.id.rocket_sv);
        screenScrollView = findViewById(R.id.screen_sv);
        boundaryScrollView = findViewById(R.id.boundary_sv);
        rockerFuhe = findViewById(R.id.rocker_fuhe);
        rockerFuImg = findViewById(R.id.rocker_fu_img);
        tpLayout = findViewById(R.id.tp_layout);
        tipWebView = findViewById(R.id.tip_webView);
        webLayout = findViewById(R.id.web_layout);
        tipProgress = findViewById(R.id.tip_progress);
        allRockLayout = findViewById(R.id.all_rock_layout);
        e();

        timeSensitivityValue = findViewById(R.id.time_rocker_sensitivity_tv);
        timeSensitivityMin = findViewById(R.id.time_rocker_sensitivity_min);
        timeSensitivityAdd = findViewById(R.id.time_rocker_sensitivity_add);
        reboundSensitivityValue = findViewById(R.id.rebound_rocker_sensitivity_tv);
        reboundSensitivityMin = findViewById(R.id.rebound_rocker_sensitivity_min);
        reboundSensitivityAdd = findViewById(R.id.rebound_rocker_sensitivity_add);
        reboundSizeValue = findViewById(R.id.rebound_rocker_tv);
        reboundSizeMin = findViewById(R.id.rebound_rocker_min);
        reboundSizeAdd = findViewById(R.id.rebound_rocker_add);
        boundaryValue = findViewById(R.id.seek_bar_boundary_tv);
        boundaryAdd = findViewById(R.id.seek_bar_boundary_add);
        boundaryMin = findViewById(R.id.seek_bar_boundary_min);
        rockerSizeValue = findViewById(R.id.rocker_rocker_size_tv);
        rockerSizeAdd = findViewById(R.id.rocker_rocker_size_add);
        rockerSizeMin = findViewById(R.id.rocker_rocker_size_min);

        reboundSensitivityValue2 = findViewById(R.id.rebound_rocker_sensitivity_tv2);
        reboundSensitivityMin2 = findViewById(R.id.rebound_rocker_sensitivity_min2);
        reboundSensitivityAdd2 = findViewById(R.id.rebound_rocker_sensitivity_add2);
        timeSensitivityValue2 = findViewById(R.id.time_rocker_sensitivity_tv2);

        timeSensitivityMin2 = findViewById(R.id.time_rocker_sensitivity_min2);
        timeSensitivityAdd2 = findViewById(R.id.time_rocker_sensitivity_add2);

        timeSensitivitySeekBar2 = findViewById(R.id.time_rocker_sensitivity2);
        // 去掉 BubbleSeekBar 上的气泡显示
        timeSensitivitySeekBar2.setIsShowBubbleView(false);

        reboundSensitivitySeekBar2 = findViewById(R.id.rebound_rocker_sensitivity2);
        reboundSensitivitySeekBar2.setIsShowBubbleView(false);

        timeSensitivitySeekBar = findViewById(R.id.time_rocker_sensitivity);
        timeSensitivitySeekBar.setIsShowBubbleView(false);
        reboundSizeSeekBar = findViewById(R.id.rebound_rocker_size);
        reboundSizeSeekBar.setIsShowBubbleView(false);
        reboundSensitivitySeekBar = findViewById(R.id.rebound_rocker_sensitivity);
        reboundSensitivitySeekBar.setIsShowBubbleView(false);
        rockerSensitivitySeekBar = findViewById(R.id.rocker_rocker_sensitivity);
        rockerSensitivitySeekBar.setIsShowBubbleView(false);
        rockerSizeSeekBar = findViewById(R.id.rocker_rocker_size);
        rockerSizeSeekBar.setIsShowBubbleView(false);
        boundarySeekBar = findViewById(R.id.seek_bar_boundary);
        boundarySeekBar.setIsShowBubbleView(false);
        // The sizes' range, as the -/+ buttons keep it (100 to 1000).
        for (BubbleSeekBar sizeSeekBar : new BubbleSeekBar[] {reboundSizeSeekBar, rockerSizeSeekBar, boundarySeekBar}) {
            sizeSeekBar.setMin(100);
            sizeSeekBar.setMax(1000);
        }
        // Swipe's sensitivity and time start at 1, as their -/+ keep them, and open at the stick's values.
        for (BubbleSeekBar swipeSeekBar : new BubbleSeekBar[] {reboundSensitivitySeekBar, timeSensitivitySeekBar, reboundSensitivitySeekBar2, timeSensitivitySeekBar2}) {
            swipeSeekBar.setMin(1);
        }
        reboundSensitivitySeekBar.setProgress(sensitivity);
        timeSensitivitySeekBar.setProgress(timeSensitivity);
        reboundSensitivitySeekBar2.setProgress(secondSens);
        timeSensitivitySeekBar2.setProgress(secondTime);
        timeLayout = findViewById(R.id.time_layout);

        allsLayout = findViewById(R.id.alls);
        describesLayout = findViewById(R.id.describes_layout);
        describesTextView = findViewById(R.id.describes_tv);
        rockerLayout = findViewById(R.id.rocker);
        screenTab = findViewById(R.id.screen);
        reboundLayout = findViewById(R.id.rebound);
        separateLayout = findViewById(R.id.fenli_layout);
        rocketLayout = findViewById(R.id.rocket_layout);
        boundaryLayout = findViewById(R.id.boundary_layout);
        screenLayout = findViewById(R.id.screen_layout);

        keyImage = findViewById(R.id.img);
        tipsImage = findViewById(R.id.tips);
        dialogCloseImage = findViewById(R.id.dialog_close);
        reboundPositiveImage = findViewById(R.id.rebound_positive_img);
        reboundNegativeImage = findViewById(R.id.rebound_negative_img);
        reboundPositiveLayout = findViewById(R.id.rebound_positive);
        reboundNegativeLayout = findViewById(R.id.rebound_negative);
        rockerBackImage = findViewById(R.id.rocker_back_img);
        rocketPositiveImage = findViewById(R.id.rocket_positive_img);
        rocketNegativeImage = findViewById(R.id.rocket_negative_img);
        rocketNegativeLayout = findViewById(R.id.rocket_negative);
        rocketPositiveLayout = findViewById(R.id.rocket_positive);
        rockerBackLayout = findViewById(R.id.rocker_back);
        screenTextView = findViewById(R.id.screen_tv);
        separateTextView = findViewById(R.id.fenli_tv);
        rocketTextView = findViewById(R.id.rocket_tv);
        reboundTextView = findViewById(R.id.rebound_tv);
        dialogOk = (TextView) findViewById(R.id.dialog_ok);
        dialogOk.setVisibility(INVISIBLE);
        tipsImage.setVisibility(INVISIBLE);

        dialogOk.setVisibility(VISIBLE);
        dialogOk.setOnClickListener(this);

        if (!readOnly) {
            updownDirectionLayout.setOnClickListener(this);
            allDirectionLayout.setOnClickListener(this);
            leftrightDirectionLayout.setOnClickListener(this);
            separateLayout.setOnClickListener(this);
            slideContinuLayout.setOnClickListener(this);
            switchKeyLayout.setOnClickListener(this);
            setSensButton.setOnClickListener(this);
            rockerFuhe.setOnClickListener(this);
            tipsImage.setVisibility(VISIBLE);
            allsLayout.setOnClickListener(this);
            rockerBackLayout.setOnClickListener(this);
            screenTab.setOnClickListener(this);
            reboundLayout.setOnClickListener(this);
            rockerLayout.setOnClickListener(this);
            reboundPositiveLayout.setOnClickListener(this);
            reboundNegativeLayout.setOnClickListener(this);
            rocketNegativeLayout.setOnClickListener(this);
            rocketPositiveLayout.setOnClickListener(this);
            tipsImage.setOnClickListener(this);

            rockerSizeAdd.setOnClickListener(this);
            rockerSizeMin.setOnClickListener(this);
            boundaryMin.setOnClickListener(this);
            boundaryAdd.setOnClickListener(this);
            reboundSizeMin.setOnClickListener(this);
            reboundSizeAdd.setOnClickListener(this);
            reboundSensitivityMin.setOnClickListener(this);
            reboundSensitivityAdd.setOnClickListener(this);
            timeSensitivityMin.setOnClickListener(this);
            timeSensitivityAdd.setOnClickListener(this);
            timeSensitivityMin2.setOnClickListener(this);
            timeSensitivityAdd2.setOnClickListener(this);
            reboundSensitivityMin2.setOnClickListener(this);
            reboundSensitivityAdd2.setOnClickListener(this);

        }

        if (readOnly) {
            reboundSizeSeekBar.setMove(false);
            reboundSensitivitySeekBar.setMove(false);
            rockerSensitivitySeekBar.setMove(false);
            rockerSizeSeekBar.setMove(false);
            boundarySeekBar.setMove(false);
            timeSensitivitySeekBar.setMove(false);
        }

        dialogCloseImage.setOnClickListener(this);
        keyImage.setImageBitmap(bitmap);
        rockerSizeValue.setText("" + rockerSizeSeekBar.getProgress());
        reboundSizeValue.setText("" + reboundSizeSeekBar.getProgress());
        rockerSizeValue.setText("" + rockerSizeSeekBar.getProgress());
        boundaryValue.setText("" + boundarySeekBar.getProgress());
        reboundSensitivityValue.setText("" + reboundSensitivitySeekBar.getProgress());
        timeSensitivityValue.setText("" + timeSensitivitySeekBar.getProgress());
        reboundSensitivityValue2.setText("" + reboundSensitivitySeekBar.getProgress());
        timeSensitivityValue2.setText("" + timeSensitivitySeekBar.getProgress());
        timeLayout.setVisibility(View.VISIBLE);
        reboundSensitivitySeekBar2.setMove(false);
        timeSensitivitySeekBar2.setMove(false);
        timeSensitivitySeekBar2.setThumbColor(R.color.cl_decs_9);
        reboundSensitivitySeekBar2.setThumbColor(R.color.cl_decs_9);
        if (BluetoothDeviceUtils.isDirectionMode()) {
            switchLayout.setVisibility(View.GONE);
            reboundLayout.setVisibility(View.GONE);
        }

        if (!BluetoothDeviceUtils.isLowVersionK1W1()) {
            switchLayout.setVisibility(View.VISIBLE);
        }

        if (BluetoothDeviceUtils.isPcHandleDir()) {
            switchLayout.setVisibility(View.GONE);
            reboundLayout.setVisibility(View.GONE);
        }

        buttonLayout = findViewById(R.id.button_layout);
        closeView = (View) ViewFinder.findWithClick(this, R.id.close_view, this);
        openView = (View) ViewFinder.findWithClick(this, R.id.open_view, this);

        if (BluetoothDeviceUtils.isPcHandleDir()) {
            reboundSensitivitySeekBar.setMax(30);
        } else {
            reboundSensitivitySeekBar.setMax(50);
        }

        if (BluetoothDeviceUtils.isPcHandleDir()) {
            timeSensitivitySeekBar.setMax(30);
        } else {
            timeSensitivitySeekBar.setMax(50);
        }
    }

    private void loadRocker(KeyMappingData.Rocker rocker) {
        if (rockerType.equals("ROCKET_L")) {
            switchButton.setChecked(rocker.isShowKeyBtn());
            if (switchButton.isChecked()) {
                hideTextView.setVisibility(VISIBLE);
            } else {
                hideTextView.setVisibility(GONE);
            }
            if (switchButton.isChecked()) {
                showTextView.setVisibility(GONE);
            } else {
                showTextView.setVisibility(VISIBLE);
            }
        } else {
            switchButton.setChecked(!rocker.isShowKeyBtn());
            if (switchButton.isChecked()) {
                hideTextView.setVisibility(VISIBLE);
            } else {
                hideTextView.setVisibility(GONE);
            }
            if (switchButton.isChecked()) {
                showTextView.setVisibility(GONE);
            } else {
                showTextView.setVisibility(VISIBLE);
            }
        }
    }

    private void e() {
        WebSettings settings = tipWebView.getSettings();
        //缩放手势
        settings.setSupportZoom(true);
        //显示内置的缩放手势
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        tipWebView.addJavascriptInterface(new JsBridge(),"JsOperation");
        tipWebView.setWebChromeClient(new WebChromeClient());
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable ignored) {

        }
        tipWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                tipProgress.setVisibility(VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tipProgress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hideTextView.clearAnimation();
        showTextView.clearAnimation();
        hideTextView.removeCallbacks(pendingHideTextShow);
        showTextView.removeCallbacks(pendingShowTextShow);
        if (isChecked) {
            if (hideTextView.getVisibility() == GONE) {
                hideTextView.postDelayed(pendingHideTextShow = new Runnable() {
                    @Override
                    public void run() {
                        hideTextView.setVisibility(VISIBLE);
                        ViewCompat.animate(hideTextView).alpha(1).withLayer().setListener(null).setDuration(200).start();
                    }
                }, 100);
            }
            if (showTextView.getVisibility() == VISIBLE) {
                ViewCompat.animate(showTextView).alpha(0).withLayer().setListener(null).setDuration(100).start();
                showTextView.setVisibility(GONE);
            }
        } else {
            if (hideTextView.getVisibility() == VISIBLE) {
                ViewCompat.animate(hideTextView).alpha(0).withLayer().setListener(null).setDuration(100).start();
                hideTextView.setVisibility(GONE);
            }
            if (showTextView.getVisibility() == GONE) {
                showTextView.postDelayed(pendingShowTextShow = new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(showTextView).alpha(1).withLayer().setListener(null).setDuration(200).start();
                        showTextView.setVisibility(VISIBLE);
                    }
                }, 100);
            }
        }
    }

    private void showWebPage(boolean show, String url) {
        if (show) {
            allRockLayout.setVisibility(INVISIBLE);
            webLayout.setVisibility(VISIBLE);
            tipWebView.loadUrl(url);
        } else {
            allRockLayout.setVisibility(VISIBLE);
            webLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_direction:
                setDirection(1);
                break;
            case R.id.updown_direction:
                setDirection(2);
                break;
            case R.id.leftright_direction:
                setDirection(3);
                break;
            case R.id.alls:
                hideDescribes();
                tpLayout.setVisibility(View.GONE);
                break;
            case R.id.dialog_close:
                expanded = !expanded;
                if (expanded) {
                    mainLayout.setVisibility(INVISIBLE);
                    sbContainer.setVisibility(INVISIBLE);
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(300);
                    rotateAnimation.setFillAfter(true);
                    dialogCloseImage.startAnimation(rotateAnimation);
                } else {
                    mainLayout.setVisibility(VISIBLE);
                    sbContainer.setVisibility(VISIBLE);
                    RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(300);
                    rotateAnimation.setFillAfter(true);
                    dialogCloseImage.startAnimation(rotateAnimation);
                }
                break;
            case R.id.rebound_positive:
                setReboundState(1);
                break;
            case R.id.rebound_negative:
                setReboundState(2);
                break;
            case R.id.rocket_positive:
                setRockerState(1);
                break;
            case R.id.rocket_negative:
                setRockerState(2);
                break;
            case R.id.rocker_fuhe:
                if (compositeState == 1) {
                    compositeState = 0;
                    rockerFuImg.setImageResource(R.mipmap.g_choose);
                    if (rockerType.equals("ROCKET_L")) {
                        keyImage.setImageBitmap(drawableToBitmap(ContextCompat.getDrawable(getContext(), R.mipmap.key_rocker_l_big)));
                    } else {
                        keyImage.setImageBitmap(drawableToBitmap(ContextCompat.getDrawable(getContext(), R.mipmap.key_rocker_r_big)));
                    }
                    if(keySettingListener != null){
                        keySettingListener.onCompositeToggled(false);
                    }
                } else {
                    compositeState = 1;
                    if(keySettingListener != null){
                        keySettingListener.onCompositeToggled(true);
                    }
                    if (rockerType.equals("ROCKET_L")) {
                        keyImage.setImageBitmap(drawableToBitmap(ContextCompat.getDrawable(getContext(), R.mipmap.key_c_rocker_l_big)));
                    } else {
                        keyImage.setImageBitmap(drawableToBitmap(ContextCompat.getDrawable(getContext(), R.mipmap.key_c_rocker_r_big)));
                    }
                    rockerFuImg.setImageResource(R.mipmap.g_chosen);
                }
                break;
            case R.id.dialog_ok:
                pauseAllVideos();
                if (keySettingListener != null) {
                    keySettingListener.onRockerSaved(buildRocker());
                }
                break;
            case R.id.rocker_back:
                if (rockerBackState == 1) {
                    rockerBackState = 0;
                    rockerBackImage.setImageResource(R.mipmap.g_choose);
                } else {
                    rockerBackState = 1;
                    rockerBackImage.setImageResource(R.mipmap.g_chosen);
                }
                break;
            case R.id.slide_continu:
                if (reboundState == 1) {
                    if (borderRelease == 1) {
                        borderRelease = 0;
                        slideContinuImg.setImageResource(R.mipmap.g_choose);
                    } else {
                        borderRelease = 1;
                        slideContinuImg.setImageResource(R.mipmap.g_chosen);
                    }
                }
                break;
            case R.id.btn_close:
                pauseAllVideos();
                if (keySettingListener != null) {
                    keySettingListener.onClosed(compositeState);
                }
                break;
            case R.id.tips:
                String url = "http://web.vendor.example/app/app.html#/guide";
                showWebPage(true, url);
                break;
            case R.id.set_sens:
                if (setSensButton.getText().toString().equals(StringHelper.getStringRes(R.string.cancel_key))) {
                    setFastKey("");
                } else {
                    switchKeyTextView.setText("");
                    setTipsTextView.setText(R.string.precess_key_joystick);
                    switchKeyTextView.setVisibility(VISIBLE);
                    switchKeyLayout.setVisibility(VISIBLE);
                    FloatWindowManager.getInstance().setFocusable(true);
                }
                break;
            case R.id.rebound_rocker_add:
                if (canMove(reboundSizeSeekBar)) {
                    setReboundRockerSize(true);
                }
                break;
            case R.id.rebound_rocker_min:
                if (canMove(reboundSizeSeekBar)) {
                    setReboundRockerSize(false);
                }
                break;
            case R.id.rocker_rocker_size_add:
                setRockerRockerSize(true);
                break;
            case R.id.rocker_rocker_size_min:
                setRockerRockerSize(false);
                break;
            case R.id.seek_bar_boundary_add:
                setBoundarySize(true);
                break;
            case R.id.seek_bar_boundary_min:
                setBoundarySize(false);
                break;
            case R.id.rebound_rocker_sensitivity_add:
                setReboundSensitivityRockerSize(true);
                break;
            case R.id.rebound_rocker_sensitivity_min:
                setReboundSensitivityRockerSize(false);
                break;
            case R.id.time_rocker_sensitivity_add:
                setTimeRockerSize(true);
                break;
            case R.id.time_rocker_sensitivity_min:
                setTimeRockerSize(false);
                break;
            case R.id.rebound_rocker_sensitivity_add2:
                if (canMove(reboundSensitivitySeekBar2)) {
                    setReboundSensitivityRockerSize2(true);
                }
                break;
            case R.id.rebound_rocker_sensitivity_min2:
                if (canMove(reboundSensitivitySeekBar2)) {
                    setReboundSensitivityRockerSize2(false);
                }
                break;
            case R.id.time_rocker_sensitivity_add2:
                if (canMove(timeSensitivitySeekBar2)) {
                    setTimeRockerSize2(true);
                }
                break;
            case R.id.time_rocker_sensitivity_min2:
                if (canMove(timeSensitivitySeekBar2)) {
                    setTimeRockerSize2(false);
                }
                break;
            case R.id.rocker:
                showRockerPanel();
                rockerSizeSeekBar.setProgress(rockerSize);
                break;
            case R.id.screen:
                showScreenPanel();
                reboundSizeSeekBar.setProgress(screenSize);
                break;
            case R.id.rebound:
                showBoundaryPanel();
                boundarySeekBar.setProgress(boundarySize);
                break;
            case R.id.fenli_layout:
                showSeparatePanel();
                break;
            case R.id.switchKey_rl:
                setFastKey(switchKeyTextView.getText().toString());
                switchKeyLayout.setVisibility(GONE);
                FloatWindowManager.getInstance().setFocusable(false);
                break;
            case R.id.open_view:
                setPanelVisible(true);
                break;
            case R.id.close_view:
                setPanelVisible(false);
                break;
            default:
                break;
        }
    }

    private void setRockerRockerSize(boolean isAdd) {
        if (isAdd) {
            float progress = rockerSizeSeekBar.getProgressFloat() + 1;
            if (progress > 1000) {
                progress = 1000;
            }
            rockerSizeSeekBar.setProgress(progress);
        } else {
            float progress = rockerSizeSeekBar.getProgressFloat() - 1;
            if (progress < 100) {
                progress = 100;
            }
            rockerSizeSeekBar.setProgress(progress);
        }
        rockerSizeValue.setText(rockerSizeSeekBar.getProgress() + "");
    }

    private void setReboundRockerSize(boolean isAdd) {
        if (isAdd) {
            float progress = reboundSizeSeekBar.getProgressFloat() + 1;
            if (progress > 1000) {
                progress = 1000;
            }
            reboundSizeSeekBar.setProgress(progress);
        } else {
            float progress = reboundSizeSeekBar.getProgressFloat() - 1;
            if (progress < 100) {
                progress = 100;
            }
            reboundSizeSeekBar.setProgress(progress);
        }
        reboundSizeValue.setText(reboundSizeSeekBar.getProgress() + "");
    }

    private void setBoundarySize(boolean isAdd) {
        if (isAdd) {
            float progress = boundarySeekBar.getProgressFloat() + 1;
            if (progress > 1000) {
                progress = 1000;
            }
            boundarySeekBar.setProgress(progress);
        } else {
            float progress = boundarySeekBar.getProgressFloat() - 1;
            if (progress < 100) {
                progress = 100;
            }
            boundarySeekBar.setProgress(progress);
        }
        boundaryValue.setText(boundarySeekBar.getProgress() + "");
    }

    private void setReboundSensitivityRockerSize(boolean isAdd) {
        if (isAdd) {
            float progress = reboundSensitivitySeekBar.getProgressFloat() + 1;
            if (BluetoothDeviceUtils.isPcHandleDir()) {
                if (progress > 30) {
                    progress = 30;
                }
            } else {
                if (progress > 50) {
                    progress = 50;
                }
            }
            reboundSensitivitySeekBar.setProgress(progress);
        } else {
            float progress = reboundSensitivitySeekBar.getProgressFloat() - 1;
            if (BluetoothDeviceUtils.isPcHandleDir()) {
                if (progress > 30) {
                    progress = 30;
                }
                if (progress < 1) {
                    progress = 1;
                }
            } else {
                if (progress < 1) {
                    progress = 1;
                }
            }
            reboundSensitivitySeekBar.setProgress(progress);
        }
        reboundSensitivityValue.setText(reboundSensitivitySeekBar.getProgress() + "");
    }

    private void setTimeRockerSize(boolean isAdd) {
        if (isAdd) {
            float progress = timeSensitivitySeekBar.getProgressFloat() + 1;
            if (BluetoothDeviceUtils.isPcHandleDir()) {
                if (progress > 30) {
                    progress = 30;
                }
            } else {
                if (progress > 50) {
                    progress = 50;
                }
            }
            timeSensitivitySeekBar.setProgress(progress);
        } else {
            float progress = timeSensitivitySeekBar.getProgressFloat() - 1;
            if (BluetoothDeviceUtils.isPcHandleDir()) {
                if (progress > 30) {
                    progress = 30;
                }
                if (progress < 1) {
                    progress = 1;
                }
            } else {
                if (progress < 1) {
                    progress = 1;
                }
            }
            timeSensitivitySeekBar.setProgress(progress);
        }
        timeSensitivityValue.setText(timeSensitivitySeekBar.getProgress() + "");
    }

    private void setReboundSensitivityRockerSize2(boolean isAdd) {
        if (isAdd) {
            float progress = reboundSensitivitySeekBar2.getProgressFloat() + 1;
            if (progress > 50) {
                progress = 50;
            }
            reboundSensitivitySeekBar2.setProgress(progress);
        } else {
            float progress = reboundSensitivitySeekBar2.getProgressFloat() - 1;
            if (progress < 1) {
                progress = 1;
            }
            reboundSensitivitySeekBar2.setProgress(progress);
        }
        reboundSensitivityValue2.setText(reboundSensitivitySeekBar2.getProgress() + "");
    }

    private void setTimeRockerSize2(boolean isAdd) {
        if (isAdd) {
            float progress = timeSensitivitySeekBar2.getProgressFloat() + 1;
            if (progress > 50) {
                progress = 50;
            }
            timeSensitivitySeekBar2.setProgress(progress);
        } else {
            float progress = timeSensitivitySeekBar2.getProgressFloat() - 1;
            if (progress < 1) {
                progress = 1;
            }
            timeSensitivitySeekBar2.setProgress(progress);
        }
        timeSensitivityValue2.setText(timeSensitivitySeekBar2.getProgress() + "");
    }

    private boolean canMove(BubbleSeekBar seekBar) {
        return seekBar.getMove();
    }

    private void updateSlideContinuImage() {
        if (reboundState == 1) {
            if (borderRelease == 0) {
                slideContinuImg.setImageResource(R.mipmap.g_choose);
            } else {
                slideContinuImg.setImageResource(R.mipmap.g_chosen);
            }
        }
    }

    private void updateCompositeImage() {
        if (compositeState == 0) {
            rockerFuImg.setImageResource(R.mipmap.g_choose);
        } else {
            rockerFuImg.setImageResource(R.mipmap.g_chosen);
        }
    }

    private void updateRockerBackImage() {
        if (rockerBackState == 0) {
            rockerBackImage.setImageResource(R.mipmap.g_choose);
        } else {
            rockerBackImage.setImageResource(R.mipmap.g_chosen);
        }
    }

    private void hideDescribes() {
        describesLayout.setVisibility(View.GONE);
    }

    private void setReboundState(int flag) {
        if (flag == 1 && !readOnly) {
            reboundState = 1;
            reboundSizeSeekBar.setThumbColor(R.color.cl_decs_9);
            reboundSizeSeekBar.setMove(false);
            if(keySettingListener != null){
                reboundSizeSeekBar.setProgress(100);
                keySettingListener.onPanelToggled(false, true);
            }
            reboundPositiveImage.setImageResource(R.mipmap.chosen);
            reboundNegativeImage.setImageResource(R.mipmap.choose);


        } else if (!readOnly){
            reboundState = 2;
            borderRelease = 0;
            slideContinuImg.setImageResource(R.mipmap.g_choose);
            reboundSizeSeekBar.setMove(true);
            if (keySettingListener != null) {
                keySettingListener.onPanelToggled(true, true);
            }
            reboundSizeSeekBar.setThumbColor(R.color.main_primary_red);
            reboundPositiveImage.setImageResource(R.mipmap.choose);
            reboundNegativeImage.setImageResource(R.mipmap.chosen);
        }
    }

    private void setRockerState(int flag) {
        if (flag == 1) {
            rockerState = flag;
            rocketPositiveImage.setImageResource(R.mipmap.chosen);
            rocketNegativeImage.setImageResource(R.mipmap.choose);
        } else {
            rockerState = 2;
            rocketPositiveImage.setImageResource(R.mipmap.choose);
            rocketNegativeImage.setImageResource(R.mipmap.chosen);
        }
    }

    private LinearLayout timeLayout;
    private BubbleSeekBar reboundSensitivitySeekBar2;

    private ImageView dialogCloseImage;

    private void showRockerPanel() {
        if (currentMode == 3) {
            return;
        }
        resetTabStyle();
        currentMode = 3;
        addDirectionLayout.setVisibility(View.INVISIBLE);
        if (keySettingListener != null) {
            keySettingListener.onPanelToggled(true, true);
        }

        tpLayout.setVisibility(View.GONE);
        describesLayout.setVisibility(View.GONE);
        highlightTab(rocketTextView);
        selectTab(rockerLayout);
        rocketScrollView.setVisibility(View.VISIBLE);

        playVideo(rockerVideo, "NormalStick_GamePad.mp4");
    }

    private void showScreenPanel() {
        if (currentMode == 4) {
            return;
        }
        resetTabStyle();
        currentMode = 4;
        addDirectionLayout.setVisibility(View.INVISIBLE);
        if (keySettingListener != null && reboundState == 1) {
            keySettingListener.onPanelToggled(false, true);
        }

        tpLayout.setVisibility(View.GONE);
        describesLayout.setVisibility(View.GONE);
        highlightTab(screenTextView);
        selectTab(screenTab);
        screenScrollView.setVisibility(View.VISIBLE);

        playVideo(screenVideo, "Glide_GamePad.mp4");
    }

    private void showBoundaryPanel() {
        if (currentMode == 5) {
            return;
        }
        resetTabStyle();
        currentMode = 5;
        addDirectionLayout.setVisibility(View.INVISIBLE);
        if (keySettingListener != null) {
            keySettingListener.onPanelToggled(true, true);
        }

        tpLayout.setVisibility(View.GONE);
        describesLayout.setVisibility(View.GONE);
        highlightTab(reboundTextView);
        selectTab(reboundLayout);
        boundaryScrollView.setVisibility(View.VISIBLE);

        playVideo(boundaryVideo, "Boarder_GamePad.mp4");
    }

    private void showSeparatePanel() {
        if (currentMode == 6) {
            return;
        }
        resetTabStyle();
        currentMode = 6;
        addDirectionLayout.setVisibility(View.VISIBLE);
        if (keySettingListener != null) {
            keySettingListener.onDirectionChanged(direction);
            keySettingListener.onPanelToggled(false, false);
        }

        tpLayout.setVisibility(View.GONE);
        describesLayout.setVisibility(View.GONE);
        highlightTab(separateTextView);
        selectTab(separateLayout);
        separateScrollView.setVisibility(View.VISIBLE);

        playVideo(separateVideo, "SeparatelyStick_Gamepad.mp4");
    }

    private void resetTabStyle() {
        switch (currentMode) {
            case 3:
                rocketTextView.setTextColor(getResources().getColor(R.color.cl_while));
                rocketTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rockerVideo.pause();
                rocketScrollView.setVisibility(View.GONE);
                break;
            case 4:
                screenTextView.setTextColor(getResources().getColor(R.color.cl_while));
                screenTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                screenVideo.pause();
                screenScrollView.setVisibility(View.GONE);
                break;
            case 5:
                reboundTextView.setTextColor(getResources().getColor(R.color.cl_while));
                reboundTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                boundaryVideo.pause();
                boundaryScrollView.setVisibility(View.GONE);
                break;
            case 6:
                separateTextView.setTextColor(getResources().getColor(R.color.cl_while));
                separateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                separateVideo.pause();
                separateScrollView.setVisibility(View.GONE);
                break;
            default:

                break;
        }
    }

    private void pauseAllVideos() {
        rockerVideo.stopVideo();
        screenVideo.stopVideo();
        boundaryVideo.stopVideo();
        separateVideo.stopVideo();
    }

    private void setDirection(int direction) {
        this.direction = direction;
        allDirectionImg.setImageResource(R.mipmap.choose);
        updownDirectionImg.setImageResource(R.mipmap.choose);
        leftrightDirectionImg.setImageResource(R.mipmap.choose);
        switch (direction) {
            case 1:
                allDirectionImg.setImageResource(R.mipmap.chosen);
                break;
            case 2:
                updownDirectionImg.setImageResource(R.mipmap.chosen);
                break;
            case 3:
                leftrightDirectionImg.setImageResource(R.mipmap.chosen);
                break;
            default:
                break;
        }
        if (keySettingListener != null) {
            keySettingListener.onDirectionChanged(this.direction);
        }
    }

    private void playVideo(TextureVideoView videoView, String name) {

        File file = new File(InjectFileManager.getInstance().dataPath, name);
        if (!FileUtils.exists(file)) {
            return;
        }
        videoView.setVideoPath(file.getPath());
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                        return false;
                    }
                });
                mediaPlayer.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });

    }

    private void selectTab(View view) {
        rockerLayout.setSelected(false);
        screenTab.setSelected(false);
        reboundLayout.setSelected(false);
        separateLayout.setSelected(false);
        view.setSelected(true);
    }

    private void highlightTab(TextView textView) {
        rocketTextView.setTextColor(getResources().getColor(R.color.color_99ffffff));
        rocketTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        screenTextView.setTextColor(getResources().getColor(R.color.color_99ffffff));
        screenTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        reboundTextView.setTextColor(getResources().getColor(R.color.color_99ffffff));
        reboundTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        separateTextView.setTextColor(getResources().getColor(R.color.color_99ffffff));
        separateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        textView.setTextColor(getResources().getColor(R.color.ffffff));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void applyRocker() {
        if (rocker == null) {
            showRockerPanel();
            return;
        }
        int mode = rocker.getRockerMode();

        loadRocker(rocker);

        int size = rocker.getRockerSize();
        size = size <= 100 ? 100 : size;
        baseSize = size;
        switch (mode) {
            case 0:
            case 3:
                int orientation = rocker.getOrientation();
                orientation = orientation != 0 ? orientation : 1;
                rockerState = orientation;
                setRockerState(rockerState);
                rockerSize = size;
                rockerSizeSeekBar.setProgress(rockerSize);
                rockerSizeValue.setText(rockerSizeSeekBar.getProgress() + "");
                rockerSensitivity = rocker.getSensitivity();
                rockerSensitivitySeekBar.setProgress(rockerSensitivity);
                rockerBackState = rocker.getResilience();
                updateRockerBackImage();
                showRockerPanel();
                compositeState = rocker.getComposite();
                updateCompositeImage();
                break;
            case 4:
                int reboudState = rocker.getScreenRange();
                reboudState = reboudState != 0 ? reboudState : 1;
                reboundState = reboudState;
                setReboundState(reboundState);
                screenSize = size;
                reboundSizeSeekBar.setProgress(screenSize);
                reboundSizeValue.setText(reboundSizeSeekBar.getProgress() + "");
                int sensitive2 = rocker.getSensitivity();
                int sen2 = sensitive2 >= 1 ? sensitive2 : 1;
                sensitivity = sen2;
                if (BluetoothDeviceUtils.isPcHandleDir()) {
                    int sens2 = sen2 > 30 ? 30 : sen2;
                    reboundSensitivitySeekBar.setProgress(sens2);
                } else {
                    reboundSensitivitySeekBar.setProgress(sen2);
                }
                reboundSensitivityValue.setText(reboundSensitivitySeekBar.getProgress() + "");

                int time = rocker.getTime();
                time = time >= 1 ? time : 1;
                timeSensitivity = time;
                if (BluetoothDeviceUtils.isPcHandleDir()) {
                    int tt = time > 30 ? 30 : time;
                    timeSensitivitySeekBar.setProgress(tt);
                } else {
                    timeSensitivitySeekBar.setProgress(time);
                }
                timeSensitivityValue.setText(timeSensitivitySeekBar.getProgress() + "");
                String swithcKey = rocker.getSwitchKey();
                if (!TextUtils.isEmpty(swithcKey)) {
                    for (String key : keyMap.keySet()) {
                        if (keyMap.get(key).equals(swithcKey)) {
                            swithcKey = key;
                        }
                    }
                    setFastKey(swithcKey);
                    int sec = rocker.getSecondSens();
                    secondSens = sec >= 1 ? sec : 1;
                    reboundSensitivitySeekBar2.setProgress(secondSens);

                    int sec2 = rocker.getSecondTime();
                    secondTime = sec2 >= 1 ? sec2 : 1;
                    timeSensitivitySeekBar2.setProgress(secondTime);
                }
                borderRelease = rocker.getBorderRelease();
                updateSlideContinuImage();
                showScreenPanel();
                break;
            case 5:
                boundarySize = size;
                boundarySeekBar.setProgress(boundarySize);
                boundaryValue.setText(boundarySeekBar.getProgress() + "");
                showBoundaryPanel();
                break;
            case 6:
                showSeparatePanel();
                KeyMappingData.RockerSeparationDirection separate = rocker.getRockerSeparationDirection();
                if (separate != null) {
                    direction = separate.getDirection();
                    setDirection(direction);
                }
                break;
            default:
                rockerSize = size;
                rockerSizeSeekBar.setProgress(rockerSize);
                break;
        }
    }

    private KeyMappingData.Rocker buildRocker() {
        KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
        rocker.setRockerType(rockerType);
        if (rockerType.equals("ROCKET_L")) {
            rocker.setShowKeyBtn(switchButton.isChecked());
        } else {
            rocker.setShowKeyBtn(!switchButton.isChecked());
        }
        switch (currentMode) {
            case 3:
                rocker.setRockerMode(3);
                rocker.setOrientation(rockerState);
                if (rockerSize <= 100) {
                    rockerSize = 100;
                }
                if (rockerSensitivity <= 10) {
                    rockerSensitivity = 10;
                }
                rocker.setRockerSize(rockerSize);
                rocker.setSensitivity(rockerSensitivity);
                rocker.setResilience(rockerBackState);
                rocker.setComposite(compositeState);
                break;
            case 4:
                rocker.setRockerMode(4);
                rocker.setScreenRange(reboundState);
                if (screenSize <= 100) {
                    screenSize = 100;
                }
                if (sensitivity <= 1) {
                    sensitivity = 1;
                }
                if (timeSensitivity <= 1) {
                    timeSensitivity = 1;
                }
                rocker.setTime(timeSensitivity);
                // 保存边界释放
                rocker.setBorderRelease(borderRelease);
                rocker.setRockerSize(screenSize);
                rocker.setSensitivity(sensitivity);
                rocker.setSecondSens(secondSens);
                rocker.setSecondTime(secondTime);
                rocker.setSwitchKey(keyMap.get(setSensKeyTextView.getText().toString()));
                break;
            case 5:
                rocker.setRockerMode(5);
                if (boundarySize <= 100) {
                    boundarySize = 100;
                }
                rocker.setRockerSize(boundarySize);
                break;
            case 6:
                rocker.setRockerMode(6);
                KeyMappingData.RockerSeparationDirection rsd = new KeyMappingData.RockerSeparationDirection();
                rsd.setDirection(direction);
                rocker.setRockerSeparationDirection(rsd);
                break;
            default:
                rocker = null;
                break;
        }

        return rocker;
    }

    public interface KeySettingListener {
        void onClosed(int composite);

        void onRockerSaved(KeyMappingData.Rocker rocker);

        void onCompositeToggled(boolean open);

        void onPanelToggled(boolean panelOpen, boolean actuKeySettingView);

        void onSizeChanged(int size);

        void onDirectionChanged(int direction);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));

        return bitmap;
    }

    @Subscribe
    public void setMouseMoveKey(RockerEvent event) {
        if (event != null) {
            String keyName;
            if (AppState.isTouchEnabled) {
                keyName = event.getKeyName();
            } else {
                keyName = KeyTemptateAdapterView.keyNameMap.get(event.getGamepadBean().getKeyCode());
            }
            if (TextUtils.isEmpty(keyName)) {
                return;
            }
            if (switchKeyTextView != null) {
                if (event.getGamepadBean().getAction() == KeyEvent.ACTION_DOWN) {
                    if ((switchKeyLayout != null && switchKeyLayout.getVisibility() == VISIBLE)
                            && !setTipsTextView.getText().toString().contains(StringHelper.getStringRes(R.string.set_success))) {
                        switchKeyTextView.setVisibility(View.VISIBLE);
                        switchKeyTextView.setText(keyName);
                        setTipsTextView.setText(R.string.release_button_success);
                    }
                }
                if (event.getGamepadBean().getAction() == KeyEvent.ACTION_UP) {
                    if (switchKeyLayout != null && switchKeyLayout.getVisibility() == VISIBLE) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setFastKey(switchKeyTextView.getText().toString());
                                switchKeyLayout.setVisibility(GONE);
                                FloatWindowManager.getInstance().setFocusable(false);
                            }
                        },300);
                    }
                }
            }
        }
    }

    private void setFastKey(String key) {
        setSensKeyTextView.setText(key);
        if (TextUtils.isEmpty(setSensKeyTextView.getText().toString())) {
            setSensButton.setText(R.string.set_switch_key);
            setSensLayout.setVisibility(GONE);
            reboundSensitivitySeekBar2.setMove(false);
            timeSensitivitySeekBar2.setMove(false);
            timeSensitivitySeekBar2.setThumbColor(R.color.cl_decs_9);
            reboundSensitivitySeekBar2.setThumbColor(R.color.cl_decs_9);
        } else {
            reboundSensitivitySeekBar2.setMove(true);
            timeSensitivitySeekBar2.setMove(true);
            timeSensitivitySeekBar2.setThumbColor(R.color.main_primary_red);
            reboundSensitivitySeekBar2.setThumbColor(R.color.main_primary_red);
            setSensButton.setText(R.string.cancel_key);
            setSensLayout.setVisibility(VISIBLE);
        }
    }

    private MessageHandler messageHandler;
    private static final int ROCKER_SIZE_LEFT = 0x0001;
    private static final int ROCKER_SIZE_LEFT2 = 0x000B;
    private static final int ROCKER_SIZE_LEFT_ADD2 = 0x000C;
    private static final int ROCKER_SIZE_RIGHT2 = 0x000D;
    private static final int ROCKER_SIZE_RIGHT_ADD2 = 0x000E;
    private static final int ROCKER_SIZE_RIGTH = 0x0002;
    private static final int REBOUND_ROCKER_SIZE_LEFT = 0x0003;
    private static final int REBOUND_ROCKER_SIZE_RIGHT = 0x0004;
    private static final int REBOUND_ROCKER_SENSITIVITY_LEFT = 0x0005;
    private static final int REBOUND_ROCKER_SENSITIVITY_RIGHT = 0x0006;
    private static final int TIME_ROCKER_SIZE_LEFT = 0x0007;
    private static final int TIME_ROCKER_SIZE_RIGHT = 0x0008;
    private static final int BOUNDARY_ROCKER_SIZE_LEFT = 0x0009;
    private static final int BOUNDARY_ROCKER_SIZE_RIGHT = 0x000A;

    private void setPanelVisible(boolean visible) {
        if (visible) {
            openView.setVisibility(GONE);
            mainLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(VISIBLE);
        } else {
            openView.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.INVISIBLE);
            buttonLayout.setVisibility(View.INVISIBLE);
        }
    }


    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ROCKER_SIZE_LEFT:
                    setRockerRockerSize(false);
                    messageHandler.sendEmptyMessageDelayed(ROCKER_SIZE_LEFT, 50);
                    break;
                case ROCKER_SIZE_RIGTH:
                    setRockerRockerSize(true);
                    messageHandler.sendEmptyMessageDelayed(ROCKER_SIZE_RIGTH, 50);
                    break;
                case REBOUND_ROCKER_SIZE_LEFT:
                    setReboundRockerSize(false);
                    messageHandler.sendEmptyMessageDelayed(REBOUND_ROCKER_SIZE_LEFT, 50);
                    break;
                case REBOUND_ROCKER_SIZE_RIGHT:
                    setReboundRockerSize(true);
                    messageHandler.sendEmptyMessageDelayed(REBOUND_ROCKER_SIZE_RIGHT, 50);
                    break;
                case REBOUND_ROCKER_SENSITIVITY_LEFT:
                    setReboundSensitivityRockerSize(false);
                    messageHandler.sendEmptyMessageDelayed(REBOUND_ROCKER_SENSITIVITY_LEFT, 100);
                    break;
                case REBOUND_ROCKER_SENSITIVITY_RIGHT:
                    setReboundSensitivityRockerSize(true);
                    messageHandler.sendEmptyMessageDelayed(REBOUND_ROCKER_SENSITIVITY_RIGHT, 100);
                    break;
                case TIME_ROCKER_SIZE_LEFT:
                    setTimeRockerSize(false);
                    messageHandler.sendEmptyMessageDelayed(TIME_ROCKER_SIZE_LEFT, 100);
                    break;
                case TIME_ROCKER_SIZE_RIGHT:
                    setTimeRockerSize(true);
                    messageHandler.sendEmptyMessageDelayed(TIME_ROCKER_SIZE_RIGHT, 100);
                    break;
                case BOUNDARY_ROCKER_SIZE_LEFT:
                    setBoundarySize(false);
                    messageHandler.sendEmptyMessageDelayed(BOUNDARY_ROCKER_SIZE_LEFT, 100);
                    break;
                case BOUNDARY_ROCKER_SIZE_RIGHT:
                    setBoundarySize(true);
                    messageHandler.sendEmptyMessageDelayed(BOUNDARY_ROCKER_SIZE_RIGHT, 100);
                    break;
                case ROCKER_SIZE_LEFT2:
                    setReboundSensitivityRockerSize2(false);
                    messageHandler.sendEmptyMessageDelayed(ROCKER_SIZE_LEFT2, 100);
                    break;
                case ROCKER_SIZE_LEFT_ADD2:
                    setReboundSensitivityRockerSize2(true);
                    messageHandler.sendEmptyMessageDelayed(ROCKER_SIZE_LEFT_ADD2, 100);
                    break;
                case ROCKER_SIZE_RIGHT2:
                    setTimeRockerSize2(false);
                    messageHandler.sendEmptyMessageDelayed(ROCKER_SIZE_RIGHT2, 100);
                    break;
                case ROCKER_SIZE_RIGHT_ADD2:
                    setTimeRockerSize2(true);
                    messageHandler.sendEmptyMessageDelayed(ROCKER_SIZE_RIGHT_ADD2, 100);
                    break;
            }
        }
    }

    private void handleKeyHold(String viewName, int action) {
        if (viewName.equals("rocker_rocker_size_min")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(ROCKER_SIZE_LEFT);
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(ROCKER_SIZE_LEFT);
            }
        } else if (viewName.equals("rocker_rocker_size_add")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(ROCKER_SIZE_RIGTH);
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(ROCKER_SIZE_RIGTH);
            }
        } else if (viewName.equals("rebound_rocker_min")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(REBOUND_ROCKER_SIZE_LEFT);
            }
            if (action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(REBOUND_ROCKER_SIZE_LEFT);
            }
        } else if (viewName.equals("rebound_rocker_add")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(REBOUND_ROCKER_SIZE_RIGHT);
            }
            if (action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(REBOUND_ROCKER_SIZE_RIGHT);
            }
        } else if (viewName.equals("rebound_rocker_sensitivity_min")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(REBOUND_ROCKER_SENSITIVITY_LEFT);
            }
            if (action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(REBOUND_ROCKER_SENSITIVITY_LEFT);
            }
        } else if (viewName.equals("rebound_rocker_sensitivity_add")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(REBOUND_ROCKER_SENSITIVITY_RIGHT);
            }
            if (action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(REBOUND_ROCKER_SENSITIVITY_RIGHT);
            }
        } else if (viewName.equals("time_rocker_sensitivity_min")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(TIME_ROCKER_SIZE_LEFT);
            }
            if (action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(TIME_ROCKER_SIZE_LEFT);
            }
        } else if (viewName.equals("time_rocker_sensitivity_add")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(TIME_ROCKER_SIZE_RIGHT);
            }
            if (action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(TIME_ROCKER_SIZE_RIGHT);
            }
        } else if (viewName.equals("seek_bar_boundary_min")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(BOUNDARY_ROCKER_SIZE_LEFT);
            }
            if (action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(BOUNDARY_ROCKER_SIZE_LEFT);
            }
        } else if (viewName.equals("seek_bar_boundary_add")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(BOUNDARY_ROCKER_SIZE_RIGHT);
            }
            if (action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(BOUNDARY_ROCKER_SIZE_RIGHT);
            }
        } else if (viewName.equals("rebound_rocker_sensitivity_min2")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(ROCKER_SIZE_LEFT2);
            }
            if (action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(ROCKER_SIZE_LEFT2);
            }
        } else if (viewName.equals("rebound_rocker_sensitivity_add2")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(ROCKER_SIZE_LEFT_ADD2);
            }
            if (action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(ROCKER_SIZE_LEFT_ADD2);
            }
        } else if (viewName.equals("time_rocker_sensitivity_min2")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(ROCKER_SIZE_RIGHT2);
            }
            if (action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(ROCKER_SIZE_RIGHT2);
            }
        } else if (viewName.equals("time_rocker_sensitivity_add2")) {
            if (action == MotionEvent.ACTION_DOWN) {
                messageHandler.sendEmptyMessage(ROCKER_SIZE_RIGHT_ADD2);
            }
            if (action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_MOVE) {
                messageHandler.removeMessages(ROCKER_SIZE_RIGHT_ADD2);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rocker_rocker_size_add:
                if (canMove(rockerSizeSeekBar)) {
                    handleKeyHold("rocker_rocker_size_add", event.getAction());
                }
                break;
            case R.id.rocker_rocker_size_min:
                if (canMove(rockerSizeSeekBar)) {
                    handleKeyHold("rocker_rocker_size_min", event.getAction());
                }
                break;
            case R.id.rebound_rocker_min:
                if (canMove(reboundSizeSeekBar)) {
                    handleKeyHold("rebound_rocker_min", event.getAction());
                }
                break;
            case R.id.rebound_rocker_add:
                if (canMove(reboundSizeSeekBar)) {
                    handleKeyHold("rebound_rocker_add", event.getAction());
                }
                break;
            case R.id.rebound_rocker_sensitivity_min:
                if (canMove(reboundSensitivitySeekBar)) {
                    handleKeyHold("rebound_rocker_sensitivity_min", event.getAction());
                }
                break;
            case R.id.rebound_rocker_sensitivity_add:
                if (canMove(reboundSensitivitySeekBar)) {
                    handleKeyHold("rebound_rocker_sensitivity_add", event.getAction());
                }
                break;
            case R.id.time_rocker_sensitivity_min:
                if (canMove(timeSensitivitySeekBar)) {
                    handleKeyHold("time_rocker_sensitivity_min", event.getAction());
                }
                break;
            case R.id.time_rocker_sensitivity_add:
                if (canMove(timeSensitivitySeekBar)) {
                    handleKeyHold("time_rocker_sensitivity_add", event.getAction());
                }
                break;
            case R.id.seek_bar_boundary_min:
                if (canMove(boundarySeekBar)) {
                    handleKeyHold("seek_bar_boundary_min", event.getAction());
                }
                break;
            case R.id.seek_bar_boundary_add:
                if (canMove(boundarySeekBar)) {
                    handleKeyHold("seek_bar_boundary_add", event.getAction());
                }
                break;
            case R.id.rebound_rocker_sensitivity_min2:
                if (canMove(reboundSensitivitySeekBar2)) {
                    handleKeyHold("rebound_rocker_sensitivity_min2", event.getAction());
                }
                break;
            case R.id.rebound_rocker_sensitivity_add2:
                if (canMove(reboundSensitivitySeekBar2)) {
                    handleKeyHold("rebound_rocker_sensitivity_add2", event.getAction());
                }
                break;
            case R.id.time_rocker_sensitivity_min2:
                if (canMove(timeSensitivitySeekBar2)) {
                    handleKeyHold("time_rocker_sensitivity_min2", event.getAction());
                }
                break;
            case R.id.time_rocker_sensitivity_add2:
                if (canMove(timeSensitivitySeekBar2)) {
                    handleKeyHold("time_rocker_sensitivity_add2", event.getAction());
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
        if (backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
        if (backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(backCallback);
        }
    }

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
}
