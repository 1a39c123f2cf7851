/*
 * Shows a fixed instruction panel for one key mode: it inflates its layout, fills five description
 * lines and starts playback of a bundled video file through VideoPlayerHelper once, during
 * construction. The data methods keep whatever key is passed in, but the getters always build a
 * fresh key that carries only key mode 14, so the panel contributes no settings of its own.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.utils.VideoPlayerHelper;

/**
 * 描述：智能射击
 */
public class KeySettingIntelligenceFpsView extends FrameLayout implements View.OnClickListener, KeyMappingView {
    /**
     * Kept by setData but never read by getData, which builds a new object instead.
     */
    private MultiFunctionKey multiFunctionKey;
    CopyNormalKey copyNormalKey;

    private TextureVideoView videoView;

    public KeySettingIntelligenceFpsView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.key_setting_intelligence_fps, this);
        videoView = (TextureVideoView) com.dortabex.center.common.util.ViewFinder.findView(view, R.id.video);
        TextView tv_des = findViewById(R.id.tv_des);
        tv_des.setText("1、开启智能射击后，点击右上\"识别区域\"调整位置");
        TextView tv_des1 = findViewById(R.id.tv_des1);
        tv_des1.setText("2、识别区域应无任何遮挡元素，保证识别准确无误");
        TextView tv_des2 = findViewById(R.id.tv_des2);
        tv_des2.setText("3、游戏设置-操作设置-自定义布局-重置-保存-退出");

        TextView tv_des3 = findViewById(R.id.tv_des3);
        tv_des3.setText("4、识别倍镜时，打开背包检测一秒后即可成功识别");
        TextView tv_des4 = findViewById(R.id.tv_des4);
        tv_des4.setText("5、暂时仅支持《和平精英》游戏");
        // Playback starts here and nowhere else; setViewVisible only toggles visibility.
        new VideoPlayerHelper().playVideo(videoView, "Intelligence_Fps.mp4");
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey data) {
        this.multiFunctionKey = data;
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey data) {
        this.copyNormalKey = data;
    }

    @Override
    public MultiFunctionKey getData() {
        // This local shadows the field; the returned key has mode 14 and every other property left
        // as MultiFunctionKey's constructor sets it.
        MultiFunctionKey multiFunctionKey = new MultiFunctionKey();
        multiFunctionKey.setKeyMode(14);
        return multiFunctionKey;
    }

    @Override
    public CopyNormalKey getDataByCopy() {
        CopyNormalKey copyNormalKey = new CopyNormalKey();
        copyNormalKey.setKeyMode(14);
        return copyNormalKey;
    }

    @Override
    public void setViewVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden panel takes no space in its parent.
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void clear() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
