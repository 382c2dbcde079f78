// Stand-in for the game SDK's callback interface.
package com.lanvelor.fnsdk.core;

public interface SsjjFNListener {

    void onCallback(int ret, String msg, SsjjFNParams params);
}
