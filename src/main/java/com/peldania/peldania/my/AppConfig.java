/*
 * Holds app-wide static settings: a debug switch and a shared map from string keys to long values.
 */
package com.peldania.peldania.my;

import java.util.HashMap;

/**
 * 描述：App配置相关的参数
 **/
public class AppConfig {
    /** 是否显示调试信息 true显示调试信息 */
    public static final boolean DEBUG = true;
    public static final HashMap<String, Long> Session = new HashMap<>();
}
