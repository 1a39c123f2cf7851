package com.dortabex.center;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.dortabex.center.ui.activity.SubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help robot's page with a pad chosen: its connection-fault button asks the seed's question for that pad; back leaves. */
@RunWith(RobolectricTestRunner.class)
public class RobotChatTest extends LiveBackend {

    @Test
    public void connectionFaultAsksAboutThePad() throws Exception {
        Bundle args = new Bundle();
        args.putString("identification", "E2");
        args.putString("devName", "E2");
        SubActivity page = openPage(4102, new Intent().putExtra("args", args));
        page.findViewById(R.id.btn_conn_err).performClick();
        waitFor(() -> shows(phone(page), "What does the E2's light do?"));
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }
}
