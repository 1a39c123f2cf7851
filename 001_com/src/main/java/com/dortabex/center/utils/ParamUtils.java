package com.dortabex.center.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * An object's fields as a map, by way of its JSON form.
 */
public class ParamUtils {

    public static HashMap<String, Object> toMap(Object object) {
        Gson gson = new Gson();
        HashMap<String, Object> map = gson.fromJson(gson.toJson(object), new TypeToken<HashMap<String, Object>>() {
        }.getType());
        return map == null ? new HashMap<String, Object>() : map;
    }
}
