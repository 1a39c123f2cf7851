package com.dortabex.center.business.manager;

import static org.junit.Assert.assertEquals;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.HandlerRecord;
import com.dortabex.center.common.util.FileUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A pad's connection is reported once a day; the record of each report is kept for that day. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsReporterTest {

    private static HandlerRecord record(String name, long time) {
        HandlerRecord r = new HandlerRecord();
        r.setName(name);
        r.setTime(time);
        return r;
    }

    @Test
    public void padReconnectedHalfAnHourLaterIsNotReportedAgain() {
        String path = new File(ZApplication.getAppContext().getFilesDir(), "dortabex/data/handlerRecord.txt").getPath();
        long halfAnHourAgo = System.currentTimeMillis() - 30 * 60 * 1000;
        List<HandlerRecord> records = new ArrayList<>();
        records.add(record("BTP-2585NS", halfAnHourAgo));
        records.add(record("BTP-KP50C", halfAnHourAgo));
        String saved = new Gson().toJson(records);
        FileUtils.writeText(saved, true, path, false);
        AnalyticsReporter.recordHandler("BTP-2585NS");
        assertEquals(saved, FileUtils.readPathText(path));
    }
}
