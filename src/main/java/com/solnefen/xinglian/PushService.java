/*
 * Empty subclass of JPush's JCommonService; all its behaviour comes from the base class.
 */
package com.solnefen.xinglian;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
    public PushService(){}
}
