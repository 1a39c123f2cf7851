/*
 * Handles JSON responses by checking the top-level "code" field instead of parsing the body into a
 * typed object. On success the callback receives the JSON text itself (decrypted if needed) as T,
 * so T is in effect String. Any other code passes the same text to onFailed.
 */
package com.dortabex.center.business.network.request.callback;

import com.dortabex.center.business.network.NetWorkCode;
import com.dortabex.center.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseCallback<T> extends ResponseCallback<T> {


    @Override
    protected void dispatchResponse(String msg) {
        if (msg == null) {
            handleError(new Exception("null response"));
        } else {

            String json = msg;
            if (decrypt) {
                json = StringUtils.decrypt(msg);
            }

            // A body that is not a JSON object, or that has no "code" field, is reported through
            // handleError.
            try {
                JSONObject jsonObject = new JSONObject(json);
                String code = jsonObject.getString("code");

                if (NetWorkCode.SUCCESS_CODE.getReturnCode().equals(code)) {
                    if (cacheResponse){
                        // The body is cached as it was received, before any decryption.
                        hasCache(msg);
                    }
                    onSuccess((T) json, false);
                } else {
                    onFailed((T) json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handleError(e);
            }
        }
    }
}
