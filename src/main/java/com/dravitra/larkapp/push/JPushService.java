/*
 * Empty subclass of JCommonService, giving the app its own JPush service class.
 */
package com.dravitra.larkapp.push;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
