/*
 * Minimal FragmentActivity base with a translucent status bar and a black navigation bar. onCreate
 * registers with BusProvider, sets the translucent flag, inflates getLayoutRes() and runs
 * bindViews() when a layout is given, colors the navigation bar and pushes onto ActivityStack.
 * onDestroy reverses the bus and stack steps, and no theme is applied here.
 */
package com.dortabex.center.ui.fragment.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.manager.ActivityStack;
import com.dortabex.center.business.media.TipManager;
import com.dortabex.center.business.otto.BusProvider;

public class BaseFragmentActivity3 extends FragmentActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
        initBeforeSetContentView();

        // getLayoutRes() returns 0 in the base, so a subclass must override it for a layout to be
        // inflated and bindViews() to run.
        if (getLayoutRes() > 0) {
            setContentView(getLayoutRes());
            bindViews();
        }

        setNavigationBarBgColor();
        ActivityStack.getInstance().push(this);
    }

    /**
     * 设置导航栏样式
     */
    private void setNavigationBarBgColor(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            // Black, unlike the white bar of the other bases, and private, so subclasses cannot
            // override it.
            window.setNavigationBarColor(Color.parseColor("#000000"));
        }
    }
    /**
     * 初始化activit一些需要在布局文件前做的，子类可以覆盖实现
     */
    protected void initBeforeSetContentView(){
        // Set on API 19 and up before the content is inflated, so the layout starts under the
        // status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 绑定布局中的控件
     */
    protected void bindViews() {

    }

    /**
     * 获取布局资源id
     * @return
     */
    @LayoutRes
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        // homeIntent, set by onNewIntent, is cleared on each resume.
        if(homeIntent!=null){
            homeIntent = null;
        }
        super.onResume();
        MobclickAgent.onResume(this);
        TipManager.getInstance().setContext(this);
    }

    private Intent homeIntent;

    @Override
    protected void onDestroy() {
        // Unregistering from the bus comes first, and removal from ActivityStack comes last.
        BusProvider.unregister(this);  //注销
        super.onDestroy();
        if (AppState.isLowPower) {
            ZApplication.getRefWatcher().addActivity(this);
        }
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        homeIntent = intent;
    }

}
