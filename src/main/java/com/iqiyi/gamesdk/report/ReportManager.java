/*
 * Builds analytics pingback records for login, pay, bind, update, notice and member-tier flows and
 * hands each one to PingBackManager through init, addParams and send. Fields that many events
 * share come from private helpers. addCommonParams adds the current user's uid, suid, is_vip and
 * v_level. getOrderFlag supplies the game code, getPayCategory picks a value by SdkConfig.isTest,
 * and mapPayChannel turns pay channel names into digit codes. Several login and pay methods also
 * fire StatReporter and StatReporter2 reports around the send. The only mutable state is seenKeys
 * on the lazily created singleton, and the public encoders turn order and account data into the
 * comma lists and codes the reports carry.
 */
package com.iqiyi.gamesdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.gamesdk.core.order.Category;
import com.iqiyi.gamesdk.core.order.coupon.OrderDiscount;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.stats.PingBackManager;
import com.iqiyi.gamesdk.stats.StatReporter;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.account.GameInfoManager;
import com.mimelin.account.UserInfoManager;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each report method builds a fresh map keyed by a "yx_func" event code and passes it to
 * PingBackManager. Fields added only under a condition are left out of the map entirely, not sent
 * empty.
 */
public class ReportManager {

    /**
     * Held in a static field and created on the first getInstance call, so the seenKeys set below
     * belongs to this one shared object.
     */
    private static ReportManager instance;
    /**
     * Holds the event codes that checkFirstTime has already seen. Entries are only added and never
     * removed, so for a given code only the first call on this instance returns "1". The keys in
     * use are "5" (reportPayChannel) and "32" (reportPayConfirm), and each is tracked separately.
     */
    private Set<String> seenKeys = new HashSet<String>();

    public static ReportManager getInstance() {
        // Creates the instance on first use, and later calls return that same object, so
        // first-time flags carry across every caller of the report methods.
        return instance == null ? (instance = new ReportManager()) : instance;
    }

    public void reportInit(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "3");
        // Event 3 carries only its code; the context goes to PingBackManager.init before the map
        // is added and sent.
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportPayChannel(Context context, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "5");
        params.put("l_p_choice", plChoice);
        // third_type is a fixed list in this event and is not derived from the arguments.
        params.put("third_type", "2,4,1");
        // i_n_p_dup is "1" on the first event-5 report since this instance was created and "2" on
        // every later one; event 32 keeps its own flag and does not affect this one.
        params.put("i_n_p_dup", checkFirstTime("5"));
        PingBackManager.getInstance().init(context).addParams(params).send();
        // The StatReporter2 login-view report runs on every call, after the pingback chain has
        // been invoked.
        StatReporter2.getInstance(context).reportLoginView();
    }

    public void reportOrderChoice(Context context, String plChoice) {
        Map<String, String> params = new HashMap<>();
        // getCurrentUser must return a user, because its id and account type are read with no null
        // check. uid goes in exactly as returned, null included, whereas addCommonParams
        // substitutes an empty string.
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        String uid = user.getUserId();
        // account_t comes from getStatusCode. When someone is logged in, that method ignores the
        // account type and codes the user by whether a phone is present.
        String accountT = getStatusCode(user.getAccountType());

        params.put("yx_func", "7");
        params.put("l_p_choice", plChoice);
        params.put("uid", uid);
        params.put("is_order", getOrderFlag());
        params.put("account_t", accountT);

        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    /**
     * loginWay must be non-null. Way "2" sends no l_p_choice, and only way "1" sends the
     * StatReporter2 guide report.
     */
    public void reportLoginWay(Context context, String loginWay, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "9");
        params.put("login_way", loginWay);
        if (!loginWay.equals("2")) {
            params.put("l_p_choice", plChoice);
        }
        // dupLevel is a static PingBackManager field, read at the moment of the call and turned
        // into text with String.valueOf.
        params.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        PingBackManager.getInstance().init(context).addParams(params).send();
        if (loginWay.equals("1")) {
            StatReporter2.getInstance(context).reportGuideAuto();
        }
    }

    public void reportThirdLogin(Context context, String thirdType, String isNative, String plChoice) {
        Map<String, String> params = new HashMap<>();
        // Shares event code 9 with reportLoginWay but fixes login_way to "3". It always sends
        // l_p_choice, together with third_type and is_native as passed.
        params.put("yx_func", "9");
        params.put("login_way", "3");
        params.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        params.put("third_type", thirdType);
        params.put("is_native", isNative);
        params.put("l_p_choice", plChoice);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportPayOption(Context context, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "10");
        params.put("l_p_choice", plChoice);
        // plChoice must be non-null because equals is called on it. The two code sets are
        // disjoint, so at most one block runs. For example, "64" adds the user fields and
        // is_order, "35" adds the user fields and p_c_type, and "12" sends only yx_func and
        // l_p_choice.
        if (plChoice.equals("11") || plChoice.equals("19") ||
                plChoice.equals("64") || plChoice.equals("65") || plChoice.equals("66") || plChoice.equals("67")) {
            addCommonParams(params);
            params.put("is_order", getOrderFlag());
        }
        if (plChoice.equals("34") || plChoice.equals("35")) {
            addCommonParams(params);
            params.put("p_c_type", getPayCategory());
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    /**
     * Reports event 11 and also sends the StatReporter2 and StatReporter reports by login way.
     * Way "6" sets login_type to "2" if the user is already logged in, else "1". Only a logged-in
     * "6" reports a register and a guest success. Way "5" reports an auto success. Way "1"
     * reports a reg success, plus a guest auto login only when verification is checked. Way "2"
     * always reports a guest auto login. loginWay must not be null, because equals is called on it
     * before any null-safe comparison. The current user is dereferenced without a check.
     */
    public void reportPayAttempt(Context context, String loginWay, String plChoice, String isHa, String
            haFailCode, String localdnsIp, String dnsIp, String haIp) {
        Map<String, String> params = new HashMap<>();
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        // A null phone is sent as an empty string. account_t can still be empty when getStatusCode
        // meets an unknown or non-numeric account type.
        String phone = user.getPhone() == null ? "" : user.getPhone();
        String accountT = getStatusCode(user.getAccountType());

        params.put("yx_func", "11");
        params.put("login_way", loginWay);
        params.put("l_p_choice", plChoice);
        params.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        params.put("account_t", accountT);
        params.put("phone", phone);
        if (loginWay.equals("6")) {
            params.put("login_type", user.isActive() ? "2" : "1");
            if (user.isActive()) {
                StatReporter2.getInstance(context).reportGuestSuccess();
                StatReporter.getInstance(context).reportRegister();
            }
        } else if (loginWay.equals("5")) {
            StatReporter2.getInstance(context).reportAutoSuccess();
        } else if (loginWay.equals("1")) {
            StatReporter2.getInstance(context).reportRegSuccess();
            if (AccountManager.getInstance().isLoggedIn()) {
                StatReporter.getInstance(context).reportGuestLoginAuto();
            }
        } else if (loginWay.equals("2")) {
            StatReporter.getInstance(context).reportGuestLoginAuto();
        }
        // reportLoginSuccess is skipped for way "1" and for a logged-in way "6", which already sent
        // their own reports above. Every other way, including "5" and "2", gets it.
        if (!"1".equals(loginWay) && !(loginWay.equals("6") && user.isActive())) {
            StatReporter2.getInstance(context).reportLoginSuccess();
        }

        // A null or empty isHa is treated as "2". Only "1" adds the four ha fields, with each null
        // turned into an empty string. Any other value, such as "3", is sent as is_ha with no ha
        // fields.
        isHa = TextUtils.isEmpty(isHa) ? "2" : isHa;
        params.put("is_ha", isHa);
        if ("1".equals(isHa)) {
            params.put("ha_failcode", haFailCode == null ? "" : haFailCode);
            params.put("localdns_ip", localdnsIp == null ? "" : localdnsIp);
            params.put("dns_ip", dnsIp == null ? "" : dnsIp);
            params.put("ha_ip", haIp == null ? "" : haIp);
        }

        // The user fields are written after the login-way branches and just before the send, so
        // they reflect the current user at that moment.
        addCommonParams(params);
        PingBackManager.getInstance().init(context).addParams(params).send();

        // These run after the request is handed to PingBackManager, whatever the login way.
        // reportNativeThirdPay ends with the same order.
        StatReporter.getInstance(context).reportGuestBind();
        StatReporter2.getInstance(context).reportLogin();
    }

    public void reportNativeThirdPay(Context context, int thirdType, String isNative, String
            plChoice, String isHa, String haFailCode, String localdnsIp, String dnsIp, String
                                             haIp) {
        Map<String, String> params = new HashMap<>();
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        String phone = user.getPhone() == null ? "" : user.getPhone();
        String accountT = getStatusCode(user.getAccountType());

        params.put("yx_func", "11");
        // Shares event 11 with reportPayAttempt but fixes login_way to "3". thirdType is an int
        // and is sent as decimal text, so 4 becomes "4".
        params.put("login_way", "3");
        params.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        params.put("account_t", accountT);
        params.put("third_type", String.valueOf(thirdType));
        params.put("phone", phone);
        params.put("is_native", isNative);
        params.put("l_p_choice", plChoice);
        isHa = TextUtils.isEmpty(isHa) ? "2" : isHa;
        params.put("is_ha", isHa);
        // The four ha values go in exactly as passed; no empty-string substitution is made in this
        // method.
        if ("1".equals(isHa)) {
            params.put("ha_failcode", haFailCode);
            params.put("localdns_ip", localdnsIp);
            params.put("dns_ip", dnsIp);
            params.put("ha_ip", haIp);
        }
        addCommonParams(params);
        PingBackManager.getInstance().init(context).addParams(params).send();
        // Unlike reportPayAttempt there is no branching on login way: login success, guest bind
        // and login are reported on every call, in this order, after the pingback chain.
        StatReporter2.getInstance(context).reportLoginSuccess();
        StatReporter.getInstance(context).reportGuestBind();
        StatReporter2.getInstance(context).reportLogin();
    }

    public void reportPayFailure(Context context, String loginWay, String plChoice, String
            failType, String failMsg, String failCode, String isHa, String haFailCode, String
                                         localdnsIp, String dnsIp, String haIp) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "12");
        params.put("login_way", loginWay);
        params.put("l_p_choice", plChoice);
        params.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        params.put("fail_type", failType);
        // net_type is read from NetworkUtils when the report is built, and a null result becomes
        // an empty string.
        String netType = NetworkUtils.getNetworkType(context);
        params.put("net_type", netType == null ? "" : netType);
        // fail_msg and fail_code are added only for fail types "1", "21" and "22". A null failType
        // matches none of them and causes no exception, because the literal is the receiver of
        // equals.
        if ("1".equals(failType) || "21".equals(failType) || "22".equals(failType)) {
            params.put("fail_msg", failMsg);
            params.put("fail_code", failCode);
        }
        isHa = TextUtils.isEmpty(isHa) ? "2" : isHa;
        params.put("is_ha", isHa);
        if ("1".equals(isHa)) {
            params.put("ha_failcode", haFailCode == null ? "" : haFailCode);
            params.put("localdns_ip", localdnsIp == null ? "" : localdnsIp);
            params.put("dns_ip", dnsIp == null ? "" : dnsIp);
            params.put("ha_ip", haIp == null ? "" : haIp);
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportWapPayFailure(Context context, String plChoice, String failType, String failMsg, String failCode, String phone, String uVerCode, String isHa, String haFailCode, String localdnsIp, String dnsIp, String haIp) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "12");
        // login_way is fixed to "6". phone and the verification code u_ver_code go in unchanged,
        // null included.
        params.put("login_way", "6");
        params.put("l_p_choice", plChoice);
        params.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        params.put("fail_type", failType);
        params.put("phone", phone);
        params.put("u_ver_code", uVerCode);
        String netType = NetworkUtils.getNetworkType(context);
        params.put("net_type", netType == null ? "" : netType);
        // Same fail-type rule as reportPayFailure: only "1", "21" and "22" carry the message and
        // code.
        if ("1".equals(failType) || "21".equals(failType) || "22".equals(failType)) {
            params.put("fail_msg", failMsg);
            params.put("fail_code", failCode);
        }
        isHa = TextUtils.isEmpty(isHa) ? "2" : isHa;
        params.put("is_ha", isHa);
        if ("1".equals(isHa)) {
            params.put("ha_failcode", haFailCode == null ? "" : haFailCode);
            params.put("localdns_ip", localdnsIp == null ? "" : localdnsIp);
            params.put("dns_ip", dnsIp == null ? "" : dnsIp);
            params.put("ha_ip", haIp == null ? "" : haIp);
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportThirdPayFailure(Context context, String thirdType, String failType, String
            failMsg, String failCode, String isNative, String plChoice, String isHa, String
                                              haFailCode, String localdnsIp, String dnsIp, String haIp) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "12");
        params.put("login_way", "3");
        params.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        params.put("third_type", thirdType);
        params.put("fail_type", failType);
        // fail_code and fail_msg follow different rules here. fail_code is sent for every type but
        // "25", a null type included, and fail_msg only for "1", "21" and "22". For example, "1"
        // sends both, "3" sends only fail_code and "25" sends neither.
        if (!"25".equals(failType)) {
            params.put("fail_code", failCode);
        }
        String netType = NetworkUtils.getNetworkType(context);
        params.put("net_type", netType == null ? "" : netType);
        if ("1".equals(failType) || "21".equals(failType) || "22".equals(failType)) {
            params.put("fail_msg", failMsg);
        }
        isHa = TextUtils.isEmpty(isHa) ? "2" : isHa;
        params.put("is_ha", isHa);
        if ("1".equals(isHa)) {
            params.put("ha_failcode", haFailCode == null ? "" : haFailCode);
            params.put("localdns_ip", localdnsIp == null ? "" : localdnsIp);
            params.put("dns_ip", dnsIp == null ? "" : dnsIp);
            params.put("ha_ip", haIp == null ? "" : haIp);
        }
        // is_native and l_p_choice are put after the ha block; no key overlaps, so the order of
        // puts does not change the final map.
        params.put("is_native", isNative);
        params.put("l_p_choice", plChoice);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportUserOrder(Context context) {
        Map<String, String> params = new HashMap<>();
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        String uid = user.getUserId();
        // Event 13 carries the current user's id unguarded and the game code from getOrderFlag
        // under is_order.
        params.put("yx_func", "13");
        params.put("uid", uid);
        params.put("is_order", getOrderFlag());
        PingBackManager.getInstance().init(context).addParams(params).send();
        // The login-state report is sent only when AccountManager reports a logged-in user, and
        // only after the pingback chain has run.
        if (AccountManager.getInstance().isLoggedIn()) {
            StatReporter.getInstance(context).reportLoginState();
        }
    }

    public void reportUserInfo(Context context) {
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        // The current user must exist; its id goes out as returned, null included.
        String uid = user.getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "15");
        params.put("uid", uid);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportConfirmTimes(Context context, String plChoice, int confirmTimes) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "17");
        // confirm_times is included only for the choices "33", "19" and "64", so with "12" the
        // count is dropped. These checks accept a null plChoice, which is then put as a null
        // value.
        if ("33".equals(plChoice) || "19".equals(plChoice) || "64".equals(plChoice)) {
            params.put("confirm_times", Integer.toString(confirmTimes));
        }
        addCommonParams(params);
        // l_p_choice is set after the user fields. The keys don't overlap, so the order of the two
        // steps doesn't change the result.
        params.put("l_p_choice", plChoice);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportFirstGet(Context context, String plChoice, String isFirGet, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "18");
        params.put("l_p_choice", plChoice);
        params.put("is_fir_get", isFirGet);
        params.put("phone", phone);
        // Only choice "35" adds the user fields and p_c_type. A null choice skips the block
        // without an exception.
        if ("35".equals(plChoice)) {
            addCommonParams(params);
            params.put("p_c_type", getPayCategory());
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportPageView(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "19");
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportTimedEvent(Context context, String yxFunc, int confirm_times, String
            plChoice) {
        Map<String, String> params = new HashMap<>();
        // The caller chooses the event code. confirm_times is the int in decimal text, so 3
        // becomes "3".
        params.put("yx_func", yxFunc);
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        params.put("confirm_times", Integer.toString(confirm_times));
        params.put("l_p_choice", plChoice);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportGameVipPay(Context context, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "23");
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        params.put("l_p_choice", plChoice);
        // gamevip_type is whatever UserInfoManager reports as the member level at the time of the
        // call.
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportPreferredPay(Context context, String prefWay, String pType, boolean
            isRecharge, int confirmTimes, String plChoice, String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "24");
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        params.put("pref_way", prefWay);
        // pType is passed through mapPayChannel, so "ALIPAYWAP" becomes "2" and a null or unknown
        // name becomes "9".
        params.put("p_type", mapPayChannel(pType));
        params.put("confirm_times", Integer.toString(confirmTimes));
        // c_p_type is "2" for a recharge and "1" otherwise.
        params.put("c_p_type", isRecharge ? "2" : "1");
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        params.put("l_p_choice", plChoice);
        // plChoice must be non-null because equals is called on it. product_id is sent only for
        // the choices "69" and "64".
        if (plChoice.equals("69") || plChoice.equals("64")) {
            params.put("product_id", productId);
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportPayType(Context context, String yxFunc) {
        Map<String, String> params = new HashMap<>();
        // The caller supplies the event code. The map holds no choice or pay type, only the user
        // fields, the game code and the member level.
        params.put("yx_func", yxFunc);
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportTmEvent(Context context, String tm1, String tm2, String tm3, String isRecharge,
                              String tmReal) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "27");
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        params.put("tm_1", tm1);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportPrefFailure(Context context, String prefWay, String pType, String failType, String failMsg) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "28");
        params.put("pref_way", prefWay);
        // p_type is encoded before the user fields are added; no key is shared, so the order of
        // these steps does not matter.
        params.put("p_type", mapPayChannel(pType));
        addCommonParams(params);
        params.put("fail_type", failType);
        params.put("is_order", getOrderFlag());
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        // fail_msg is attached only when failType is "5". failType must be non-null because equals
        // is called on it.
        if (failType.equals("5")) {
            params.put("fail_msg", failMsg);
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportPrefFailureWithOrder(Context context, String prefWay, String pType, String failType, String failMsg, String plChoice, String productId, String orderId) {
        Map<String, String> params = new HashMap<>();
        // Builds the same event-28 map as reportPrefFailure and extends it with the choice, an
        // optional product id and the order id.
        params.put("yx_func", "28");
        params.put("pref_way", prefWay);
        params.put("p_type", mapPayChannel(pType));
        addCommonParams(params);
        params.put("fail_type", failType);
        params.put("is_order", getOrderFlag());
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        if (failType.equals("5")) {
            params.put("fail_msg", failMsg);
        }
        params.put("l_p_choice", plChoice);
        // product_id follows the same "69" or "64" rule used by reportPreferredPay and
        // reportOrderPay. order_id is always sent, null included.
        if (plChoice.equals("69") || plChoice.equals("64")) {
            params.put("product_id", productId);
        }
        params.put("order_id", orderId);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportUpdateType(Context context, String updateType) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "29");
        params.put("update_cont", "2");
        // Any updateType other than "1", null included, is normalised to "2", so "3" is sent as
        // "2". update_cont is always "2".
        params.put("update_type", !"1".equals(updateType) ? "2" : updateType);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportUpdateResult(Context context, String updateType) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "30");
        params.put("update_cont", "2");
        // Same normalisation as event 29: only "1" survives, and everything else is sent as "2".
        params.put("update_type", !"1".equals(updateType) ? "2" : updateType);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportUpdateFailure(Context context, String updateType, String failType) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "31");
        params.put("update_cont", "2");
        // fail_type goes in as passed; update_type uses the same "1"-or-"2" normalisation as
        // events 29 and 30.
        params.put("update_type", !"1".equals(updateType) ? "2" : updateType);
        params.put("fail_type", failType);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportPayConfirm(Context context, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "32");
        params.put("l_p_choice", plChoice);
        // Uses its own first-time key "32", so an earlier event-5 report does not make this one
        // count as a repeat.
        params.put("i_n_p_dup", checkFirstTime("32"));
        PingBackManager.getInstance().init(context).addParams(params).send();
        StatReporter2.getInstance(context).reportLoginView();

    }

    public void reportBindTo(Context context, String isFirGet, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "33");
        // Event 33 sends is_fir_get and phone exactly as passed, with no user fields.
        params.put("is_fir_get", isFirGet);
        params.put("phone", phone);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportBindResult(Context context, String plChoice, String failType, String failMsg, String isFirGet, String failCode, String phone, String isHa, String haFailCode, String localdnsIp, String dnsIp, String haIp) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "34");
        params.put("l_p_choice", plChoice);
        params.put("is_fir_get", isFirGet);
        params.put("fail_type", failType);
        params.put("phone", phone);
        // failType "1" adds the message and code. "2" adds only dns_ip, with null turned into an
        // empty string. Other types add neither.
        if ("1".equals(failType)) {
            params.put("fail_msg", failMsg);
            params.put("fail_code", failCode);
        } else if ("2".equals(failType)) {
            params.put("dns_ip", dnsIp == null ? "" : dnsIp);
        }
        // Only choice "35" adds the user fields and p_c_type, the same rule as events 18 and 40.
        if ("35".equals(plChoice)) {
            addCommonParams(params);
            params.put("p_c_type", getPayCategory());
        }
        isHa = TextUtils.isEmpty(isHa) ? "2" : isHa;
        params.put("is_ha", isHa);
        // When isHa is "1", dns_ip is written again with the same guarded value that failType "2"
        // may already have put, so the map ends up holding a single, identical dns_ip either way.
        if ("1".equals(isHa)) {
            params.put("ha_failcode", haFailCode == null ? "" : haFailCode);
            params.put("localdns_ip", localdnsIp == null ? "" : localdnsIp);
            params.put("dns_ip", dnsIp == null ? "" : dnsIp);
            params.put("ha_ip", haIp == null ? "" : haIp);
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportPhoneFailure(Context context, String failType, String failMsg, String
            failCode, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "35");
        params.put("fail_type", failType);
        params.put("phone", phone);
        // Only failType "1" carries fail_msg and fail_code; other types send just the type and the
        // phone.
        if ("1".equals(failType)) {
            params.put("fail_msg", failMsg);
            params.put("fail_code", failCode);
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent36(Context context) {
        Map<String, String> params = new HashMap<>();
        // Events 36 to 39 each carry only their code, with no user or order fields.
        params.put("yx_func", "36");
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent37(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "37");
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent38(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "38");
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent39(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "39");
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportFirstGetChoice(Context context, String plChoice, String isFirGet) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "40");
        params.put("l_p_choice", plChoice);
        params.put("is_fir_get", isFirGet);
        // Event 40 follows the same "35" rule as reportFirstGet but sends no phone.
        if ("35".equals(plChoice)) {
            addCommonParams(params);
            params.put("p_c_type", getPayCategory());
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    /**
     * Paid-game dialog, rental expired (10016). payType ("1" ready, "2" not) goes out as shiwan.
     */
    public void reportRentExpired(Context context, String payType) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "44");
        // uid comes from getUid, so a missing id is sent as an empty string; the current user
        // itself must still exist.
        params.put("uid", getUid());
        params.put("shiwan", payType);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    /**
     * Paid-game dialog, pay button; plChoice is the dialog's from code (60, 61 or 62).
     */
    public void reportPayClick(Context context, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "45");
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        params.put("uid", getUid());
        params.put("l_p_choice", plChoice);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportDiscount(Context context, String prefWay, String dPType, String pType,
                               String dPrefWay, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "47");
        params.put("is_order", getOrderFlag());
        params.put("pref_way", prefWay);
        // Only dPType is encoded through mapPayChannel; pType is sent exactly as passed.
        params.put("d_p_type", mapPayChannel(dPType));
        params.put("p_type", pType);
        params.put("d_pref_way", dPrefWay);
        params.put("l_p_choice", plChoice);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent48(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "48");
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportOrderPay(Context context, String pType, String plChoice, String orderId, String
            productId) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "49");
        // p_type is encoded by mapPayChannel, so "TENPAYWAP" becomes "5".
        params.put("p_type", mapPayChannel(pType));
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        params.put("l_p_choice", plChoice);
        // plChoice must be non-null because equals is called on it. product_id is added only for
        // "69" or "64", and order_id is always added.
        if (plChoice.equals("69") || plChoice.equals("64")) {
            params.put("product_id", productId);
        }
        params.put("order_id", orderId);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportPayError(Context context, String pType, String failType, String
            failMsg, String plChoice, String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "50");
        params.put("p_type", mapPayChannel(pType));
        params.put("fail_type", failType);
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        // fail_msg is added only for failType "9", with null becoming an empty string. The product
        // check then calls equals on plChoice, so a null choice is not accepted.
        if ("9".equals(failType)) {
            params.put("fail_msg", (failMsg == null) ? "" : failMsg);
        }
        if (plChoice.equals("69") || plChoice.equals("64")) {
            params.put("product_id", productId);
        }
        params.put("l_p_choice", plChoice);

        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent51(Context context) {
        // Events 51, 52 and 53 send the same fields, namely the user fields and the game code, and
        // differ only in their code.
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "51");
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent52(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "52");
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        PingBackManager.getInstance().init(context).addParams(params).send();
    }


    public void reportAccountEvent53(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "53");
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        PingBackManager.getInstance().init(context).addParams(params).send();
    }


    public void reportNotice(Context context, String noticeType, String noticeUType) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "57");
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        params.put("notice_type", noticeType);
        // notice_u_type is added only for notice type "2"; any other type, null included, leaves
        // it out.
        if ("2".equals(noticeType)) {
            params.put("notice_u_type", noticeUType);
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportUserNotice(Context context, String noticeType, String noticeUType) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "58");
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        params.put("notice_type", noticeType);
        // Same rule as event 57: notice_u_type is sent only when noticeType is "2".
        if ("2".equals(noticeType)) {
            params.put("notice_u_type", noticeUType);
        }

        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportGameVip136(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "60");
        addCommonParams(params);
        params.put("is_order", getOrderFlag());
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportBindStatus(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "61");
        addCommonParams(params);
        // Events 61, 62 and 63 build identical maps apart from the code: the user fields plus
        // p_c_type.
        params.put("p_c_type", getPayCategory());
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportBindCheck(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "62");
        addCommonParams(params);
        params.put("p_c_type", getPayCategory());
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportBindQuery(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "63");
        addCommonParams(params);
        params.put("p_c_type", getPayCategory());
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportBindType(Context context, String bindFrom, String bindType) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "64");
        addCommonParams(params);
        params.put("p_c_type", getPayCategory());
        // to_bind is "1" when bindFrom is "0" or bindType is "3", and "2" otherwise. bindFrom must
        // be non-null, and so must bindType unless bindFrom is "0", because the second check is
        // skipped in that case. For example, "1" and "3" give "1", while "1" and "2" give "2".
        if (bindFrom.equals("0") || bindType.equals("3")) {
            params.put("to_bind", "1");
        } else {
            params.put("to_bind", "2");
        }
        params.put("bind_type", bindType);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportBindFailure(Context context, String failType, String failMsg, String
            failCode) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "65");
        addCommonParams(params);
        params.put("p_c_type", getPayCategory());
        params.put("fail_type", failType);
        // Only failType "1" carries the message and code; p_c_type is sent on every call.
        if ("1".equals(failType)) {
            params.put("fail_msg", failMsg);
            params.put("fail_code", failCode);
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent66(Context context) {
        Map<String, String> params = new HashMap<>();
        // Events 66, 67 and 68 send only their code and the user fields.
        params.put("yx_func", "66");
        addCommonParams(params);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent67(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "67");
        addCommonParams(params);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent68(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "68");
        addCommonParams(params);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportFailure69(Context context, String failType, String failMsg, String failCode) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "69");
        addCommonParams(params);
        params.put("fail_type", failType);
        // Only failType "1" carries fail_msg and fail_code; other types send only the type and the
        // user fields.
        if ("1".equals(failType)) {
            params.put("fail_msg", failMsg);
            params.put("fail_code", failCode);
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent83(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "83");
        addCommonParams(params);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    /**
     * Paid-game dialog, not owned (10015). payType ("1" ready, "2" not) goes out as shiwan.
     */
    public void reportPayPrompt(Context context, String payType) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "86");
        addCommonParams(params);
        params.put("shiwan", payType);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent88(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "88");
        addCommonParams(params);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportSideChannel(Context context, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "93");
        // plChoice must be non-null. Only "23" and "25" pass through unchanged, and any other
        // choice, such as "24", is sent as "23".
        plChoice = (plChoice.equals("23") || plChoice.equals("25")) ? plChoice : "23";
        params.put("l_p_choice", plChoice);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountLogin(Context context, String loginWay) {
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "100");
        // A null loginWay becomes an empty string. account_t follows getStatusCode, so a logged-in
        // user is coded by phone presence rather than by account type.
        params.put("login_way", (loginWay == null) ? "" : loginWay);
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        String accountT = getStatusCode(user.getAccountType());
        params.put("account_t", accountT);
        addCommonParams(params);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportAccountEvent101(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "101");
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportUpdateCheck(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "102");
        // update_type is fixed to "2" in this event, and no update_cont is sent.
        params.put("update_type", "2");
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportSideButton(Context context, String sideButton, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "104");
        params.put("side_button", sideButton);
        params.put("is_order", getOrderFlag());
        // l_p_choice is attached only for side button "18"; with any other button the choice
        // argument is not sent.
        if ("18".equals(sideButton)) {
            params.put("l_p_choice", plChoice);
        }
        addCommonParams(params);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportLpFailure(Context context, String plChoices, String failType, String failCode, String failMsg) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "105");
        params.put("l_p_choice", plChoices);
        params.put("fail_type", failType);
        // In this event failType "2", not "1", triggers fail_code and fail_msg.
        if ("2".equals(failType)) {
            params.put("fail_code", failCode);
            params.put("fail_msg", failMsg);
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportUserId(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "113");
        params.put("uid", getUid());
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportOrderDetail(Context context, String payType, String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "128");
        // payType is encoded by mapPayChannel before sending, so "UPMP" becomes "3".
        params.put("p_type", mapPayChannel(payType));
        params.put("is_order", getOrderFlag());
        addCommonParams(params);
        params.put("order_id", orderId);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportGameVip132(Context context, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("is_order", getOrderFlag());
        addCommonParams(params);
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        params.put("l_p_choice", plChoice);
        // yx_func is put after the other fields. Since no key collides, the order of the puts does
        // not change the map.
        params.put("yx_func", "132");
        PingBackManager.getInstance().init(context).addParams(params).send();

    }

    public void reportGameVip133(Context context, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("is_order", getOrderFlag());
        addCommonParams(params);
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        params.put("l_p_choice", plChoice);
        params.put("yx_func", "133");
        PingBackManager.getInstance().init(context).addParams(params).send();

    }

    public void reportGameVip134(Context context, String plChoice, String failType, String
            failMsg, String failCode) {
        Map<String, String> params = new HashMap<>();
        params.put("is_order", getOrderFlag());
        addCommonParams(params);
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        params.put("l_p_choice", plChoice);
        params.put("fail_type", failType);
        // failType must be non-null. Every type other than "2" carries the message and the code.
        if (!failType.equals("2")) {
            params.put("fail_msg", failMsg);
            params.put("fail_code", failCode);
        }
        params.put("yx_func", "134");
        PingBackManager.getInstance().init(context).addParams(params).send();

    }

    public void reportGameVip135(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("is_order", getOrderFlag());
        addCommonParams(params);
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        params.put("yx_func", "135");
        PingBackManager.getInstance().init(context).addParams(params).send();

    }

    public void reportGameVip136(Context context, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("is_order", getOrderFlag());
        addCommonParams(params);
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        params.put("yx_func", "136");
        params.put("l_p_choice", plChoice);
        PingBackManager.getInstance().init(context).addParams(params).send();

    }

    public void reportGameVip137(Context context, String plChoice, String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("is_order", getOrderFlag());
        addCommonParams(params);
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        params.put("yx_func", "137");
        params.put("l_p_choice", plChoice);
        // product_id is sent for every choice except "67". A null choice also sends it, because
        // the literal is the receiver of equals.
        if (!"67".equals(plChoice)) {
            params.put("product_id", productId);
        }
        PingBackManager.getInstance().init(context).addParams(params).send();

    }

    public void reportGameVip138(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("is_order", getOrderFlag());
        addCommonParams(params);
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        params.put("yx_func", "138");
        PingBackManager.getInstance().init(context).addParams(params).send();

    }

    public void reportGameVip139(Context context, String failType, String failMsg, String
            failCode) {
        Map<String, String> params = new HashMap<>();
        params.put("is_order", getOrderFlag());
        addCommonParams(params);
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        params.put("fail_type", failType);
        // Only failType "28" carries the message and code, and failType must be non-null.
        if (failType.equals("28")) {
            params.put("fail_msg", failMsg);
            params.put("fail_code", failCode);
        }
        params.put("yx_func", "139");
        PingBackManager.getInstance().init(context).addParams(params).send();

    }

    public void reportGameVip140Entrance(Context context, String plChoice, String pType, String
            productId, String orderId, String entrance) {
        Map<String, String> params = new HashMap<>();
        params.put("is_order", getOrderFlag());
        addCommonParams(params);
        params.put("l_p_choice", plChoice);
        params.put("p_type", mapPayChannel(pType));
        // product_id and order_id are sent on every call here, with no choice-based condition, and
        // entrance is passed through as given.
        params.put("product_id", productId);
        params.put("order_id", orderId);
        params.put("yx_func", "140");
        params.put("entrance", entrance);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportGameVip141(Context context, String plChoice) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "141");
        params.put("l_p_choice", plChoice);
        // uid comes from getUid, which turns a null id into an empty string.
        params.put("uid", getUid());
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportGameVipFailure(Context context, String failType, String failMsg, String
            failCode) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "142");
        params.put("is_order", getOrderFlag());
        params.put("fail_type", failType);
        params.put("uid", getUid());
        // Only failType "1" carries fail_msg and fail_code; is_order and uid are always sent.
        if ("1".equals(failType)) {
            params.put("fail_msg", failMsg);
            params.put("fail_code", failCode);
        }
        PingBackManager.getInstance().init(context).addParams(params).send();
    }


    public void reportGameVip148(Context context, String plChoice_host) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "148");
        params.put("is_order", getOrderFlag());
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        // The choice arrives as plChoice_host and goes out under the usual l_p_choice key.
        params.put("l_p_choice", plChoice_host);
        addCommonParams(params);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }

    public void reportGameVip149(Context context, String plChoice_host) {
        Map<String, String> params = new HashMap<>();
        params.put("yx_func", "149");
        params.put("is_order", getOrderFlag());
        params.put("gamevip_type", UserInfoManager.getInstance().getMemberLevel());
        params.put("l_p_choice", plChoice_host);
        addCommonParams(params);
        PingBackManager.getInstance().init(context).addParams(params).send();
    }


    private void addCommonParams(Map<String, String> params) {
        // Reads the current user once and writes uid, suid, is_vip and v_level, each null replaced
        // by an empty string. The user itself must be non-null. Because put overwrites, any uid
        // already in the map is replaced by this guarded value.
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        String isVip = user.getVipStatus() == null ? "" : user.getVipStatus();
        String vLevel = user.getDisplayVipLevel() == null ? "" : user.getDisplayVipLevel();
        String suid = user.getSuid() == null ? "" : user.getSuid();

        params.put("uid", user.getUserId() == null ? "" : user.getUserId());
        params.put("suid", suid);
        params.put("is_vip", isVip);
        params.put("v_level", vLevel);
    }

    /**
     * Builds a comma list from the channel keys "0", "1" and "2", mapped to "2", "1" and "3" in
     * that fixed order. Other keys are ignored. For example, keys {"0", "2"} give "2,3", and no
     * matching key gives "4". getLimits() must be non-null.
     */
    public String getPayMethodCodes(OrderDiscount payTypeInfo) {
        StringBuilder regularPayChannels = new StringBuilder("");
        String payChannelCodes;
        if (payTypeInfo.getLimits().containsKey("0")) {
            regularPayChannels.append("2,");
        }
        if (payTypeInfo.getLimits().containsKey("1")) {
            regularPayChannels.append("1,");
        }
        if (payTypeInfo.getLimits().containsKey("2")) {
            regularPayChannels.append("3,");
        }

        // Drops the trailing comma by cutting at the last comma: in "2,3," the last comma is at
        // index 3, which gives "2,3". An empty builder has no comma, stays "" and is then replaced
        // by "4".
        payChannelCodes = "" + (regularPayChannels.toString().contains(",") ? regularPayChannels.substring(0,
                regularPayChannels.lastIndexOf(",")) : regularPayChannels.toString());
        if (TextUtils.isEmpty(payChannelCodes)) {
            payChannelCodes = "4";
        }
        return payChannelCodes;
    }

    /**
     * Encodes channels in list order, keeping duplicates. Any unlisted code becomes "9". For
     * example, [ALIPAYWAP, WECHATH5, other] gives "2,7,9". A null or empty list gives "". Unlike
     * mapPayChannel, ALIPAY_MOBILE, CHINAUNIONWAP and WECHAT_H5_MOBILE are not matched here and so
     * become "9". Each getIcon() must be non-null.
     */
    public String getPayChannelCodes(List<Category> channels) {
        StringBuilder payChannels = new StringBuilder("");
        String paymentChannels = "";
        if (channels != null && channels.size() > 0) {
            for (int i = 0; i < channels.size(); i++) {
                // Each entry is compared against the known names in turn, the first match wins,
                // and each entry appends exactly one code followed by a comma.
                if (channels.get(i).getIcon().equals("ALIPAYEASY")) {
                    payChannels.append("1,");
                } else if (channels.get(i).getIcon().equals("ALIPAYWAP")) {
                    payChannels.append("2,");
                } else if (channels.get(i).getIcon().equals("UPMP")) {
                    payChannels.append("3,");
                } else if (channels.get(i).getIcon().equals("TENPAYWAP")) {
                    payChannels.append("5,");
                } else if (channels.get(i).getIcon().equals("NOW_WECHAT_SDK")) {
                    payChannels.append("6,");
                } else if (channels.get(i).getIcon().equals("WECHATH5")) {
                    payChannels.append("7,");
                } else if (channels.get(i).getIcon().equals("MO9")) {
                    payChannels.append("8,");
                } else {
                    payChannels.append("9,");
                }
            }
            // Trims the last comma the same way as getPayMethodCodes. Every entry appends a code,
            // so a non-empty list always yields at least one code.
            paymentChannels = "" + (payChannels.toString().contains(",") ? payChannels.substring(0,
                    payChannels.lastIndexOf(",")) : payChannels.toString());
        }
        return paymentChannels;
    }

    public String getPayTypeCode(boolean isReSign, int autoSignDate) {

        // isReSign takes precedence: true gives "3" whatever autoSignDate is. Otherwise 1 gives
        // "2", 2 gives "1", and any other value, such as 0 or 3, gives "4".
        return isReSign ? "3" :
                autoSignDate == 1 ? "2" :
                        autoSignDate == 2 ? "1" : "4";
    }

    public String getStatusCode(String accountType) {
        String status;
        try {
            if (AccountManager.getInstance().isLoggedIn()) {
                // When someone is logged in, the accountType argument is ignored. The status is
                // "1" if the current user has a phone and "4" if StringUtils2 finds it empty.
                status = StringUtils2.isEmpty(AccountManager.getInstance().getCurrentUser().getPhone()) ? "4" : "1";
            } else {
                // When no one is logged in, the exact codes "11", "10", "13" and "29" map to "1",
                // "2", "3" and "5". Any other type that parses to 1 through 9 maps to "5", so "7"
                // and "07" both give "5", while "12" gives "".
                if (accountType.equals("11")) {
                    status = "1";
                } else if (accountType.equals("10")) {
                    status = "2";
                } else if (accountType.equals("13")) {
                    status = "3";
                } else if (accountType.equals("29")) {
                    status = "5";
                } else if (Integer.valueOf(accountType) <= 9 && Integer.valueOf(accountType) >= 1) {
                    status = "5";
                } else {
                    status = "";
                }
            }
        } catch (Exception e) {
            // A null accountType, or non-numeric text such as "abc", throws inside the block; the
            // stack trace is printed and the status becomes "".
            e.printStackTrace();
            status = "";
        }
        return status;

    }

    private String mapPayChannel(String thirdType) {
        // The literal is always the receiver, so a null or unknown name gives "9". Pairs share a
        // code: ALIPAYEASY and ALIPAY_MOBILE give "1", UPMP and CHINAUNIONWAP give "3", and
        // WECHATH5 and WECHAT_H5_MOBILE give "7". "4" is never produced.
        return "ALIPAYEASY".equals(thirdType) || "ALIPAY_MOBILE".equals(thirdType) ? "1" :
                "ALIPAYWAP".equals(thirdType) ? "2" :
                        "UPMP".equals(thirdType) || "CHINAUNIONWAP".equals(thirdType) ? "3" :
                                "TENPAYWAP".equals(thirdType) ? "5" :
                                        "NOW_WECHAT_SDK".equals(thirdType) ? "6" :
                                                "WECHATH5".equals(thirdType) || "WECHAT_H5_MOBILE".equals(thirdType) ? "7" :
                                                        "MO9".equals(thirdType) ? "8" : "9";
    }

    private String getOrderFlag() {
        // The value sent as is_order is the game code from GameInfoManager, and null becomes an
        // empty string.
        String orderFlag = GameInfoManager.getInstance().getGameCode();
        return orderFlag == null ? "" : orderFlag;
    }

    private String getPayCategory() {
        // Depends only on the static SdkConfig.isTest at call time: "1" when it is set and "2"
        // otherwise.
        return (SdkConfig.isTest) ? "1" : "2";
    }

    private String checkFirstTime(String yxFunc) {
        String key = yxFunc;
        // The first call for a key records it and returns "1"; every later call with that key
        // returns "2" for as long as this instance lives.
        if (!seenKeys.contains(key)) {
            seenKeys.add(key);
            return "1";
        }
        return "2";
    }

    private String getUid() {
        // The current user must be non-null; only a null id is replaced by an empty string.
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        String userId = user.getUserId();
        return (userId == null) ? "" : userId;
    }

}
