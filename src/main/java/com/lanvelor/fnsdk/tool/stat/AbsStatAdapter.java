/*
 * Reports game-account and payment events to a statistics backend held by the StatMgr singleton,
 * gating what gets sent with the AbsFNToolConfig flags. init runs the setup on the UI thread: it
 * checks PluginControl, registers a listener for the host's reg, login, pay and create_order
 * events, initializes StatMgr and logs the outcome through EventLogCenter. Automatic events from
 * that listener and manual calls through invoke, logLoginFinish, logCreateRole and logRoleLevel
 * all end in the same post helpers. When StatMgr is not initialized, logPayFinish products can be
 * saved to shared preferences and replayed on a random timer after a later login. mUid, mActivity
 * and mTimer are the shared state: init must come first to set mActivity, and logLoginFinish sets
 * the uid that later checks and cache lookups use.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.lib.sdk.FNParam;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply initConfig, which init runs first, and setStatAdapter, which runs on the UI
 * thread only when PluginControl reports the plugin as open. setStat is the hook for handing an
 * AbsStat to StatMgr.
 */
public abstract class AbsStatAdapter extends SsjjFNAdapter {

    /**
     * These names are joined with "|" for the listener registration and compared
     * case-insensitively against the eventName of each callback.
     */
    private static final String FN_EVENT_REG = "reg";
    private static final String FN_EVENT_LOGIN = "login";
    private static final String FN_EVENT_CREATE_ORDER = "create_order";
    private static final String FN_EVENT_PAY = "pay";

    /**
     * These are the only function names this adapter reports as supported and acts on in invoke,
     * which compares them case-insensitively.
     */
    private static final String FUNC_logRegFinish = "func_logRegFinish";
    private static final String FUNC_logPayFinish = "func_logPayFinish";

    /**
     * Key under which logPayFinish callers pass the product; it is read with getObj first and then
     * with get.
     */
    private static final String PARAM_productInfo = "param_pay_productinfo";

    /**
     * Limit handed to isNeedPostCurPayTime: with 1, once CacheUtils has counted one successful pay
     * post for the uid, later pays are dropped while isLogPayJustOenCount is set.
     */
    private static final int PURCHASE_MAX_COUNT = 1;

    /**
     * Stays "0" until logLoginFinish stores a uid; used in failure logs, cache lookups and as the
     * fallback uid for login events.
     */
    private String mUid = "0";
    private Activity mActivity;
    /**
     * Created lazily by rePostPayEvent and reused across logins; exit cancels it and clears the
     * reference.
     */
    private Timer mTimer;

    /**
     * savePayLogs is rebuilt from the stored string before each append, so it holds the entries
     * from earlier calls as well.
     */
    private JSONArray savePayLogs;
    private JSONArray saveRegLogs;

    protected abstract void initConfig();

    public abstract void setStatAdapter();

    protected void setStat(AbsStat stat) {
        StatMgr.getInstance().setStat(stat);
    }

    @Override
    public boolean isSurportFunc(String funcName) {
        return isIn(funcName, FUNC_logRegFinish, FUNC_logPayFinish);
    }

    @Override
    public void init(final Activity activity, SsjjFNInitListener listener) {
        // Runs before the server-time request and before any UI-thread setup.
        initConfig();

        this.mActivity = activity;
        DebugUtils.init(activity);

        // Starts a server-time request with no callback; postPayEvent later reads the no-argument
        // getServerTime for its time-based gates.
        FNHttpUtils.getServerTime(mActivity, null);

        // init returns before this runs, so a call arriving just afterwards may still find StatMgr
        // not initialized. The init listener is not called anywhere in this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                if (PluginControl.getInstance().isOpenSdk(activity)) {
                    setStatAdapter();
                    long start = System.currentTimeMillis();
                    // The event listener is registered before StatMgr is initialized, so each
                    // callback branch checks isInit itself.
                    registerSdkEventListener(activity);
                    String value = "";
                    try {
                        initPlugin(activity);
                        // The result is read from StatMgr.isInit after init rather than from a
                        // return value. Both outcomes log an "init" event carrying ext data, the
                        // build id and the client time.
                        if (StatMgr.getInstance().isInit()) {
                            value = EventLogCenter.getEventValue("ret:succ", StatMgr.getInstance()
                                    .getExtData(), getBuildTime(mActivity),
                                    "client_time:" + FNHttpUtils.getClientTime());
                            EventLogCenter.logYdEvent(activity, "init", value);
                        } else {
                            value = EventLogCenter.getEventValue("ret:fail", StatMgr.getInstance()
                                    .getExtData(), getBuildTime(mActivity),
                                    "client_time:" + FNHttpUtils.getClientTime());
                            EventLogCenter.logYdEvent(activity, "init", value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StatMgr.getInstance().setInitOk(false);
                        value = EventLogCenter.getEventValue("ret:fail", StatMgr.getInstance()
                                .getExtData(), getBuildTime(mActivity), "err:" + e.getMessage());
                        EventLogCenter.logYdEvent(mActivity, "init", value);
                    }
                    long end = System.currentTimeMillis();
                    LogUtil.i("initPlugin -> " + (end - start) + "ms");
                } else {
                    // With the plugin closed, the init flag is forced off and a "ret:cel" event
                    // records the configured open rate.
                    StatMgr.getInstance().setInitOk(false);
                    LogUtil.e("未启用插件，关闭插件所有功能...");
                    String value = EventLogCenter.getEventValue("ret:cel", StatMgr.getInstance()
                            .getExtData(), getBuildTime(mActivity), ("rt:" + AbsFNToolConfig.openPluginRate),
                            "err:rt_cel");
                    EventLogCenter.logYdEvent(mActivity, "init", value);
                }
            }
        });
    }

    /**
     * Reads the build id from application meta-data. Example: a value of "42" gives
     * "build_time:42". A missing key, or a missing meta-data bundle (whose NullPointerException is
     * caught), gives "build_time:not_found".
     */
    private String getBuildTime(Context ctx) {
        String fnBuild = "";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            fnBuild = applicationInfo.metaData.getString("com.lanvelor.fnsdk.FNBUILDID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(fnBuild)) {
            fnBuild = "build_time:not_found";
        } else {
            fnBuild = "build_time:" + fnBuild;
        }

        return fnBuild;
    }

    private void initPlugin(Activity activity) {
        StatMgr.getInstance().init(activity);
    }

    private void registerSdkEventListener(final Activity activity) {
        SsjjFNParams params = new SsjjFNParams();
        // Produces "reg|login|pay|create_order".
        params.put("eventName", FN_EVENT_REG + "|" + FN_EVENT_LOGIN + "|" + FN_EVENT_PAY + "|"
                + FN_EVENT_CREATE_ORDER);
        SsjjFNSDK.getInstance().invoke(activity, "addFNEventListener", params,
                new SsjjFNListener() {
                    @Override
                    public void onCallback(int ret, String msg, SsjjFNParams params) {
                        // The callback's ret and msg are ignored; only the entries in params
                        // decide what happens.
                        String eventName = params.get("eventName");
                        String eventState = params.get("eventState");

                        String eventData = params.get("eventData");
                        String orderId = params.get("orderId");

                        LogUtil.i("receive event=" + eventName + ", state=" + eventState + ", data="
                                + eventData + ", orderId=" + orderId);

                        // A reg is handled here only when auto-reg is on and the state is "1".
                        // With useCreateRoleReplaceRegister set, reg goes through logCreateRole
                        // instead. A failure before init is logged with mUid, not the callback
                        // uid.
                        if (AbsFNToolConfig.isLogRegAuto && FN_EVENT_REG.equalsIgnoreCase(eventName)
                                && "1".equalsIgnoreCase(eventState)) {
                            if (!AbsFNToolConfig.useCreateRoleReplaceRegister) {
                                String uid = params.get("uid");
                                if (!StatMgr.getInstance().isInit()) {
                                    EventLogCenter.logYdRegEvent(mActivity, false, mUid, "init_fail");
                                    return;
                                }
                                postRegEvent(uid);
                            }
                        } else if (AbsFNToolConfig.isLogLoginAuto
                                && FN_EVENT_LOGIN.equalsIgnoreCase(eventName)
                                && "1".equalsIgnoreCase(eventState)) {
                            String uid = params.get("uid");

                            // uid 为空时从 eventData 中取，仍取不到则用当前 uid
                            if (TextUtils.isEmpty(uid) || "0".equalsIgnoreCase(uid)) {
                                try {
                                    JSONObject obj = new JSONObject(eventData);
                                    uid = obj.optString("uid");
                                } catch (Exception e) {
                                }
                                if (TextUtils.isEmpty(uid) || "0".equalsIgnoreCase(uid)) {
                                    uid = mUid;
                                }
                            }
                            // Unlike the reg branch, a login seen before init is dropped without a
                            // failure log.
                            if (!StatMgr.getInstance().isInit()) {
                                return;
                            }
                            postLoginEvent(activity, uid);
                        } else if (AbsFNToolConfig.isLogPayAuto
                                && FN_EVENT_PAY.equalsIgnoreCase(eventName)
                                && "1".equalsIgnoreCase(eventState)) {
                            // Fields are read with optString, so a missing field becomes "".
                            // postPayEvent then fails to parse it and logs price_or_count_err.
                            try {
                                JSONObject obj = new JSONObject(eventData);
                                String productName = obj.optString("productName");
                                String productId = obj.optString("productId");
                                String productCount = obj.optString("productCount");
                                String price = obj.optString("price");

                                postPayEvent(productId, productName, productCount, price);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (FN_EVENT_CREATE_ORDER.equalsIgnoreCase(eventName)
                                && "1".equalsIgnoreCase(eventState)) {
                            String value = EventLogCenter.getEventValue("orderId:" + orderId,
                                    "uid:" + mUid, StatMgr.getInstance().getExtData());
                            EventLogCenter.logYdEvent(mActivity, "order", value);
                        }

                    }
                });
    }

    /**
     * Acts only when isReOpenActivePlugin is on and the event is a successful auto reg. It appends
     * {"uid": uid} to saveRegLogs and writes the whole array to shared preferences.
     */
    private void checkIsNeedSaveEvent(final SsjjFNParams params) {
        if (!AbsFNToolConfig.isReOpenActivePlugin) {
            return;
        }

        String eventName = params.get("eventName");
        String eventState = params.get("eventState");

        if (AbsFNToolConfig.isLogRegAuto && FN_EVENT_REG.equalsIgnoreCase(eventName)
                && "1".equalsIgnoreCase(eventState)) {

            String uid = params.get("uid");
            if (saveRegLogs == null) {
                saveRegLogs = new JSONArray();
            }
            JSONObject object = new JSONObject();
            try {
                object.put("uid", uid);
                saveRegLogs.put(object);
                PluginControl.getInstance().setStringSp(mActivity, "save_need_repost_pay_log",
                        saveRegLogs.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean invoke(Activity activity, String funcName, SsjjFNParams params,
                          SsjjFNListener listener) {
        // Logged for every logPayFinish call before any check, including calls made before init.
        if (FUNC_logPayFinish.equalsIgnoreCase(funcName)) {
            EventLogCenter.logYdEvent(mActivity, "log_pay_finish", "");
        }
        // Before init, a pay call may be queued for replay by checkIsNeedReActive. Both supported
        // names log "sdk_not_init", and every name returns false.
        if (!StatMgr.getInstance().isInit()) {
            checkIsNeedReActive(activity, funcName, params);
            if (FUNC_logRegFinish.equalsIgnoreCase(funcName)) {
                EventLogCenter.logYdRegEvent(mActivity, false, mUid, "sdk_not_init");
                return false;
            } else if (FUNC_logPayFinish.equalsIgnoreCase(funcName)) {

                EventLogCenter.logYdPurchase(mActivity, false, 0, "", mUid, "sdk_not_init");
                return false;
            }
            return false;
        }
        // Returns true even when auto-reg makes this call skip posting, because the listener path
        // handles reg in that mode.
        if (FUNC_logRegFinish.equalsIgnoreCase(funcName)) {
            if (!AbsFNToolConfig.isLogRegAuto) {
                String uid = params.get("uid");
                postRegEvent(uid);
            }
            return true;
        } else if (FUNC_logPayFinish.equalsIgnoreCase(funcName)) {
            if (params == null) {
                LogUtil.e("param_pay_productinfo params is null");
                EventLogCenter.logYdPurchase(mActivity, false, 0, "", mUid, "params_is_null");
                return false;
            }
            LogUtil.i(params.toJson());
            // A manual pay is reported only when auto-pay is off. Otherwise it is logged as
            // rejected with the reason "isLogPayAuto_true".
            if (!AbsFNToolConfig.isLogPayAuto) {
                // 获取产品信息，先用 getObj 取
                Object objProduct = params.getObj(PARAM_productInfo);
                if (objProduct == null) {// 再用 get 取
                    objProduct = params.get(PARAM_productInfo);
                }

                LogUtil.i(PARAM_productInfo + ": " + objProduct);
                if (objProduct == null) {
                    LogUtil.e("Not found param_pay_productinfo, params=" + params);
                    EventLogCenter.logYdPurchase(mActivity, false, 0, "", mUid, "productinfo_is_null");
                    return false;
                }

                // Four shapes are accepted: a product, SsjjFNParams, FNParam, or a JSON string.
                // Any other type, or a string that is not valid JSON, leaves product null and
                // leads to "Product_is_null".
                SsjjFNProduct product = null;
                if (objProduct instanceof SsjjFNProduct) {
                    product = (SsjjFNProduct) objProduct;
                } else if (objProduct instanceof SsjjFNParams) {
                    product = new SsjjFNProduct();
                    String json = ((SsjjFNParams) objProduct).toJson();
                    product.fromJson(json);
                } else if (objProduct instanceof FNParam) {
                    product = new SsjjFNProduct();
                    String json = ((FNParam) objProduct).toJson();
                    product.fromJson(json);
                } else if (objProduct instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) objProduct);
                        product = new SsjjFNProduct();
                        product.fromJson(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (product != null) {
                    // Returns true once the product is handed on, even if postPayEvent's gates
                    // then drop it.
                    postPayEvent(product.productId, product.productName, product.productCount, product.price);
                    return true;
                } else {
                    LogUtil.e("Product is null. Not found param_pay_productinfo, params=" + params);
                    EventLogCenter.logYdPurchase(mActivity, false, 0, "", mUid, "Product_is_null");
                    return false;
                }
            } else {
                EventLogCenter.logYdPurchase(mActivity, false, 0, "", mUid, "isLogPayAuto_" + AbsFNToolConfig.isLogPayAuto);
                return false;
            }
        }
        return false;
    }

    /**
     * Runs only when isReOpenActivePlugin is on, for logPayFinish with non-null params. It
     * converts the product the same way invoke does and appends it to the stored list. Example: an
     * empty stored value becomes a one-entry array, and the next call appends a second entry.
     */
    private void checkIsNeedReActive(Activity activity, String funcName, SsjjFNParams params) {
        if (!AbsFNToolConfig.isReOpenActivePlugin) {
            return;
        }
        if (FUNC_logPayFinish.equalsIgnoreCase(funcName) && params != null) {
            // 获取产品信息
            LogUtil.i(params.toJson());
            Object objProduct = params.getObj(PARAM_productInfo);
            if (objProduct == null) {
                objProduct = params.get(PARAM_productInfo);
            }

            SsjjFNProduct product = null;
            if (objProduct == null) {
                return;
            }
            if (objProduct instanceof SsjjFNProduct) {
                product = (SsjjFNProduct) objProduct;
            } else if (objProduct instanceof SsjjFNParams) {
                product = new SsjjFNProduct();
                String json = ((SsjjFNParams) objProduct).toJson();
                product.fromJson(json);
            } else if (objProduct instanceof FNParam) {
                product = new SsjjFNProduct();
                String json = ((FNParam) objProduct).toJson();
                product.fromJson(json);
            } else if (objProduct instanceof String) {
                try {
                    JSONObject jsonObject = new JSONObject((String) objProduct);
                    product = new SsjjFNProduct();
                    product.fromJson(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (product == null) {
                return;
            }
            // The "active_sdk" flag is written only while the plugin is closed; the pay entry is
            // saved in either case.
            if (!PluginControl.getInstance().isOpenSdk(activity)) {
                LogUtil.i("重新激活插件");
                PluginControl.getInstance().setStringSp(activity, "active_sdk", "1");
            }
            JSONObject object = new JSONObject();
            try {
                String saved = PluginControl.getInstance().getStringSp(mActivity,
                        "save_need_repost_pay_log", "");
                savePayLogs = TextUtils.isEmpty(saved) ? new JSONArray() : new JSONArray(saved);
                object.put("productId", product.productId);
                object.put("productName", product.productName);
                object.put("price", product.price);
                object.put("productCount", product.productCount);
                // The entry is added to the stored array, which a replay clears.
                savePayLogs.put(object);
                PluginControl.getInstance().setStringSp(mActivity, "save_need_repost_pay_log",
                        savePayLogs.toString());
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only called from logLoginFinish after its own init check; the check here repeats that
     * condition.
     */
    private void rePostPayEvent(final Activity activity) {
        if (!StatMgr.getInstance().isInit()) {
            LogUtil.i("插件初始化失败，不重复上报");
            return;
        }
        String value = PluginControl.getInstance().getStringSp(mActivity,
                "save_need_repost_pay_log", "");
        LogUtil.i("保存的：" + value);
        if (TextUtils.isEmpty(value)) {
            LogUtil.i("没有需要重新上报的日志");
        } else {
            // Each login that finds saved entries schedules another task on the same timer.
            if (mTimer == null) {
                mTimer = new Timer();
            }
            try {
                // The saved entries are parsed now, and the task posts this snapshot rather than
                // re-reading the stored array.
                final JSONArray logs = new JSONArray(value);
                if (logs.length() > 0) {

                    // 先上报一次登录用户
                    postRegEvent(mUid);

                    // The random value r is in [0,1), so the delay is (int)(180 + r·1020) seconds
                    // in milliseconds, from 180000 to 1199000. Example: r = 0.5 gives 690 s, which
                    // is 690000 ms.
                    int delayTime = (int) ((Math.random() * (1200 - 180) + 180))
                            * 1000;

                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Nothing is left when a task of an earlier login posted and cleared
                            // the saved entries.
                            if (TextUtils.isEmpty(PluginControl.getInstance().getStringSp(mActivity,
                                    "save_need_repost_pay_log", ""))) {
                                return;
                            }
                            // 取出日志上报
                            JSONObject obj;
                            for (int i = 0; i < logs.length(); i++) {
                                try {
                                    // Each saved entry is posted. The stored value is then cleared
                                    // whether or not reading an entry succeeded.
                                    obj = logs.getJSONObject(i);
                                    // getString throws when a key is absent. A null product field
                                    // saved with JSONObject.put removes the key, so that entry is
                                    // skipped while the others are still posted.
                                    String productId = obj.getString("productId");
                                    String productName = obj.getString("productName");
                                    String productCount = obj.getString("productCount");
                                    String price = obj.getString("price");

                                    postPayEvent(productId, productName, productCount, price);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            PluginControl.getInstance().setStringSp(mActivity,
                                    "save_need_repost_pay_log", "");
                        }
                    }, delayTime);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void postPayEvent(String productId, String productName, String productCount,
                              String price) {
        // Server time drives the first-day and hours gates.
        long time = FNHttpUtils.getServerTime();
        LogUtil.i("post_pay_event");

        // Count and price must be whole numbers. Inputs such as "9.99", "" or null fail, are
        // logged with price 0, and return before any gate is checked.
        int count = 0;
        int p = 0;
        try {
            count = Integer.valueOf(productCount);
            p = Integer.valueOf(price);
        } catch (Exception e) {
            e.printStackTrace();

            EventLogCenter.logYdPurchase(mActivity, false, 0, productName, mUid, "price_or_count_err");

            return;
        }
        // The gates receive the raw price string; p is used only for logging.
        boolean isNeedPost = isNeedPostPayEvent(price, time);
        if (!isNeedPost) {
            LogUtil.i("==充值不上报==");
            EventLogCenter.logYdPurchase(mActivity, false, p, productName, mUid, "config_no_post_pay_event");
        } else {
            if (!StatMgr.getInstance().isInit()) {
                EventLogCenter.logYdPurchase(mActivity, false, p, productName, mUid, "init_fail");
            } else {
                try {
                    // 计费上报
                    StatMgr.getInstance().postPayEvent(productId, productName, productCount, price);
                    // The pay counter is bumped only after StatMgr accepts the post, and
                    // isNeedPostCurPayTime reads that counter. An exception from the post skips
                    // the bump.
                    CacheUtils.addPostTime(mUid, mActivity);

                    EventLogCenter.logYdPurchase(mActivity, true, p, productName, mUid, "");
                    // 提示用户付费上报了
                    DebugUtils.toastPurchaseDebugInfo(mActivity, count, productName, productId);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventLogCenter.logYdPurchase(mActivity, false, p, productName, mUid, e.getMessage());
                }
            }
        }
    }

    /**
     * Protected, so subclasses can override it. The gates run in order and the first false wins.
     * Example: price "6" with upPayByPrice "6" gives 6 <= 6, so the pay is not posted. Any
     * Throwable, such as a non-numeric upPayByPrice, is swallowed and the method returns true.
     */
    protected boolean isNeedPostPayEvent(String price, long time) {
        try {
            // 若isLogPayJustFirstDay为true，只上报首次登陆当天的充值
            if (!isNeedPostPurchaseByFirstDay(mActivity, time)) {
                return false;
            }
            // 若isLogPayJustOenCount为true，只上报前PURCHASE_MAX_COUNT次
            if (!isNeedPostCurPayTime(mActivity, PURCHASE_MAX_COUNT)) {
                return false;
            }

            // 只上报大于upPayByPrice的充值
            if (Integer.valueOf(price) <= Integer.valueOf(AbsFNToolConfig.upPayByPrice)) {
                LogUtil.i("不上报pay   price: " + price);
                return false;
            }

            // 若upPayByHours>0 则只上报此时间以内的充值，比如2，代表只上报登陆后两个小时内的充值
            if (!isNeedPostCurPayHours(time)) {
                return false;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean isNeedPostPurchaseByFirstDay(Context context, long time) {
        boolean isUp = true;
        if (AbsFNToolConfig.isLogPayJustFirstDay) {
            long firstTime = CacheUtils.getFirstLoginTime(mUid, context);
            LogUtil.i("首次登录时间：" + firstTime);
            // java.sql.Date is used here only as a java.util.Date for formatting.
            isUp = isFirstLoginDay(new Date(firstTime), time);
            LogUtil.i("是否是第一次登陆的日子:" + isUp);
        }
        return isUp;
    }

    private boolean isFirstLoginDay(Date loginTime, long currentLong) {
        Date currentTime = new Date(currentLong);

        LogUtil.i("day:" + currentLong);
        // Both times are formatted in the default time zone. Example: a first login at 23:30 and a
        // pay at 00:10 the next day give different strings, so the result is false even though
        // only 40 minutes have passed.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String dateString = formatter.format(currentTime);
        String loginTimeDay = formatter.format(loginTime);
        LogUtil.i("day:" + loginTimeDay + ",nowDay:" + dateString);
        if (loginTimeDay.equals(dateString)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isNeedPostCurPayTime(Context context, int maxCount) {
        boolean isNeed = true;
        if (AbsFNToolConfig.isLogPayJustOenCount) {
            int curTime = CacheUtils.getPostPayTime(mUid, context);
            LogUtil.i("已经上报的pay次数curTime:  " + curTime);
            // With maxCount 1, a stored count of 1 or more blocks the post.
            if (curTime >= maxCount) {

                isNeed = false;
            }
        }
        return isNeed;
    }

    private boolean isNeedPostCurPayHours(long now) {
        try {
            if (AbsFNToolConfig.upPayByHours > 0) {
                long firstTime = CacheUtils.getFirstLoginTime(mUid, mActivity);
                LogUtil.i("首次登录时间：" + firstTime);
                // Integer division truncates. Example with upPayByHours 2: after 119 minutes,
                // hours is 1 and 2 > 1 passes; after 120 minutes, hours is 2 and the pay is
                // dropped. A limit of 0 or less, or any exception, allows the post.
                long millis = now - firstTime;
                long seconds = millis / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;
                LogUtil.i("距离首次登录毫秒数目" + millis);
                LogUtil.i("距离首次登录小时数是：" + hours);
                if (AbsFNToolConfig.upPayByHours > hours) {

                    return true;
                }

                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Callers check init before calling. The uid is marked as registered before the post. When
     * isNeedPostRegNow is false it is still marked here, and logRoleLevel is where logRegEvent is
     * called in that mode.
     */
    private void postRegEvent(String uid) {

        if (AbsFNToolConfig.isRegOnlyOnce) {
            // This check takes no uid, unlike the per-uid getHasReg check below.
            if (CacheUtils.getHasRegOne(mActivity)) {
                LogUtil.i("已经上报了一次，不再上报");
                return;
            }
        }
        if (!EventLogCenter.getHasReg(mActivity, uid)) {
            LogUtil.i("post reg event:" + uid);
            EventLogCenter.setHasReg(mActivity, uid, true);
            if (EventLogCenter.isNeedPostRegNow()) {
                EventLogCenter.postRegNow(mActivity, uid);
            }

        } else {
            LogUtil.i("has already post reg event before:" + uid);
        }
    }

    private void postLoginEvent(Activity activity, String uid) {
        StatMgr.getInstance().postLoginEvent(activity, uid);
    }

    @Override
    public void exit(SsjjFNExitListener listener) {
        LogUtil.i("stat release");
        // Exit releases StatMgr and drops a pending replay, which the next login schedules again.
        // The exit listener is not called here.
        StatMgr.getInstance().release();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void logLoginFinish(String uid) {
        // The uid and first-login time are stored even before init, so later gates can see them.
        // Replay and the manual login post need init.
        mUid = uid;
        CacheUtils.saveFirstLoginTime(mUid, mActivity);
        if (!StatMgr.getInstance().isInit()) {
            return;
        }
        rePostPayEvent(mActivity);

        // The login is posted here only when the auto listener is not already posting logins.
        if (!AbsFNToolConfig.isLogLoginAuto) {
            postLoginEvent(mActivity, uid);
        }
    }

    @Override
    public void login(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void logout(Activity activity) {
        StatMgr.getInstance().logout(activity);
    }

    @Override
    public void logCreateRole(String serverId, String roleId, String roleName, String roleLevel) {
        if (!StatMgr.getInstance().isInit()) {
            return;
        }

        // Create-role stands in for reg only when both flags are set, matching the reg branch the
        // listener skips.
        if (AbsFNToolConfig.isLogRegAuto && AbsFNToolConfig.useCreateRoleReplaceRegister) {
            postRegEvent(mUid);
        }

        StatMgr.getInstance().postCreatRole(serverId, roleId, roleName, roleLevel);
    }

    @Override
    public void logRoleLevel(String level, String career) {
        if (!StatMgr.getInstance().isInit()) {
            return;
        }

        // A level that cannot be parsed falls back to 1 for StatMgr. EventLogCenter still receives
        // the raw string; for example, "abc" gives roleLevel 1 while "abc" is logged.
        int roleLevel = 1;
        try {
            roleLevel = Integer.valueOf(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i("logRoleLevel:" + mUid);
        // When reg is not posted immediately, reaching a level is where it gets logged.
        if (!EventLogCenter.isNeedPostRegNow()) {
            EventLogCenter.logRegEvent(mActivity, mUid, level);
        }
        EventLogCenter.logLevelEvent(mActivity, mUid, level);

        StatMgr.getInstance().postRoleLevelUpEvent(roleLevel);
    }

    /**
     * From here on, the empty overrides mean this adapter does nothing for these account, payment
     * and UI calls and never calls their listeners.
     */
    @Override
    public void setOauthData(Activity activity, String autoInfo) {
    }

    @Override
    public void switchUser(Activity activity) {
    }

    @Override
    public void setUserListener(SsjjFNUserListener userListener) {
    }

    @Override
    public void share(Activity activity) {
    }

    @Override
    public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener) {
    }

    @Override
    public void showUserCenter(Activity activity) {
    }

    @Override
    public void showGameCenter(Activity activity) {
    }

    @Override
    public void showBBS(Activity activity) {
    }

    @Override
    public void showFloatBar(Activity activity) {
    }

    @Override
    public void hideFloatBar(Activity activity) {
    }

    @Override
    public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {
    }

    @Override
    public void logEnterGame(String serverId, String serverName, String roleId, String roleName,
                             String roleLevel) {
    }

    @Override
    public void logSelectServer(String serverId, String serverName, String roleId) {
    }

    /**
     * Lifecycle calls are forwarded to StatMgr without an init check.
     */
    @Override
    public void onResume() {
        StatMgr.getInstance().onResume();
    }

    @Override
    public void onPause() {
        StatMgr.getInstance().onPause();
    }

    @Override
    public void onRestart() {
        StatMgr.getInstance().onRestart();
    }

    @Override
    public void onStart() {
        StatMgr.getInstance().onStart();
    }

    @Override
    public void onStop() {
        StatMgr.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        StatMgr.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {
    }
}
