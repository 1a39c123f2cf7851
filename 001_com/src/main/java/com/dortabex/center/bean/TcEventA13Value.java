/*
 * Builds one event string from ordered key-value pairs. The named adders store each pair under its
 * key plus a "###" suffix, and build joins the pairs as key#value separated by "|", stripping the
 * suffix again. The LinkedHashMap keeps pairs in the order they were added, so
 * addPkg("a").addTxt("b").build() gives "pkg#a|txt#b".
 */
package com.dortabex.center.bean;

import android.text.TextUtils;

import com.dortabex.center.business.manager.SequenceGenerator;

import java.util.LinkedHashMap;
import java.util.Map;

public class TcEventA13Value {
    private Map<String, String> map = new LinkedHashMap<>();

    public TcEventA13Value add(String key, String value) {
        map.put(key, value);
        return this;
    }

    public TcEventA13Value addPkg(String value) {
        put("pkg", value);
        return this;
    }

    public TcEventA13Value addTxt(String value) {
        put("txt", value);
        return this;
    }

    public TcEventA13Value addTab(String value) {
        put("tab", value);
        return this;
    }

    public TcEventA13Value addModule(String value) {
        put("module", value);
        return this;
    }

    public TcEventA13Value addPos(String value) {
        put("pos", value);
        return this;
    }

    public TcEventA13Value addUrl(String value) {
        put("url", value);
        return this;
    }

    public TcEventA13Value addName(String value) {
        put("name", value);
        return this;
    }

    public TcEventA13Value addStatus(String value) {
        put("status", value);
        return this;
    }

    /**
     * Appends "###", the current milliseconds and the next SequenceGenerator id to the key, so
     * adding the same key twice gives two entries rather than one overwriting the other as long as
     * the suffixes differ; with millis 1000 and id 7, "pkg" is stored as "pkg###10007".
     */
    public void put(String key, String value) {
        SequenceGenerator idGen= SequenceGenerator.getInstance();

        // 键后追加时间戳与序号，使同类事件可重复记录
        map.put(key + "###"+System.currentTimeMillis()+idGen.nextId(), value);
    }

    public String createBodyA13Value(Map<String, String> mapValue) {
        if (mapValue == null || mapValue.size() < 1) return "";
        int i = 0;
        StringBuilder a13Value = new StringBuilder();
        for (Map.Entry<String, String> entry : mapValue.entrySet()) {
            if (i == 0) {
                a13Value.append(getEventType(entry.getKey()) + "#" + entry.getValue());
            } else {
                a13Value.append("|" + getEventType(entry.getKey()) + "#" + entry.getValue());
            }
            i++;
        }

        return a13Value.toString();
    }

    /**
     * Returns the part before "###", or "" when the key is empty or has no "###"; keys stored
     * through add carry no suffix, so such an entry prints as "#value".
     */
    private String getEventType(String key) {
        if (TextUtils.isEmpty(key) || !key.contains("###")) return "";
        String[] result = key.split("###");
        if (result.length > 1) {
            return result[0];
        }
        return "";
    }

    public String build() {
        return createBodyA13Value(map);
    }
}
