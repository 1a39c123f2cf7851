package com.dortabex.center.ui.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Build;

import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.widget.ImageCompareView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Issue 76: a pad's calibration keeps the offset of a square dragged, and the keys near it are placed by it at the next load. */
@RunWith(RobolectricTestRunner.class)
public class PadCalibrationTest {

    @Test
    public void theKeyNearADraggedSquareMovesWithIt() {
        String game = "com.example.skyracer";
        KeyboardInjectManager.getInstance().init(RuntimeEnvironment.getApplication());
        AppState.selectedTag = game;
        AppState.screenLongSide = 1920;
        ConfigManager.getInstance().getConfiguration(game).setWidth(1920);
        String json = "{\"packName\":\"" + game + "\",\"gameHelpers\":{\"" + Build.MODEL + "\":{\"name\":\"B\",\"pos\":{\"X\":1750,\"Y\":650}}},"
                + "\"joystickTemplateList\":[{\"templateId\":\"5\",\"keyTemplate\":{\"normalKeyList\":[{\"keyName\":\"KEY_B\","
                + "\"multiFunctionKeyList\":[{\"keyName\":\"KEY_B\",\"position\":{\"X\":1750,\"Y\":650,\"keyType\":1}}]}]}}]}";
        InjectGameManager.currentMappings().put(game, new Gson().fromJson(json, KeyMappingData.class));
        final ImageCompareView.CompareResult[] found = new ImageCompareView.CompareResult[1];
        // the B square dragged 60 px left of where the helper put it
        KeyboardInjectManager.getInstance().calibrateScreenPoints(132, Collections.singletonList(new Point(1690, 702)), 1,
                null, "5", "Sky Racer official", new ImageCompareView.CompareCallback() {
                    public void onStart() {
                    }

                    public void onSuccess(ImageCompareView.CompareResult result) {
                        found[0] = result;
                    }

                    public void onError(ImageCompareView.CompareResult result) {
                    }
                });

        assertTrue(found[0] != null);
        assertEquals(60, InjectGameManager.getInstance().getOffsetHelper(game).getValue());
        KeyMappingData next = KeyboardInjectManager.getInstance()
                .prepareMappings(Collections.singletonList(new Gson().fromJson(json, KeyMappingData.class))).get(0);
        // right edge: 1920 - (170 + 60)
        assertEquals(1690, next.getJoystickTemplateList().get(0).getKeyTemplate().getNormalKeyList().get(0)
                .getMultiFunctionKeyList().get(0).getPosition().getX(), 0.01);
    }
}
