/*
 * Cover-picking and upload status panel for publishing a video. showCoverChooser swaps the default
 * cover area for the chosen-cover area with its tips and buttons. setCover loads the cover with
 * Glide. The upload methods drive a bottom bar that holds a progress bar, a result icon and a
 * status text. Taps are passed to a single listener as codes: the default cover area and the
 * re-upload button send 2, and the change-cover button sends 1. While no listener is set, taps are
 * dropped.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;

/**
 * 视频上传封面编辑控件
 */
public class VideoUploadView extends RelativeLayout {
    private RelativeLayout defaultCoverLayout;
    private RelativeLayout coverLayout;
    private RoundImageView coverImage;

    private View tipsLayout;

    private View coverBottomLayout;
    private ImageView uploadResultIcon;
    private TextView uploadDesc;
    private ProgressBar uploadProgress;

    private View changeCoverButton;
    private View reUploadButton;
    private OnCoverActionListener listener;

    public VideoUploadView(Context context) {
        super(context);
        initViews();
    }

    public VideoUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Each of the three constructors calls this once, so every instance inflates
     * publish_choose_video_layout and wires its three click targets exactly once.
     */
    private void initViews() {
        inflate(getContext(), R.layout.publish_choose_video_layout, this);
        defaultCoverLayout =  findViewById(R.id.choose_cover_default_layout);
        defaultCoverLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onCoverAction(2);
                }

            }
        });
        coverLayout =  findViewById(R.id.choose_cover_layout);
        coverImage =  findViewById(R.id.iv_cover);
        tipsLayout =  findViewById(R.id.video_tips_layout);

        coverBottomLayout =  findViewById(R.id.choose_cover_bottom_layout);

        uploadResultIcon =  findViewById(R.id.iv_upload_result);
        uploadDesc = findViewById(R.id.tv_upload_desc);
        uploadProgress =  findViewById(R.id.pb_upload);

        changeCoverButton =  findViewById(R.id.btn_change_cover);
        changeCoverButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onCoverAction(1);
                }
            }
        });
        reUploadButton =  findViewById(R.id.btn_re_upload);
        reUploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onCoverAction(2);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Glide here is bound to this view's context.
     */
    public void setCover(String coverUrl) {
        Glide.with(getContext()).load(coverUrl).into(coverImage);
    }

    /**
     * Also hides the bottom status bar, so an earlier upload status stays hidden until
     * showUploadProgress shows the bar again.
     */
    public void showCoverChooser() {
        coverLayout.setVisibility(VISIBLE);
        setTipsVisibility(VISIBLE);
        setChangeCoverVisibility(VISIBLE);
        setReUploadVisibility(VISIBLE);
        coverBottomLayout.setVisibility(GONE);
        defaultCoverLayout.setVisibility(GONE);
    }

    public void setChangeCoverVisibility(int visibility) {
        changeCoverButton.setVisibility(visibility);
    }

    public void setReUploadVisibility(int visibility) {
        reUploadButton.setVisibility(visibility);
    }

    public void setTipsVisibility(int visibility) {
        tipsLayout.setVisibility(visibility);
    }

    /**
     * The bar gets the truncated integer while the text keeps the float, so setProgress(42.7f)
     * sets the bar to 42 and shows 42.7 followed by a literal percent sign, which comes from the
     * %% in the format.
     */
    public void setProgress(float progress) {
        uploadProgress.setProgress((int) progress);
        uploadDesc.setText(String.format("上传中 %s %%", progress));
    }

    /**
     * The result icon from any earlier success or failure is hidden here.
     */
    public void showUploadProgress() {
        coverBottomLayout.setVisibility(VISIBLE);
        uploadProgress.setVisibility(VISIBLE);
        uploadResultIcon.setVisibility(GONE);
    }

    /**
     * Leaves the bottom bar's own visibility unchanged, so the status is seen only if the bar is
     * already visible, for example after showUploadProgress.
     */
    public void showUploadSuccess() {
        uploadProgress.setVisibility(GONE);
        uploadResultIcon.setVisibility(VISIBLE);
        uploadResultIcon.setImageResource(R.mipmap.icon_upload_cover_success);
        uploadDesc.setText("上传成功");
    }

    /**
     * Like the success case, this swaps the progress bar for the result icon but does not make the
     * bottom bar visible.
     */
    public void showUploadFailure() {
        uploadProgress.setVisibility(GONE);
        uploadResultIcon.setVisibility(VISIBLE);
        uploadResultIcon.setImageResource(R.mipmap.icon_upload_cover_fail);
        uploadDesc.setText("上传失败");
    }

    /**
     * type is 1 from the change-cover button and 2 from both the default cover area and the
     * re-upload button.
     */
    public interface OnCoverActionListener {
        void onCoverAction(int type);
    }

    /**
     * Replaces any earlier listener; passing null makes later taps do nothing.
     */
    public void setListener(OnCoverActionListener listener){
        this.listener = listener;
    }
}
