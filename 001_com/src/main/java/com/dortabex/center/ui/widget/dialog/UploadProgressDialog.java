/*
 * Upload progress dialog built on BaseDialogFragment. The first layout shows a progress bar with a
 * percent label. showResult hides it and shows a success or failure icon and message. The continue
 * and complete buttons both only dismiss. setProgress and showResult use views bound in initView2,
 * so they work only after the dialog has been created.
 */
package com.dortabex.center.ui.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

/**
 * 描述: 上传进度的Dialog
 */
public class UploadProgressDialog extends BaseDialogFragment implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView progressText;
    private RelativeLayout uploadingLayout;
    private RelativeLayout resultLayout;
    private ImageView resultIcon;
    private TextView resultText;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_upload_local_template;
    }

    @Override
    protected void initView2(View view){
        progressBar = (ProgressBar)ViewFinder.findView(view,R.id.progressBar);
        progressText = (TextView)ViewFinder.findView(view,R.id.tv_progress);
        uploadingLayout = (RelativeLayout)ViewFinder.findView(view,R.id.uploading_layout);
        resultLayout = (RelativeLayout) ViewFinder.findView(view,R.id.result_layout);
        resultIcon = (ImageView)ViewFinder.findView(view,R.id.iv_result);
        resultText = (TextView)ViewFinder.findView(view,R.id.tv_result);
        ViewFinder.bindClick(view,R.id.btn_continue,this);
        ViewFinder.bindClick(view,R.id.btn_complete,this);
    }

    public void setProgress(int percentage) {
        progressBar.setProgress(percentage);
        // The same value drives the bar and the label; for example, 42 gives 42%. ProgressBar
        // keeps the bar within 0 to max, but the label shows the raw number, so 120 reads 120%.
        progressText.setText(percentage + "%");
    }

    /**
     * 显示上传结果
     *
     * @param success true成功 false 失败
     */
    public void showResult(boolean success) {
        // Switches from the uploading stage to the result stage. Later setProgress calls update
        // only hidden views.
        uploadingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        if (success) {
            resultText.setText("上传成功啦！");
            resultIcon.setImageResource(R.mipmap.icon_activate_t);
        } else {
            resultText.setText("上传失败啦！");
            resultIcon.setImageResource(R.mipmap.icon_activate_error);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Both buttons close the dialog, and neither reports which one was pressed.
            case R.id.btn_complete:
            case R.id.btn_continue:
                dismiss();
                break;
        }
    }
}
