// A plain stand-in for the Tencent stat (MTA) SDK's stored event properties: none are stored, so none are found.
package com.tencent.wxop.stat;

import java.util.Properties;

public class d {

    /** The properties stored for the event id; null, as this stand-in stores none. */
    public static Properties b(String eventId) {
        return null;
    }
}
