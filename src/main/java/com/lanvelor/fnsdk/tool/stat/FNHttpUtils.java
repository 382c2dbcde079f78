/*
 * Gives the plug-in a clock corrected against the log server, plus a fire-and-forget form POST.
 * getServerTime(Context, listener) sets the shared offset from the server's Date header; until
 * that happens, getServerTime() returns the device clock, because the offset starts at 0. Both
 * network calls run on new threads and only log their errors.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.content.Context;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FNHttpUtils {

    /** Server time less device time, in ms, from the log server's Date header. */
    private static long sServerTimeOffset = 0;

    /**
     * Asks logUrl in the background and keeps its Date header's offset from the device clock, then calls the
     * listener if there is one.
     */
    public static void getServerTime(Context context, final SsjjFNListener listener) {
        final String url = AbsFNToolConfig.logUrl;
        // With no logUrl, this returns without ever calling the listener.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    long date = conn.getDate();
                    conn.disconnect();
                    // getDate gives 0 when the header is missing, so the old offset is kept;
                    // otherwise, for example, a Date of 1000500 against a device time of 1000000
                    // stores an offset of 500.
                    if (date > 0) {
                        sServerTimeOffset = date - getClientTime();
                    }
                } catch (Exception e) {
                    LogUtil.e("server time failed: " + e);
                }
                // The listener is called with code 0 even when the fetch failed, and gets whatever
                // getServerTime now returns.
                if (listener != null) {
                    listener.onCallback(0, String.valueOf(getServerTime()), null);
                }
            }
        }).start();
    }

    public static long getServerTime() {
        return getClientTime() + sServerTimeOffset;
    }

    public static long getClientTime() {
        return System.currentTimeMillis();
    }

    /** Posts the keys and values, form-encoded, in the background; failures are logged. */
    public static void post(final String url, final String... keysAndValues) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    // Pairs are read two at a time, for example ("event","reg","value","a|b")
                    // gives event=reg&value=a%7Cb. Only values are URL-encoded, so keys must
                    // already be form-safe. An odd count throws ArrayIndexOutOfBoundsException,
                    // which the catch below logs.
                    for (int i = 0; i < keysAndValues.length; i += 2) {
                        body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                                .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Reading the response code waits for the server's reply before the connection
                    // is closed.
                    LogUtil.i("post " + body + " -> " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    LogUtil.e("post failed: " + e);
                }
            }
        }).start();
    }
}
