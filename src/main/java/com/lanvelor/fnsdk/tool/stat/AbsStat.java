/*
 * Defines what an analytics platform has to provide. The five post methods are abstract, while
 * logout, release and the lifecycle hooks do nothing by default, so a platform overrides only the
 * hooks it needs.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.app.Activity;

/**
 * An analytics platform, handed in by a concrete adapter's setStatAdapter().
 */
public abstract class AbsStat {

    /** Throws when the platform fails to start. */
    public abstract void init(Activity activity);

    public abstract void postRegEvent(String uid);

    public abstract void postLoginEvent(Activity activity, String uid);

    public abstract void postPayEvent(String productId, String productName, String productCount, String price);

    public abstract void postCreatRole(String serverId, String roleId, String roleName, String roleLevel);

    public abstract void postRoleLevelUpEvent(int level);

    /**
     * StatMgr checks its stat for null before each of these hooks, but not before the post calls.
     */
    public void logout(Activity activity) {
    }

    public void release() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
