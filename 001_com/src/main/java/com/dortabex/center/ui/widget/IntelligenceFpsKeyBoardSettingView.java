/*
 * A four-level key-combination picker with a value slider, built as a LinearLayout that inflates
 * its own layout. Each level is a RecyclerView of tabs. A tap at one level records that tab's id
 * in combinationId, reveals the next list and clears every lower level. A tap at the fourth level
 * looks up the stored or default value for the joined key and shows the slider. The ok button
 * saves the slider value for that key, or for a group taken from the key's first two parts when
 * select-all is ticked, then either asks the user to log in or pushes the data to a server; reset
 * removes the saved entry after confirmation. A chain of guide overlays, gated by two preference
 * flags, points the user at the list, the value, reset and ok.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.GuideMaskEntity;
import com.dortabex.center.bean.PressureGunValueSettingTabEntity;
import com.dortabex.center.business.manager.AppWhitelist;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.PressureGunTabAdapter;
import com.dortabex.center.ui.callback.ResultCallback;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.CombinationUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers register a ButtonClickListener to hear save, reset and close, and may call setSelectData
 * to open the picker on an existing key. Everything else is driven by taps inside the inflated
 * layout.
 */
public class IntelligenceFpsKeyBoardSettingView extends LinearLayout implements View.OnClickListener {

    /**
     * One tab id per level, in level order, where "-1" marks a level with nothing chosen.
     * CombinationUtils.joinKey turns it into the key used for every save, read and remove, and
     * selecting or clearing a tab replaces it with the array returned by withValueAt.
     */
    private String[] combinationId = new String[4];
    /**
     * Holds the guide overlays. Each guide empties it before adding its own GuideMaskView, so only
     * one overlay is present at a time.
     */
    private LinearLayout maskLayout;
    private View bottomLayout;
    private RecyclerView recyclerview1;
    private RecyclerView recyclerview2;
    private RecyclerView recyclerview3;
    private RecyclerView recyclerview4;
    /**
     * Backing lists for the four levels. The level-two list starts empty and is reloaded for the
     * chosen first-level tab, while the others are filled once in initTabLists. Whenever
     * tabDataList2 is replaced, the new list is handed to mAdapter2 through setTabEntities before
     * anything selects in it.
     */
    private List<PressureGunValueSettingTabEntity> tabDataList1;
    private List<PressureGunValueSettingTabEntity> tabDataList2;
    private List<PressureGunValueSettingTabEntity> tabDataList3;
    private List<PressureGunValueSettingTabEntity> tabDataList4;
    private PressureGunTabAdapter mAdapter1;
    private PressureGunTabAdapter mAdapter2;
    private PressureGunTabAdapter mAdapter3;
    private PressureGunTabAdapter mAdapter4;
    /**
     * Panel with the slider and its label. It is shown once a fourth-level tab is picked or
     * setSelectData loads a key, and hidden again by any tap at levels one to three.
     */
    private View value_layout;
    private TextView setting_text;
    private TextView value;
    private BubbleSeekBar size_seekbar;
    /**
     * Confirmation overlay for reset; cacle closes it and come_back performs the reset.
     */
    private View reset_dialog;
    private TextView reset;
    /**
     * One dialog is reused for both the log-in prompt and the saved-to-account message, and
     * sava_tip holds whichever text applies.
     */
    private View login_tip_dialog;
    private TextView sava_tip;
    private TextView ok;
    /**
     * Overlay shown only while getLocalData uploads.
     */
    private View loadding_layout;
    private TextView toast;
    /**
     * Only its selected flag is read. It chooses between saving or removing one key and working on
     * the group named by the key's first two parts.
     */
    private ImageView select_all;
    /**
     * May be null; every call site checks before using it.
     */
    private ButtonClickListener buttonClickListener;

    public IntelligenceFpsKeyBoardSettingView(Context context) {
        this(context, null);
    }

    public IntelligenceFpsKeyBoardSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here: the ids are reset and the tab lists built before initViews, because
     * initViews hands those lists to the adapters. The combination guide appears at most once,
     * since showCombinationGuide writes the combinationMask flag as soon as it runs.
     */
    public IntelligenceFpsKeyBoardSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIds(1);
        initTabLists();
        initViews();
        boolean isShowCombinationMask = DefaultPrefs.getInstance().getBoolean("combinationMask", false);
        if (!isShowCombinationMask) {
            showCombinationGuide();
        }
    }

    /**
     * Resets the combination ids from the given level onward to "-1".
     */
    private void initIds(int level) {
        // Level n resets array slots n-1 to 3, so level 3 resets slots 2 and 3 and keeps the first
        // two choices. Any other level changes nothing.
        switch (level) {
            case 1:
                combinationId[0] = "-1";
                combinationId[1] = "-1";
                combinationId[2] = "-1";
                combinationId[3] = "-1";
                break;
            case 2:
                combinationId[1] = "-1";
                combinationId[2] = "-1";
                combinationId[3] = "-1";
                break;
            case 3:
                combinationId[2] = "-1";
                combinationId[3] = "-1";
                break;
            case 4:
                combinationId[3] = "-1";
                break;
        }
    }

    /**
     * Shows the list following the given level and hides the lists beyond it.
     */
    private void setLevelVisibility(int level) {
        // Level 1 reveals list two and hides three and four, level 2 reveals three and hides four,
        // and level 3 reveals four; other values do nothing. It changes visibility only, and the
        // lower selections are cleared separately by clearLowerSelections.
        switch (level) {
            case 1:
                recyclerview2.setVisibility(View.VISIBLE);
                recyclerview3.setVisibility(View.GONE);
                recyclerview4.setVisibility(View.GONE);
                break;
            case 2:
                recyclerview3.setVisibility(View.VISIBLE);
                recyclerview4.setVisibility(View.GONE);
                break;
            case 3:
                recyclerview4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Opens the picker on an existing key. The key is parsed into four integers, the level-two
     * list is rebuilt for the first part, and each level's tab is chosen by id. All lists are then
     * shown and the value panel is filled the same way a fourth-level tap fills it.
     */
    public void setSelectData(String combinationKey) {
        Integer[] goodsData = CombinationUtils.parseIntKey(combinationKey);
        // A key that parses to four negative parts, such as -1,-1,-1,-1, returns here and leaves
        // the view as it was.
        if (goodsData[0] < 0 && goodsData[1] < 0 && goodsData[2] < 0 && goodsData[3] < 0)
            return;
        tabDataList2 = CombinationUtils.getLevelTwoEntriesFor(String.valueOf(goodsData[0]));
        mAdapter2.setTabEntities(tabDataList2);

        // The id passed is never empty, so position 0 only satisfies the size check. A part with
        // no matching tab leaves that whole level deselected and its slot in combinationId
        // unchanged.
        selectFirstTab(0, String.valueOf(goodsData[0]));
        selectSecondTab(0, String.valueOf(goodsData[1]));
        selectThirdTab(0, String.valueOf(goodsData[2]));
        selectFourthTab(0, String.valueOf(goodsData[3]));

        recyclerview2.setVisibility(VISIBLE);
        recyclerview3.setVisibility(VISIBLE);
        recyclerview4.setVisibility(VISIBLE);
        if (goodsData[0] >= 0 || goodsData[1] >= 0 || goodsData[2] >= 0 || goodsData[3] >= 0) {
            // The label joins the texts of the level two to four tabs with "-". Tabs reading A, B
            // and C give "A-B-C", and an id with no match adds an empty string, giving "A--C".
            setting_text.setText(lookupSecondText(String.valueOf(goodsData[1])) + "-" + lookupThirdText(String.valueOf(goodsData[2])) + "-" + lookupFourthText(String.valueOf(goodsData[3])));
            // A value stored under the current tag is used first. A result of -1 means none is
            // stored, and the key's default from getComboValue is used instead.
            int saveValue = CombinationUtils.readCombinationValue(AppState.selectedTag, combinationKey);
            if (saveValue != -1) {
                value.setText(saveValue + "");
                size_seekbar.setProgress(saveValue);
            } else {
                // A default that is empty or not a whole number, such as "12.5" which makes
                // parseInt throw, sets both the label and the slider to 0.
                String comboValue = CombinationUtils.getComboValue(combinationKey);
                if (!TextUtils.isEmpty(comboValue)) {
                    try {
                        int value4 = Integer.parseInt(comboValue);
                        value.setText(comboValue);
                        size_seekbar.setProgress(value4);
                    } catch (Exception e) {
                        value.setText("0");
                        size_seekbar.setProgress(0.0F);
                    }
                } else {
                    value.setText("0");
                    size_seekbar.setProgress(0.0F);
                }
            }
            // Reset is enabled only once a full key is shown; any tap at levels one to three
            // disables it again.
            reset.setEnabled(true);
            value_layout.setVisibility(VISIBLE);
        }
    }

    /**
     * Content is loaded here only when the current app is whitelisted and the device is in the E1
     * family, with list three taken from getLevelTwoEntries and list four from
     * getLevelThreeEntries. Otherwise all four lists stay empty and there is no tab to tap.
     */
    private void initTabLists() {
        tabDataList1 = new ArrayList<>();
        tabDataList2 = new ArrayList<>();
        tabDataList3 = new ArrayList<>();
        tabDataList4 = new ArrayList<>();
        boolean isInWhite = AppWhitelist.getInstance().containsCurrentApp();
        if (isInWhite && BluetoothDeviceUtils.isE1Family()) {
            tabDataList1 = CombinationUtils.getLevelOneEntries();
            tabDataList3 = CombinationUtils.getLevelTwoEntries();
            tabDataList4 = CombinationUtils.getLevelThreeEntries();
        }
    }

    /**
     * Runs after the ok handler has already written the value through CombinationUtils. Without a
     * login it only shows the prompt, and onSaveConfirmed fires when that dialog's ok2 is tapped.
     * With a login it fires onSaveConfirmed at once and then uploads. A successful upload shows
     * the same dialog, and its ok2 fires onSaveConfirmed a second time.
     */
    private void checkAndSave() {
        boolean hasLogin = isLoggedIn();
        if (!hasLogin) {
            sava_tip.setText("设置成功！\n登录账号即可永久保存设置");
            login_tip_dialog.setVisibility(VISIBLE);
        } else {
            if (buttonClickListener != null) {
                buttonClickListener.onSaveConfirmed();
            }
            getLocalData();
        }
    }

    /**
     * Adds getTop of the view and of each ancestor that is a View, and stops at the first parent
     * that is not one. For example, a top of 20 inside a parent at 300 inside a root at 0 gives
     * 320. The result only means something after layout.
     */
    private int getAbsoluteTop(View view) {
        int top = view.getTop();
        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof View) {
            top += getAbsoluteTop((View) parent);
        }
        return top;
    }

    /**
     * Initial View
     */
    private void initViews() {
        // Inflating with this as the parent adds the layout's views as children of this
        // LinearLayout, which the findViewById calls below then search.
        LayoutInflater.from(getContext()).inflate(R.layout.gun_mirror_setting_view, this);
        maskLayout = (LinearLayout) findViewById(R.id.mask_layout);
        bottomLayout = findViewById(R.id.botton_layout);
        recyclerview1 = (RecyclerView) findViewById(R.id.recycleview1);
        recyclerview2 = (RecyclerView) findViewById(R.id.recycleview2);
        recyclerview3 = (RecyclerView) findViewById(R.id.recycleview3);
        recyclerview4 = (RecyclerView) findViewById(R.id.recycleview4);
        value_layout = findViewById(R.id.value_layout);
        setting_text = (TextView) findViewById(R.id.setting_text);
        value = (TextView) findViewById(R.id.value);
        loadding_layout = findViewById(R.id.loadding_layout);
        // Setting a click listener, even null, makes the view clickable. The overlay then takes
        // taps instead of letting them reach the controls under it.
        loadding_layout.setOnClickListener(null);
        TextView reset_tip = (TextView) findViewById(R.id.reset_tip);
        reset_tip.setText("你的修改将会被覆盖\n确定恢复默认吗？");
        size_seekbar = (BubbleSeekBar) findViewById(R.id.size_seekbar);
        findViewById(R.id.size_seekbar_min).setOnClickListener(this);
        findViewById(R.id.size_seekbar_add).setOnClickListener(this);
        ok = (TextView) findViewById(R.id.ok);
        // Saves the slider value for the current key before checkAndSave decides between the
        // log-in prompt and the upload.
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String key = CombinationUtils.joinKey(combinationId);
                if (select_all.isSelected()) {
                    // splitKey must yield at least two parts. Those two parts go to
                    // saveCombinations along with the slider value and the value
                    // getCombinationValue returns for the full key. With fewer parts nothing is
                    // saved, but checkAndSave still runs.
                    String[] combination = CombinationUtils.splitKey(key);
                    if (combination != null && combination.length > 1) {
                        int value1 = CombinationUtils.getCombinationValue(AppState.selectedTag, key);
                        CombinationUtils.saveCombinations(AppState.selectedTag, combination[0], combination[1], size_seekbar.getProgress(), value1);
                    }
                } else {
                    CombinationUtils.saveKeyCombination(AppState.selectedTag, key, size_seekbar.getProgress());
                }
                checkAndSave();
            }
        });
        TextView close = (TextView) findViewById(R.id.close);
        // Close only notifies the listener; the view does not hide itself.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onCloseClicked();
                }
            }
        });
        reset = (TextView) findViewById(R.id.reset);
        reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only asks for confirmation; the entry is removed by the come_back handler.
                reset_dialog.setVisibility(VISIBLE);
            }
        });
        toast = (TextView) findViewById(R.id.toast);
        // Keeps the number label in step with the slider's progress. The other two callbacks are
        // left empty.
        size_seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                value.setText(progress + "");
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        reset_dialog = findViewById(R.id.reset_dialog);
        // onClick has no case for this id, so a tap on the dialog background is taken and ignored
        // instead of reaching the views below.
        reset_dialog.setOnClickListener(this);
        findViewById(R.id.cacle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reset_dialog.setVisibility(View.GONE);
            }
        });
        // Handles a confirmed reset. The listener hears it first, then the dialog closes. With
        // select-all ticked, the group named by the key's first two parts is removed before
        // restoreDefaultValue drops the single key's entry and reloads its default.
        findViewById(R.id.come_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onResetConfirmed();
                }
                reset_dialog.setVisibility(View.GONE);
                String key = CombinationUtils.joinKey(combinationId);
                if (select_all.isSelected()) {
                    String[] combination = CombinationUtils.splitKey(key);
                    if (combination != null && combination.length > 1) {
                        CombinationUtils.removeCombinations(combination[0], combination[1]);
                    }
                }
                restoreDefaultValue();
            }
        });
        login_tip_dialog = findViewById(R.id.login_tip_dialog);
        // Same null-listener pattern as the loading overlay, so taps stop at this dialog.
        login_tip_dialog.setOnClickListener(null);
        sava_tip = (TextView) findViewById(R.id.save_tip);
        // Dismissing the result dialog is what reports the save to the listener in the
        // log-in-prompt case.
        findViewById(R.id.ok2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login_tip_dialog.setVisibility(View.GONE);
                if (buttonClickListener != null) {
                    buttonClickListener.onSaveConfirmed();
                }
            }
        });

        recyclerview1.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerview1.setHasFixedSize(true);
        mAdapter1 = new PressureGunTabAdapter(getContext(), tabDataList1);
        recyclerview1.setAdapter(mAdapter1);
        mAdapter1.setOnTabClickListener(new PressureGunTabAdapter.PressureGunTabClickListener() {

            @Override
            public void onTabClick(View view, int position) {
                PressureGunValueSettingTabEntity tabEntity1 = tabDataList1.get(position);
                // The second list depends on the first choice, so it is reloaded from the tapped
                // tab's id before selectFirstTab and clearLowerSelections use it.
                tabDataList2 = CombinationUtils.getLevelTwoEntriesFor(tabEntity1.getId());
                mAdapter2.setTabEntities(tabDataList2);
                selectFirstTab(position, "");
                setLevelVisibility(1);
                // Resets slots 2 to 4 to "-1" so the key no longer carries lower choices made
                // under the previous first-level tab.
                clearLowerSelections(1);
                value_layout.setVisibility(GONE);
                reset.setEnabled(false);
            }
        });


        recyclerview2.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerview2.setHasFixedSize(true);
        mAdapter2 = new PressureGunTabAdapter(getContext(), tabDataList2);
        recyclerview2.setAdapter(mAdapter2);
        mAdapter2.setOnTabClickListener(new PressureGunTabAdapter.PressureGunTabClickListener() {

            @Override
            public void onTabClick(View view, int position) {
                selectSecondTab(position, "");
                setLevelVisibility(2);
                clearLowerSelections(2);
                value_layout.setVisibility(GONE);
                reset.setEnabled(false);
            }
        });


        recyclerview3.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerview3.setHasFixedSize(true);
        mAdapter3 = new PressureGunTabAdapter(getContext(), tabDataList3);
        recyclerview3.setAdapter(mAdapter3);
        mAdapter3.setOnTabClickListener(new PressureGunTabAdapter.PressureGunTabClickListener() {

            @Override
            public void onTabClick(View view, int position) {
                selectThirdTab(position, "");
                setLevelVisibility(3);
                clearLowerSelections(3);
                value_layout.setVisibility(GONE);
                reset.setEnabled(false);
            }
        });


        recyclerview4.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerview4.setHasFixedSize(true);
        mAdapter4 = new PressureGunTabAdapter(getContext(), tabDataList4);
        recyclerview4.setAdapter(mAdapter4);
        mAdapter4.setOnTabClickListener(new PressureGunTabAdapter.PressureGunTabClickListener() {

            @Override
            public void onTabClick(View view, int position) {
                selectFourthTab(position, "");
                // The local combinationId string hides the field, so the array must be reached
                // through the outer instance.
                String combinationId = CombinationUtils.joinKey(IntelligenceFpsKeyBoardSettingView.this.combinationId);
                value_layout.setVisibility(VISIBLE);
                Integer[] goodsData = CombinationUtils.parseIntKey(combinationId);
                LogUtils2.logDebug("combinationId-log", combinationId + "");
                // Same fill sequence as in setSelectData: a stored value first, then a parsable
                // default, then 0.
                if (goodsData[0] >= 0 || goodsData[1] >= 0 || goodsData[2] >= 0 || goodsData[3] >= 0) {
                    setting_text.setText(lookupSecondText(String.valueOf(goodsData[1])) + "-" + lookupThirdText(String.valueOf(goodsData[2])) + "-" + lookupFourthText(String.valueOf(goodsData[3])));
                    int saveValue = CombinationUtils.readCombinationValue(AppState.selectedTag, combinationId);
                    if (saveValue != -1) {
                        value.setText(saveValue + "");
                        size_seekbar.setProgress(saveValue);
                    } else {
                        String comboValue = CombinationUtils.getComboValue(combinationId);
                        if (!TextUtils.isEmpty(comboValue)) {
                            try {
                                int value4 = Integer.parseInt(comboValue);
                                value.setText(comboValue);
                                size_seekbar.setProgress(value4);
                            } catch (Exception e) {
                                value.setText("0");
                                size_seekbar.setProgress(0.0F);
                            }
                        } else {
                            value.setText("0");
                            size_seekbar.setProgress(0.0F);
                        }
                    }
                    value_layout.setVisibility(VISIBLE);
                }
                reset.setEnabled(true);
                // The flag is written before the guide appears, so the value guide is shown at
                // most once, whether it is reached here or from showCombinationGuide.
                boolean isShowCombinationMask1 = DefaultPrefs.getInstance().getBoolean("combinationMask1", false);
                if (!isShowCombinationMask1) {
                    DefaultPrefs.getInstance().putBoolean("combinationMask1", true);
                    showValueGuide();
                }
            }
        });
        select_all = (ImageView) findViewById(R.id.select_all);
        // Flips the selected flag, which the ok and come_back handlers read at the moment they
        // run.
        findViewById(R.id.select_all_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (select_all.isSelected()) {
                    select_all.setSelected(false);
                } else {
                    select_all.setSelected(true);
                }
            }
        });
    }

    /**
     * 恢复默认值
     */
    private void restoreDefaultValue() {
        // Drops the stored value for the current tag and key, then shows the key's default. An
        // empty or non-numeric default shows 0, as in setSelectData.
        String combinationString = CombinationUtils.joinKey(combinationId);
        CombinationUtils.removeCombinationEntry(AppState.selectedTag, combinationString);
        String comboValue = CombinationUtils.getComboValue(combinationString);
        if (!TextUtils.isEmpty(comboValue)) {
            try {
                int value4 = Integer.parseInt(comboValue);
                value.setText(comboValue);
                size_seekbar.setProgress(value4);
            } catch (Exception e) {
                value.setText("0");
                size_seekbar.setProgress(0.0F);
            }
        } else {
            value.setText("0");
            size_seekbar.setProgress(0.0F);
        }
    }

    /**
     * Selects the first-level tab whose id matches the given id, or the tab at the
     * given position when the id is empty, and stores its id in the combination.
     */
    private void selectFirstTab(int position, String id) {
        // The position check protects the get in the empty-id branch; with three tabs, position 3
        // changes nothing. With a non-empty id, every tab whose id matches is selected and the
        // last one is recorded.
        if (mAdapter1 != null && tabDataList1 != null && position < tabDataList1.size()) {
            PressureGunValueSettingTabEntity targetTab = null;
            for (PressureGunValueSettingTabEntity tabEntity : tabDataList1) {
                if (!TextUtils.isEmpty(id)) {
                    if (id.equals(tabEntity.getId())) {
                        tabEntity.setSelected(true);
                        targetTab = tabEntity;
                    } else {
                        tabEntity.setSelected(false);
                    }
                } else {
                    tabEntity.setSelected(false);
                }
            }
            // An empty id means select by position. The loop above has already cleared every tab,
            // so exactly one ends up selected.
            if (TextUtils.isEmpty(id)) {
                targetTab = tabDataList1.get(position);
                targetTab.setSelected(true);
            }
            if (targetTab != null) {
                // withValueAt returns the array that replaces combinationId, with this tab's id
                // placed at level 1.
                combinationId = CombinationUtils.withValueAt(combinationId, targetTab.getId(), 1);
            }
            mAdapter1.notifyDataSetChanged();
        }
    }

    /**
     * Selects/deselects a second-level tab.  Mirrors selectFirstTab for level 2.
     */
    private void selectSecondTab(int position, String id) {
        // A non-empty id that matches no tab deselects the whole list and keeps the previous
        // level-two id in combinationId.
        if (mAdapter2 != null && tabDataList2 != null) {
            PressureGunValueSettingTabEntity targetTab = null;
            for (PressureGunValueSettingTabEntity tabEntity : tabDataList2) {
                if (!TextUtils.isEmpty(id)) {
                    if (id.equals(tabEntity.getId())) {
                        tabEntity.setSelected(true);
                        targetTab = tabEntity;
                    } else {
                        tabEntity.setSelected(false);
                    }
                } else {
                    tabEntity.setSelected(false);
                }
            }
            if (TextUtils.isEmpty(id)) {
                targetTab = tabDataList2.get(position);
                targetTab.setSelected(true);
            }
            if (targetTab != null) {
                combinationId = CombinationUtils.withValueAt(combinationId, targetTab.getId(), 2);
            }
            mAdapter2.notifyDataSetChanged();
        }
    }

    /**
     * Selects/deselects a third-level tab.  Mirrors selectFirstTab for level 3.
     */
    private void selectThirdTab(int position, String id) {
        // Same selection rules as selectFirstTab, writing the chosen id at level 3.
        if (mAdapter3 != null && tabDataList3 != null && position < tabDataList3.size()) {
            PressureGunValueSettingTabEntity targetTab = null;
            for (PressureGunValueSettingTabEntity tabEntity : tabDataList3) {
                if (!TextUtils.isEmpty(id)) {
                    if (id.equals(tabEntity.getId())) {
                        tabEntity.setSelected(true);
                        targetTab = tabEntity;
                    } else {
                        tabEntity.setSelected(false);
                    }
                } else {
                    tabEntity.setSelected(false);
                }
            }
            if (TextUtils.isEmpty(id)) {
                targetTab = tabDataList3.get(position);
                targetTab.setSelected(true);
            }
            if (targetTab != null) {
                combinationId = CombinationUtils.withValueAt(combinationId, targetTab.getId(), 3);
            }
            mAdapter3.notifyDataSetChanged();
        }
    }

    /**
     * Selects/deselects a fourth-level tab.  Mirrors selectFirstTab for level 4.
     */
    private void selectFourthTab(int position, String id) {
        // Same selection rules as selectFirstTab, writing the chosen id at level 4, which
        // completes the key.
        if (mAdapter4 != null && tabDataList4 != null && position < tabDataList4.size()) {
            PressureGunValueSettingTabEntity targetTab = null;
            for (PressureGunValueSettingTabEntity tabEntity : tabDataList4) {
                if (!TextUtils.isEmpty(id)) {
                    if (id.equals(tabEntity.getId())) {
                        tabEntity.setSelected(true);
                        targetTab = tabEntity;
                    } else {
                        tabEntity.setSelected(false);
                    }
                } else {
                    tabEntity.setSelected(false);
                }
            }
            if (TextUtils.isEmpty(id)) {
                targetTab = tabDataList4.get(position);
                targetTab.setSelected(true);
            }
            if (targetTab != null) {
                combinationId = CombinationUtils.withValueAt(combinationId, targetTab.getId(), 4);
            }
            mAdapter4.notifyDataSetChanged();
        }
    }

    /**
     * A linear scan that returns the text of the last tab whose id matches. It returns "" when the
     * id is empty, the list is null or nothing matches.
     */
    private String lookupSecondText(String id) {
        String searchText = "";
        if (tabDataList2 != null) {
            if (!TextUtils.isEmpty(id)) {
                for (PressureGunValueSettingTabEntity tabEntity : tabDataList2) {
                    if (id.equals(tabEntity.getId())) {
                        searchText = tabEntity.getText();
                    }
                }
            }
        }
        return searchText;
    }

    /**
     * Same scan over the third list, used for the middle part of the label.
     */
    private String lookupThirdText(String id) {
        String searchText = "";
        if (tabDataList3 != null) {
            if (!TextUtils.isEmpty(id)) {
                for (PressureGunValueSettingTabEntity tabEntity : tabDataList3) {
                    if (id.equals(tabEntity.getId())) {
                        searchText = tabEntity.getText();
                    }
                }
            }
        }
        return searchText;
    }

    /**
     * Same scan over the fourth list, used for the last part of the label.
     */
    private String lookupFourthText(String id) {
        String searchText = "";
        if (tabDataList4 != null) {
            if (!TextUtils.isEmpty(id)) {
                for (PressureGunValueSettingTabEntity tabEntity : tabDataList4) {
                    if (id.equals(tabEntity.getId())) {
                        searchText = tabEntity.getText();
                    }
                }
            }
        }
        return searchText;
    }

    /**
     * Deselects every tab in the levels after the given one and resets their ids to "-1".
     */
    private void clearLowerSelections(int level) {
        // Level 1 clears levels two to four, level 2 clears three and four, and level 3 clears
        // four. Each cleared level has its flags reset, its slot set to "-1" through withValueAt
        // and its adapter refreshed. A null list is skipped, and its slot is left as it was.
        switch (level) {
            case 1:
                if (tabDataList2 != null) {
                    for (PressureGunValueSettingTabEntity tab : tabDataList2) {
                        tab.setSelected(false);
                    }
                    combinationId = CombinationUtils.withValueAt(combinationId, "-1", 2);
                    mAdapter2.notifyDataSetChanged();
                }
                if (tabDataList3 != null) {
                    for (PressureGunValueSettingTabEntity tab : tabDataList3) {
                        tab.setSelected(false);
                    }
                    combinationId = CombinationUtils.withValueAt(combinationId, "-1", 3);
                    mAdapter3.notifyDataSetChanged();
                }
                if (tabDataList4 != null) {
                    for (PressureGunValueSettingTabEntity tab : tabDataList4) {
                        tab.setSelected(false);
                    }
                    combinationId = CombinationUtils.withValueAt(combinationId, "-1", 4);
                    mAdapter4.notifyDataSetChanged();
                }
                break;
            case 2:
                if (tabDataList3 != null) {
                    for (PressureGunValueSettingTabEntity tab : tabDataList3) {
                        tab.setSelected(false);
                    }
                    combinationId = CombinationUtils.withValueAt(combinationId, "-1", 3);
                    mAdapter3.notifyDataSetChanged();
                }
                if (tabDataList4 != null) {
                    for (PressureGunValueSettingTabEntity tab : tabDataList4) {
                        tab.setSelected(false);
                    }
                    combinationId = CombinationUtils.withValueAt(combinationId, "-1", 4);
                    mAdapter4.notifyDataSetChanged();
                }
                break;
            case 3:
                if (tabDataList4 != null) {
                    for (PressureGunValueSettingTabEntity tab : tabDataList4) {
                        tab.setSelected(false);
                    }
                    combinationId = CombinationUtils.withValueAt(combinationId, "-1", 4);
                    mAdapter4.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two step buttons are handled; other views registered with this listener fall
        // through.
        switch (v.getId()) {
            case R.id.size_seekbar_min:
                setSizeOffset(-1);
                break;
            case R.id.size_seekbar_add:
                setSizeOffset(1);
                break;
        }
    }

    /**
     * Steps the slider by offset and clamps the result to its range. At the minimum, -1 falls
     * below it and is set back to the minimum; at the maximum, +1 is set back to the maximum.
     */
    private void setSizeOffset(int offset) {
        int aPrgress = size_seekbar.getProgress();
        aPrgress += offset;
        if (aPrgress < size_seekbar.getMin()) {
            aPrgress = (int) size_seekbar.getMin();
        } else if (aPrgress > size_seekbar.getMax()) {
            aPrgress = (int) size_seekbar.getMax();
        }
        size_seekbar.setProgress(aPrgress);
    }


    /**
     * Passing null is allowed, since every use checks for it.
     */
    public void setButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }


    /**
     * Fired by the ok2, come_back and close taps and by checkAndSave. With a login,
     * onSaveConfirmed can arrive twice for one save, as described at checkAndSave.
     */
    public interface ButtonClickListener {
        void onSaveConfirmed();

        void onResetConfirmed();

        void onCloseClicked();
    }

    /**
     * Shows the loading overlay, which takes taps, while CombinationUtils.pushCombinationToServer
     * runs. Every outcome hides the overlay, but only success shows the saved-to-account dialog;
     * failure and empty results show no message.
     */
    private void getLocalData() {
        loadding_layout.setVisibility(VISIBLE);
        CombinationUtils.pushCombinationToServer(new ResultCallback() {
            @Override
            public void onSuccess() {
                loadding_layout.setVisibility(GONE);
                sava_tip.setText("设置成功！\n已永久保存至您的账号内");
                login_tip_dialog.setVisibility(VISIBLE);
            }

            @Override
            public void onFailed() {
                loadding_layout.setVisibility(GONE);
            }

            @Override
            public void onEmpty() {
                loadding_layout.setVisibility(GONE);
            }
        });
    }

    /**
     * Logged in means the stored account name is non-empty after StringUtils.normalize.
     */
    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }

    /**
     * 显示组合键引导层
     */
    private void showCombinationGuide() {
        // The flag is written before the overlay appears, so the guide counts as shown even if it
        // is never tapped.
        DefaultPrefs.getInstance().putBoolean("combinationMask", true);
        final GuideMaskView guideMaskView = new GuideMaskView(getContext(), 2, null);
        maskLayout.removeAllViews();
        maskLayout.addView(guideMaskView);
        maskLayout.setVisibility(View.VISIBLE);
        playFadeIn(maskLayout);
        guideMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                boolean isShowCombinationMask1 = DefaultPrefs.getInstance().getBoolean("combinationMask1", false);
                // The value guide follows only when the value panel is already visible and that
                // guide has not been shown yet. Otherwise a later fourth-level tap shows it.
                if (!isShowCombinationMask1 && value_layout.getVisibility() == View.VISIBLE) {
                    DefaultPrefs.getInstance().putBoolean("combinationMask1", true);
                    showValueGuide();
                }
            }
        });
    }

    /**
     * 显示数值设置引导层
     */
    private void showValueGuide() {
        // Tapping the value guide leads to the reset guide, and that guide leads to the ok guide,
        // so the three appear as one sequence.
        final GuideMaskView guideMaskView = new GuideMaskView(getContext(), 3, null);
        maskLayout.removeAllViews();
        maskLayout.addView(guideMaskView);
        maskLayout.setVisibility(View.VISIBLE);
        playFadeIn(maskLayout);
        guideMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                showResetGuide();
            }
        });
    }

    /**
     * Shows the guide layer pointing at the ok button once it has been laid out.
     */
    private void showOkGuide() {
        // Positions need the button laid out, so the work waits for a global layout pass, and the
        // listener removes itself first so it runs once. viewOffsetLeft centres a span of px800 on
        // the button's midpoint: a left of 500 and a width of 200 with px800 at 800 give 500 + 100
        // - 400 = 200. The highlight corner sits px15 to the left of and above the button,
        // horizontally in its parent's coordinates and vertically in the summed tops from
        // getAbsoluteTop.
        ok.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ok.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int px15 = getContext().getResources().getDimensionPixelSize(R.dimen.px15);
                final int px800 = getContext().getResources().getDimensionPixelSize(R.dimen.px800);
                int viewOffsetLeft = ok.getLeft() + ok.getWidth() / 2 - px800 / 2;
                GuideMaskEntity guideMaskEntity = new GuideMaskEntity();
                guideMaskEntity.setViewOffsetLeft(viewOffsetLeft);
                guideMaskEntity.setmLeft(ok.getLeft() - px15);
                guideMaskEntity.setmTop(getAbsoluteTop(ok) - px15);
                GuideMaskView guideMaskView = new GuideMaskView(getContext(), 5, guideMaskEntity);
                maskLayout.removeAllViews();
                maskLayout.addView(guideMaskView);
                maskLayout.setVisibility(View.VISIBLE);
                playFadeIn(maskLayout);
                guideMaskView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        maskLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * 显示重置引导层
     */
    private void showResetGuide() {
        // Same placement rule as showOkGuide, measured on the reset button. Tapping this guide
        // hides the mask and queues the ok guide.
        reset.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                reset.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int px15 = getContext().getResources().getDimensionPixelSize(R.dimen.px15);
                final int px800 = getContext().getResources().getDimensionPixelSize(R.dimen.px800);
                int viewOffsetLeft = reset.getLeft() + reset.getWidth() / 2 - px800 / 2;
                GuideMaskEntity guideMaskEntity = new GuideMaskEntity();
                guideMaskEntity.setViewOffsetLeft(viewOffsetLeft);
                guideMaskEntity.setmLeft(reset.getLeft() - px15);
                guideMaskEntity.setmTop(getAbsoluteTop(reset) - px15);
                GuideMaskView guideMaskView = new GuideMaskView(getContext(), 4, guideMaskEntity);
                maskLayout.removeAllViews();
                maskLayout.addView(guideMaskView);
                maskLayout.setVisibility(View.VISIBLE);
                playFadeIn(maskLayout);
                guideMaskView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        maskLayout.setVisibility(View.GONE);
                        showOkGuide();
                    }
                });
            }
        });
    }

    /**
     * Starts the alpha_05_1 animation on the given view; each guide calls it right after making
     * maskLayout visible.
     */
    private void playFadeIn(View view) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_05_1);
        view.startAnimation(animation);
    }
}
