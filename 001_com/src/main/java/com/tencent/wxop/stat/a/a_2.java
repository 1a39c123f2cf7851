/*
 * Serializes the event keyed by the id passed to the constructor into JSON. ei holds the id, du
 * holds m when it is positive, and then either ar or kv is written.
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 extends d {
	protected b a = new b();
	private long m = -1L;

	public a_2(Context context, int i, String id, com.tencent.wxop.stat.e e) {
		super(context, i, e);
		this.a.a = id;
	}

	// merges the properties stored for this id into the key-value object
	private void h() {
		if (this.a.a != null) {
			Properties props = com.tencent.wxop.stat.d.b(this.a.a);
			if (props != null && props.size() > 0) {
				// A missing or empty c is replaced whole by the properties; otherwise each
				// property is put into c, overwriting any key of the same name.
				if (this.a.c != null && this.a.c.length() != 0) {
					for (Map.Entry<Object, Object> entry : props.entrySet()) {
						try {
							this.a.c.put(entry.getKey().toString(), entry.getValue());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					this.a.c = new JSONObject(props);
				}
			}
		}
	}

	public b a() {
		return this.a;
	}

	@Override
	public boolean a(JSONObject json) throws JSONException {
		json.put("ei", this.a.a);
		if (this.m > 0L) {
			json.put("du", this.m);
		}

		// ar is written when a.b is set, and the merge runs only when kv is written instead.
		if (this.a.b == null) {
			this.h();
			json.put("kv", this.a.c);
		} else {
			json.put("ar", this.a.b);
		}
		return true;
	}

	@Override
	public f b() {
		return f.CUSTOM;
	}
}
