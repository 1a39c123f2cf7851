// A plain stand-in for the Tencent stat (MTA) SDK's event specification, which the repo's wxop/stat/a/a_2.java takes.
package com.tencent.wxop.stat;

public class e {
}
