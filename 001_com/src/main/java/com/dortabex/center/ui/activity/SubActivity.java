/*
 * Hosts a single fragment that FragmentFactory builds from the integer "fragment_type" intent
 * extra and places in the R.id.subContent container. Before it sets its content it applies the
 * stored locale (API 24+), the chosen theme and a translucent status bar. After setContentView it
 * shows the fragment, registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS and pushes itself onto
 * ActivityStack; onDestroy undoes the receiver and stack steps. Back presses, activity results,
 * new intents and permission results go to the fragment currently in the container. A theme-change
 * event recreates the activity so the new theme takes effect.
 */
package com.dortabex.center.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.LocaleManager;
import com.dortabex.center.application.ThemeHelper;
import com.dortabex.center.business.manager.ActivityStack;
import com.dortabex.center.business.otto.ThemeChangeEvent;
import com.dortabex.center.ui.fragment.FragmentFactory;
import com.dortabex.center.ui.fragment.GameDetailFragment;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.utils.LogUtils2;

public class SubActivity extends BaseImmersiveFragmentActivity {

    private String title;
    private String fragmentName;
    private SystemDialogReceiver dialogReceiver;
    private View backgroundLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        // From API 24 the base context is wrapped by LocaleManager so resources resolve in the
        // app's chosen locale; older versions use the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleManager.wrapContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }

    }

    /**
     * Holds a page title for other code to read with getPageTitle; this class only stores it.
     */
    public void setPageTitle(String title) {
        this.title = title;
    }

    public String getPageTitle() {
        return title;
    }

    /**
     * Name of the page now shown, set by the page itself; TipManager reads it to decide whether a
     * connection tip may show over it.
     */
    public void setFragmentTag(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public String getFragmentName() {
        return fragmentName;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing the support library's saved fragment state before super.onCreate stops old
        // fragments from being restored; the fragment is rebuilt from the intent instead.
        if (savedInstanceState != null) {
            try {
                savedInstanceState.remove("android:support:fragments");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS makes the window responsible for drawing the system
        // bar backgrounds, so their colours can be set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The theme has to be set before setContentView, or the inflated views will not pick it
        // up.
        applyTheme();
        // 先进行沉浸式设置
        initBeforeSetContentView();

        setContentView(R.layout.activity_sub);

        // Runs after setContentView, because the transaction needs the R.id.subContent container
        // to exist.
        handleIntent(getIntent());

        // Registered here and unregistered in onDestroy; the null check there covers a destroy
        // that happens before this line runs.
        dialogReceiver = new SystemDialogReceiver();
        IntentFilter dialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(dialogReceiver, dialogFilter);
        bindBackgroundLayout();
        setNavigationBarBgColor();
        // 将当前Activity压入栈中
        ActivityStack.getInstance().push(this);
        initImmersive(this);
    }

    private void bindBackgroundLayout() {
        backgroundLayout = findViewById(R.id.bglayout);
    }

    private void applyTheme() {
        setTheme(ThemeHelper.getThemeStyle());
    }

    @Subscribe
    public void refreshThemeSetting(ThemeChangeEvent event) {
        // recreate() runs onCreate again, where applyTheme reads the newly chosen theme.
        recreate();
    }

    @Override
    protected void initBeforeSetContentView() {
        // 判断是否是沉浸式系统，是就进行沉浸式设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the status bar is made translucent so content can draw beneath it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Every forwarding method here treats the fragment in R.id.subContent as the current one; it
     * is null before any fragment is attached.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.subContent);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed and does nothing here while a game-detail fragment reports full-screen
        // video, or while any other BaseFragment returns true from shouldReload.
        Fragment frag = getCurrentFragment();
        if (frag instanceof GameDetailFragment) {
            if (((GameDetailFragment) frag).isVideoFullScreen()) {
                return;
            }
        } else if (frag instanceof BaseFragment) {
            if (((BaseFragment) frag).shouldReload()) {
                return;
            }
        }

        // showFragment never adds to the back stack, so with 0 or 1 entries the activity finishes
        // instead of popping the only fragment and leaving an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            try {
                // Exceptions thrown by the default back handling are logged and swallowed rather
                // than crashing the activity.
                super.onBackPressed();
            } catch (Exception e) {
                LogUtils2.printException(e);
            }
        }
    }

    /**
     * 处理传递过来的参数
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // setIntent makes later getIntent calls return this intent.
        setIntent(intent);

        boolean animate = false;
        // A missing "fragment_type" gives type 0. Arguments come from the "args" bundle, whose
        // "anim" flag turns on slide animations. Without "args", every extra is copied and
        // animation stays off: for example, fragment_type=5 with extra "id" gives a bundle holding
        // both keys.
        int fragmentType = intent.getIntExtra("fragment_type", 0);
        Bundle bundle = intent.getBundleExtra("args");
        if (bundle != null) {
            animate = bundle.getBoolean("anim");
        } else { // args为空，将intent的参数都传递到fragment中
            bundle = new Bundle();
            if (intent.getExtras() != null) {
                bundle.putAll(intent.getExtras());
            }
        }

        showFragment(fragmentType, bundle, R.id.subContent, animate);
    }


    /**
     * 显示Fragment(事务处理)
     */
    protected void showFragment(int fragmentType, Bundle args, int containerId, boolean animate) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (animate) {
            // The four animations are, in order, enter, exit, pop-enter and pop-exit.
            ft.setCustomAnimations(R.anim.open_slide_in, R.anim.open_slide_out, R.anim.close_slide_in,
                    R.anim.close_slide_out);
        }

        Fragment fragment = FragmentFactory.getInstance().createFragment(fragmentType);
        // This check only matches when the factory returns the exact instance already in the
        // container; a fresh instance always goes on to the replace.
        if (fragment == fm.findFragmentById(containerId)) {
            // 如果当前已经是同一个Fragment,就不处理了
            return;
        }

        // A null fragment still commits an empty transaction, leaving the container unchanged.
        if (fragment != null) {
            if (args != null) {
                fragment.setArguments(args);
            }

            // The tag is the type as a string, e.g. "5", so the fragment can be found by its tag.
            ft.replace(containerId, fragment, String.valueOf(fragmentType));
        }
        // commitAllowingStateLoss keeps a commit made after state is saved from throwing; the cost
        // is that the change may be missing from saved state.
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed straight to the fragment in the container, so it is seen whatever
        // request code was used.
        Fragment f = getCurrentFragment();
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The activity keeps its old intent and shows no new fragment; the new intent only reaches
        // the current fragment, and only if it is a BaseFragment.
        Fragment f = getCurrentFragment();
        if (f instanceof BaseFragment) {
            ((BaseFragment) f).handleIntent(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //进入前台 清空悬浮窗
        FloatWindowManager.getInstance().closeInjectViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogReceiver != null) {
            unregisterReceiver(dialogReceiver);
        }
        // The destroyed activity is handed to the ref watcher only when AppState.isLowPower is
        // set.
        if (AppState.isLowPower) {
            ZApplication.getRefWatcher().addActivity(this);
        }
        // Removes this instance from ActivityStack, matching the push made in onCreate.
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment f = getCurrentFragment();
        if (f != null) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Closes the floating inject views on any close-system-dialogs broadcast that carries a
     * "reason" extra; the home, recents and assist branches hold no code, so every reason is
     * handled the same way, and a broadcast without a reason is ignored.
     */
    class SystemDialogReceiver extends BroadcastReceiver {

        final String keyReason = "reason";

        final String valueRecentApps = "recentapps";

        final String valueHomeKey = "homekey";
        final String valueAssist = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(keyReason);
                if (reason != null) {
                    FloatWindowManager.getInstance().closeInjectViews();
                    if (reason.equals(valueHomeKey)) {
                        // Home键
                    } else if (reason.equals(valueRecentApps)) {
                        // 长按Home键或者activity切换键
                    } else if (valueAssist.equals(reason)) {
                        // 声音搜索键
                    } else {

                    }
                }
            }
        }
    }


}
