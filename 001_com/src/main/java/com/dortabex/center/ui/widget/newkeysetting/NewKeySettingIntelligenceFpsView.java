package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.dortabex.center.ui.widget.TextureVideoView;
import com.dortabex.center.utils.VideoPlayerHelper;

/**
 * Instruction panel for key mode 14: five fixed description lines plus a looping demo video.
 */
public class NewKeySettingIntelligenceFpsView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    private TextureVideoView videoView;

    KeyMappingData.CopyNormalKey copyKey;
    private KeyMappingData.MultiFunctionKey multiKey;

    public NewKeySettingIntelligenceFpsView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_intelligence_fps, this);

        videoView = ViewFinder.findView(this, R.id.video);

        TextView tvDes = findViewById(R.id.tv_des);
        tvDes.setText(R.string.key_set_smart_aim_1);

        TextView tvDes1 = findViewById(R.id.tv_des1);
        tvDes1.setText(R.string.key_set_smart_aim_2);

        TextView tvDes2 = findViewById(R.id.tv_des2);
        tvDes2.setText(R.string.key_set_smart_aim_3);

        TextView tvDes3 = findViewById(R.id.tv_des3);
        tvDes3.setText(R.string.key_set_smart_aim_4);

        TextView tvDes4 = findViewById(R.id.tv_des4);
        tvDes4.setText(R.string.key_set_smart_aim_5);

        // The video is started once here. setViewVisible never restarts or pauses it, and clear()
        // does not release it.
        new VideoPlayerHelper().playVideo(videoView, "Intelligence_Fps.mp4");
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey multiFunctionKey) {
        this.multiKey = multiFunctionKey;
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey copyKey) {
        this.copyKey = copyKey;
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        // Always a fresh key carrying only mode 14. The keys stored by setData and setDataByCopy
        // are never read back.
        KeyMappingData.MultiFunctionKey key = new KeyMappingData.MultiFunctionKey();
        key.setKeyMode(14);
        return key;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        KeyMappingData.CopyNormalKey key = new KeyMappingData.CopyNormalKey();
        key.setKeyMode(14);
        return key;
    }

    @Override
    public void setViewVisible(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void clear() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }
}
