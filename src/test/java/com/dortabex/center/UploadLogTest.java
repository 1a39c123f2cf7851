package com.dortabex.center;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.dortabex.center.ui.activity.SubActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Upload log: with a contact typed, the page zips the phone's log folder and sends it with the contact; the replacement keeps both. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogTest extends LiveBackend {

    @Test
    public void sendsTheLogFolderWithTheContact() throws Exception {
        File log = new File("/sdcard/dortabex/Log/upload-test.txt");
        log.getParentFile().mkdirs();
        Files.writeString(log.toPath(), "a line of the app's log");
        SubActivity page = openPage(4196, new Intent());
        ((EditText) page.findViewById(R.id.edit_qq)).setText("12345678");
        page.findViewById(R.id.layout_upload).performClick();
        waitFor(() -> "Log uploaded".equals(ShadowToast.getTextOfLatestToast()));
        log.delete();

        List<JsonObject> logs = kept("logs");
        JsonObject row = logs.get(logs.size() - 1);
        assertEquals("12345678", row.get("contact").getAsString());
        try (ZipInputStream zip = new ZipInputStream(new URL(row.getAsJsonArray("files").get(0).getAsString()).openStream())) {
            ZipEntry entry = zip.getNextEntry();
            while (!entry.getName().equals("upload-test.txt")) {
                entry = zip.getNextEntry();
            }
            assertEquals("a line of the app's log", new String(zip.readAllBytes()));
        }
    }
}
