package com.dortabex.center.ui.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * Tells that a newer mapping service is out and asks to activate again to take it. Confirm reports
 * to the listener (which opens the activation tutorial); cancel only closes.
 */
public class InjectUpdateDialog extends BaseDialogFragment implements View.OnClickListener {
    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_simple_confirm;
    }

    @Override
    protected void initView2(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.inject_update_title);
        ((TextView) view.findViewById(R.id.tv_content)).setText(R.string.inject_update_content);
        ((TextView) view.findViewById(R.id.btn_ok)).setText(R.string.update);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_ok && onConfirmListener != null) {
            onConfirmListener.onConfirm();
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
