package com.dortabex.center.receiver;

import cn.jpush.android.service.JCommonService;

/**
 * Adds nothing; all behavior comes from JPush's JCommonService.
 */
public class JPushServiceX extends JCommonService {
}
