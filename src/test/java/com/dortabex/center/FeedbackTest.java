package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dortabex.center.ui.activity.SubActivity;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The feedback page (SubActivity 4152): the seed's reasons listed by name; a reason, a text and two pictures sent are stored. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends LiveBackend {

    @Test
    public void aChosenReasonTextAndPicturesAreStored() throws Exception {
        LiveBackend.logIn("demo@example.com", "demo123");
        SubActivity page = LiveBackend.openPage(4152, new Intent());
        LiveBackend.waitFor(() -> LiveBackend.shows(LiveBackend.phone(page), "Connection")
                && LiveBackend.shows(page.getWindow().getDecorView(), "Key mapping"));
        // the second row, Key mapping, chosen
        View reason = ((ViewGroup) page.findViewById(R.id.rvBaseRecycler1)).getChildAt(1);
        assertTrue(LiveBackend.shows(reason, "Key mapping"));
        reason.findViewById(R.id.item_feedback_question_view).performClick();
        ((EditText) page.findViewById(R.id.et_feedback)).setText("The B key sticks");
        // the image picker's answer: the two pictures picked
        page.findViewById(R.id.iv_feedback_upload).performClick();
        ArrayList<ImageItem> picked = new ArrayList<>();
        for (String name : new String[]{"splash.png", "banner.png"}) {
            ImageItem item = new ImageItem();
            item.path = new File("stubs/backend/files", name).getAbsolutePath();
            picked.add(item);
        }
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), 1004, new Intent().putExtra("extra_result_items", picked));

        page.findViewById(R.id.tv_feedback_post).performClick();
        LiveBackend.waitFor(page::isFinishing);
        // the replacement's new row: the text, the reason's id (Key mapping, 2) and the two pictures kept as uploads
        List<JsonObject> rows = LiveBackend.kept("feedback");
        JsonObject row = rows.get(rows.size() - 1);
        assertEquals("The B key sticks", row.get("content").getAsString());
        assertEquals("2", row.get("type").getAsString());
        assertEquals(row.toString(), 2, row.get("images").getAsString().split("_images.png", -1).length - 1);
    }
}
