/*
 * Help dialog shown when a Bluetooth connection times out, built on BaseDialogFragment. It
 * supplies a layout, binds three buttons and loads two animated GIFs from app assets with Glide.
 * It reads the controller type name and identification from its arguments. Those two values are
 * forwarded when the user opens the further-help screen; the other buttons open system Bluetooth
 * settings or close the dialog.
 */
package com.dortabex.center.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;

/**
 * 描述: 连接超时Dialog
 */
@SuppressLint("ValidFragment")
public class ConnectTimeoutDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView question1View;
    private ImageView question2View;
    //控制器类型名称
    private String typeName;
    /**
     * Set in handleArguments, with an empty string when the key is absent. Both this and typeName
     * stay null when the fragment has no arguments bundle.
     */
    private String identification;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_bluetooth_connect_timeout;
    }

    @Override
    protected void initView2(View view){
        ViewFinder.bindClick(view,R.id.btn_manual_pairing, this);
        ViewFinder.bindClick(view,R.id.btn_other_question, this);
        ViewFinder.bindClick(view,R.id.btn_cancel, this);

        question1View = (ImageView) ViewFinder.findView(view,R.id.iv_question1);
        question2View = (ImageView) ViewFinder.findView(view,R.id.iv_question2);

        // The SOURCE disk strategy caches the original file data rather than resized results, and
        // asGif keeps the image animated.
        Glide.with(getActivity()).load("file:///android_asset/gif/g2_1.gif")
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(question1View);
        Glide.with(getActivity()).load("file:///android_asset/gif/g2_2.gif")
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(question2View);
    }

    @Override
    protected void handleArguments(Bundle bundle){
        // Both values are read only later, in onClick, so it does no harm that this runs after
        // initView2.
        typeName = bundle.getString("typeName", "");
        identification = bundle.getString("identification", "");
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_manual_pairing:
                //打开系统设置蓝牙界面，供手动配对
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                // The fragment's startActivity uses its host activity, and the dialog stays open
                // behind the settings screen.
                startActivity(intent);
                break;
            case R.id.btn_other_question:
                // These keys and the number 4102 must match what FragmentLauncher and the target
                // screen read. devName carries typeName, and identification is passed through
                // unchanged.
                Bundle bundle = new Bundle();
                bundle.putInt("index", 1);
                bundle.putString("identification", identification);
                bundle.putString("devName", typeName);
                bundle.putInt("chatId", 2);
                FragmentLauncher.startFragment(getContext(), 4102, bundle);

                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }
}
