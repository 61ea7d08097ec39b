/*
 * Holds the SDK's configuration as static fields that any code can read. Loading the class runs
 * the field initialisers in order and then the static block, which calls init. init decides test
 * mode from a system property and assigns every host group. The URL getters join those hosts with
 * relative paths when called, so they reflect the latest init. Many names are aliases of one
 * value. The mutable switches are changed by other code and read through the helper methods.
 */
package com.mimelin.sdk.utils.config;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

/**
 * SDK-wide settings: hosts and paths of the servers, sign keys, switches that init and the cloud
 * settings change, and the local files of the play-time limits.
 * <p>
 * Every host comes from {@link #init()}: the shipped placeholder hosts, or, where the system
 * property {@link #TEST_HOST_PROPERTY} names a base URL, that one for all of them. That property is
 * the test configuration: with it the SDK runs in test mode.
 */
public class SdkConfig {

    /**
     * init reads this with System.getProperty. Any non-empty value becomes the single base for
     * every host and turns test mode on.
     */
    public static final String TEST_HOST_PROPERTY = "mimelin.sdk.testHost";

    /**
     * Created eagerly while the class loads, so getInstance never returns null. Its instance
     * methods only read the static fields.
     */
    private static final SdkConfig instance = new SdkConfig();

    /**
     * False until setInitialized(true) is called; nothing in this class sets it.
     */
    private static boolean initialized = false;

    /**
     * Nothing in this class assigns it, so it stays null until other code does.
     */
    public static Application application;

    // ---- ids and keys ----
    public static final String agentType = "72";
    /**
     * AGENT_TYPE, channelCode72 and appId are aliases of agentType. platformId starts with the
     * same text but is not final, so it may drift from them.
     */
    public static final String AGENT_TYPE = agentType;
    public static final String channelCode72 = agentType;
    public static String platformId = "72";
    public static final String appId = agentType;
    /**
     * The cipher settings, apiVersion and retryCount have no initialiser here, so they read null
     * and 0 until assigned elsewhere.
     */
    public static String cipherKey;
    public static String cipherAlgorithm;
    public static String cipherMode;
    public static String apiVersion;
    public static int retryCount;
    /**
     * appKey and appSecret are mutable, and getAppKey and getAppSecret return their current
     * values.
     */
    public static String appKey = "YOUR_APP_KEY";
    public static String appSecret = "YOUR_APP_SECRET";
    public static String signKey;
    public static String signSecret;
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    public static final String SIGN_KEY_TEST = "1234567890";
    /**
     * SANDBOX_SIGN_KEY is the same constant as SIGN_KEY_TEST.
     */
    public static final String SANDBOX_SIGN_KEY = SIGN_KEY_TEST;
    public static final String PAY_SIGN_KEY = "YOUR_PAY_SIGN_KEY";
    public static final String VOUCHER_KEY = "YOUR_VOUCHER_KEY";
    public static final String appHashA = "YOUR_BOOKING_SIGN_KEY";
    /**
     * BOOKING_SIGN_KEY and VIP_SIGN_KEY are aliases of appHashA and appHashB. VipRepository signs
     * with VIP_SIGN_KEY when not in test mode.
     */
    public static final String BOOKING_SIGN_KEY = appHashA;
    public static final String appHashB = "YOUR_VIP_SIGN_KEY";
    public static final String VIP_SIGN_KEY = appHashB;
    public static final String language = null;
    /**
     * LANG copies the null language, so any code that reads it must handle null.
     */
    public static final String LANG = language;
    public static final String AREA_CODE = "86";
    public static final String verifyParam = "";
    public static final String mobileCompany = "";
    public static final String SET_PASSWORD_TYPE = "1";
    public static final String MAIN_VERSION = "6";
    /**
     * getSdkVersion returns this value. The mutable version field below is separate and starts
     * null.
     */
    public static final String sdkMinorVersion = "6.5.0";
    public static String version;
    public static final int MESSAGE_POSITION_ID = 1;

    // ---- modes ----
    public static boolean isDebug = false;
    /**
     * Assigned only by init, from the test property. hasConfigFile, isTestMode, isTestEnv and
     * isSandbox all return it. isTest is a separate flag that this class never changes.
     */
    public static boolean testMode = false;
    public static boolean isTest = false;
    public static boolean pcTypeEnabled = false;

    // ---- switches: init, cloud settings and the screens set these ----
    public static boolean ageCheckEnabled = true;
    /**
     * Most verification switches start true and other code flips them. Only payVerifyRequired,
     * paySkipAllowed, loginRedirectRequired and loginFinishAllowed are read here, by the two
     * canSkip helpers.
     */
    public static boolean phoneVerifyEnabled = true;
    public static boolean forcePhoneVerify = true;
    public static boolean forcePhoneBind = true;
    public static boolean forceIdBind = true;
    public static boolean idVerifyRequired = true;
    public static boolean realNameRequired = true;
    public static boolean phoneVerifyRequired = true;
    public static boolean idVerifyEnabled = true;
    public static boolean idVerifyForPayEnabled = true;
    public static boolean payVerifyRequired = true;
    public static boolean paySkipAllowed = false;
    /** Reset when the old payment screen opens. */
    public static boolean isLoginNotified = false;
    public static boolean isPaymentNotified = false;
    public static boolean loginRedirectRequired = true;
    public static boolean loginFinishAllowed = false;

    /** The ID prompt before paying may be passed over, as its close does. */
    public static boolean canSkipPayVerify() {
        // Both conditions must hold. With the defaults (required true, skip false) the result is
        // false; it becomes true only when payVerifyRequired is false and paySkipAllowed is true.
        return !payVerifyRequired && paySkipAllowed;
    }

    /** The ID prompt at sign-in may be passed over, as its close does. */
    public static boolean canSkipLoginVerify() {
        // Same shape as canSkipPayVerify. The defaults (redirect required, finish not allowed)
        // give false.
        return !loginRedirectRequired && loginFinishAllowed;
    }
    public static int idVerifyIntervalHours = 24;
    public static boolean extremeLoginEnabled = false;
    public static boolean userLimitEnabled = false;
    public static int userDurationHour = 0;
    public static boolean needGiftRefresh = false;
    public static boolean pendingGiftAction = false;
    public static boolean slidebarClosed = false;
    public static boolean isBound = false;
    /**
     * The position switches all start false and are set by other code.
     */
    public static boolean POS5_ENABLED = false;
    public static boolean POS10_ENABLED = false;
    public static boolean POS14_ENABLED = false;
    public static boolean POS16_ENABLED = false;
    public static boolean POS19_ENABLED = false;
    public static boolean POS23_ENABLED = false;
    public static boolean POS24_ENABLED = false;
    public static boolean POS32_ENABLED = false;
    public static boolean POS33_ENABLED = false;
    public static boolean POS36_ENABLED = false;
    public static boolean POS43_ENABLED = false;
    public static String POS43_SOURCE_NAME = "";
    public static int FREQUENCE = 0;

    // ---- local storage ----
    public static final String FOLDER = "iqiyigame";
    /**
     * END_FILE and PLAY_TIME_FILE are bare file names, while the three fields below are full paths
     * on external storage.
     */
    public static final String END_FILE = "try_play_end";
    public static final String PLAY_TIME_FILE = "try_play_time";
    /**
     * Built once while the class initialises, from the external storage directory at that moment.
     * storagePath("play_time") joins that directory, FOLDER and play_time with slashes. FOLDER is
     * a compile-time constant, so its value is already set when this line runs.
     */
    public static final String playTimeFile = storagePath("play_time");
    public static final String dateFile = storagePath("play_date");
    public static final String userSwitchFile = storagePath("user_switch");
    /**
     * The plain and secondary names pair up with useSecondaryDataFile and useSecondaryDatabase.
     */
    public static final String dataFile = "account.dat";
    public static final String secondaryDataFile = "account_test.dat";
    public static final String prefix = "game_";
    public static final String debugPrefix = "game_test_";
    /**
     * dbVersion and DB_VERSION are separate constants with equal values, so changing one leaves
     * the other unchanged.
     */
    public static final int dbVersion = 1;
    public static final String DB_NAME = "payment.db";
    public static final String SECONDARY_DB_NAME = "payment_test.db";
    public static final int DB_VERSION = 1;

    // ---- hosts (set by init) ----
    public static String BASE_URL;
    public static String baseUrl;
    public static String gameHost;
    public static String gameApiHost2;
    public static String GAME_SERVER;
    public static String HTTPS_DOMAIN;
    public static String SIDEBAR_BASE_URL;
    public static String sdkApiUrl;
    public static String apiUrl;
    public static String paramsUrl;
    public static String voucherUrl;
    public static String VOUCHER_URL;
    public static String SERVER_TIME_URL;
    public static String passportHost;
    public static String PASSPORT_HOST;
    public static String passportHttpsHost;
    public static String PASSPORT_SERVER;
    public static String apiHost;
    public static String SDK_HOST;
    public static String keyHost;
    public static String configHost;
    public static String CLOUD_HOST;
    public static String PAYMENT_HOST;
    public static String PAY_BASE_URL;
    public static String PAY_HOST;
    /** The payment gateway's host in test mode. */
    public static String TEST_PAY_HOST;
    public static String statHost;
    public static String STAT_HOST;
    public static String AD_HOST;
    public static String appsHost;
    public static String VIP_SERVER;
    public static String VIP_BASE_URL;
    public static String APP_CONTEXT;
    public static String POSITION_BASE_URL;
    public static String MALL_HOST;
    public static String PINGBACK_URL;
    public static String LOG_UPLOAD_URL;
    /** The page that ends a third-party web login (ThirdLoginPresenter watches for it). */
    public static String OAUTH_CALLBACK_URL;
    public static String UPDATE_BASE_URL;
    public static String FIND_PASSWORD_URL;
    /** The passport's web pages (the regional third-party sign-in), and the host resolvePassportIp looks up. */
    public static String PASSPORT_PAGE_HOST;

    // ---- paths ----
    public static final String loginPath = "apis/reglogin/login.action";
    /**
     * Paths are relative, with no leading slash, and are meant to follow a host that ends in "/".
     * The lower-case and upper-case names are aliases of the same strings.
     */
    public static final String LOGIN_PATH = loginPath;
    public static final String smsCodePath = "apis/phone/send_sms.action";
    public static final String SMS_CODE_PATH = smsCodePath;
    /**
     * sendCodePath, verifyPhoneCodePath and checkPhoneCodePath reuse the SMS send and verify
     * paths.
     */
    public static final String sendCodePath = smsCodePath;
    public static final String verifyCodePath = "apis/phone/verify_sms.action";
    public static final String verifyPhoneCodePath = verifyCodePath;
    public static final String checkPhoneCodePath = verifyCodePath;
    public static final String tokenVerifyCodePath = "apis/phone/token_sms.action";
    public static final String authCookiePath = "apis/phone/auth_cookie.action";
    public static final String AUTH_CODE_PATH = authCookiePath;
    public static final String loginPhoneCodePath = "apis/phone/login_sms.action";
    public static final String phoneLoginPath = "apis/phone/login.action";
    public static final String phoneAuthPath = "apis/phone/auth.action";
    public static final String bindPhonePath = "apis/phone/bind.action";
    public static final String resetPasswordPath = "apis/password/reset.action";
    public static final String setPasswordPath = "apis/password/set.action";
    public static final String updatePasswordPath = "apis/password/update.action";
    public static final String UPDATE_PASSWORD_PATH = updatePasswordPath;
    public static final String userInfoPath = "apis/user/info.action";
    public static final String optLoginPath = "apis/user/opt_login.action";
    public static final String registerEmailPath = "apis/reglogin/register_email.action";
    public static final String emailRegisterPath = registerEmailPath;
    public static final String thirdPartyLoginPath = "apis/thirdparty/login.action";
    public static final String oauthLoginPath = "apis/thirdparty/oauth_login.action";
    public static final String loginCookieTypePath = "apis/reglogin/cookie_login.action";
    public static final String idVerifyPath = "apis/user/id_verify.action";
    /**
     * idCardPath is an alias of idVerifyPath, but ID_CARD_PATH is a different path, although the
     * two names differ only in case.
     */
    public static final String idCardPath = idVerifyPath;
    public static final String ID_CARD_PATH = "apis/user/id_card.action";
    public static final String REAL_NAME_PATH = "apis/user/real_name.action";
    public static final String REFRESH_COOKIE_PATH = "apis/user/renew_authcookie.action";
    public static final String DEVICE_LOGIN_PATH = "apis/reglogin/device_login.action";
    public static final String TOKEN_PATH = "apis/token/get.action";
    public static final String VERIFY_TOKEN_PATH = "apis/token/verify.action";
    public static final String verifyTokenPath = VERIFY_TOKEN_PATH;
    public static final String TOKEN_LOGIN_PATH = "apis/token/login.action";
    public static final String SERVER_TIME_PATH = "apis/server/time.action";
    public static final String signPath = "apis/sign/url.action";
    public static final String signedUrlSuffix = signPath;
    public static final String configKeyPath = "kestrel/fetch";
    public static final String passportKeyPath = configKeyPath;
    public static final String accountInfoPath = "apis/user/account_info.action";
    public static final String VALIDITY_PATH = accountInfoPath;
    public static final String userInfoPath2 = "api/user/vip_info";
    public static final String VIP_INFO_PATH = userInfoPath2;
    public static final String VIP_LAUNCH_AUTH = "api/launch/auth";
    public static final String VIP_PRODUCT_URL = "api/vip/products";
    /**
     * VipRepository sends this path to VIP_SERVER.
     */
    public static final String VIP_ICON_PATH = "api/vip/icon";
    public static final String POSITION_API = "api/position";
    public static final String EXIT_INFO_PATH = "ver2/sdk/exit_info";
    public static final String AD_CLICK_PATH = "ad/click";
    public static final String AD_SHOW_PATH = "ad/show";
    public static final String EXIT_PATH = "ad/exit";

    static {
        // The static block sits after every field initialiser, so it runs last. If it ran earlier,
        // later initialisers such as testMode = false would overwrite what init set.
        init();
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * Reads the test configuration and sets every host from it: the shipped placeholder hosts, or
     * the test base URL for all of them.
     */
    public static void init() {
        // Can be called again to re-read the property; each call reassigns testMode and every
        // host.
        String testHost = System.getProperty(TEST_HOST_PROPERTY);
        testMode = !TextUtils.isEmpty(testHost);
        // A slash is added when the value lacks one, so the base always ends in "/" and the
        // relative paths append directly.
        String base = testMode ? (testHost.endsWith("/") ? testHost : testHost + "/") : null;
        // The chained assignment gives all these names the same string from host(base, "game").
        BASE_URL = baseUrl = gameHost = gameApiHost2 = GAME_SERVER = HTTPS_DOMAIN = SIDEBAR_BASE_URL
                = sdkApiUrl = apiUrl = host(base, "game");
        // These three are derived from apiUrl, so they must stay after the line that sets it. In
        // test mode they become the base followed by the same paths.
        paramsUrl = apiUrl + "ver2/sdk/params";
        voucherUrl = VOUCHER_URL = apiUrl + "ver2/sdk/vouchers";
        SERVER_TIME_URL = apiUrl + "ver2/sdk/time";
        passportHost = PASSPORT_HOST = passportHttpsHost = PASSPORT_SERVER = apiHost = SDK_HOST
                = host(base, "passport");
        keyHost = configHost = CLOUD_HOST = host(base, "config");
        PAYMENT_HOST = PAY_BASE_URL = PAY_HOST = host(base, "pay");
        // Outside test mode this default has no trailing slash, unlike the hosts from host().
        // onHost adds the slash when a path is joined to it.
        TEST_PAY_HOST = base != null ? base : "http://test-pay.example";
        statHost = STAT_HOST = AD_HOST = host(base, "stat");
        appsHost = VIP_SERVER = VIP_BASE_URL = APP_CONTEXT = POSITION_BASE_URL = host(base, "vip");
        MALL_HOST = host(base, "mall");
        // Each of these has its own default host. In test mode they all become the base followed
        // by the same suffix.
        PINGBACK_URL = (base != null ? base : "http://msg.stats.example/") + "v5/yx/";
        LOG_UPLOAD_URL = (base != null ? base : "http://log-collector.example/") + "naja/log/collect_log";
        OAUTH_CALLBACK_URL = (base != null ? base : "https://passport.iqiyi.com/") + "oauth/callback.php";
        UPDATE_BASE_URL = (base != null ? base : "http://cache.games.example/") + "gameguide/appupgrade/";
        FIND_PASSWORD_URL = (base != null ? base : "https://m.gameportal.example/")
                + "m5/security/verifyMode.html?f=FINDPASSWORD&isHideNav=1";
        PASSPORT_PAGE_HOST = base != null ? base : "http://passport.iqiyi.com/";
    }

    /**
     * With a base, every name maps to that same base. Without one, the name becomes the subdomain
     * of an https host ending in "/".
     */
    private static String host(String base, String name) {
        return base != null ? base : "https://" + name + ".example/";
    }

    /**
     * Uses the external storage directory that Environment reports at call time. It is called only
     * from the field initialisers above.
     */
    private static String storagePath(String name) {
        return Environment.getExternalStorageDirectory() + "/" + FOLDER + "/" + name;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean initialized) {
        SdkConfig.initialized = initialized;
    }

    public static void setDebugMode(boolean debug) {
        isDebug = debug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * Debug mode selects the secondary file and database; callers pick the matching names from the
     * constants.
     */
    public static boolean useSecondaryDataFile() {
        return isDebug;
    }

    public static boolean useSecondaryDatabase() {
        return isDebug;
    }

    public static String getSdkVersion() {
        return sdkMinorVersion;
    }

    /**
     * Always true; no switch changes it.
     */
    public static boolean isCheckUpdateEnabled() {
        return true;
    }

    /**
     * True exactly in test mode; VipRepository chooses its sign key by this value.
     */
    public boolean hasConfigFile() {
        return testMode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isTestEnv() {
        return testMode;
    }

    public boolean isSandbox() {
        return testMode;
    }

    public boolean isDebugMode() {
        return isDebug;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Returns VOUCHER_KEY, not appKey.
     */
    public String getKey() {
        return VOUCHER_KEY;
    }

    /**
     * These URLs read passportHost on each call, so they follow any later init.
     */
    public String getMobileLoginUrl() {
        return passportHost + "apis/thirdparty/mobile_login.action";
    }

    public String getFindPwdUrl() {
        return passportHost + "pages/secure/password/find_pwd.action";
    }

    public String getCaptchaUrl() {
        return passportHost + "apis/register/vcode.action";
    }

    // ---- pages of the regional sign-in screens ----
    public String getAboutUrl() {
        // Game-host pages built from apiUrl on each call.
        return apiUrl + "service/about";
    }

    public String getkServiceURL() {
        return apiUrl + "service/mobile";
    }

    /** The user agreement page (the one the phone sign-in screen opens). */
    public String getAgreementUrl() {
        // Built on PAY_BASE_URL, the pay host, not the game host.
        return PAY_BASE_URL + "ver2/interface/pay/detail";
    }

    // ---- the regional version (com.branefen.tw) and the older support classes ----

    /** The regional message position; the regional init sets it. */
    public static String iQiyiMsgPositionId;

    /** The regional common entry on the game host: each call names its service in base_url and extend_url. */
    public static String twCommonUrl() {
        // apiUrl always ends in "/" after init, so the path joins without a doubled slash.
        return apiUrl + "ver2/common/index.php";
    }

    /** The regional payment channel list, on the pay host. */
    public String getTW_PAYMENTTYPEURL() {
        // PAY_HOST already ends in "/", so onHost adds nothing here.
        return onHost(PAY_HOST, "interface/paytype");
    }

    /** The regional payment channel list, on the test pay host. */
    public String getTW_PAYMENTTYPEURLDEBUG() {
        // In test mode this is the base URL. Otherwise it is the test pay default, which gets its
        // slash from onHost.
        return onHost(TEST_PAY_HOST, "interface/paytype");
    }

    /** The image that shows how vouchers are used. */
    public String getVouchers_useimage() {
        return apiUrl + "ver2/sdk/vouchers_useimage";
    }

    /** An activity's details; its id follows as the last path segment. */
    public String getActivity_info() {
        return apiUrl + "ver2/sdk/activity_info";
    }

    /**
     * A host ending in "/" joins the path directly, and a host without one gets "/" inserted. A
     * null host throws NullPointerException at endsWith.
     */
    private static String onHost(String host, String path) {
        return host + (host.endsWith("/") ? "" : "/") + path;
    }

    // ---- passport paths of the regional account layer (com.iqiyi.gamesdk.user.UserController) ----
    public static final String emailSignUpPath = "apis/reglogin/email_register.action";
    /**
     * Relative like the paths above, so these also need a host ending in "/".
     */
    public static final String emailActivatedPath = "apis/reglogin/email_activated.action";
    public static final String activationMailPath = "apis/reglogin/send_activate_email.action";
    public static final String phoneSignUpPath = "apis/reglogin/phone_register.action";

    /** Seconds the regional auto-login dialog counts down before it logs in. */
    public static int delayTime = 3;
}
