package com.dortabex.center.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.PostItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A post row that a list binds again to another post. */
@RunWith(RobolectricTestRunner.class)
public class PostClassifyItemViewTest {

    private static PostItemEntity post(int type, String name) {
        PostItemEntity post = new PostItemEntity();
        post.setPostType(type);
        post.setPostName(name);
        post.setRegionId("10002");
        post.setVideoImgSize(new PostItemEntity.VideoImgSize());
        return post;
    }

    /** A row that showed a key post, bound to a normal post, no longer shows the key post's title. */
    @Test
    public void normalPostHidesTheKeyPostsTitle() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PostClassifyItemView row = new PostClassifyItemView(list);
        list.setContentView(row);
        row.bind(post(2, "Siege pad twelve b"), null);
        assertTrue(row.findViewById(R.id.tv_post_name1).isShown());
        row.bind(post(1, "Siege tips"), null);
        assertFalse(row.findViewById(R.id.tv_post_name1).isShown());
    }

    /** A post that a search word in another letter case found shows its title. */
    @Test
    public void searchedPostShowsItsTitleForAWordInAnotherCase() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PostClassifyItemView row = new PostClassifyItemView(list);
        list.setContentView(row);
        row.bind(post(1, "Siege tips"), null, "siege");
        assertEquals("Siege tips", ((TextView) row.findViewById(R.id.tv_post_name)).getText().toString());
    }
}
