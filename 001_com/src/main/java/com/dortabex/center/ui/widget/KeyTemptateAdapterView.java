package com.dortabex.center.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BetopKey;
import com.dortabex.center.bean.KeyData;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.gatt.BetopKeyCache;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.ExKeyUtils;
import com.dortabex.center.utils.KeyImageUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyTemptateAdapterView extends KeyAdapterBaseView implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DirectionDragView.OnDirectionListener, DragView.OnDragActionListener {

    public interface ActionCallback {
        void onAction();
    }

    private static ActionCallback backClickListener;
    public static Map<Integer, String> keyNameMap = new HashMap<>();
    public static boolean canInteract = true;
    public boolean saved;
    public boolean modified;
    private InterceptRelativeLayout keyContainerLayout;
    private InterceptFrameLayout dragViewContainer;
    private InterceptFrameLayout dragViewContainer2;
    private InterceptFrameLayout dragViewContainer3;
    private InterceptFrameLayout popupContainer;
    private InterceptFrameLayout bottomPanelLayout;
    private InterceptFrameLayout customFpsContainer;
    private InterceptFrameLayout keyLayout;
    private InterceptFrameLayout keyContainer;
    private RelativeLayout dialogPanel;
    private InterceptFrameLayout createTeamKeyContainer;
    private InterceptFrameLayout floatContainer;
    private InterceptLinearLayout interceptLayout;
    private RelativeLayout descLayout;
    private RelativeLayout rightPanel;
    private RelativeLayout cloudLayout;
    private RelativeLayout tabContainer;
    private RelativeLayout auxiliaryLayout;
    private DirectionDragView leftUpDirection;
    private DirectionDragView leftDownDirection;
    private DirectionDragView leftLeftDirection;
    private DirectionDragView leftRightDirection;
    private ImageCompareView imageCompareView;
    private KeyLibraryView keyLibraryView;
    private RelativeLayout cloudEntry;
    private RecommendKeyTemplateDescView recommendDescView;
    private RecommendKeyTemplateView recommendTemplateView;
    private MyKeyTemplateView myTemplateView;
    private HandleDelectView deleteView;
    private CreatTeamKeyView creatTeamKeyView;
    private CustomFpsView customFpsView;
    private RelativeLayout actionPanel;
    private View mappingAuxiliaryLayout;
    private View mappingAuxiliaryExLayout;
    private RelativeLayout mainRelativeLayout;
    private View fpsLayout;
    private View stayVisionLayout;
    private View syncLoadingContainer;
    private RelativeLayout compareLayout;
    private RelativeLayout keysRootView;
    private LinearLayout recommendTab;
    private LinearLayout actionLayout;
    private LinearLayout bottomBar;
    private NoScrollView noScrollView;
    private NoScrollView leftScroll;
    private View dividerView;
    private View maskView;
    private ImageView backgroundImage;
    private ImageView hintImageView;
    private ImageView actionCancelIcon;
    private ImageView backImage;
    private TextView describesText;
    private TextView hintText;
    private TextView tipTextView;
    private TextView hintTextView;
    private TextView toastContent;
    private ProgressBar progressBar;
    private ProgressBar tipProgressBar;
    private LoginTip loginTip;
    private WebView webView;
    private DirectionDragView dpadUp;
    private DirectionDragView dpadDown;
    private DirectionDragView dpadLeft;
    private DirectionDragView dpadRight;
    private String accountName;
    private String currentTemplateName;
    private float lastAxisX;
    private float lastAxisY;
    private KeyMappingData.JoystickTemplate selectedJoystick;
    private KeyMappingData.JoystickTemplate joystickTemplate;
    private boolean offsetResolved;
    private boolean isModeLocked;
    private boolean hasKeyChanged;
    private boolean isKeyMapped;
    private boolean locked;
    private int pendingIndex;
    private int pendingAction;
    private int combinedIndex;
    private int screenWidth;
    private int screenHeight;
    public InterceptFrameLayout deleteContainer;
    public TextView okButton;
    public TextView noButton;
    public KeyMappingData.KeyTemplate keyTemplate;
    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();
    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<View> views = new SparseArray<>();
    public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<>();
    public SparseArray<DragView> dragViews = new SparseArray<>();
    private List<View> hiddenViews = new ArrayList<>();
    private List<String> keyComboList = new ArrayList<>();
    private List<String> addedKeyNames = new ArrayList<>();
    private List<TeamView> teamViews = new ArrayList<>();
    private List<Integer> copyKeyIds = new ArrayList<>();
    private List<String> keyNameList = new ArrayList<>();
    private List<Integer> teamKeyIds = new ArrayList<>();
    private Map<Integer, Bitmap> keyBitmaps = new HashMap<>();
    private Map<String, Integer> keyCodeMap = new HashMap<>();
    private Map<String, List<FpsVirtualSwitchView>> fpsSwitchViews = new HashMap<>();
    private Gson gson = new Gson();
    public boolean enabled = true;
    private boolean constructing = true;
    public int layoutMode = 1;
    private int alpha = 100;
    private int baseScale = 100;
    private int leftRockerRadius;
    /**
     * baseScale is declared earlier, so both currentScale and leftRockerRadius start at 100.
     */
    private int currentScale = leftRockerRadius = baseScale;
    private int lastKeyCode = -1;
    private int clickMode = 1;
    private String keyConfig = "";
    private String packName = "";
    private String defaultTemplateId = "";
    private TemplateDbManager syncManager = new TemplateDbManager();
    private long previousTime = 0L;
    private long currentTime = 0L;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private DragAutoTextView.OnDragListener fpsSwitchDragListener = new DragAutoTextView.OnDragListener() {
        @Override
        public void onDragStart(DragAutoTextView view, int x, int y) {
            // The key container is closed while dragging and reopened in onDragEnd.
            closeKeyContainer();
        }

        @Override
        public void onPositionChanged(DragAutoTextView view, int x, int y) {
            KeyMappingData.FpsSwitchKey[] fpsSwitchKeys = ((FpsVirtualSwitchView) view).getFpsSwitchKeys();
            if (fpsSwitchKeys != null) {
                // Only the first switch key's position follows the drag, so the array must hold at
                // least one entry. Any move marks the template unsaved.
                KeyMappingData.Position position = fpsSwitchKeys[0].getPosition();
                position.setX(x);
                position.setY(y);
                saved = false;
            }
        }

        @Override
        public void onDragEnd(DragAutoTextView view, int x, int y) {
            openKeyContainer();
        }

        @Override
        public void onViewClick(DragAutoTextView view) {
            FpsVirtualSwitchView switchView = (FpsVirtualSwitchView) view;
            // A click is routed to the drag view registered under the switch's keycode, if one
            // exists.
            DragView dragView = dragViews.get(switchView.getKeycode());
            if (dragView != null) {
                onClickView(dragView);
            }
        }

        @Override
        public void onMove(DragAutoTextView view, int x, int y) {
        }
    };
    private int pressedKeyId = -2;
    private long lastClickTime = 0L;
    public final float[] colorMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 200.0f, 0.0f, 1.0f, 0.0f, 0.0f, 200.0f, 0.0f, 0.0f, 1.0f, 0.0f, 200.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    public final float[] identityMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private boolean isInitVisibility = true;

    @TargetApi(Build.VERSION_CODES.M)
    public KeyTemptateAdapterView(Context context, AttributeSet attrs, int defStyleAttr, String value) {
        super(context, attrs, defStyleAttr, value);
        //初始化所有view
        previousTime = System.currentTimeMillis();
        initView();
        initKeyImages();
        loadTemplate();
        refreshViews();
        checkFirstEnter();//检查是否首次进入，如果是首次进入，提示用户
        initTeamViews();
        // rebuildDirectionViews runs when any of the eight direction views fails isNullView.
        boolean rebuild = isNullView(dpadUp) || isNullView(dpadDown) || isNullView(dpadLeft) || isNullView(dpadRight) || isNullView(leftUpDirection) || isNullView(leftDownDirection) || isNullView(leftLeftDirection) ||
                isNullView(leftRightDirection);
        if (rebuild) {
            rebuildDirectionViews();
        }
        // Cleared only after all setup steps have run.
        constructing = false;
    }

    public KeyTemptateAdapterView(Context context, String value) {
        this(context, null, value);
    }

    public KeyTemptateAdapterView(Context context, AttributeSet attrs, String value) {
        this(context, attrs, 0, value);
    }

    private void logElapsedTime(String tag) {
        // Reports the milliseconds since the previous call or since construction started, then
        // restarts the interval.
        currentTime = System.currentTimeMillis();
        LogUtils2.log("#time-log-" + tag + " : ", String.valueOf(currentTime - previousTime));
        previousTime = currentTime;
    }

    private void checkFirstEnter() {
        boolean isFirstEnter = DefaultPrefs.getInstance().getBoolean("key_is_first_enter_key_adapter_view", true);
        if (isFirstEnter) {
            deleteContainer.setVisibility(View.VISIBLE);
            setInterceptEnabled(false);
            FloatWindowManager.getInstance().dismissSmallKeyBoardAndView();
            deleteContainer.removeAllViews();
            List<Integer> drawableRes = new ArrayList<>();
            drawableRes.add(R.mipmap.p_one_one1);
            drawableRes.add(R.mipmap.p_one_two1);
            drawableRes.add(R.mipmap.p_one_three1);
            // The fourth guide page is added only in mode 1.
            if (mode == 1) {
                drawableRes.add(R.mipmap.p_one_four);
            }
            // The flag is cleared before the guide is shown, so the guide appears only once even
            // if it is never dismissed.
            DefaultPrefs.getInstance().putBoolean("key_is_first_enter_key_adapter_view", false);//更改此状态
            GuideInjectView tipView = new GuideInjectView(getContext(), drawableRes);
            tipView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
                @Override
                public void onItemClick() {
                    deleteContainer.removeAllViews();
                    deleteContainer.setVisibility(View.GONE);
                    openKeyContainer();
                    dragViewContainer.setVisibility(View.VISIBLE);
                    dragViewContainer2.setVisibility(View.VISIBLE);
                    restoreTableState();
                }
            });
            deleteContainer.addView(tipView);
            // While the guide is shown, the key container is closed and both drag layers are
            // invisible; onItemClick restores them.
            closeKeyContainer();
            dragViewContainer.setVisibility(View.INVISIBLE);
            dragViewContainer2.setVisibility(View.INVISIBLE);
            restoreTableState();
        } else {
            // canInteract is static, so this affects every instance.
            canInteract = true;
            restoreTableState();
        }
    }

    private void initTeamViews() {
        try {
            // When nothing is added, the method returns before teamViews is cleared. The line
            // layout is hidden only outside mode 2.
            if (addedKeyNames == null || addedKeyNames.size() <= 0) {
                if (mode != 2)
                    keyLibraryView.setLineLayoutVisibility(GONE);
                keyLibraryView.setTagLayoutVisibility(GONE);
                return;
            } else {
                if (mode != 2)
                    keyLibraryView.setLineLayoutVisibility(VISIBLE);
                keyLibraryView.setTagLayoutVisibility(VISIBLE);
            }
            teamViews.clear();
            for (final String name : addedKeyNames) {
                // 若是按键还未知或者未定义，则过滤
                if (!checkKeyAvailable(name)) continue;
                // Unboxing requires name to be a key of keyCodeMap. Otherwise the
                // NullPointerException falls into the outer catch and the remaining names are not
                // processed.
                int keycode = keyCodeMap.get(name);
                View teamKeyView = dragViews.get(keycode);
                // A combo whose drag view is already visible on screen gets no team view.
                if (teamKeyView != null && teamKeyView.getVisibility() == VISIBLE) {
                    continue;
                }
                final TeamView teamView = new TeamView(context, name);
                // Later matches overwrite earlier ones, so a name with two directions ends up with
                // both replaced by a pair rule. Example: "GROUP_LEFT_UP" becomes "GROUP_◀_▲". With
                // three directions, only the last matching pair is replaced.
                if (name.contains("LEFT")) {
                    teamView.setTv2(name.replace("LEFT", "◀"));
                }
                if (name.contains("RIGHT")) {
                    teamView.setTv2(name.replace("RIGHT", "▶"));
                }
                if (name.contains("DOWN")) {
                    teamView.setTv2(name.replace("DOWN", "▼"));
                }
                if (name.contains("UP")) {
                    teamView.setTv2(name.replace("UP", "▲"));
                }
                if (name.contains("LEFT") && name.contains("RIGHT")) {
                    teamView.setTv2(name.replace("LEFT", "◀").replace("RIGHT", "▶"));
                }
                if (name.contains("LEFT") && name.contains("DOWN")) {
                    teamView.setTv2(name.replace("LEFT", "◀").replace("DOWN", "▼"));
                }
                if (name.contains("LEFT") && name.contains("UP")) {
                    teamView.setTv2(name.replace("LEFT", "◀").replace("UP", "▲"));
                }
                if (name.contains("RIGHT") && name.contains("UP")) {
                    teamView.setTv2(name.replace("RIGHT", "▶").replace("UP", "▲"));
                }
                if (name.contains("RIGHT") && name.contains("DOWN")) {
                    teamView.setTv2(name.replace("RIGHT", "▶").replace("DOWN", "▼"));
                }
                if (name.contains("UP") && name.contains("DOWN")) {
                    teamView.setTv2(name.replace("UP", "▲").replace("DOWN", "▼"));
                }
                teamView.setTag(keycode);
                views.put(keycode, teamView);
                teamView.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                // The 200 ms delay lets teamView be laid out before getLeft and getWidth are read;
                // before layout they are 0. Example: left 40, offset 100, width 60 gives an x of
                // 40 + 100 + 30 = 170.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyBitmaps.put(keyCodeMap.get(name), KeyImageUtils.createKeyBitmap(getContext(), teamView.getTeamName()));
                        int positionX = teamView.getLeft() + keyLibraryView.getNewTeamKeyOffsetLeft() + teamView.getWidth() / 2;
                        int positionY = teamView.getTop() + keyLibraryView.getNewTeamKeyOffsetTop() + teamView.getHeight() / 2;
                        // With no saved position, a drag view is created on the team view's centre
                        // but kept hidden. With a saved position, it is placed there with its
                        // multi suffix and shown.
                        if (positionMap.get(keycode) == null) {
                            View mView = dragViews.get(keycode);
                            if (mView != null && mView.getVisibility() == View.VISIBLE) {
                                return;
                            } else {
                                int[] location = new int[2];
                                teamView.getLocationOnScreen(location);
                                addOrUpdateDragView(keyCodeMap.get(name), keyBitmaps.get(keyCodeMap.get(name)), positionX, positionY, null);
                                setKeyVisibility(keyCodeMap.get(name), false);
                            }
                        } else {
                            addOrUpdateDragView(keycode, keyBitmaps.get(resolveKeyId(keycode)), (int) (positionMap.get(keycode).getX()), (int) (positionMap.get(keycode).getY()), getMultiSuffix(name));
                            setKeyVisibility(keycode, true);
                        }
                    }
                }, 200);
                // Clicking removes the combo from every map and list and persists the reduced
                // list. Mode 2 stores it under a separate "single" name.
                teamView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        keyBitmaps.remove(keyCodeMap.get(teamView.getTeamName()));
                        views.remove(keyCodeMap.get(teamView.getTeamName()));
                        dragViews.remove(keyCodeMap.get(teamView.getTeamName()));
                        keyComboList.remove(teamView.getTeamName());
                        addedKeyNames.remove(teamView.getTeamName());
                        teamViews.remove(teamView);
                        keyLibraryView.removeTeamView(teamView);
                        keyLibraryView.setTeamViews(teamViews);
                        // 根据模式来保存
                        if (mode == 2) {
                            InjectKeyManager.getInstance().saveToFile(addedKeyNames, packageName + "single");
                        } else {
                            InjectKeyManager.getInstance().saveToFile(addedKeyNames, packageName);
                        }
                        // When the last combo is removed, the tags are cleared and the tag and
                        // line layouts are hidden, as on entry with an empty list.
                        if (addedKeyNames.size() == 0) {
                            keyLibraryView.clearTags();
                            keyLibraryView.setTagLayoutVisibility(GONE);
                            if (mode != 2)
                                keyLibraryView.setLineLayoutVisibility(View.GONE);
                        }
                    }
                });
                if (checkKeyAvailable(name)) {
                    teamView.setOnTouchListener(this);
                } else {
                    teamView.setVisibility(View.INVISIBLE);
                }
                teamViews.add(teamView);
            }
            // Hands the team views to keyLibraryView after 50 ms, ahead of the 200 ms position
            // reads above.
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    keyLibraryView.setTeamViews(teamViews);
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkKeyAvailable(String key) {
        // Extra keys count as available in every mode except 3. In mode 3 they go through the
        // normal lookup below.
        if (ExKeyUtils.containsExKey(key)) {
            if (mode != 3) {
                return true;
            }
        }
        String name1, name2;
        // substring(6) drops the "GROUP_" prefix, so this assumes the name starts with it and has
        // at least two "_" parts. Example: "GROUP_A_B" checks KEY_A and KEY_B.
        if (key.contains("GROUP_")) {
            String subKey = key.substring(6);
            String[] split = subKey.split("_");
            name1 = "KEY_" + split[0];
            name2 = "KEY_" + split[1];
        } else if (key.contains("+")) {
            // Shoulder and stick abbreviations are mapped before splitting. Example: "LB+A"
            // becomes "L1+A" and checks KEY_L1 and KEY_A.
            if (key.contains("LB")) {
                key = key.replace("LB", "L1");
            }
            if (key.contains("LT")) {
                key = key.replace("LT", "L2");
            }
            if (key.contains("LS")) {
                key = key.replace("LS", "THUMB_L");
            }
            if (key.contains("RB")) {
                key = key.replace("RB", "R1");
            }
            if (key.contains("RT")) {
                key = key.replace("RT", "R2");
            }
            if (key.contains("RS")) {
                key = key.replace("RS", "THUMB_R");
            }
            String[] split = key.split("\\+");
            name1 = "KEY_" + split[0];
            name2 = "KEY_" + split[1];
        } else {
            // A single name is matched as it stands after removing its multi suffix; no "KEY_"
            // prefix is added.
            name1 = stripMultiSuffix(key);
            name2 = null;
        }
        boolean name1Exist = false;
        for (KeyData keyData : keyDataList) {
            if (keyData.keyName.equals(name1)) {
                name1Exist = true;
                break;
            }
        }
        if (!name1Exist) {
            return false;
        }
        // For a pair, both names must exist in keyDataList.
        if (name2 != null) {
            for (KeyData keyData : keyDataList) {
                if (keyData.keyName.equals(name2)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public boolean isKeyDefined(int keycode){
        String keyName = getKeyNameByCode(keycode);
        // Unlike checkKeyAvailable, an extra key counts as defined in every mode.
        if (ExKeyUtils.containsExKey(keyName)) {
            return true;
        }

        for (KeyData keyData : keyDataList) {
            if (keyData.keycode == keycode) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void applyKeyImage(ViewHolder holder, final int pressed) {
        BetopKey mKey = BetopKeyCache.keyMap.get(holder.getKeyCode());
        // Only keys whose cached flag has bit 2 set cycle through linked drag views. Other keys
        // tint their image view if it is visible, otherwise their drag view.
        if (mKey != null && (mKey.getFlag() & 2) == 2) {
            ImageView imageView = pickKeyImage(holder, pressed);
            // pressed == 1 restores the identity matrix. Any other value applies colorMatrix,
            // which adds 200 to red, green and blue and leaves alpha unchanged.
            applyColorFilter(imageView, pressed == 1 ? identityMatrix : colorMatrix);
        } else {
            ImageView iv = imageViews.get(holder.getViewId());
            if (iv == null) return;
            if (iv.getVisibility() == View.VISIBLE) {
                applyColorFilter(iv, pressed == 1 ? identityMatrix : colorMatrix);
            } else {
                DragView btn = dragViews.get(holder.getViewId());
                if (btn != null) {
                    applyColorFilter(btn.getDragView(), pressed == 1 ? identityMatrix : colorMatrix);
                }
            }
        }
        // 按下时记录 lastKeyCode，键码 106 和 107 不记录
        if (holder.getKeyCode() != 106 && (holder.getKeyCode() != 107) && pressed == 0) {
            lastKeyCode = holder.getKeyCode();
        }
    }

    private ImageView pickKeyImage(ViewHolder holder, final int pressed) {
        if (pressed == 0) {
            // lastKeyCode still holds the previous press here, because applyKeyImage records the
            // new key code only after this call returns. Pressing the same key again continues
            // from the saved index. Any other key, or an index past the end, restarts at 0.
            if (lastKeyCode == holder.getKeyCode() && holder.index < holder.linkedIds.length) {
                // 正常切换
            } else {
                holder.index = 0;
            }
            // 找到第一个可见的key，并记录索引
            for (int i = holder.index; i < holder.linkedIds.length; i++) {
                DragView dragView = dragViews.get(holder.linkedIds[i]);
                if (dragView != null && dragView.getVisibility() == VISIBLE) {
                    holder.index = i;
                    return dragView.getDragView();
                }
            }
            for (int i = 0; i < holder.index; i++) {
                DragView btn = dragViews.get(holder.linkedIds[i]);
                if (btn != null && btn.getVisibility() == VISIBLE) {
                    holder.index = i;
                    return btn.getDragView();
                }
            }
        } else {
            // On release, the view at the current index is returned and the index moves past it,
            // so the next press of the same key starts at the following linked key. Example: three
            // visible linked keys give 0 on the first press, and 1 on the next press after
            // release. This relies on the preceding press leaving index inside linkedIds.
            DragView btn = dragViews.get(holder.linkedIds[holder.index]);
            if (btn != null) {
                holder.index++;
                return btn.getDragView();
            }
        }
        // 兜底逻辑
        holder.index = 0;
        return imageViews.get(holder.getViewId());
    }

}
