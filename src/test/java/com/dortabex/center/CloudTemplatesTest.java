package com.dortabex.center;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dortabex.center.common.widget.MultiStateView;
import com.dortabex.center.ui.activity.SubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job C.13, "my templates": a user with no cloud templates of a key type gets the empty state.
 * (The seed's templates belong to no account, so a listed one can't be reached here.)
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTemplatesTest extends LiveBackend {

    @Test
    public void noTemplatesOfATypeShowTheEmptyState() throws Exception {
        SubActivity page = LiveBackend.openPage(0x1059, new Intent());
        MultiStateView state = page.findViewById(R.id.stateView);
        LiveBackend.waitFor(() -> state.getViewState() == 3);
        // the phone's third tab: key type 2
        page.findViewById(R.id.phone_tab3).performClick();
        LiveBackend.waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout)
                page.findViewById(R.id.cloud_key_swipe_layout)).isRefreshing());
        assertEquals(3, state.getViewState());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.cloud_key_recycler)).getAdapter().getItemCount());
    }
}
