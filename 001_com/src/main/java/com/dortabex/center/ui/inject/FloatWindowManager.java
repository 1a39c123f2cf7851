/*
 * Keeps one process-wide set of overlay windows for a key-mapping layer drawn over a running game:
 * a compact key view or compact keyboard view, full-screen template editors, a cursor overlay, tip
 * and guide panels, short toasts, an image-training tool and a coordinate readout. Every show
 * method builds WindowManager.LayoutParams the same way, with the overlay type picked by API level
 * and device and the position taken from the selected Configuration's display status and notch
 * size. It then adds the view and keeps it in a field that also serves as the "is showing" flag,
 * so a second show is ignored and each hide removes the view and nulls the field. Four
 * ConfigListener instances move the compact and editor windows when ConfigManager reports a new
 * display status. State changes go out as Gson JSON through InjectSocketServer or SocketClient,
 * chosen by BluetoothDeviceUtils.isPcHandleDir.
 */
package com.dortabex.center.ui.inject;

import static android.content.Context.WINDOW_SERVICE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennemex.injectmotionevent.server.InjectSocketServer;
import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.Configuration;
import com.dortabex.center.bean.ImgTrain;
import com.dortabex.center.bean.InjectGameData;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.SendKeysData2;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.floating.SuspendBallManager;
import com.dortabex.center.ui.widget.DengView;
import com.dortabex.center.ui.widget.GameGuideView;
import com.dortabex.center.ui.widget.GuideView;
import com.dortabex.center.ui.widget.HandleTipsView;
import com.dortabex.center.ui.widget.KeyTemptateAdapterView;
import com.dortabex.center.ui.widget.KeyboardTemptateAdapterView;
import com.dortabex.center.ui.widget.SingleKeySettingView;
import com.dortabex.center.ui.widget.SmallKeyBoardView;
import com.dortabex.center.ui.widget.SmallKeyView;
import com.dortabex.center.ui.widget.TipDialogView;
import com.dortabex.center.ui.widget.kmp.KeyTemplateAdapterMainControlView;
import com.dortabex.center.ui.widget.kmp.KeyboardTemplateAdapterMainControlView;
import com.dortabex.center.ui.weapon.ImageUtils;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ChannelCommandHandler;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.RomUtils;
import com.dortabex.center.utils.ScreenUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.VirtualTemplateDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton reached through getInstance. Its state lives in instance fields and in the static
 * AppState, so every caller shares one record of which overlays are open. Most view fields are
 * null exactly while their overlay is closed, and the null checks in the show and hide methods
 * depend on that.
 */
public class FloatWindowManager {
    /**
     * Built when the class loads, and the context field is read from ZApplication.getAppContext in
     * the constructor, so the application context must already be available by then; it is never
     * read again.
     */
    private static final FloatWindowManager instance = new FloatWindowManager();
    private Context context = ZApplication.getAppContext();
    /**
     * Assigned by each show method and reused by the hide methods. The hide methods that can run
     * before any show refetch it when it is null. hideGuide, removeTrainTool,
     * dismissAdapterWindows and the training and debug hides use it as is, because their view can
     * only exist after a show set it.
     */
    private WindowManager windowManager;
    /**
     * Alpha for the compact key view, the compact keyboard view and the cursor overlay. At 0.8 the
     * game stays visible through them.
     */
    private float windowAlpha = 0.8F;

    /**
     * Each params object is kept after addView, so a ConfigListener or setFocusable can change it
     * in place and hand it back to updateViewLayout.
     */
    private WindowManager.LayoutParams adapterParams;
    private WindowManager.LayoutParams keyboardParams;
    private WindowManager.LayoutParams smallKeyParams;
    private WindowManager.LayoutParams singleKeySettingParams;
    private WindowManager.LayoutParams smallKeyBoardParams;
    private WindowManager.LayoutParams mouseParams;

    private KeyTemptateAdapterView keyTemplateView;
    private KeyTemplateAdapterMainControlView keyTemplateMainView;
    private KeyboardTemptateAdapterView keyboardTemplateView;
    private KeyboardTemplateAdapterMainControlView keyboardTemplateMainView;
    private View singleKeySettingView;
    private GuideView guideView;
    private DengView dengView;
    private HandleTipsView handleTipsView;
    private HandleTipsView handleTipsView2;
    private GameGuideView gameGuideView;
    private SmallKeyView smallKeyView;
    private SmallKeyBoardView smallKeyBoardView;
    private FrameLayout mouseLayout;
    private Bitmap mouseBitmap;
    private ImageView mouseImage;
    /**
     * Template last passed to a compact-view show call; every dismiss path sets it back to null.
     */
    private KeyMappingData.KeyTemplate keyTemplate;
    private TextView toastView;
    private WindowManager.LayoutParams toastParams;
    private TipDialogView tipDialogView;

    private View imgTrainView;
    private WindowManager.LayoutParams imgTrainParams;
    private ImageView templateImage;
    private ImgTrain imgTrain;
    private EditText oneXEdit;
    private EditText oneYEdit;
    private EditText oneWEdit;
    private EditText oneHEdit;
    private EditText twoXEdit;
    private EditText twoYEdit;
    private EditText twoWEdit;
    private EditText twoHEdit;
    private EditText blackEdit;
    private EditText whiteEdit;
    private EditText scaleEdit;
    private EditText luminanceEdit;
    private TextView statusText;
    private RadioGroup borderGroup;
    private ImageView autoButton;
    private RadioGroup weaponGroup;
    private View settingView;
    private View saveView;
    private EditText saveNameEdit;
    private EditText cropEdit;
    private TextView matchText;
    private Spinner matchSpinner;
    /**
     * Spinner position of the chosen match entry. Position 0 is the no-match entry, and the
     * matchId sent is always this value minus one.
     */
    private int selectedMatch;
    /**
     * Set the first time the training tool is added, so the full stored training settings go out
     * with status 0 only once. Nothing in this class clears it again.
     */
    public boolean hasSentInitialTrain;

    private View debugToolView;
    private WindowManager.LayoutParams debugToolParams;
    private TextView debugText1;
    private TextView debugText2;
    private TextView debugText3;
    private TextView debugText4;
    private TextView debugText5;



    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        return instance;
    }

    public boolean hasVirtualPanel() {
        boolean hasPanel;
        // The pair of panel fields checked depends on AppState.isTouchEnabled, so a panel opened
        // under the other mode does not count. Example: with touch enabled and only
        // keyTemplateView set, the result is false.
        if (AppState.isTouchEnabled) {
            hasPanel = this.keyTemplateMainView != null || this.keyboardTemplateMainView != null;
        } else {
            hasPanel = this.keyTemplateView != null || this.keyboardTemplateView != null;
        }

        return hasPanel;
    }

    /**
     * Closes the compact key view and what goes with it: the training and debug tools, the compact
     * keyboard view (whose own dismiss already sends "dismissButton") and the cached template. It
     * then sends "dismissButton" again, even when no view was open. The listener is detached
     * before removeView, so it stops changing smallKeyParams. Any exception is only printed; if
     * removeView throws, smallKeyView keeps its old value because the null assignment is skipped.
     */
    public void dismissSmallKeyView() {
        try {
            removeTrainTool();
            hideDebugTool();
            dismissSmallKeyBoardView();
            keyTemplate = null;
            if (smallKeyView != null) {
                ConfigManager.getInstance().removeListener(smallKeyListener);
                if (windowManager == null) {
                    // Fetched here because this can run before any show method has set
                    // windowManager.
                    windowManager = (WindowManager) context.getApplicationContext().getSystemService(WINDOW_SERVICE);
                }

                windowManager.removeView(smallKeyView);
                smallKeyView = null;
            }

            sendAction("dismissButton");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes both compact views and the two tools without sending "dismissButton", unlike the two
     * single-view dismiss methods. resetAllWindows and resetSmallKeyBoard use it for teardown.
     */
    public void dismissSmallKeyBoardAndView(){
        try {
            keyTemplate = null;
            removeTrainTool();
            hideDebugTool();
            if (smallKeyBoardView != null) {
                ConfigManager.getInstance().removeListener(smallKeyBoardListener);
                if( windowManager == null){
                    windowManager = (WindowManager)this.context.getApplicationContext().getSystemService(WINDOW_SERVICE);
                }
                windowManager.removeView(smallKeyBoardView);
                smallKeyBoardView = null;
            }
            if (smallKeyView != null) {
                ConfigManager.getInstance().removeListener(smallKeyListener);
                if (windowManager == null) {
                    windowManager = (WindowManager) context.getApplicationContext().getSystemService(WINDOW_SERVICE);
                }
                windowManager.removeView(smallKeyView);
                smallKeyView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes only the compact keyboard view. It sends "dismissButton" even when no view was open,
     * so receivers hear it on every call.
     */
    public void dismissSmallKeyBoardView() {
        try {
            keyTemplate = null;
            if (smallKeyBoardView != null) {
                ConfigManager.getInstance().removeListener(smallKeyBoardListener);
                if (windowManager == null) {
                    windowManager = (WindowManager) context.getApplicationContext().getSystemService(WINDOW_SERVICE);
                }

                windowManager.removeView(smallKeyBoardView);
                smallKeyBoardView = null;
            }

            sendAction("dismissButton");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A user counts as present when AppState.userIdText is neither null nor empty.
     */
    public boolean hasUserToken() {
        return !TextUtils.isEmpty(AppState.userIdText);
    }

    /**
     * True when no tag is selected. Otherwise it is false only for the two package tags listed,
     * which get no compact views; the show callers then display a toast instead of a window.
     */
    public boolean isGameSupported() {
        return TextUtils.isEmpty(AppState.selectedTag) ||
                (!AppState.selectedTag.equals("com.netease.sljy.uc") &&
                        !AppState.selectedTag.equals("com.digitalsky.ghoul.cn"));
    }

    /**
     * Swaps the template in an open compact keyboard view without rebuilding the window; does
     * nothing when that view is closed.
     */
    public void updateSmallKeyBoardTemplate(KeyMappingData.KeyTemplate keyTemplate) {
        if (smallKeyBoardView != null) {
            smallKeyBoardView.setKeyTemplate(keyTemplate);
        }
    }

    /**
     * Opens the compact key view for the given template after several early returns: an
     * unsupported game (with a toast), an editor open for the current touch mode, a special device
     * connected, a null template, no user together with "virtual_toggle" stored false, or
     * "smallKeyShowOrHideState" equal to 1. The training and debug tools are opened first, and
     * again after a replace, because dismissSmallKeyView removes them. Each tool checks its own
     * preference, so they usually stay closed.
     */
    public void showSmallKeyView(KeyMappingData.KeyTemplate keyTemplate) {
        LogUtils2.logDebug("520####520", "10003");
        try {
            showImgTrainTool();
            showDebugTool();
            // Only one compact view is shown at a time, so the keyboard variant is closed before
            // any of the checks below. A call that then returns early still leaves the keyboard
            // view closed.
            dismissSmallKeyBoardView();
            if (!isGameSupported()) {
                showToast(StringHelper.getStringRes(R.string.no_show_small_key));
                return;
            }
            if (AppState.isTouchEnabled) {
                if (keyTemplateMainView != null || keyboardTemplateMainView != null)
                    return;
            } else {
                if (keyTemplateView != null || keyboardTemplateView != null)
                    return;
            }

            // The compact keyboard variant has no such check; only this view is withheld while
            // BluetoothDeviceUtils reports the special device.
            if (BluetoothDeviceUtils.isSpecialDeviceConnected()) {
                return;
            }

            if (keyTemplate == null) return;

            // Without a user the view still opens, unless "virtual_toggle" has been stored false;
            // the default of true lets it through.
            if (!hasUserToken() && !DefaultPrefs.getInstance().getBoolean("virtual_toggle", true)) {
                return;
            }

            if (DefaultPrefs.getInstance().getInt("smallKeyShowOrHideState", 0) == 1) {
                return;
            }

            // Replacing an open view: dismissSmallKeyView also takes down the training and debug
            // tools, so they are shown again right after.
            if (smallKeyView != null) {
                dismissSmallKeyView();
                showImgTrainTool();
                showDebugTool();
            }

            // The template is cached only once every check has passed, so a rejected call leaves
            // keyTemplate null from the earlier dismiss.
            this.keyTemplate = keyTemplate;
            this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(WINDOW_SERVICE);

            this.smallKeyView = new SmallKeyView(this.context, keyTemplate);
            // The stay-vision borders are added as children before the window exists, so they
            // appear with the first layout pass.
            addStayVisionBorders(smallKeyView);

            this.smallKeyParams = new WindowManager.LayoutParams();
            ScreenUtils.applyNotchLayout(this.smallKeyParams);
            // Window type choices: the Oreo branch depends on both
            // AppState.isAndroidOreoOrLater and SDK_INT. Above API 23, vivo devices and
            // RomUtils.isSpecialRom() devices get TYPE_PRIORITY_PHONE instead of TYPE_PHONE. The
            // other show methods repeat this block.
            if (AppState.isAndroidOreoOrLater) {
                // applyNotchLayout runs on the fresh params first. The assignments below then set
                // type, format, flags, alpha, gravity, position and size, overriding any value it
                // gave those fields.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.smallKeyParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    this.smallKeyParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (DeviceInfo2.getManufacturer().contains("vivo") || RomUtils.isSpecialRom()) {
                        this.smallKeyParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    } else {
                        this.smallKeyParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else {
                    this.smallKeyParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            }

            // 1816 is 8+16+256+512+1024: FLAG_NOT_FOCUSABLE,
            // FLAG_NOT_TOUCHABLE, FLAG_LAYOUT_IN_SCREEN, FLAG_LAYOUT_NO_LIMITS and
            // FLAG_FULLSCREEN. Touches therefore pass through to the app beneath.
            this.smallKeyParams.format = PixelFormat.TRANSPARENT;
            // Because FLAG_NOT_TOUCHABLE is set, the compact view only displays keys and the
            // cursor; all touches reach the game window beneath.
            this.smallKeyParams.flags = 1816;
            this.smallKeyParams.alpha = windowAlpha;

            Configuration config = ConfigManager.getInstance().getConfiguration(AppState.selectedTag);
            int displayStatus = config.getDisplayStatus();

            this.smallKeyParams.gravity = Gravity.START | Gravity.TOP;

            // Seeding lastStatus before addListener means the first onConfigChanged only resizes
            // when the status differs from the one used here.
            this.smallKeyListener.onModeChanged(displayStatus);
            ConfigManager.getInstance().addListener(this.smallKeyListener);

            // Statuses 1 and 3, and AppState.refreshCount equal to 3, put the window at the
            // origin; any other case shifts it right by the notch size. Example: status 2,
            // refreshCount 0 and notch size 80 give x = 80 and y = 0.
            if (displayStatus == 1 || displayStatus == 3) {
                this.smallKeyParams.x = 0;
                this.smallKeyParams.y = 0;
            } else if (AppState.refreshCount == 3) {
                this.smallKeyParams.x = 0;
                this.smallKeyParams.y = 0;
            } else {
                this.smallKeyParams.x = config.getNotchSize();
                this.smallKeyParams.y = 0;
            }

            // The compact key view is 50 pixels wider than the configured width. Example: a width
            // of 2400 gives 2450; the height is the configured height unchanged.
            this.smallKeyParams.width = config.getWidth() + 50;
            this.smallKeyParams.height = config.getHeight();

            // This addView call is where a missing overlay permission surfaces. If it throws, the
            // catch detaches the listener and clears smallKeyView, so the next show call starts
            // from scratch.
            windowManager.addView(this.smallKeyView, this.smallKeyParams);

            // Above API 30 the compact views draw the cursor themselves (see moveMouse), so an
            // existing cursor overlay is removed; removeMouseView also sends "closeMouse".
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.R) && (mouseLayout != null)) {
                removeMouseView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ConfigManager.getInstance().removeListener(this.smallKeyListener);
            this.smallKeyView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }
    }

    /**
     * Opens the compact keyboard view. Unlike showSmallKeyView it requires a user token outright,
     * has no special-device check and does not open the training or debug tools. Its first call,
     * dismissSmallKeyView, removes those tools along with the compact key view.
     */
    public void showSmallKeyBoardView(KeyMappingData.KeyTemplate keyTemplate) {
        try {
            // dismissSmallKeyView also runs dismissSmallKeyBoardView, so the replace branch
            // further down normally finds smallKeyBoardView already null.
            dismissSmallKeyView();
            if (!this.isGameSupported()) {
                this.showToast(StringHelper.getStringRes(R.string.no_show_small_key));
            } else {
                if (AppState.isTouchEnabled) {
                    if (this.keyTemplateMainView != null || this.keyboardTemplateMainView != null) {
                        return;
                    }
                } else if (this.keyTemplateView != null || this.keyboardTemplateView != null) {
                    return;
                }

                if (!this.hasUserToken()) {
                    return;
                }

                if (keyTemplate != null) {
                    // A stored "smallKeyShowOrHideState" of 1 keeps this view hidden without any
                    // message; only the unsupported-game path tells the user why nothing appeared.
                    if (DefaultPrefs.getInstance().getInt("smallKeyShowOrHideState", 0) != 1) {
                        if (this.smallKeyBoardView != null) {
                            this.dismissSmallKeyBoardView();
                        }

                        this.keyTemplate = keyTemplate;
                        this.windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(WINDOW_SERVICE);
                        this.smallKeyBoardView = new SmallKeyBoardView(this.context, keyTemplate);
                        addStayVisionBorders(smallKeyBoardView);
                        this.smallKeyBoardParams = new WindowManager.LayoutParams();
                        ScreenUtils.applyNotchLayout(this.smallKeyBoardParams);
                        if (AppState.isAndroidOreoOrLater) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                this.smallKeyBoardParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                            } else {
                                this.smallKeyBoardParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                            }
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                                this.smallKeyBoardParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                            } else {
                                this.smallKeyBoardParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                            }
                        } else {
                            this.smallKeyBoardParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        }

                        this.smallKeyBoardParams.format = PixelFormat.TRANSPARENT;
                        this.smallKeyBoardParams.flags = 1816;
                        this.smallKeyBoardParams.alpha = this.windowAlpha;
                        Configuration config = ConfigManager.getInstance().getConfiguration(AppState.selectedTag);
                        int displayStatus = config.getDisplayStatus();
                        this.smallKeyBoardParams.gravity = Gravity.START | Gravity.TOP;
                        // As with the compact key view, the listener's baseline is set to this
                        // display status before registration, and the same status, refreshCount
                        // and notch rules pick x below.
                        this.smallKeyBoardListener.onModeChanged(displayStatus);
                        ConfigManager.getInstance().addListener(this.smallKeyBoardListener);
                        if (displayStatus != 1 && displayStatus != 3) {
                            if (AppState.refreshCount == 3) {
                                this.smallKeyBoardParams.x = 0;
                                this.smallKeyBoardParams.y = 0;
                            } else {
                                this.smallKeyBoardParams.x = config.getNotchSize();
                                this.smallKeyBoardParams.y = 0;
                            }
                        } else {
                            this.smallKeyBoardParams.x = 0;
                            this.smallKeyBoardParams.y = 0;
                        }

                        // Here the width is the configured width with no extra margin.
                        this.smallKeyBoardParams.width = config.getWidth();
                        this.smallKeyBoardParams.height = config.getHeight();
                        // A failed addView reaches the catch, which detaches
                        // smallKeyBoardListener, clears the view field and shows the
                        // no_permission_window toast.
                        this.windowManager.addView(this.smallKeyBoardView, this.smallKeyBoardParams);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                            if (this.mouseLayout != null) {
                                this.removeMouseView();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ConfigManager.getInstance().removeListener(this.smallKeyBoardListener);
            this.smallKeyBoardView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }

    }

    /**
     * Adds up to two translucent border views to a compact view. sendStayVision runs on every
     * call, whatever the switches say. The borders are added only when stay vision is enabled, the
     * stay-vision switch preference is true (default false), its hint preference is true (default
     * true) and parentView is non-null. Sizes come from AppState.screenLongSide and
     * screenShortSide, so both must be set before a compact view is shown.
     */
    private void addStayVisionBorders(final FrameLayout parentView) {
        boolean isWZRY = DefaultPrefs.getInstance().getBoolean("wzry_stayvision_switch", false);
        boolean isWZRY_Hint = DefaultPrefs.getInstance().getBoolean("wzry_stayvision_hint_switch", true);

        // Runs before any check, so the stay-vision state is sent each time either compact view is
        // built, even when no border is drawn.
        InjectGameManager.getInstance().sendStayVision();

        if (InjectGameManager.getInstance().isStayVisionEnabled()) {
            if (isWZRY && parentView != null && isWZRY_Hint) {

                // The first border spans about 60% to 93% of AppState.screenLongSide across and
                // 10% to 45% of AppState.screenShortSide down. Every step uses integer division. With
                // 2400 and 1080 this gives left 1200+240=1440, right 2400-160=2240, top 108 and
                // bottom 540-54=486, so the view is 800 by 378 placed at (1440, 108).
                int borderLeftMargin = (AppState.screenLongSide / 2) + (AppState.screenLongSide / 10);
                int borderRightMargin = AppState.screenLongSide - (AppState.screenLongSide / 15);
                int topMargin = (AppState.screenShortSide / 10);
                int bottomMargin = (AppState.screenShortSide / 2) - (AppState.screenShortSide / 20);

                // The second border is a box in the top-left corner. Its width is
                // screenLongSide/5.4, and its height scales at 355 per 1080 of screenShortSide. With
                // 2400 and 1080 that is 444 wide and 355 high.
                int leftLandRightBottomWidth = (int) ((AppState.screenLongSide / 5.4));
                // Stays 0. It serves as the top margin and is subtracted from the height, so the
                // second box always starts at the top edge with its full computed height.
                int leftLandRightBottomMargin = 0;
                int leftLandRightBottomHeight = (int) (((AppState.screenShortSide / 1080.0f) * 355));
                // When screenShortSide is more than 0.58 of screenLongSide and also below 1300, the
                // height is pinned at 355 instead of scaled. For example, 1200 against 2000 is a
                // ratio of 0.6, so 355 replaces 1200/1080*355 = 394.
                if (((AppState.screenShortSide / (float) AppState.screenLongSide) > 0.58) && AppState.screenShortSide < 1300) {
                    leftLandRightBottomHeight = 355;
                }
                int leftLandRightBottomMargin2 = 0;

                // A box more than 15 pixels wider than it is tall is narrowed to a square whose
                // right edge stays put. Example: width 444 and height 355 give 444 - 15 = 429 >
                // 355, so the left margin is 89 and the box is 355 by 355, from x = 89 to 444.
                if ((leftLandRightBottomWidth - 15) > leftLandRightBottomHeight) {
                    leftLandRightBottomMargin2 = leftLandRightBottomWidth - leftLandRightBottomHeight;
                }

                // Two semi-transparent border hints drawn on the overlay
                {
                    // FrameLayout places these children with its default top-left gravity, so
                    // leftMargin and topMargin act as absolute offsets inside the compact view.
                    // Added after the view's own children, they draw on top of them.
                    FrameLayout.LayoutParams heightBorderLayoutParams
                            = new FrameLayout.LayoutParams(borderRightMargin - borderLeftMargin, bottomMargin - topMargin);
                    heightBorderLayoutParams.leftMargin = borderLeftMargin;
                    heightBorderLayoutParams.topMargin = topMargin;

                    View borderView = new View(context);
                    borderView.setLayoutParams(heightBorderLayoutParams);
                    borderView.setBackgroundResource(R.drawable.border_stay_vision);
                    // Both borders share the border_stay_vision background at 0.24 alpha, so they
                    // stay faint over the game.
                    borderView.setAlpha(0.24f);

                    parentView.addView(borderView);
                }

                {
                    FrameLayout.LayoutParams heightBorderLayoutParams
                            = new FrameLayout.LayoutParams(leftLandRightBottomWidth - leftLandRightBottomMargin2, leftLandRightBottomHeight - leftLandRightBottomMargin);
                    heightBorderLayoutParams.leftMargin = leftLandRightBottomMargin2;
                    heightBorderLayoutParams.topMargin = leftLandRightBottomMargin;

                    View borderView = new View(context);
                    borderView.setLayoutParams(heightBorderLayoutParams);
                    borderView.setBackgroundResource(R.drawable.border_stay_vision);
                    borderView.setAlpha(0.24f);

                    parentView.addView(borderView);
                }
            }
        }
    }


    /**
     * Shows a short message as its own overlay for 2000 ms. Only one can be up at a time: while
     * toastView is set, later calls return at once and their text is never shown. The window is
     * neither focusable nor touchable, so the game keeps all input.
     */
    public void showToast(String toast) {
        try {
            if (this.toastView != null) return;
            this.windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(WINDOW_SERVICE);
            this.toastView = new TextView(this.context);
            this.toastView.setText(toast);
            this.toastView.setTextColor(Color.WHITE);
            this.toastView.setTextSize((float) this.context.getResources().getDimensionPixelSize(R.dimen.px15));
            this.toastView.setPadding(this.context.getResources().getDimensionPixelSize(R.dimen.px15), this.context.getResources().getDimensionPixelSize(R.dimen.px15), this.context.getResources().getDimensionPixelSize(R.dimen.px15), this.context.getResources().getDimensionPixelSize(R.dimen.px15));
            this.toastView.setBackgroundResource(R.drawable.mode_toast_bg);
            this.toastView.setGravity(Gravity.CENTER);
            this.toastParams = new WindowManager.LayoutParams();
            ScreenUtils.applyNotchLayout(this.toastParams);
            if (AppState.isAndroidOreoOrLater) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.toastParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    this.toastParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                    this.toastParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    this.toastParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                this.toastParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }

            this.toastParams.format = PixelFormat.TRANSPARENT;
            // Unlike the compact views, no layout-in-screen or fullscreen flags are set, and
            // centre gravity with WRAP_CONTENT keeps the message a small box in the middle.
            this.toastParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            this.toastParams.x = 0;
            this.toastParams.y = 0;
            this.toastParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            this.toastParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.toastParams.gravity = Gravity.CENTER;
            this.windowManager.addView(this.toastView, this.toastParams);
            // After 2000 ms the window is removed with removeViewImmediate and the field cleared,
            // which lets the next showToast through.
            ZApplication.runDelayed(new Runnable() {
                public void run() {
                    if (FloatWindowManager.this.toastView != null) {
                        FloatWindowManager.this.windowManager.removeViewImmediate(FloatWindowManager.this.toastView);
                        FloatWindowManager.this.toastView = null;
                    }

                }
            }, 2000L);
        } catch (Exception e) {
            // On failure the field is cleared so the next call tries again, and a platform toast
            // shows the no_permission_window string.
            e.printStackTrace();
            this.toastView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }

    }

    /**
     * Despite its name, px is a dimension resource id. The result is that dimension converted to
     * whole pixels by getDimensionPixelSize.
     */
    public int getPixelSize(int px) {
        return this.context.getResources().getDimensionPixelSize(px);
    }


    /**
     * One shared Runnable, so showHandleTips can cancel the pending hide and start a fresh 1500 ms
     * countdown.
     */
    private Runnable hideTipsRunnable = new Runnable() {
        public void run() {
            FloatWindowManager.this.hideHandleTips();
        }
    };

    /**
     * Shows a tip line across the top, reusing the open view when there is one. Each call cancels
     * the pending hide and restarts the 1500 ms timer, so calls 1000 ms apart keep the tip up
     * until 1500 ms after the last one. All the window work runs inside a task posted through
     * ZApplication.runOnMainThread.
     */
    public void showHandleTips(final String tips) {
        try {
            ZApplication.runOnMainThread(new Runnable() {
                public void run() {
                    ZApplication.cancelRunnable(FloatWindowManager.this.hideTipsRunnable);
                    // An open tip view only gets its text replaced; no new window is added.
                    if (FloatWindowManager.this.handleTipsView != null) {
                        FloatWindowManager.this.handleTipsView.setTips(tips);
                        ZApplication.runDelayed(FloatWindowManager.this.hideTipsRunnable, 1500L);
                    } else {
                        FloatWindowManager.this.windowManager = (WindowManager) FloatWindowManager.this.context.getApplicationContext().getSystemService(WINDOW_SERVICE);
                        FloatWindowManager.this.handleTipsView = new HandleTipsView(FloatWindowManager.this.context);
                        FloatWindowManager.this.handleTipsView.setTips(tips);
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        ScreenUtils.applyNotchLayout(layoutParams);
                        if (AppState.isAndroidOreoOrLater) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                            } else {
                                layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                            }
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                            } else {
                                layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                            }
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        }

                        layoutParams.format = PixelFormat.TRANSPARENT;
                        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                        layoutParams.x = 0;
                        layoutParams.y = 0;
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.gravity = Gravity.START | Gravity.TOP;
                        FloatWindowManager.this.windowManager.addView(FloatWindowManager.this.handleTipsView, layoutParams);
                        // The hide is scheduled only after addView has succeeded.
                        ZApplication.runDelayed(FloatWindowManager.this.hideTipsRunnable, 1500L);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            this.handleTipsView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }

    }

    /**
     * Removes the tip window if it is open, fetching windowManager first when still null.
     * hideTipsRunnable and the editor show methods call it.
     */
    public void hideHandleTips() {
        if (this.handleTipsView != null) {
            if (this.windowManager == null) {
                this.windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(WINDOW_SERVICE);
            }

            this.windowManager.removeView(this.handleTipsView);
            this.handleTipsView = null;
        }

    }

    /**
     * Opens the key-template editor over the game for the given tag. The compact key view, the
     * tips and the game guide close first, even when an editor of the current kind is already open
     * and the method then returns. With AppState.isTouchEnabled a
     * KeyTemplateAdapterMainControlView is added; otherwise a KeyTemptateAdapterView built for the
     * tag, whose dialog_ok button ends the edit. "adapterWindowShow" is sent only after a
     * successful add.
     */
    public void showKeyTemplateWindow(String tag) {
        try {
            this.dismissSmallKeyView();
            this.hideHandleTips();
            this.hideGameGuide();
            if (AppState.isTouchEnabled) {
                if (this.keyTemplateMainView != null) {
                    return;
                }
            } else if (this.keyTemplateView != null) {
                return;
            }

            this.windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(WINDOW_SERVICE);
            this.adapterParams = new WindowManager.LayoutParams();
            ScreenUtils.applyNotchLayout(this.adapterParams);
            if (AppState.isAndroidOreoOrLater) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.adapterParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    this.adapterParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                    this.adapterParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    this.adapterParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                this.adapterParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }

            this.adapterParams.format = PixelFormat.TRANSPARENT;
            // 1800 is 1816 without FLAG_NOT_TOUCHABLE, so the editor takes touches but no key
            // focus until setFocusable(true) clears that bit.
            this.adapterParams.flags = 1800;

            Configuration config = ConfigManager.getInstance().getConfiguration(AppState.selectedTag);
            int displayStatus = config.getDisplayStatus();
            this.adapterParams.gravity = Gravity.START | Gravity.TOP;
            // adapterListener starts from this status, in the same way as the compact views'
            // listeners.
            this.adapterListener.onModeChanged(displayStatus);
            ConfigManager.getInstance().addListener(this.adapterListener);
            if (displayStatus != 1 && displayStatus != 3) {
                if (AppState.refreshCount == 3) {
                    this.adapterParams.x = 0;
                    this.adapterParams.y = 0;
                } else {
                    this.adapterParams.x = config.getNotchSize();
                    this.adapterParams.y = 0;
                }
            } else {
                this.adapterParams.x = 0;
                this.adapterParams.y = 0;
            }

            this.adapterParams.width = config.getWidth();
            this.adapterParams.height = config.getHeight();
            // The editor kind is decided by AppState.isTouchEnabled at this moment;
            // adapterListener, setFocusable and dismissAdapterWindows check the same flag later to
            // find the view.
            if (AppState.isTouchEnabled) {
                this.keyTemplateMainView = new KeyTemplateAdapterMainControlView(this.context);
                this.windowManager.addView(this.keyTemplateMainView, this.adapterParams);
            } else {
                this.keyTemplateView = new KeyTemptateAdapterView(this.context, tag);
                this.windowManager.addView(this.keyTemplateView, this.adapterParams);
                TextView dialog_ok = (TextView) this.keyTemplateView.findViewById(R.id.dialog_ok);
                dialog_ok.setOnClickListener(new OnClickListener() {
                    // Before the editor is asked to close, a default template is loaded when none
                    // is set, and customFpsEnabled is cleared so that dismissAdapterWindows
                    // removes the view instead of calling handleBack.
                    public void onClick(View view) {
                        try {
                            if (FloatWindowManager.this.keyTemplateView != null) {
                                if (!FloatWindowManager.this.keyTemplateView.hasTemplate) {
                                    FloatWindowManager.this.keyTemplateView.loadDefaultTemplate();
                                }

                                FloatWindowManager.this.keyTemplateView.customFpsEnabled = false;
                            }

                            ChannelCommandHandler.dismissAdapterWindow();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            this.sendAction("adapterWindowShow");
        } catch (Exception ex) {
            // Both editor fields are cleared whichever kind was being built, and the listener is
            // detached, so the next call builds afresh.
            LogUtils2.logError("FloatWindow createHandlerInjectView err=" + ex);
            LogUtils2.logError("KMP_LOG" + ex);
            ConfigManager.getInstance().removeListener(this.adapterListener);
            this.keyTemplateView = null;
            this.keyTemplateMainView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }

    }

    /**
     * Keyboard counterpart of showKeyTemplateWindow. It closes the compact keyboard view, the game
     * guide and the tips, then adds a keyboard editor of the kind set by AppState.isTouchEnabled
     * and sends "adapterWindowShow". It has no try block, so a failed addView throws to the caller
     * and no permission toast is shown.
     */
    public void showKeyboardTemplateWindow(String tag) {
        this.dismissSmallKeyBoardView();
        this.hideGameGuide();
        this.hideHandleTips();
        if (AppState.isTouchEnabled) {
            if (this.keyboardTemplateMainView != null) {
                return;
            }
        } else if (this.keyboardTemplateView != null) {
            return;
        }

        this.windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(WINDOW_SERVICE);
        this.keyboardParams = new WindowManager.LayoutParams();
        ScreenUtils.applyNotchLayout(this.keyboardParams);
        if (AppState.isAndroidOreoOrLater) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.keyboardParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                this.keyboardParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                this.keyboardParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                this.keyboardParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }
        } else {
            this.keyboardParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }

        this.keyboardParams.format = PixelFormat.TRANSPARENT;
        // Same 1800 flags as the key-template editor: touchable, full-screen, not focusable.
        // setFocusable never changes this window.
        this.keyboardParams.flags = 1800;

        Configuration config = ConfigManager.getInstance().getConfiguration(AppState.selectedTag);
        int displayStatus = config.getDisplayStatus();
        this.keyboardParams.gravity = Gravity.START | Gravity.TOP;
        this.keyboardAdapterListener.onModeChanged(displayStatus);
        ConfigManager.getInstance().addListener(this.keyboardAdapterListener);
        if (displayStatus != 1 && displayStatus != 3) {
            if (AppState.refreshCount == 3) {
                this.keyboardParams.x = 0;
                this.keyboardParams.y = 0;
            } else {
                this.keyboardParams.x = config.getNotchSize();
                this.keyboardParams.y = 0;
            }
        } else {
            this.keyboardParams.x = 0;
            this.keyboardParams.y = 0;
        }

        this.keyboardParams.width = config.getWidth();
        this.keyboardParams.height = config.getHeight();
        if (AppState.isTouchEnabled) {
            this.keyboardTemplateMainView = new KeyboardTemplateAdapterMainControlView(this.context);
            this.windowManager.addView(this.keyboardTemplateMainView, this.keyboardParams);
        } else {
            this.keyboardTemplateView = new KeyboardTemptateAdapterView(this.context, tag);
            this.windowManager.addView(this.keyboardTemplateView, this.keyboardParams);
            // The dialog_ok lookup assumes the keyboard editor layout contains that id; the
            // key-template editor path does the same.
            TextView dialog_ok = (TextView) this.keyboardTemplateView.findViewById(R.id.dialog_ok);
            dialog_ok.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Log.d("FloatWindow-keyboard-1", "1");
                    if (FloatWindowManager.this.keyboardTemplateView != null) {
                        Log.d("FloatWindow-keyboard-1", "2");
                        // Applies the keys on screen, under no template name, when keys are off,
                        // then clears editMode. dismissAdapterWindows only removes this view while
                        // editMode is false; otherwise it shows the change-key dialog.
                        if (!FloatWindowManager.this.keyboardTemplateView.keysEnabled) {
                            Log.d("FloatWindow-keyboard-1", "3");
                            FloatWindowManager.this.keyboardTemplateView.applyKeyTemplate();
                        }

                        FloatWindowManager.this.keyboardTemplateView.editMode = false;
                    }

                    // Runs whether or not the editor still exists, so the close request is sent
                    // even after another path has removed the view.
                    ChannelCommandHandler.dismissAdapterWindow();
                }
            });
        }

        this.sendAction("adapterWindowShow");
    }

    /**
     * Closes whichever editors are open for the current mode and calls
     * VirtualTemplateDispatcher.dispatchTemplate(tag) after each removal, so with both editors
     * open the tag is dispatched twice. In non-touch mode an editor can stay open: the key editor
     * calls handleBack while customFpsEnabled is set, and the keyboard editor shows its change-key
     * dialog while editMode is set. The key and keyboard halves run independently, so one can
     * close while the other stays.
     */
    public void dismissAdapterWindows(String tag) {
        if (AppState.isTouchEnabled) {
            if (this.keyTemplateMainView != null) {
                ConfigManager.getInstance().removeListener(this.adapterListener);
                this.windowManager.removeView(this.keyTemplateMainView);
                this.keyTemplateMainView = null;
                this.sendAction("adapterWindowDismiss");
                LogUtils2.logDebug("520####520", "10006");
                VirtualTemplateDispatcher.dispatchTemplate(tag);
            }
        } else if (this.keyTemplateView != null) {
            // customFpsEnabled is cleared by the editor's own dialog_ok handler before the close
            // request, so the handleBack branch is taken only for closes started elsewhere.
            if (this.keyTemplateView.customFpsEnabled) {
                this.keyTemplateView.handleBack();
            } else {
                ConfigManager.getInstance().removeListener(this.adapterListener);
                this.windowManager.removeView(this.keyTemplateView);
                this.keyTemplateView = null;
                this.sendAction("adapterWindowDismiss");
                LogUtils2.logDebug("520####520", "10006");
                VirtualTemplateDispatcher.dispatchTemplate(tag);
            }
        }

        if (AppState.isTouchEnabled) {
            if (this.keyboardTemplateMainView != null) {
                ConfigManager.getInstance().removeListener(this.keyboardAdapterListener);
                this.windowManager.removeView(this.keyboardTemplateMainView);
                this.keyboardTemplateMainView = null;
                this.sendAction("adapterWindowDismiss");
                LogUtils2.logDebug("520####520", "10007");
                VirtualTemplateDispatcher.dispatchTemplate(tag);
            }
        } else if (this.keyboardTemplateView != null) {
            if (this.keyboardTemplateView.editMode) {
                this.keyboardTemplateView.showChangeKeyDialog();
            } else {
                ConfigManager.getInstance().removeListener(this.keyboardAdapterListener);
                this.windowManager.removeView(this.keyboardTemplateView);
                this.keyboardTemplateView = null;
                this.sendAction("adapterWindowDismiss");
                LogUtils2.logDebug("520####520", "10007");
                VirtualTemplateDispatcher.dispatchTemplate(tag);
            }
        }

    }

    /**
     * Teardown without conditions: "adapterWindowDismiss" goes out once before anything is
     * removed, then both editors for the current mode are removed without the back or change-key
     * checks and without dispatching a template.
     */
    public void closeInjectViews() {
        this.sendAction("adapterWindowDismiss");
        LogUtils2.logDebug("520####520", "closeInjectView2");
        if (AppState.isTouchEnabled) {
            if (this.keyTemplateMainView != null) {
                ConfigManager.getInstance().removeListener(this.adapterListener);
                this.windowManager.removeView(this.keyTemplateMainView);
                this.keyTemplateMainView = null;
            }
        } else if (this.keyTemplateView != null) {
            ConfigManager.getInstance().removeListener(this.adapterListener);
            this.windowManager.removeView(this.keyTemplateView);
            this.keyTemplateView = null;
        }

        if (AppState.isTouchEnabled) {
            if (this.keyboardTemplateMainView != null) {
                ConfigManager.getInstance().removeListener(this.keyboardAdapterListener);
                this.windowManager.removeView(this.keyboardTemplateMainView);
                this.keyboardTemplateMainView = null;
            }
        } else if (this.keyboardTemplateView != null) {
            ConfigManager.getInstance().removeListener(this.keyboardAdapterListener);
            this.windowManager.removeView(this.keyboardTemplateView);
            this.keyboardTemplateView = null;
        }

    }

    /**
     * Wraps the action in an InjectGameData, serialises it with Gson and sends it over one
     * channel: InjectSocketServer when BluetoothDeviceUtils.isPcHandleDir is true, SocketClient
     * otherwise. It is called from many show and hide paths, so each of them depends on these
     * sockets being ready.
     */
    public void sendAction(String action) {
        InjectGameData injectGameData = new InjectGameData();
        injectGameData.setAction(action);
        String data = (new Gson()).toJson(injectGameData);
        if (BluetoothDeviceUtils.isPcHandleDir()) {
            InjectSocketServer.getInstance().send(data);
        } else {
            SocketClient.getInstance().sendDataToJava(data);
        }

        // Actions containing "isnomlmode" also set AppState.isRefreshing, from whether the text
        // contains "true". For example, "isnomlmode:true" sets it true and "isnomlmode:false" sets
        // it false; other actions leave it alone.
        if (action.contains("isnomlmode")) {
            AppState.isRefreshing = action.contains("true");
        }

    }

    /**
     * Public entry point that only removes both compact views and the tools through
     * dismissSmallKeyBoardAndView, sending no action.
     */
    public void resetSmallKeyBoard() {

        this.dismissSmallKeyBoardAndView();
    }

    /**
     * Draws the drawable at its intrinsic size. Bitmap.createBitmap throws for a width or height
     * of 0 or less, so the drawable must report a positive intrinsic size. Opaque drawables use
     * RGB_565 and all others use ARGB_8888 to keep alpha.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Shows the cursor overlay: a full-screen transparent FrameLayout holding an ImageView at (x,
     * y). When the image already exists it only sends "showMouse" again and leaves the image where
     * it is; moveMouseImage moves an existing cursor. AppState.isNightMode is set true together
     * with the "showMouse" action, and closeMouseAll or removeMouseView clear it.
     */
    public void showMouse(int x, int y) {
        try {
            if (mouseImage != null) {
                sendAction("showMouse");
                return;
            }

            // Without a special device connected, the virtual_mouse_only tip appears each time the
            // overlay is created.
            if (!BluetoothDeviceUtils.isSpecialDeviceConnected()) {
                showHandleTips(context.getString(R.string.virtual_mouse_only));
            }

            // Fetched from the context field directly rather than from getApplicationContext; the
            // field already holds the application context.
            windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
            mouseParams = new WindowManager.LayoutParams();
            ScreenUtils.applyNotchLayout(mouseParams);
            mouseLayout = new FrameLayout(context);
            mouseImage = new ImageView(context);
            // The cursor bitmap is drawn from the ic_mouse mipmap once and kept across show and
            // remove cycles, so only the first show pays for the conversion.
            if (mouseBitmap == null) {
                Drawable mouseDrawable = this.context.getResources().getDrawable(R.mipmap.ic_mouse);
                mouseBitmap = drawableToBitmap(mouseDrawable);
            }

            mouseImage.setImageBitmap(mouseBitmap);
            // The image view is exactly the bitmap's size, so setX and setY place its top-left
            // corner at the given point.
            FrameLayout.LayoutParams mousePams = new FrameLayout.LayoutParams(mouseBitmap.getWidth(), mouseBitmap.getHeight());
            mouseLayout.addView(this.mouseImage, mousePams);

            // On Oreo and later the overlay passes touches through (1816). Before that it uses
            // TYPE_SYSTEM_OVERLAY with 1800.
            if (AppState.isAndroidOreoOrLater) {
                // From Oreo on, the cursor window passes every touch through to the game. The
                // older path uses the touchable 1800 flags with TYPE_SYSTEM_OVERLAY instead.
                mouseParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                mouseParams.flags = 1816;
            } else {
                mouseParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                mouseParams.flags = 1800;
            }

            mouseParams.format = PixelFormat.TRANSPARENT;
            mouseParams.alpha = this.windowAlpha;
            mouseParams.gravity = Gravity.START | Gravity.TOP;
            mouseParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mouseParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.addView(mouseLayout, mouseParams);

            // Position is applied after addView, in the full-screen layout's coordinates counted
            // from its top-left corner.
            mouseImage.setX(x);
            mouseImage.setY(y);
            AppState.isNightMode = true;
            sendAction("showMouse");
        } catch (Exception e) {
            // Clearing mouseLayout and mouseImage lets the next call rebuild the overlay;
            // mouseBitmap is kept.
            e.printStackTrace();
            mouseLayout = null;
            mouseImage = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }
    }

    /**
     * Shows a guide panel for the given tip strings, plus a small DengView that shares its params
     * and starts hidden. Null or empty input shows nothing. The two views swap places:
     * showDengButton hides the guide and shows the small view, a tap on the small view does the
     * reverse, and the guide's secondCloseImage removes both through hideGuide.
     */
    public void showGuide(String[] wzry_tips) {
        try {

            // Nothing checks whether a guide is already open, so a second call builds new views
            // and replaces the fields that refer to the first pair.
            if (wzry_tips == null) {
                return;
            }

            if (wzry_tips.length < 1) {
                return;
            }

            windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams guideParams = new WindowManager.LayoutParams();
            ScreenUtils.applyNotchLayout(guideParams);
            guideView = new GuideView(context, wzry_tips);
            guideView.secondCloseImage.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    FloatWindowManager.this.hideGuide();
                }
            });
            if (AppState.isAndroidOreoOrLater) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    guideParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    guideParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                    guideParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    guideParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                guideParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }

            guideParams.format = PixelFormat.TRANSPARENT;
            // New params start with flags 0, so |= leaves exactly 1800: both windows take touches
            // but not key focus.
            guideParams.flags |= 1800;
            // Offsets come from the px55 and px100 dimension resources, measured from the right
            // and bottom edges.
            guideParams.x = getPixelSize(R.dimen.px55);
            guideParams.y = getPixelSize(R.dimen.px100);
            // x and y are offsets from the right and
            // bottom edges.
            guideParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            guideParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            guideParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dengView = new DengView(ZApplication.getAppContext());
            dengView.setVisibility(View.GONE);
            dengView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (FloatWindowManager.this.guideView != null) {
                        FloatWindowManager.this.guideView.setVisibility(View.VISIBLE);
                        FloatWindowManager.this.guideView.show();
                    }

                    if (FloatWindowManager.this.dengView != null) {
                        FloatWindowManager.this.dengView.setVisibility(View.GONE);
                    }

                }
            });
            // dengView is added before guideView, so the guide sits above it where the two
            // overlap.
            windowManager.addView(dengView, guideParams);
            windowManager.addView(guideView, guideParams);
        } catch (Exception e) {
            e.printStackTrace();
            guideView = null;
            dengView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }

    }

    /**
     * Collapses the guide to the small button; does nothing unless both views exist.
     */
    public void showDengButton() {
        if (guideView != null && dengView != null) {
            guideView.setVisibility(View.GONE);
            dengView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Removes both guide windows using the windowManager that showGuide set. A failed removal is
     * only printed, and any field not yet reached keeps its value.
     */
    public void hideGuide() {
        try {
            if (guideView != null) {
                windowManager.removeView(guideView);
                guideView = null;
            }

            if (dengView != null) {
                windowManager.removeView(dengView);
                dengView = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the full-screen game guide, one at a time, when a tag is selected and there is at
     * least one tip. showAgain decides what the knowTv button does before the guide closes: when
     * false it stores the view's selection state under the selected tag followed by "gametips";
     * when true it dispatches the selected tag's template. Example: tag "abc" stores the state
     * under "abcgametips".
     */
    public void showGameGuide(final List<String> gameTips, final boolean showAgain) {
        LogUtils2.logDebug("520####520", "10004");

        try {

            if (this.gameGuideView != null) {
                return;
            }

            if (TextUtils.isEmpty(AppState.selectedTag)) {
                return;
            }

            if (gameTips == null) {
                return;
            }

            if (gameTips.size() < 1) {
                return;
            }

            this.windowManager = (WindowManager) this.context.getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams guideParams = new WindowManager.LayoutParams();
            ScreenUtils.applyNotchLayout(guideParams);
            this.gameGuideView = new GameGuideView(this.context, gameTips, showAgain);
            this.gameGuideView.knowTv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (FloatWindowManager.this.gameGuideView != null) {
                        if (!showAgain) {
                            boolean state = FloatWindowManager.this.gameGuideView.getSelectState();
                            DefaultPrefs.getInstance().putBoolean(AppState.selectedTag + "gametips", state);
                        } else {
                            LogUtils2.logDebug("520####520", "10005");
                            VirtualTemplateDispatcher.dispatchTemplate(AppState.selectedTag);
                        }
                        FloatWindowManager.this.hideGameGuide();
                    }
                }
            });
            if (AppState.isAndroidOreoOrLater) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    guideParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    guideParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                    guideParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    guideParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                guideParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }

            guideParams.format = PixelFormat.TRANSPARENT;
            // Flags come out as 1800 again, so the full-screen guide takes every touch meant for
            // the game until it is closed.
            guideParams.flags |= 1800;
            guideParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            guideParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            this.windowManager.addView(this.gameGuideView, guideParams);
        } catch (Exception e) {
            e.printStackTrace();
            this.gameGuideView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }

    }

    /**
     * Removes the game guide. Its own button calls this, and so does each editor show method
     * before opening.
     */
    public void hideGameGuide() {
        if (this.gameGuideView != null) {
            if (this.windowManager == null) {
                this.windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(WINDOW_SERVICE);
            }

            this.windowManager.removeView(this.gameGuideView);
            this.gameGuideView = null;
        }

    }

    /**
     * Shows or moves the cursor at (x, y) after applyMouseOffset adjusts x. Above API 30 with a
     * compact view open, those views draw the cursor (moveCursorOnly on the keyboard view,
     * moveMouse on the key view) and no overlay is created. Otherwise showMouse is used, which
     * creates the overlay when it is absent and otherwise only sends "showMouse" again.
     */
    public void moveMouse(int x, int y) {
        x = ScreenUtils.applyMouseOffset(x);
        try {
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.R) && (smallKeyBoardView != null || smallKeyView != null)) {
                // In this branch the virtual_mouse_only tip shows on every move when no special
                // device is connected, restarting its 1500 ms timer each time.
                if (!BluetoothDeviceUtils.isSpecialDeviceConnected()) {
                    showHandleTips(context.getString(R.string.virtual_mouse_only));
                }

                if (smallKeyBoardView != null) {
                    smallKeyBoardView.moveCursorOnly(x, y);
                }

                if (smallKeyView != null) {
                    smallKeyView.moveMouse(x, y);
                }

                // No overlay exists in this branch, so the cursor state and "showMouse" action are
                // set here directly.
                AppState.isNightMode = true;
                sendAction("showMouse");
            } else {
                showMouse(x, y);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            mouseImage = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }
    }

    /**
     * Cursor move meant for frequent updates. With an existing overlay, or on API 30 and below, it
     * always goes through moveMouseImage. Otherwise the compact views get moveCursor and
     * placeMouse, which are different calls from those moveMouse uses, and no action is sent.
     * Example: on API 31 with only smallKeyView open and no overlay, only smallKeyView.placeMouse
     * runs.
     */
    public void moveMouseSmart(int x, int y) {
        boolean shouldKeepOverlayMouse = (mouseLayout != null);
        x = ScreenUtils.applyMouseOffset(x);

        if (!(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) || shouldKeepOverlayMouse) {
            moveMouseImage(x, y);
            return;
        }

        if (smallKeyBoardView != null) {
            smallKeyBoardView.moveCursor(x, y);
        }

        if (smallKeyView != null) {
            smallKeyView.placeMouse(x, y);
        }
    }

    /**
     * Moves an existing cursor image directly. Without one it falls back to moveMouse, except when
     * BluetoothDeviceUtils.isK1Dir is true, in which case nothing happens.
     */
    public void moveMouseImage(int x, int y) {
        if (this.mouseImage != null) {
            this.mouseImage.setX(x);
            this.mouseImage.setY(y);
        } else if (!BluetoothDeviceUtils.isK1Dir()) {
            this.moveMouse(x, y);
        }

    }

    /**
     * Hides every cursor: the compact views hide theirs, AppState.isNightMode is cleared, and the
     * overlay is removed. Above API 30 with no overlay the method just sends "closeMouse". Every
     * other path reaches removeMouseView, which sends it too, so "closeMouse" goes out once per
     * call.
     */
    public void closeMouseAll() {

        if (smallKeyBoardView != null) {
            smallKeyBoardView.updateMouseVisibility();
        }

        if (smallKeyView != null) {
            smallKeyView.hideMouse();
        }

        AppState.isNightMode = false;
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.R) && (mouseLayout == null)) {
            sendAction("closeMouse");
            return;
        }
        removeMouseView();
    }

    /**
     * Removes the cursor overlay when there is one and always sends "closeMouse", even when there
     * was nothing to remove. mouseBitmap is kept for the next show.
     */
    public void removeMouseView() {
        if (mouseLayout != null) {
            if (windowManager == null) {
                windowManager = (WindowManager) context.getApplicationContext().getSystemService(WINDOW_SERVICE);
            }

            windowManager.removeView(mouseLayout);
            mouseLayout = null;
            mouseImage = null;
            AppState.isNightMode = false;
        }
        sendAction("closeMouse");
    }

    /**
     * Passes a cursor position and action key to the compact keyboard view; ignored when that view
     * is closed.
     */
    public void setSmallKeyBoardPosition(int x, int y, int actionKey) {
        if (smallKeyBoardView != null) {
            smallKeyBoardView.moveMouseTo(x, y, actionKey);
        }

    }

    // Message format: "<prefix>#<payload>"; the payload is forwarded to the small key view
    public void onSmallKeyMessage(String message) {
        // split("#") makes parts[1] the text between the first and second '#'. For "k#abc#x" the
        // payload is "abc" and "x" is dropped. The message needs a '#' followed by text, or
        // parts[1] does not exist.
        final String[] parts = message.split("#");
        // smallKeyView is read inside the posted task, so a view closed before the task runs is
        // skipped.
        ZApplication.runOnMainThread(new Runnable() {
            public void run() {
                if (FloatWindowManager.this.smallKeyView != null) {
                    FloatWindowManager.this.smallKeyView.applyMessage(parts[1]);
                }
            }
        });
    }

    /**
     * Keeps the compact key window in step with display status. lastStatus is the status the
     * window was last placed for. On a change the new width is copied, and for status 1 or 3 the
     * window moves to the origin and the callback stops. Status 2, new or unchanged, sets x from
     * refreshCount and the notch size. Any other new status only stores the width until a later
     * update. Example: 2 then 1 then 2 moves x from the notch size to 0 and back.
     */
    private ConfigManager.ConfigListener smallKeyListener = new ConfigManager.ConfigListener() {
        // Compared with each incoming status; onModeChanged sets it before the listener is
        // registered.
        private int lastStatus;

        public void onConfigChanged(Configuration config) {
            if (smallKeyView != null && windowManager != null) {
                if (config.getDisplayStatus() != lastStatus) {
                    lastStatus = config.getDisplayStatus();
                    smallKeyParams.width = config.getWidth();
                    if (lastStatus == 1 || lastStatus == 3) {
                        smallKeyParams.x = 0;
                        smallKeyParams.y = 0;
                        windowManager.updateViewLayout(smallKeyView, smallKeyParams);
                        return;
                    }
                }

                if (lastStatus == 2) {
                    if (AppState.refreshCount == 3) {
                        smallKeyParams.x = 0;
                        smallKeyParams.y = 0;
                    } else {
                        smallKeyParams.x = config.getNotchSize();
                        smallKeyParams.y = 0;
                    }
                    windowManager.updateViewLayout(smallKeyView, smallKeyParams);
                }

            } else {
                // When the view or window manager is gone, the listener removes itself. The
                // removal is posted with 0 delay, so it runs after this callback returns rather
                // than during it.
                ZApplication.runDelayed(new Runnable() {
                    public void run() {
                        ConfigManager.getInstance().removeListener(smallKeyListener);
                    }
                }, 0L);
            }

        }
        // Called by the show method to set the baseline before registration; it changes no layout.
        public void onModeChanged(int displayStatus) {
            lastStatus = displayStatus;
        }
    };
    /**
     * Same rules as smallKeyListener, applied to the compact keyboard window and
     * smallKeyBoardParams.
     */
    private ConfigManager.ConfigListener smallKeyBoardListener = new ConfigManager.ConfigListener() {
        private int lastStatus;

        public void onConfigChanged(Configuration config) {
            if (smallKeyBoardView != null && windowManager != null) {
                if (config.getDisplayStatus() != lastStatus) {
                    lastStatus = config.getDisplayStatus();
                    smallKeyBoardParams.width = config.getWidth();
                    if (lastStatus == 1 || lastStatus == 3) {
                        smallKeyBoardParams.x = 0;
                        smallKeyBoardParams.y = 0;
                        windowManager.updateViewLayout(smallKeyBoardView, smallKeyBoardParams);
                        return;
                    }
                }

                if (lastStatus == 2) {
                    if (AppState.refreshCount == 3) {
                        smallKeyBoardParams.x = 0;
                        smallKeyBoardParams.y = 0;
                    } else {
                        smallKeyBoardParams.x = config.getNotchSize();
                        smallKeyBoardParams.y = 0;
                    }
                    windowManager.updateViewLayout(smallKeyBoardView, smallKeyBoardParams);
                }

            } else {
                ZApplication.runDelayed(new Runnable() {
                    public void run() {
                        ConfigManager.getInstance().removeListener(smallKeyBoardListener);
                    }
                }, 0L);
            }

        }

        public void onModeChanged(int displayStatus) {
            lastStatus = displayStatus;
        }
    };
    /**
     * Same status rules for the key-template editor. Which view is laid out again depends on
     * AppState.isTouchEnabled when the callback runs, so it only matches the open editor while
     * that flag keeps the value it had at show time.
     */
    private ConfigManager.ConfigListener adapterListener = new ConfigManager.ConfigListener() {
        private int lastStatus;

        public void onConfigChanged(Configuration config) {
            // Active while either editor kind exists; && binds tighter than ||, so each half pairs
            // one view with the window manager.
            if (keyTemplateView != null && windowManager != null || keyTemplateMainView != null && windowManager != null) {
                if (config.getDisplayStatus() != lastStatus) {
                    lastStatus = config.getDisplayStatus();
                    adapterParams.width = config.getWidth();
                    if (lastStatus == 1 || lastStatus == 3) {
                        adapterParams.x = 0;
                        adapterParams.y = 0;
                        if (AppState.isTouchEnabled) {
                            windowManager.updateViewLayout(keyTemplateMainView, adapterParams);
                        } else {
                            windowManager.updateViewLayout(keyTemplateView, adapterParams);
                        }

                        return;
                    }
                }

                if (lastStatus == 2) {
                    if (AppState.refreshCount == 3) {
                        adapterParams.x = 0;
                        adapterParams.y = 0;
                    } else {
                        adapterParams.x = config.getNotchSize();
                        adapterParams.y = 0;
                    }
                    if (AppState.isTouchEnabled) {
                        windowManager.updateViewLayout(keyTemplateMainView, adapterParams);
                    } else {
                        windowManager.updateViewLayout(keyTemplateView, adapterParams);
                    }
                }

            } else {
                ZApplication.runDelayed(new Runnable() {
                    public void run() {
                        ConfigManager.getInstance().removeListener(adapterListener);
                    }
                }, 0L);
            }

        }

        public void onModeChanged(int displayStatus) {
            lastStatus = displayStatus;
        }
    };
    /**
     * Keyboard-editor twin of adapterListener, using keyboardParams and the keyboard editor
     * fields.
     */
    private ConfigManager.ConfigListener keyboardAdapterListener = new ConfigManager.ConfigListener() {
        private int lastStatus;

        public void onConfigChanged(Configuration config) {
            if (keyboardTemplateView != null && windowManager != null || keyboardTemplateMainView != null && windowManager != null) {
                if (config.getDisplayStatus() != lastStatus) {
                    lastStatus = config.getDisplayStatus();
                    keyboardParams.width = config.getWidth();
                    if (lastStatus == 1 || lastStatus == 3) {
                        keyboardParams.x = 0;
                        keyboardParams.y = 0;
                        if (AppState.isTouchEnabled) {
                            windowManager.updateViewLayout(keyboardTemplateMainView, keyboardParams);
                        } else {
                            windowManager.updateViewLayout(keyboardTemplateView, keyboardParams);
                        }

                        return;
                    }
                }

                if (lastStatus == 2) {
                    if (AppState.refreshCount == 3) {
                        keyboardParams.x = 0;
                        keyboardParams.y = 0;
                    } else {
                        keyboardParams.x = config.getNotchSize();
                        keyboardParams.y = 0;
                    }
                    if (AppState.isTouchEnabled) {
                        windowManager.updateViewLayout(keyboardTemplateMainView, keyboardParams);
                    } else {
                        windowManager.updateViewLayout(keyboardTemplateView, keyboardParams);
                    }
                }

            } else {
                ZApplication.runDelayed(new Runnable() {
                    public void run() {
                        ConfigManager.getInstance().removeListener(keyboardAdapterListener);
                    }
                }, 0L);
            }

        }

        public void onModeChanged(int displayStatus) {
            lastStatus = displayStatus;
        }
    };

    /**
     * Toggles FLAG_NOT_FOCUSABLE on the open key-template editor so it can take keyboard input,
     * then lays it out again. Example: the 1800 set at show becomes 1792 when focusable is true
     * and 1800 again when false. The keyboard editor is never changed here.
     */
    public void setFocusable(boolean focusable) {
        if (AppState.isTouchEnabled) {
            if (keyTemplateMainView != null) {
                if (focusable) {
                    adapterParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                } else {
                    adapterParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }

                windowManager.updateViewLayout(keyTemplateMainView, adapterParams);
            }
        } else {
            if (keyTemplateView != null) {
                if (focusable) {
                    adapterParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                } else {
                    adapterParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }

                windowManager.updateViewLayout(keyTemplateView, adapterParams);
            }
        }
    }

    /**
     * Opens the single-key settings window once; calls while it is open are ignored. It uses
     * windowManager as an earlier show call left it. On any failure hideSingleKeySetting runs to
     * take down the half-built view.
     */
    public void showSingleKeySetting(@NonNull SingleKeySettingView.KeySettingListener listener, String imgUrl) {
        if (singleKeySettingView == null) {
            try {
                // These flags lack FLAG_NOT_FOCUSABLE, so the window can take focus and
                // createBaseParams adds the flags that hide the system bars.
                singleKeySettingParams = createBaseParams(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN);
                singleKeySettingView = new SingleKeySettingView(context, listener, imgUrl);
                windowManager.addView(singleKeySettingView, singleKeySettingParams);
            } catch (Exception e) {
                hideSingleKeySetting();
            }
        }
    }

    public void hideSingleKeySetting() {
        if (singleKeySettingView != null) {
            windowManager.removeView(singleKeySettingView);
            singleKeySettingView = null;
        }
    }

    /**
     * Builds full-screen overlay params for the given flags, with the same type and position rules
     * as the show methods. It is static and reads only AppState and ConfigManager, so it works
     * without an instance.
     */
    public static WindowManager.LayoutParams createBaseParams(int flags) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        ScreenUtils.applyNotchLayout(params);
        params.format = PixelFormat.TRANSPARENT;
        if (AppState.isAndroidOreoOrLater) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (DeviceInfo2.getManufacturer().contains("vivo") || RomUtils.isSpecialRom()) {
                params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            // At API 23 and below this uses TYPE_PHONE, whereas the show methods use TYPE_PRIORITY_PHONE there.
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.flags = flags;

        // Position follows the same rule as the compact views: origin for status 1 or 3 or
        // refreshCount 3, otherwise x equals the notch size.
        Configuration config = ConfigManager.getInstance().getConfiguration(AppState.selectedTag);
        int displayStatus = config.getDisplayStatus();
        if (displayStatus == 1 || displayStatus == 3) {
            params.x = 0;
            params.y = 0;
        } else if (AppState.refreshCount == 3) {
            params.x = 0;
            params.y = 0;
        } else {
            params.x = config.getNotchSize();
            params.y = 0;
        }

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.START | Gravity.TOP;
        // Only focusable windows get the flags that hide the status and navigation bars and lay
        // the content out beneath them. With FLAG_NOT_FOCUSABLE set, systemUiVisibility keeps its
        // default.
        if (!((flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0)) {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        return params;
    }

    /**
     * Tears down every overlay on the main thread, including the floating ball and toolbox. The
     * training and debug tools go along with the small views.
     */
    public void resetAllWindows() {
        // The order matters for the cursor. The compact views are gone before closeMouseAll runs,
        // so it only deals with the overlay and then sends "closeMouse". Posting to the main
        // thread lets this be called from any thread.
        ZApplication.runOnMainThread(new Runnable() {
            public void run() {
                FloatWindowManager.this.hideGameGuide();
                FloatWindowManager.this.closeInjectViews();
                FloatWindowManager.this.dismissSmallKeyBoardAndView();
                FloatWindowManager.this.closeMouseAll();
                FloatWindowManager.this.hideHandleTips();
                SuspendBallManager.getInstance().hideAll();
            }
        });
    }

    /**
     * Shows the tip dialog, one at a time, on the main thread; its onClick2 callback removes it
     * through hideTipDialog. The window is full-screen and touchable, so the game gets no touches
     * while it is up.
     */
    public void showTipDialog() {
        try {
            ZApplication.runOnMainThread(new Runnable() {
                public void run() {
                    if (FloatWindowManager.this.tipDialogView != null) {
                        return;
                    }

                    FloatWindowManager.this.windowManager = (WindowManager) FloatWindowManager.this.context.getSystemService(WINDOW_SERVICE);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    ScreenUtils.applyNotchLayout(layoutParams);
                    FloatWindowManager.this.tipDialogView = new TipDialogView(FloatWindowManager.this.context);
                    FloatWindowManager.this.tipDialogView.setTipDialogClickListener(new TipDialogView.ClickListener() {
                        public void onClick2() {
                            FloatWindowManager.this.hideTipDialog();
                        }
                    });
                    if (AppState.isAndroidOreoOrLater) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        }
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        }
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }

                    layoutParams.format = PixelFormat.TRANSPARENT;
                    layoutParams.flags |= 1800;
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.gravity = Gravity.CENTER;
                    FloatWindowManager.this.windowManager.addView(FloatWindowManager.this.tipDialogView, layoutParams);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            this.tipDialogView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }

    }

    /**
     * Removes the tip dialog, fetching windowManager first when it is still null.
     */
    public void hideTipDialog() {
        if (this.tipDialogView != null) {
            if (this.windowManager == null) {
                this.windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(WINDOW_SERVICE);
            }

            this.windowManager.removeView(this.tipDialogView);
            this.tipDialogView = null;
        }

    }

    /**
     * Opens the image-training tool when the "train_sampling_debug" preference is true and a tag
     * is selected. The first call loads the stored "train_data" JSON into imgTrain or, when that
     * is empty or fails to parse, builds defaults. The cached object then survives closing and
     * reopening. Missing crop points and weapon rectangles are filled with defaults even when the
     * data was loaded.
     */
    public void showImgTrainTool() {
        if (!DefaultPrefs.getInstance().getBoolean("train_sampling_debug", false)) {
            return;
        }


        try {

            if (this.imgTrainView != null) {
                return;
            }

            if (TextUtils.isEmpty(AppState.selectedTag)) {
                return;
            }

            if (this.imgTrain == null) {
                String json = DefaultPrefs.getInstance().getString("train_data", "");
                // A parse failure is only printed, and imgTrain stays null, so the defaults below
                // take over.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        this.imgTrain = (new Gson()).fromJson(json, ImgTrain.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (this.imgTrain == null) {
                    this.imgTrain = new ImgTrain();
                    // Defaults: white and black thresholds 0.85, luminance 0.25, crop border 0 and
                    // scale 0.25.
                    this.imgTrain.setWhite(0.85F);
                    this.imgTrain.setBlack(0.85F);
                    this.imgTrain.setLuminance(0.25F);
                    this.imgTrain.setCropBorder(0);
                    this.imgTrain.setScale(0.25F);
                }
            }

            if (this.imgTrain.getCropPos() == null) {
                // Ten (x, y) points make up the default crop outline; showTrainSetting falls back
                // to the same list when the typed one cannot be parsed.
                int[][] cropPos = new int[][]{{4, 1}, {63, 1}, {63, 19}, {23, 19}, {23, 13}, {11, 13}, {11, 11}, {1, 11}, {1, 4}, {4, 4}};
                this.imgTrain.setCropPos(cropPos);
            }

            if (this.imgTrain.getWeapon1Rect() == null) {
                // Rectangles are (x, y, w, h). Both defaults are 256 by 80, and showTrainSetting
                // accepts an edit only when the two sizes match.
                this.imgTrain.setWeapon1Rect(new ImgTrain.IRect(914, 915, 256, 80));
            }

            if (this.imgTrain.getWeapon2Rect() == null) {
                this.imgTrain.setWeapon2Rect(new ImgTrain.IRect(1173, 915, 256, 80));
            }

            this.windowManager = (WindowManager) this.context.getSystemService(WINDOW_SERVICE);
            this.imgTrainParams = new WindowManager.LayoutParams();
            ScreenUtils.applyNotchLayout(this.imgTrainParams);
            // Inflated with a null parent, so the layout's root parameters are dropped and
            // imgTrainParams alone sizes the window.
            this.imgTrainView = LayoutInflater.from(this.context).inflate(R.layout.img_train_tool, null);
            this.templateImage = (ImageView) this.imgTrainView.findViewById(R.id.iv_template1);
            this.statusText = (TextView) this.imgTrainView.findViewById(R.id.tv_status);
            this.weaponGroup = (RadioGroup) this.imgTrainView.findViewById(R.id.btn_group);
            // Weapon 1 is checked on every open, so a weapon choice does not survive closing the
            // tool.
            this.weaponGroup.check(R.id.btn_weapon1);
            this.matchText = (TextView) this.imgTrainView.findViewById(R.id.tv_match);
            this.matchSpinner = (Spinner) this.imgTrainView.findViewById(R.id.spinner);
            ArrayAdapter<String> matchAdapter = new ArrayAdapter<>(this.context, android.R.layout.simple_spinner_item, this.buildMatchList());
            matchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.matchSpinner.setAdapter(matchAdapter);
            // Choosing an entry stores its position, resets the match label to the prefix that
            // scores are later appended to, and sends status 6 with matchId = position - 1 and the
            // current weapon index. Example: position 1 sends matchId 0, the number shown at the
            // end of that entry; position 0 sends -1.
            this.matchSpinner.setOnItemClickListenerInt(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    FloatWindowManager.this.selectedMatch = pos;
                    FloatWindowManager.this.matchText.setText("匹配度：");
                    ImgTrain imgTrain = new ImgTrain();
                    imgTrain.setStatus(6);
                    imgTrain.setMatchId(FloatWindowManager.this.selectedMatch - 1);
                    imgTrain.setWeaponIndex(FloatWindowManager.this.weaponGroup.getCheckedRadioButtonId() == R.id.btn_weapon1 ? 0 : 1);
                    FloatWindowManager.this.sendTrainData(imgTrain);
                    LogUtils2.logInfo("spinner onItemClick " + pos);
                }
            });
            // Reopening restores the previous spinner position and, unless it is the no-match
            // entry, sends the status 6 message again.
            this.matchSpinner.setSelection(this.selectedMatch);
            if (this.selectedMatch != 0) {
                ImgTrain imgTrain = new ImgTrain();
                imgTrain.setStatus(6);
                imgTrain.setMatchId(this.selectedMatch - 1);
                imgTrain.setWeaponIndex(this.weaponGroup.getCheckedRadioButtonId() == R.id.btn_weapon1 ? 0 : 1);
                this.sendTrainData(imgTrain);
            }

            // Button handler. The status text resets to "..." on every click, even when the click
            // is then ignored. While auto mode is on (autoButton selected) only the auto button
            // acts; the others return early. Codes sent: 2 starts auto with the weapon index, 3
            // stops it, 5 clears, 1 trains with the weapon index. Save and setting open their own
            // windows and send nothing here.
            OnClickListener clickListener = new OnClickListener() {
                public void onClick(View v) {
                    ImgTrain imgTrain = new ImgTrain();
                    FloatWindowManager.this.statusText.setText("...");
                    switch (v.getId()) {
                        case R.id.btn_auto:
                            if (FloatWindowManager.this.autoButton.isSelected()) {
                                FloatWindowManager.this.autoButton.setSelected(false);
                                imgTrain.setStatus(3);
                            } else {
                                FloatWindowManager.this.autoButton.setSelected(true);
                                imgTrain.setStatus(2);
                                imgTrain.setWeaponIndex(FloatWindowManager.this.weaponGroup.getCheckedRadioButtonId() == R.id.btn_weapon1 ? 0 : 1);
                            }
                            break;
                        // Clear carries status 5 only, with no weapon index, so it is not tied to
                        // the selected weapon.
                        case R.id.btn_clear:
                            if (FloatWindowManager.this.autoButton.isSelected()) {
                                return;
                            }

                            imgTrain.setStatus(5);
                            break;
                        case R.id.btn_save:
                            if (FloatWindowManager.this.autoButton.isSelected()) {
                                return;
                            }

                            FloatWindowManager.this.showTrainSave();
                            return;
                        case R.id.btn_setting:
                            if (FloatWindowManager.this.autoButton.isSelected()) {
                                return;
                            }

                            FloatWindowManager.this.showTrainSetting();
                            return;
                        case R.id.btn_train:
                            if (FloatWindowManager.this.autoButton.isSelected()) {
                                return;
                            }

                            imgTrain.setWeaponIndex(FloatWindowManager.this.weaponGroup.getCheckedRadioButtonId() == R.id.btn_weapon1 ? 0 : 1);
                            imgTrain.setStatus(1);
                    }

                    FloatWindowManager.this.sendTrainData(imgTrain);
                }
            };
            // One listener serves all five buttons and branches on the view id.
            ViewFinder.bindClick(this.imgTrainView, R.id.btn_clear, clickListener);
            ViewFinder.bindClick(this.imgTrainView, R.id.btn_train, clickListener);
            ViewFinder.bindClick(this.imgTrainView, R.id.btn_save, clickListener);
            ViewFinder.bindClick(this.imgTrainView, R.id.btn_setting, clickListener);
            // autoButton comes from bindClick's return value. The handler reads it on every click,
            // so it must be set before any click arrives, which holds because the window is added
            // later.
            this.autoButton = (ImageView) ViewFinder.bindClick(this.imgTrainView, R.id.btn_auto, clickListener);
            // Two-finger drag moves the tool window
            this.imgTrainView.setOnTouchListener(new View.OnTouchListener() {
                // touchState counts pointers: 1 on the first, one more for each extra pointer and
                // one less for each lifted one. Only with exactly two pointers does a move drag
                // the window, using getRawX and getRawY. The second pointer's arrival is consumed.
                // startX and startY track the last position handled, so each move adds only the
                // new delta.
                private int touchState;
                private int startX;
                private int startY;

                public boolean onTouch(View v, MotionEvent event) {

                    int curX = (int) event.getRawX();
                    int curY = (int) event.getRawY();

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN:
                            touchState = 1;
                            startX = curX;
                            startY = curY;
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            touchState++;
                            if (touchState == 2) {
                                return true;
                            }

                            break;

                        case MotionEvent.ACTION_UP:
                            touchState = 0;
                            break;

                        case MotionEvent.ACTION_POINTER_UP:
                            touchState--;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (touchState == 2) {
                                int dx = curX - startX;
                                int dy = curY - startY;
                                int newLeft = dx + FloatWindowManager.this.imgTrainParams.x;
                                int newTop = dy + FloatWindowManager.this.imgTrainParams.y;
                                // The position is clamped to 0..screenLongSide minus the view
                                // width and 0..screenShortSide minus the view height. For example,
                                // 2400 across, a 600-wide tool and a newLeft of 1900 give 1800.
                                if (newLeft < 0) {
                                    newLeft = 0;
                                } else if (newLeft > AppState.screenLongSide - FloatWindowManager.this.imgTrainView.getWidth()) {
                                    newLeft = AppState.screenLongSide - FloatWindowManager.this.imgTrainView.getWidth();
                                }

                                if (newTop < 0) {
                                    newTop = 0;
                                } else if (newTop > AppState.screenShortSide - FloatWindowManager.this.imgTrainView.getHeight()) {
                                    newTop = AppState.screenShortSide - FloatWindowManager.this.imgTrainView.getHeight();
                                }

                                FloatWindowManager.this.imgTrainParams.x = newLeft;
                                FloatWindowManager.this.imgTrainParams.y = newTop;
                                FloatWindowManager.this.windowManager.updateViewLayout(FloatWindowManager.this.imgTrainView, FloatWindowManager.this.imgTrainParams);
                                startX = curX;
                                startY = curY;
                                return true;
                            }
                    }

                    return false;
                }
            });
            if (AppState.isAndroidOreoOrLater) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.imgTrainParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    this.imgTrainParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                    this.imgTrainParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    this.imgTrainParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                this.imgTrainParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }

            this.imgTrainParams.format = PixelFormat.TRANSPARENT;
            // The tool takes touches but never key focus.
            this.imgTrainParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            this.imgTrainParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            this.imgTrainParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.imgTrainParams.x = 0;
            this.imgTrainParams.y = 0;
            // x and y count from the top-left corner,
            // matching the clamp in the drag listener.
            this.imgTrainParams.gravity = Gravity.LEFT | Gravity.TOP;
            this.windowManager.addView(this.imgTrainView, this.imgTrainParams);
            // The full stored configuration goes out with status 0 only the first time the tool
            // opens in this process; later opens send nothing here.
            if (!this.hasSentInitialTrain) {
                this.hasSentInitialTrain = true;
                this.imgTrain.setStatus(0);
                this.sendTrainData(this.imgTrain);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.imgTrainView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }

    }

    /**
     * 34 labels. Index 0 means no match, and each later entry ends with the number that becomes
     * matchId, one less than its index.
     */
    private List<String> buildMatchList() {
        List<String> list = new ArrayList();
        list.add("无");
        list.add("AWM狙 0");
        list.add("M762突 1");
        list.add("UMP45冲 2");
        list.add("Kar98K 3");
        list.add("SLR射 4");
        list.add("DP-28轻 5");
        list.add("Mk47突 6");
        list.add("十字弩 7");
        list.add("Mk14 8");
        list.add("M24狙 9");
        list.add("GROZA 10");
        list.add("SKS射 11");
        list.add("AKM突 12");
        list.add("M249轻 13");
        list.add("AUG突 14");
        list.add("QBZ突 15");
        list.add("Mini14 16");
        list.add("QBU射 17");
        list.add("G36C突 18");
        list.add("M416突 19");
        list.add("SCAR-L 20");
        list.add("M16A4突 21");
        list.add("DBS霰 22");
        list.add("S12K霰 23");
        list.add("S1897霰 24");
        list.add("S686霰 25");
        list.add("VSS射 26");
        list.add("MP5K冲 27");
        list.add("野牛冲 28");
        list.add("Vector 29");
        list.add("UZI冲 30");
        list.add("Win94狙 31");
        list.add("汤姆逊 32");
        return list;
    }


    /**
     * The ImgTrain is turned into JSON, and that string goes into the keys field of a
     * SendKeysData2 with action "train", so the payload is JSON inside JSON. It uses the same
     * channel choice as sendAction.
     */
    private void sendTrainData(ImgTrain imgTrain) {
        Gson gson = new Gson();
        SendKeysData2 keysData = new SendKeysData2();
        keysData.setAction("train");
        keysData.setKeys(gson.toJson(imgTrain));
        String data = gson.toJson(keysData);
        if (BluetoothDeviceUtils.isPcHandleDir()) {
            InjectSocketServer.getInstance().send(data);
        } else {
            SocketClient.getInstance().sendDataToJava(data);
        }

    }

    /**
     * Handles a "prefix#json" result on the main thread. It is ignored when the tool is closed or
     * the text does not split into exactly two parts. A matchId of 100 or more is a match score:
     * it is shown only when matchId - 99 equals selectedMatch, and nothing else changes. Example:
     * selectedMatch 5 accepts matchId 104. Otherwise status 0, 1 and 2 show "ok", "err" and "???",
     * any other status shows empty text, and the name drives the preview.
     */
    public void onTrainResult(final String result) {
        ZApplication.runOnMainThread(new Runnable() {
            public void run() {
                if (FloatWindowManager.this.imgTrainView == null) {
                    return;
                }

                String[] strs = result.split("#");
                if (strs.length == 2) {
                    Gson gson = new Gson();
                    ImgTrain imgTrain = gson.fromJson(strs[1], ImgTrain.class);
                    int matchIndex = imgTrain.getMatchId();
                    // A score for an entry other than the selected one falls through and is
                    // handled as a status update.
                    if (matchIndex >= 100 && FloatWindowManager.this.selectedMatch == matchIndex - 99) {
                        FloatWindowManager.this.matchText.setText("匹配度：" + imgTrain.getMatch());
                        return;
                    }

                    String status = "";
                    switch (imgTrain.getStatus()) {
                        case 0:
                            status = "ok";
                            break;
                        case 1:
                            status = "err";
                            break;
                        case 2:
                            status = "???";
                            break;
                    }

                    FloatWindowManager.this.statusText.setText(status);
                    String path = imgTrain.getName();
                    // An empty name clears the preview, a null name leaves it as it is, and any
                    // other value is read as a file path.
                    if ("".equals(path)) {
                        FloatWindowManager.this.templateImage.setImageBitmap((Bitmap) null);
                    } else if (path != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap != null) {
                            // Scaled to 256 pixels wide with the aspect ratio kept. Example: 512
                            // by 160 gives ratio 0.5 and a 256 by 80 preview. A file that fails to
                            // decode leaves the preview unchanged.
                            float ratio = 256.0F / (float) bitmap.getWidth();
                            int width = 256;
                            int height = (int) ((float) bitmap.getHeight() * ratio);
                            Bitmap scaleBitmap = ImageUtils.scaleBitmap(bitmap, width, height);
                            FloatWindowManager.this.templateImage.setImageBitmap(scaleBitmap);
                        }
                    }
                }

            }
        });
    }

    /**
     * Removes the tool and its settings and save windows. windowManager is not refetched, since
     * imgTrainView only exists after showImgTrainTool set it.
     */
    private void removeTrainTool() {
        if (this.imgTrainView != null) {
            this.windowManager.removeView(this.imgTrainView);
            this.imgTrainView = null;
        }

        this.hideTrainSetting();
        this.hideTrainSave();
    }

    /**
     * Opens the settings editor filled from the cached imgTrain, which exists because the setting
     * button lives in the tool that created it. "Change" builds a new ImgTrain with status 0,
     * replaces the cached one, sends it and closes; "cancel" just closes. The new values are kept
     * in memory only; nothing here writes them back to preferences.
     */
    private void showTrainSetting() {
        try {
            if (this.settingView != null) {
                return;
            }

            if (TextUtils.isEmpty(AppState.selectedTag)) {
                return;
            }

            this.windowManager = (WindowManager) this.context.getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            ScreenUtils.applyNotchLayout(layoutParams);
            this.settingView = LayoutInflater.from(this.context).inflate(R.layout.img_setting, null);
            this.luminanceEdit = (EditText) this.settingView.findViewById(R.id.edit_luminance);
            this.blackEdit = (EditText) this.settingView.findViewById(R.id.edit_black);
            this.whiteEdit = (EditText) this.settingView.findViewById(R.id.edit_white);
            this.oneXEdit = (EditText) this.settingView.findViewById(R.id.edit_oneX);
            this.oneYEdit = (EditText) this.settingView.findViewById(R.id.edit_oneY);
            this.oneWEdit = (EditText) this.settingView.findViewById(R.id.edit_oneW);
            this.oneHEdit = (EditText) this.settingView.findViewById(R.id.edit_oneH);
            this.twoXEdit = (EditText) this.settingView.findViewById(R.id.edit_twoX);
            this.twoYEdit = (EditText) this.settingView.findViewById(R.id.edit_twoY);
            this.twoWEdit = (EditText) this.settingView.findViewById(R.id.edit_twoW);
            this.twoHEdit = (EditText) this.settingView.findViewById(R.id.edit_twoH);
            this.cropEdit = (EditText) this.settingView.findViewById(R.id.edit_crop);
            this.scaleEdit = (EditText) this.settingView.findViewById(R.id.edit_scale);
            this.borderGroup = (RadioGroup) this.settingView.findViewById(R.id.group_border);
            ImgTrain.IRect weapon1Rect = this.imgTrain.getWeapon1Rect();
            ImgTrain.IRect weapon2Rect = this.imgTrain.getWeapon2Rect();
            int[][] cropPos = this.imgTrain.getCropPos();
            int border = this.imgTrain.getCropBorder();
            StringBuilder stringBuilder = new StringBuilder();

            // Flattens the points to "x,y,x,y,..." with no trailing comma. Example: the default
            // outline gives "4,1,63,1,63,19,...,4,4".
            for(int i = 0; i < cropPos.length; ++i) {
                if (i != cropPos.length - 1) {
                    stringBuilder.append(cropPos[i][0]);
                    stringBuilder.append(",");
                    stringBuilder.append(cropPos[i][1]);
                    stringBuilder.append(",");
                } else {
                    stringBuilder.append(cropPos[i][0]);
                    stringBuilder.append(",");
                    stringBuilder.append(cropPos[i][1]);
                }
            }

            this.luminanceEdit.setText("" + this.imgTrain.getLuminance());
            this.blackEdit.setText("" + this.imgTrain.getBlack());
            this.whiteEdit.setText("" + this.imgTrain.getWhite());
            this.oneXEdit.setText("" + weapon1Rect.getX());
            this.oneYEdit.setText("" + weapon1Rect.getY());
            this.oneWEdit.setText("" + weapon1Rect.getW());
            this.oneHEdit.setText("" + weapon1Rect.getH());
            this.twoXEdit.setText("" + weapon2Rect.getX());
            this.twoYEdit.setText("" + weapon2Rect.getY());
            this.twoWEdit.setText("" + weapon2Rect.getW());
            this.twoHEdit.setText("" + weapon2Rect.getH());
            this.cropEdit.setText("" + stringBuilder.toString());
            this.scaleEdit.setText("" + this.imgTrain.getScale());
            // A stored crop border of 0 checks the first radio button; any other value checks the
            // second.
            this.borderGroup.check(border == 0 ? R.id.btn_border1 : R.id.btn_border2);
            OnClickListener onClickListener = new OnClickListener() {
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.btn_setting_cancel:
                            FloatWindowManager.this.hideTrainSetting();
                            break;
                        case R.id.btn_setting_change:
                            ImgTrain imgTrain = new ImgTrain();
                            imgTrain.setStatus(0);
                            try {
                            // The float fields use the typed text only. Empty or malformed text
                            // throws NumberFormatException, which shows an error toast and keeps
                            // the window open.
                            imgTrain.setLuminance(Float.parseFloat(FloatWindowManager.this.luminanceEdit.getText().toString().trim()));
                            imgTrain.setBlack(Float.parseFloat(FloatWindowManager.this.blackEdit.getText().toString().trim()));
                            imgTrain.setWhite(Float.parseFloat(FloatWindowManager.this.whiteEdit.getText().toString().trim()));
                            imgTrain.setScale(Float.parseFloat(FloatWindowManager.this.scaleEdit.getText().toString().trim()));
                            // Rectangle fields fall back to the EditText hint when left empty.
                            String oneX = TextUtils.isEmpty(FloatWindowManager.this.oneXEdit.getText().toString()) ? FloatWindowManager.this.oneXEdit.getHint().toString() : FloatWindowManager.this.oneXEdit.getText().toString();
                            String oneY = TextUtils.isEmpty(FloatWindowManager.this.oneYEdit.getText().toString()) ? FloatWindowManager.this.oneYEdit.getHint().toString() : FloatWindowManager.this.oneYEdit.getText().toString();
                            String oneW = TextUtils.isEmpty(FloatWindowManager.this.oneWEdit.getText().toString()) ? FloatWindowManager.this.oneWEdit.getHint().toString() : FloatWindowManager.this.oneWEdit.getText().toString();
                            String oneH = TextUtils.isEmpty(FloatWindowManager.this.oneHEdit.getText().toString()) ? FloatWindowManager.this.oneHEdit.getHint().toString() : FloatWindowManager.this.oneHEdit.getText().toString();
                            String twoX = TextUtils.isEmpty(FloatWindowManager.this.twoXEdit.getText().toString()) ? FloatWindowManager.this.twoXEdit.getHint().toString() : FloatWindowManager.this.twoXEdit.getText().toString();
                            String twoY = TextUtils.isEmpty(FloatWindowManager.this.twoYEdit.getText().toString()) ? FloatWindowManager.this.twoYEdit.getHint().toString() : FloatWindowManager.this.twoYEdit.getText().toString();
                            String twoW = TextUtils.isEmpty(FloatWindowManager.this.twoWEdit.getText().toString()) ? FloatWindowManager.this.twoWEdit.getHint().toString() : FloatWindowManager.this.twoWEdit.getText().toString();
                            String twoH = TextUtils.isEmpty(FloatWindowManager.this.twoHEdit.getText().toString()) ? FloatWindowManager.this.twoHEdit.getHint().toString() : FloatWindowManager.this.twoHEdit.getText().toString();
                            // The two weapons' widths and heights are compared as text, before
                            // trimming and parsing; a mismatch shows a toast and keeps the window
                            // open.
                            if (!oneW.equals(twoW) || !oneH.equals(twoH)) {
                                ToastUtils.showReplacingToast("武器一、武器二宽高不一致！");
                                return;
                            }

                            ImgTrain.IRect weapon1Rect = new ImgTrain.IRect(Integer.parseInt(oneX.trim()), Integer.parseInt(oneY.trim()), Integer.parseInt(oneW.trim()), Integer.parseInt(oneH.trim()));
                            ImgTrain.IRect weapon2Rect = new ImgTrain.IRect(Integer.parseInt(twoX.trim()), Integer.parseInt(twoY.trim()), Integer.parseInt(twoW.trim()), Integer.parseInt(twoH.trim()));
                            imgTrain.setWeapon1Rect(weapon1Rect);
                            imgTrain.setWeapon2Rect(weapon2Rect);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                ToastUtils.showReplacingToast("数值格式错误");
                                return;
                            }
                            int checkedBorderId = FloatWindowManager.this.borderGroup.getCheckedRadioButtonId();
                            // The first border button maps to 0, the second to 1, and no checked
                            // button to 2.
                            imgTrain.setCropBorder(checkedBorderId == R.id.btn_border1 ? 0 : (checkedBorderId == R.id.btn_border2 ? 1 : 2));
                            String posStr = FloatWindowManager.this.cropEdit.getText().toString();

                            try {
                                String[] posArray = posStr.split(",");
                                // Values are read in pairs, and an odd trailing value is dropped.
                                // Example: "1,2,3" gives the single point (1, 2). Any parse error
                                // falls back to the default ten-point outline instead of rejecting
                                // the edit.
                                int[][] cropPos = new int[posArray.length / 2][2];

                                for(int i = 0; i < cropPos.length; ++i) {
                                    cropPos[i][0] = Integer.parseInt(posArray[i * 2].trim());
                                    cropPos[i][1] = Integer.parseInt(posArray[i * 2 + 1].trim());
                                }

                                imgTrain.setCropPos(cropPos);
                            } catch (Exception e) {
                                e.printStackTrace();
                                imgTrain.setCropPos(new int[][]{{4, 1}, {63, 1}, {63, 19}, {23, 19}, {23, 13}, {11, 13}, {11, 11}, {1, 11}, {1, 4}, {4, 4}});
                            }

                            // The cached object is replaced only after every parse has run, so a
                            // rejected edit leaves the earlier settings in place.
                            FloatWindowManager.this.imgTrain = imgTrain;
                            FloatWindowManager.this.sendTrainData(imgTrain);
                            FloatWindowManager.this.hideTrainSetting();
                    }

                }
            };
            ViewFinder.bindClick(this.settingView, R.id.btn_setting_cancel, onClickListener);
            ViewFinder.bindClick(this.settingView, R.id.btn_setting_change, onClickListener);
            if (AppState.isAndroidOreoOrLater) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }

            // No flags are set, so this window takes focus and touches; the EditTexts need focus
            // for typing.
            layoutParams.format = PixelFormat.TRANSPARENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP;
            this.windowManager.addView(this.settingView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            this.settingView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }

    }

    private void hideTrainSetting() {
        if (this.settingView != null) {
            this.windowManager.removeView(this.settingView);
            this.settingView = null;
        }

    }

    /**
     * Opens the save dialog. "save" sends status 4 with the typed file name and closes the dialog;
     * an empty name is refused with a toast.
     */
    private void showTrainSave() {
        try {

            if (this.saveView != null) {
                return;
            }

            if (TextUtils.isEmpty(AppState.selectedTag)) {
                return;
            }

            this.windowManager = (WindowManager) this.context.getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            ScreenUtils.applyNotchLayout(layoutParams);
            this.saveView = LayoutInflater.from(this.context).inflate(R.layout.img_train_save, null);
            this.saveNameEdit = (EditText) this.saveView.findViewById(R.id.edit_save);
            OnClickListener onClickListener = new OnClickListener() {
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.btn_close:
                            FloatWindowManager.this.hideTrainSave();
                            return;
                        case R.id.btn_save:
                            String name = FloatWindowManager.this.saveNameEdit.getText().toString();
                            if (TextUtils.isEmpty(name)) {
                                ToastUtils.showReplacingToast("文件名为空");
                                return;
                            }

                            ImgTrain imgTrain = new ImgTrain();
                            imgTrain.setStatus(4);
                            imgTrain.setName(name);
                            FloatWindowManager.this.sendTrainData(imgTrain);
                            FloatWindowManager.this.hideTrainSave();
                        // Falling through to default after a save does nothing more.
                        default:
                    }
                }
            };
            ViewFinder.bindClick(this.saveView, R.id.btn_save, onClickListener);
            ViewFinder.bindClick(this.saveView, R.id.btn_close, onClickListener);
            if (AppState.isAndroidOreoOrLater) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }

            layoutParams.format = PixelFormat.TRANSPARENT;
            // No flags are set here either, so the name field can take keyboard focus.
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.windowManager.addView(this.saveView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            this.saveView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }

    }

    private void hideTrainSave() {
        if (this.saveView != null) {
            this.windowManager.removeView(this.saveView);
            this.saveView = null;
        }

    }

    /**
     * Separate hide task for the second tip view, so its 1500 ms countdown runs on its own and
     * cancelling one timer leaves the other.
     */
    private Runnable hideTipsRunnable2 = new Runnable() {
        public void run() {
            FloatWindowManager.this.hideHandleTips2();
        }
    };

    /**
     * Same as showHandleTips, but for a second tip view centred on screen rather than placed at
     * the top, with its own timer.
     */
    public void showSecondTips(final String tips) {
        try {
            ZApplication.runOnMainThread(new Runnable() {
                public void run() {
                    ZApplication.cancelRunnable(FloatWindowManager.this.hideTipsRunnable2);
                    if (FloatWindowManager.this.handleTipsView2 != null) {
                        FloatWindowManager.this.handleTipsView2.setTips(tips);
                        ZApplication.runDelayed(FloatWindowManager.this.hideTipsRunnable2, 1500L);
                    } else {
                        FloatWindowManager.this.windowManager = (WindowManager) FloatWindowManager.this.context.getApplicationContext().getSystemService(WINDOW_SERVICE);
                        FloatWindowManager.this.handleTipsView2 = new HandleTipsView(FloatWindowManager.this.context);
                        FloatWindowManager.this.handleTipsView2.setTips(tips);
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        ScreenUtils.applyNotchLayout(layoutParams);
                        if (AppState.isAndroidOreoOrLater) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                            } else {
                                layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                            }
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                            } else {
                                layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                            }
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        }

                        layoutParams.format = PixelFormat.TRANSPARENT;
                        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                        layoutParams.x = 0;
                        layoutParams.y = 0;
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.gravity = Gravity.CENTER;
                        FloatWindowManager.this.windowManager.addView(FloatWindowManager.this.handleTipsView2, layoutParams);
                        ZApplication.runDelayed(FloatWindowManager.this.hideTipsRunnable2, 1500L);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handleTipsView2 = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }
    }

    /**
     * Removes the second tip view; hideTipsRunnable2 runs it.
     */
    public void hideHandleTips2() {
        if (handleTipsView2 != null) {
            if (windowManager == null) {
                windowManager = (WindowManager) context.getApplicationContext().getSystemService(WINDOW_SERVICE);
            }

            windowManager.removeView(handleTipsView2);
            handleTipsView2 = null;
        }
    }

    /**
     * Opens a draggable readout when the "show_debug" preference is true and a tag is selected. It
     * starts at (700, 500) from the top-left and is dragged with two fingers, under the same clamp
     * as the training tool. updateDebugInfo fills its five lines.
     */
    public void showDebugTool() {
        if (!DefaultPrefs.getInstance().getBoolean("show_debug", false)) {
            return;
        }

        try {

            if (this.debugToolView != null) {
                return;
            }

            if (TextUtils.isEmpty(AppState.selectedTag)) {
                return;
            }

            this.windowManager = (WindowManager) this.context.getSystemService(WINDOW_SERVICE);
            this.debugToolParams = new WindowManager.LayoutParams();
            ScreenUtils.applyNotchLayout(this.debugToolParams);
            this.debugToolView = LayoutInflater.from(this.context).inflate(R.layout.debug_tool, null);
            this.debugText1 = (TextView) this.debugToolView.findViewById(R.id.text1);
            this.debugText2 = (TextView) this.debugToolView.findViewById(R.id.textxx);
            this.debugText3 = (TextView) this.debugToolView.findViewById(R.id.text2);
            this.debugText4 = (TextView) this.debugToolView.findViewById(R.id.text3);
            this.debugText5 = (TextView) this.debugToolView.findViewById(R.id.text4);
            // Two-finger drag moves the debug window
            this.debugToolView.setOnTouchListener(new View.OnTouchListener() {
                private int touchState;
                private int startX;
                private int startY;

                public boolean onTouch(View v, MotionEvent event) {

                    int curX = (int) event.getRawX();
                    int curY = (int) event.getRawY();

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN:
                            touchState = 1;
                            startX = curX;
                            startY = curY;
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            touchState++;
                            if (touchState == 2) {
                                return true;
                            }

                            break;

                        case MotionEvent.ACTION_UP:
                            touchState = 0;
                            break;

                        case MotionEvent.ACTION_POINTER_UP:
                            touchState--;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (touchState == 2) {
                                int dx = curX - startX;
                                int dy = curY - startY;
                                int newLeft = dx + FloatWindowManager.this.debugToolParams.x;
                                int newTop = dy + FloatWindowManager.this.debugToolParams.y;
                                // Example: a drag that would put newTop at -40 stops at 0; with
                                // screenShortSide 1080 and a 300-high view, 900 becomes 780.
                                if (newLeft < 0) {
                                    newLeft = 0;
                                } else if (newLeft > AppState.screenLongSide - FloatWindowManager.this.debugToolView.getWidth()) {
                                    newLeft = AppState.screenLongSide - FloatWindowManager.this.debugToolView.getWidth();
                                }

                                if (newTop < 0) {
                                    newTop = 0;
                                } else if (newTop > AppState.screenShortSide - FloatWindowManager.this.debugToolView.getHeight()) {
                                    newTop = AppState.screenShortSide - FloatWindowManager.this.debugToolView.getHeight();
                                }

                                FloatWindowManager.this.debugToolParams.x = newLeft;
                                FloatWindowManager.this.debugToolParams.y = newTop;
                                FloatWindowManager.this.windowManager.updateViewLayout(FloatWindowManager.this.debugToolView, FloatWindowManager.this.debugToolParams);
                                startX = curX;
                                startY = curY;
                                return true;
                            }
                    }

                    return false;
                }
            });
            if (AppState.isAndroidOreoOrLater) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.debugToolParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    this.debugToolParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (!DeviceInfo2.getManufacturer().contains("vivo") && !RomUtils.isSpecialRom()) {
                    this.debugToolParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    this.debugToolParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }

                // In this branch, reached only when AppState.isAndroidOreoOrLater is false, a
                // device at API 26 or later still gets TYPE_APPLICATION_OVERLAY. Only this window
                // does that; the other show methods keep TYPE_PHONE or TYPE_PRIORITY_PHONE here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.debugToolParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
            } else {
                this.debugToolParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }

            this.debugToolParams.format = PixelFormat.TRANSPARENT;
            this.debugToolParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            this.debugToolParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            this.debugToolParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Fixed starting point in pixels from the top-left; no clamp applies until the first
            // drag.
            this.debugToolParams.x = 700;
            this.debugToolParams.y = 500;
            this.debugToolParams.gravity = Gravity.LEFT | Gravity.TOP;
            this.windowManager.addView(this.debugToolView, this.debugToolParams);
        } catch (Exception e) {
            e.printStackTrace();
            this.debugToolView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }

    }

    /**
     * Writes five labelled lines and does nothing while the tool is closed. The TextViews match,
     * in order, the ids text1, textxx, text2, text3 and text4.
     */
    public void updateDebugInfo(String info1, String info2, String info3, String info4, String info5) {
        if (this.debugToolView == null) {
            return;
        }

        try {
            this.debugText1.setText("屏幕方向:" + info1);
            this.debugText2.setText("屏幕宽高:" + info2);
            this.debugText3.setText("转换前坐标:" + info3);
            this.debugText4.setText("转换后坐标:" + info4);
            this.debugText5.setText("注入坐标:" + info5);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the debug readout using the windowManager that showDebugTool set.
     */
    private void hideDebugTool() {
        if (this.debugToolView != null) {
            this.windowManager.removeView(this.debugToolView);
            this.debugToolView = null;
        }

    }

}
