// A plain stand-in for the Umeng push service: a push message with its extra fields.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public Map<String, String> extra;
}
