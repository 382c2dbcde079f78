// Stand-in for the game SDK's plug-in base: the calls the SDK forwards to a loaded plug-in.
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

public abstract class SsjjFNAdapter {

    protected boolean isIn(String name, String... names) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean isSurportFunc(String funcName);

    public abstract void init(Activity activity, SsjjFNInitListener listener);

    public abstract boolean invoke(Activity activity, String funcName, SsjjFNParams params,
                                   SsjjFNListener listener);

    public abstract void exit(SsjjFNExitListener listener);

    public abstract void logLoginFinish(String uid);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void logCreateRole(String serverId, String roleId, String roleName, String roleLevel);

    public abstract void logRoleLevel(String level, String career);

    public abstract void setOauthData(Activity activity, String autoInfo);

    public abstract void switchUser(Activity activity);

    public abstract void setUserListener(SsjjFNUserListener userListener);

    public abstract void share(Activity activity);

    public abstract void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener);

    public abstract void showUserCenter(Activity activity);

    public abstract void showGameCenter(Activity activity);

    public abstract void showBBS(Activity activity);

    public abstract void showFloatBar(Activity activity);

    public abstract void hideFloatBar(Activity activity);

    public abstract void showPlatformExitDialog(SsjjFNExitDialogListener listener);

    public abstract void logEnterGame(String serverId, String serverName, String roleId, String roleName,
                                      String roleLevel);

    public abstract void logSelectServer(String serverId, String serverName, String roleId);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onRestart();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener);
}
