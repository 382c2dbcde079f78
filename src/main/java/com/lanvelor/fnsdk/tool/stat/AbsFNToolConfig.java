package com.lanvelor.fnsdk.tool.stat;

/**
 * The plug-in's settings, set by a concrete adapter's initConfig().
 */
public abstract class AbsFNToolConfig {

    /** Percent of devices with the plug-in on. */
    public static int openPluginRate = 100;

    public static boolean isLogRegAuto = false;
    public static boolean isLogLoginAuto = false;
    public static boolean isLogPayAuto = false;
    public static boolean useCreateRoleReplaceRegister = false;
    public static boolean isReOpenActivePlugin = false;
    public static boolean isLogPayJustFirstDay = false;
    public static boolean isLogPayJustOenCount = false;
    public static boolean isRegOnlyOnce = false;

    /** Only pays above this price are posted. */
    public static int upPayByPrice = 0;
    /** When above 0, only pays within this many hours of the first login are posted. */
    public static int upPayByHours = 0;
    /** When above 0, reg is posted once the role reaches this level. */
    public static int regLevel = 0;
    /** The log server that the plug-in's own events are posted to; empty posts none. */
    public static String logUrl = "";
}
