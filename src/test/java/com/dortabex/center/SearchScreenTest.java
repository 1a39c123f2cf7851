package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.widget.SearchCommunityRegionItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game search page (SubActivity 0x1011): the hot words and topics show, and a typed word gets its one match suggested. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest extends LiveBackend {

    /** The results page of a word searched on the search page. */
    private static SubActivity results(String word) {
        SubActivity search = LiveBackend.openPage(0x1011, new Intent());
        ((EditText) search.findViewById(R.id.edSearch)).setText(word);
        search.findViewById(R.id.tvSearch).performClick();
        return Robolectric.buildActivity(SubActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
    }

    @Test
    public void hotWordsShowAndATypedWordGetsItsMatch() throws Exception {
        SubActivity page = LiveBackend.openPage(0x1011, new Intent());
        View root = page.getWindow().getDecorView();
        LiveBackend.waitFor(() -> LiveBackend.shows(LiveBackend.phone(root), "Sky Racer") && LiveBackend.shows(root, "#Key layouts#"));
        ((EditText) page.findViewById(R.id.edSearch)).setText("Castle");
        LinearLayout suggested = page.findViewById(R.id.relation_game_container);
        LiveBackend.waitFor(() -> suggested.getChildCount() == 1 && LiveBackend.shows(suggested, "Castle Siege"));
    }

    /** A searched word's results: the game's row (TcDownLoadGameItemView) has its download button beside the game's name. */
    @Test
    public void resultRowHasItsDownloadButtonBesideTheGame() throws Exception {
        SubActivity results = results("Sky");
        LiveBackend.waitFor(() -> LiveBackend.shows(LiveBackend.phone(results), "下载"));
        Rect name = new Rect();
        Rect button = new Rect();
        View screen = LiveBackend.phone(results);
        assertTrue(LiveBackend.reading(screen, "Sky Racer").getGlobalVisibleRect(name)
                && LiveBackend.reading(screen, "下载").getGlobalVisibleRect(button));
        assertTrue(button.left > name.right && button.top < name.bottom && name.top < button.bottom);
    }

    /** The results' regions tab: a finger on a region row's name opens that region's page. */
    @Test
    public void regionRowsNameOpensTheRegion() throws Exception {
        SubActivity results = results("Sky");
        ((ViewPager) results.findViewById(R.id.vp_container)).setCurrentItem(3, false);
        LiveBackend.waitFor(() -> LiveBackend.first(LiveBackend.phone(results), SearchCommunityRegionItemView.class,
                row -> LiveBackend.shows(row, "Sky Racer")) != null);
        AppHost.tap(LiveBackend.first(results.getWindow().getDecorView(), SearchCommunityRegionItemView.class, row -> true)
                .findViewById(R.id.tv_user_name));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(results).getNextStartedActivity();
        assertNotNull("a page opens", next);
        assertEquals("10001", next.getStringExtra("regionId"));
    }

    /** A word typed in another letter case: the results' regions tab still shows the region's name. */
    @Test
    public void regionRowShowsItsNameForAWordInAnotherCase() throws Exception {
        SubActivity results = results("sky");
        ((ViewPager) results.findViewById(R.id.vp_container)).setCurrentItem(3, false);
        LiveBackend.waitFor(() -> LiveBackend.first(LiveBackend.phone(results), SearchCommunityRegionItemView.class,
                row -> LiveBackend.shows(row, "Sky Racer")) != null);
    }
}
