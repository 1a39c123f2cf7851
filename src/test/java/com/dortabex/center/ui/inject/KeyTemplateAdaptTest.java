package com.dortabex.center.ui.inject;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.WeaponsDepot;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/** Job C.12: a saved template, laid out on a 1920-wide screen, is placed on this one by each key's anchor. */
@RunWith(RobolectricTestRunner.class)
public class KeyTemplateAdaptTest {

    @Test
    public void keysKeepTheirDistanceFromTheEdgeTheyAreAnchoredTo() {
        String game = "com.example.game";
        AppState.selectedTag = game;
        ConfigManager.getInstance().getConfiguration(game).setWidth(2400);
        InjectGameManager.scaleY = 1.25f;
        KeyMappingData.KeyTemplate template = new Gson().fromJson("{\"packageName\":\"" + game + "\","
                + "\"normalKeyList\":[{\"keyName\":\"KEY_A\",\"multiFunctionKeyList\":["
                + "{\"keyName\":\"KEY_A\",\"position\":{\"X\":200,\"Y\":100,\"keyType\":0}},"
                + "{\"keyName\":\"KEY_A\",\"position\":{\"X\":1800,\"Y\":100,\"keyType\":1}},"
                + "{\"keyName\":\"KEY_A\",\"position\":{\"X\":1000,\"Y\":100,\"keyType\":2}}]}]}",
                KeyMappingData.KeyTemplate.class);
        KeyMappingData.GameHelper helper = new Gson().fromJson("{\"safeDistance\":30,\"yScale\":1.25}",
                KeyMappingData.GameHelper.class);
        KeyboardInjectManager.getInstance().adaptTemplate(template, 0, true, helper, 1f);
        InjectGameManager.scaleY = 1f;

        List<KeyMappingData.MultiFunctionKey> keys = template.getNormalKeyList().get(0).getMultiFunctionKeyList();
        // left edge: 200 * 1.25 + 30; right edge: 2400 - (120 * 1.25 + 30); centre: 1200 + 40 * 1.25
        assertEquals(280, keys.get(0).getPosition().getX(), 0.01);
        assertEquals(2220, keys.get(1).getPosition().getX(), 0.01);
        assertEquals(1250, keys.get(2).getPosition().getX(), 0.01);
        assertEquals(125, keys.get(2).getPosition().getY(), 0.01);
    }

    @Test
    public void depotWithBagRegionsSurvivesSerialization() throws Exception {
        WeaponsDepot depot = new WeaponsDepot();
        depot.bags = new WeaponsDepot.BagInfo();
        depot.bags.first = new Rect(10, 20, 110, 60);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(depot);
        WeaponsDepot back = (WeaponsDepot) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(new Rect(10, 20, 110, 60), back.bags.first);
    }
}
