package com.mimelin.host;

import static com.mimelin.host.StandInServer.md5;
import static com.mimelin.host.StandInServer.signQuery;

import com.mimelin.sdk.utils.config.SdkConfig;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server (see StandInServer): the sign-in servers. Phone SMS codes, phone-code,
 * password, guest, third-party and cookie sign-in, the auth cookie's renewal, phone binding and
 * verification, passwords, real-name / ID verification, the account and VIP info read after
 * sign-in, the login key, the passport module's opt-login, the online heartbeat, and the pages of the
 * sign-in screens (user agreement, find password).
 * <p>
 * Not checked here, for the tree does not hold the keys: phone numbers and passwords that the SDK
 * RSA-encrypts with a public key only (PsdkEncrypt), the native qd_sc signatures (Qidun), image
 * captchas, and third-party access tokens (only the third party could check those). An SMS code
 * asked for an encrypted number is therefore sent to the asking device (the device id that starts
 * its QC005 request id) and bound to the number that signs in with it; a password is never
 * compared, an account only has to have one.
 */
class PassportArea implements StandInServer.Area {

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final int CODES_PER_DAY = 10;
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";
    /** The pay server's login sign key is not in the tree; the game would check with its own. */
    private static final String LOGIN_SIGN_KEY = "stand-in-login-key";
    private static final String STALE = "登录已失效，请重新登录";
    private static final String BAD_PHONE = "手机号码有误，请重新输入";

    /** An SMS code sent; phone is null while it is only known encrypted. */
    private static class SmsCode {
        String code;
        String phone;
        long issued;
    }

    private final StandInServer server;
    private final Random random = new Random();
    /** Codes under "phone:<number>", "account:<uid>" and "device:<id>". */
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** Codes sent per phone or device and day. */
    private final Map<String, Integer> sentToday = new HashMap<>();
    /** Up-SMS tokens (daily limit reached) → the device that asked and its signed-in account, if any. */
    private final Map<String, Object[]> upTokens = new HashMap<>();
    /** Tokens of a verified phone (set password, sub-account check) → uid. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Codes of a third-party web login, given by its page → "type:device". */
    private final Map<String, String> oauthCodes = new HashMap<>();

    PassportArea(StandInServer server) {
        this.server = server;
    }

    @Override
    public Object reply(StandInServer.Request r) throws Exception {
        switch (r.path) {
            case SdkConfig.smsCodePath:
                return sendSms(r);
            case SdkConfig.phoneLoginPath:
                return phoneLogin(r);
            case SdkConfig.loginPath:
                return cookieLogin(r);
            case SdkConfig.registerEmailPath:
                return passwordLogin(r);
            case SdkConfig.DEVICE_LOGIN_PATH:
                return deviceLogin(r);
            case SdkConfig.thirdPartyLoginPath:
                return thirdPartyLogin(r);
            case "apis/thirdparty/mobile_login.action":
                return oauthPage(r);
            case "oauth/callback.php":
                return oauthCallback(r);
            case SdkConfig.userInfoPath:
                return userInfo(r);
            case SdkConfig.REFRESH_COOKIE_PATH:
                return renew(r);
            case SdkConfig.accountInfoPath:
                return accountInfo(r);
            case SdkConfig.idVerifyPath:
            case SdkConfig.ID_CARD_PATH:
                return idCard(r);
            case SdkConfig.REAL_NAME_PATH:
                return realName(r);
            case SdkConfig.authCookiePath:
                return phoneToken(r);
            case SdkConfig.verifyCodePath:
                // the same path checks a code (AccountManager.verifyPhoneCode) or starts an up-SMS
                return r.field("authCode") != null ? verifyPhone(r) : upSmsInfo(r);
            case SdkConfig.tokenVerifyCodePath:
                return upSmsCode(r);
            case SdkConfig.resetPasswordPath:
                return bindPhone(r);
            case SdkConfig.setPasswordPath:
                return setPassword(r);
            case SdkConfig.updatePasswordPath:
                return updatePassword(r);
            case SdkConfig.VERIFY_TOKEN_PATH:
                return verifyToken(r);
            case SdkConfig.SERVER_TIME_PATH:
                return ok(new JSONObject().put("time", String.valueOf(now() / 1000)));
            case SdkConfig.optLoginPath:
                return optLogin(r);
            case SdkConfig.VIP_INFO_PATH:
                return vipInfo(r);
            case "ver2/interface/pay/loginkey":
                return loginKey(r);
            case "ver2/interface/pay/detail":
                // PhoneLoginFragment's user agreement (SdkConfig.getAgreementUrl)
                return GameArea.html("User agreement", "<p>The terms of play and payment of the game platform.</p>");
            case "m5/security/verifyMode.html":
                // LoginViewFragment's find-password page (SdkConfig.FIND_PASSWORD_URL), by the mode it names
                return "FINDPASSWORD".equals(r.first("f")) ? GameArea.html("Find password",
                        "<p>Verify the account's phone with an SMS code, then set a new password.</p>") : null;
            case SdkConfig.configKeyPath:
                // the passport's fallback address; other keys are not the sign-in server's
                return "passport-{resolve-[all]}".equals(r.field("key"))
                        ? new JSONObject().put("code", "A00000").put("value", "127.0.0.1") : null;
            case "stat.gif":
                return "user_online_time".equals(r.field("project")) ? heartbeat(r) : null;
            case "":
                return r.field("QC005") != null && r.field("device_name") != null ? captcha(r) : null;
            default:
                return null;
        }
    }

    // ---- SMS codes ----

    /** AccountManager.requestSmsCode (number encrypted) and UserInfo.verifyPhoneCode (plain, type 6). */
    private JSONObject sendSms(StandInServer.Request r) throws Exception {
        String number = r.first("cellphoneNumber");
        String type = r.first("requestType");
        boolean plain = number.matches("\\d+");
        if (number.isEmpty() || plain && !PHONE.matcher(number).matches()) {
            return reply("P00402", BAD_PHONE);
        }
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        // binding (3), phone verification (26) and the side bar's check (6) are for a signed-in user
        if (account == null && ("3".equals(type) || "26".equals(type) || "6".equals(type))) {
            return reply("A00001", STALE);
        }
        if (plain && "3".equals(type)) {
            Accounts.Account owner = server.accounts.byPhone(number);
            if (owner != null && owner != account) {
                return reply("P00106", "该手机号已绑定其他帐号");
            }
        }
        String phone = plain ? number : null;
        String device = deviceOf(r);
        String limitKey = (phone != null ? phone : device) + "@" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        int sent = sentToday.containsKey(limitKey) ? sentToday.get(limitKey) : 0;
        if (sent >= CODES_PER_DAY) {
            return reply("P00174", "今日短信发送次数已达上限");
        }
        sentToday.put(limitKey, sent + 1);
        SmsCode code = newCode(phone, account, device);
        server.log("SMS code for " + (phone != null ? phone : "the number sent encrypted by device " + device)
                + ": " + code.code);
        return reply("A00000", "验证码已发送");
    }

    private SmsCode newCode(String phone, Accounts.Account account, String device) {
        SmsCode code = new SmsCode();
        code.code = String.format("%06d", random.nextInt(1000000));
        code.phone = phone;
        code.issued = now();
        if (phone != null) {
            smsCodes.put("phone:" + phone, code);
        }
        if (account != null) {
            smsCodes.put("account:" + account.uid, code);
        }
        if (!device.isEmpty()) {
            smsCodes.put("device:" + device, code);
        }
        return code;
    }

    /**
     * Null when cellphoneNumber is a phone number and authCode the code sent to it (or to the
     * account, or to the device), else the error reply.
     */
    private JSONObject checkCode(StandInServer.Request r, Accounts.Account account, boolean use) throws Exception {
        String phone = r.first("cellphoneNumber");
        if (!PHONE.matcher(phone).matches()) {
            return reply("P00402", BAD_PHONE);
        }
        SmsCode code = null;
        String[] keys = {"phone:" + phone, account == null ? "" : "account:" + account.uid, "device:" + deviceOf(r)};
        for (String key : keys) {
            SmsCode found = smsCodes.get(key);
            if (found != null && (found.phone == null || found.phone.equals(phone))) {
                code = found;
                break;
            }
        }
        if (code == null || now() - code.issued > CODE_LIFETIME_MS) {
            forget(code);
            return reply("P00405", "验证码已过期，请重新获取");
        }
        if (!code.code.equals(r.first("authCode").trim())) {
            return reply("P00180", "验证码错误");
        }
        code.phone = phone;
        if (use) {
            forget(code);
        }
        return null;
    }

    private void forget(SmsCode code) {
        if (code != null) {
            smsCodes.values().removeIf(c -> c == code);
        }
    }

    /** AccountManager.requestVerifyCode: the daily limit is reached, the user sends an SMS up instead. */
    private JSONObject upSmsInfo(StandInServer.Request r) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        String content = "YZ" + String.format("%04d", random.nextInt(10000));
        upTokens.put(token, new Object[]{deviceOf(r), server.accounts.byCookie(r.field("authcookie"))});
        server.log("Up-SMS: send " + content + " to 10690000");
        return ok(new JSONObject().put("content", content).put("serviceNum", "10690000").put("upToken", token));
    }

    /** AccountManager.requestBindCode: the stand-in counts the up-SMS as arrived and gives its code. */
    private JSONObject upSmsCode(StandInServer.Request r) throws Exception {
        Object[] asker = upTokens.remove(r.first("token"));
        if (asker == null) {
            return reply("P00405", "上行短信已失效，请重新获取");
        }
        // filed under the account too: the phone-verify screen checks it with the cookie alone
        return ok(new JSONObject().put("authCode",
                newCode(null, (Accounts.Account) asker[1], (String) asker[0]).code));
    }

    // ---- sign-in ----

    /** AccountManager.loginByPhoneCode: a right code signs in; a new number gets an account. */
    private JSONObject phoneLogin(StandInServer.Request r) throws Exception {
        JSONObject error = checkCode(r, null, true);
        if (error != null) {
            return error;
        }
        String phone = r.first("cellphoneNumber");
        Accounts.Account account = server.accounts.byPhone(phone);
        boolean isNew = account == null;
        if (isNew) {
            account = server.accounts.register(phone, null, phone);
        }
        account.phoneVerified = true;
        server.accounts.signIn(account);
        return ok(new JSONObject().put("authcookie", account.authcookie).put("isNewUser", isNew));
    }

    /** AccountManager.loginWithCookieType / UserInfo.requestLogin: auto sign-in and the step after each sign-in. */
    private JSONObject cookieLogin(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        if (account == null) {
            // the auto sign-in's error screen
            return reply("P00117", STALE);
        }
        return ok(userData(account));
    }

    /** AccountManager.registerByEmail: sign-in by account name, phone or e-mail and password. */
    private JSONObject passwordLogin(StandInServer.Request r) throws Exception {
        final String name = r.first("email");
        Accounts.Account account = server.accounts.find(a -> name.equals(a.name) || name.equals(a.phone)
                || name.equals(a.email));
        if (account == null) {
            return reply("P00108", "帐号不存在，请使用手机号+验证码进入游戏");
        }
        if (!account.hasPassword || r.first("passwd").isEmpty()) {
            return reply("P00117", "帐号或密码错误");
        }
        server.accounts.signIn(account);
        return ok(userData(account));
    }

    /** UserInfo.loginByDevice (guest sign-in): one guest account per device. */
    private JSONObject deviceLogin(StandInServer.Request r) throws Exception {
        final String macId = r.first("macid", "device_id");
        if (macId.isEmpty()) {
            return reply("P00001", "缺少设备信息");
        }
        Accounts.Account account = server.accounts.find(a -> macId.equals(a.guestMacId));
        if (account == null) {
            account = server.accounts.register(null, null, null);
            account.name = "guest" + account.uid;
            account.nickname = "游客" + account.uid;
            account.guestMacId = macId;
        }
        server.accounts.signIn(account);
        return ok(userData(account));
    }

    /** AccountManager.thirdPartyLogin: one account per third-party user. */
    private JSONObject thirdPartyLogin(StandInServer.Request r) throws Exception {
        String ouid = r.first("ouid");
        if (ouid.isEmpty() || r.first("atoken").isEmpty()) {
            return reply("P00001", "第三方授权信息不全");
        }
        return ok(new JSONObject().put("authcookie", thirdPartySignIn(r.first("source") + ":" + ouid)));
    }

    /**
     * ThirdLoginViewFragment's page (SdkConfig.getMobileLoginUrl): the third party's consent, given
     * at once for its user on the asking device; it sends the browser on to the callback page.
     */
    private String oauthPage(StandInServer.Request r) throws Exception {
        String device = deviceOf(r);
        if (r.first("type").isEmpty() || device.isEmpty()) {
            return "<html><body>" + reply("P00001", "第三方授权信息不全") + "</body></html>";
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        oauthCodes.put(code, r.first("type") + ":" + device);
        String callback = "/oauth/callback.php?code=" + code;
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + callback + "\"></head>"
                + "<body><a href=\"" + callback + "\">" + callback + "</a></body></html>";
    }

    /**
     * The callback page (SdkConfig.OAUTH_CALLBACK_URL): a code that the page gave signs in; the body
     * is the JSON that ThirdLoginPresenter reads (UserInfo.handleLoginResponse).
     */
    private String oauthCallback(StandInServer.Request r) throws Exception {
        String id = oauthCodes.remove(r.first("code"));
        JSONObject result = id == null ? reply("P00001", "授权已失效，请重新登录")
                : ok(new JSONObject().put("cookie_qencry", new JSONObject().put("value", thirdPartySignIn(id))));
        return "<html><body>" + result + "</body></html>";
    }

    /** One account per third-party user ("source:id"); signs it in and gives its new cookie. */
    private String thirdPartySignIn(final String id) {
        Accounts.Account account = server.accounts.find(a -> id.equals(a.thirdPartyId));
        if (account == null) {
            account = server.accounts.register(null, null, null);
            account.name = "tp" + account.uid;
            account.nickname = account.name;
            account.thirdPartyId = id;
        }
        return server.accounts.signIn(account);
    }

    /** InterflowApi.opt_login through the passport HttpProxy. */
    private JSONObject optLogin(StandInServer.Request r) throws Exception {
        // Opt keys come from the partner app's generate_opt call, which nothing here makes: no key
        // is known, so none signs in.
        if (r.first("opt_key").isEmpty()) {
            return reply("P00001", "缺少登录令牌");
        }
        return reply("P00117", "登录令牌无效或已过期");
    }

    /**
     * AccountManager.requestUserInfo (GameController.phoneVerifyInquiry): P00807 asks a guest for
     * phone verification; a third-party account without a phone is only asked (A00000).
     */
    private JSONObject userInfo(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        if (account == null) {
            return reply("A00001", STALE);
        }
        if (!account.phoneVerified && account.thirdPartyId == null) {
            return reply("P00807", "请先验证手机号");
        }
        return ok(userData(account));
    }

    /** UserInfo.refreshAuthcookie: data is the new cookie. */
    private JSONObject renew(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        if (account == null) {
            return reply("A00001", STALE);
        }
        return reply("A00000", "").put("data", server.accounts.renew(account));
    }

    /** SessionInfo.fetchBookingValid: valid "1" for a guest account that has no phone yet. */
    private JSONObject accountInfo(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        if (account == null) {
            return reply("A00001", STALE);
        }
        boolean guest = account.guestMacId != null && (account.phone == null || account.phone.isEmpty());
        return ok(new JSONObject().put("valid", guest ? "1" : "0"));
    }

    /** UserInfo.fetchLoginKey: the time and sign handed to the game with the user. */
    private JSONObject loginKey(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byUid(r.first("uid"));
        if (account == null) {
            return reply("A00001", "用户不存在");
        }
        String time = String.valueOf(now() / 1000);
        return new JSONObject().put("time", time).put("sign", md5(account.uid + "|" + time + "|" + LOGIN_SIGN_KEY));
    }

    // ---- real name ----

    /** AccountManager.fetchIdCardInfo (id_verify) and UserInfo.checkIdVerified (id_card): "" while unverified. */
    private JSONObject idCard(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        if (account == null) {
            return reply("A00001", STALE);
        }
        return ok(new JSONObject().put("id_card", account.idNumber).put("real_name", account.realName));
    }

    /** UserInfo.verifyRealName(WithFlag): a plausible name and 18-digit ID number verify the account. */
    private JSONObject realName(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        if (account == null) {
            return reply("A00001", STALE);
        }
        String name = r.first("real_name").trim();
        String id = r.first("idcard").trim().toUpperCase(Locale.ROOT);
        if (name.length() < 2 || !NAME.matcher(name).matches()) {
            return reply("P00601", "姓名格式不正确");
        }
        if (!validId(id)) {
            return reply("P00602", "身份证号码不正确");
        }
        if (account.realNameVerified() && !account.idNumber.equals(id)) {
            return reply("P00603", "该帐号已完成实名认证");
        }
        account.realName = name;
        account.idNumber = id;
        return ok(new JSONObject().put("is_adult", account.isAdult() ? "1" : "0"));
    }

    /** 17 digits and the MOD 11-2 check character, with a real birth date not in the future. */
    private static boolean validId(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return id.charAt(17) == ID_CHECK_CODES.charAt(sum % 11);
    }

    // ---- phone binding, verification, passwords ----

    /** AccountManager.requestAuthCookie / UserInfo.exchangeAuthCode: a right code gives a token. */
    private JSONObject phoneToken(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        if (account == null) {
            return reply("A00001", STALE);
        }
        // the code stays good: the next step (verify or bind) sends it again
        JSONObject error = checkCode(r, account, false);
        if (error != null) {
            return error;
        }
        String phone = r.first("cellphoneNumber");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.uid);
        // the phone-verify screen takes the token from the cookie that this reply sets
        r.replyHeaders.put("Set-Cookie", "P00002=" + token + "; Path=/");
        Accounts.Account owner = server.accounts.byPhone(phone);
        JSONObject result = new JSONObject()
                .put("newUser", owner == null ? "1" : "0")
                .put("toBind", owner == null ? "1" : "0")
                .put("bind_type", account.hasPassword ? "2" : "1")
                .put("accountType", accountType(account))
                .put("name", owner != null ? owner.name : account.name);
        return ok(new JSONObject().put("token", token).put("verifyPhoneResult", result));
    }

    /** AccountManager.verifyPhoneCode: the account's own phone becomes verified. */
    private JSONObject verifyPhone(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        if (account == null) {
            return reply("A00001", STALE);
        }
        JSONObject error = checkCode(r, account, true);
        if (error != null) {
            return error;
        }
        String phone = r.first("cellphoneNumber");
        if (phone.equals(account.phone)) {
            account.phoneVerified = true;
        }
        return ok(new JSONObject().put("phone", phone));
    }

    /** AccountManager.resetPassword: binds the phone (and a password, if sent); data.authcookie is new. */
    private JSONObject bindPhone(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        if (account == null) {
            return reply("A00001", STALE);
        }
        String phone = r.first("cellphoneNumber");
        if (!PHONE.matcher(phone).matches()) {
            return reply("P00402", BAD_PHONE);
        }
        Accounts.Account owner = server.accounts.byPhone(phone);
        if (owner != null && owner != account) {
            return reply("P00106", "该手机号已绑定其他帐号");
        }
        JSONObject error = checkCode(r, account, true);
        if (error != null) {
            return error;
        }
        account.phone = phone;
        account.phoneVerified = true;
        if (!r.first("passwd").isEmpty()) {
            account.hasPassword = true;
        }
        return ok(new JSONObject().put("authcookie", server.accounts.renew(account)));
    }

    /** AccountManager.setPassword (after phone verification): needs the token of that verification. */
    private JSONObject setPassword(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        if (account == null) {
            return reply("A00001", STALE);
        }
        if (!account.uid.equals(tokens.get(r.first("token")))) {
            return reply("P00405", "验证已失效，请重新验证手机");
        }
        if (r.first("password").isEmpty()) {
            return reply("P00104", "密码格式不正确，请重新设置");
        }
        tokens.remove(r.first("token"));
        account.hasPassword = true;
        return ok(new JSONObject().put("authcookie", server.accounts.renew(account)));
    }

    /** UserInfo.updatePassword (side bar): needs a password set before or a phone-verification token. */
    private JSONObject updatePassword(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        if (account == null) {
            return reply("A00001", STALE);
        }
        if (r.first("newpass").isEmpty()) {
            return reply("P00104", "密码格式不正确，请重新设置");
        }
        boolean verified = account.uid.equals(tokens.remove(r.first("token")));
        if (!verified && (!account.hasPassword || r.first("oldpass").isEmpty())) {
            return reply("P00117", "原密码错误");
        }
        account.hasPassword = true;
        return ok(new JSONObject().put("authcookie", server.accounts.renew(account)));
    }

    /** UserInfo.verifyToken (sub-account dialog): the token must be one given to this account. */
    private JSONObject verifyToken(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.field("authcookie"));
        if (account == null) {
            return reply("A00001", STALE);
        }
        boolean known = account.uid.equals(tokens.get(r.first("token")));
        return reply("A00000", known ? "" : "令牌无效").put("data", new JSONObject().put("verify", known ? "true" : "false"));
    }

    // ---- after sign-in ----

    /** SessionInfo.fetchUserInfo: the game VIP state; the test sign key is in the tree, so the sign is checked. */
    private JSONObject vipInfo(StandInServer.Request r) throws Exception {
        Map<String, String> signed = new TreeMap<>();
        signed.put("source", r.first("source"));
        signed.put("uid", r.first("uid"));
        signed.put("sign_key", SdkConfig.SIGN_KEY_TEST);
        if (!signQuery(signed).equals(r.first("sign"))) {
            return new JSONObject().put("code", "403").put("msg", "签名错误");
        }
        Accounts.Account account = server.accounts.byUid(r.first("uid"));
        if (account == null) {
            return new JSONObject().put("code", "404").put("msg", "用户不存在");
        }
        boolean vip = account.vipType > 0 && account.vipEnd * 1000 > now();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        JSONObject data = new JSONObject()
                .put("uid", account.uid)
                .put("suid", "s" + account.uid)
                .put("is_game_vip", vip ? "1" : "0")
                .put("game_vip_type", vip ? String.valueOf(account.vipType) : "0")
                .put("game_vip_start_time", vip ? format.format(new Date(account.vipStart * 1000)) : "")
                .put("game_vip_end_time", vip ? format.format(new Date(account.vipEnd * 1000)) : "")
                .put("game_vip_recharged_status", account.vipEnd > 0 ? "1" : "0")
                .put("qibei_available_number", "0")
                .put("qibei_no_expire_number", "0")
                .put("qibei_cm_expire_number", "0")
                .put("qibei_nm_expire_number", "0")
                .put("qibei_frozen_number", "0")
                .put("passport_code", "0");
        return new JSONObject().put("code", "200").put("msg", "").put("data", data);
    }

    /** AccountManager.sendHeartbeat: adds the time since the last beat (if recent) to the user's play time. */
    private JSONObject heartbeat(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byUid(r.first("user_id"));
        if (account == null) {
            return reply("A00001", "用户不存在");
        }
        long time = now() / 1000;
        if (account.lastHeartbeat > 0 && time - account.lastHeartbeat <= 15 * 60) {
            account.onlineSeconds += time - account.lastHeartbeat;
        }
        account.lastHeartbeat = time;
        return ok(new JSONObject().put("online_seconds", account.onlineSeconds));
    }

    // ---- replies ----

    /** data.userinfo, data.qiyi_vip_info and data.authcookie, as UserInfo.parseUser and PassportParser read them. */
    private static JSONObject userData(Accounts.Account a) throws Exception {
        JSONObject user = new JSONObject()
                .put("uid", a.uid)
                .put("suid", "s" + a.uid)
                .put("user_name", a.name == null ? "" : a.name)
                .put("nickname", a.nickname == null ? a.name : a.nickname)
                .put("email", a.email)
                .put("phone", a.phone == null ? "" : a.phone)
                .put("area_code", "86")
                .put("icon", "")
                .put("real_name", a.realName)
                .put("idCard", a.idNumber)
                .put("gender", "0")
                .put("accountType", accountType(a))
                .put("province", "")
                .put("city", "");
        // the video VIP of the passport: no account here has one
        JSONObject vip = new JSONObject().put("type", "0").put("level", "0").put("status", "0");
        return new JSONObject().put("userinfo", user).put("qiyi_vip_info", vip).put("authcookie", a.authcookie);
    }

    /** A number (GameBindFragment parses it): 1 for a third-party account, else 0. */
    private static String accountType(Accounts.Account a) {
        return a.thirdPartyId != null ? "1" : "0";
    }

    private static JSONObject reply(String code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return reply("A00000", "").put("data", data);
    }

    /** The device id: device_id, else the QC005 request id without its 13-digit time. */
    private static String deviceOf(StandInServer.Request r) {
        String device = r.first("device_id").trim();
        if (device.isEmpty()) {
            String qc005 = r.first("QC005").trim();
            device = qc005.length() > 13 && qc005.matches(".*\\d{13}")
                    ? qc005.substring(0, qc005.length() - 13) : qc005;
        }
        return device;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /**
     * UserInfo.buildSignedParams: the image captcha of the side bar's phone check, as a page with
     * the code drawn from its request id. The code is not checked (see above).
     */
    private static String captcha(StandInServer.Request r) throws Exception {
        String code = md5(r.field("QC005")).substring(0, 4).toUpperCase();
        return "<html><head><meta charset=\"utf-8\"></head><body><p>" + code + "</p></body></html>";
    }
}
