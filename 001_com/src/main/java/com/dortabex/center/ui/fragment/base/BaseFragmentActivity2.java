/*
 * AppCompat base activity for screens whose content is drawn under the status bar. onCreate sets
 * the theme, registers with BusProvider, applies the status-bar window setup for the running API
 * level, inflates getLayoutRes() and runs bindViews(), paints the navigation bar white and pushes
 * onto ActivityStack. onDestroy unregisters and removes the activity from the stack. Unlike the
 * FragmentActivity base, it has no grayscale, locale or status-icon step, and teardown exceptions
 * are not caught.
 */
package com.dortabex.center.ui.fragment.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ThemeHelper;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.manager.ActivityStack;
import com.dortabex.center.business.media.TipManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.util.ViewFinder;

/**
 * Activit基类，这个需要下拉系统状态栏
 */
public class BaseFragmentActivity2 extends AppCompatActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTheme();
        BusProvider.register(this);
        initBeforeSetContentView();

        if (getLayoutRes() > 0) {
            setContentView(getLayoutRes());
            bindViews();
        }

        setNavigationBarBgColor();
        ActivityStack.getInstance().push(this);
    }

    private void initTheme(){
        // This runs before setContentView so inflated views use the theme style.
        setTheme(ThemeHelper.getThemeStyle());
    }
    /**
     * 设置导航栏样式
     */
    private void setNavigationBarBgColor(){
        // Private, so subclasses cannot change the white navigation bar color.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.setNavigationBarColor(Color.parseColor("#ffffff"));
        }
    }
    /**
     * 初始化activit一些需要在布局文件前做的，子类可以覆盖实现
     */
    protected void initBeforeSetContentView(){
        // API 19 and 20 get a translucent status bar, while API 21 and up get a fully transparent
        // one drawn by the window; both lay the content out behind the bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT&&Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            // 译：在4.4或更高版本中创建一个半透明的状态栏（系统栏部分透明）的颜色
            Window window = getWindow();
            //添加flag
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final int visibility=View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(visibility);

            // Called from onCreate, this runs before setContentView, so the content frame may have
            // no child yet and the null check then skips the reset. Otherwise the first child's
            // top padding becomes 0 and its other sides are kept.
            ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
            //有些地方是通过 window根布局获取
            View mChildView = mContentView.getChildAt(0);
            if(mChildView!=null){
                mChildView.setPadding(mChildView.getPaddingLeft(), 0, mChildView.getPaddingRight(), mChildView.getPaddingBottom());
            }
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // 译：创建一个完全透明的系统栏，使下一级应用程序的布局将的系统栏的背后
            Window window = getWindow();
            // The window must draw the system bar backgrounds, with the translucent flag off, for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button id is handled; every other id falls through.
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
     * findViewById方法计算优化
     *
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(@IdRes int id) {
        // Unchecked cast, so a wrong view type shows up as ClassCastException in the caller.
        return (V) ViewFinder.findView(this, id);
    }

    /**
     * 获取View并且设置Onclick事件
     *
     */
    protected <V extends View> V findViewAttachOnclick(@IdRes int id) {
        return (V) ViewFinder.findViewAndSetOnClick(this, id, this);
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
        if(homeIntent!=null){
            homeIntent = null;
        }
        super.onResume();
        // These analytics calls bracket every visible period of the activity, paired with onPause.
        MobclickAgent.onResume(this);
        TipManager.getInstance().setContext(this);
    }

    private Intent homeIntent;

    @Override
    protected void onDestroy() {
        // Same unregister-then-unstack order as the other base, but with no exception handling
        // here.
        BusProvider.unregister(this);  //注销
        super.onDestroy();
        if (AppState.isLowPower) {
            ZApplication.getRefWatcher().addActivity(this);
        }
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Kept only until the next onResume clears it; getIntent() is not updated.
        homeIntent = intent;
    }

}
