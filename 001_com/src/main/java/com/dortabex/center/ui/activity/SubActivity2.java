/*
 * Hosts one fragment in R.id.subContent, chosen by FragmentFactory from the integer
 * "fragment_type" intent extra. onCreate applies the theme and a translucent status bar, registers
 * this instance on the event bus, sets the content view, shows the fragment and registers a
 * receiver for ACTION_CLOSE_SYSTEM_DIALOGS. onDestroy unregisters from the bus and the receiver.
 * Back presses, activity results, new intents and permission results go to the fragment in the
 * container. A theme-change event from the bus recreates the activity, and onResume and
 * system-dialog broadcasts close the floating inject views.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.LocaleManager;
import com.dortabex.center.application.ThemeHelper;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.ThemeChangeEvent;
import com.dortabex.center.ui.fragment.FragmentFactory;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.utils.LogUtils2;

public class SubActivity2 extends FragmentActivity {

    private SystemDialogReceiver dialogReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        // From API 24 the base context is wrapped by LocaleManager so resources follow the app's
        // locale; below that the context is used unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleManager.wrapContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                // Dropping the saved fragment state before super.onCreate stops stale fragments
                // from coming back; handleIntent creates the fragment again.
                savedInstanceState.remove("android:support:fragments");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The theme is set before setContentView so the inflated layout uses it.
        applyTheme();
        // 先进行沉浸式设置
        applyImmersiveFlags();
        // The bus delivers ThemeChangeEvent to refreshThemeSetting only while this instance is
        // registered; onDestroy unregisters it first.
        BusProvider.register(this);
        setContentView(R.layout.activity_sub);

        // Comes after setContentView because the fragment transaction needs the R.id.subContent
        // container.
        handleIntent(getIntent());

        dialogReceiver = new SystemDialogReceiver();
        IntentFilter dialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Matched by unregisterReceiver in onDestroy.
        registerReceiver(dialogReceiver, dialogFilter);
    }

    private void applyTheme() {
        setTheme(ThemeHelper.getThemeStyle());
    }

    @Subscribe
    public void refreshThemeSetting(ThemeChangeEvent event) {
        // recreate() runs onCreate again, so applyTheme picks up the new theme.
        recreate();
    }



    protected void applyImmersiveFlags() {
        // 判断是否是沉浸式系统，是就进行沉浸式设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the status bar is made translucent.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Returns whatever fragment is in R.id.subContent, or null when it is empty; every forwarding
     * method below relies on this.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.subContent);
    }

    @Override
    public void onBackPressed() {
        Fragment frag = getCurrentFragment();
        // A BaseFragment that returns true from shouldReload consumes the back press, and nothing
        // else happens.
        if (frag instanceof BaseFragment) {
            if (((BaseFragment) frag).shouldReload()) {
                return;
            }
        }

        // The fragments shown here are never added to the back stack, so with 0 or 1 entries back
        // finishes the activity instead of emptying the container.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            try {
                // Exceptions from the default back handling are logged, not rethrown.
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
        // Stores the intent so later getIntent calls return it.
        setIntent(intent);

        boolean animate = false;
        // Type defaults to 0 when the extra is missing. An "args" bundle is used as given, and its
        // "anim" flag enables the slide animations; without one, every intent extra is copied into
        // a new bundle and animation stays off.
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
            // The animations are given in the order enter, exit, pop-enter, pop-exit.
            ft.setCustomAnimations(R.anim.open_slide_in, R.anim.open_slide_out, R.anim.close_slide_in,
                    R.anim.close_slide_out);
        }

        Fragment fragment = FragmentFactory.getInstance().createFragment(fragmentType);
        // This only returns early when the factory gives back the very instance already in the
        // container.
        if (fragment == fm.findFragmentById(containerId)) {
            // 如果当前已经是同一个Fragment,就不处理了
            return;
        }

        // When the factory returns null, the empty transaction still commits and the container is
        // left unchanged.
        if (fragment != null) {
            if (args != null) {
                fragment.setArguments(args);
            }

            // Tags the fragment with its type as a string, e.g. type 3 is tagged "3".
            ft.replace(containerId, fragment, String.valueOf(fragmentType));
        }
        // Allowing state loss lets the commit go through even after onSaveInstanceState, instead
        // of throwing.
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment f = getCurrentFragment();
        if (f != null) {
            // The current fragment gets every result, whatever the request code.
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Unlike at creation, no new fragment is shown and the activity's intent is not replaced;
        // only a BaseFragment in the container receives the new intent.
        super.onNewIntent(intent);

        Fragment f = getCurrentFragment();
        if (f instanceof BaseFragment) {
            ((BaseFragment) f).handleIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //进入前台 清空悬浮窗
        FloatWindowManager.getInstance().closeInjectViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no bus event reaches the activity while it is
        // being torn down.
        BusProvider.unregister(this);
        super.onDestroy();
        if (dialogReceiver != null) {
            unregisterReceiver(dialogReceiver);
        }
        // The activity is handed to the ref watcher only in low-power mode.
        if (AppState.isLowPower) {
            ZApplication.getRefWatcher().addActivity(this);
        }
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
     * Closes the floating inject views whenever the system asks to close its dialogs with a
     * "reason" extra; the per-reason branches are empty, so home, recents, assist and any other
     * reason all behave alike.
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
