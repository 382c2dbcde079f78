/*
 * Keeps per-uid timestamps and counters as strings in PluginControl's preferences, and parses them
 * back with "0" as the default. The first login time is written only once per uid, and the
 * posted-pay count grows by one on each addPostTime call.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.content.Context;

/**
 * Per-uid records, kept in the plug-in's preferences.
 */
public class CacheUtils {

    static final String KEY_HAS_REG_ONE = "has_reg_one";

    /**
     * Writes only while the stored value still reads 0, so a later login keeps the first time; the
     * time comes from FNHttpUtils, adjusted to the server clock.
     */
    public static void saveFirstLoginTime(String uid, Context context) {
        if (getFirstLoginTime(uid, context) == 0) {
            PluginControl.getInstance().setStringSp(context, "first_login_time_" + uid,
                    String.valueOf(FNHttpUtils.getServerTime()));
        }
    }

    public static long getFirstLoginTime(String uid, Context context) {
        return Long.parseLong(PluginControl.getInstance().getStringSp(context, "first_login_time_" + uid, "0"));
    }

    public static void addPostTime(String uid, Context context) {
        PluginControl.getInstance().setStringSp(context, "post_pay_time_" + uid,
                String.valueOf(getPostPayTime(uid, context) + 1));
    }

    public static int getPostPayTime(String uid, Context context) {
        return Integer.parseInt(PluginControl.getInstance().getStringSp(context, "post_pay_time_" + uid, "0"));
    }

    public static boolean getHasRegOne(Context context) {
        return "1".equals(PluginControl.getInstance().getStringSp(context, KEY_HAS_REG_ONE, ""));
    }
}
