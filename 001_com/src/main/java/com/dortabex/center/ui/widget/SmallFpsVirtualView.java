/*
 * Shows a small fan of virtual switch keys around one primary key and reports the chosen key
 * through toasts. The constructor counts the enabled secondary keys in the array, and
 * buildKeyViews picks one of two layouts by whether that count is even or odd. It then fills the
 * slots and records each one in entries with its pointer angle and a label. Callers drive the view
 * only through setSelectView, whose argument is either a position in entries or a negative control
 * code. The fields selectedView and selectedIndex, together with the angle pointer, carry the
 * selection from one call to the next.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData.FpsSwitchKey;
import com.dortabex.center.ui.inject.FloatWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 小屏状态的虚拟按键布局
 */
public class SmallFpsVirtualView extends FrameLayout {
    /**
     * Key prefix with every "KEY_" removed, inserted into the selection tip; the constructor
     * dereferences it, so it must not be null.
     */
    private String keyPrefix;
    private View outsideView;
    private View angleView;
    private AutoTextView primaryView;
    private View restoreSrcView;
    private View selectedView;

    /**
     * Number of array entries after index 0 whose sign is "1"; the slot layout and how many slots
     * are filled depend on it.
     */
    private int switchCount;
    /**
     * Position 0 is the primary key, and positions 1 to switchCount follow the enabled keys in
     * array order; these positions are what setSelectView receives.
     */
    private List<Entry> entries = new ArrayList<>();
    /**
     * Last argument given to setSelectView, negative codes included; showSelectTip reads it before
     * it is overwritten.
     */
    private int selectedIndex;
    private FpsSwitchKey[] switchKeys;

    public SmallFpsVirtualView(@NonNull Context context, String keyPrefix, FpsSwitchKey[] switchKeys) {
        super(context);
        this.keyPrefix = keyPrefix.replace("KEY_", "");
        this.switchKeys = switchKeys;
        countEnabledKeys(switchKeys);
        buildKeyViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's size limits and measures with UNSPECIFIED in both directions, so
        // the view always takes the natural size of its inflated layout.
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private void countEnabledKeys(FpsSwitchKey[] switchKeys) {
        // Starts at 1 because index 0 is the primary key, which is shown whatever its sign; null
        // entries and signs other than "1" are skipped. Example: [A, B with "1", C with "0", null,
        // D with "1"] gives switchCount 2.
        for (int i = 1; i < switchKeys.length; i++) {
            FpsSwitchKey key = switchKeys[i];
            if (key == null || !"1".equals(key.getSign())) {
                continue;
            }
            switchCount++;
        }
    }

    private void buildKeyViews() {
        // Even counts use the four-slot layout with angles -90, -30, 30, 90, and odd counts use
        // the five-slot layout with -120, -60, 0, 60, 120. Slots fill from the centre outward: one
        // key takes 0, two keys take -30 and 30, and three keys take -60, 0 and 60. A count of 0
        // or above 5 adds only the primary entry, and each secondary label reads
        // "primary-secondary".
        if (switchCount % 2 == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_small_virtual_key2, this);
            outsideView = findViewById(R.id.virtual_outside);
            angleView = findViewById(R.id.virtual_angle);
            primaryView = findViewById(R.id.virtual_primary);
            restoreSrcView = findViewById(R.id.virtual_restore_src);
            AutoTextView one = findViewById(R.id.virtual_1);
            AutoTextView two = findViewById(R.id.virtual_2);
            AutoTextView three = findViewById(R.id.virtual_3);
            AutoTextView four = findViewById(R.id.virtual_4);

            // Reads switchKeys[0] without a null check, so the array must be non-empty and its
            // first element non-null.
            primaryView.setTextAutoLayout(switchKeys[0].getName());
            entries.add(new Entry(0, primaryView, switchKeys[0].getName()));
            if (switchCount == 2) {
                //二键, -30 - +30
                int i = nextEnabledIndex(switchKeys, 0);
                entries.add(new Entry(-30, two, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                two.setTextAutoLayout(switchKeys[i].getName());
                two.setVisibility(VISIBLE);
                i = nextEnabledIndex(switchKeys, i);
                entries.add(new Entry(30, three, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                three.setTextAutoLayout(switchKeys[i].getName());
                three.setVisibility(VISIBLE);
            } else if (switchCount == 4) {
                //四键, -90 - +90
                int i = nextEnabledIndex(switchKeys, 0);
                entries.add(new Entry(-90, one, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                one.setTextAutoLayout(switchKeys[i].getName());
                one.setVisibility(VISIBLE);
                i = nextEnabledIndex(switchKeys, i);
                entries.add(new Entry(-30, two, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                two.setTextAutoLayout(switchKeys[i].getName());
                two.setVisibility(VISIBLE);
                i = nextEnabledIndex(switchKeys, i);
                entries.add(new Entry(30, three, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                three.setTextAutoLayout(switchKeys[i].getName());
                three.setVisibility(VISIBLE);

                i = nextEnabledIndex(switchKeys, i);
                entries.add(new Entry(90, four, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                four.setTextAutoLayout(switchKeys[i].getName());
                four.setVisibility(VISIBLE);
            }
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.view_small_virtual_key, this);
            outsideView = findViewById(R.id.virtual_outside);
            angleView = findViewById(R.id.virtual_angle);
            primaryView = findViewById(R.id.virtual_primary);
            restoreSrcView = findViewById(R.id.virtual_restore_src);
            AutoTextView one = findViewById(R.id.virtual_1);
            AutoTextView two = findViewById(R.id.virtual_2);
            AutoTextView three = findViewById(R.id.virtual_3);
            AutoTextView four = findViewById(R.id.virtual_4);
            AutoTextView five = findViewById(R.id.virtual_5);

            primaryView.setTextAutoLayout(switchKeys[0].getName());
            entries.add(new Entry(0, primaryView, switchKeys[0].getName()));
            if (switchCount == 1) {
                int i = nextEnabledIndex(switchKeys, 0);
                entries.add(new Entry(0, three, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                three.setTextAutoLayout(switchKeys[i].getName());
                three.setVisibility(VISIBLE);
            } else if (switchCount == 3) {
                int i = nextEnabledIndex(switchKeys, 0);
                entries.add(new Entry(-60, two, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                two.setTextAutoLayout(switchKeys[i].getName());
                two.setVisibility(VISIBLE);
                i = nextEnabledIndex(switchKeys, i);
                entries.add(new Entry(0, three, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                three.setTextAutoLayout(switchKeys[i].getName());
                three.setVisibility(VISIBLE);
                i = nextEnabledIndex(switchKeys, i);
                entries.add(new Entry(60, four, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                four.setTextAutoLayout(switchKeys[i].getName());
                four.setVisibility(VISIBLE);
            } else if (switchCount == 5) {
                int i = nextEnabledIndex(switchKeys, 0);
                entries.add(new Entry(-120, one, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                one.setTextAutoLayout(switchKeys[i].getName());
                one.setVisibility(VISIBLE);
                i = nextEnabledIndex(switchKeys, i);
                entries.add(new Entry(-60, two, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                two.setTextAutoLayout(switchKeys[i].getName());
                two.setVisibility(VISIBLE);
                i = nextEnabledIndex(switchKeys, i);
                entries.add(new Entry(0, three, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                three.setTextAutoLayout(switchKeys[i].getName());
                three.setVisibility(VISIBLE);
                i = nextEnabledIndex(switchKeys, i);
                entries.add(new Entry(60, four, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                four.setTextAutoLayout(switchKeys[i].getName());
                four.setVisibility(VISIBLE);
                i = nextEnabledIndex(switchKeys, i);
                entries.add(new Entry(120, five, switchKeys[0].getName() + "-" + switchKeys[i].getName()));
                five.setTextAutoLayout(switchKeys[i].getName());
                five.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Returns the next index after i whose key is non-null with sign "1". There is no bound check,
     * so each call needs an enabled key still ahead; buildKeyViews ensures this by calling it
     * exactly switchCount times. Example: [A, B with "0", C with "1", null, D with "1"] gives 2
     * from 0, then 4 from 2.
     */
    private int nextEnabledIndex(FpsSwitchKey[] switchKeys, int i) {
        do {
            i++;
        } while (switchKeys[i] == null || !"1".equals(switchKeys[i].getSign()));
        return i;
    }

    /**
     * Codes: -3 hides everything and announces the previous choice. -2 clears the selection and
     * shows the restore marker with the default tip. -1 clears both the selection and the restore
     * marker and shows an out-of-range tip. 0 shows the outer ring and selects the primary key,
     * and a positive value selects the entry at that position. A non-negative index must be below
     * entries.size(), otherwise entries.get throws.
     */
    public void setSelectView(int index) {
        if (index == -3) {
            //隐藏所有
            hideOutsideView();
            clearSelection();
            hideRestoreView();
            //恢复文案提示
            showSelectTip();
            setVisibility(GONE);
        } else if (index == -2) {
            //还原为默认, 取消选中
            clearSelection();
            //恢复为默认
            showRestoreView();
            //显示恢复文案
            FloatWindowManager.getInstance().showToast(getResources().getString(R.string.fps_virtual_switch_tip, getResources().getString(R.string.default_)));
        } else if (index == -1) {
            //退出范围, 取消选中和还原, 并提示
            clearSelection();
            hideRestoreView();
            FloatWindowManager.getInstance().showToast(getResources().getString(R.string.fps_virtual_out_of_range_tip));
        } else if (index == 0) {
            //选择了默认, 隐藏恢复视图, 显示外圈, 选择当前项, 并提示文案
            showOutsideView();
            hideRestoreView();
            selectEntry(index);
            setVisibility(VISIBLE);
        } else {
            //选择了当前项, 隐藏恢复视图, 选择当前项, 并提示文案
            hideRestoreView();
            selectEntry(index);
        }
        // Updated only after the branch, so the tip on the -3 path still sees the choice made
        // before it.
        selectedIndex = index;
    }

    private void showSelectTip() {
        // Shows a tip only after a -2 or a valid entry index; after -1 or -3 nothing is shown.
        if (selectedIndex == -2) {
            FloatWindowManager.getInstance().showToast(getResources().getString(R.string.fps_virtual_select_tip,
                    keyPrefix, getResources().getString(R.string.default_)));
        } else if (selectedIndex >= 0 && selectedIndex < entries.size()) {
            FloatWindowManager.getInstance().showToast(getResources().getString(R.string.fps_virtual_select_tip,
                    keyPrefix, entries.get(selectedIndex).text));
        }
    }

    private void showOutsideView() {
        outsideView.setVisibility(VISIBLE);
    }

    private void hideOutsideView() {
        outsideView.setVisibility(GONE);
        // Hiding the ring also drops the selection, so this call alone resets the pointer.
        clearSelection();
    }

    private void showRestoreView() {
        restoreSrcView.setVisibility(VISIBLE);
    }

    private void hideRestoreView() {
        restoreSrcView.setVisibility(GONE);
    }

    private void clearSelection() {
        // Guarded by selectedView, so the pointer is hidden only when something was selected;
        // repeated calls do nothing.
        if (selectedView != null) {
            angleView.setVisibility(GONE);
            selectedView.setSelected(false);
            selectedView = null;
        }
    }

    private void selectEntry(int index) {
        // Deselects the previous view first, so at most one slot is highlighted at a time.
        Entry entry = entries.get(index);
        if (entry != null) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            // The primary key has no direction, so index 0 hides the pointer; any other entry
            // rotates it to its angle in degrees.
            if (index == 0) {
                // 0键
                angleView.setVisibility(GONE);
            } else {
                // 1-5键
                angleView.setRotation(entry.angle);
                angleView.setVisibility(VISIBLE);
            }
            entry.view.setSelected(true);
            selectedView = entry.view;
            FloatWindowManager.getInstance().showToast(getResources().getString(R.string.fps_virtual_switch_tip, entry.text));
        }
    }

    public FpsSwitchKey[] getSwitchKeys() {
        return switchKeys;
    }

    /**
     * One selectable slot: the pointer rotation in degrees, the view to highlight and the text for
     * the switch tip.
     */
    public static class Entry {
        private int angle;
        private AutoTextView view;
        private String text;

        public Entry(int angle, AutoTextView view, String text) {
            this.angle = angle;
            this.view = view;
            this.text = text;
        }
    }
}
