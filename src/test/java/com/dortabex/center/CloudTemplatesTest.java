package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.common.widget.MultiStateView;
import com.dortabex.center.ui.activity.LookHandlerActivity;
import com.dortabex.center.ui.activity.LookKeyboardActivity;
import com.dortabex.center.ui.activity.SubActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job C.13, "my templates": a user with no cloud templates of a key type gets the empty state (with "add"); a seed user's
 * templates are listed, and one is renamed and another deleted through each row's "more" sheet; a PC template is renamed;
 * a template's Preview shows its keys at their places.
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

    /** Demo's templates, once listed (the phone's first tab, key type 1). */
    private static SubActivity demosTemplates() throws Exception {
        LiveBackend.logIn("demo@example.com", "demo123");
        SubActivity page = LiveBackend.openPage(0x1059, new Intent());
        LiveBackend.waitFor(() -> ((RecyclerView) page.findViewById(R.id.cloud_key_recycler)).getAdapter().getItemCount() > 0);
        return page;
    }

    @Test
    public void aUsersTemplatesAreListedRenamedAndDeleted() throws Exception {
        SubActivity page = demosTemplates();
        RecyclerView list = page.findViewById(R.id.cloud_key_recycler);
        // demo's two pad templates, not player2's keyboard one
        assertEquals(2, list.getAdapter().getItemCount());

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

    /** A template's Preview: its keys and stick, each a word at the point of the game's screen that it touches. */
    @Test
    public void aTemplatesPreviewShowsItsKeysAtTheirPlaces() throws Exception {
        RecyclerView list = demosTemplates().findViewById(R.id.cloud_key_recycler);
        LiveBackend.phone(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (LiveBackend.shows(list.getChildAt(i), "Sky Racer")) {
                list.getChildAt(i).findViewById(R.id.item_cloud_key_preview).performClick();
            }
        }
        View screen = opened(LookHandlerActivity.class);
        // the seed's Sky Racer default: A at 1500,800 and B at 1700,600 (each in its key's functions), the left stick at 300,700
        assertCentredAt(LiveBackend.reading(screen, "KEY_A"), 1500, 800);
        assertCentredAt(LiveBackend.reading(screen, "KEY_B"), 1700, 600);
        assertCentredAt(LiveBackend.reading(screen, "ROCKET_L"), 300, 700);
    }

    /** player2's keyboard template (the phone's Keyboard tab, key type 2): its Preview draws its keys, each with its word, at their points. */
    @Test
    public void aKeyboardTemplatesPreviewShowsItsKeysAtTheirPlaces() throws Exception {
        LiveBackend.logIn("player2@example.com", "secret2");
        SubActivity page = LiveBackend.openPage(0x1059, new Intent());
        RecyclerView list = page.findViewById(R.id.cloud_key_recycler);
        page.findViewById(R.id.phone_tab3).performClick();
        LiveBackend.waitFor(() -> lists(list, "Castle Siege keyboard"));
        LiveBackend.first(list, View.class, view -> view.getId() == R.id.item_cloud_key_preview).performClick();
        View screen = opened(LookKeyboardActivity.class);
        // the seed's Castle Siege keyboard: Space at 1500,850 and R at 1650,600
        assertCentredAt(LiveBackend.reading(screen, "Space"), 1500, 850);
        assertCentredAt(LiveBackend.reading(screen, "R"), 1650, 600);
    }

    /** The page that a Preview started, of that class, laid out on the landscape page of a 1920x1080 phone. */
    private static View opened(Class<? extends Activity> page) throws Exception {
        LiveBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent look = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), look.getComponent().getClassName());
        View screen = Robolectric.buildActivity(page, look).setup().get().getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1920, 1080);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void assertCentredAt(TextView label, float x, float y) {
        int[] at = new int[2];
        label.getLocationInWindow(at);
        assertEquals(x, at[0] + label.getWidth() / 2f, 1);
        assertEquals(y, at[1] + label.getHeight() / 2f, 1);
    }
}
