package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.widget.CommunityUserItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Another user's homepage (PersonalHomepageFirstActivity.start): following them shows, stays after reopening, and a
 * second tap unfollows; one's own homepage offers its edit button, counts follows, fans and likes, and lists them;
 * the community's follow tab follows a recommended user after a login from its message centre entry.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowUserTest extends LiveBackend {

    private static PersonalHomepageFirstActivity homepage(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageFirstActivity.class)
                .putExtra("uid", uid).putExtra("tab", 1);
        return Robolectric.buildActivity(PersonalHomepageFirstActivity.class, intent).setup().get();
    }

    private static TextView openHomepage(String uid) {
        return homepage(uid).findViewById(R.id.followBtn);
    }

    /** Opens the user's homepage and taps "+follow" there: it turns into "following". */
    private static void follow(String uid) throws Exception {
        TextView follow = openHomepage(uid);
        LiveBackend.waitFor(() -> "+关注".contentEquals(follow.getText()));
        follow.performClick();
        LiveBackend.waitFor(() -> "已关注".contentEquals(follow.getText()));
    }

    /** The page that the header's follow or fans count opens lists the user's nickname and no one else. */
    private static void lists(PersonalHomepageFirstActivity page, int count, String name, String notName) throws Exception {
        page.findViewById(count).performClick();
        View list = Robolectric.buildActivity(SubActivity.class, shadowOf(page).getNextStartedActivity()).setup().get()
                .getWindow().getDecorView();
        LiveBackend.waitFor(() -> LiveBackend.shows(list, name));
        assertFalse(LiveBackend.shows(list, notName));
    }

    /** A homepage, laid out, once its header shows the user's counts. */
    private static PersonalHomepageFirstActivity counted(String uid) throws Exception {
        PersonalHomepageFirstActivity page = homepage(uid);
        View list = page.findViewById(R.id.rvBaseRecycler);
        LiveBackend.waitFor(() -> {
            LiveBackend.phone(list);
            return page.findViewById(R.id.followTextView) != null && text(page, R.id.followTextView).length() > 0;
        });
        return page;
    }

    private static String text(PersonalHomepageFirstActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void followingAUserShowsAndStays() throws Exception {
        LiveBackend.logIn("demo@example.com", "demo123");
        follow("2");

        TextView again = openHomepage("2");
        LiveBackend.waitFor(() -> "已关注".contentEquals(again.getText()));
        again.performClick();
        LiveBackend.waitFor(() -> "+关注".contentEquals(again.getText()));
    }

    @Test
    public void ownHomepageOffersEditAndCountsAndListsFollowsAndFans() throws Exception {
        // demo's own homepage: follows nobody, has player2 as its fan (the seed's follow), and one like on its post
        LiveBackend.logIn("demo@example.com", "demo123");
        PersonalHomepageFirstActivity own = counted("1");
        assertEquals(List.of("0", "1", "1"), List.of(text(own, R.id.followTextView), text(own, R.id.fansTextView),
                text(own, R.id.fabulousTextView)));
        assertTrue(own.findViewById(R.id.editMeans).isShown() && !text(own, R.id.editMeans).isEmpty());
        assertFalse(own.findViewById(R.id.followBtn1).isShown());
        lists(own, R.id.fansLayout, "Player Two", "Demo");

        // player2's: it follows demo
        PersonalHomepageFirstActivity other = counted("2");
        assertEquals("1", text(other, R.id.followTextView));
        assertFalse(other.findViewById(R.id.editMeans).isShown());
        lists(other, R.id.followLayout, "Demo", "Player Two");
    }

    /** How many text views reading the text a person sees on the laid-out screen: shown, on it, not (nearly) transparent. */
    private static int seen(View view, String text) {
        if (!view.isShown() || view.getAlpha() < 0.5f) {
            return 0;
        }
        int seen = view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.getGlobalVisibleRect(new Rect()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            seen += seen(((ViewGroup) view).getChildAt(i), text);
        }
        return seen;
    }

    /** On a phone, another user's header shows them once, with its follow button: the page's bar repeats them only once scrolled. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void headerShowsTheUserOnceWithTheFollowButton() throws Exception {
        PersonalHomepageFirstActivity other = counted("2");
        View screen = LiveBackend.phone(other);
        assertEquals(1, seen(screen, "Player Two"));
        assertEquals(1, seen(screen, "+关注"));
    }

    /** Logged in from the community's message centre entry, a user recommended on the follow tab is followed there: the tab then lists their post. */
    @Test
    public void followingFromTheFollowTabAfterLoggingInFromTheMessageCentre() throws Exception {
        ActivityController<MainActivity> controller = LiveBackend.openMain(new Intent());
        MainActivity main = controller.get();
        main.findViewById(R.id.rl_community).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View community = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_tab_community)).getView();
        community.findViewById(R.id.msg_count_layout).performClick();
        controller.pause().stop();
        LiveBackend.logIn("demo@example.com", "demo123");
        controller.start().resume();
        ((ViewPager) community.findViewById(R.id.vp_container)).setCurrentItem(0);
        LiveBackend.waitFor(() -> LiveBackend.shows(community, "Player Two"));
        TextView follow = LiveBackend.first(community, CommunityUserItemView.class, row -> LiveBackend.shows(row, "Player Two"))
                .findViewById(R.id.btn_follow);
        follow.performClick();
        LiveBackend.waitFor(() -> LiveBackend.shows(community, "Drift with the right stick"));
        // taken back: the other tests start from the seed's follows
        follow.performClick();
        LiveBackend.waitFor(() -> "关注".contentEquals(follow.getText()));
    }
}
