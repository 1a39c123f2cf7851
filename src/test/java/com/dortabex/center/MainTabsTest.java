package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.fragment.CommunityHomeFragment;
import com.dortabex.center.ui.fragment.CommunityRecommendFragment;
import com.dortabex.center.ui.fragment.DeviceFragment;
import com.dortabex.center.ui.fragment.HomeFragment;
import com.dortabex.center.ui.fragment.PersonalCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen's bottom bar: each of its four tabs opens its own page in the tab host; the me page shows the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends LiveBackend {

    private static Fragment shown(MainActivity main, int tabName) {
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(main.getString(tabName));
        assertTrue(page != null && page.isAdded() && !page.isDetached());
        return page;
    }

    @Test
    public void eachBottomTabOpensItsPage() throws Exception {
        ActivityController<MainActivity> controller = LiveBackend.openMain(new Intent());
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeFragment.class, shown(main, R.string.main_tab_home).getClass());

        main.findViewById(R.id.rl_index_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DeviceFragment.class, shown(main, R.string.main_tab_device).getClass());

        main.findViewById(R.id.me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment me = shown(main, R.string.main_tab_me);
        assertEquals(PersonalCenterFragment.class, me.getClass());
        // logged out, its rows lead to the login page
        shadowOf(main).clearNextStartedActivities();
        me.getView().findViewById(R.id.my_post_layout).performClick();
        assertEquals(4098, shadowOf(main).getNextStartedActivity().getIntExtra("fragment_type", 0));

        main.findViewById(R.id.rl_community).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment community = shown(main, R.string.main_tab_community);
        assertEquals(CommunityHomeFragment.class, community.getClass());
        // its hot tab lists the posts the backend recommends, after its two header rows
        Fragment hot = community.getChildFragmentManager().getFragments().stream()
                .filter(page -> page instanceof CommunityRecommendFragment).findFirst().get();
        RecyclerView posts = LiveBackend.first(hot.getView(), RecyclerView.class, list -> true);
        LiveBackend.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 2);

        main.findViewById(R.id.rl_index_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeFragment.class, shown(main, R.string.main_tab_home).getClass());
        controller.pause().stop().destroy();
    }

    @Test
    public void meTabShowsTheUserWhoSignsIn() throws Exception {
        ActivityController<MainActivity> controller = LiveBackend.openMain(new Intent());
        controller.get().findViewById(R.id.me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View me = shown(controller.get(), R.string.main_tab_me).getView();
        // the login page opens over the main screen, which comes back when it closes
        controller.pause();
        LiveBackend.logIn("demo@example.com", "demo123");
        controller.resume();
        // the seed account's nickname (userCenter) and coins (getBTCoin) from the backend
        LiveBackend.waitFor(() -> LiveBackend.shows(me, "Demo") && LiveBackend.shows(me, "20"));
        // its counts from the store: follows nobody, one fan (Player Two), one like on its post
        assertEquals("0", ((TextView) me.findViewById(R.id.followTextView)).getText().toString());
        assertEquals("1", ((TextView) me.findViewById(R.id.fansTextView)).getText().toString());
        assertEquals("1", ((TextView) me.findViewById(R.id.fabulousTextView)).getText().toString());
        // and the me page's banner (getBannerList's position 3)
        LiveBackend.waitFor(() -> me.findViewById(R.id.adLayout).getVisibility() == View.VISIBLE);
    }
}
