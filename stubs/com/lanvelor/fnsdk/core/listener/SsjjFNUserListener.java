// Stand-in for the game SDK's listener type of the same name; the plug-in only passes it on.
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNUserListener {
}
