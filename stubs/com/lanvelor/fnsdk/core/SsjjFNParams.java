// Stand-in for the game SDK's parameter bag: string values, and objects beside them.
package com.lanvelor.fnsdk.core;

import java.util.HashMap;

import org.json.JSONObject;

public class SsjjFNParams extends HashMap<String, String> {

    private final HashMap<String, Object> objs = new HashMap<String, Object>();

    public void putObj(String key, Object value) {
        objs.put(key, value);
    }

    public Object getObj(String key) {
        return objs.get(key);
    }

    public String toJson() {
        return new JSONObject(this).toString();
    }
}
