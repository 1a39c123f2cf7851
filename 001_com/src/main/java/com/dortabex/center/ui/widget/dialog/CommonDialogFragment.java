/*
 * One-button message dialog built as a support DialogFragment. newInstance stores the cancelable
 * flag, title, description and button text in the arguments bundle, and onCreate reads them back
 * into fields. onCreateView then builds an untitled dialog with a transparent background, inflates
 * the layout and binds the texts. Tapping the confirm button notifies the optional
 * ConfirmClickListener and then dismisses the dialog.
 */
package com.dortabex.center.ui.widget.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

/**
 * 简洁的Dialog
 *
 */
public class CommonDialogFragment extends DialogFragment implements View.OnClickListener{

    private TextView titleView;
    private TextView desView;
    private Button confirmButton;
    private String title;
    private String des;
    private String btnDes;
    private boolean cancelable;

    /**
     * Set through setListener and used only by the confirm button.
     */
    private ConfirmClickListener listener;

    public static CommonDialogFragment newInstance(boolean isCancel, String title, String des, String btnDes) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_cancel", isCancel);
        args.putString("title", title);
        args.putString("des", des);
        args.putString("btnDes", btnDes);
        fragment.setArguments(args);
        // The flag is applied to the fragment here and also kept in the arguments, so onCreateView
        // can apply it to the dialog itself.
        fragment.setCancelable(isCancel);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The value defaults to true only when arguments exist but lack the key. If there are
            // no arguments at all, the field keeps its false default.
            cancelable = args.getBoolean("is_cancel", true);
            title = args.getString("title");
            des = args.getString("des");
            btnDes = args.getString("btnDes");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent color, so only the layout's own background is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // One flag controls both the outside-touch cancel and the back-key cancel.
        getDialog().setCanceledOnTouchOutside(cancelable);
        getDialog().setCancelable(cancelable);

        View rootView = inflater.inflate(R.layout.common_dialog, container);
        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView) {
        titleView = (TextView) ViewFinder.findView(rootView, R.id.tvTitle);
        desView = (TextView) ViewFinder.findView(rootView, R.id.tvDes);
        confirmButton = (Button) ViewFinder.findViewWithClick(rootView, R.id.btn_go, this);

        titleView.setText(title);
        // A description containing "MODE" is left-aligned. Any other text keeps the gravity set in
        // the layout.
        if(des.contains("MODE")){
            desView.setGravity(Gravity.LEFT);
        }
        desView.setText(des);
        confirmButton.setText(btnDes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go:
                if (listener != null) {
                    // The listener runs before dismiss, while the fragment is still attached.
                    listener.onClick(v);
                }
                dismiss();

                break;

        }
    }

    public void setListener(ConfirmClickListener listener) {
        this.listener = listener;
    }

    public interface ConfirmClickListener {
        public void onClick(View view);
    }

}
