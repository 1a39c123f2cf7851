package com.dortabex.center;

import android.content.Intent;
import android.widget.TextView;

import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another user's homepage (PersonalHomepageFirstActivity.start): following them shows, stays after reopening, and a second tap unfollows. */
@RunWith(RobolectricTestRunner.class)
public class FollowUserTest extends LiveBackend {

    private static TextView openHomepage(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageFirstActivity.class)
                .putExtra("uid", uid).putExtra("tab", 1);
        return Robolectric.buildActivity(PersonalHomepageFirstActivity.class, intent).setup().get().findViewById(R.id.followBtn);
    }

    @Test
    public void followingAUserShowsAndStays() throws Exception {
        LiveBackend.logIn("demo@example.com", "demo123");
        TextView follow = openHomepage("2");
        LiveBackend.waitFor(() -> "+关注".contentEquals(follow.getText()));
        follow.performClick();
        LiveBackend.waitFor(() -> "已关注".contentEquals(follow.getText()));

        TextView again = openHomepage("2");
        LiveBackend.waitFor(() -> "已关注".contentEquals(again.getText()));
        again.performClick();
        LiveBackend.waitFor(() -> "+关注".contentEquals(again.getText()));
    }
}
