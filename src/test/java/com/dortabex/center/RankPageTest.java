package com.dortabex.center;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dortabex.center.ui.activity.SubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rank page (SubActivity 0x1071, home's rank entry): its kinds rank the games each their own way. */
@RunWith(RobolectricTestRunner.class)
public class RankPageTest extends LiveBackend {

    /** A kind chosen again is answered from the cache and shows its list again: the new games', Pixel Fighter first. */
    @Test
    public void kindChosenAgainShowsItsList() throws Exception {
        SubActivity page = LiveBackend.openPage(0x1071, new Intent());
        RecyclerView list = page.findViewById(R.id.rvBaseRecycler);
        LiveBackend.waitFor(() -> LiveBackend.phone(page) != null && list.getChildCount() > 0
                && LiveBackend.shows(list.getChildAt(0), "Pixel Fighter"));
        page.findViewById(R.id.hot_layout).performClick();
        LiveBackend.waitFor(() -> LiveBackend.phone(page) != null && LiveBackend.shows(list.getChildAt(0), "Castle Siege"));
        page.findViewById(R.id.new_game_layout).performClick();
        LiveBackend.phone(page);
        assertTrue(LiveBackend.shows(list.getChildAt(0), "Pixel Fighter"));
    }
}
