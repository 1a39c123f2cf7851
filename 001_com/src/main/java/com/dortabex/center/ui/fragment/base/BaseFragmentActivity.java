/*
 * Base FragmentActivity that sets up the window and shared services around a subclass's layout.
 * onCreate applies an optional gray filter and the theme, registers with BusProvider, sets window
 * flags, inflates the layout from getLayoutRes() and calls bindViews(), colors the navigation bar,
 * pushes onto ActivityStack and picks status-bar icon colors from getLightStatusBar(). onDestroy
 * undoes the bus and stack steps. onResume and onPause pair MobclickAgent calls. A luminance
 * helper samples the top strip of the rendered window to judge whether it is light.
 */
package com.dortabex.center.ui.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.LocaleManager;
import com.dortabex.center.application.ThemeHelper;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.manager.ActivityStack;
import com.dortabex.center.business.manager.GrayscaleManager;
import com.dortabex.center.business.media.TipManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.util.ViewFinder;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener{

    @Override
    protected void attachBaseContext(Context base){
        // On API 24 and up the base context goes through LocaleManager.wrapContext before the
        // activity uses it; older versions get the context unchanged.
        if (Build.VERSION.SDK_INT>=24){
            super.attachBaseContext(LocaleManager.wrapContext(base));
        }else{
            super.attachBaseContext(base);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so inflated views pick it up, and
        // initBeforeSetContentView sets window flags before the content exists.
        initTheme();
        BusProvider.register(this);
        initBeforeSetContentView();

        // The base getLayoutRes() returns 0, so nothing is inflated and bindViews() is not called
        // unless a subclass returns a layout id.
        if (getLayoutRes() > 0) {
            setContentView(getLayoutRes());
            bindViews();
        }

        setNavigationBarBgColor();
        ActivityStack.getInstance().push(this);
        // This runs after initBeforeSetContentView, so on API 23 and up a request for dark icons
        // clears the translucent flag set there.
        if(getLightStatusBar()){
            setAndroidNativeLightStatusBar(true);
        }else{
            setAndroidNativeLightStatusBar(false);
        }
    }

    /**
     * 设置导航栏样式
     */
    protected void setNavigationBarBgColor(){
        // Protected so subclasses can pick another color; the base paints the navigation bar white
        // on API 21 and up.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.setNavigationBarColor(Color.parseColor("#ffffff"));
        }
    }

    private void initTheme(){
        // The gray filter is applied to the decor view only when GrayscaleManager reports gray
        // marking, but the theme style is set either way.
        if(GrayscaleManager.getInstance().isGrayMarking()){
            GrayscaleManager.getInstance().applyGrayFilter(getWindow().getDecorView());
        }
        setTheme(ThemeHelper.getThemeStyle());
    }

    /**
     * 初始化activity一些需要在布局文件前做的，子类可以覆盖实现
     */
    protected void initBeforeSetContentView(){
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * A dark value of true means dark icons on a light status bar, and false keeps light icons;
     * both branches lay the content out behind the status bar.
     */
    protected void setAndroidNativeLightStatusBar(boolean dark) {

        View decor = getWindow().getDecorView();

        if (dark) {

            // 设置图标为黑色
            // Dark icons are only drawn when the window draws its own transparent status bar
            // background instead of using the translucent status flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN，告诉系统布局的时候是从status bar左上角开始排序的，而不是在status bar的左下方
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {

            // 恢复原样

            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
    // 是否是浅色背景
    protected boolean isLightColor() {
        // Averages the top strip of the window into one color and maps its luminance L to (L +
        // 0.05)^2, which counts as light above 0.15, that is L above about 0.337. White gives
        // 1.1025 (light), black gives 0.0025, and mid grey 128 gives L of about 0.216 and 0.071
        // (dark).
        int[] pixels = getStatusBarPixels();
        double luminance = computeLuminance(getAvgColor(pixels));
        double contrast = Math.pow(luminance + 0.05, 2.0);
        return contrast > 0.15;
    }

    /**
     * Renders the decor view into its drawing cache and copies a full-width strip from the top
     * whose height is R.dimen.px32, then frees the cache. The strip must fit within the bitmap
     * height or getPixels throws.
     */
    private int[] getStatusBarPixels() {
        View decorView = getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bmp = decorView.getDrawingCache();
        int w = bmp.getWidth();
        int h = getResources().getDimensionPixelOffset(R.dimen.px32);
        int pixels [] = new int[w*h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        decorView.destroyDrawingCache();
        return pixels;
    }
    /**
     * Takes the mean of each channel. Sums are kept in long so large strips do not overflow, and
     * an empty array makes the division throw ArithmeticException. Alpha is dropped, so the result
     * is opaque.
     */
    private int getAvgColor(int pixels[]){
        long R  = 0 ;
        long G  = 0 ;
        long B = 0 ;

        for (int i = 0 ; i < pixels.length ; i++){
            int color = pixels[i] ;
            R += android.graphics.Color.red(color) ;
            G += android.graphics.Color.green(color) ;
            B += android.graphics.Color.blue(color) ;
        }
        R /= pixels.length ;
        G /= pixels.length ;
        B /= pixels.length ;
        return android.graphics.Color.rgb((int) R, (int) G, (int) B) ;
    }

    // 转换后的亮度
    private double computeLuminance(@ColorInt int color) {
        // The three weights add up to 1, so pure white yields 1.0 and black yields 0.0, with green
        // weighing most.
        double red = linearizeColorComponent(Color.red(color)) * 0.2126;
        double green = linearizeColorComponent(Color.green(color)) * 0.7152;
        double blue = linearizeColorComponent(Color.blue(color)) * 0.0722;
        return (red + green + blue);
    }

    // 将颜色的范围调整为0到1
    private double linearizeColorComponent(int component) {
        // Maps an 8-bit channel to the range 0 to 1 and undoes the sRGB gamma. Small values are
        // divided by 12.92 (5 gives about 0.0015), and larger ones go through the 2.4 power curve
        // (128 gives about 0.216).
        double result = component / 255.0;
        if (result <= 0.03928)
            return result / 12.92;
        return Math.pow(((result + 0.055) / 1.055), 2.4);
    }

    @Override
    public void onClick(View v) {
        // Only the back button id is handled. Views wired through findViewAttachOnclick report
        // here, so a subclass that overrides onClick should call super to keep back navigation.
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
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (V) ViewFinder.findView(this, id);
    }

    /**
     * 获取View并且设置Onclick事件
     *
     */
    protected <V extends View> V findViewAttachOnclick(@IdRes int id) {
        // Passes this activity as the click listener, so the click is routed to onClick above.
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
        // MobclickAgent.onPause and onResume are called on every pause and resume, so the
        // analytics SDK sees each screen's visible period.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        if(homeIntent!=null){
            homeIntent = null;
        }
        super.onResume();
        MobclickAgent.onResume(this);
        // TipManager is handed this activity each time it returns to the foreground.
        TipManager.getInstance().setContext(this);
    }

    /**
     * 获取系统ui界面的明暗模式
     * @return true 白底黑字，false 默认黑底白字
     */
    protected boolean getLightStatusBar(){
        // Subclasses return true to get dark status-bar icons; onCreate reads this once.
        return false;
    }

    private Intent homeIntent;

    @Override
    protected void onDestroy() {
        // Any exception in the teardown is printed and swallowed, and a throw skips the steps
        // after it.
        try{
            BusProvider.unregister(this);  //注销
            super.onDestroy();
            if (AppState.isLowPower) {
                ZApplication.getRefWatcher().addActivity(this);
            }
            ActivityStack.getInstance().finishActivity(this);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is kept only until the next onResume clears it. setIntent is not called,
        // so getIntent() still returns the launching intent.
        homeIntent = intent;
    }
}
