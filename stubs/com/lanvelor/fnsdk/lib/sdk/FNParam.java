// Stand-in for the game SDK's string parameter bag.
package com.lanvelor.fnsdk.lib.sdk;

import java.util.HashMap;

import org.json.JSONObject;

public class FNParam extends HashMap<String, String> {

    public String toJson() {
        return new JSONObject(this).toString();
    }
}
