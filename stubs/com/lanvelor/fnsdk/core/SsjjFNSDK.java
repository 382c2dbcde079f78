// Stand-in for the game SDK itself: it keeps the plug-in's event listener and announces the SDK's events to it.
package com.lanvelor.fnsdk.core;

import android.app.Activity;

import java.util.HashMap;

public class SsjjFNSDK {

    private static final SsjjFNSDK instance = new SsjjFNSDK();

    private final HashMap<String, SsjjFNListener> eventListeners = new HashMap<String, SsjjFNListener>();

    public static SsjjFNSDK getInstance() {
        return instance;
    }

    public boolean invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener) {
        if (!"addFNEventListener".equals(funcName)) {
            return false;
        }
        for (String name : params.get("eventName").split("\\|")) {
            eventListeners.put(name, listener);
        }
        return true;
    }

    /** The host's part: announces an event (eventName, eventState, uid, eventData, orderId) to its listener. */
    public void notifyFNEvent(SsjjFNParams params) {
        SsjjFNListener listener = eventListeners.get(params.get("eventName"));
        if (listener != null) {
            listener.onCallback(0, "", params);
        }
    }
}
