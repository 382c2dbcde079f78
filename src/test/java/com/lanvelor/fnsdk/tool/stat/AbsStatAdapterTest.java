/*
 * Builds an adapter over a PrintStat that records each call, drives it through init, SDK event
 * notifications and invoke, and checks both the calls that reach the platform and the plug-in's
 * own events read back from the fnsdk log tag. setUp resets every AbsFNToolConfig field and
 * empties StatMgr, since both are static and would otherwise carry over from one test to the next.
 */
package com.lanvelor.fnsdk.tool.stat;

import static com.lanvelor.fnsdk.tool.stat.StatExample.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.tool.stat.StatExample.PrintStat;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Each use of the plug-in, driven as the game SDK drives it. */
@RunWith(RobolectricTestRunner.class)
public class AbsStatAdapterTest {

    /**
     * initConfig changes nothing, so each test sets its switches itself, while setStatAdapter
     * hands in the recording stat.
     */
    static class TestAdapter extends AbsStatAdapter {
        final PrintStat stat;

        TestAdapter(PrintStat stat) {
            this.stat = stat;
        }

        @Override
        protected void initConfig() {
        }

        @Override
        public void setStatAdapter() {
            setStat(stat);
        }
    }

    /**
     * Throws from init, so the adapter's start fails and StatMgr stays not initialised.
     */
    static class FailingStat extends PrintStat {
        @Override
        public void init(Activity activity) {
            throw new IllegalStateException("no platform");
        }
    }

    /** Holds each task until runAll and keeps its delay. */
    static class HoldTimer extends Timer {
        final List<TimerTask> tasks = new ArrayList<TimerTask>();
        long delay = -1;

        /**
         * Keeps only the last delay, which savedPayIsPostedAfterReactivation checks against its
         * allowed window.
         */
        @Override
        public void schedule(TimerTask task, long delay) {
            this.delay = delay;
            tasks.add(task);
        }

        /**
         * Runs the held tasks on the test thread in the order they were scheduled.
         */
        void runAll() {
            for (TimerTask task : tasks) {
                task.run();
            }
        }
    }

    private Activity activity;
    private PrintStat stat;
    private TestAdapter adapter;

    /**
     * setInitOk(false) is needed because setStat(null) alone leaves the flag as a previous test
     * left it.
     */
    @Before
    public void setUp() {
        AbsFNToolConfig.openPluginRate = 100;
        AbsFNToolConfig.isLogRegAuto = AbsFNToolConfig.isLogLoginAuto = AbsFNToolConfig.isLogPayAuto = false;
        AbsFNToolConfig.useCreateRoleReplaceRegister = AbsFNToolConfig.isReOpenActivePlugin = false;
        AbsFNToolConfig.isLogPayJustFirstDay = AbsFNToolConfig.isLogPayJustOenCount = false;
        AbsFNToolConfig.isRegOnlyOnce = false;
        AbsFNToolConfig.upPayByPrice = AbsFNToolConfig.upPayByHours = AbsFNToolConfig.regLevel = 0;
        AbsFNToolConfig.logUrl = "";
        StatMgr.getInstance().setStat(null);
        StatMgr.getInstance().setInitOk(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        stat = new PrintStat();
        adapter = new TestAdapter(stat);
    }

    private void init() {
        adapter.init(activity, null);
    }

    /**
     * Clears the recorded calls so that assertions list only what follows login; the login's own
     * events stay in the log.
     */
    private void loggedIn(String uid) {
        init();
        adapter.logLoginFinish(uid);
        stat.calls.clear();
    }

    private static void sdk(SsjjFNParams event) {
        SsjjFNSDK.getInstance().notifyFNEvent(event);
    }

    /** The values of the plug-in's own events of one name, as LogUtil received them. */
    private static List<String> events(String event) {
        List<String> values = new ArrayList<String>();
        // Picks the plug-in's lines out of the fnsdk tag, for example "yd_event reg:
        // ret:succ|uid:u1|err:" gives "ret:succ|uid:u1|err:".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fnsdk")) {
            if (item.msg.startsWith("yd_event " + event + ": ")) {
                values.add(item.msg.substring(("yd_event " + event + ": ").length()));
            }
        }
        return values;
    }

    private static String lastEvent(String event) {
        List<String> values = events(event);
        // Throws IndexOutOfBoundsException when no event of that name was logged, which fails the
        // test.
        return values.get(values.size() - 1);
    }

    /**
     * Generic, so the same filler serves a HashMap, an SsjjFNParams or an FNParam, as
     * invokePayPostsEachProductForm needs.
     */
    private static <M extends Map<String, String>> M product(M map, String price) {
        map.put("productId", "p1");
        map.put("productName", "gem");
        map.put("productCount", "1");
        map.put("price", price);
        return map;
    }

    private static String productJson(String price) {
        return new JSONObject(product(new HashMap<String, String>(), price)).toString();
    }

    /**
     * Strings go in with put and other objects with putObj, which covers both the JSON and the
     * object forms of the product.
     */
    private boolean pay(Object product) {
        SsjjFNParams params = new SsjjFNParams();
        if (product instanceof String) {
            params.put("param_pay_productinfo", (String) product);
        } else {
            params.putObj("param_pay_productinfo", product);
        }
        return adapter.invoke(activity, "func_logPayFinish", params, null);
    }

    private boolean invokeReg(String uid) {
        SsjjFNParams params = new SsjjFNParams();
        params.put("uid", uid);
        return adapter.invoke(activity, "func_logRegFinish", params, null);
    }

    /**
     * Backdates the stored first login so that the hour-based pay rules can be reached; 3600000 ms
     * is one hour.
     */
    private void setFirstLoginHoursAgo(String uid, int hours) {
        PluginControl.getInstance().setStringSp(activity, "first_login_time_" + uid,
                String.valueOf(System.currentTimeMillis() - hours * 3600000L));
    }

    /**
     * Runs a local HTTP server on a free port as logUrl and checks the init event both in the log
     * and in the form body the server receives; the loop skips other bodies and gives up after a 5
     * s wait.
     */
    @Test
    public void initPostsInitEventToLogServer() throws Exception {
        final BlockingQueue<String> posted = new LinkedBlockingQueue<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posted.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        AbsFNToolConfig.logUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
        try {
            init();
            assertEquals(List.of("init"), stat.calls);
            assertTrue(StatMgr.getInstance().isInit());
            String value = lastEvent("init");
            // Only the client time varies, so it is matched as any run of digits.
            assertTrue(value, value.matches("ret:succ\\|stat:PrintStat\\|build_time:not_found\\|client_time:\\d+"));
            String body;
            do {
                body = posted.poll(5, TimeUnit.SECONDS);
            } while (body != null && !body.startsWith("event=init"));
            assertTrue(body, body.startsWith("event=init&value=" + value + "&time="));
        } finally {
            server.stop(0);
        }
    }

    /**
     * The platform's exception message becomes the err part, and isInit stays false.
     */
    @Test
    public void initFailureIsLogged() {
        adapter = new TestAdapter(new FailingStat());
        init();
        assertFalse(StatMgr.getInstance().isInit());
        assertEquals("ret:fail|stat:FailingStat|build_time:not_found|err:no platform", lastEvent("init"));
    }

    /**
     * A rate of 0 cancels init (ret:cel, no platform call). The stored draw is then reused to show
     * that the cut-off is strict, since a rate equal to the draw is off and one above it is on.
     * Finally active_sdk=1 turns the plug-in on despite the 0 rate.
     */
    @Test
    public void pluginSwitchFollowsRateAndActiveSdk() {
        AbsFNToolConfig.openPluginRate = 0;
        init();
        assertFalse(StatMgr.getInstance().isInit());
        assertEquals(List.of(), stat.calls);
        assertEquals("ret:cel|stat:null|build_time:not_found|rt:0|err:rt_cel", lastEvent("init"));

        int draw = Integer.parseInt(PluginControl.getInstance().getStringSp(activity, "open_plugin_rand", ""));
        AbsFNToolConfig.openPluginRate = draw;
        assertFalse(PluginControl.getInstance().isOpenSdk(activity));
        AbsFNToolConfig.openPluginRate = draw + 1;
        assertTrue(PluginControl.getInstance().isOpenSdk(activity));

        AbsFNToolConfig.openPluginRate = 0;
        PluginControl.getInstance().setStringSp(activity, "active_sdk", "1");
        init();
        assertTrue(StatMgr.getInstance().isInit());
    }

    @Test
    public void isSurportFuncTakesRegAndPayOnly() {
        assertTrue(adapter.isSurportFunc("func_logRegFinish"));
        assertTrue(adapter.isSurportFunc("func_logPayFinish"));
        assertFalse(adapter.isSurportFunc("func_logout"));
    }

    /**
     * The uid is taken from the event when it is set; when the event's uid is "0", it comes from a
     * uid inside eventData; when the data is not JSON or is null, it falls back to the last
     * logged-in uid.
     */
    @Test
    public void sdkLoginEventPostsLoginWithUidFallback() {
        AbsFNToolConfig.isLogLoginAuto = true;
        loggedIn("u3");
        sdk(event("login", "u1", "{}"));
        sdk(event("login", "0", "{\"uid\":\"u2\"}"));
        sdk(event("login", "", "not json"));
        sdk(event("login", "", null));
        assertEquals(List.of("login u1", "login u2", "login u3", "login u3"), stat.calls);
    }

    /**
     * The second reg for u1 posts nothing and logs no event because the uid is already marked.
     * With isRegOnlyOnce on, u2 is refused since a uid has already registered on this device, and
     * switching it off lets u3 through.
     */
    @Test
    public void sdkRegEventPostsRegOncePerUidAndDevice() {
        AbsFNToolConfig.isLogRegAuto = true;
        init();
        sdk(event("reg", "u1", "{}"));
        sdk(event("reg", "u1", "{}"));
        assertEquals(List.of("ret:succ|uid:u1|err:"), events("reg"));
        AbsFNToolConfig.isRegOnlyOnce = true;
        sdk(event("reg", "u2", "{}"));
        AbsFNToolConfig.isRegOnlyOnce = false;
        sdk(event("reg", "u3", "{}"));
        assertEquals(List.of("init", "reg u1", "reg u3"), stat.calls);
    }

    /**
     * After a failed init, an SDK reg logs init_fail, invoke logs sdk_not_init, and the role and
     * level calls reach no platform at all; the logged uid is 0 even though the event carried u1.
     */
    @Test
    public void notInitialisedRefusesRegAndPay() {
        AbsFNToolConfig.isLogRegAuto = true;
        adapter = new TestAdapter(new FailingStat());
        init();
        sdk(event("reg", "u1", "{}"));
        assertFalse(invokeReg("u1"));
        assertFalse(pay(productJson("6")));
        adapter.logCreateRole("s1", "r1", "hero", "1");
        adapter.logRoleLevel("2", "mage");
        assertEquals(List.of("ret:fail|uid:0|err:init_fail", "ret:fail|uid:0|err:sdk_not_init"), events("reg"));
        assertEquals(List.of("ret:fail|uid:0|price:0|product:|err:sdk_not_init"), events("pay"));
        assertEquals(List.of(), adapter.stat.calls);
    }

    /**
     * With regLevel 3, the reg event only marks u1; the level-3 report posts the reg just ahead of
     * its level call, and later levels, including those after the u2 login, post no second reg.
     */
    @Test
    public void deferredRegIsPostedAtRegLevel() {
        AbsFNToolConfig.isLogRegAuto = true;
        AbsFNToolConfig.regLevel = 3;
        loggedIn("u1");
        sdk(event("reg", "u1", "{}"));
        adapter.logRoleLevel("2", "mage");
        adapter.logRoleLevel("3", "mage");
        adapter.logRoleLevel("4", "mage");
        adapter.logLoginFinish("u2");
        adapter.logRoleLevel("5", "mage");
        assertEquals(List.of("level 2", "reg u1", "level 3", "level 4", "login u2", "level 5"), stat.calls);
    }

    /**
     * With isLogPayAuto on, the pay comes from the SDK event, and a direct invoke is refused with
     * err isLogPayAuto_true, which leaves a single pay call.
     */
    @Test
    public void sdkPayEventPostsPay() {
        AbsFNToolConfig.isLogPayAuto = true;
        loggedIn("u1");
        sdk(event("pay", "u1", productJson("6")));
        assertFalse(pay(productJson("6")));
        assertEquals(List.of("pay p1 gem 1 6"), stat.calls);
        assertEquals("ret:fail|uid:u1|price:0|product:|err:isLogPayAuto_true", lastEvent("pay"));
    }

    /**
     * FLAG_DEBUGGABLE is set before init so that DebugUtils shows the toast. Each product form
     * (SsjjFNProduct, SsjjFNParams, FNParam and a JSON string) posts the same pay, and the
     * posted-pay counter reaches 4.
     */
    @Test
    public void invokePayPostsEachProductForm() {
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        loggedIn("u1");
        SsjjFNProduct product = new SsjjFNProduct();
        product.fromJson(productJson("6"));
        assertTrue(pay(product));
        assertTrue(pay(product(new SsjjFNParams(), "6")));
        assertTrue(pay(product(new FNParam(), "6")));
        assertTrue(pay(productJson("6")));
        assertEquals(List.of("pay p1 gem 1 6", "pay p1 gem 1 6", "pay p1 gem 1 6", "pay p1 gem 1 6"),
                stat.calls);
        assertEquals(4, CacheUtils.getPostPayTime("u1", activity));
        assertEquals("ret:succ|uid:u1|price:6|product:gem|err:", lastEvent("pay"));
        assertEquals("pay posted: gem x1 (p1)", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Null params, a missing product key and unreadable JSON each fail with their own err and make
     * no platform call.
     */
    @Test
    public void invokePayRefusesMissingOrUnreadableProduct() {
        loggedIn("u1");
        assertFalse(adapter.invoke(activity, "func_logPayFinish", null, null));
        assertFalse(adapter.invoke(activity, "func_logPayFinish", new SsjjFNParams(), null));
        assertFalse(pay("not json"));
        assertEquals(List.of("ret:fail|uid:u1|price:0|product:|err:params_is_null",
                "ret:fail|uid:u1|price:0|product:|err:productinfo_is_null",
                "ret:fail|uid:u1|price:0|product:|err:Product_is_null"), events("pay"));
        assertEquals(List.of(), stat.calls);
    }

    /**
     * The price must be above upPayByPrice. 6 is refused by config, "6.00" logs price 0 with
     * price_or_count_err, and 7 posts. With isLogPayJustOenCount on, 8 is refused because one pay
     * has already been posted.
     */
    @Test
    public void payRulesByPriceAndCount() {
        loggedIn("u1");
        AbsFNToolConfig.upPayByPrice = 6;
        pay(productJson("6"));
        pay(productJson("6.00"));
        pay(productJson("7"));
        AbsFNToolConfig.isLogPayJustOenCount = true;
        pay(productJson("8"));
        assertEquals(List.of("pay p1 gem 1 7"), stat.calls);
        assertEquals(List.of("ret:fail|uid:u1|price:6|product:gem|err:config_no_post_pay_event",
                "ret:fail|uid:u1|price:0|product:gem|err:price_or_count_err",
                "ret:succ|uid:u1|price:7|product:gem|err:",
                "ret:fail|uid:u1|price:8|product:gem|err:config_no_post_pay_event"), events("pay"));
    }

    /**
     * isLogPayJustFirstDay lets 6 through right after the first login but refuses 7 once that
     * login is 25 hours back. With upPayByHours 2, 8 is refused for the same reason, and moving
     * the first login to 1 hour ago lets 9 through.
     */
    @Test
    public void payRulesByFirstLoginTime() {
        loggedIn("u1");
        AbsFNToolConfig.isLogPayJustFirstDay = true;
        pay(productJson("6"));
        setFirstLoginHoursAgo("u1", 25);
        pay(productJson("7"));
        AbsFNToolConfig.isLogPayJustFirstDay = false;
        AbsFNToolConfig.upPayByHours = 2;
        pay(productJson("8"));
        setFirstLoginHoursAgo("u1", 1);
        pay(productJson("9"));
        assertEquals(List.of("pay p1 gem 1 6", "pay p1 gem 1 9"), stat.calls);
    }

    /**
     * invoke posts a reg only while isLogRegAuto is off; with it on, the call still returns true
     * but posts nothing, and func_logout returns false.
     */
    @Test
    public void invokeRegPostsRegWhenAutoRegIsOff() {
        init();
        assertTrue(invokeReg("u1"));
        AbsFNToolConfig.isLogRegAuto = true;
        assertTrue(invokeReg("u2"));
        assertFalse(adapter.invoke(activity, "func_logout", new SsjjFNParams(), null));
        assertEquals(List.of("init", "reg u1"), stat.calls);
    }

    /**
     * In the first run the plug-in is off while isReOpenActivePlugin is on, so pays are refused
     * but kept, and active_sdk is set. In the second run init succeeds through active_sdk, and
     * after two logins the held repost sends each saved pay once, then clears the saved list. The
     * delay must fall between 3 and 20 minutes.
     */
    @Test
    public void savedPayIsPostedAfterReactivation() throws Exception {
        AbsFNToolConfig.openPluginRate = 0;
        AbsFNToolConfig.isReOpenActivePlugin = true;
        init();
        assertFalse(pay(productJson("6")));
        assertFalse(pay(productJson("12")));
        assertEquals("1", PluginControl.getInstance().getStringSp(activity, "active_sdk", ""));

        PrintStat next = new PrintStat();
        adapter = new TestAdapter(next);
        init();
        HoldTimer timer = new HoldTimer();
        // mTimer is swapped after init and before login, so the repost task lands in HoldTimer and
        // does not wait minutes.
        Field field = AbsStatAdapter.class.getDeclaredField("mTimer");
        field.setAccessible(true);
        field.set(adapter, timer);
        adapter.logLoginFinish("u1");
        adapter.logLoginFinish("u1");
        timer.runAll();
        assertEquals(List.of("init", "reg u1", "login u1", "login u1", "pay p1 gem 1 6", "pay p1 gem 1 12"),
                next.calls);
        assertTrue(timer.delay >= 180000 && timer.delay < 1200000);
        assertEquals("", PluginControl.getInstance().getStringSp(activity, "save_need_repost_pay_log", ""));
    }

    /**
     * A second login leaves the stored first login time unchanged; the 5 ms sleep makes a rewrite
     * detectable.
     */
    @Test
    public void logLoginFinishKeepsFirstLoginTimeAndPostsLogin() throws Exception {
        loggedIn("u1");
        long first = CacheUtils.getFirstLoginTime("u1", activity);
        assertTrue(first > 0);
        Thread.sleep(5);
        adapter.logLoginFinish("u1");
        assertEquals(first, CacheUtils.getFirstLoginTime("u1", activity));
        assertEquals(List.of("login u1"), stat.calls);
    }

    @Test
    public void sdkCreateOrderEventLogsOrder() {
        loggedIn("u1");
        SsjjFNParams order = event("create_order", "u1", "{}");
        order.put("orderId", "o1");
        sdk(order);
        assertEquals(List.of("orderId:o1|uid:u1|stat:PrintStat"), events("order"));
    }

    /**
     * With useCreateRoleReplaceRegister on, the SDK reg event posts nothing, and logCreateRole
     * posts the reg for u1 just before the role.
     */
    @Test
    public void logCreateRolePostsRegInsteadOfRegEvent() {
        AbsFNToolConfig.isLogRegAuto = true;
        AbsFNToolConfig.useCreateRoleReplaceRegister = true;
        loggedIn("u1");
        sdk(event("reg", "u1", "{}"));
        adapter.logCreateRole("s1", "r1", "hero", "1");
        assertEquals(List.of("reg u1", "role s1 r1 hero 1"), stat.calls);
    }

    /**
     * A level that is not a number reaches the platform as 1, while the logged event keeps the raw
     * "x".
     */
    @Test
    public void logRoleLevelPostsLevel() {
        loggedIn("u1");
        adapter.logRoleLevel("5", "mage");
        adapter.logRoleLevel("x", "mage");
        assertEquals(List.of("level 5", "level 1"), stat.calls);
        assertEquals(List.of("ret:succ|uid:u1|level:5", "ret:succ|uid:u1|level:x"), events("level"));
    }

    /**
     * Each lifecycle hook passes through in order, exit leads to release, and isInit is false
     * afterwards.
     */
    @Test
    public void lifecycleLogoutAndExitReachStat() {
        init();
        adapter.onResume();
        adapter.onPause();
        adapter.onRestart();
        adapter.onStart();
        adapter.onStop();
        adapter.onDestroy();
        adapter.logout(activity);
        adapter.exit(null);
        assertEquals(List.of("init", "onResume", "onPause", "onRestart", "onStart", "onStop", "onDestroy",
                "logout", "release"), stat.calls);
        assertFalse(StatMgr.getInstance().isInit());
    }
}
