/*
 * Lets the user set a birthday once, using year, month and day wheels in a bottom sheet, and
 * returns it as "YYYY-MM-DD". The old value comes from "birdyOld". When that value is set and is
 * not "0000-00-00", the save button is disabled and the date text can't be tapped, so the sheet
 * can't be opened. Otherwise tapping the date opens the sheet; confirm turns the wheel positions
 * into a date string and shows it; save returns that string in "key_result_birthday". Wheel
 * positions are offsets: year index 0 is 1950, and each month or day index is one less than its
 * value.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.widget.wheelview.adapter.ArrayWheelAdapter;
import com.dortabex.center.ui.widget.wheelview.gesture.WheelItemSelectedListener;
import com.dortabex.center.ui.widget.wheelview.view.WheelView;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ModifyBirthdayActivity extends BaseImmersiveFragmentActivity {

    private TextView birthdayText;
    private TextView warningText;
    private Button saveButton;
    private BottomSheetDialog dialog;
    /**
     * Stays empty until confirm is tapped, so saving without confirming shows the no-change toast.
     */
    private String birthday = "";
    private String oldBirthday;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * The wheels start at 1996, January and day 1; initWheels turns defaultMonth 0 into month 1.
     */
    private int defaultYear = 1996;
    private int defaultMonth = 0;
    private int defaultDay = 1;

    /**
     * The year and month wheels share this listener. A change on either rebuilds the day list for
     * the new year and month, so moving to February 1997 leaves 28 days.
     */
    WheelItemSelectedListener wheelListener = new WheelItemSelectedListener() {

        @Override
        public void onItemSelected(int index) {
            int year = yearWheel.getCurrentItem() + 1950;// 当前选中的年
            int moth = monthWheel.getCurrentItem() + 1;
            updateDays(year, moth);
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_modify_birthday;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        oldBirthday = getIntent().getStringExtra("birdyOld");
        findViewAttachOnclick(R.id.ivBack);
        birthdayText = (TextView) findViewAttachOnclick(R.id.tv_birthday);
        saveButton = (Button) findViewAttachOnclick(R.id.btn_save);
        warningText = (TextView) findView(R.id.tv_warning);
        if (!TextUtils.isEmpty(oldBirthday) && !oldBirthday.equals("0000-00-00")) {
            birthdayText.setText(oldBirthday);
            saveButton.setEnabled(false);
            birthdayText.setClickable(false);
        } else {
            birthdayText.setText("0000-00-00");
            warningText.setText("生日设置后不可修改哦");
        }

        dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        View bottmsheetview  = LayoutInflater.from(this).inflate(R.layout.choose_birthday_layout, null);
        ViewFinder.bindClick(bottmsheetview, R.id.iv_close, this);
        ViewFinder.bindClick(bottmsheetview, R.id.btn_confirm, this);

        // With both flags off, neither an outside tap nor the back key closes the sheet; only the
        // close icon or confirm dismiss it.
        dialog.setCanceledOnTouchOutside(false);     // 设置BottomSheet点击其余界面不消失
        dialog.setCancelable(false);
        dialog.setContentView(bottmsheetview);
        initWheels(bottmsheetview);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_close) {
            dialog.dismiss();
        } else if (v.getId() == R.id.btn_confirm) {
            // Month and day are zero-padded: year index 46, month index 1 and day index 4 give
            // "1996-02-05".
            birthday = (yearWheel.getCurrentItem() + 1950) + "-" + ((monthWheel.getCurrentItem() + 1 < 10)?("0" + (monthWheel.getCurrentItem() + 1)) : (monthWheel.getCurrentItem() + 1)) + "-" + ((dayWheel.getCurrentItem() + 1 < 10)?("0" + (dayWheel.getCurrentItem() + 1)) : (dayWheel.getCurrentItem() + 1));
            birthdayText.setText(birthday);
            dialog.dismiss();
        } else if (v.getId() == R.id.tv_birthday) {
            dialog.show();
        } else if (v.getId() == R.id.btn_save) {
            // Also blocks saving a value identical to the old birthday.
            if (TextUtils.isEmpty(birthday) || birthday.equals(oldBirthday)) {
                ToastUtils.showReplacingToast(getString(R.string.data_no_change));
            } else {
                Intent intent = new Intent();
                intent.putExtra("key_result_birthday", birthday);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    private void initWheels(View onNeedView) {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int initYear = defaultYear;// 初始化时的年
        int curMonthIndex = defaultMonth + 1;// 初始化时的月
        int moth = defaultDay;// 初始化时的日

        // Years run from 1950 through the current calendar year, so index 0 is always 1950 and the
        // list grows each year.
        yearWheel = (WheelView) ViewFinder.findView(onNeedView, R.id.year);
        List<String> yearList = new ArrayList<String>();
        yearWheel.setCyclic(true);
        for (int i = 1950; i <= curYear; i++) {
            yearList.add(i + "年");
        }
        ArrayWheelAdapter<String> ada = new ArrayWheelAdapter<String>(
                yearList);
        yearWheel.setAdapter(ada);
        yearWheel.setOnItemSelectedListener(wheelListener);

        monthWheel = (WheelView) onNeedView.findViewById(R.id.month);
        monthWheel.setCyclic(true);
        List<String> monthList = new ArrayList<String>();
        for (int i = 1; i <= 12; i++)
            monthList.add(String.format("%02d月", i));
        ArrayWheelAdapter<String> ada1 = new ArrayWheelAdapter<String>(
                monthList);
        monthWheel.setAdapter(ada1);
        monthWheel.setOnItemSelectedListener(wheelListener);

        dayWheel = (WheelView) onNeedView.findViewById(R.id.day);
        dayWheel.setCyclic(true);
        // The day list is filled before setCurrentItem below, so the initial day index points into
        // a list already sized for the initial month.
        updateDays(initYear, curMonthIndex);


        yearWheel.setItemsVisibleCount(3);
        monthWheel.setItemsVisibleCount(3);
        dayWheel.setItemsVisibleCount(3);

        // 1996 - 1950 = 46 is the initial year index.
        yearWheel.setCurrentItem(initYear - 1950);
        monthWheel.setCurrentItem(curMonthIndex - 1);
        dayWheel.setCurrentItem(moth - 1);
    }

    private void updateDays(int year, int month) {
        // Returns early if a wheel listener fires before initWheels has looked up the day wheel.
        if (dayWheel == null) {
            return;
        }
        if (year == 0 || month == 0) {
            return;
        }
        final List<String> dayList = new ArrayList<String>();
        int maxNum = daysInMonth(year, month);
        for (int i = 1; i <= maxNum; i++) {
            dayList.add(String.format("%02d日", i));
        }
        ArrayWheelAdapter<String> ada2 = new ArrayWheelAdapter<String>(dayList);
        // A new adapter replaces the day list; the day wheel's current index is not changed here.
        dayWheel.setAdapter(ada2);
    }

    // month 取 1 到 12
    private int daysInMonth(int year, int month) {
        int result = -1;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                result = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                result = 30;
                break;
            case 2:
                // Any year divisible by 4 gets 29 days: 1996 gives 29, 1997 gives 28.
                boolean leapYear = year % 4 == 0;
                result = leapYear ? 29 : 28;
                break;
            default:
                // Months outside 1 to 12 fall back to 30 days.
                result = 30;
        }
        return result;
    }

}
