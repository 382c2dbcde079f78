/*
 * Shows a toast after a posted pay, but only when init has found the app debuggable; otherwise the
 * call returns at once.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

public class DebugUtils {

    private static boolean isDebug = false;

    public static void init(Activity activity) {
        // Reads FLAG_DEBUGGABLE here only, so until init runs isDebug stays false and no toast is
        // shown.
        isDebug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** In a debuggable app, tells the tester that a pay was posted. */
    public static void toastPurchaseDebugInfo(final Activity activity, final int count, final String productName,
                                              final String productId) {
        if (!isDebug) {
            return;
        }
        // The toast is posted to the UI thread because a Toast must be shown there, whichever
        // thread the caller is on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "pay posted: " + productName + " x" + count + " (" + productId + ")",
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
