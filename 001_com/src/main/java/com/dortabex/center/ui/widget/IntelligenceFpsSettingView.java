/*
 * Hosts a four-column cascading picker with a value editor. The user picks one entry per column,
 * and once the fourth column is chosen the view shows an integer for that combination on a
 * BubbleSeekBar with step buttons. The choices live in selectedIds, one id string per column with
 * "-1" for none. A column click writes its slot, clears the lower slots and reveals the next
 * column, and the joined ids form the combination key passed to CombinationInfoUtils. The ok
 * button stores the seek bar value and then saveSetting uploads it when an account name is stored,
 * while the reset dialog's come_back button drops the stored value and reloads the default. On
 * first use, DefaultPrefs flags drive a chain of guide masks built with the numbers 2, 3, 4 and 5,
 * and the host hears of close, restore and confirm through ButtonClickListener.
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
import com.dortabex.center.utils.CombinationInfoUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 *智能压枪的设置view
 */

public class IntelligenceFpsSettingView extends LinearLayout implements View.OnClickListener{
    //五级列表第一列
    private RecyclerView recyclerView1;
    //五级列表第二列
    private RecyclerView recyclerView2;
    //五级列表第三列
    private RecyclerView recyclerView3;
    //五级列表第四列
    private RecyclerView recyclerView4;
    /**
     * Entries shown in each column. loadTabData fills the first, third and fourth lists once. The
     * second list is replaced with the children of the chosen first-column entry on every
     * first-column click and in setSelectData, then handed to tab2Adapter.
     */
    private List<PressureGunValueSettingTabEntity>tab1Entities;
    private List<PressureGunValueSettingTabEntity>tab2Entities;
    private List<PressureGunValueSettingTabEntity>tab3Entities;
    private List<PressureGunValueSettingTabEntity>tab4Entities;
    /**
     * One adapter per column. They are built in bindViews from the lists above, so loadTabData has
     * to run first.
     */
    private PressureGunTabAdapter tab1Adapter,tab2Adapter,tab3Adapter,tab4Adapter;
    //底部信息
    private TextView toastText,settingText,valueText;
    /**
     * valueLayout holds the label and the number, and is hidden whenever a click in columns one to
     * three leaves the combination incomplete. loadingLayout covers the view while an upload is
     * running.
     */
    private View valueLayout,loadingLayout;
    //滑动栏
    private BubbleSeekBar sizeSeekBar;
    //恢复弹框
    private View resetDialog;
    /**
     * resetButton is enabled only after a fourth-column pick or a restored selection, and is
     * disabled by any click in columns one to three. Pressing it only opens resetDialog.
     */
    private TextView resetButton,okButton;
    /**
     * Result dialog shown after a save. Its text is set in saveSetting, and its ok2 button closes
     * it and calls onConfirm.
     */
    private View loginTipDialog;
    private TextView saveTipText;
    /**
     * Container for the first-run guide masks. Each guide step removes the previous mask before
     * adding its own.
     */
    private LinearLayout maskLayout;
    private View bottomLayout;
    /**
     * Only hidden here, after a save made while the select-all icon is selected.
     */
    private IntelligenceFpsValueConfirmView valueConfirmView;
    //确认取消恢复
    private ButtonClickListener buttonClickListener;
    //选中队列
    private String[] selectedIds = new String[4];
    /**
     * Its selected state is toggled by select_all_layout. When it is selected, the ok and
     * come_back handlers pass only the first two split parts of the combination id to
     * saveComboValues and removeCombinationEntries.
     */
    private ImageView selectAllIcon;
    /**
     * Every constructor ends in the three-argument one, so initData runs however the view is
     * created, including from XML.
     */
    public IntelligenceFpsSettingView(Context context) {
        this(context,null);
    }

    public IntelligenceFpsSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntelligenceFpsSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    /**
     * The order matters. Slots are reset first, the lists must exist before bindViews builds
     * adapters from them, and the guide needs maskLayout from the inflated layout. The combination
     * guide appears only while the "combinationMask" flag is false, and showCombinationGuide sets
     * that flag, so it shows once per stored preferences.
     */
    private void initData(){
        //初始化选中值队列
        resetSelection(1);

        //初始化tab数据
        loadTabData();

        //初始化View
        bindViews();
        //开始新手引导
        if(!DefaultPrefs.getInstance().getBoolean("combinationMask",false)){
            showCombinationGuide();
        }
    }

    /**
     * Sets the slot of level startLevel and of every lower level to "-1". For example, 3 clears
     * indexes 2 and 3 and keeps the first two choices. Levels outside 1 to 4 change nothing, and
     * the shown code calls it with 1 only.
     */
    private void resetSelection(int startLevel) {
        switch (startLevel) {
            case 1:
                selectedIds[0] = "-1";
                selectedIds[1] = "-1";
                selectedIds[2] = "-1";
                selectedIds[3] = "-1";
                break;
            case 2:
                selectedIds[1] = "-1";
                selectedIds[2] = "-1";
                selectedIds[3] = "-1";
                break;
            case 3:
                selectedIds[2] = "-1";
                selectedIds[3] = "-1";
                break;
            case 4:
                selectedIds[3] = "-1";
                break;
        }

    }

    /**
     * Reveals the column after startLevel and hides those further down. 1 shows column two and
     * hides three and four, 2 shows three and hides four, and 3 shows four. Other values do
     * nothing.
     */
    private void updateListVisibility(int startLevel) {
        switch (startLevel) {
            case 1:
                recyclerView2.setVisibility(View.VISIBLE);
                recyclerView3.setVisibility(View.GONE);
                recyclerView4.setVisibility(View.GONE);
                break;
            case 2:
                recyclerView3.setVisibility(View.VISIBLE);
                recyclerView4.setVisibility(View.GONE);
                break;
            case 3:
                recyclerView4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Restores a saved selection string. parseIntParts must yield at least four parts, since
     * indexes 0 to 3 are read. Each part is matched by id as a key, so a part of -1 becomes the
     * key "-1". That key clears the column's marks and leaves its slot as it was, unless an entry
     * really has that id.
     */
    public void setSelectData(String selectData){
        Integer[] parts = CombinationInfoUtils.parseIntParts(selectData);
        Integer id1 = parts[0], id2 = parts[1], id3 = parts[2], id4 = parts[3];
        // If no part is zero or above, the view is left untouched.
        if (id1 < 0 && id2 < 0 && id3 < 0 && id4 < 0) return;

        // 初始化tab2Entities
        tab2Entities = CombinationInfoUtils.getChildEntriesById(String.valueOf(id1));
        // The tab2 list has just been replaced by id1's children, and the adapter must get it
        // before selectTab2 looks up id2 in it.
        tab2Adapter.setTabEntities(tab2Entities);

        // 设置各层级选中状态
        selectTab1(0, String.valueOf(id1));
        // With a non-empty key the entry is found by id, so position 0 only has to pass the size
        // guards. If a column list is empty, selectTab1, selectTab3 and selectTab4 skip it,
        // because 0 is not below a size of 0.
        selectTab2(0, String.valueOf(id2));
        selectTab3(0, String.valueOf(id3));
        selectTab4(0, String.valueOf(id4));

        // 统一设置可见性
        recyclerView2.setVisibility(View.VISIBLE);
        recyclerView3.setVisibility(View.VISIBLE);
        recyclerView4.setVisibility(View.VISIBLE);

        // 更新设置文本和数值
        if (id1 >= 0 || id2 >= 0 || id3 >= 0 || id4 >= 0) {
            // The label joins the texts of columns two to four with "-", and column one is not
            // shown. An id that is not found gives an empty piece, so a missing third text yields
            // something like "A--C".
            settingText.setText(textOfTab2(String.valueOf(id2)) + "-" + textOfTab3(String.valueOf(id3)) + "-" + textOfTab4(String.valueOf(id4)));
            // A value stored for the current AppState.selectedTag wins, with -1 meaning none is
            // stored. Otherwise the default from getComboValue is parsed, and an empty or
            // non-numeric default such as "abc" shows 0.
            int storedValue = CombinationInfoUtils.readStoredCombinationValue(AppState.selectedTag, selectData);
            if (storedValue != -1) {
                valueText.setText(storedValue + "");
                sizeSeekBar.setProgress(storedValue);
            } else {
                String comboValue = CombinationInfoUtils.getComboValue(selectData);
                if (!TextUtils.isEmpty(comboValue)) {
                    try {
                        int value = Integer.parseInt(comboValue);
                        valueText.setText(comboValue);
                        sizeSeekBar.setProgress(value);
                    } catch (Exception e) {
                        valueText.setText("0");
                        sizeSeekBar.setProgress(0f);
                    }
                } else {
                    valueText.setText("0");
                    sizeSeekBar.setProgress(0f);
                }
            }
            //启用重置按钮和显示数值布局
            resetButton.setEnabled(true);
            valueLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each list starts as a new empty list, so the adapters never receive null. The first, third
     * and fourth lists are filled only when AppWhitelist contains the current app and
     * isSpecialSubClass is true; otherwise every column stays empty and no selection can be made.
     * The second list stays empty until a first-column entry is chosen.
     */
    private void loadTabData(){
        tab1Entities = new ArrayList<>();
        tab2Entities = new ArrayList<>();
        tab3Entities = new ArrayList<>();
        tab4Entities = new ArrayList<>();
        if(AppWhitelist.getInstance().containsCurrentApp()){
            boolean specialSubClass = BluetoothDeviceUtils.isSpecialSubClass();
            if(specialSubClass){
                // 第一列数据
                tab1Entities = CombinationInfoUtils.getFirstGroupEntries();
                // 第三列数据
                tab3Entities = CombinationInfoUtils.getSecondGroupEntries();
                // 第四列数据
                tab4Entities = CombinationInfoUtils.getThirdGroupEntries();
            }
        }
    }

    /**
     * Inflates the layout into this view, looks up its children and wires every listener. The
     * adapters read the lists prepared by loadTabData.
     */
    private void bindViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.gun_mirror_setting_view,this);
        maskLayout = (LinearLayout)findViewById(R.id.mask_layout);
        bottomLayout = findViewById(R.id.botton_layout);
        recyclerView1 = (RecyclerView)findViewById(R.id.recycleview1);
        recyclerView2 = (RecyclerView)findViewById(R.id.recycleview2);
        recyclerView3 = (RecyclerView)findViewById(R.id.recycleview3);
        recyclerView4 = (RecyclerView)findViewById(R.id.recycleview4);
        valueLayout = findViewById(R.id.value_layout);
        settingText = (TextView)findViewById(R.id.setting_text);
        valueText = (TextView)findViewById(R.id.value);
        loadingLayout = findViewById(R.id.loadding_layout);
        // On Android, setOnClickListener makes the view clickable even with a null listener. So
        // while this layout is visible it swallows taps meant for the controls beneath it.
        loadingLayout.setOnClickListener(null);
        TextView resetTip = (TextView)findViewById(R.id.reset_tip);
        resetTip.setText("你的修改将会被覆盖\n确定恢复默认吗？");
        sizeSeekBar = (BubbleSeekBar)findViewById(R.id.size_seekbar);
        // Both step buttons go to this class's onClick, which moves the seek bar by one.
        findViewById(R.id.size_seekbar_min).setOnClickListener(this);
        findViewById(R.id.size_seekbar_add).setOnClickListener(this);

        valueConfirmView = (IntelligenceFpsValueConfirmView)findViewById(R.id.intelligence_fps_value_confirmView);
        okButton = (TextView) findViewById(R.id.ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The combination id is built from the current slots, so it reflects whatever
                // columns are chosen at the moment of the tap.
                String comboId = CombinationInfoUtils.joinParts(selectedIds);
                // With select-all, the old value of the exact combination is read and passed with
                // the new progress and the first two parts; the split must give at least two parts
                // or nothing is stored. Without select-all, only the exact combination is stored.
                // saveSetting runs in both cases.
                if (selectAllIcon.isSelected()) {
                    String[] parts = CombinationInfoUtils.splitParts(comboId);
                    if (parts != null && parts.length > 1) {
                        int oldValue = CombinationInfoUtils.getCombinationValue(AppState.selectedTag, comboId);
                        CombinationInfoUtils.saveComboValues(AppState.selectedTag, parts[0], parts[1], sizeSeekBar.getProgress(), oldValue);
                    }
                    valueConfirmView.setVisibility(GONE);
                } else {
                    CombinationInfoUtils.saveComboValue(AppState.selectedTag, comboId, sizeSeekBar.getProgress());
                }
                saveSetting();
            }
        });

        // Only forwards to the host; the view does not hide itself.
        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonClickListener!=null){
                    buttonClickListener.onClose();
                }
            }
        });
        resetButton = (TextView)findViewById(R.id.reset);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the confirmation only; the restore itself runs in the come_back handler.
                resetDialog.setVisibility(View.VISIBLE);
            }
        });


        toastText = (TextView)findViewById(R.id.toast);
        // Keeps the number beside the seek bar in step with the progress reported by the bar.
        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                valueText.setText(progress+"");
            }

            @Override
            public void getProgressOnActionUp(int i, float v) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });
        resetDialog = findViewById(R.id.reset_dialog);
        // onClick ignores this view's id, so taps on the dialog's backdrop are consumed without
        // effect.
        resetDialog.setOnClickListener(this);
        findViewById(R.id.cacle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only hides the dialog; the selection and values stay as they are.
                resetDialog.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.come_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The restore runs in this order. The host is told first and the dialog closes.
                // With select-all, the entries for the first two parts are removed. Then
                // refreshValue drops the stored value of the exact combination and shows the
                // default.
                if(buttonClickListener!=null){
                    buttonClickListener.onBack();
                }
                resetDialog.setVisibility(View.GONE);
                String comboInfoId = CombinationInfoUtils.joinParts(selectedIds);
                  if (selectAllIcon.isSelected()) {
                    String[] parts = CombinationInfoUtils.splitParts(comboInfoId);
                    if (parts != null && parts.length > 1) {
                        CombinationInfoUtils.removeCombinationEntries(parts[0], parts[1]);
                    }
                }
                refreshValue();
            }
        });
        loginTipDialog = findViewById(R.id.login_tip_dialog);
        // As with loadingLayout, the null listener makes the dialog block touches until ok2 is
        // pressed.
        loginTipDialog.setOnClickListener(null);
        saveTipText = (TextView)findViewById(R.id.save_tip);

        findViewById(R.id.ok2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loginTipDialog.setVisibility(View.GONE);
                if(buttonClickListener!=null){
                    buttonClickListener.onConfirm();
                }
            }
        });

        //初始化五级列表的第一列
        recyclerView1.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerView1.setHasFixedSize(true);
        tab1Adapter = new PressureGunTabAdapter(getContext(),tab1Entities);
        recyclerView1.setAdapter(tab1Adapter);
        tab1Adapter.setOnTabClickListener(new PressureGunTabAdapter.PressureGunTabClickListener() {
            @Override
            public void onTabClick(View view, int position) {
                // The second column is refilled with the clicked entry's children before the lower
                // selections are cleared, so clearLowerSelections walks the new list. Any choice
                // at this level hides the value panel and disables restore until column four is
                // picked again.
                PressureGunValueSettingTabEntity entity = tab1Entities.get(position);
                tab2Entities = CombinationInfoUtils.getChildEntriesById(entity.getId());
                tab2Adapter.setTabEntities(tab2Entities);
                selectTab1(position,"");
                //显示第二列
                updateListVisibility(1);
                //初始化后面的tab数据
                clearLowerSelections(1);
                valueLayout.setVisibility(GONE);
                resetButton.setEnabled(false);
            }
        });

        //初始化五级列表第二列
        recyclerView2.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerView2.setHasFixedSize(true);
        tab2Adapter = new PressureGunTabAdapter(getContext(),tab2Entities);
        recyclerView2.setAdapter(tab2Adapter);
        tab2Adapter.setOnTabClickListener(new PressureGunTabAdapter.PressureGunTabClickListener() {
            @Override
            public void onTabClick(View view, int position) {
                // Only slots three and four are cleared; column two's list itself is kept.
                selectTab2(position,"");
                //显示第三列
                updateListVisibility(2);
                //初始化后面的tab数据
                clearLowerSelections(2);
                valueLayout.setVisibility(GONE);
                resetButton.setEnabled(false);
            }
        });

        //初始化五级列表第三列
        recyclerView3.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerView3.setHasFixedSize(true);
        tab3Adapter = new PressureGunTabAdapter(getContext(),tab3Entities);
        recyclerView3.setAdapter(tab3Adapter);
        tab3Adapter.setOnTabClickListener(new PressureGunTabAdapter.PressureGunTabClickListener() {
            @Override
            public void onTabClick(View view, int position) {
               // Picking in column three shows column four and resets only slot four.
               selectTab3(position,"");
                //显示第四列
                updateListVisibility(3);
                //初始化后面的tab数据
                clearLowerSelections(3);
                valueLayout.setVisibility(GONE);
                resetButton.setEnabled(false);
            }
        });
        //初始化五级列表第四列
        recyclerView4.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerView4.setHasFixedSize(true);
        tab4Adapter = new PressureGunTabAdapter(getContext(),tab4Entities);
        recyclerView4.setAdapter(tab4Adapter);
        tab4Adapter.setOnTabClickListener(new PressureGunTabAdapter.PressureGunTabClickListener() {
            @Override
            public void onTabClick(View view, int position) {
               // A fourth-column pick completes the combination. The slots are joined and parsed,
               // then used to fill the label, the number and the seek bar with the same
               // stored-then-default lookup as setSelectData.
               selectTab4(position,"");


                    String comboIntegerId = CombinationInfoUtils.joinParts(selectedIds);
                    valueLayout.setVisibility(View.VISIBLE);
                    Integer[] parts = CombinationInfoUtils.parseIntParts(comboIntegerId);
                    Integer id1 = parts[0], id2 = parts[1], id3 = parts[2], id4 = parts[3];
                    LogUtils2.logDebug("combinationId-log", comboIntegerId + "");
                    // If every part is negative, the label and number keep their previous text,
                    // yet the panel stays visible and restore is still enabled below.
                    if (id1 >= 0 || id2 >= 0 || id3 >= 0 || id4 >= 0) {
                        settingText.setText(textOfTab2(String.valueOf(id2)) + "-" + textOfTab3(String.valueOf(id3)) + "-" + textOfTab4(String.valueOf(id4)));
                        int storedValue = CombinationInfoUtils.readStoredCombinationValue(AppState.selectedTag, comboIntegerId);
                        if (storedValue != -1) {
                            valueText.setText(storedValue + "");
                            sizeSeekBar.setProgress(storedValue);
                        } else {
                            String comboValue = CombinationInfoUtils.getComboValue(comboIntegerId);
                            if (!TextUtils.isEmpty(comboValue)) {
                                try {
                                    int value = Integer.parseInt(comboValue);
                                    valueText.setText(comboValue);
                                    sizeSeekBar.setProgress(value);
                                } catch (Exception e) {
                                    valueText.setText("0");
                                    sizeSeekBar.setProgress(0f);
                                }
                            } else {
                                valueText.setText("0");
                                sizeSeekBar.setProgress(0f);
                            }
                        }
                        valueLayout.setVisibility(View.VISIBLE);
                    }

                    resetButton.setEnabled(true);
                    // The flag is written before the guide is shown, so the value guide appears at
                    // most once per stored preferences, whether it is reached here or from the
                    // first guide.
                    if(!DefaultPrefs.getInstance().getBoolean("combinationMask1",false)){
                        DefaultPrefs.getInstance().putBoolean("combinationMask1", true);
                        showValueGuide();
                    }
                }
        });

        View tipLayout = findViewById(R.id.select_all_layout);
        selectAllIcon = (ImageView)findViewById(R.id.select_all);
        tipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the select-all state. Nothing else changes until ok or come_back reads it.
                if(selectAllIcon.isSelected()){
                    selectAllIcon.setSelected(false);
                }else{
                    selectAllIcon.setSelected(true);
                }
            }
        });
    }



    /**
     * Runs after the value has been stored through CombinationInfoUtils. With an account,
     * onConfirm fires at once, the loading cover is shown and the upload starts. Success zeroes
     * the "g_b_mapping" long for this tag and user, then shows the success message in the tip
     * dialog. Failure or an empty result only removes the cover and shows no message. Without an
     * account, only the tip dialog is shown.
     */
    private void saveSetting(){
        if(isLoggedIn()){

            if(buttonClickListener!=null){
                buttonClickListener.onConfirm();
            }

            loadingLayout.setVisibility(VISIBLE);

            CombinationInfoUtils.uploadCombinationInfo(new ResultCallback() {
                @Override
                public void onSuccess() {
                    // The key is built from the tag and the decoded user id, so each tag and user
                    // pair has its own entry.
                    String uid = StringUtils.decode(DefaultPrefs.getInstance().getString("key_user_id",""));
                    DefaultPrefs.getInstance().putLong("g_b_mapping"+AppState.selectedTag+uid,0l);
                    loadingLayout.setVisibility(GONE);
                    //恭喜你组合值设置成功，已云端保存
                    saveTipText.setText("设置成功！\n已永久保存至您的账号内");
                    loginTipDialog.setVisibility(VISIBLE);
                }

                @Override
                public void onFailed() {
                    loadingLayout.setVisibility(GONE);
                }

                @Override
                public void onEmpty() {
                    loadingLayout.setVisibility(GONE);
                }
            });
        }else{
            saveTipText.setText("设置成功！\n登录账号即可永久保存设置");
            loginTipDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the value stored for the current combination under AppState.selectedTag, then shows
     * that combination's default. An empty or non-numeric default shows 0, and the seek bar moves
     * to match.
     */
    private void refreshValue() {
        String comboInfoId = CombinationInfoUtils.joinParts(selectedIds);
        CombinationInfoUtils.removeStoredCombination(AppState.selectedTag, comboInfoId);
        String comboInfoValue = CombinationInfoUtils.getComboValue(comboInfoId);
        if (!TextUtils.isEmpty(comboInfoValue)) {
            try {
                int value = Integer.parseInt(comboInfoValue);
                valueText.setText(comboInfoValue);
                sizeSeekBar.setProgress(value);
            } catch (Exception e) {
                valueText.setText("0");
                sizeSeekBar.setProgress(0f);
            }
        } else {
            valueText.setText("0");
            sizeSeekBar.setProgress(0f);
        }
    }

    /**
     * Works in two modes. With an empty key, the entry at position is selected and all others are
     * cleared. With a key, every entry whose id equals it is marked, the last such entry is
     * written to slot one, and position only has to pass the guard. If no id matches, all marks
     * are cleared and slot one keeps its value. An empty list, or a position at or past its size,
     * makes the call do nothing.
     */
    private void selectTab1(int position,String key) {
        if (tab1Adapter != null && tab1Entities != null && position < tab1Entities.size()) {
            PressureGunValueSettingTabEntity selectedEntity = null;
            for (PressureGunValueSettingTabEntity entity : tab1Entities) {
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals(entity.getId())) {
                        entity.setSelected(true);
                        selectedEntity = entity;
                    } else {
                        entity.setSelected(false);
                    }
                } else {
                    entity.setSelected(false);
                }
            }
            if (TextUtils.isEmpty(key)) {
                selectedEntity = tab1Entities.get(position);
                selectedEntity.setSelected(true);
            }
            if (selectedEntity != null) {
                // Update selection in combination
                selectedIds = CombinationInfoUtils.setPartAt(selectedIds, selectedEntity.getId(), 1);
            }
            tab1Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same two modes as selectTab1, writing slot two. The guard here checks the adapter and the
     * list, but not position against the list size.
     */
    private void selectTab2(int position,String key) {
        if (tab2Adapter != null && tab2Entities != null) {
            PressureGunValueSettingTabEntity selectedEntity = null;
            for (PressureGunValueSettingTabEntity entity : tab2Entities) {
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals(entity.getId())) {
                        entity.setSelected(true);
                        selectedEntity = entity;
                    } else {
                        entity.setSelected(false);
                    }
                } else {
                    entity.setSelected(false);
                }
            }
            if (TextUtils.isEmpty(key)) {
                selectedEntity = tab2Entities.get(position);
                selectedEntity.setSelected(true);
            }
            if (selectedEntity != null) {
                selectedIds = CombinationInfoUtils.setPartAt(selectedIds, selectedEntity.getId(), 2);
            }
            tab2Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as selectTab1 for column three, writing slot three.
     */
    private void selectTab3(int position,String key) {
        if (tab3Adapter != null && tab3Entities != null && position < tab3Entities.size()) {
            PressureGunValueSettingTabEntity selectedEntity = null;
            for (PressureGunValueSettingTabEntity entity : tab3Entities) {
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals(entity.getId())) {
                        entity.setSelected(true);
                        selectedEntity = entity;
                    } else {
                        entity.setSelected(false);
                    }
                } else {
                    entity.setSelected(false);
                }
            }
            if (TextUtils.isEmpty(key)) {
                selectedEntity = tab3Entities.get(position);
                selectedEntity.setSelected(true);
            }
            if (selectedEntity != null) {
                selectedIds = CombinationInfoUtils.setPartAt(selectedIds, selectedEntity.getId(), 3);
            }
            tab3Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as selectTab1 for column four, writing slot four.
     */
    private void selectTab4(int position,String key) {
        if (tab4Adapter != null && tab4Entities != null && position < tab4Entities.size()) {
            PressureGunValueSettingTabEntity selectedEntity = null;
            for (PressureGunValueSettingTabEntity entity : tab4Entities) {
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals(entity.getId())) {
                        entity.setSelected(true);
                        selectedEntity = entity;
                    } else {
                        entity.setSelected(false);
                    }
                } else {
                    entity.setSelected(false);
                }
            }
            if (TextUtils.isEmpty(key)) {
                selectedEntity = tab4Entities.get(position);
                selectedEntity.setSelected(true);
            }
            if (selectedEntity != null) {
                selectedIds = CombinationInfoUtils.setPartAt(selectedIds, selectedEntity.getId(), 4);
            }
            tab4Adapter.notifyDataSetChanged();
        }
    }

    /**
     * A linear scan that returns the text of the last entry whose id matches. It returns an empty
     * string when the list is null, the id is empty or nothing matches. setSelectData and the
     * fourth-column handler build the label from it.
     */
    private String textOfTab2(String id) {
        String text = "";
        if (tab2Entities != null && !TextUtils.isEmpty(id)) {
            for (PressureGunValueSettingTabEntity entity : tab2Entities) {
                if (id.equals(entity.getId())) {
                    text = entity.getText();
                }
            }
        }
        return text;
    }


    /**
     * Same lookup over the third column.
     */
    private String textOfTab3(String id) {
        String text = "";
        if (tab3Entities != null && !TextUtils.isEmpty(id)) {
            for (PressureGunValueSettingTabEntity entity : tab3Entities) {
                if (id.equals(entity.getId())) {
                    text = entity.getText();
                }
            }
        }
        return text;
    }

    /**
     * Same lookup over the fourth column.
     */
    private String textOfTab4(String id) {
        String text = "";
        if (tab4Entities != null && !TextUtils.isEmpty(id)) {
            for (PressureGunValueSettingTabEntity entity : tab4Entities) {
                if (id.equals(entity.getId())) {
                    text = entity.getText();
                }
            }
        }
        return text;
    }


    //清除所有比当前层级更低的选择状态
    private void clearLowerSelections(int currentLevel) {
        // For each column below currentLevel whose list is not null, every entry is unmarked, its
        // slot is set to "-1" and its adapter is refreshed; for example, 2 resets slots three and
        // four. Visibility is left to updateListVisibility, and other levels do nothing.
        switch (currentLevel) {
            case 1:
                if (tab2Entities != null) {
                    for (PressureGunValueSettingTabEntity entity : tab2Entities) {
                        entity.setSelected(false);
                    }
                    selectedIds = CombinationInfoUtils.setPartAt(selectedIds, "-1", 2);
                    tab2Adapter.notifyDataSetChanged();
                }
                if (tab3Entities != null) {
                    for (PressureGunValueSettingTabEntity entity : tab3Entities) {
                        entity.setSelected(false);
                    }
                    selectedIds = CombinationInfoUtils.setPartAt(selectedIds, "-1", 3);
                    tab3Adapter.notifyDataSetChanged();
                }
                if (tab4Entities != null) {
                    for (PressureGunValueSettingTabEntity entity : tab4Entities) {
                        entity.setSelected(false);
                    }
                    selectedIds = CombinationInfoUtils.setPartAt(selectedIds, "-1", 4);
                    tab4Adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (tab3Entities != null) {
                    for (PressureGunValueSettingTabEntity entity : tab3Entities) {
                        entity.setSelected(false);
                    }
                    selectedIds = CombinationInfoUtils.setPartAt(selectedIds, "-1", 3);
                    tab3Adapter.notifyDataSetChanged();
                }
                if (tab4Entities != null) {
                    for (PressureGunValueSettingTabEntity entity : tab4Entities) {
                        entity.setSelected(false);
                    }
                    selectedIds = CombinationInfoUtils.setPartAt(selectedIds, "-1", 4);
                    tab4Adapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (tab4Entities != null) {
                    for (PressureGunValueSettingTabEntity entity : tab4Entities) {
                        entity.setSelected(false);
                    }
                    selectedIds = CombinationInfoUtils.setPartAt(selectedIds, "-1", 4);
                    tab4Adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two step buttons are handled. Other ids, such as the reset dialog's backdrop,
        // fall through.
        switch (view.getId()){
            case R.id.size_seekbar_min://-
                setSizeOffset(-1);
                break;
            case R.id.size_seekbar_add://+
                setSizeOffset(1);
                break;
        }
    }

    /**
     * Moves the progress by offset and clamps it into the seek bar's range. With a minimum of 0, a
     * step of -1 at 0 gives -1, which is raised back to 0.
     */
    private void setSizeOffset(int offset){
        int targetProgress = sizeSeekBar.getProgress()+offset;
        if(targetProgress<sizeSeekBar.getMin()){
            targetProgress = (int)sizeSeekBar.getMin();
        }else if(targetProgress>sizeSeekBar.getMax()){
            targetProgress = (int)sizeSeekBar.getMax();
        }
        sizeSeekBar.setProgress(targetProgress);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops the
     * callbacks from being sent.
     */
    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * 判断用户是否登录
     */
    private boolean isLoggedIn(){
        // Counts as logged in when the stored account name, after StringUtils.decode, is not
        // empty.
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name","")));
    }

    /**
     * onClose comes from the close button and onBack from the restore confirmation. onConfirm is
     * sent when a logged-in save starts, and again when ok2 closes the tip dialog, so one
     * logged-in save can send it twice.
     */
    public interface ButtonClickListener{
         void onClose();
         void onBack();
        void onConfirm();
    }

    /**
     * Writes the flag first, so the guide does not repeat. Tapping the mask hides it and, if the
     * value guide has not been shown and the value panel is visible, moves straight on to it.
     */
    private void showCombinationGuide(){
        DefaultPrefs.getInstance().putBoolean("combinationMask", true);
        GuideMaskView guideView = new GuideMaskView(getContext(), 2,null);
        maskLayout.removeAllViews();
        maskLayout.addView(guideView);
        maskLayout.setVisibility(View.VISIBLE);
        startFadeIn(maskLayout);
        guideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                maskLayout.setVisibility(GONE);
                if(!DefaultPrefs.getInstance().getBoolean("combinationMask1",false)
                        && valueLayout.getVisibility() == VISIBLE){
                    DefaultPrefs.getInstance().putBoolean("combinationMask1", true);
                    showValueGuide();
                }
            }
        });
    }

    /**
     * Second guide step, built with the number 3. Tapping it hides the mask and moves on to the
     * reset-button guide. It is reached from the first guide or from the fourth-column handler.
     */
    private void showValueGuide(){
        GuideMaskView guideView = new GuideMaskView(getContext(), 3,null);
        maskLayout.removeAllViews();
        maskLayout.addView(guideView);
        maskLayout.setVisibility(View.VISIBLE);
        startFadeIn(maskLayout);
        guideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                maskLayout.setVisibility(GONE);
                showResetGuide();
            }
        });
    }

    /**
     * Last guide step, built with the number 5 and placed at the ok button. Tapping it only hides
     * the mask.
     */
    private void showConfirmGuide(){
        // The listener waits for a layout pass, so okButton has its final position, and removes
        // itself so the guide is built only once.
        okButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                okButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int px15 = getContext().getResources().getDimensionPixelSize(R.dimen.px15);
                int px280 = getContext().getResources().getDimensionPixelSize(R.dimen.px800);
                // Centers a box of the px800 dimension, held in px280, on the button. For a button
                // at left 300 and width 200 with that size at 800, the offset is 300 + 100 - 400 =
                // 0. mLeft is the button's left within its parent minus px15, and mTop is its
                // summed top from getTopOffset minus px15.
                int viewOffsetLeft = okButton.getLeft()+okButton.getWidth()/2-px280/2;
                GuideMaskEntity maskEntity = new GuideMaskEntity();
                maskEntity.setViewOffsetLeft(viewOffsetLeft);
                maskEntity.setmLeft(okButton.getLeft()-px15);
                maskEntity.setmTop(getTopOffset(okButton)-px15);
                GuideMaskView guideMaskView = new GuideMaskView(getContext(), 5,maskEntity);
                maskLayout.removeAllViews();
                maskLayout.addView(guideMaskView);
                maskLayout.setVisibility(View.VISIBLE);
                startFadeIn(maskLayout);
                guideMaskView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        maskLayout.setVisibility(GONE);
                    }
                });
            }
        });

    }

    /**
     * Third guide step, built with the number 4 and placed at the reset button with the same
     * position math as showConfirmGuide. Tapping it moves on to the ok-button guide.
     */
    private void showResetGuide(){
        resetButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resetButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int px15 = getContext().getResources().getDimensionPixelSize(R.dimen.px15);
                int px280 = getContext().getResources().getDimensionPixelSize(R.dimen.px800);
                int viewOffsetLeft = resetButton.getLeft()+resetButton.getWidth()/2-px280/2;
                GuideMaskEntity maskEntity = new GuideMaskEntity();
                maskEntity.setViewOffsetLeft(viewOffsetLeft);
                maskEntity.setmLeft(resetButton.getLeft()-px15);
                maskEntity.setmTop(getTopOffset(resetButton)-px15);
                GuideMaskView guideMaskView = new GuideMaskView(getContext(), 4,maskEntity);
                maskLayout.removeAllViews();
                maskLayout.addView(guideMaskView);
                maskLayout.setVisibility(View.VISIBLE);
                startFadeIn(maskLayout);
                guideMaskView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        maskLayout.setVisibility(GONE);
                        showConfirmGuide();
                    }
                });
            }
        });
    }

    /**
     * Adds the view's top to the top of each View ancestor, stopping at a parent that is not a
     * View. A button at top 40 in a panel at top 500 inside a root at top 0 gives 540.
     */
    private int getTopOffset(View currentView){
        int totalOffset = currentView.getTop();
        ViewParent parent = currentView.getParent();
        if(parent!=null && parent instanceof  View){
            totalOffset += getTopOffset((View) parent);
        }
        return totalOffset;
    }

    /**
     * Every guide plays this animation on maskLayout when it appears.
     */
    private void startFadeIn(View view){
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_05_1));
    }
}
