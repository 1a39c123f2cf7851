package com.dortabex.center.ui.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.common.bean.GameInfoList;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The banner row of the my-games list. */
@RunWith(RobolectricTestRunner.class)
public class MineGameItemTest {

    /** A row showing the server's banner (with no action type), on a screen. */
    private static MineGameItem bannerRow(Activity games) {
        MineGameItem row = new MineGameItem(games);
        games.setContentView(row);
        row.setData(new Gson().fromJson("{\"viewType\":1,\"bannerList\":[{\"id\":1,\"imgUrl\":\"\",\"action\":\"12\"}]}",
                GameInfoList.class));
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /** A banner that the server sends with no action type does nothing when tapped. */
    @Test
    public void bannerWithoutActionTypeDoesNothingWhenTapped() {
        Activity games = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup pager = bannerRow(games).findViewById(R.id.index_banner_viewpager);
        pager.getChildAt(0).performClick();
        assertNull(shadowOf(games).getNextStartedActivity());
    }

    /** The banner shows its picture (here the placeholder, as the picture has no address). */
    @Test
    public void bannerShowsItsPicture() {
        Activity games = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView picture = bannerRow(games).findViewById(R.id.iv_index_banner);
        assertNotNull(picture.getDrawable());
    }
}
