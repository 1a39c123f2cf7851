package com.dortabex.center;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.dortabex.center.ui.activity.MessageCenterActivity;
import com.dortabex.center.ui.fragment.MessageCenterFollowFragment;
import com.dortabex.center.ui.fragment.MessageReplyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message centre, opened as the message badges open it on a tab: each list shows the signed-in user's messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends LiveBackend {

    /** The centre opened on the tab of this message type, once the user has signed in. */
    private static MessageCenterActivity centre(int type) throws Exception {
        LiveBackend.logIn("demo@example.com", "demo123");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessageCenterActivity.start(from, type);
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(MessageCenterActivity.class, next).setup().get();
    }

    /** The list of the centre's page of this class, once it is there. */
    private static RecyclerView list(MessageCenterActivity centre, Class<? extends Fragment> page) {
        return centre.getSupportFragmentManager().getFragments().stream()
                .flatMap(tabs -> tabs.getChildFragmentManager().getFragments().stream())
                .filter(shown -> page.isInstance(shown) && shown.getView() != null)
                .map(shown -> (RecyclerView) shown.getView().findViewById(R.id.rvBaseRecycler)).findFirst().orElse(null);
    }

    @Test
    public void replyToTheUsersPostShowsInTheReplyList() throws Exception {
        MessageCenterActivity centre = centre(1);
        LiveBackend.waitFor(() -> list(centre, MessageReplyFragment.class) != null
                && LiveBackend.shows(LiveBackend.phone(centre), "The blue one drifts best."));
        // the newest message is the last one: on a phone's screen it shows with its content in the list, under the
        // tabs, below the older one, unscrolled
        TextView reply = LiveBackend.reading(LiveBackend.phone(centre), "The blue one drifts best.");
        RecyclerView replies = list(centre, MessageReplyFragment.class);
        int[] tabs = new int[2];
        int[] list = new int[2];
        int[] at = new int[2];
        centre.findViewById(R.id.countTabLayout).getLocationInWindow(tabs);
        replies.getLocationInWindow(list);
        reply.getLocationInWindow(at);
        assertTrue(tabs[1] < list[1] && at[1] + reply.getHeight() <= list[1] + replies.getHeight());
    }

    @Test
    public void newFollowerShowsInTheFollowList() throws Exception {
        MessageCenterActivity centre = centre(3);
        LiveBackend.waitFor(() -> list(centre, MessageCenterFollowFragment.class) != null
                && LiveBackend.shows(list(centre, MessageCenterFollowFragment.class), "Player Two"));
    }
}
