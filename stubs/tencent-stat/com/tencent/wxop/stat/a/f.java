// A plain stand-in for the Tencent stat (MTA) SDK's event types.
package com.tencent.wxop.stat.a;

public enum f {
    CUSTOM
}
