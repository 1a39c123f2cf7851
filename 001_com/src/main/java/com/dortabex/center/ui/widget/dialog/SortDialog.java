/*
 * Dialog for choosing a list sort order, built on BaseDialogFragment with its layout from
 * getLayoutId. initView2 wires three option buttons and a cancel text to onClick. Each option
 * dismisses the dialog and then calls SortSelectListener.onSelect with a fixed numeric code and a
 * label; cancel only dismisses.
 */
package com.dortabex.center.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

/**
 * 列表排序方式选择对话框
 *
 */
@SuppressLint("ValidFragment")
public class SortDialog extends BaseDialogFragment implements View.OnClickListener {

    private SortSelectListener listener;

    /**
     * A dialog built this way has a null listener, so choosing an option just closes it.
     */
    public SortDialog() {

    }

    public SortDialog(SortSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initView2(View rootView) {
        ViewFinder.findViewWithClick(rootView, R.id.btn_reply, this);
        ViewFinder.findViewWithClick(rootView, R.id.btn_release, this);
        ViewFinder.findViewWithClick(rootView, R.id.btn_hot, this);
        ViewFinder.findViewWithClick(rootView, R.id.tv_cancel, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each button has a fixed code: hot is 1, reply is 2 and release is 3. Receivers
            // should match on the number, not on the button's position in the layout.
            case R.id.btn_hot:
                dismiss();
                if (listener != null) {
                    listener.onSelect(1, "默认排序");
                }
                break;
            case R.id.btn_release:
                dismiss();
                if (listener != null) {
                    listener.onSelect(3, "最新发布");
                }
                break;
            case R.id.btn_reply:
                dismiss();
                if (listener != null) {
                    listener.onSelect(2, "最新回复");
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }


    /**
     * Receives the numeric code and the label shown for the chosen option.
     */
    public interface SortSelectListener {

        /**
         * 选择后回调
         */
        public void onSelect(int postion, String name);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_community_list_type_select;
    }

}
