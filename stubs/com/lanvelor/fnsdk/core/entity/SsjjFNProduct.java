// Stand-in for the game SDK's product entity.
package com.lanvelor.fnsdk.core.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SsjjFNProduct {

    public String productId;
    public String productName;
    public String productCount;
    public String price;

    public void fromJson(String json) {
        try {
            fromJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void fromJson(JSONObject obj) {
        productId = obj.optString("productId");
        productName = obj.optString("productName");
        productCount = obj.optString("productCount");
        price = obj.optString("price");
    }
}
