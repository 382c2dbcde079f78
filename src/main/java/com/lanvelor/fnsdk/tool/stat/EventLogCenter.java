/*
 * Formats the plug-in's event values as pipe-joined key:value parts and keeps per-uid reg marks in
 * PluginControl's preferences. A reg takes one of two paths: when regLevel is 0 or below,
 * isNeedPostRegNow is true and postRegNow posts at once; otherwise logRegEvent posts a uid marked
 * by setHasReg once its level reaches regLevel. The reg_posted_ mark that postRegNow writes stops
 * logRegEvent from posting that uid again.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.content.Context;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;

/**
 * The plug-in's own event log: each event goes to LogUtil, and to logUrl when it is set.
 */
public class EventLogCenter {

    /**
     * Example: ("ret:succ", "uid:u1", "err:") gives ret:succ|uid:u1|err:, and a pipe inside a part
     * is not escaped.
     */
    public static String getEventValue(String... parts) {
        return TextUtils.join("|", parts);
    }

    /**
     * The context is not used; the remote post runs in the background and carries the
     * server-adjusted time.
     */
    public static void logYdEvent(Context context, String event, String value) {
        LogUtil.i("yd_event " + event + ": " + value);
        if (!TextUtils.isEmpty(AbsFNToolConfig.logUrl)) {
            FNHttpUtils.post(AbsFNToolConfig.logUrl, "event", event, "value", value,
                    "time", String.valueOf(FNHttpUtils.getServerTime()));
        }
    }

    private static String getRet(boolean isSucc) {
        return isSucc ? "ret:succ" : "ret:fail";
    }

    public static void logYdRegEvent(Context context, boolean isSucc, String uid, String err) {
        logYdEvent(context, "reg", getEventValue(getRet(isSucc), "uid:" + uid, "err:" + err));
    }

    public static void logYdPurchase(Context context, boolean isSucc, int price, String productName, String uid,
                                     String err) {
        logYdEvent(context, "pay", getEventValue(getRet(isSucc), "uid:" + uid, "price:" + price,
                "product:" + productName, "err:" + err));
    }

    public static void logLevelEvent(Context context, String uid, String level) {
        logYdEvent(context, "level", getEventValue(getRet(true), "uid:" + uid, "level:" + level));
    }

    public static boolean getHasReg(Context context, String uid) {
        return "1".equals(PluginControl.getInstance().getStringSp(context, "has_reg_" + uid, ""));
    }

    /**
     * Clearing stores an empty string, which getHasReg reads as false; KEY_HAS_REG_ONE is set here
     * but not cleared, so it records that some uid on this device registered.
     */
    public static void setHasReg(Context context, String uid, boolean hasReg) {
        PluginControl.getInstance().setStringSp(context, "has_reg_" + uid, hasReg ? "1" : "");
        if (hasReg) {
            PluginControl.getInstance().setStringSp(context, CacheUtils.KEY_HAS_REG_ONE, "1");
        }
    }

    public static boolean isNeedPostRegNow() {
        return AbsFNToolConfig.regLevel <= 0;
    }

    /**
     * The reg_posted_ mark is written even when the platform throws, so logRegEvent will not retry
     * a failed reg.
     */
    public static void postRegNow(Context context, String uid) {
        try {
            StatMgr.getInstance().postRegEvent(uid);
            logYdRegEvent(context, true, uid, "");
        } catch (Exception e) {
            e.printStackTrace();
            logYdRegEvent(context, false, uid, e.getMessage());
        }
        PluginControl.getInstance().setStringSp(context, "reg_posted_" + uid, "1");
    }

    /** The deferred reg: a marked uid not yet posted is posted once its level reaches regLevel. */
    public static void logRegEvent(Context context, String uid, String level) {
        if (!getHasReg(context, uid)
                || "1".equals(PluginControl.getInstance().getStringSp(context, "reg_posted_" + uid, ""))) {
            return;
        }
        try {
            // Example: with regLevel 3, level "2" does nothing and "3" posts; a level that is not
            // a number is logged and skipped, which leaves the uid for a later call.
            if (Integer.parseInt(level) >= AbsFNToolConfig.regLevel) {
                postRegNow(context, uid);
            }
        } catch (NumberFormatException e) {
            LogUtil.e("reg level is no int: " + level);
        }
    }
}
