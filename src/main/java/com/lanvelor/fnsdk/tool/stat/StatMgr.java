/*
 * Holds the single AbsStat that the adapter sets and forwards calls to it, along with an isInit
 * flag that callers read to learn whether the platform started. The five post methods call the
 * stat with no null check, so setStat must come before them, whereas logout, release and the
 * lifecycle hooks skip a null stat.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.app.Activity;

public class StatMgr {

    private static final StatMgr instance = new StatMgr();

    private AbsStat stat;
    /**
     * Besides init, setInitOk sets this flag from outside, and release clears it.
     */
    private boolean isInit = false;

    public static StatMgr getInstance() {
        return instance;
    }

    public void setStat(AbsStat stat) {
        this.stat = stat;
    }

    /**
     * A null stat clears the flag; if stat.init throws, the exception goes to the caller and the
     * flag keeps its earlier value.
     */
    public void init(Activity activity) {
        if (stat == null) {
            isInit = false;
            return;
        }
        stat.init(activity);
        isInit = true;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInitOk(boolean isInit) {
        this.isInit = isInit;
    }

    public String getExtData() {
        // Gives, for example, "stat:PrintStat", or "stat:null" when no stat is set.
        return "stat:" + (stat == null ? "null" : stat.getClass().getSimpleName());
    }

    public void postRegEvent(String uid) {
        stat.postRegEvent(uid);
    }

    public void postLoginEvent(Activity activity, String uid) {
        stat.postLoginEvent(activity, uid);
    }

    public void postPayEvent(String productId, String productName, String productCount, String price) {
        stat.postPayEvent(productId, productName, productCount, price);
    }

    public void postCreatRole(String serverId, String roleId, String roleName, String roleLevel) {
        stat.postCreatRole(serverId, roleId, roleName, roleLevel);
    }

    public void postRoleLevelUpEvent(int level) {
        stat.postRoleLevelUpEvent(level);
    }

    public void logout(Activity activity) {
        if (stat != null) {
            stat.logout(activity);
        }
    }

    public void release() {
        if (stat != null) {
            stat.release();
        }
        // isInit reads false after release whether or not a stat was set.
        isInit = false;
    }

    public void onResume() {
        if (stat != null) {
            stat.onResume();
        }
    }

    public void onPause() {
        if (stat != null) {
            stat.onPause();
        }
    }

    public void onRestart() {
        if (stat != null) {
            stat.onRestart();
        }
    }

    public void onStart() {
        if (stat != null) {
            stat.onStart();
        }
    }

    public void onStop() {
        if (stat != null) {
            stat.onStop();
        }
    }

    public void onDestroy() {
        if (stat != null) {
            stat.onDestroy();
        }
    }
}
