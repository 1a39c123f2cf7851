/*
 * Offers the inject_dialog acknowledge layout as a support DialogFragment whose cancelability is
 * fixed through newInstance. The flag is written to the arguments, read back in onCreate, then
 * applied to the dialog in onCreateView along with no title and a transparent background. Message
 * and button text come from setters and are copied into the views when the view is created.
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
import android.widget.Button;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

/**
 * @desc 注入提示框
 */

public class InjectDialogFragment extends DialogFragment implements View.OnClickListener{
    private TextView messageText;
    private Button knownButton;
    private String message, buttonText;
    private KnownListener listener;

    private boolean cancelable;

    public static InjectDialogFragment newInstance(boolean cancelable){
        InjectDialogFragment injectDialogFragment = new InjectDialogFragment();
        Bundle bundle = new Bundle();
        // Keeping the flag in the arguments lets it survive the fragment being recreated, since
        // the framework restores arguments but not plain fields.
        bundle.putBoolean("is_cancel",cancelable);
        injectDialogFragment.setArguments(bundle);
        injectDialogFragment.setCancelable(cancelable);
        return injectDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            // A missing key reads as cancelable; without any arguments the field stays false.
            cancelable = bundle.getBoolean("is_cancel",true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature must be requested before content is added to the dialog, which is
        // why it comes before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(cancelable);
        getDialog().setCancelable(cancelable);
        View view = inflater.inflate(R.layout.inject_dialog,container);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        messageText = (TextView) ViewFinder.findView(view,R.id.text);
        knownButton = (Button) ViewFinder.findView(view,R.id.known,this);
        // The setters must run before the view is created; these fields are not saved, so a
        // recreated fragment has them null.
        messageText.setText(message);
        knownButton.setText(buttonText);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButtonText(String text) {
        this.buttonText = text;
    }

    public void setKnownListener(KnownListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.known) {
            if (listener != null) {
                listener.onKnownClick();
            }
            dismiss();
        }
    }

    public interface KnownListener {
        void onKnownClick();
    }
}
