/*
 * Builds and runs a settings panel for a shooting key mapping. It inflates one layout, wires its
 * buttons and seek bars to this view, and keeps the chosen values in fields that getData packs
 * into a MultiFunctionKey and setData loads back. The constructor picks one of three modes (1, 2
 * or 3), and that mode decides which sections are shown, which table turns a pressed key code into
 * a name, and whether the click-mode views are looked up at all. A 5 by 6 grid of FpsItemView
 * cells shares the switchKeys table. A switch key is rejected with a tip when it equals the
 * function key, the reset key or a key already in use. Five child rows collapse and expand with
 * size animations whose size is measured once from the first child row.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.BetopKey;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.gatt.BetopKeyCache;
import com.dortabex.center.ui.gatt.KeyAlias;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.SizeAnimation;
import com.dortabex.center.ui.widget.FpsItemView;
import com.dortabex.center.ui.widget.InterceptLinearLayout;
import com.dortabex.center.ui.widget.ItemStateView;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.dortabex.center.ui.widget.SingleKeySettingView;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.BluetoothDeviceUtils;

/**
 * Implements KeyMappingView so a host can push a stored mapping in with setData and pull the
 * edited one out with getData. The view is also its own click listener: initViews and
 * initClickViews set it on every clickable child, and onClick dispatches on the view id.
 */
public class NewKeySettingFpsView
        extends FrameLayout
        implements View.OnClickListener, KeyMappingView {
    private ImageView previewImg;
    private TextView videoDesText;
    private InterceptLinearLayout rootLayout;
    private View relateLayout;
    private ImageView leftRocketImg;
    private ImageView rightRocketImg;
    private View moveSensLayout;
    private TextView moveSensText;
    private BubbleSeekBar moveSensSeekBar;
    private View fpsSwitchLayout;
    /**
     * Rows are the five switch groups. Column 0 holds the group's primary item, and columns 1 to 5
     * hold its child items, which sit in the collapsible layout_childViewN of that group.
     */
    private FpsItemView[][] fpsItems = new FpsItemView[5][6];
    /**
     * Key names shared with the items. Row 0 is handed to all five primary items, each with its
     * own row as index. Row r+1 goes to the five children of fps row r, at index column minus 1,
     * so fpsItems[2][3] gets switchKeys[3] with index 2. The duplicate checks in the switch
     * callback read this table.
     */
    private String[][] switchKeys = new String[6][5];
    private View resetLayout;
    private TextView resetText;
    private View childView1;
    private View childView2;
    private View childView3;
    private View childView4;
    private View childView5;
    private ScrollView rootScroll;
    /**
     * Measured once from childView1 in its global layout listener and reused by all five size
     * animations, so the five child rows are animated as if they had the same size.
     */
    private int childHeight;
    private int childWidth;
    /**
     * 0 when click_one is chosen, 1 when click_more is chosen. It changes only through
     * setClickMode, and it can reach 1 only in mode 3, because the views that select it are wired
     * only there.
     */
    private int clickMode;
    /**
     * 0 when nothing is chosen, 1 for fast_layout, 2 for man_layout. setSeriesClickMode keeps it
     * at 0 while clickMode is 0.
     */
    private int seriesClickMode;
    private View clickSeekAdd;
    private View clickSeekMin;
    private TextView clickSeekbarText;
    private TextView defaultFpsDesText;
    private TextView fpsSensText;
    private ImageView clickOneImg;
    private ImageView clickMoreImg;
    private ImageView fastImg;
    private ImageView manImg;
    private BubbleSeekBar clickSeekBar;
    private BubbleSeekBar fpsSensSeekBar;
    private FpsItemView.SwitchCallback fpsItemListener;
    /**
     * 3 for a keyboard, 1 when BluetoothDeviceUtils.isSpecialSubClass returns true, otherwise 2.
     * It is set once in the constructor and read by both key listeners, initClickViews and
     * initSettings.
     */
    private int mode;
    /**
     * One flag per child row, true while that row is expanded. Each arrow click flips it before
     * the animation starts.
     */
    private boolean isExpansion1;
    private boolean isExpansion2;
    private boolean isExpansion3;
    private boolean isExpansion4;
    private boolean isExpansion5;
    /**
     * Name of the reset key. Mode 3 starts it at Esc, and setData or the single-key picker can
     * replace it. Empty names are ignored by setResetKey.
     */
    private String resetKey;
    private String functionKey;
    /**
     * Series click count, kept equal to the click seek bar progress by that bar's listener.
     */
    private int seriesClickTimes;
    private SizeAnimation sizeAnimation1;
    private SizeAnimation sizeAnimation2;
    private SizeAnimation sizeAnimation3;
    private SizeAnimation sizeAnimation4;
    private SizeAnimation sizeAnimation5;
    /**
     * Extra scroll distance in pixels, taken from the px120 dimension and applied after the fifth
     * child row expands.
     */
    private int scrollHeight;
    /**
     * Only element 0 is edited by the UI. setData may replace the array with a longer one, and
     * getData copies whatever length it has, so any extra elements pass through unchanged.
     */
    private int[] fpsSens = new int[]{10};
    private int moveSens = 20;
    /**
     * Sent as the interval in getData; nothing in this view changes it from 1.
     */
    private int interval = 1;
    /**
     * Set once the picker has accepted a reset key. While it is set, a later call with a non-zero
     * key type closes the picker.
     */
    private boolean hasResetElement;
    private ItemStateView itemState;
    private SingleKeySettingView.KeySettingListener singleKeyListener;

    public NewKeySettingFpsView(Context context, ItemStateView itemState, boolean isKeyboard, boolean isEventIntercept, String functionKey) {
        super(context);
        // Rules for a switch key typed into an item. The pressed code is turned into a name
        // through the table for the current mode. The name is returned only if it conflicts with
        // nothing; otherwise a tip is shown and null is returned.
        this.fpsItemListener = new FpsItemView.SwitchCallback() {
            @Override
            public String resolveKey(FpsItemView fps, boolean isFps, int keyCode) {
                String keyName = null;
                // Modes 1 and 2 read different code tables of the key cache and accept only
                // entries whose flag has the 4 bit set. Mode 3 uses KeyAlias names and excludes
                // code 9005, which leaves the name null.
                if (mode == 1) {
                    BetopKey betopKey = BetopKeyCache.keysByCodeAlt.get(keyCode);
                    if (betopKey != null && (betopKey.getFlag() & 4) == 4) {
                        keyName = betopKey.getName();
                    }
                } else if (mode == 2) {
                    BetopKey betopKey = BetopKeyCache.keysByCode.get(keyCode);
                    if (betopKey != null && (betopKey.getFlag() & 4) == 4) {
                        keyName = betopKey.getName();
                    }
                } else if (keyCode != 9005) {
                    keyName = KeyAlias.keyNames.get(keyCode);
                }
                if (!TextUtils.isEmpty(keyName)) {
                    // A primary item (isFps true) may not reuse any key found anywhere in
                    // switchKeys, whether in the primary row or any child row.
                    if (isFps) {
                        if (keyName.equals(functionKey)) {
                            FloatWindowManager.getInstance().showHandleTips("\u5207\u6362\u952e\u4e0d\u80fd\u4e0e\u529f\u80fd\u952e\u76f8\u540c\uff01");
                        } else if (keyName.equals(resetKey)) {
                            FloatWindowManager.getInstance().showHandleTips("\u5207\u6362\u952e\u4e0d\u80fd\u4e0e\u6062\u590d\u9ed8\u8ba4\u6309\u952e\u76f8\u540c\uff01");
                        } else {
                            if (containsKeyInTable(keyName, switchKeys)) {
                                // The tip shows the name with any KEY_ prefix removed; for
                                // example, KEY_Q appears as Q.
                                FloatWindowManager.getInstance().showHandleTips("\u5df2\u5b58\u5728\u5207\u6362\u952e" + keyName.replace("KEY_", "") + "\uff0c\u4e0d\u80fd\u91cd\u590d\u8bbe\u7f6e");
                            } else {
                                return keyName;
                            }
                        }
                    } else {
                        // A child item is checked only against the five primary keys in row 0 and
                        // the keys its own item reports. The same child key may therefore appear
                        // under two different groups.
                        if (keyName.equals(functionKey)) {
                            FloatWindowManager.getInstance().showHandleTips("\u5207\u6362\u952e\u4e0d\u80fd\u4e0e\u529f\u80fd\u952e\u76f8\u540c\uff01");
                        } else if (keyName.equals(resetKey)) {
                            FloatWindowManager.getInstance().showHandleTips("\u5207\u6362\u952e\u4e0d\u80fd\u4e0e\u6062\u590d\u9ed8\u8ba4\u6309\u952e\u76f8\u540c\uff01");
                        } else {
                            if (containsKey(keyName, switchKeys[0]) || containsKey(keyName, fps.getSwitchKeys())) {
                                FloatWindowManager.getInstance().showHandleTips("\u5df2\u5b58\u5728\u5207\u6362\u952e" + keyName.replace("KEY_", "") + "\uff0c\u4e0d\u80fd\u91cd\u590d\u8bbe\u7f6e");
                            } else {
                                return keyName;
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            public void onSwitchChanged(int pos) {
                resetRow(pos);
            }

            @Override
            public void onSwitchCleared(int pos) {
                applyPrimaryKey(pos);
            }
        };
        // Handles the reset key picker that showKeyPicker opens. Key type 0 is a pressed key,
        // which gets a name only in modes 1 and 3, so mode 2 accepts nothing. When a key is
        // accepted, the listener stores it as the reset key, sets hasResetElement and returns its
        // name.
        this.singleKeyListener = new SingleKeySettingView.KeySettingListener() {
            @Override
            public String getKeyName(int keyCode, int keyType) {
                if (keyType == 0) {
                    String keyName = null;
                    if (mode == 1) {
                        BetopKey betopKey = BetopKeyCache.keysByCodeAlt.get(keyCode);
                        if (betopKey != null && (betopKey.getFlag() & 4) == 4) {
                            keyName = betopKey.getName();
                        }
                    } else if (mode == 3) {
                        if (keyCode != 9005) {
                            keyName = KeyAlias.keyNames.get(keyCode);
                        }
                    }
                    if (!TextUtils.isEmpty(keyName)) {
                        if (keyName.equals(functionKey)) {
                            FloatWindowManager.getInstance().showHandleTips("\u6062\u590d\u9ed8\u8ba4\u6309\u952e\u4e0d\u80fd\u4e0e\u529f\u80fd\u952e\u76f8\u540c\uff01");
                        } else {
                            // No reset key comparison is made here, since this name becomes the
                            // reset key. It must still differ from the function key and from every
                            // switch key in the table.
                            if (containsKeyInTable(keyName, switchKeys)) {
                                FloatWindowManager.getInstance().showHandleTips("\u5df2\u5b58\u5728\u5207\u6362\u952e" + keyName.replace("KEY_", ""));
                            } else {
                                setResetKey(keyName);
                                hasResetElement = true;
                                return keyName;
                            }
                        }
                    }
                } else {
                    // Any other key type closes the picker, but only after a reset key has been
                    // accepted since hasResetElement was last cleared.
                    if (hasResetElement) {
                        cancelKeyInput();
                    }
                }
                return null;
            }

            @Override
            public void onClose() {
                cancelKeyInput();
            }
        };
        this.itemState = itemState;
        // This local is declared after both listeners, so the listener bodies read the field
        // this.mode, which is assigned just below.
        int mode = 2;
        if (isKeyboard) {
            mode = 3;
        } else if (BluetoothDeviceUtils.isSpecialSubClass()) {
            mode = 1;
        }
        this.mode = mode;
        this.functionKey = functionKey;
        this.scrollHeight = getResources().getDimensionPixelSize(R.dimen.px120);
        // initViews must run before initSettings, because initSettings reads the seek bars and
        // items it looks up. Interception is switched on last, once rootLayout has been found.
        initViews();
        initSettings();
        if (isEventIntercept) {
            rootLayout.setInterceptEnabled(true);
        }
    }

    public void initViews() {
        // Inflates into this FrameLayout, so every later findView searches the inflated tree.
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_fps, this);
        rootScroll = ViewFinder.findView(this, R.id.root_scroll);
        previewImg = ViewFinder.findView(this, R.id.iv_preview);
        videoDesText = ViewFinder.findView(this, R.id.tv_video_des);
        rootLayout = ViewFinder.findView(this, R.id.root_layout);
        relateLayout = ViewFinder.findView(this, R.id.relate_layout);
        leftRocketImg = ViewFinder.findView(this, R.id.rocket_left_img);
        rightRocketImg = ViewFinder.findView(this, R.id.rocket_right_img);
        moveSensLayout = ViewFinder.findView(this, R.id.layout_move_sens);
        moveSensText = ViewFinder.findView(this, R.id.tv_move_sens);
        fpsSensText = ViewFinder.findView(this, R.id.tv_fps_sens);
        defaultFpsDesText = ViewFinder.findView(this, R.id.tv_default_fps_des);
        resetText = ViewFinder.findView(this, R.id.tv_reset);
        moveSensSeekBar = ViewFinder.findView(this, R.id.move_sens_sb);
        fpsSensSeekBar = ViewFinder.findView(this, R.id.fps_sens_sb);
        // Each clickable child reports to this view's onClick.
        ViewFinder.findViewAndSetClick(this, R.id.rocket_left, this);
        ViewFinder.findViewAndSetClick(this, R.id.rocket_right, this);
        ViewFinder.findViewAndSetClick(this, R.id.move_sens_min, this);
        ViewFinder.findViewAndSetClick(this, R.id.move_sens_add, this);
        ViewFinder.findViewAndSetClick(this, R.id.fps_sens_min, this);
        ViewFinder.findViewAndSetClick(this, R.id.fps_sens_add, this);
        // resetLayout is kept in a field because initSettings hides it in modes 1 and 2.
        resetLayout = ViewFinder.findViewAndSetClick(this, R.id.reset_layout, this);
        initClickViews();
        initFpsViews();
    }

    private void initClickViews() {
        // The click-mode views are looked up only for a keyboard. In other modes the whole
        // layout_click is hidden and these fields stay null, so setClickMode, setSeriesClickMode
        // and setSeriesClickTimeOffset may only reach their view calls in mode 3.
        if (mode == 3) {
            ViewFinder.findViewAndSetClick(this, R.id.click_one_layout, this);
            ViewFinder.findViewAndSetClick(this, R.id.click_more_layout, this);
            ViewFinder.findViewAndSetClick(this, R.id.fast_layout, this);
            ViewFinder.findViewAndSetClick(this, R.id.man_layout, this);
            clickOneImg = ViewFinder.findView(this, R.id.click_one);
            clickMoreImg = ViewFinder.findView(this, R.id.click_more);
            fastImg = ViewFinder.findView(this, R.id.fast_img);
            manImg = ViewFinder.findView(this, R.id.man_img);
            clickSeekbarText = ViewFinder.findView(this, R.id.click_seekbar_tv);
            clickSeekAdd = ViewFinder.findViewAndSetClick(this, R.id.click_seekbar_add, this);
            clickSeekMin = ViewFinder.findViewAndSetClick(this, R.id.click_seekbar_min, this);
            clickSeekBar = ViewFinder.findView(this, R.id.click_seekbar);
        } else {
            View layout = ViewFinder.findView(this, R.id.layout_click);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the five groups in one pattern: an arrow button, a collapsible child layout, then
     * the primary item in column 0 and five child items in columns 1 to 5.
     */
    private void initFpsViews() {
        fpsSwitchLayout = ViewFinder.findView(this, R.id.layout_fps_switch);
        ViewFinder.findViewAndSetClick(this, R.id.fps_jiantou1, this);
        childView1 = ViewFinder.findView(this, R.id.layout_childView1);
        fpsItems[0][0] = ViewFinder.findView(this, R.id.fpsView1);
        fpsItems[0][1] = ViewFinder.findView(this, R.id.fpsView1_child1);
        fpsItems[0][2] = ViewFinder.findView(this, R.id.fpsView1_child2);
        fpsItems[0][3] = ViewFinder.findView(this, R.id.fpsView1_child3);
        fpsItems[0][4] = ViewFinder.findView(this, R.id.fpsView1_child4);
        fpsItems[0][5] = ViewFinder.findView(this, R.id.fpsView1_child5);
        // Layout passes where childView1 still has zero width or height are skipped, and the
        // listener stays attached. On the first pass with a real size, the size is stored for the
        // animations, the row is collapsed to height 0, and it is hidden 100 ms later.
        childView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                childHeight = childView1.getMeasuredHeight();
                childWidth = childView1.getMeasuredWidth();
                if (childWidth == 0 || childHeight == 0) return;
                //这里面的代码只执行一次
                childView1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = childView1.getLayoutParams();
                layoutParams.height = 0;
                childView1.requestLayout();

                childView1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        childView1.setVisibility(View.GONE);
                    }
                }, 100);
            }
        });

        ViewFinder.findViewAndSetClick(this, R.id.fps_jiantou2, this);
        childView2 = ViewFinder.findView(this, R.id.layout_childView2);
        fpsItems[1][0] = ViewFinder.findView(this, R.id.fpsView2);
        fpsItems[1][1] = ViewFinder.findView(this, R.id.fpsView2_child1);
        fpsItems[1][2] = ViewFinder.findView(this, R.id.fpsView2_child2);
        fpsItems[1][3] = ViewFinder.findView(this, R.id.fpsView2_child3);
        fpsItems[1][4] = ViewFinder.findView(this, R.id.fpsView2_child4);
        fpsItems[1][5] = ViewFinder.findView(this, R.id.fpsView2_child5);

        ViewFinder.findViewAndSetClick(this, R.id.fps_jiantou3, this);
        childView3 = ViewFinder.findView(this, R.id.layout_childView3);
        fpsItems[2][0] = ViewFinder.findView(this, R.id.fpsView3);
        fpsItems[2][1] = ViewFinder.findView(this, R.id.fpsView3_child1);
        fpsItems[2][2] = ViewFinder.findView(this, R.id.fpsView3_child2);
        fpsItems[2][3] = ViewFinder.findView(this, R.id.fpsView3_child3);
        fpsItems[2][4] = ViewFinder.findView(this, R.id.fpsView3_child4);
        fpsItems[2][5] = ViewFinder.findView(this, R.id.fpsView3_child5);

        ViewFinder.findViewAndSetClick(this, R.id.fps_jiantou4, this);
        childView4 = ViewFinder.findView(this, R.id.layout_childView4);
        fpsItems[3][0] = ViewFinder.findView(this, R.id.fpsView4);
        fpsItems[3][1] = ViewFinder.findView(this, R.id.fpsView4_child1);
        fpsItems[3][2] = ViewFinder.findView(this, R.id.fpsView4_child2);
        fpsItems[3][3] = ViewFinder.findView(this, R.id.fpsView4_child3);
        fpsItems[3][4] = ViewFinder.findView(this, R.id.fpsView4_child4);
        fpsItems[3][5] = ViewFinder.findView(this, R.id.fpsView4_child5);

        ViewFinder.findViewAndSetClick(this, R.id.fps_jiantou5, this);
        childView5 = ViewFinder.findView(this, R.id.layout_childView5);
        fpsItems[4][0] = ViewFinder.findView(this, R.id.fpsView5);
        fpsItems[4][1] = ViewFinder.findView(this, R.id.fpsView5_child1);
        fpsItems[4][2] = ViewFinder.findView(this, R.id.fpsView5_child2);
        fpsItems[4][3] = ViewFinder.findView(this, R.id.fpsView5_child3);
        fpsItems[4][4] = ViewFinder.findView(this, R.id.fpsView5_child4);
        fpsItems[4][5] = ViewFinder.findView(this, R.id.fpsView5_child5);
    }

    private void initSettings() {
        // The bubbles are turned off on both sensitivity bars; the values appear in the text views
        // instead.
        moveSensSeekBar.setIsShowBubbleView(false);
        fpsSensSeekBar.setIsShowBubbleView(false);
        // Mode 1 hides the rocker choice, the move sensitivity and the reset key sections. Mode 3
        // hides only the rocker choice and sets Esc as the reset key. Mode 2 hides the switch
        // grid, its tip text and the reset key section. All three set rockerType to 2 directly
        // rather than through setRockerRelated.
        if (mode == 1) {
            previewImg.setImageResource(R.mipmap.key_fps_preview);
            relateLayout.setVisibility(View.GONE);
            moveSensLayout.setVisibility(View.GONE);
            resetLayout.setVisibility(View.GONE);
            videoDesText.setText(R.string.fps_key_or_keyboard3);
            defaultFpsDesText.setText(R.string.fps_sens_tip2);
            rockerType = 2;
        } else if (mode == 3) {
            //普通键盘
            previewImg.setImageResource(R.mipmap.keyboard_fps_preview);
            videoDesText.setTextColor(getResources().getColor(R.color.cl_decs));
            String text = getResources().getString(R.string.fps_key_or_keyboard2);
            SpannableString spannableString = new SpannableString(text);
            // Colours four characters of the description, from 9 to 5 places before its end; for a
            // 20-character string that is indices 11 to 14. The highlight depends on the string
            // resource keeping that tail length.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_primary_red)),
                    text.length() - 9, text.length() - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            videoDesText.setText(spannableString);
            relateLayout.setVisibility(View.GONE);
            defaultFpsDesText.setText(R.string.fps_sens_tip);
            setResetKey("Esc");
            rockerType = 2;
        } else {
            //普通手柄
            previewImg.setImageResource(R.mipmap.key_fps_preview);
            fpsSwitchLayout.setVisibility(View.GONE);
            defaultFpsDesText.setVisibility(View.GONE);
            resetLayout.setVisibility(View.GONE);
            rockerType = 2;
        }
        // The fields start from the seek bars' progress, not from the initial values 20 and 10
        // declared on the fields.
        moveSens = moveSensSeekBar.getProgress();
        fpsSens[0] = fpsSensSeekBar.getProgress();
        moveSensText.setText(moveSens + "");
        fpsSensText.setText(fpsSens[0] + "");
        // Calls updateState(false, 0) on the item state holder; setViewVisible does the same each
        // time the view is shown.
        notifyParent();
        // Keeps moveSens and its label in step with the bar. The action-up and final callbacks are
        // left empty, here and on the other bars.
        moveSensSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                moveSens = i;
                moveSensText.setText(moveSens + "");
            }

            @Override
            public void onProgressActionUp(int i, float v) {

            }

            @Override
            public void onProgressFinally(int i, float v) {

            }
        });

        fpsSensSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                fpsSens[0] = i;
                fpsSensText.setText(fpsSens[0] + "");
            }

            @Override
            public void onProgressActionUp(int i, float v) {

            }

            @Override
            public void onProgressFinally(int i, float v) {

            }
        });
        // Every primary item shares row 0 of switchKeys, with its own row as the index.
        fpsItems[0][0].setSwitchConfig(switchKeys[0], 0, fpsItemListener, true);
        fpsItems[1][0].setSwitchConfig(switchKeys[0], 1, fpsItemListener, true);
        fpsItems[2][0].setSwitchConfig(switchKeys[0], 2, fpsItemListener, true);
        fpsItems[3][0].setSwitchConfig(switchKeys[0], 3, fpsItemListener, true);
        fpsItems[4][0].setSwitchConfig(switchKeys[0], 4, fpsItemListener, true);
        // Children of fps row i share switchKeys row i+1 at index j-1, so indices 0 to 4 cover the
        // five children.
        for (int i = 0; i < fpsItems.length; i++) {
            if (fpsItems[i] == null) {
                continue;
            }
            for (int j = 1; j < fpsItems[i].length; j++) {
                fpsItems[i][j].setSwitchConfig(switchKeys[i + 1], j - 1, fpsItemListener, false);
            }
        }
        // The series click bar starts locked with a grey thumb, matching clickMode 0; setClickMode
        // unlocks it.
        if (mode == 3) {
            seriesClickTimes = clickSeekBar.getProgress();
            clickSeekbarText.setText(seriesClickTimes + "");
            clickSeekBar.setIsShowBubbleView(false);
            clickSeekBar.setMove(false);
            clickSeekBar.setThumbColor(R.color.cl_decs_9);
            clickSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(int i, float v) {
                    seriesClickTimes = i;
                    clickSeekbarText.setText(seriesClickTimes + "");
                }

                @Override
                public void onProgressActionUp(int i, float v) {

                }

                @Override
                public void onProgressFinally(int i, float v) {

                }
            });
        }
    }

    /**
     * Linear scan. keyName is non-empty at every call site, and null entries never match because
     * equals(null) is false.
     */
    private boolean containsKey(String keyName, String[] keys) {
        for (String key : keys) {
            if (keyName.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every row of the table, so a primary key check also covers all child keys.
     */
    private boolean containsKeyInTable(String keyName, String[][] keys) {
        for (String[] subKeys : keys) {
            for (String key : subKeys) {
                if (keyName.equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pushes the row's primary key, switchKeys[0][pos], into each child in columns 1 to 5. Column
     * 0 is the primary item itself and is skipped.
     */
    private void applyPrimaryKey(int pos) {
        for (int i = 1; i < fpsItems[pos].length; i++) {
            fpsItems[pos][i].setPrimaryKey(switchKeys[0][pos]);
        }
    }

    /**
     * Resets the five child items of the row and leaves the primary item in column 0 alone.
     */
    private void resetRow(int pos) {
        for (int i = 1; i < fpsItems[pos].length; i++) {
            fpsItems[pos][i].reset();
        }
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey data) {
        KeyMappingData.FpsShoot fpsShoot = data.getFpsShoot();
        if (fpsShoot != null) {
            this.setRockerRelated(fpsShoot.getRelateJostick());
            this.moveSensSeekBar.setProgress(fpsShoot.getMoveSens());
            int[] fpsSens = fpsShoot.getFpsSens();
            // The sensitivity array is copied into a new one, so later edits do not write into the
            // caller's object.
            this.fpsSens = new int[fpsSens.length];
            System.arraycopy(fpsSens, 0, this.fpsSens, 0, fpsSens.length);
            this.fpsSensSeekBar.setProgress(this.fpsSens[0]);
            // An empty stored reset key keeps the current one, such as the Esc default in mode 3.
            setResetKey(fpsShoot.getResetKey());
            KeyMappingData.FpsSwitchKey[][] sks = fpsShoot.getSwitchKeys();
            if (sks != null) {
                // Each stored entry at row i, column index goes to fpsItems[i][index], together
                // with row i's primary key from switchKeys[0]. Null rows are skipped.
                for (int i = 0; i < sks.length; i++) {
                    KeyMappingData.FpsSwitchKey[] skArray = sks[i];
                    if (skArray != null) {
                        for (int index = 0; index < skArray.length; index++) {
                            KeyMappingData.FpsSwitchKey sk = skArray[index];
                            fpsItems[i][index].setSwitchKey(sk, switchKeys[0][i]);
                        }
                    }
                }
            }
            int time = fpsShoot.getSeriesClickTimes();
            // A positive series click count in keyboard mode selects click mode 1 before the
            // series mode is set, because setSeriesClickMode ignores modes 1 and 2 while clickMode
            // is 0. The bar is moved only when the stored count differs from the current one.
            if (mode == 3 && time > 0) {
                setClickMode(1);
                if (time != seriesClickTimes) {
                    clickSeekBar.setProgress(time);
                }
                setSeriesClickMode(fpsShoot.getSeriesClickMode());
            } else {
                // Any other case returns to click mode 0, which also clears the series mode.
                // Outside mode 3, clickMode is already 0, so this call changes nothing.
                setClickMode(0);
            }
        }
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        KeyMappingData.MultiFunctionKey data = new KeyMappingData.MultiFunctionKey();
        KeyMappingData.FpsShoot fpsShoot = new KeyMappingData.FpsShoot();
        fpsShoot.setRelateJostick(rockerType);
        fpsShoot.setMoveSens(moveSens);
        // fpsSens is copied, so the returned data does not share the array this view keeps
        // editing.
        int[] fpsSens1 = new int[fpsSens.length];
        System.arraycopy(fpsSens, 0, fpsSens1, 0, fpsSens.length);
        fpsShoot.setFpsSens(fpsSens1);
        fpsShoot.setInterval(interval);
        data.setFpsShoot(fpsShoot);
        data.setKeyMode(12);
        fpsShoot.setResetKey(resetKey);
        // Always a full 5 by 6 grid with one entry per item, in the same row and column order that
        // setData reads.
        KeyMappingData.FpsSwitchKey[][] sks = new KeyMappingData.FpsSwitchKey[5][6];
        for (int i = 0; i < fpsItems.length; i++) {
            FpsItemView[] views = fpsItems[i];
            for (int j = 0; j < views.length; j++) {
                sks[i][j] = views[j].getData();
            }
        }
        fpsShoot.setSwitchKeys(sks);

        // The series click count is written only in click mode 1, and the series mode only when
        // that count is non-zero.
        if (clickMode == 1) {
            fpsShoot.setSeriesClickTimes(seriesClickTimes);
            if (seriesClickTimes != 0) {
                fpsShoot.setSeriesClickMode(seriesClickMode);
            }
        }
        return data;
    }

    @Override
    public void setViewVisible(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            notifyParent();
        }
    }

    public void notifyParent() {
        itemState.updateState(false, 0);
    }

    @Override
    public void clear() {

    }

    @Override
    public void onClick(View view) {
        // Arrow clicks pass the clicked view, so the toggle can swap its icon.
        switch (view.getId()) {
            case R.id.rocket_left:
                setRockerRelated(1);
                break;
            case R.id.rocket_right:
                setRockerRelated(2);
                break;
            case R.id.move_sens_min:
                setMoveSensOffset(-1);
                break;
            case R.id.move_sens_add:
                setMoveSensOffset(1);
                break;
            case R.id.fps_sens_min:
                setFpsSensOffset(-1);
                break;
            case R.id.fps_sens_add:
                setFpsSensOffset(1);
                break;
            case R.id.reset_layout:
                showKeyPicker();
                break;
            case R.id.fps_jiantou1:
                toggleChildLayout1((ImageView) view);
                break;
            case R.id.fps_jiantou2:
                toggleChildLayout2((ImageView) view);
                break;
            case R.id.fps_jiantou3:
                toggleChildLayout3((ImageView) view);
                break;
            case R.id.fps_jiantou4:
                toggleChildLayout4((ImageView) view);
                break;
            case R.id.fps_jiantou5:
                toggleChildLayout5((ImageView) view);
                break;
            case R.id.click_one_layout:
                setClickMode(0);
                break;
            // Click mode 1 must be set first, because setSeriesClickMode ignores mode 1 while
            // clickMode is 0.
            case R.id.click_more_layout:
                setClickMode(1);
                setSeriesClickMode(1);
                break;
            case R.id.click_seekbar_add:
                setSeriesClickTimeOffset(1);
                break;
            case R.id.click_seekbar_min:
                setSeriesClickTimeOffset(-1);
                break;
            case R.id.fast_layout:
                setSeriesClickMode(1);
                break;
            case R.id.man_layout:
                setSeriesClickMode(2);
                break;
        }
    }

    /**
     * Collapses or expands child row 1. The animation is built on the first toggle from the sizes
     * measured by the layout listener, then reused. clearAnimation cancels a running one, so a
     * click during the 250 ms run starts the new direction at once. The arrow shows jiantou_down2
     * while the row is expanded and jiantou_up2 otherwise.
     */
    private void toggleChildLayout1(ImageView img) {
        childView1.clearAnimation();
        if (sizeAnimation1 == null) {
            sizeAnimation1 = new SizeAnimation(childView1, childHeight, childWidth, getContext());
            sizeAnimation1.setMode(1);
            sizeAnimation1.setDuration(250);
            sizeAnimation1.setFillAfter(true);
        }
        isExpansion1 = !isExpansion1;
        sizeAnimation1.setAbsolute(isExpansion1);
        childView1.startAnimation(sizeAnimation1);
        img.setImageResource(isExpansion1 ? R.mipmap.jiantou_down2 : R.mipmap.jiantou_up2);
    }

    /**
     * Same as toggleChildLayout1 for child row 2, with its own flag and animation.
     */
    private void toggleChildLayout2(ImageView img) {
        childView2.clearAnimation();
        if (sizeAnimation2 == null) {
            sizeAnimation2 = new SizeAnimation(childView2, childHeight, childWidth, getContext());
            sizeAnimation2.setMode(1);
            sizeAnimation2.setDuration(250);
            sizeAnimation2.setFillAfter(true);
        }
        isExpansion2 = !isExpansion2;
        sizeAnimation2.setAbsolute(isExpansion2);
        childView2.startAnimation(sizeAnimation2);
        img.setImageResource(isExpansion2 ? R.mipmap.jiantou_down2 : R.mipmap.jiantou_up2);
    }

    /**
     * Same as toggleChildLayout1 for child row 3, with its own flag and animation.
     */
    private void toggleChildLayout3(ImageView img) {
        childView3.clearAnimation();
        if (sizeAnimation3 == null) {
            sizeAnimation3 = new SizeAnimation(childView3, childHeight, childWidth, getContext());
            sizeAnimation3.setMode(1);
            sizeAnimation3.setDuration(250);
            sizeAnimation3.setFillAfter(true);
        }
        isExpansion3 = !isExpansion3;
        sizeAnimation3.setAbsolute(isExpansion3);
        childView3.startAnimation(sizeAnimation3);
        img.setImageResource(isExpansion3 ? R.mipmap.jiantou_down2 : R.mipmap.jiantou_up2);
    }

    /**
     * Same as toggleChildLayout1 for child row 4, with its own flag and animation.
     */
    private void toggleChildLayout4(ImageView img) {
        childView4.clearAnimation();
        if (sizeAnimation4 == null) {
            sizeAnimation4 = new SizeAnimation(childView4, childHeight, childWidth, getContext());
            sizeAnimation4.setMode(1);
            sizeAnimation4.setDuration(250);
            sizeAnimation4.setFillAfter(true);
        }
        isExpansion4 = !isExpansion4;
        sizeAnimation4.setAbsolute(isExpansion4);
        childView4.startAnimation(sizeAnimation4);
        img.setImageResource(isExpansion4 ? R.mipmap.jiantou_down2 : R.mipmap.jiantou_up2);
    }

    /**
     * Same as toggleChildLayout1 for child row 5. When expanding, it also scrolls the root down by
     * scrollHeight after 100 ms, counted from the scroll position at that moment.
     */
    private void toggleChildLayout5(ImageView img) {
        childView5.clearAnimation();
        if (sizeAnimation5 == null) {
            sizeAnimation5 = new SizeAnimation(childView5, childHeight, childWidth, getContext());
            sizeAnimation5.setMode(1);
            sizeAnimation5.setDuration(250);
            sizeAnimation5.setFillAfter(true);
        }
        isExpansion5 = !isExpansion5;
        sizeAnimation5.setAbsolute(isExpansion5);
        childView5.startAnimation(sizeAnimation5);
        img.setImageResource(isExpansion5 ? R.mipmap.jiantou_down2 : R.mipmap.jiantou_up2);
        if (isExpansion5) {
            rootScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootScroll.smoothScrollTo(0, rootScroll.getScrollY() + scrollHeight);
                }
            }, 100);
        }
    }

    /**
     * 1 or 2, from the rocker buttons. initSettings starts it at 2, and getData sends it as the
     * related joystick value.
     */
    private int rockerType;

    /**
     * Redraws only when the type changes. Type 2 shows the right image as chosen; any other value
     * shows the left one.
     */
    private void setRockerRelated(int type) {
        if (type != this.rockerType) {
            this.rockerType = type;
            if (this.rockerType == 2) {
                leftRocketImg.setImageResource(R.mipmap.choose);
                rightRocketImg.setImageResource(R.mipmap.chosen);
            } else {
                leftRocketImg.setImageResource(R.mipmap.chosen);
                rightRocketImg.setImageResource(R.mipmap.choose);
            }
        }

    }

    /**
     * Steps move sensitivity by one and clamps it to the bar's range. For example, with a maximum
     * of 100 and moveSens at 100, +1 gives 101, which clamps to 100; that equals the current
     * value, so nothing is set. moveSens is written by the bar's listener, not here.
     */
    private void setMoveSensOffset(int offset) {
        int time = moveSens + offset;
        if (time < moveSensSeekBar.getMin()) {
            time = (int) moveSensSeekBar.getMin();
        } else if (time > moveSensSeekBar.getMax()) {
            time = (int) moveSensSeekBar.getMax();
        }
        if (time != moveSens) {
            moveSensSeekBar.setProgress(time);
        }
    }

    /**
     * Same clamping as setMoveSensOffset, for fpsSens[0] against the fps bar.
     */
    private void setFpsSensOffset(int offset) {
        int time = fpsSens[0] + offset;
        if (time < fpsSensSeekBar.getMin()) {
            time = (int) fpsSensSeekBar.getMin();
        } else if (time > fpsSensSeekBar.getMax()) {
            time = (int) fpsSensSeekBar.getMax();
        }
        if (time != fpsSens[0]) {
            fpsSensSeekBar.setProgress(time);
        }
    }

    /**
     * Null or empty names are ignored, keeping the previous key and label.
     */
    private void setResetKey(String keyName) {
        if (!TextUtils.isEmpty(keyName)) {
            resetKey = keyName;
            resetText.setText(resetKey);
        }
    }

    /**
     * Opens the shared single-key window with singleKeyListener, which receives the presses and
     * decides when the window closes.
     */
    private void showKeyPicker() {
        FloatWindowManager.getInstance().showSingleKeySetting(singleKeyListener, getResources().getString(R.string.press_keyboard));
    }

    /**
     * Clears hasResetElement before hiding, so the next picker starts without an accepted key.
     */
    private void cancelKeyInput() {
        hasResetElement = false;
        FloatWindowManager.getInstance().hideSingleKeySetting();
    }

    /**
     * Does nothing when the mode is unchanged. Mode 0 shows click_one as chosen, disables the plus
     * and minus buttons, locks the bar with a grey thumb and clears the series mode. Mode 1 does
     * the reverse with a red thumb. Switching to 1 leaves the series mode as it is, so callers set
     * it afterwards.
     */
    private void setClickMode(int mode) {
        if (clickMode != mode) {
            clickMode = mode;
            if (clickMode == 0) {
                clickOneImg.setImageResource(R.mipmap.chosen);
                clickMoreImg.setImageResource(R.mipmap.choose);
                clickSeekAdd.setEnabled(false);
                clickSeekMin.setEnabled(false);
                clickSeekBar.setMove(false);
                clickSeekBar.setThumbColor(R.color.cl_decs_9);
                setSeriesClickMode(0);
            } else {
                clickOneImg.setImageResource(R.mipmap.choose);
                clickMoreImg.setImageResource(R.mipmap.chosen);
                clickSeekAdd.setEnabled(true);
                clickSeekMin.setEnabled(true);
                clickSeekBar.setMove(true);
                clickSeekBar.setThumbColor(R.color.main_primary_red);
            }
        }
    }

    /**
     * Mode 0 is always accepted and greys both options. Modes 1 and 2 are accepted only while
     * clickMode is 1; otherwise the call is ignored. For example, tapping man_layout in click mode
     * 0 leaves seriesClickMode at 0.
     */
    private void setSeriesClickMode(int mode) {
        if (seriesClickMode != mode) {
            if (mode == 0) {
                seriesClickMode = mode;
                fastImg.setImageResource(R.mipmap.choose_gray);
                manImg.setImageResource(R.mipmap.choose_gray);
            } else {
                if (clickMode == 1) {
                    seriesClickMode = mode;
                    if (seriesClickMode == 1) {
                        fastImg.setImageResource(R.mipmap.chosen);
                        manImg.setImageResource(R.mipmap.choose);
                    } else {
                        fastImg.setImageResource(R.mipmap.choose);
                        manImg.setImageResource(R.mipmap.chosen);
                    }
                }
            }

        }
    }

    /**
     * Works only while the bar is movable, which in this view happens only in clickMode 1. The
     * step is clamped to the bar's range, and seriesClickTimes is written by the bar's listener,
     * not here.
     */
    private void setSeriesClickTimeOffset(int offset) {
        if (clickSeekBar.getMove()) {
            int time = seriesClickTimes + offset;
            if (time < clickSeekBar.getMin()) {
                time = (int) clickSeekBar.getMin();
            } else if (time > clickSeekBar.getMax()) {
                time = (int) clickSeekBar.getMax();
            }
            if (time != seriesClickTimes) {
                clickSeekBar.setProgress(time);
            }
        }
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey mfKey) {

    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        return null;
    }
}
