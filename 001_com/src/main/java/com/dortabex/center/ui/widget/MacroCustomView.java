/*
 * Shows recorded key presses as a scrolling column inside one RelativeLayout: each press gets a
 * left row with its key code and hold time, and a right row beside it with the gap since the
 * previous press. addMacro builds the rows and stores the bean twice, in macros, the presses still
 * shown, and in recordedMacros, which only grows until clearMacros and whose index goes back to
 * the caller. updateUpTime later uses that index to fill in the hold time. Rows are chained by
 * view ids counting up from 1000, each placed below the one before.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.CustomKeyBean.MacroBean;

import java.util.ArrayList;

public class MacroCustomView extends ScrollView {

    private RelativeLayout container;
    /**
     * Presses still shown; the delete buttons remove beans from here.
     */
    private ArrayList<MacroBean> macros = new ArrayList<MacroBean>();
    /**
     * Every press since the last clear, in order; indexes returned by addMacro point here.
     */
    private ArrayList<MacroBean> recordedMacros = new ArrayList<MacroBean>();
    /**
     * Latest row pair, the anchor for the next one.
     */
    private View lastLeftView = null;
    private View lastRightView = null;
    /**
     * Row heights used to place gap rows; zero until measured.
     */
    private int leftHeight = 0;
    private int rightHeight = 0;

    public MacroCustomView(Context context) {
        super(context);
        initContainer();
    }

    public MacroCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContainer();
    }

    public MacroCustomView(Context context, AttributeSet attrs, int defSytle) {
        super(context, attrs, defSytle);
        initContainer();
    }

    private void initContainer() {
        container = new RelativeLayout(getContext());
        addView(container);
    }

    public int addMacro(MacroBean bean) {
        if (macros.size() > 0) {
            // Gap from the down time of the last press still shown, so a deleted press is skipped:
            // downs at 1200 and 1500 give 300.
            bean.setNextDifferTime((int) (bean.getDownTime() - macros.get(macros.size() - 1).getDownTime()));
            addNextMacro(bean);
        } else {
            addFirstMacro(bean);
        }
        macros.add(bean);
        recordedMacros.add(bean);
        // The index stays valid after deletes, because recordedMacros does not shrink outside
        // clearMacros.
        return recordedMacros.size() - 1;
    }

    public void updateUpTime(long upTime, int index) {
        // Out-of-range indexes, such as one kept across clearMacros, are ignored.
        if (index < 0 || index >= recordedMacros.size()) {
            return;
        }
        MacroBean bean = recordedMacros.get(index);
        // A deleted press keeps no shown row, and its row id may now belong to a newer press.
        if (!macros.contains(bean)) {
            return;
        }
        bean.setUpTime(upTime);
        // The row is found by the id stored on the bean when its row was built.
        View find = container.findViewById(bean.getViewId());
        if (find != null) {
            EditText editText = (EditText) find.findViewById(R.id.item_macro_edit);
            // Hold time is capped at 9999: down 1000 and up 12000 give 11000, shown as 9999.
            if (upTime - bean.getDownTime() > 9999) {
                bean.setDifferTime(9999);
            } else {
                bean.setDifferTime((int) (upTime - bean.getDownTime()));
            }
            editText.setText(bean.getDifferTime() + "");
            editText.setEnabled(true);
        }
    }

    /**
     * clear macros
     */
    public void clearMacros() {
        // Indexes returned earlier stop meaning anything after this.
        macros.clear();
        recordedMacros.clear();
        container.removeAllViews();
    }

    /**
     * get item size
     */
    public int getItemSize() {
        return macros.size();
    }

    private void addFirstMacro(final MacroBean bean) {
        // Rows that the delete buttons hid are removed, so the new ids 1000 and on are not taken.
        container.removeAllViews();
        // The first press gets left id 1000 and a right row with id 10000 that stays invisible,
        // since no earlier press has a gap to show.
        final View leftView = LayoutInflater.from(getContext()).inflate(R.layout.item_macro_left, null);
        final View rightView = LayoutInflater.from(getContext()).inflate(R.layout.item_macro_right, null);
        leftView.setId(1000);
        rightView.setId(10000);
        bean.setViewId(leftView.getId());
        // Both arrows are hidden; the down arrow appears once a next row is added.
        leftView.findViewById(R.id.item_macro_up_img).setVisibility(View.INVISIBLE);
        leftView.findViewById(R.id.item_macro_down_img).setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, leftView.getId());
        rightView.setVisibility(View.INVISIBLE);
        // Heights are read after layout and used by addNextMacro to place gap rows.
        leftView.post(new Runnable() {
            @Override
            public void run() {
                leftHeight = leftView.getHeight();
            }
        });
        rightView.post(new Runnable() {
            @Override
            public void run() {
                rightHeight = rightView.getHeight();
            }
        });
        // The right row is laid out to the right of id 1000.
        container.addView(rightView, params);
        container.addView(leftView);
        ((TextView) leftView.findViewById(R.id.item_macro_name)).setText("" + bean.getKeyCode());
        ((EditText) leftView.findViewById(R.id.item_macro_edit)).setText(bean.getDifferTime() + "");

        lastLeftView = leftView;
        lastRightView = rightView;
        leftView.findViewById(R.id.item_macro_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both views are hidden, not removed, so later rows keep their BELOW anchor.
                // The indexes that addMacro returned point into recordedMacros and do not shift.
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                macros.remove(bean);
            }
        });
    }

    private void addNextMacro(final MacroBean bean) {
        int differTime = (int) (bean.getDownTime() - macros.get(macros.size() - 1).getDownTime());
        bean.setNextDifferTime(differTime);
        // The previous row now has a successor, so its down arrow is shown.
        this.lastLeftView.findViewById(R.id.item_macro_down_img).setVisibility(View.VISIBLE);
        int lastViewId = this.lastLeftView.getId();
        final View leftView = LayoutInflater.from(getContext()).inflate(R.layout.item_macro_left, null);
        // Ids go up by one from the last row, and the new row is placed below it.
        leftView.setId(lastViewId + 1);
        bean.setViewId(leftView.getId());
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.BELOW, lastViewId);
        leftView.findViewById(R.id.item_macro_down_img).setVisibility(View.INVISIBLE);
        // Scrolls to the bottom once the new row is laid out, so the latest press stays visible.
        leftView.post(new Runnable() {
            @Override
            public void run() {
                fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        // Added below the previous row; its hold time shows 0 until updateUpTime fills it in.
        container.addView(leftView, leftParams);
        ((TextView) leftView.findViewById(R.id.item_macro_name)).setText(bean.getKeyCode() + "");
        ((EditText) leftView.findViewById(R.id.item_macro_edit)).setText("0");
        final View rightView = LayoutInflater.from(getContext()).inflate(R.layout.item_macro_right, null);
        ((EditText) rightView.findViewById(R.id.item_macro_edit1)).setText(bean.getNextDifferTime() + "");
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.RIGHT_OF, leftView.getId());
        rightParams.addRule(RelativeLayout.ALIGN_BOTTOM, leftView.getId());
        // If the posted height reads have not run yet, the current heights of the last rows are
        // used.
        if (leftHeight == 0 || rightHeight == 0) {
            leftHeight = lastLeftView.getHeight();
            rightHeight = lastRightView.getHeight();
        }
        // With bottoms aligned, this margin centers the gap row on the top edge of the new row,
        // between the two presses: left 80 and right 40 give 60, so the right row spans from 20
        // above that edge to 20 below it.
        rightParams.setMargins(0, 0, 0, leftHeight - rightHeight / 2);
        container.addView(rightView, rightParams);
        lastLeftView = leftView;
        lastRightView = rightView;
        leftView.findViewById(R.id.item_macro_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden like the first row, removing the press only from macros.
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                macros.remove(bean);
            }
        });
    }
}
