package com.dortabex.center.utils;

import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts a game's key template on screen as virtual keys, the small keyboard view, when no
 * controller is connected and the virtual keys are switched on. The template is the one last
 * dispatched for the game, else the game's last saved keyboard template.
 */
public class VirtualTemplateDispatcher {

    private static final Map<String, KeyMappingData.KeyTemplate> templates = new HashMap<>();

    /**
     * Keeps the template for the game and shows it. type is the template's kind as the sender
     * numbers it (2 for a keyboard template) and only travels with it.
     */
    public static void dispatch(KeyMappingData.KeyTemplate template, String game, int type) {
        if (game == null) {
            return;
        }
        synchronized (templates) {
            if (template == null) {
                templates.remove(game);
            } else {
                templates.put(game, template);
            }
        }
        dispatchTemplate(game);
    }

    public static void dispatchTemplate(String game) {
        if (!BluetoothDeviceUtils.isVirtualToggleOn()) {
            return;
        }
        KeyMappingData.KeyTemplate template = templateOf(game);
        if (template != null) {
            FloatWindowManager.getInstance().showSmallKeyBoardView(template);
        }
    }

    /**
     * True when the game's keys come from a virtual template: virtual keys on and a template known.
     */
    public static boolean isVirtualTemplateMode(String game) {
        return BluetoothDeviceUtils.isVirtualToggleOn() && templateOf(game) != null;
    }

    private static KeyMappingData.KeyTemplate templateOf(String game) {
        if (game == null) {
            return null;
        }
        synchronized (templates) {
            KeyMappingData.KeyTemplate template = templates.get(game);
            if (template != null) {
                return template;
            }
        }
        Map<String, KeyMappingData.KeyTemplate> saved = KeyboardInjectManager.getInstance().loadLastTemplate();
        return saved == null ? null : saved.get(game);
    }
}
