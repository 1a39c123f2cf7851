/*
 * Base DialogFragment that registers each instance on the event bus when its dialog is built and
 * unregisters it in onDestroy. Subclasses supply a layout, bind its views and read arguments
 * through three empty hooks. onCreateDialog inflates getLayoutId() into a full-screen dialog and
 * calls initView2 on it, and onCreateView then passes any arguments to handleArguments. show
 * replaces the usual commit with one that tolerates state loss.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.utils.LogUtils2;

import java.lang.reflect.Field;

/**
 * 功能描述: 基类DialogFragment (统一注册监听)
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BusProvider.register(this);
        if (getActivity() == null) {
            dismiss();
        }
        Dialog dialog = new Dialog(getActivity(), R.style.dimDialog);
        // The default getLayoutId of 0 skips inflation and returns an empty dimDialog. Only
        // positive ids are inflated and passed to initView2.
        if (getLayoutId() > 0){
            View view = View.inflate(getActivity(), getLayoutId(), null);
            LogUtils2.logDebug("BaseDialogFragment", "initView()");
            initView2(view);
            dialog.setContentView(view);
            // The window size is set after setContentView so the dialog fills the whole screen
            // width and height.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In the support DialogFragment the dialog is built before onCreateView runs, so a
        // subclass's initView2 runs before handleArguments has stored any argument values.
        Bundle bundle = getArguments();
        if (bundle != null) {
            LogUtils2.logDebug("BaseDialogFragment", "handleIntent()");
            handleArguments(bundle);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** 子类返回布局资源 ***/
    protected int getLayoutId(){
        return 0;
    }

    /** 子类初始化视图 ***/
    protected void initView2(View view){}

    /** 钩子管理Bundle ***/
    protected void handleArguments(Bundle bundle){}

    @Override
    public void show(FragmentManager manager, String tag) {

        /*** 通过反射设置显示状态，允许状态丢失时提交 ***/
        try {
            // Sets the same two private flags that DialogFragment.show sets itself. If either
            // field cannot be found or set, the error is only printed and the commit below still
            // runs.
            Field mDismiss = DialogFragment.class.getDeclaredField("mDismissed");
            mDismiss.setAccessible(true);
            mDismiss.set(this, false);

        } catch (NoSuchFieldException|IllegalAccessException e) {
            e.printStackTrace();
        } try {
            Field mDismiss = DialogFragment.class.getDeclaredField("mShownByMe");
            mDismiss.setAccessible(true);
            mDismiss.set(this, true);

        } catch (NoSuchFieldException|IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets the dialog be shown even after the host has saved its
        // state, where a plain commit would throw IllegalStateException.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreateDialog, so each shown instance leaves the bus
        // when it is destroyed.
        BusProvider.unregister(this);
        super.onDestroy();
    }
}
