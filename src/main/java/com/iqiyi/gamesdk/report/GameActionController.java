/*
 * Turns user actions in the SDK into ping-back events: login, payment, account binding, VIP,
 * gifts, updates and session life cycle. Each report method fills a fresh HashMap with a yx_func
 * code and the event's own fields. Helpers add the current session's ids and VIP data, the booking
 * flag, the platform type and mapped payment-channel and login-type codes. The map then goes to
 * PingBackManager, and some methods also notify StatReporter or StatReporter2 afterwards. Many
 * public methods only forward to another one unchanged. The shared state is this singleton's
 * dupKeys set and the static PingBackManager.dupLevel, which the login events read.
 */
package com.iqiyi.gamesdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.core.order.coupon.OrderDiscount;
import com.iqiyi.gamesdk.stats.PingBackManager;
import com.iqiyi.gamesdk.stats.StatReporter;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.account.AppConfig;
import com.mimelin.account.SessionInfo;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Event code lives entirely in the methods. The only instance state is the dupKeys set, so it does
 * not matter which caller obtained the singleton.
 */
public class GameActionController {

    /**
     * Set once by getInstance and kept in this static field afterwards, so dupKeys lives as long
     * as this field holds the object.
     */
    private static GameActionController instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * dupKeys is shared by every caller.
     */
    public static GameActionController getInstance() {
        if (instance == null) {
            instance = new GameActionController();
        }

        return instance;
    }

    /**
     * Keys that getDupLevel has already seen. Entries are only ever added, never removed, so after
     * its first use a key reports "2" for as long as this instance lives.
     */
    private Set<String> dupKeys = new HashSet<>();

    public void reportInit(Context context) {
        // Sends nothing but its yx_func code. It reads no session or config state, so it does not
        // depend on a user being logged in.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "3");

        // The map goes to the PingBackManager singleton through the chain init(context),
        // addParams, send. Each method that builds its own map ends with this same chain.
        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * The game asked for login (GamePingBack's "4", login started).
     */
    public void reportLoginStart(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "4");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * third_type is a fixed list, not taken from the caller. i_n_p_dup is counted under the key
     * "5": the first call on this instance sends "1" and every later call sends "2". That count is
     * separate from the key "32" used by reportCenterOpen.
     */
    public void reportPaymentChoice(Context context, String choice) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "5");
        queryMap.put("l_p_choice", choice);
        queryMap.put("third_type", "2,4,1");
        queryMap.put("i_n_p_dup", getDupLevel("5"));

        PingBackManager.getInstance().init(context).addParams(queryMap).send();

        // Runs after send, so the ping is issued before StatReporter2 records the login view.
        StatReporter2.getInstance(context).reportLoginView();
    }

    /**
     * Reads uid straight from the session, so unlike getUid a null uid stays null in the map.
     * account_t goes through resolveLoginType, which ignores getAccountType whenever a user is
     * logged in. The session object must be non-null here.
     */
    public void reportPayOrder(Context context, String choice) {
        Map<String, String> queryMap = new HashMap<>();
        UserInfo userInfo = AccountManager.getInstance().getUserSession();
        String uid = userInfo.getUid();
        String accountType = resolveLoginType(userInfo.getAccountType());

        queryMap.put("yx_func", "7");
        queryMap.put("l_p_choice", choice);
        queryMap.put("uid", uid);
        queryMap.put("is_order", getOrderType());
        queryMap.put("account_t", accountType);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * loginWay must be non-null because equals is called on it. The dup level here is the static
     * PingBackManager.dupLevel, not a dupKeys entry, so it follows whatever value that field holds
     * at call time.
     */
    public void reportLoginWay(Context context, String loginWay, String lChoice) {
        Map<String, String> queryMap = new HashMap<>();

        queryMap.put("yx_func", "9");
        queryMap.put("login_way", loginWay);
        // For login way "2" the l_p_choice field is left out. For example ("2", "11") sends only
        // yx_func, login_way and i_n_l_dup, while ("1", "11") also sends l_p_choice "11".
        if (! loginWay.equals("2")) {
            queryMap.put("l_p_choice", lChoice);
        }
        queryMap.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));

        PingBackManager.getInstance().init(context).addParams(queryMap).send();

        // Only login way "1" also notifies StatReporter2, and only after the ping has been handed
        // off.
        if (loginWay.equals("1")) {
            StatReporter2.getInstance(context).reportGuideAuto();
        }
    }

    /**
     * 第三方登录
     *
     */
    public void reportThirdLogin(Context context, String thirdType, String platformType, String lChoice) {
        // Uses the same yx_func "9" as reportLoginWay, but login_way is fixed at "3" and
        // l_p_choice is always sent. It adds the caller's third-party type and is_native, and no
        // stat reporter call follows.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "9");
        queryMap.put("login_way", "3");
        queryMap.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        queryMap.put("third_type", thirdType);
        queryMap.put("is_native", platformType);
        queryMap.put("l_p_choice", lChoice);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * lChoice must be non-null. Two disjoint code sets add extra fields: "11", "19", "64", "65",
     * "66" and "67" add the common session fields plus is_order, while "34" and "35" add the
     * common fields plus p_c_type. Any other code, for example "20", sends only yx_func and
     * l_p_choice.
     */
    public void reportPayClick(Context context, String lChoice) {

        Map<String, String> queryMap = new HashMap<>();

        queryMap.put("yx_func", "10");
        queryMap.put("l_p_choice", lChoice);

        if (lChoice.equals("11") || lChoice.equals("19") || lChoice.equals("64") || lChoice.equals("65") || lChoice.equals("66") || lChoice.equals("67")) {
            addCommonParams(queryMap);
            queryMap.put("is_order", getOrderType());
        }

        if (lChoice.equals("34") || lChoice.equals("35") ) {
            addCommonParams(queryMap);
            queryMap.put("p_c_type", getPlatformType());
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportClose(Context context, String lChoice) {
        // Sends exactly the same yx_func "10" event as reportPayClick, with the same per-code
        // fields. Only the entry point differs.
        reportPayClick(context, lChoice);
    }

    public void reportLoginResult(Context context, String loginWay, String lChoice, String isHa, String haFailCode,
                                  String localIp, String outIp, String haIp) {
        // One session read supplies phone, account type and isActive. The session must be
        // non-null, and a null phone is sent as an empty string.
        UserInfo userInfo = AccountManager.getInstance().getUserSession();
        String phone = userInfo.getPhone();
        phone = phone == null ? "" : userInfo.getPhone();

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "11");
        queryMap.put("login_way", loginWay);
        queryMap.put("l_p_choice", lChoice);
        queryMap.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        queryMap.put("account_t", resolveLoginType(userInfo.getAccountType()));
        queryMap.put("phone", phone);
        // loginWay must be non-null. Way "6" sets login_type to "2" for an active session or "1"
        // otherwise, and an active session also reports guest success and a registration. Way "5"
        // reports auto success. Way "1" reports registration success, plus a guest auto login if
        // someone is logged in. Way "2" reports a guest auto login. Any other way adds nothing
        // here.
        if (loginWay.equals("6")) {
            boolean isActive = userInfo.isActive();
            queryMap.put("login_type", isActive ? "2" : "1");
            if (isActive) {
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
        } else if (loginWay.equals("2")){
            StatReporter.getInstance(context).reportGuestLoginAuto();
        }


        // reportLoginSuccess is skipped only for way "1" and for an active "6", the two cases that
        // already sent reportRegSuccess or reportGuestSuccess above. For example, way "5" reports
        // both auto success and login success, and an inactive "6" reports login success.
        if (! ("1".equals(loginWay) || (loginWay.equals("6") && userInfo.isActive()))) {
            StatReporter2.getInstance(context).reportLoginSuccess();
        }

        // A null isHa defaults to "2". Only "1" adds the four HA fields, and each null argument
        // becomes "", so those map values are never null.
        isHa = isHa == null ? "2" : isHa;
        queryMap.put("is_ha", isHa);
        if ("1".equals(isHa)) {
            queryMap.put("ha_failcode", haFailCode == null ?  "" : haFailCode);
            queryMap.put("localdns_ip", localIp == null ? "" : localIp);
            queryMap.put("dns_ip", outIp == null ? "" : outIp);
            queryMap.put("ha_ip", haIp == null ? "" : haIp);
        }

        // The common session fields are merged last. None of their keys (uid, suid, is_vip,
        // v_level) is set earlier in this method, so nothing written above is overwritten.
        addCommonParams(queryMap);
        PingBackManager.getInstance().init(context).addParams(queryMap).send();

        // After the ping, reportGuestBind and then reportLogin run for every login way.
        StatReporter.getInstance(context).reportGuestBind();

        StatReporter2.getInstance(context).reportLogin();
    }

    public void reportLoginSuccess(Context context, String loginWay, String lChoice, String isHa,
                                   String haFailCode, String localIp, String outIp, String haIp) {
        // Forwards every argument unchanged to reportLoginResult, so it also triggers that
        // method's per-way StatReporter calls.
        reportLoginResult(context, loginWay, lChoice, isHa, haFailCode, localIp, outIp, haIp);
    }

    /**
     * Third-party counterpart of reportLoginResult. login_way is fixed at "3", the int thirdType
     * is turned into text, and the caller's loginWay argument is sent as l_p_choice. There is no
     * per-way branching.
     */
    public void reportThirdLoginResult(Context context, int thirdType, String platform,
                                       String loginWay, String isHa, String haFailCode,
                                       String localIp, String outIp, String haIp) {
        UserInfo userInfo = AccountManager.getInstance().getUserSession();
        String phone = userInfo.getPhone();
        phone = phone == null ? "" : userInfo.getPhone();

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "11");
        queryMap.put("login_way", "3");
        queryMap.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        queryMap.put("account_t", resolveLoginType(userInfo.getAccountType()));
        queryMap.put("third_type", String.valueOf(thirdType));
        queryMap.put("phone", phone);
        queryMap.put("is_native", platform);
        queryMap.put("l_p_choice", loginWay);

        isHa = isHa == null ? "2" : isHa;
        queryMap.put("is_ha", isHa);
        // Unlike reportLoginResult, the four HA values are put exactly as given, so a null
        // argument is stored as a null map value.
        if ("1".equals(isHa)) {
            queryMap.put("ha_failcode", haFailCode);
            queryMap.put("localdns_ip", localIp);
            queryMap.put("dns_ip", outIp);
            queryMap.put("ha_ip", haIp);
        }

        addCommonParams(queryMap);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();

        // The login-success stat, guest bind and login stats are always sent after the ping, in
        // this order.
        StatReporter2.getInstance(context).reportLoginSuccess();
        StatReporter.getInstance(context).reportGuestBind();

        StatReporter2.getInstance(context).reportLogin();
    }

    /**
     * General failure event with yx_func "12". It adds no common session fields and calls no stat
     * reporter, so it never reads the user session.
     */
    public void reportLoginFail(Context context, String loginWay, String lChoice, String failType,
                                String failMsg, String failCode, String isHa, String haFailCode,
                                String localIp, String outIp, String haIp) {
        Map<String, String> queryMap = new HashMap<>();

        queryMap.put("yx_func", "12");
        queryMap.put("login_way", loginWay);
        queryMap.put("l_p_choice", lChoice);
        queryMap.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        queryMap.put("fail_type", failType);

        // Attaches the current network type from NetworkUtils. A null result is sent as "".
        String netTyep = NetworkUtils.getNetworkType(context);
        netTyep = netTyep == null ? "" : netTyep;
        queryMap.put("net_type", netTyep);

        // fail_msg and fail_code are sent only for fail types "1", "21" and "22"; for example,
        // failType "3" sends neither. Because the literal comes first, a null failType does not
        // throw and simply adds neither field.
        if ("1".equals(failType) || "21".equals(failType) || "22".equals(failType)) {
            queryMap.put("fail_msg",failMsg);
            queryMap.put("fail_code",failCode);
        }

        isHa = isHa == null ? "2" : isHa;
        queryMap.put("is_ha", isHa);
        if ("1".equals(isHa)) {
            queryMap.put("ha_failcode", haFailCode == null? "" : haFailCode);
            queryMap.put("localdns_ip", localIp == null? "" : localIp);
            queryMap.put("dns_ip", outIp == null? "" : outIp);
            queryMap.put("ha_ip", haIp == null? "" : haIp);
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportLoginFailure(Context context, String loginWay, String lChoice, String failType,
                                   String failMsg, String failCode, String isHa, String haFailCode,
                                   String localIp, String outIp, String haIp) {
        // Forwards all eleven arguments in the same order to reportLoginFail and sends the same
        // event.
        reportLoginFail(context, loginWay, lChoice, failType, failMsg, failCode, isHa, haFailCode, localIp, outIp, haIp);
    }

    public void reportLoginDetail(Context context, String loginWay, String lChoice, String failType,
                                  String failMsg, String failCode, String isHa, String haFailCode,
                                  String localIp, String outIp, String haIp) {
        // Also forwards unchanged to reportLoginFail, so it sends the same yx_func "12" event as
        // reportLoginFailure.
        reportLoginFail(context, loginWay, lChoice, failType, failMsg, failCode, isHa, haFailCode, localIp, outIp, haIp);
    }

    public void reportPhoneLoginFail(Context context, String lChoice, String failType,
                                String failMsg, String failCode, String phone,
                                     String codeType, String isHa, String haFailCode,
                                     String localIp, String outIp, String haIp) {
        // Same failure event as reportLoginFail with login_way fixed at "6". It also sends the
        // phone, and the code type as u_ver_code, with the same fail-type and HA rules.
        Map<String, String> queryMap = new HashMap<>();

        queryMap.put("yx_func", "12");
        queryMap.put("login_way", "6");
        queryMap.put("l_p_choice", lChoice);
        queryMap.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        queryMap.put("fail_type", failType);

        queryMap.put("phone", phone);
        queryMap.put("u_ver_code", codeType);

        String netTyep = NetworkUtils.getNetworkType(context);
        netTyep = netTyep == null ? "" : netTyep;
        queryMap.put("net_type", netTyep);

        if ("1".equals(failType) || "21".equals(failType) || "22".equals(failType)) {
            queryMap.put("fail_msg",failMsg);
            queryMap.put("fail_code", failCode);
        }

        isHa = isHa == null ? "2" : isHa;
        queryMap.put("is_ha", isHa);
        if ("1".equals(isHa)) {
            queryMap.put("ha_failcode", haFailCode == null? "" : haFailCode);
            queryMap.put("localdns_ip", localIp == null? "" : localIp);
            queryMap.put("dns_ip", outIp == null? "" : outIp);
            queryMap.put("ha_ip", haIp == null? "" : haIp);
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportThirdLoginFail(Context context, String thirdType, String failType,
                                     String failMsg, String failCode, String nativeType, String lChoice,
                                     String isHa, String haFailCode,
                                     String localIp, String outIp, String haIp) {
        // Third-party failure with login_way fixed at "3". fail_code is always sent, while
        // fail_msg is still limited to fail types "1", "21" and "22", whereas reportLoginFail
        // gates both fields together.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "12");
        queryMap.put("login_way", "3");
        queryMap.put("i_n_l_dup", String.valueOf(PingBackManager.dupLevel));
        queryMap.put("third_type", thirdType);

        queryMap.put("fail_type", failType);
        queryMap.put("fail_code", failCode);

        String netTyep = NetworkUtils.getNetworkType(context);
        netTyep = netTyep == null ? "" : netTyep;
        queryMap.put("net_type", netTyep);

        if ("1".equals(failType) || "21".equals(failType) || "22".equals(failType)) {
            queryMap.put("fail_msg",failMsg);
        }

        isHa = isHa == null ? "2" : isHa;
        queryMap.put("is_ha", isHa);
        if ("1".equals(isHa)) {
            queryMap.put("ha_failcode", haFailCode == null? "" : haFailCode);
            queryMap.put("localdns_ip", localIp == null? "" : localIp);
            queryMap.put("dns_ip", outIp == null? "" : outIp);
            queryMap.put("ha_ip", haIp == null? "" : haIp);
        }

        // is_native and l_p_choice are added after the HA block. No key here is written twice, so
        // the order of these put calls does not change what is sent.
        queryMap.put("is_native", nativeType);
        queryMap.put("l_p_choice", lChoice);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * Failure of the authcookie login that follows a third-party login (UserInfo.requestLogin).
     */
    public void reportLogin(Context context, String thirdType, String failType,
                            String failMsg, String failCode, String nativeType, String lChoice,
                            String isHa, String haFailCode,
                            String localIp, String outIp, String haIp) {
        // Passes the arguments in their declared order, so the event goes out as yx_func "12" with
        // login_way "3".
        reportThirdLoginFail(context, thirdType, failType, failMsg, failCode, nativeType, lChoice, isHa, haFailCode, localIp, outIp, haIp);
    }

    public void reportUserStatus(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "13");
        // uid comes from getUid, so a null uid is sent as "". is_order comes from the AppConfig
        // booking flag.
        queryMap.put("uid", getUid());
        queryMap.put("is_order", getOrderType());

        PingBackManager.getInstance().init(context).addParams(queryMap).send();

        // The login-state stat is sent only when AccountManager reports a logged-in user, and only
        // after the ping.
        if (AccountManager.getInstance().isLoggedIn()) {
            StatReporter.getInstance(context).reportLoginState();
        }
    }

    public void reportUserCheck(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Minimal event that carries only the uid, and an empty string when the session has none.
        queryMap.put("yx_func", "15");
        queryMap.put("uid", getUid());
        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }


    public void reportConfirmTimes(Context context, String lChoice, int intTimes) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "17");
        // confirm_times is added only for "33", "19" and "64". For example, ("19", 3) sends "3"
        // and ("20", 3) leaves it out. A null lChoice does not throw here and is stored as a null
        // l_p_choice.
        if ("33".equals(lChoice) ||
                "19".equals(lChoice) ||
                "64".equals(lChoice)) {
            queryMap.put("confirm_times", Integer.toString(intTimes));
        }

        // The common session fields are added for every choice here, whereas in reportPayClick
        // they depend on the code.
        addCommonParams(queryMap);
        queryMap.put("l_p_choice", lChoice);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportPhoneCode(Context context, String pChoice, String firstGet, String phone) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "18");
        queryMap.put("l_p_choice", pChoice);
        queryMap.put("is_fir_get", firstGet);
        queryMap.put("phone", phone);

        // Only choice "35" adds the common session fields and p_c_type. The literal-first
        // comparison lets a null pChoice pass without these extras.
        if ("35".equals(pChoice)) {
            addCommonParams(queryMap);
            queryMap.put("p_c_type", getPlatformType());
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportSimpleEvent(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Sends only the code, with no session or config reads.
        queryMap.put("yx_func", "19");
        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * The caller supplies the yx_func code. confirm_times is always present, formatted from the
     * int, so 0 is sent as "0" and -1 as "-1".
     */
    public void reportEvent(Context context, String funcCode, int times, String lChoice) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", funcCode);
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());
        queryMap.put("confirm_times", Integer.toString(times));
        queryMap.put("l_p_choice", lChoice);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportEvent(Context context, String lChoice) {
        // This overload builds no map of its own and sends reportItemOpen's "123" event, so the
        // number of arguments decides which event goes out.
        reportItemOpen(context, lChoice);
    }

    public void reportVipAction(Context context, String lChoice) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "23");
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());
        queryMap.put("l_p_choice", lChoice);
        // The VIP type is read from SessionInfo on each call, so it reflects the value at the
        // moment of the event.
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportPayPrepare(Context context, String preWay, String payType,
                                 boolean isCustom, int times, String lChoice, String giftId, String orderId,
                                 String sidePay) {
        // lChoice must be non-null. c_p_type is "2" when isCustom is true and "1" otherwise.
        // payType goes through mapPayChannel, so for example "ALIPAY_MOBILE" is sent as "1".
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "24");
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());
        queryMap.put("pref_way", preWay);
        queryMap.put("p_type", mapPayChannel(payType));
        queryMap.put("confirm_times", Integer.toString(times));
        queryMap.put("c_p_type", isCustom ? "2" : "1");
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());
        queryMap.put("l_p_choice", lChoice);
        // product_id and entrance are added only for "69" and "64", and entrance takes the orderId
        // argument. For "70" neither is sent, but shiwan still is.
        if (lChoice.equals("69") || lChoice.equals("64")) {
            queryMap.put("product_id", giftId);
            queryMap.put("entrance", orderId);
        }
        queryMap.put("shiwan", sidePay);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * The older payment pages: the same event without l_p_choice, product_id, entrance and shiwan.
     */
    public void reportPayPrepare(Context context, String preWay, String payType,
                                 boolean isCustom, int times) {
        // For the fields it does send, it uses the same values and mappings as the fuller
        // overload, including the c_p_type rule and the channel mapping.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "24");
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());
        queryMap.put("pref_way", preWay);
        queryMap.put("p_type", mapPayChannel(payType));
        queryMap.put("confirm_times", Integer.toString(times));
        queryMap.put("c_p_type", isCustom ? "2" : "1");
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * The caller supplies yx_func. Otherwise the body equals reportVipTip: common fields, is_order
     * and gamevip_type.
     */
    public void reportOrderAction(Context context, String funcCode) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", funcCode);
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportGameEntry(Context context, String funcCode) {
        // Forwards unchanged, so the caller's code is sent with the common fields, is_order and
        // gamevip_type.
        reportOrderAction(context, funcCode);
    }

    /**
     * Sends yx_func "27" with the caller's tm_1 value. uid, suid, is_vip and v_level are filled
     * from the current session by addCommonParams.
     */
    public void reportVipTimer(Context context, String tm1, String uid, String suid, String vipStatus, String vipLevel) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "27");
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());
        queryMap.put("tm_1", tm1);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportPlayTime(Context context, String tm1, String uid, String suid, String vipStatus, String vipLevel) {
        // Forwards all six arguments in order to reportVipTimer.
        reportVipTimer(context, tm1, uid, suid, vipStatus, vipLevel);
    }

    public void reportPayFail(Context context, String preWay, String payType,
                              String failType, String failMsg, String sidePay) {
        // failType must be non-null. fail_msg is attached only for fail type "5". shiwan is always
        // put, even when sidePay is null.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "28");
        queryMap.put("pref_way", preWay);
        queryMap.put("p_type", mapPayChannel(payType));
        addCommonParams(queryMap);
        queryMap.put("fail_type", failType);
        queryMap.put("is_order", getOrderType());
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());

        if (failType.equals("5")) {
            queryMap.put("fail_msg", failMsg);
        }
        queryMap.put("shiwan", sidePay);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * The older payment pages: the same event without shiwan.
     */
    public void reportPayFail(Context context, String preWay, String payType,
                              String failType, String failMsg) {
        // Applies the same "5"-only fail_msg rule and the same channel mapping as the overload
        // with sidePay.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "28");
        queryMap.put("pref_way", preWay);
        queryMap.put("p_type", mapPayChannel(payType));
        addCommonParams(queryMap);
        queryMap.put("fail_type", failType);
        queryMap.put("is_order", getOrderType());
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());

        if (failType.equals("5")) {
            queryMap.put("fail_msg", failMsg);
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportPayFailWithOrder(Context context, String preWay, String payType,
                              String failType, String failMsg, String lChoice, String giftId,
                              String orderId, String orderNum, String sidePay) {
        // Adds order_id and l_p_choice to the reportPayFail fields. lChoice and failType must be
        // non-null.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "28");
        queryMap.put("pref_way", preWay);
        queryMap.put("p_type", mapPayChannel(payType));
        addCommonParams(queryMap);
        queryMap.put("fail_type", failType);
        queryMap.put("is_order", getOrderType());
        queryMap.put("order_id", orderId);
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());

        if (failType.equals("5")) {
            queryMap.put("fail_msg", failMsg);
        }
        queryMap.put("shiwan", sidePay);
        queryMap.put("l_p_choice", lChoice);
        // For "69" and "64" it adds product_id and an entrance taken from orderNum, whereas
        // reportPayPrepare fills entrance from orderId.
        if (lChoice.equals("69") || lChoice.equals("64")) {
            queryMap.put("product_id", giftId);
            queryMap.put("entrance", orderNum);
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportUpdateCheck(Context context, String intUpdataType) {
        Map<String, String> queryMap = new HashMap<>();
        // update_cont is fixed. update_type passes "1" through and turns any other value into "2",
        // null included, so "3" is sent as "2".
        queryMap.put("yx_func", "29");
        queryMap.put("update_cont", "2");
        queryMap.put("update_type", "1".equals(intUpdataType) ? intUpdataType : "2");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportUpdateStart(Context context, String intUpdataType) {
        Map<String, String> queryMap = new HashMap<>();
        // Same fields and the same update_type rule as reportUpdateCheck, under code "30".
        queryMap.put("yx_func", "30");
        queryMap.put("update_cont", "2");
        queryMap.put("update_type", "1".equals(intUpdataType) ? intUpdataType : "2");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportUpdateFail(Context context, String intUpdataType, String failType) {
        Map<String, String> queryMap = new HashMap<>();
        // Same update_type rule again, plus fail_type exactly as given.
        queryMap.put("yx_func", "31");
        queryMap.put("update_cont", "2");
        queryMap.put("update_type", "1".equals(intUpdataType) ? intUpdataType : "2");

        queryMap.put("fail_type", failType);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportDownloadFailure(Context context, String intUpdataType, String failType) {
        // Forwards unchanged to reportUpdateFail and sends its "31" event.
        reportUpdateFail(context, intUpdataType, failType);
    }

    public void reportCenterOpen(Context context, String lChoice) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "32");
        queryMap.put("l_p_choice", lChoice);
        // Counted under the dup key "32", independent of reportPaymentChoice's "5": the first
        // center open sends "1" even if a payment choice was already reported.
        queryMap.put("i_n_p_dup", getDupLevel("32"));

        PingBackManager.getInstance().init(context).addParams(queryMap).send();

        // As in reportPaymentChoice, the StatReporter2 login-view call follows the ping.
        StatReporter2.getInstance(context).reportLoginView();
    }

    public void reportPhoneVerify(Context context, String firstGet, String phone) {
        Map<String, String> queryMap = new HashMap<>();
        // Sends the first-get flag and the phone with no session fields.
        queryMap.put("yx_func", "33");

        queryMap.put("is_fir_get", firstGet);
        queryMap.put("phone", phone);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportPayResult(Context context, String lChoice, String failType,
                                String failMsg, String firstGet, String failCode,
                                String phone, String isHa, String haFailCode,
                                String localIp, String outIp, String haIp) {
        Map<String, String> queryMap = new HashMap<>();
        // Payment-result event with yx_func "34". The common fields are not added unless the
        // choice is "35".
        queryMap.put("yx_func", "34");
        queryMap.put("l_p_choice", lChoice);
        queryMap.put("is_fir_get", firstGet);

        queryMap.put("fail_type", failType);
        queryMap.put("phone", phone);
        // failType "1" adds fail_msg and fail_code. "2" adds dns_ip from outIp, with null sent as
        // "". Any other type adds neither.
        if ("1".equals(failType)) {
            queryMap.put("fail_msg", failMsg);
            queryMap.put("fail_code", failCode);
        } else if ("2".equals(failType)) {
            queryMap.put("dns_ip", outIp == null ? "" : outIp);
        }

        if ("35".equals(lChoice)) {
            addCommonParams(queryMap);
            queryMap.put("p_c_type", getPlatformType());
        }

        isHa = isHa == null ? "2" : isHa;
        queryMap.put("is_ha", isHa);
        // When isHa is "1", dns_ip is written again from the same outIp with the same null rule,
        // so the value matches what the "2" branch set.
        if ("1".equals(isHa)) {
            queryMap.put("ha_failcode", haFailCode == null ? "" : haFailCode);
            queryMap.put("localdns_ip", localIp == null ? "" : localIp);
            queryMap.put("dns_ip", outIp == null ? "" : outIp);
            queryMap.put("ha_ip", haIp == null ? "" : haIp);
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportBindResult(Context context, String lChoice, String failType,
                                 String failMsg, String firstGet, String failCode,
                                 String phone, String isHa, String haFailCode,
                                 String localIp, String outIp, String haIp) {
        // Forwards all twelve arguments to reportPayResult and sends the same "34" event.
        reportPayResult(context, lChoice, failType, failMsg, firstGet, failCode, phone, isHa, haFailCode, localIp, outIp, haIp);
    }

    public void trackRequestCodeFail(Context context, String lChoice, String failType,
                                     String failMsg, String firstGet, String failCode,
                                     String phone, String isHa, String haFailCode,
                                     String localIp, String outIp, String haIp) {
        // Forwards unchanged to reportPayResult as well, so three entry points share one event.
        reportPayResult(context, lChoice, failType, failMsg, firstGet, failCode, phone, isHa, haFailCode, localIp, outIp, haIp);
    }

    /**
     * @param context
     * @param failType
     * @param failMsg
     * @param failCode
     * @param phone
     */
    public void reportPhoneFail(Context context, String failType, String failMsg,
                                String failCode, String phone) {
        // Only failType "1" adds the message and code. A null failType does not throw and is
        // stored as given.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "35");
        queryMap.put("fail_type", failType);
        queryMap.put("phone", phone);

        if ("1".equals(failType)) {
            queryMap.put("fail_msg", failMsg);
            queryMap.put("fail_code", failCode);
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportSessionStart(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Sends only its code, as do the next three session events with "37", "38" and "39". None
        // of them reads session or config state.
        queryMap.put("yx_func", "36");
        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportSessionEnd(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Sends only the "37" code.
        queryMap.put("yx_func", "37");
        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportSessionPause(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Sends only the "38" code.
        queryMap.put("yx_func", "38");
        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportSessionResume(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Sends only the "39" code.
        queryMap.put("yx_func", "39");
        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }



    public void reportVipCheck(Context context, String lChoice, String firstGet) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "40");
        queryMap.put("l_p_choice", lChoice);
        queryMap.put("is_fir_get", firstGet );

        // Same conditional block as reportPhoneCode: only "35" adds the common fields and
        // p_c_type.
        if ("35".equals(lChoice)) {
            addCommonParams(queryMap);
            queryMap.put("p_c_type", getPlatformType());
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportVipPage(Context context, String lChoice) {
        Map<String, String> queryMap = new HashMap<>();
        // The common session fields are always added after the choice.
        queryMap.put("yx_func", "41");
        queryMap.put("l_p_choice", lChoice);
        addCommonParams(queryMap);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }


    public void reportVipResult(Context context, String lChoice, String resultCode, String msg) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "42");
        queryMap.put("l_p_choice", lChoice);

        // resultCode must be non-null because mapVipLevel calls equals on it. fail_msg is sent
        // only when the mapped value is "4", which only "10008" produces. For example, "200" maps
        // to "13" with no message, and an unknown code maps to "12".
        String vipALevel = mapVipLevel(resultCode);
        queryMap.put("vip_a_res", vipALevel);
        if (vipALevel.equals("4")) {
            queryMap.put("fail_msg", msg);
        }
        addCommonParams(queryMap);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportVipFail(Context context, String lChoice) {
        Map<String, String> queryMap = new HashMap<>();
        // fail_type is fixed at "2" rather than taken from the caller.
        queryMap.put("yx_func", "43");
        queryMap.put("fail_type", "2");
        queryMap.put("l_p_choice", lChoice);
        addCommonParams(queryMap);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportVipCard(Context context, String platformId) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "44");
        queryMap.put("uid", getUid());
        // The platformId argument is sent under the shiwan key, and uid comes from getUid.
        queryMap.put("shiwan", platformId);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportVipBuy(Context context,String lChoice){
        Map<String, String> queryMap = new HashMap<>();
        // Carries the VIP type, the uid and the choice, but not the common fields.
        queryMap.put("yx_func", "45");
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());
        queryMap.put("uid", getUid());
        queryMap.put("l_p_choice", lChoice);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportPayType(Context context, String preWay, String defaultPay,
                              String payType, String appPreWay, String lChoice) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "47");
        queryMap.put("is_order", getOrderType());
        queryMap.put("pref_way", preWay);
        // Only the default channel goes through mapPayChannel, so defaultPay "MO9" becomes "8".
        // payType is stored as given.
        queryMap.put("d_p_type", mapPayChannel(defaultPay));
        queryMap.put("p_type", payType);
        queryMap.put("d_pref_way", appPreWay);
        queryMap.put("l_p_choice", lChoice);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportAgreement(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Sends only the code.
        queryMap.put("yx_func", "48");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportPayStart(Context context, String payType, String lChoice,
                               String orderId, String giftId, String orderNum, String sidePay) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "49");
        // payType is mapped, and order_id and shiwan are always sent. lChoice must be non-null.
        queryMap.put("p_type", mapPayChannel(payType));

        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());
        queryMap.put("l_p_choice", lChoice);
        queryMap.put("order_id", orderId);
        queryMap.put("shiwan", sidePay);
        // For "69" and "64" it adds product_id and an entrance taken from orderNum. Other choices
        // send neither.
        if (lChoice.equals("69") || lChoice.equals("64")) {
            queryMap.put("product_id", giftId);
            queryMap.put("entrance", orderNum);
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportPayError(Context context, String payType, String failTyep, String failMsg,
                               String failChoice, String giftId,
                               String payMsg) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "50");
        queryMap.put("p_type", mapPayChannel(payType));
        // failChoice must be non-null. fail_msg is added only for fail type "9", with null sent as
        // "". For "69" and "64", product_id and an entrance taken from payMsg are added.
        queryMap.put("fail_type", failTyep);
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());
        if ("9".equals(failTyep)) {
            queryMap.put("fail_msg", failMsg == null? "" : failMsg);
        }
        if (failChoice.equals("69") || failChoice.equals("64")) {
            queryMap.put("product_id", giftId);
            queryMap.put("entrance", payMsg);
        }
        queryMap.put("l_p_choice", failChoice);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportCouponShow(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // The coupon show, click and close events carry identical fields and differ only in
        // yx_func ("51", "52", "53").
        queryMap.put("yx_func", "51");
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportCouponClick(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "52");
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportCouponClose(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "53");
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * @param context
     * @param type
     * @param status  仅在 type 为 "2" 时上报
     */
    public void reportNoticeShow(Context context, String type, String status) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "57");
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());
        // A null type does not throw because the literal comes first; notice_u_type is then simply
        // left out.
        queryMap.put("notice_type", type);
        if ("2".equals(type)) {
            queryMap.put("notice_u_type", status);
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportNoticeClick(Context context, String type, String status) {
        Map<String, String> queryMap = new HashMap<>();
        // Same field rules as reportNoticeShow, under code "58".
        queryMap.put("yx_func", "58");
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());
        queryMap.put("notice_type", type);
        if ("2".equals(type)) {
            queryMap.put("notice_u_type", status);
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * @param context
     */
    public void reportVipTip(Context context) {
        // Fixed-code event with the common fields, is_order and the current VIP type.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "60");
        addCommonParams(queryMap);
        queryMap.put("is_order", getOrderType());
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportBindOpen(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // The bind open, show and close events carry the common fields and p_c_type. p_c_type
        // reflects SdkConfig.pcTypeEnabled at the moment of the call.
        queryMap.put("yx_func", "61");
        addCommonParams(queryMap);
        queryMap.put("p_c_type", getPlatformType());

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportBindShow(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Differs from reportBindOpen only in its code, "62".
        queryMap.put("yx_func", "62");
        addCommonParams(queryMap);
        queryMap.put("p_c_type", getPlatformType());

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportBindClose(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Differs from reportBindOpen only in its code, "63".
        queryMap.put("yx_func", "63");
        addCommonParams(queryMap);
        queryMap.put("p_c_type", getPlatformType());

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * @param context
     */
    public void reportBindAction(Context context, String isNew, String bind_type) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "64");
        addCommonParams(queryMap);
        queryMap.put("p_c_type", getPlatformType());
        // to_bind is "1" when isNew is "0" or bind_type is "3", and "2" otherwise. For example,
        // ("1", "2") gives "2" and ("1", "3") gives "1". isNew must be non-null, and bind_type is
        // only dereferenced when isNew is not "0".
        if (isNew.equals("0") || bind_type.equals("3")) {
            queryMap.put("to_bind", "1");
        } else {
            queryMap.put("to_bind", "2");
        }
        queryMap.put("bind_type", bind_type);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportBindFail(Context context, String failType, String failMsg, String failCode) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "65");
        addCommonParams(queryMap);
        queryMap.put("p_c_type", getPlatformType());

        // fail_type is sent as given. Only "1" adds the message and code, and the literal-first
        // check does not throw on null.
        queryMap.put("fail_type", failType);
        if ("1".equals(failType)) {
            queryMap.put("fail_msg", failMsg);
            queryMap.put("fail_code", failCode);
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportUnbindOpen(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // The unbind open, show and close events carry the common fields but, unlike the bind
        // events, no p_c_type.
        queryMap.put("yx_func", "66");
        addCommonParams(queryMap);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportUnbindShow(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "67");
        // Differs from reportUnbindOpen only in its code, "67".
        addCommonParams(queryMap);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportUnbindClose(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "68");
        // Differs from reportUnbindOpen only in its code, "68".
        addCommonParams(queryMap);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportUnbindFail(Context context, String failType, String failMsg, String failCode) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "69");
        addCommonParams(queryMap);

        queryMap.put("fail_type", failType);
        // Same rule as reportBindFail: only fail type "1" adds the message and code.
        if ("1".equals(failType)) {
            queryMap.put("fail_msg", failMsg);
            queryMap.put("fail_code", failCode);
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * @param context
     */
    public void reportRealNameOpen(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Sends the code with the common session fields only.
        queryMap.put("yx_func", "83");
        addCommonParams(queryMap);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * @param context
     * @param scene
     */
    public void reportShiwanEvent(Context context, String scene) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "86");
        addCommonParams(queryMap);

        // The scene argument is sent under the shiwan key.
        queryMap.put("shiwan", scene);
        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * @param context
     */
    public void reportPlayerEvent(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Sends the code with the common fields; reportPlayerEnd has the same shape under "88".
        queryMap.put("yx_func", "87");
        addCommonParams(queryMap);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportPlayerEnd(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "88");
        addCommonParams(queryMap);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }


    /**
     * lChoice must be non-null because equals is called on it before any fallback.
     */
    public void reportLoginMode(Context context, String lChoice) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "93");
        // 只接受 "23" 或 "25"，其余一律按 "23" 上报
        if (!lChoice.equals("23") && !lChoice.equals("25")) {
            lChoice = "23";
        }
        queryMap.put("l_p_choice", lChoice);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }


    /**
     * @param context
     */
    public void reportAccountSwitch(Context context, String type) {
        UserInfo userInfo = null;

        userInfo = AccountManager.getInstance().getUserSession();
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "100");
        // A null type is sent as an empty login_way. account_t comes from resolveLoginType, so
        // while logged in it reflects whether the session has a phone rather than getAccountType.
        queryMap.put("login_way", type == null ? "" : type);
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());
        queryMap.put("account_t", resolveLoginType(userInfo.getAccountType()));

        addCommonParams(queryMap);
        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportLoginSource(Context context, String type) {
        // Forwards unchanged to reportAccountSwitch and sends its "100" event.
        reportAccountSwitch(context, type);
    }

    /**
     * @param context
     */
    public void reportSettingsOpen(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Sends only the code.
        queryMap.put("yx_func", "101");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * @param context
     */
    public void reportUpdateTip(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "102");
        // update_type is fixed at "2" regardless of any caller input.
        queryMap.put("update_type", "2");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * @param context
     */
    public void reportPhoneBindError(Context context,String lChoice,String failType, String failCode,
                                     String failMsg) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("yx_func", "105");
        queryMap.put("l_p_choice", lChoice);
        queryMap.put("fail_type", failType);

        // Unlike most failure events here, the code and message are added for fail type "2", not
        // "1".
        if ("2".equals(failType)) {
            queryMap.put("fail_code", failCode);
            queryMap.put("fail_msg", failMsg);
        }

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * @param context
     */
    public void reportUserQuery(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // The user events "114" to "117" each carry only the uid from getUid and their own code.
        queryMap.put("uid",getUid());
        queryMap.put("yx_func", "114");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * @param context
     */
    public void reportUserRefresh(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Same shape as reportUserQuery, under code "115".
        queryMap.put("uid",getUid());
        queryMap.put("yx_func", "115");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * @param context
     */
    public void reportUserSync(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Same shape as reportUserQuery, under code "116".
        queryMap.put("uid",getUid());
        queryMap.put("yx_func", "116");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * @param context
     */
    public void reportUserLoad(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Same shape as reportUserQuery, under code "117".
        queryMap.put("uid",getUid());
        queryMap.put("yx_func", "117");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }


    public void reportItemOpen(Context context,String lChoice) {
        Map<String, String> queryMap = new HashMap<>();
        // lChoice must be non-null. Only "59" adds the uid, so "60" sends just l_p_choice and the
        // code.
        if (lChoice.equals("59")) {
            queryMap.put("uid",getUid());
        }
        queryMap.put("l_p_choice", lChoice);
        queryMap.put("yx_func", "123");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportItemClick(Context context, String lChoice) {
        Map<String, String> queryMap = new HashMap<>();
        // The uid is always included here, together with the current VIP type.
        queryMap.put("uid",getUid());
        queryMap.put("l_p_choice", lChoice);
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());
        queryMap.put("yx_func", "125");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportItemExpire(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Carries only the uid and the code.
        queryMap.put("uid",getUid());
        queryMap.put("yx_func", "126");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportItemBuy(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Sends only the code, with no uid, unlike the neighbouring item events.
        queryMap.put("yx_func", "127");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportOrderQuery(Context context,String type, String orderId) {
        Map<String, String> queryMap = new HashMap<>();

        // yx_func is put after addCommonParams, which never writes that key. type is mapped, so
        // "WECHAT_H5_MOBILE" becomes "7".
        addCommonParams(queryMap);
        queryMap.put("yx_func", "128");
        queryMap.put("is_order", getOrderType());
        queryMap.put("p_type", mapPayChannel(type));
        queryMap.put("order_id", orderId);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportGiftOpen(Context context, String lChoice, String platformId) {
        Map<String, String> queryMap = new HashMap<>();
        // The gift events "132" to "140" each start with is_order and the common fields. No key is
        // written twice, so the order of the put calls does not matter.
        queryMap.put("is_order", getOrderType());
        addCommonParams(queryMap);

        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());
        queryMap.put("l_p_choice", lChoice);
        queryMap.put("shiwan", platformId);
        queryMap.put("yx_func", "132");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    /**
     * Same fields as reportGiftOpen under code "133".
     */
    public void reportGiftClaim(Context context,String lChoice,String platformId) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("is_order", getOrderType());
        addCommonParams(queryMap);

        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());
        queryMap.put("l_p_choice", lChoice);
        queryMap.put("shiwan", platformId);
        queryMap.put("yx_func", "133");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportGiftFail(Context context,String lChoice,String failType,String failMsg,String failCode,String platformId) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("is_order", getOrderType());
        addCommonParams(queryMap);

        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());
        queryMap.put("l_p_choice", lChoice);

        queryMap.put("fail_type", failType);
        // failType must be non-null. Any type other than "2" adds the message and code; for
        // example "1" and "28" add them and "2" leaves them out.
        if (!failType.equals("2")) {
            queryMap.put("fail_msg", failMsg);
            queryMap.put("fail_code", failCode);
        }
        queryMap.put("shiwan", platformId);
        queryMap.put("yx_func", "134");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportGiftSuccess(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Fixed-code gift event with no caller-supplied fields.
        queryMap.put("is_order", getOrderType());
        addCommonParams(queryMap);

        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());
        queryMap.put("yx_func", "135");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }


    public void reportGiftList(Context context,String lChoice) {
        Map<String, String> queryMap = new HashMap<>();
        // Adds the choice to the common gift fields.
        queryMap.put("is_order", getOrderType());
        addCommonParams(queryMap);

        queryMap.put("l_p_choice", lChoice);
        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());
        queryMap.put("yx_func", "136");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportGiftBuy(Context context,String lChoice, String giftId, String platformId) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("is_order", getOrderType());
        addCommonParams(queryMap);

        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());

        // product_id and shiwan are always sent here, with no choice-based condition.
        queryMap.put("yx_func", "137");
        queryMap.put("l_p_choice", lChoice);
        queryMap.put("product_id", giftId);
        queryMap.put("shiwan", platformId);

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportGiftPage(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        // Carries only the common gift fields under code "138".
        queryMap.put("is_order", getOrderType());
        addCommonParams(queryMap);

        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());

        queryMap.put("yx_func", "138");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportGiftFailDetail(Context context, String failType, String failMsg, String failCode) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("is_order", getOrderType());
        addCommonParams(queryMap);

        queryMap.put("gamevip_type", SessionInfo.getInstance().getGameVipType());

        queryMap.put("fail_type", failType);
        // failType must be non-null. Only "28" adds the message and code.
        if (failType.equals("28")) {
            queryMap.put("fail_msg", failMsg);
            queryMap.put("fail_code", failCode);
        }

        queryMap.put("yx_func", "139");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }

    public void reportGiftOrder(Context context, String lChoice, String pType, String giftId, String orderId,
                                String platformId, String giftIdd) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("is_order", getOrderType());
        addCommonParams(queryMap);

        queryMap.put("l_p_choice", lChoice);
        queryMap.put("p_type", mapPayChannel(pType));
        // Only for "69" and "64" are product_id, order_id and entrance (taken from platformId)
        // added. shiwan is filled from giftIdd for every choice.
        if (lChoice.equals("69") || lChoice.equals("64")) {
            queryMap.put("product_id", giftId);
            queryMap.put("order_id", orderId);
            queryMap.put("entrance", platformId);
        }
        queryMap.put("shiwan", giftIdd);

        queryMap.put("yx_func", "140");

        PingBackManager.getInstance().init(context).addParams(queryMap).send();
    }


    /**
     * 添加公共的上报参数
     *
     * @param queryMap
     */
    private void addCommonParams(Map<String, String> queryMap) {
        // Writes uid, suid, is_vip and v_level, turning each null into "", and replaces any value
        // already stored under those keys. It requires a non-null session.
        UserInfo userInfo = AccountManager.getInstance().getUserSession();
        String isVip = userInfo.getVipStatus();
        isVip = isVip == null ? "" : isVip;
        String vipLevel = userInfo.getDisplayVipLevel();
        vipLevel = vipLevel == null ? "" : vipLevel;
        String suid = userInfo.getSuid();
        suid = suid == null ? "" : suid;
        String uid = userInfo.getUid();
        uid = uid == null ? "" : uid;
        queryMap.put("uid", uid);
        queryMap.put("suid", suid);
        queryMap.put("is_vip", isVip);
        queryMap.put("v_level", vipLevel);
    }

    /**
     * Turns the discount's limit keys into a comma list in a fixed order: key "0" gives "2", "1"
     * gives "1" and "2" gives "3". For example, keys {"2", "0"} give "2,3", because the order
     * follows these checks, not the map. getLimits must return a non-null map.
     */
    public String buildCategoryCodes(OrderDiscount category) {
        StringBuilder _category = new StringBuilder();
        _category.append("");

        String codes;

        if (category.getLimits().containsKey("0")) {
            _category.append("2,");
        }

        if (category.getLimits().containsKey("1")) {
            _category.append("1,");
        }

        if (category.getLimits().containsKey("2")) {
            _category.append("3,");
        }

        codes = "";

        // 去掉末尾的逗号
        codes = codes + (_category.toString().contains(",") ?
                _category.substring(0, _category.lastIndexOf(",")) : _category.toString());

        // The list is empty only when none of the three keys is present, and then "4" is returned;
        // so keys {"5"} give "4".
        if (TextUtils.isEmpty(codes)) {
            codes = "4";
        }

        return codes;
    }

    /**
     * Maps each category's icon, in list order, to the same digits mapPayChannel gives those
     * names, keeping duplicates. Unknown icons become "9", so [ALIPAYWAP, MO9, ALIPAYWAP] gives
     * "2,8,2". A null or empty list returns "", and each icon must be non-null.
     */
    public String buildChannelCodes(List<com.iqiyi.gamesdk.core.order.Category> categories) {
        StringBuilder _channel = new StringBuilder();
        _channel.append("");

        String codes = "";

        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getIcon().equals("ALIPAYEASY")) {
                    _channel.append("1,");
                } else if (categories.get(i).getIcon().equals("ALIPAYWAP")) {
                    _channel.append("2,");
                } else if (categories.get(i).getIcon().equals("UPMP")) {
                    _channel.append("3,");
                } else if (categories.get(i).getIcon().equals("TENPAYWAP")) {
                    _channel.append("5,");
                } else if (categories.get(i).getIcon().equals("NOW_WECHAT_SDK")) {
                    _channel.append("6,");
                } else if (categories.get(i).getIcon().equals("WECHATH5")) {
                    _channel.append("7,");
                } else if (categories.get(i).getIcon().equals("MO9")) {
                    _channel.append("8,");
                } else {
                    _channel.append("9,");
                }
            }

            // Each loop pass appends one code and a comma, so cutting at the last comma removes
            // only the final separator.
            codes = codes + (_channel.toString().contains(",") ?
                    _channel.substring(0, _channel.lastIndexOf(",")) : _channel.toString());
        }

        return codes;
    }

    /**
     * isCustom wins over selectMode, so (true, 1) gives "3". Otherwise selectMode 1 gives "2", 2
     * gives "1", and any other value, 0 included, gives "4".
     */
    public String mapPayMode(boolean isCustom, int selectMode) {
        String pMode;
        if (isCustom) {
            pMode = "3";
        } else if (selectMode == 1) {
            pMode = "2";
        } else if (selectMode == 2) {
            pMode = "1";
        } else {
            pMode = "4";
        }

        return pMode;
    }

    /**
     * A logged-in session overrides lChoice entirely: it returns "1" (phone-verified, as "11")
     * when the session has a non-empty phone, otherwise "4". With no login, "11" gives "1", "10"
     * gives "2" and "13" gives "3". Any numeric value from 1 to 9 gives "5", for example "7" gives
     * "5". Everything else, including "12", "0" or a non-numeric string, gives "".
     */
    public String resolveLoginType(String lChoice) {
        // The try covers the whole lookup, so a null lChoice or a non-numeric one such as "abc"
        // throws inside and ends at the empty-string return.
        try {
            if (AccountManager.getInstance().isLoggedIn()) {
                UserInfo info = AccountManager.getInstance().getUserSession();

                String phone = info.getPhone();
                boolean hasPhone = !StringUtils2.isEmpty(phone);
                return hasPhone ? "1" : "4";
            }
            if (lChoice.equals("11")) {
                return "1";
            } else if (lChoice.equals("10")) {
                return "2";
            } else if (lChoice.equals("13")) {
                return "3";
            } else if (Integer.valueOf(lChoice) <= 9 &&
                    Integer.valueOf(lChoice) >= 1) {
                return "5";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Every comparison starts from the literal, so a null name does not throw and gives "9", like
     * any unknown name. Several names share a code: "ALIPAYEASY" and "ALIPAY_MOBILE" both give
     * "1", and "CHINAUNIONWAP" gives "3".
     */
    private String mapPayChannel(String chennal) {
        String _result;
        if ("ALIPAYEASY".equals(chennal) || "ALIPAY_MOBILE".equals(chennal)) {
            _result = "1";
        } else if ("ALIPAYWAP".equals(chennal)) {
            _result = "2";
        } else if ("UPMP".equals(chennal) || "CHINAUNIONWAP".equals(chennal) || "UPMP".equals(chennal)) {
            _result = "3";
        } else if ("TENPAYWAP".equals(chennal)) {
            _result = "5";
        } else if ("NOW_WECHAT_SDK".equals(chennal)) {
            _result = "6";
        } else if ("WECHATH5".equals(chennal) || "WECHAT_H5_MOBILE".equals(chennal)) {
            _result = "7";
        } else if ("MO9".equals(chennal)) {
            _result = "8";
        } else {
            _result = "9";
        }

        return _result;
    }

    private String getOrderType() {
        // Read fresh from AppConfig on every call, so a change to the booking flag shows up in the
        // next event; null becomes "".
        String result = AppConfig.getInstance().getHasBooked();
        result = result == null ? "" : result;
        return result;
    }

    private String getPlatformType() {
        String result;
        // Reads the static SdkConfig.pcTypeEnabled on each call, so changing that flag affects
        // every later p_c_type at once.
        if (SdkConfig.pcTypeEnabled) {
            result = "1";
        } else {
            result = "2";
        }

        return result;
    }

    // 同一个 key 第一次上报返回 "1"，之后返回 "2"
    private String getDupLevel(String key) {
        String result = "1";
        // Each key counts on its own, so calls with "5" and "32" both get "1" the first time,
        // whatever the order.
        if (!dupKeys.contains(key)) {
            result = "1";
            dupKeys.add(key);
        } else {
            result = "2";
        }

        return result;
    }

    private String mapVipLevel(String input) {
        // Fixed lookup from result codes to report values, with "12" for anything unmatched.
        // "10010" gives "1", "10006" "3", "10008" "4", "10011" "5", "10015" "6", "10016" "7" and
        // "200" "13". input must be non-null.
        String vipALevel = "12";
        if (input.equals("10010")) {
            vipALevel = "1";
        } else if (input.equals("10006")) {
            vipALevel = "3";
        } else if (input.equals("10008")) {
            vipALevel = "4";
        } else if (input.equals("10011")) {
            vipALevel = "5";
        } else if (input.equals("10015")) {
            vipALevel = "6";
        } else if (input.equals("10016")) {
            vipALevel = "7";
        } else if (input.equals("200")) {
            vipALevel = "13";
        }

        return vipALevel;
    }

    private String getUid() {
        // Used by events that send the uid without the other common fields. It needs a non-null
        // session and turns a null uid into "".
        UserInfo userInfo = AccountManager.getInstance().getUserSession();
        String uid = userInfo.getUid();

        return uid == null ? "" : uid;
    }


}
