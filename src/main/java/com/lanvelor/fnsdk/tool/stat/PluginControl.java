/*
 * Provides one shared instance that stores plug-in values as strings in a private
 * SharedPreferences file and decides whether the plug-in runs on this device.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class PluginControl {

    private static final String SP_NAME = "fnsdk_tool_stat";

    private static final PluginControl instance = new PluginControl();

    public static PluginControl getInstance() {
        return instance;
    }

    private SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void setStringSp(Context context, String key, String value) {
        // apply writes to disk later, but the next getStringSp sees the new value at once.
        getSp(context).edit().putString(key, value).apply();
    }

    public String getStringSp(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    /**
     * The plug-in is on when re-activated, else on openPluginRate percent of devices: each device draws 0..99
     * once and keeps it.
     */
    public boolean isOpenSdk(Context context) {
        if ("1".equals(getStringSp(context, "active_sdk", ""))) {
            return true;
        }
        String rand = getStringSp(context, "open_plugin_rand", "");
        if (rand.isEmpty()) {
            rand = String.valueOf(new Random().nextInt(100));
            setStringSp(context, "open_plugin_rand", rand);
        }
        // Example: a kept draw of 42 is on when openPluginRate is 43 or more and off at 42 or
        // less, so a rate of 100 turns on every draw and 0 turns on none.
        return Integer.parseInt(rand) < AbsFNToolConfig.openPluginRate;
    }
}
