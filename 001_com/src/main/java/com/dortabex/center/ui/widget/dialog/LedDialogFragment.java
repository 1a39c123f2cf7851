/*
 * Lets the user pick one of three LED modes, stored as the codes "00", "01" and "02". On opening,
 * updateSelection highlights the mode already held in AppState.startMinuteText. A tap on a mode
 * highlights it and writes its code to AppState.startMinuteText. It then sends the code with
 * AppState.startHourText through SystemUtils.sendGattMode, tells the LedModeListener and
 * dismisses; the cancel icon only dismisses. AppState is read on open and written on each pick, so
 * the next opening shows the last choice.
 */
package com.dortabex.center.ui.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.SystemUtils;

public class LedDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView longBrightView;
    private TextView breathingView;
    private TextView touchView;
    private ImageView cancelView;
    /**
     * Public and optional; setModeListener sets the same field, and a null value skips the
     * notification.
     */
    public LedModeListener modeListener;
    /**
     * Stores the flag under "is_cancel" in the arguments and also passes it to setCancelable.
     */
    public static LedDialogFragment newInstance(boolean isCancel) {
        LedDialogFragment fragment = new LedDialogFragment();
        Bundle b = new Bundle();
        b.putBoolean("is_cancel",isCancel);
        fragment.setArguments(b);
        fragment.setCancelable(isCancel);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog gets its content, so it comes
        // ahead of inflating. The transparent window background lets the layout's own shape show.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        View view =  inflater.inflate(R.layout.led_dialog, container);
        bindViews(view);
        return view;
    }

    private void bindViews(View view){
        longBrightView = (TextView) ViewFinder.findView(view, R.id.long_bright);
        breathingView = (TextView) ViewFinder.findView(view, R.id.breathing_lamp);
        cancelView = (ImageView) ViewFinder.findView(view, R.id.led_cancle);
        touchView = (TextView) ViewFinder.findView(view, R.id.touch);

        longBrightView.setOnClickListener(this);
        breathingView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        touchView.setOnClickListener(this);

        // A stored value other than the three codes leaves all three views in the unselected look.
        updateSelection(AppState.startMinuteText);
    }

    public void setModeListener(LedModeListener modeListener) {
        this.modeListener = modeListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each mode branch runs the same steps with its own code. The state is written first
            // so sendGattMode reads the new minute text, then the listener is told, then the
            // dialog dismisses.
            case R.id.long_bright:
                updateSelection("00");
                AppState.startMinuteText = "00";
                SystemUtils.sendGattMode(AppState.startHourText, AppState.startMinuteText);
                if(modeListener != null){
                    modeListener.onModeChanged("00");
                }
                dismiss();
                break;
            case R.id.breathing_lamp:
                updateSelection("01");
                AppState.startMinuteText = "01";
                SystemUtils.sendGattMode(AppState.startHourText, AppState.startMinuteText);
                if(modeListener != null){
                    modeListener.onModeChanged("01");
                }
                dismiss();
                break;
            case R.id.touch:
                updateSelection("02");
                AppState.startMinuteText = "02";
                SystemUtils.sendGattMode(AppState.startHourText, AppState.startMinuteText);
                if(modeListener != null){
                    modeListener.onModeChanged("02");
                }
                dismiss();
                break;
            case R.id.led_cancle:
                dismiss();
                break;
        }
    }

    /**
     * Resets all three views to the plain background and text color, then restyles only the view
     * matching code, so one view or none is highlighted. For example, "01" highlights the
     * breathing view alone.
     */
    private void updateSelection(String code){
        longBrightView.setBackground(getResources().getDrawable(R.drawable.bg_led_set));
        longBrightView.setTextColor(getResources().getColor(R.color.cl_decs_9));
        breathingView.setBackground(getResources().getDrawable(R.drawable.bg_led_set));
        breathingView.setTextColor(getResources().getColor(R.color.cl_decs_9));
        touchView.setBackground(getResources().getDrawable(R.drawable.bg_led_set));
        touchView.setTextColor(getResources().getColor(R.color.cl_decs_9));

        switch (code){
            case "00":
                longBrightView.setBackground(getResources().getDrawable(R.drawable.bg_action_oks));
                longBrightView.setTextColor(getResources().getColor(R.color.cl_while));
                break;
            case "01":
                breathingView.setBackground(getResources().getDrawable(R.drawable.bg_action_oks));
                breathingView.setTextColor(getResources().getColor(R.color.cl_while));
                break;
            case "02":
                touchView.setBackground(getResources().getDrawable(R.drawable.bg_action_oks));
                touchView.setTextColor(getResources().getColor(R.color.cl_while));
                break;
        }
    }

    /**
     * Receives the chosen mode code, "00", "01" or "02", after it has been stored and sent.
     */
    public interface LedModeListener{
        void onModeChanged(String id);
    }
}
