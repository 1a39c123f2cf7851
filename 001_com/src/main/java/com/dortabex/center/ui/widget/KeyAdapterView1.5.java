package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.adapter.KeyViewCallback;
import com.dortabex.center.ui.fragment.LoginFragment;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.CompatUtil;
import com.dortabex.center.utils.DrawableUtils;
import com.dortabex.center.utils.KeyEditUtil;
import com.dortabex.center.utils.ResUtil;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyAdapterView1 extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, KeyViewCallback, DirectionDragView.DirectionDragListener, DragView.OnDragListener {

    private static final int LEFT_ROCKER_ID = 1009;
    private static final int RIGHT_ROCKER_ID = 1015;
    /**
     * Static, so the value is shared by every instance.
     */
    public static boolean enabled = true;
    private Map<Integer,KeyMappingData.Position> positions;
    private List<Integer> copyKeyIds;
    private Map<String,List<FpsVirtualSwitchView>> fpsSwitchMap;
    private List<String> addOptions;
    private Drawable pressedBackground;
    private Drawable selectedBackground;
    private Drawable normalBackground;
    private Gson gson;
    private Context context;
    private Map<String,Integer> keyCodeByName;
    private int[] colorCodes;
    private LinearLayout leftPanel;
    private LinearLayout bottomLayout;
    private LinearLayout rightPanel;
    private int dataIndex;
    private int defaultIndex;
    private int baseIndex;
    private RelativeLayout arrowPanel;
    private ImageView arrowImage;
    private RelativeLayout middleLayout;
    private RelativeLayout leftPanel2;
    private RelativeLayout keyContainer;
    private boolean locked;
    private InterceptFrameLayout contentLayout;
    private InterceptLinearLayout arrowLayout;
    private RelativeLayout expandPanel;
    private String packageName;
    public SparseArray<DragView> dragViews;
    private Map<String,Object> extraParams;
    private KeyMappingData.KeyTemplate currentTemplate;
    public KeyMappingData.KeyTemplate currentTemplate2;
    private List<String> addedNames2;
    private List<String> extraKeyNames;
    private int[] keyCodes2;
    private RelativeLayout footerLayout;
    private float xScale;
    private float yScale;
    private NewAddView newAddView;
    public boolean dragMoved;
    public InterceptFrameLayout copyPopContainer;
    public boolean bottomVisible;
    private int deviceType;
    private InjectKeyManager injectManager;
    private int applyFlag;
    private int applyValue;
    public int currentIndex;
    private int alpha;
    private int delayed;



    /**
     * A confirm dialog appears only after a key was dragged. Confirm saves and then resets; cancel
     * resets without saving. With no drag the edit state is reset straight away.
     */
    public void showChangeKey() {
        if (dragMoved) {
            copyPopContainer.setVisibility(VISIBLE);
            // Interception stays on while the dialog is shown and is turned off only in onDismiss.
            setInterceptEnabled(true);
            final ChangeKeyView changeKeyView = new ChangeKeyView(context);
            changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
                @Override
                public void onConfirm() {
                    KeyAdapterView1.this.saveKeyTemplate();
                    resetEditState();
                }

                @Override
                public void onCancel() {
                    resetEditState();
                }

                @Override
                public void onDismiss() {
                    KeyAdapterView1.this.setInterceptEnabled(false);
                    copyPopContainer.removeAllViews();
                    copyPopContainer.setVisibility(GONE);
                }
            });
            FrameLayout.LayoutParams loginTipParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            loginTipParams.gravity = Gravity.CENTER;
            changeKeyView.setLayoutParams(loginTipParams);
            copyPopContainer.addView(changeKeyView);
        } else {
            resetEditState();
        }
    }

    /**
     * Leaves edit mode and clears dragMoved, so the next showChangeKey will not ask to save unless
     * another drag happens.
     */
    private void resetEditState() {
        dragMoved = false;
        resetComboPanel();
        clearTeamViews();
        KeyEditUtil.exitEdit();
    }

    private void showGameArea() {
        GameKeyView gameAreaView = new GameKeyView(getContext(), gameAreas);
        footerLayout.removeAllViews();
        footerLayout.setVisibility(VISIBLE);
        footerLayout.addView(gameAreaView);
        gameAreaView.setOnAreaOnclickListener(new GameKeyView.OnAreaClickListener() {
            @Override
            public void onClose() {
                footerLayout.removeAllViews();
                footerLayout.setVisibility(GONE);
            }

            @Override
            public void onAreaSelected(KeyMappingData.KeyTemplate keyTemplate) {
                // Areas load with first false and showAnim true, so the template is injected and
                // saved as the last one for this package.
                loadTemplate(keyTemplate, false, true, 0);
            }
        });
    }

    private LoginTip loginTip;
    private List<GameAreaBean> gameAreas;
    private TextView hintText2;

    private void clearTeamViews() {
        if (teamViews != null && teamViews.size() > 0) {
            for (TeamView teamView : teamViews) {
                teamView.reset();
            }
        }
        // Unlocks even when there are no team views.
        locked = false;
    }

    private void hideHintText() {
        if (hintText2 != null) {
            if (hintText2.getVisibility() == View.VISIBLE) {
                hintText2.setVisibility(View.GONE);
            }
        }
    }

    private void showHintText() {
        if (hintText2 != null) {
            if (hintText2.getVisibility() == View.GONE) {
                hintText2.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setTeamMode(int p) {
        // Only 1 selects team mode 1; every other value sets mode 2.
        if (p == 1) {
            leftImage.setImageResource(R.mipmap.chosen);
            rightImage.setImageResource(R.mipmap.choose);
            AppConfig.teamMode = 1;
        } else {
            AppConfig.teamMode = 2;
            leftImage.setImageResource(R.mipmap.choose);
            rightImage.setImageResource(R.mipmap.chosen);
        }
    }

    private ImageView leftImage;
    private ImageView rightImage;


    public void showLoginTip() {
        setInterceptEnabled(true);
        copyPopContainer.setVisibility(VISIBLE);
        loginTip = new LoginTip(context);
        // With no account name only the logo text is shown; otherwise the tip also names the
        // account.
        if (TextUtils.isEmpty(accountName)) {
            loginTip.setLogoTv(ResUtil.getString(R.string.key_login_tip));
        } else {
            loginTip.setTips(ResUtil.getString(R.string.key_login_tip), ResUtil.getString(R.string.login_acount) + accountName);
        }

        // The tip fills the container, so a tap anywhere outside its own controls reaches the
        // click listener below and closes it.
        FrameLayout.LayoutParams loginTipParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loginTipParams.gravity = Gravity.CENTER;
        loginTip.setLayoutParams(loginTipParams);
        loginTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setInterceptEnabled(false);
                if (loginTip != null) {
                    copyPopContainer.removeView(loginTip);
                }
                copyPopContainer.setVisibility(GONE);
            }
        });
        loginTip.setOnGoLoginListener(new LoginTip.OnGoLoginListener() {
            @Override
            public void onGoLogin() {
                setInterceptEnabled(false);
                LoginFragment.start(context, packageName);
                if (loginTip != null) {
                    copyPopContainer.removeView(loginTip);
                }
                copyPopContainer.setVisibility(GONE);
            }

            @Override
            public void onCancel() {
                setInterceptEnabled(false);
                if (loginTip != null) {
                    copyPopContainer.removeView(loginTip);
                }
                copyPopContainer.setVisibility(GONE);
            }
        });

        copyPopContainer.addView(loginTip);
    }

    public void showNewAdd() {
        setInterceptEnabled(true);
        copyPopContainer.setVisibility(VISIBLE);
        newAddView = new NewAddView(context, addOptions);
        FrameLayout.LayoutParams loginTipParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loginTipParams.gravity = Gravity.CENTER;
        newAddView.setLayoutParams(loginTipParams);
        newAddView.setYesOnclickListener(new NewAddView.OnYesClickListener() {
            @Override
            public void onYes(String s) {
                // With nothing chosen the dialog stays open and only an error tip is shown.
                if (TextUtils.isEmpty(s)) {
                    showErrorTip(getResources().getString(R.string.plz_choose));
                    return;
                }
                // A choice containing the key_add text is saved with an empty name. Any other
                // choice is passed as the name.
                if (s.contains(ResUtil.getString(R.string.key_add))) {
                    saveTemplate("");
                } else {
                    saveTemplate(s);
                }
                updateEmptyState();
                if (newAddView != null) {
                    copyPopContainer.removeView(newAddView);
                }
                copyPopContainer.setVisibility(GONE);
                dragMoved = false;
                setInterceptEnabled(false);
            }

            // Cancel closes the dialog but keeps dragMoved, so the unsaved drag is still pending.
            @Override
            public void onCancel() {
                setInterceptEnabled(false);
                if (newAddView != null) {
                    copyPopContainer.removeView(newAddView);
                }
                copyPopContainer.setVisibility(GONE);
            }
        });
        copyPopContainer.addView(newAddView);
    }

    public void showTab1() {
        keyContainer.setVisibility(VISIBLE);
        leftPanel.setBackground(normalBackground);
        bottomLayout.setBackground(null);
        rightPanel.setBackground(null);
        middleLayout.setVisibility(INVISIBLE);
        leftPanel2.setVisibility(INVISIBLE);
        // The open tab is saved under packageName + "table" as 0, 1 or 2 for tabs 1 to 3. Each tab
        // shows exactly one of keyContainer, leftPanel2 and middleLayout.
        PreferenceManager.getInstance().putInt(packageName + "table", 0);
    }

    public void showTab2() {
        leftPanel2.setVisibility(VISIBLE);
        rightPanel.setBackground(selectedBackground);
        bottomLayout.setBackground(null);
        leftPanel.setBackground(null);
        middleLayout.setVisibility(INVISIBLE);
        keyContainer.setVisibility(INVISIBLE);
        PreferenceManager.getInstance().putInt(packageName + "table", 1);
    }
    public void showTab3() {
        middleLayout.setVisibility(VISIBLE);
        bottomLayout.setBackground(pressedBackground);
        leftPanel.setBackground(null);
        rightPanel.setBackground(null);
        leftPanel2.setVisibility(INVISIBLE);
        keyContainer.setVisibility(INVISIBLE);
        PreferenceManager.getInstance().putInt(packageName + "table", 2);
    }
    private void showErrorTip(String msg) {
        // Concatenating with an empty string turns a null msg into the text "null" instead of
        // throwing.
        tipMessage.setText("" + msg);
        tipMessage.setVisibility(VISIBLE);
        // Every call posts its own hide after 1500 ms, and showLongTip does the same after 2000
        // ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                tipMessage.setVisibility(GONE);
            }
        }, 1500);
    }

    private void showLongTip(String msg) {
        tipMessage.setText("" + msg);
        tipMessage.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                tipMessage.setVisibility(GONE);
            }
        }, 2000);
    }

    private void showBottomTip(String msg) {
        bottomTipText.setText("" + msg);
        bottomTipText.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomTipText.setVisibility(GONE);
            }
        }, 1500);
    }

    private TextView tipMessage;
    private TextView bottomTipText;

    private ImageView gamePadImage;

    private void toggleArrowAnimation() {
        // The flag flips before the branch, so it already holds the new state. fillAfter keeps the
        // arrow at its end angle: 0 when shown, 180 when hidden.
        bottomVisible = !bottomVisible;
        if (bottomVisible) {
            RotateAnimation anim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(300);
            anim.setFillAfter(true);
            arrowPanel.setVisibility(VISIBLE);
            arrowLayout.setVisibility(VISIBLE);
            expandPanel.setVisibility(VISIBLE);
            arrowImage.startAnimation(anim);
        } else {
            RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(300);
            anim.setFillAfter(true);
            arrowPanel.setVisibility(GONE);
            expandPanel.setVisibility(GONE);
            arrowLayout.setVisibility(GONE);
            arrowImage.startAnimation(anim);
        }
    }
    private List<TeamView> teamViews;
    private String accountName;


    /**
     * Restores the default layout. Both rockers get their big default bitmap, become visible and
     * have the out view on. Indexes go back to baseIndex, currentIndex to 1 and alpha to 100.
     */
    public void resetKeys() {
        updateCopyNormalState("ROCKET_L", 0);
        updateCopyNormalState("ROCKET_R", 0);
        SparseArray<DragView> array = dragViews;
        DragView dragView = array.get(LEFT_ROCKER_ID);
        if (dragView != null) {
            loadAndCacheBitmap(R.mipmap.key_rocker_l_big, LEFT_ROCKER_ID);
            dragView.setVisibility(VISIBLE);
            dragView.setDragViewBitmap(DrawableUtils.toBitmap(getDrawableById(R.mipmap.key_rocker_l_big)));
            dragView.setOutView(true);
        }
        DragView rRocket = dragViews.get(RIGHT_ROCKER_ID);
        if (rRocket != null) {
            loadAndCacheBitmap(R.mipmap.key_rocker_r_big, RIGHT_ROCKER_ID);
            rRocket.setVisibility(VISIBLE);
            rRocket.setDragViewBitmap(DrawableUtils.toBitmap(getDrawableById(R.mipmap.key_rocker_r_big)));
            rRocket.setOutView(true);
        }
        positions.clear();
        extraParams.clear();
        dataIndex = defaultIndex = baseIndex;
        currentIndex = 1;
        alpha = 100;
        // Keys are laid out before the added and extra keys are hidden, so the hiding is not
        // undone by the layout pass.
        layoutKeys();
        for (String name : addedNames2) {
            setKeyVisible(keyCodeByName.get(name), false);
        }
        for (String name : extraKeyNames) {
            setKeyVisible(keyCodeByName.get(name), false);
        }

        // Copies are removed from dragViews before the loop below. Only the remaining original
        // keys get their preference flag set and their indicator reset.
        for (Integer id : copyKeyIds) {
            DragView view = dragViews.get(id);
            if (view != null) {
                contentLayout.removeView(view);
            }
            dragViews.remove(id);
        }
        copyKeyIds.clear();

        Iterator<Map.Entry<String, List<FpsVirtualSwitchView>>> switchIter = fpsSwitchMap.entrySet().iterator();
        while (switchIter.hasNext()) {
            Map.Entry<String, List<FpsVirtualSwitchView>> entry = switchIter.next();
            for (FpsVirtualSwitchView switchView : entry.getValue()) {
                contentLayout.removeView(switchView);
            }
        }
        fpsSwitchMap.clear();

        refreshTeamViews();

        for (int i = 0; i < dragViews.size(); i++) {
            int key = dragViews.keyAt(i);
            DragView view = dragViews.get(key);
            if (view != null) {
                String keyName = view.getKeyName();
                if (!TextUtils.isEmpty(keyName)) {
                    PreferenceManager.getInstance().putBoolean(keyName, true);
                }
                view.setIndicator(false, R.mipmap.triangle_down);
            }
        }
        leftPanel2.setVisibility(VISIBLE);
    }

    public void loadTemplate(KeyMappingData.KeyTemplate template, boolean first, boolean showAnim, int applyValue) {
        applyTemplate(template, first, showAnim, applyValue, 0);
    }

    /**
     * Applies a template to the editor. initRockerViews runs before the null check, so the rockers
     * are rebuilt even when template is null; everything after it is skipped in that case.
     */
    public void applyTemplate(KeyMappingData.KeyTemplate template, boolean first, boolean showAnim, int applyValue, int applyFlag) {

        this.applyFlag = applyFlag;
        // currentTemplate keeps the template as passed in. When CompatUtil.shouldConvert() is
        // true, only currentTemplate2 and the rest of this method get the converted one.
        currentTemplate = template;
        this.applyValue = applyValue;
        initRockerViews();

        if (template != null) {
            if (CompatUtil.shouldConvert()) {
                template = ResUtil.convertTemplate(template);
            }
            currentTemplate2 = template;
            // addedNames2 keys are hidden but the list is kept. extraKeyNames are hidden and then
            // cleared, so they only come back if the new template adds them again.
            positions.clear();
            for (String name : addedNames2) {
                setKeyVisible(keyCodeByName.get(name), false);
            }
            if (extraKeyNames != null && extraKeyNames.size() > 0) {
                for (String name : extraKeyNames) {
                    setKeyVisible(keyCodeByName.get(name), false);
                }
                extraKeyNames.clear();
            }
            // 其他类型切换按键模板的时候要把全ping值给上
            if (deviceType == 2) {
                if (InjectKeyManager.singleTemplates.get(packageName) != null) {
                    delayed = InjectKeyManager.singleTemplates.get(packageName).getDelayed();
                }
            } else if (deviceType == 1 || deviceType == 3) {
                if (InjectKeyManager.defaultTemplates.get(packageName) != null) {
                    delayed = InjectKeyManager.defaultTemplates.get(packageName).getDelayed();
                }
            }
            // Copied keys and FPS switches belong to the previous template. They are dropped from
            // both the layout and dragViews before the new keys are added, so ids cannot clash.
            for (Integer id : copyKeyIds) {
                DragView view = dragViews.get(id);
                if (view != null) {
                    contentLayout.removeView(view);
                }
                dragViews.remove(id);
            }
            copyKeyIds.clear();
            Iterator<Map.Entry<String, List<FpsVirtualSwitchView>>> switchIter = fpsSwitchMap.entrySet().iterator();
            while (switchIter.hasNext()) {
                Map.Entry<String, List<FpsVirtualSwitchView>> entry = switchIter.next();
                for (FpsVirtualSwitchView switchView : entry.getValue()) {
                    contentLayout.removeView(switchView);
                }
            }
            fpsSwitchMap.clear();
            // Delay and package name are stamped on before the template is applied, injected or
            // saved, so every later consumer sees them.
            template.setDelayed(delayed);//全ping值
            template.setPackageName(packageName);
            if(first){
                applyTemplateWithShow(template, applyValue);
            }
            else{
                applyTemplateKeys(template);
            }
            // Order matters: keys are applied first, then positions are indexed and keys loaded,
            // then laid out. setC runs after layoutKeys so its rocker bitmaps and out-view flags
            // are not overwritten.
            indexKeyPositions(template);
            loadTemplateKeys(template);

            layoutKeys();
            setC(template);
            refreshKeyIndexes();
            // showAnim only decides whether the template is passed to injectManager.injectTemplate
            // here. xScale and yScale are set after that call.
            if (showAnim) {
                injectManager.injectTemplate(template);
            }
            template.setxScale(xScale);
            template.setyScale(yScale);
            List<KeyMappingData.Rocker> rockerList = template.getRockerList();
            if (rockerList != null) {
                for (KeyMappingData.Rocker rocker : rockerList) {
                    if (rocker == null) {
                        continue;
                    }
                    // Rocker mode 6 lays the rocker out as separate parts and hides the single
                    // rocker view. Any type other than ROCKET_L counts as the right rocker here.
                    if (rocker.getRockerMode() == 6) {
                        layoutRockerSeparation(rocker.rockerType, rocker);
                        if ("ROCKET_L".equals(rocker.rockerType)) {
                            if (dragViews.get(LEFT_ROCKER_ID) != null) {
                                dragViews.get(LEFT_ROCKER_ID).setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (dragViews.get(RIGHT_ROCKER_ID) != null) {
                                dragViews.get(RIGHT_ROCKER_ID).setVisibility(INVISIBLE);
                            }
                        }
                    }
                }
            }
            // applyFlag 0 saves the template as the last one for this package. The store and file
            // depend on deviceType: 4 uses the virtual set, 2 the single set, and anything else
            // the default set. loadTemplate always passes 0, so it always saves.
            if (applyFlag == 0) {
                if (deviceType == 4) {
                    InjectKeyManager.getInstance();
                    InjectKeyManager.virtualLastTemplates.put(packageName, template);
                    InjectKeyManager.getInstance();
                    Map<String, KeyMappingData.KeyTemplate> templates = InjectKeyManager.virtualLastTemplates;
                    InjectKeyManager.getInstance();
                    injectManager.saveTemplates(templates, "/virtual_inject_key_last.txt");
                } else if (deviceType == 2) {
                    InjectKeyManager.getInstance();
                    InjectKeyManager.singleLastTemplates.put(packageName, template);
                    InjectKeyManager.getInstance();
                    Map<String, KeyMappingData.KeyTemplate> templates = InjectKeyManager.singleLastTemplates;
                    InjectKeyManager.getInstance();
                    injectManager.saveTemplates(templates, "/single_inject_key_last.txt");
                } else {
                    InjectKeyManager.getInstance();
                    InjectKeyManager.lastTemplates.put(packageName, template);
                    InjectKeyManager.getInstance();
                    Map<String, KeyMappingData.KeyTemplate> templates = InjectKeyManager.lastTemplates;
                    InjectKeyManager.getInstance();
                    injectManager.saveTemplates(templates, InjectKeyManager.lastTemplatePath);
                }
            }
        }
    }

    /**
     * Syncs the rocker drag views and the multi-function key state with the template, and keeps a
     * copy of each rocker in extraParams.
     */
    private void setC(KeyMappingData.KeyTemplate keyTemplate) {
        List<KeyMappingData.Rocker> rockers = keyTemplate.getRockerList();
        if (rockers != null) {
            for (KeyMappingData.Rocker rocker : rockers) {
                // Mode 0 is rewritten to mode 3 with orientation 1. That changes the template
                // itself, and the mode 3 branch below then sets the out view on.
                if (rocker.getRockerMode() == 0) {
                    rocker.setRockerMode(3);
                    rocker.setOrientation(1);
                }
                if (rocker.getRockerType().equals("ROCKET_L") && dragViews.get(LEFT_ROCKER_ID) != null) {
                    // In mode 4, screen range 2 sets the out view on and range 1 sets it off. Any
                    // other range leaves the view as it was.
                    if (rocker.getScreenRange() == 2 && rocker.getRockerMode() == 4) {
                        dragViews.get(LEFT_ROCKER_ID).setOutView(true);
                    } else if (rocker.getScreenRange() == 1 && rocker.getRockerMode() == 4) {
                        dragViews.get(LEFT_ROCKER_ID).setOutView(false);
                    }
                    if (rocker.getRockerMode() == 3) {
                        dragViews.get(LEFT_ROCKER_ID).setOutView(true);
                    }
                    // Composite 1 switches to the composite bitmap and background. Any other value
                    // restores the plain bitmap and clears the background, so switching templates
                    // cannot leave a stale composite look.
                    if (rocker.getComposite() == 1) {
                        dragViews.get(LEFT_ROCKER_ID).setDragViewBitmap(DrawableUtils.toBitmap(getDrawableById(R.mipmap.key_c_rocker_l_big)));
                        dragViews.get(LEFT_ROCKER_ID).setOutViewImg(R.mipmap.key_l_bg);
                    } else {
                        dragViews.get(LEFT_ROCKER_ID).setDragViewBitmap(DrawableUtils.toBitmap(getDrawableById(R.mipmap.key_rocker_l_big)));
                        dragViews.get(LEFT_ROCKER_ID).clearOutViewImg();
                    }
                }
                // The right rocker view is left untouched when deviceType is 2, but its data is
                // still copied below.
                if (rocker.getRockerType().equals("ROCKET_R") && dragViews.get(RIGHT_ROCKER_ID) != null && deviceType != 2) {
                    if (rocker.getScreenRange() == 2 && rocker.getRockerMode() == 4) {
                        dragViews.get(RIGHT_ROCKER_ID).setOutView(true);
                    } else if (rocker.getScreenRange() == 1 && rocker.getRockerMode() == 4) {
                        dragViews.get(RIGHT_ROCKER_ID).setOutView(false);
                    }
                    if (rocker.getRockerMode() == 3) {
                        dragViews.get(RIGHT_ROCKER_ID).setOutView(true);
                    }
                    if (rocker.getComposite() == 1) {
                        dragViews.get(RIGHT_ROCKER_ID).setDragViewBitmap(DrawableUtils.toBitmap(getDrawableById(R.mipmap.key_c_rocker_r_big)));
                        dragViews.get(RIGHT_ROCKER_ID).setOutViewImg(R.mipmap.key_r_bg);
                    } else {
                        dragViews.get(RIGHT_ROCKER_ID).setDragViewBitmap(DrawableUtils.toBitmap(getDrawableById(R.mipmap.key_rocker_r_big)));
                        dragViews.get(RIGHT_ROCKER_ID).clearOutViewImg();
                    }
                }
                // The Gson round trip stores a separate copy, so later edits to the template
                // rocker do not reach extraParams. The map is keyed by rocker type, so for two
                // rockers of the same type the last one wins.
                extraParams.put(rocker.getRockerType(), gson.fromJson(gson.toJson(rocker), KeyMappingData.Rocker.class));
            }
        }
        List<KeyMappingData.NormalKey> normalKeys = keyTemplate.getNormalKeyList();
        if (normalKeys != null) {
            for (KeyMappingData.NormalKey key : normalKeys) {
                List<KeyMappingData.MultiFunctionKey> keys = key.getMultiFunctionKeyList();
                if (keys != null) {
                    for (KeyMappingData.MultiFunctionKey multiKey : keys) {
                        // Multi-function keys with no position have no view to update and are
                        // skipped. Normal and virtual key lists are treated the same way.
                        if (multiKey.getPosition() == null) {
                            continue;
                        }
                        updateMultiFunctionState(multiKey.getKeyName(), keyIdOf(multiKey.getKeyName()));
                    }
                }
            }
        }
        List<KeyMappingData.NormalKey> virtualKeys = keyTemplate.getVirtualKeyList();
        if (virtualKeys != null) {
            for (KeyMappingData.NormalKey key : virtualKeys) {
                List<KeyMappingData.MultiFunctionKey> keys = key.getMultiFunctionKeyList();
                if (keys != null) {
                    for (KeyMappingData.MultiFunctionKey multiKey : keys) {
                        if (multiKey.getPosition() == null) {
                            continue;
                        }
                        updateMultiFunctionState(multiKey.getKeyName(), keyIdOf(multiKey.getKeyName()));
                    }
                }
            }
        }
    }

    private static class KeyValuePair {
        private int key;
        private int value;

        public int getValue() {
            return value;
        }
    }

    interface OnKeyValueListener {
        void onKeyValue(KeyValuePair pair, int position);
    }

    public static interface Callback {
        void onComplete();
    }

    private static class KeyEntry {
        public String label;
        public int keyCode;
    }
}
