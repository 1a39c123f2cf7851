// A plain stand-in for the Tencent stat (MTA) SDK's event base, which the repo's wxop/stat/a/a_2.java extends.
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.e;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class d {

    protected final Context context;
    protected final int sessionId;
    protected final e spec;

    public d(Context context, int sessionId, e spec) {
        this.context = context;
        this.sessionId = sessionId;
        this.spec = spec;
    }

    /** Writes the event's own fields into json. */
    public abstract boolean a(JSONObject json) throws JSONException;

    /** The event's type. */
    public abstract f b();
}
