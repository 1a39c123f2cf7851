package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;

import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.fragment.CommunityHomeFragment;
import com.dortabex.center.ui.fragment.CommunityRecommendFragment;
import com.dortabex.center.ui.fragment.DeviceFragment;
import com.dortabex.center.ui.fragment.HomeFragment;
import com.dortabex.center.ui.fragment.ShoppingMallFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen's bottom bar: each of its four tabs opens its own page in the tab host. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends LiveBackend {

    private static Fragment shown(MainActivity main, int tabName) {
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(main.getString(tabName));
        assertTrue(page != null && page.isAdded() && !page.isDetached());
        return page;
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void eachBottomTabOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signInstalledPackages(app);
        AppHost.grantInstallPermissions(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeFragment.class, shown(main, R.string.main_tab_home).getClass());

        main.findViewById(R.id.rl_index_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DeviceFragment.class, shown(main, R.string.main_tab_device).getClass());

        main.findViewById(R.id.me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShoppingMallFragment2.class, shown(main, R.string.main_tab_shop).getClass());

        main.findViewById(R.id.rl_community).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment community = shown(main, R.string.main_tab_community);
        assertEquals(CommunityHomeFragment.class, community.getClass());
        // its hot tab lists the posts the backend recommends, after its two header rows
        Fragment hot = community.getChildFragmentManager().getFragments().stream()
                .filter(page -> page instanceof CommunityRecommendFragment).findFirst().get();
        RecyclerView posts = list(hot.getView());
        LiveBackend.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 2);

        main.findViewById(R.id.rl_index_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeFragment.class, shown(main, R.string.main_tab_home).getClass());
        controller.pause().stop().destroy();
    }
}
