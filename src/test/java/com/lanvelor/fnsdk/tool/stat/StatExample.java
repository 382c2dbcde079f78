/*
 * Plays one player session from start to finish. It builds an adapter over a printing platform,
 * then sends SDK event notifications, direct adapter calls and an invoke pay, and ends with the
 * lifecycle hooks, logout and exit. Each platform call is printed and kept in PrintStat.calls,
 * which AbsStatAdapterTest also reads. With -DlogUrl set, the plug-in's own events are posted to
 * that server as well.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.app.Activity;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the game SDK's part, run under Robolectric as the Android host. With the log server running:
 * mvn -q test -Dtest=StatExample -DlogUrl=http://127.0.0.1:8765/log
 */
@RunWith(RobolectricTestRunner.class)
public class StatExample {

    /** The caller's part: an analytics platform that prints each call it receives. */
    public static class PrintStat extends AbsStat {
        /**
         * Public and kept in call order so that tests can compare the whole sequence with List.of.
         */
        public final List<String> calls = new ArrayList<String>();

        void print(String call) {
            calls.add(call);
            System.out.println("AbsStat <- " + call);
        }

        @Override public void init(Activity activity) { print("init"); }
        @Override public void postRegEvent(String uid) { print("reg " + uid); }
        @Override public void postLoginEvent(Activity activity, String uid) { print("login " + uid); }
        @Override public void postPayEvent(String id, String name, String count, String price) {
            print("pay " + id + " " + name + " " + count + " " + price);
        }
        @Override public void postCreatRole(String serverId, String roleId, String roleName, String level) {
            print("role " + serverId + " " + roleId + " " + roleName + " " + level);
        }
        @Override public void postRoleLevelUpEvent(int level) { print("level " + level); }
        @Override public void logout(Activity activity) { print("logout"); }
        @Override public void release() { print("release"); }
        @Override public void onResume() { print("onResume"); }
        @Override public void onPause() { print("onPause"); }
        @Override public void onRestart() { print("onRestart"); }
        @Override public void onStart() { print("onStart"); }
        @Override public void onStop() { print("onStop"); }
        @Override public void onDestroy() { print("onDestroy"); }
    }

    /** The caller's part: a concrete adapter for that platform. */
    static class PrintStatAdapter extends AbsStatAdapter {
        /**
         * Turns on automatic reg and login so that the SDK's reg and login events below reach the
         * platform; logUrl stays empty, and nothing is posted, unless the logUrl system property
         * is given.
         */
        @Override
        protected void initConfig() {
            AbsFNToolConfig.isLogRegAuto = true;
            AbsFNToolConfig.isLogLoginAuto = true;
            AbsFNToolConfig.logUrl = System.getProperty("logUrl", "");
        }

        @Override
        public void setStatAdapter() {
            setStat(new PrintStat());
        }
    }

    /**
     * Builds an SDK notification whose eventState is 1; eventData is raw text that may be JSON,
     * other text or null, as the login tests use.
     */
    static SsjjFNParams event(String name, String uid, String eventData) {
        SsjjFNParams params = new SsjjFNParams();
        params.put("eventName", name);
        params.put("eventState", "1");
        params.put("uid", uid);
        params.put("eventData", eventData);
        return params;
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbsStatAdapter adapter = new PrintStatAdapter();
        adapter.init(activity, null);

        SsjjFNSDK sdk = SsjjFNSDK.getInstance();
        sdk.notifyFNEvent(event("reg", "u1001", "{}"));
        sdk.notifyFNEvent(event("login", "u1001", "{}"));
        // Reports the login directly after the SDK's login event; with isLogLoginAuto on, both
        // reach the platform as login calls.
        adapter.logLoginFinish("u1001");

        SsjjFNProduct product = new SsjjFNProduct();
        product.fromJson("{\"productId\":\"gem60\",\"productName\":\"60 gems\",\"productCount\":\"1\",\"price\":\"6\"}");
        SsjjFNParams payParams = new SsjjFNParams();
        // The product goes in as an SsjjFNProduct object under param_pay_productinfo; a JSON
        // string under that key works too.
        payParams.putObj("param_pay_productinfo", product);
        adapter.invoke(activity, "func_logPayFinish", payParams, null);

        SsjjFNParams order = event("create_order", "u1001", "{}");
        order.put("orderId", "order-1");
        sdk.notifyFNEvent(order);

        adapter.logCreateRole("s1", "r1", "hero", "1");
        adapter.logRoleLevel("2", "warrior");
        adapter.onStart();
        adapter.onResume();
        adapter.onPause();
        adapter.onStop();
        adapter.onRestart();
        adapter.onDestroy();
        adapter.logout(activity);
        adapter.exit(null);
        // Without this wait the JVM could exit before the background posts finish.
        Thread.sleep(1000); // the plug-in posts its events in the background
    }
}
