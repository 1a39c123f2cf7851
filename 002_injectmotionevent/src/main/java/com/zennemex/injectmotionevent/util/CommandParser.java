package com.zennemex.injectmotionevent.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads input commands: one JSON object or an array of them, each with numeric action, keycode,
 * x and y.
 */
public class CommandParser {
    private static final Gson gson = new Gson();

    public static List<Map<String, Float>> parseCommands(String command) {
        String json = command.trim();
        if (json.startsWith("[")) {
            return gson.fromJson(json, new TypeToken<List<Map<String, Float>>>() {}.getType());
        }
        Map<String, Float> one = gson.fromJson(json, new TypeToken<Map<String, Float>>() {}.getType());
        return Collections.singletonList(one);
    }
}
