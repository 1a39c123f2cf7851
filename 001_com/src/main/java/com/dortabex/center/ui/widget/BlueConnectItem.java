/*
 * A row that shows one paired device's picture and name. bindDevice stores the device and a
 * first-connect flag. A tap on blue_layout either goes to a listener set by the owner, or packs
 * the device's fields into a Bundle and opens a fragment in the stored Activity.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;

/**
 * 已连接设备之上那一条图.
 *
 */
public class BlueConnectItem extends LinearLayout implements View.OnClickListener {
    private ImageView deviceImage;
    private TextView deviceNameView;
    private SecrowsBean device;
    public OnItemClickListener clickListener;
    /**
     * Passed on to the opened fragment under the key "firstConnect".
     */
    private boolean firstConnect;
    /**
     * Host used to open fragments; the constructors accept only an Activity, so it is always one.
     */
    private Activity activity;

    public BlueConnectItem(Activity context) {
        this(context, null);
    }


    public BlueConnectItem(Activity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlueConnectItem(Activity context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initView();
        // Assigned after initView, which needs only the Context already passed to super.
        activity=context;

    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_blue_connect, this);
        deviceImage=(ImageView) ViewFinder.findView(this, R.id.device_img);
        deviceNameView=(TextView) ViewFinder.findView(this, R.id.device_name);
        ViewFinder.setClickListener(this, R.id.blue_layout, this);
    }

    public void bindDevice(SecrowsBean device,boolean firstConnect) {
        // A null device is ignored and the previous binding stays.
        if (device == null) {
            return;
        }
        this.device = device;
        this.firstConnect=firstConnect;
        GlideUtils.loadRoundedImage(deviceImage, device.getPic(),20,R.drawable.bg_00000000);
        deviceNameView.setText(device.getHandleName());
    }

    @Override
    public void onClick(final View v)   {
        // Both try blocks only print the stack trace, so a failure leaves the screen unchanged.
        try{
            switch (v.getId()){
                case R.id.blue_layout:
                    // A listener set by the owner takes over the click completely, and the
                    // built-in navigation is skipped.
                    if (clickListener != null){
                        clickListener.onClick(v);
                        return;
                    }
                    try{
                        // The bundle reads every value from the bound device, so a tap before
                        // bindDevice fails here and ends in the inner catch.
                        Bundle bundle = new Bundle();
                        bundle.putString("id",device.getId());
                        bundle.putString("name","betop");
                        bundle.putBoolean("isFinish", false);
                        bundle.putString("typeName",device.getHandleName());
                        bundle.putString("identification",device.getIdentification());
                        bundle.putString("instructions",device.getStartupInstructions());
                        bundle.putString("pic",device.getPic());
                        bundle.putBoolean("firstConnect",firstConnect);
                        LogUtils2.logInfo(getClass().getSimpleName()+"   id="+device.getId()+" , typeName="+device.getHandleName());
                        // A type-name tip containing "wu" or "you" opens the 4128 fragment. Every
                        // other device opens the connect page (4118) with the same bundle.
                        if(device.getTypeNameTip().contains("wu")||device.getTypeNameTip().contains("you")){
                            FragmentLauncher.openFragment4128(activity,bundle);
                        }else {
                            FragmentLauncher.startFragment(activity, 4118, bundle);

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same effect as assigning the public clickListener field directly.
     */
    public void setBlueConnectItemClickListener  (OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View v);
    }

}
