// A plain stand-in for the Tencent stat (MTA) SDK's custom-event content: its id, argument array and key-value object.
package com.tencent.wxop.stat.a;

import org.json.JSONArray;
import org.json.JSONObject;

public class b {
    public String a;
    public JSONArray b;
    public JSONObject c;
}
