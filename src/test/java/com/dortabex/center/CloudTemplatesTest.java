package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dortabex.center.common.widget.MultiStateView;
import com.dortabex.center.ui.activity.SubActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job C.13, "my templates": a user with no cloud templates of a key type gets the empty state (with "add"); a seed user's
 * templates are listed, and one is renamed and another deleted through each row's "more" sheet; a PC template is renamed.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTemplatesTest extends LiveBackend {

    @Test
    public void noTemplatesOfATypeShowTheEmptyState() throws Exception {
        // player2 has a keyboard template (key type 2) only
        LiveBackend.logIn("player2@example.com", "secret2");
        SubActivity page = LiveBackend.openPage(0x1059, new Intent());
        MultiStateView state = page.findViewById(R.id.stateView);
        LiveBackend.waitFor(() -> state.getViewState() == 3);
        // the phone's second tab: key type 3
        page.findViewById(R.id.phone_tab2).performClick();
        LiveBackend.waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout)
                page.findViewById(R.id.cloud_key_swipe_layout)).isRefreshing());
        assertEquals(3, state.getViewState());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.cloud_key_recycler)).getAdapter().getItemCount());
        // the empty page offers to add one from the key library
        assertTrue(state.getStateView(3).findViewById(R.id.cloud_key_add).isShown());
    }

    /** Whether the list, laid out, shows a row with the template's name. */
    private static boolean lists(RecyclerView list, String name) {
        return LiveBackend.shows(LiveBackend.phone(list), name);
    }

    /** Opens the "more" sheet of the row that shows the template's name and taps one of its items. */
    private static void more(RecyclerView list, String name, int item) throws Exception {
        assertTrue(lists(list, name));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (LiveBackend.shows(list.getChildAt(i), name)) {
                list.getChildAt(i).findViewById(R.id.item_cloud_key_more_img).performClick();
            }
        }
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // the sheet takes no second tap within half a second
        Thread.sleep(600);
    }

    /** Renames the template through its row's "more" sheet and the dialog's field; the list then shows the new name. */
    private static void rename(RecyclerView list, String name, String newName) throws Exception {
        more(list, name, R.id.cloud_key_rename);
        ((EditText) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_content_view)).getChildAt(0)).setText(newName);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        LiveBackend.waitFor(() -> lists(list, newName));
    }

    @Test
    public void aUsersTemplatesAreListedRenamedAndDeleted() throws Exception {
        LiveBackend.logIn("demo@example.com", "demo123");
        SubActivity page = LiveBackend.openPage(0x1059, new Intent());
        RecyclerView list = page.findViewById(R.id.cloud_key_recycler);
        // the phone's first tab (key type 1): demo's two pad templates, not player2's keyboard one
        LiveBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);

        rename(list, "Sky Racer default", "Sky Racer drift");

        more(list, "Castle Siege pad", R.id.cloud_key_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        LiveBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(lists(list, "Sky Racer drift"));

        // the PC's first tab (key type 4): demo's PC template, renamed by its id and key type
        page.findViewById(R.id.pc_layout).performClick();
        LiveBackend.waitFor(() -> lists(list, "Castle Siege mouse"));
        rename(list, "Castle Siege mouse", "Castle Siege aim");
    }
}
