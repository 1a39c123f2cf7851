package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.statistics.StatisticsUtil;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.callback.KeyViewCallback;
import com.dortabex.center.ui.inject.EditModeManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.CompatUtil;
import com.dortabex.center.utils.ImageLoaderUtil;
import com.dortabex.center.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyAdapterView1 extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, KeyViewCallback, DirectionDragView.DirectionDragListener, DragView.OnDragListener {
    /**
     * Both statics are shared by every instance of this view.
     */
    public static boolean sEnabled = true;
    public static Map<Integer, String> keyNames = new HashMap<>();
    private int alpha;
    private int editState;
    private LinearLayout llEditContainer;
    private Context context;
    private NoScrollViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    private InterceptLinearLayout interceptLayout;
    private int editKeyId;
    private int editKeyIndex;
    private List<TeamView> teamViews;
    private NoScrollView scrollView;
    private Map<String, Integer> keyCodeByName;
    private boolean locked;
    private List<Integer> keyCodes;
    private ImageView backButton;
    private String currentName;
    private WebView webView;
    private RelativeLayout guideLayout;
    private InjectKeyManager injectManager;
    private ImageView arrowImage;
    private RelativeLayout expandedPanel;
    private RelativeLayout click_synch;
    private ImageView centerImage;
    private TextView keyOneLabel;
    private TextView keyOneSub;
    private TextView keyTwoLabel;
    private TextView keyTwoSub;
    private RelativeLayout bottomPanel;
    private TextView countText;
    public boolean bottomVisible;
    private int currentDragKey;
    private RelativeLayout actionCancelLayout;
    private DirectionDragView dpadDragView1;
    private DirectionDragView dpadDown;
    private DirectionDragView dpadDragView3;
    private DirectionDragView dpadDragView4;
    private DirectionDragView dpadDragView5;
    private DirectionDragView dpadDragView6;
    private DirectionDragView dpadDownLeft;
    private DirectionDragView dpadDownRight;
    private ImageCompareView compareView;
    private RotateAnimation spinAnimation;
    private int deviceType;
    public SparseArray<ImageView> imageViews;
    public SparseArray<View> keyViews;
    public SparseArray<VirtualImageView> virtualImageViews;
    public SparseArray<DragView> dragViews;
    public int currentIndex;
    public boolean dirty2;
    public InterceptFrameLayout copyPopContainer;
    public boolean dragMoved;
    public KeyMappingData.KeyTemplate currentTemplate;
    private InterceptFrameLayout contentLayout;
    private InterceptFrameLayout bottomContainer;
    private RelativeLayout rlContainer;
    private RelativeLayout rlPanel;
    private InterceptRelativeLayout comboContainer;
    private Map<Integer, KeyMappingData.Position> positionMap;
    private String packageName;
    private int[] keyCodes2;
    private String[] keyNames2;
    private int[] colorCodes;
    private Map<String, Object> extraParams;
    private TextView tvTip;

    private static class KeyEntry {
        public String label;

        public int keyCode;
    }

    private String getKeyName(int code) {
        String name = null;
        int tag = indexOfTag(code);
        if (tag == -1) {
            // A code with no tag of its own is treated as a copy made 2000 above an original key,
            // so it takes that key's name plus "copy". For example, 3005 shows the name stored for
            // 1005 followed by "copy".
            name = keyNames2[indexOfTag(code - 2000)] + "copy";
        } else {
            name = keyNames2[tag];
        }

        return name;
    }

    interface SlotListener {
        public void onCellChanged(Point point, int index);
    }

    public static interface Callback {
        public void onComplete();
    }

    private static class Point {
        private int column;
        private int index;

        public int getIndex() {
            return index;
        }
    }

    private void showFirstLookGuide() {
        // The guide appears only while the stored flag is still true, and it defaults to true. The
        // flag is cleared when the guide is closed.
        if (PreferenceManager.getInstance().getBoolean("key_is_first_look", true)) {
            copyPopContainer.removeAllViews();
            copyPopContainer.setVisibility(View.VISIBLE);
            comboContainer.setVisibility(View.INVISIBLE);
            interceptLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.INVISIBLE);
            bottomContainer.setVisibility(View.INVISIBLE);
            List<Integer> images = new ArrayList<>();
            images.add(R.mipmap.p_two_one);
            images.add(R.mipmap.p_two_two);
            // The third guide page is left out in compat mode and for device type 4.
            if (!CompatUtil.isCompatMode() && deviceType != 4)
                images.add(R.mipmap.p_two_three);
            GuideInjectView guideInjectView = new GuideInjectView(getContext(), images);
            guideInjectView.setOnItemClickListener(new GuideInjectView.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    copyPopContainer.removeAllViews();
                    // The bottom intercept layout comes back only if it was showing before the
                    // guide.
                    if (bottomVisible) interceptLayout.setVisibility(VISIBLE);
                    copyPopContainer.setVisibility(View.GONE);
                    comboContainer.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    bottomContainer.setVisibility(View.VISIBLE);
                    PreferenceManager.getInstance().putBoolean("key_is_first_look", false);
                }
            });
            copyPopContainer.addView(guideInjectView);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dragMoved = true;
        try {
            final int index = (int) v.getTag();
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            final int action = event.getAction();
            if (v instanceof TeamView) {
                if (locked) {
                    return false;
                }
                // While delete mode is locked, touches on team views are not consumed. This lets
                // their delete handling receive the gesture instead of a drag starting.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The raw coordinates were read before the 5 ms delay and are used inside
                        // it. A drag view still INVISIBLE is first centred under the finger, so
                        // the drag starts where the user touched. A GONE view is never moved here.
                        if (dragViews.get(index) != null && dragViews.get(index).getVisibility() == View.INVISIBLE) {
                            moveDragView(index, x, y);
                        }
                        handleDirectionTouch(action, index, event);
                    }
                }, 5);
            } else if (v instanceof VirtualImageView) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dragViews.get(index) != null && dragViews.get(index).getVisibility() == View.INVISIBLE) {
                            moveDragView(index, x, y);
                        }
                        handleDragTouch(action, index, event);
                    }
                }, 5);
            } else {
                // Only codes in keyCodes are delayed and repositioned. Other codes are passed
                // straight on, without moving the drag view.
                if (keyCodes.contains(index)) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dragViews.get(index) != null && dragViews.get(index).getVisibility() == View.INVISIBLE) {
                                moveDragView(index, x, y);
                            }
                            handleDragTouch(action, index, event);
                        }
                    }, 5);
                } else {
                    handleDragTouch(action, index, event);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The gesture is always consumed except for a locked team view, so this view keeps
        // receiving MOVE and UP. Any exception thrown while handling is printed and swallowed.
        return true;
    }

    private void handleDragTouch(int action, int index, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scrollView.setNoScroll(true);
                viewPager.setNoScroll(true);
                // The target is chosen once, on DOWN. MOVE and UP go to the same currentDragKey
                // even if visibility changes mid-gesture. Scrolling of the scroll view and pager
                // stays off from DOWN until UP so they cannot take the drag over.
                currentDragKey = findActiveMultiKey(index);
                Log.d("KeyAdapterView###", "currentDragKey:" + currentDragKey);
                setKeyVisible(currentDragKey, true);
                setKeyIndexVisibility(index);
                dragViews.get(currentDragKey).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                viewPager.setNoScroll(false);
                scrollView.setNoScroll(false);
                dragViews.get(currentDragKey).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragViews.get(currentDragKey).onTouchEvent(event);
                break;
        }
    }

    /**
     * Unlike handleDragTouch, this does not look for a free multi copy. The drag view under the
     * touched index itself is always the one moved.
     */
    private void handleDirectionTouch(int action, int index, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scrollView.setNoScroll(true);
                viewPager.setNoScroll(true);
                setKeyVisible(index, true);
                dragViews.get(index).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                viewPager.setNoScroll(false);
                scrollView.setNoScroll(false);
                dragViews.get(index).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragViews.get(index).onTouchEvent(event);
                break;
        }
    }

    /***
     * 去掉_MULTI后缀，得到基础按键名
     */
    private String trimKeyName(String keyName) {
        if (TextUtils.isEmpty(keyName))
            return keyName;
        if (keyName.contains("_MULTI")) {
            return keyName.substring(0, keyName.indexOf("_MULTI"));
        }
        return keyName;
    }

    private String getKeyIndexString(String keyName) {
        if (TextUtils.isEmpty(keyName)) return null;
        if (keyName.equals("KEY_A") || keyName.equals("KEY_B") || keyName.equals("KEY_X") || keyName.equals("KEY_Y") ||
                keyName.equals("KEY_L1") || keyName.equals("KEY_L2") || keyName.equals("KEY_R1") || keyName.equals("KEY_R2")
                ) {
            return null;
        }
        // Only the single character after "_MULTI_" is returned, e.g. "KEY_X_MULTI_4" gives "4".
        // This fits the copy numbers 2 to 5 used elsewhere. The eight base keys always give null.
        if (keyName.contains("_MULTI_")) {
            return keyName.charAt(keyName.indexOf("_MULTI_") + 7) + "";
        }
        return null;
    }

    /**
     * In compat mode multi codes are kept as they are. Otherwise a name such as "KEY_B_MULTI_3" is
     * mapped back to the code of "KEY_B". A code with no name is returned unchanged.
     */
    private int trimKeyCode(int keyCode) {
        String keyName = keyNameOf(keyCode);
        if (CompatUtil.isCompatMode()) return keyCode;
        return !TextUtils.isEmpty(keyName) ? keyIdOf(this.trimKeyName(keyName)) : keyCode;
    }

    /***
     * 判断按键是否创建固化
     */
    private boolean isKeyCreated(int index) {
        String keyName = keyNameOf(index);
        if (TextUtils.isEmpty(keyName)) return true;
        keyName = this.trimKeyName(keyName);
        if (TextUtils.isEmpty(keyName)) return true;
        if (keyName.equals("KEY_A") || keyName.equals("KEY_B") || keyName.equals("KEY_X") || keyName.equals("KEY_Y") ||
                keyName.equals("KEY_L1") || keyName.equals("KEY_L2") || keyName.equals("KEY_R1") || keyName.equals("KEY_R2")
                ) {
            DragView keyDragView = dragViews.get(keyIdOf(keyName));
            if (CompatUtil.isCompatMode()) return true;
            if (keyDragView == null || keyDragView.getVisibility() != VISIBLE) return false;
            for (int i = 2; i < 6; i++) {
                String multiKeyName = keyName + "_MULTI_" + i;
                DragView multiKeyDragView = dragViews.get(keyIdOf(multiKeyName));
                if (multiKeyDragView == null || multiKeyDragView.getVisibility() != VISIBLE) return false;
            }
            return true;
        } else {
            DragView multiKeyDragView = dragViews.get(keyIdOf(keyName));
            if (multiKeyDragView != null)
                return multiKeyDragView.getVisibility() == VISIBLE;
            return true;
        }
    }

    /***
     * 返回一个可用的按键
     */
    private int findActiveMultiKey(int index) {
        if (!isVisible(index)) {
            Log.d("KeyAdapterView###1", "key:" + index);
            return index;
        }
        if (CompatUtil.isCompatMode()) return index;
        String keyName = keyNameOf(index);
        if (TextUtils.isEmpty(keyName)) return -1;
        keyName = this.trimKeyName(keyName);
        if (TextUtils.isEmpty(keyName)) return -1;
        for (int i = 2; i < 6; i++) {
            String sKey = keyName + "_MULTI_" + i;
            int multiKey = keyIdOf(sKey);
            if (multiKey == -1) continue;
            if (!isVisible(multiKey)) {
                return multiKey;
            }
        }
        return -1;
    }

    /**
     * False when the base drag view exists but is hidden. True as soon as any copy is visible. The
     * scan stops at the first copy name that has no code (-1).
     */
    private boolean hadCreatedMulti(int keyCode) {
        int keyIndex = trimKeyCode(keyCode);
        if (dragViews.get(keyIndex) != null && dragViews.get(keyIndex).getVisibility() != VISIBLE)
            return false;
        String keyName = keyNameOf(keyCode);
        keyName = this.trimKeyName(keyName);
        if (TextUtils.isEmpty(keyName)) return false;
        for (int j = 2; j < 6; j++) {
            String multiKeyName = keyName + "_MULTI_" + j;
            int index = keyIdOf(multiKeyName);
            if (index == -1) return false;
            DragView dragView = dragViews.get(index);
            if (dragView != null && dragView.getVisibility() == VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * A code without a drag view counts as not visible.
     */
    private boolean isVisible(int index) {
        return dragViews.get(index) != null ? dragViews.get(index).getVisibility() == VISIBLE : false;
    }

    private void moveDragView(int index, int rawX, int rawY) {
        View dragView = dragViews.get(index);
        if (dragView != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dragView.getLayoutParams();
            // The view is centred on the screen point by way of its margins. For example, raw
            // (500, 300) with a 100×60 view gives margins (450, 270). The layout params must be
            // MarginLayoutParams.
            lp.leftMargin = rawX - dragView.getWidth() / 2;
            lp.topMargin = rawY - dragView.getHeight() / 2;
            dragView.setLayoutParams(lp);
        }
    }

    private void setKeyVisible(int keyCode, boolean visible) {
        try {
            View dragView = dragViews.get(keyCode);
            // The palette item always belongs to the base key, not the multi copy. It is looked up
            // in imageViews, then keyViews, then virtualImageViews.
            View bottomKeyItem = imageViews.get(trimKeyCode(keyCode));
            if (bottomKeyItem == null)
                bottomKeyItem = keyViews.get(trimKeyCode(keyCode));
            if (bottomKeyItem == null)
                bottomKeyItem = virtualImageViews.get(trimKeyCode(keyCode));
            if (dragView != null) {
                // Codes listed in keyCodeByName are hidden with GONE, all others with INVISIBLE.
                // Only INVISIBLE views are pre-positioned under the finger in onTouch, so this
                // choice decides whether a later drag jumps to the touch point.
                if (keyCodeByName.containsValue(keyCode)) {
                    dragView.setVisibility(visible ? View.VISIBLE : View.GONE);
                } else {
                    dragView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    if (visible && (keyCode == 1009 || keyCode == 1015)) {
                        ((DragView) dragView).setOutView(true);
                    }
                }
            }

            if (bottomKeyItem != null) {
                if (visible) {
                    // The palette item is hidden only once every slot for the key is on screen.
                    // For the eight base keys that means the base key plus copies 2 to 5. While
                    // any slot is still free, the item stays available.
                    bottomKeyItem.setVisibility(isKeyCreated(keyCode) ? View.INVISIBLE : View.VISIBLE);
                } else {
                    bottomKeyItem.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true toggles the expanded panel. false only closes it. The panel and the pager with its tabs
     * are never shown together.
     */
    private void toggleExpandPanel(boolean isOpen) {
        if (isOpen) {
            if (expandedPanel.getVisibility() == VISIBLE) {
                expandedPanel.setVisibility(GONE);
                viewPager.setVisibility(View.VISIBLE);
                slidingTabLayout.setVisibility(VISIBLE);
            } else {
                expandedPanel.setVisibility(View.VISIBLE);
                viewPager.setVisibility(INVISIBLE);
                slidingTabLayout.setVisibility(INVISIBLE);
            }
        } else {
            if (expandedPanel.getVisibility() == VISIBLE) {
                expandedPanel.setVisibility(GONE);
                viewPager.setVisibility(View.VISIBLE);
                slidingTabLayout.setVisibility(VISIBLE);
            }
        }

    }

    private void showGuideWeb(boolean show, String url) {
        // The three content containers stay hidden while the guide page is up, and are shown again
        // when it is closed.
        if (show) {
            comboContainer.setVisibility(INVISIBLE);
            contentLayout.setVisibility(INVISIBLE);
            bottomContainer.setVisibility(INVISIBLE);
            guideLayout.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            comboContainer.setVisibility(VISIBLE);
            contentLayout.setVisibility(VISIBLE);
            bottomContainer.setVisibility(VISIBLE);
            guideLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delect_team:
                // The first click enters delete mode and sets locked, which makes onTouch ignore
                // team view drags. A second click while locked clears the team views instead.
                if (!locked) {
                    for (TeamView teamView : teamViews) {
                        teamView.enterDeleteMode();
                    }
                    locked = true;
                } else
                    clearTeamViews();
                resetComboPanel();
                break;

            case R.id.save2:
                showNewAdd();
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.smoothImageView:
                backButton.setVisibility(GONE);
                break;
            case R.id.key_exp_img:
                backButton.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(backButton, currentName, R.mipmap.category_default);
                break;
            case R.id.btn_close:
                close();
                break;
            case R.id.tab_my_keys: //个人空间
                showTab3();
                resetComboPanel();
                clearTeamViews();
                hideHintText();
                break;
            case R.id.tab_recommend://推荐位
                showTab1();
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.recommend_layout: //游戏区
                showGameArea();
                break;

            case R.id.tab_keys_factory: //点选工厂
                showTab2();
                resetComboPanel();
                clearTeamViews();
                hideHintText();
                break;

            case R.id.key_tips://查看教学
                showGuideWeb(true, "http://web.vendor.example/app/app.html#/guide");
                StatisticsUtil.onEvent("inject_guide_index", "inject_guide_index");
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.team_noml:

                showLongTip(ResUtil.getString(R.string.team_noml_tip));
                setTeamMode(2);
                resetComboPanel();
                clearTeamViews();
                break;
            case R.id.add_team:

                showTeamPanel();
                break;
            case R.id.team_sports:

                showLongTip(ResUtil.getString(R.string.team_sports_tip));
                setTeamMode(1);
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.click_synch:

                syncTemplate(true);

                break;

            case R.id.keys_rootview://点击指定区域
                toggleExpandPanel(false);
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.expanded_view_container://展开控制按钮区
                toggleArrowAnimation();
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.rl_login://点击登录
                showLoginTip();
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.clear1://清空所有按键
                showClearAllDialog();
                break;

            case R.id.rl_sb_container:
                setInterceptEnabled(true);
                copyPopContainer.setVisibility(View.VISIBLE);
                copyPopContainer.removeAllViews();
                ShowView showView = new ShowView(getContext());
                showView.init(currentIndex, alpha);
                showView.setOnItemClickListener(new ShowView.OnItemClickListener() {
                    @Override
                    public void onItemClick(boolean isCurrentView, int alpha2) {
                        if (isCurrentView) {
                            currentIndex = 0;
                            setState(currentIndex);
                        } else {
                            currentIndex = 1;
                            setState(currentIndex);
                        }
                        alpha = alpha2;
                        copyPopContainer.removeAllViews();
                        copyPopContainer.setVisibility(View.GONE);
                        setInterceptEnabled(false);
                    }
                });
                copyPopContainer.addView(showView);
                break;

            case R.id.tv_compare_click:
                toggleArrowAnimation();
                resetComboPanel();
                clearTeamViews();
                // The compare view is removed before being added. Adding a view that already has a
                // parent throws, so this keeps repeated clicks from failing.
                copyPopContainer.removeView(compareView);
                copyPopContainer.addView(compareView);
                copyPopContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.action_cancle:
                actionCancelLayout.setVisibility(INVISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Sync needs an account. The button is disabled until the result is read, so syncs do not
     * overlap. The flag is cleared first and read once after a fixed 5000 ms. A sync that finishes
     * later is therefore reported as failed.
     */
    private void syncTemplate(boolean isUpdate) {
        if (!hasAccountName()) return;
        AppConfig.syncSucceeded = false;
        click_synch.setEnabled(false);
        if (click_synch.getVisibility() != VISIBLE)
            click_synch.setVisibility(VISIBLE);
        startSyncAnimation();
        Log.d("vvvvv", "deviceType:" + deviceType);
        if (deviceType == 4) {
            injectManager.syncTemplate(packageName, isUpdate, true);
            Log.d("vvvvv", "isVirtual5:" + true);
        } else {
            injectManager.syncTemplate(packageName, isUpdate, false);
            Log.d("vvvvv", "isVirtual4:" + false);
        }

        ZApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.syncSucceeded) {
                    showErrorTip("同步成功");
                    click_synch.setVisibility(GONE);
                } else {
                    showErrorTip("同步失败");
                }
                if (spinAnimation != null)
                    centerImage.clearAnimation();
                click_synch.setEnabled(true);
                KeyMappingData mapping;
                if (deviceType == 4) {
                    // Device type 4 reads and updates the virtual mapping table. All other types
                    // use keyMappings. The stored status is 1 for success and 0 for failure.
                    mapping = InjectKeyManager.virtualKeyMappings.get(packageName);
                } else {
                    mapping = InjectKeyManager.keyMappings.get(packageName);
                }
                if (mapping != null)

                    mapping.setSyncTemplateStatus(AppConfig.syncSucceeded ? 1 : 0);

            }
        }, 5000);
    }

    private void startSyncAnimation() {
        // One full turn per second about the view's centre, repeating forever. It stops only when
        // the sync result is read.
        spinAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(1000);//设置动画持续周期
        spinAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        spinAnimation.setRepeatCount(RotateAnimation.INFINITE);
        centerImage.startAnimation(spinAnimation);
    }

    private void showTeamPanel() {
        bottomPanel.setVisibility(View.VISIBLE);
        // -1 marks that no key is being edited yet when the team panel opens. The panel also
        // switches the shared edit mode on.
        editKeyId = -1;
        editKeyIndex = -1;
        keyOneLabel.setText("");
        keyTwoLabel.setText("");
        keyOneSub.setText("");
        keyTwoSub.setText("");
        keyOneLabel.setVisibility(View.VISIBLE);
        keyTwoLabel.setVisibility(View.VISIBLE);
        keyOneSub.setVisibility(View.GONE);
        keyTwoSub.setVisibility(View.GONE);
        countText.setVisibility(View.VISIBLE);
        clearTeamViews();
        notifyEditState(true);
    }

    private void notifyEditState(boolean isEdit) {
        EditModeManager.getInstance().setEditMode(isEdit);
    }

    private boolean isViewVisible(View v) {
        if (v != null)
            return v.getVisibility() == View.VISIBLE;
        return false;
    }

    private void showClearAllDialog() {
        boolean isShow = false;
        // The dialog opens only if at least one drag view or one of the eight direction views is
        // visible. Otherwise the click does nothing.
        if (dragViews != null) {
            if (dragViews.size() > 0) {
                for (int i = 0; i < dragViews.size(); i++) {
                    int key = dragViews.keyAt(i);
                    DragView dragView = dragViews.get(key);
                    if (dragView != null && dragView.getVisibility() == View.VISIBLE) {
                        isShow = true;
                        break;
                    }
                }
            }
        }
        isShow = isShow || isViewVisible(dpadDragView1) || isViewVisible(dpadDown) || isViewVisible(dpadDragView3)
                || isViewVisible(dpadDragView4) || isViewVisible(dpadDragView5) || isViewVisible(dpadDragView6)
                || isViewVisible(dpadDownLeft) || isViewVisible(dpadDownRight);

        if (isShow) {
            setInterceptEnabled(true);
            ChangeKeyView changeKeyView = new ChangeKeyView(context);
            changeKeyView.setTvTitle(R.string.clear_all_key_tip);
            changeKeyView.showButtons();
            changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
                @Override
                public void onConfirm() {
                    // Confirming clears the dirty flag together with all keys, combos and team
                    // views, then closes the popup.
                    dirty2 = false;
                    resetKeys();
                    resetComboPanel();
                    clearTeamViews();
                    copyPopContainer.removeAllViews();
                    copyPopContainer.setVisibility(GONE);
                    setInterceptEnabled(false);
                }

                @Override
                public void onCancel() {
                    setInterceptEnabled(false);
                }

                @Override
                public void onDismiss() {
                    setInterceptEnabled(false);
                    copyPopContainer.removeAllViews();
                    copyPopContainer.setVisibility(GONE);
                }
            });
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            changeKeyView.setLayoutParams(layoutParams);
            copyPopContainer.addView(changeKeyView);
            copyPopContainer.setVisibility(VISIBLE);
        }
    }


}
