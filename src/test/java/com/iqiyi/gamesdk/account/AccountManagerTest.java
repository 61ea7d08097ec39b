/*
 * Tests phone login through AccountManager against a LocalServer that answers the passport,
 * pay-key and id-check paths. setUp resets the singletons (UserInfo, AccountManager by reflection,
 * both listener managers). It installs an SdkCallback that records every screen code and passes
 * code 1 on to the game's listener, and it stores fresh cookie-renewal times. Each test calls
 * loginByPhone, which returns once the first code is dispatched, and then checks that code: 1 for
 * a finished login, 201 when the ID check fails. It also checks whether the game listener and the
 * session listener fired, and the manager's state. The last test reads the cached account back
 * after a simulated restart.
 */
package com.iqiyi.gamesdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.iqiyi.gamesdk.callback.ListenerManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.callback.SessionListenerManager;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.iqiyi.sdk.platform.GameUser;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.common.SdkCallback;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    /**
     * The last digit picks the uid through uidOf: 13800000001 gives 1001, the account with an ID
     * card.
     */
    private static final String VERIFIED_PHONE = "13800000001";
    /**
     * 13800000002 gives uid 1002, whose id check returns an empty id_card.
     */
    private static final String UNVERIFIED_PHONE = "13800000002";

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;
    /** What the id check answers: "ok" as stored, "down" a failed request, "garbled" no code. */
    private String idCheck = "ok";
    /**
     * Every code that reaches SdkCallback.onLoginResult, in order; tests compare its toString, for
     * example "[201]".
     */
    private final List<Integer> dispatched = new ArrayList<>();
    /**
     * Codes seen by the game's login listener; it stays empty unless code 1 was dispatched.
     */
    private final List<Integer> gameCodes = new ArrayList<>();
    /**
     * Set by the session callback; the tests expect it true only when the login ends in a logout.
     */
    private boolean sessionNotified;
    private HttpResponseEntity loginReply;

    /**
     * The passport, pay and id-check answers for two accounts: the phone's last digit is the uid's,
     * the SMS code is the phone's last four digits, and only the first account has an ID card.
     */
    @Before
    public void setUp() throws Exception {
        server = new LocalServer(request -> {
            java.util.Map<String, String> f = request.fields;
            switch (request.path) {
                case "/apis/phone/login.action": {
                    String phone = f.get("cellphoneNumber");
                    // The SMS code must equal the phone's last four digits, for example "0001" for
                    // 13800000001. loginByPhone always sends them, so the P00107 answer is never
                    // hit here.
                    if (!phone.substring(phone.length() - 4).equals(f.get("authCode"))) {
                        return new JSONObject().put("code", "P00107").put("msg", "wrong code");
                    }
                    // The authcookie carries the uid after "ck-", so later requests can recover
                    // the account from the cookie alone.
                    return new JSONObject().put("code", "A00000").put("msg", "").put("data", new JSONObject()
                            .put("authcookie", "ck-" + uidOf(phone)).put("isNewUser", false));
                }
                case "/apis/reglogin/login.action": {
                    // substring(3) strips "ck-", turning "ck-1001" back into "1001".
                    String uid = f.get("authcookie").substring(3);
                    // The phone is rebuilt from the uid's last digit: "1001".substring(3) is "1",
                    // giving 13800000001, the number used to log in.
                    return new JSONObject().put("code", "A00000").put("msg", "").put("data", new JSONObject()
                            .put("userinfo", new JSONObject().put("uid", uid).put("suid", "s" + uid)
                                    .put("user_name", "user" + uid).put("email", "")
                                    .put("phone", "1380000000" + uid.substring(3)).put("icon", ""))
                            .put("qiyi_vip_info", new JSONObject().put("type", "0").put("level", "0")));
                }
                case "/ver2/interface/pay/loginkey": {
                    // Answers with the current time in seconds and SignUtil's signature over the
                    // uid followed by that time.
                    String time = String.valueOf(System.currentTimeMillis() / 1000);
                    return new JSONObject().put("time", time).put("sign", SignUtil.sign(f.get("uid") + time));
                }
                case "/apis/user/id_verify.action": {
                    if (idCheck.equals("down")) {
                        // Throwing makes this request fail, the "down" case of idCheck.
                        throw new IllegalStateException("id service down");
                    }
                    if (idCheck.equals("garbled")) {
                        // The answer has no code field, the "garbled" case.
                        return new JSONObject().put("msg", "busy");
                    }
                    String uid = f.get("authcookie").substring(3);
                    // Only uid 1001 gets an ID card; every other uid gets "".
                    String idCard = uid.equals("1001") ? "110101199001011234" : "";
                    return new JSONObject().put("code", "A00000").put("msg", "")
                            .put("data", new JSONObject().put("id_card", idCard));
                }
                default:
                    return new JSONObject().put("code", "E00404").put("ret", "404").put("msg", "not here");
            }
        });
        System.setProperty(SdkConfig.TEST_HOST_PROPERTY, server.url());
        SdkConfig.init();

        // The user is reset and the manager dropped first, so getInstance in the test builds a
        // fresh manager with no current user.
        UserInfo.getInstance().reset();
        restartAccountManager();
        ListenerManager.getInstance().clearListeners();
        SessionListenerManager.getInstance().clearCallbacks();
        // The callback is added after the clear above, so it is the only session callback during
        // the test.
        SessionListenerManager.getInstance().addCallback(() -> sessionNotified = true);
        // what OpenController does with a screen's login result
        EventDispatcher.setCallback(new SdkCallback() {
            @Override
            public void onLoginResult(int code, UserInfo user) {
                super.onLoginResult(code, user);
                dispatched.add(code);
                // Only code 1 goes on to the game listener, which is why gameCodes stays empty
                // when 201 is dispatched.
                if (code == 1) {
                    GameUser gameUser = new GameUser();
                    gameUser.uid = user.getUid();
                    ListenerManager.getInstance().notifyLoginResult(code, gameUser);
                }
            }
        });
        ListenerManager.getInstance().addLoginListener((code, user) -> gameCodes.add(code));
        // both accounts renewed their cookie just now, so no renewal runs
        long now = System.currentTimeMillis() / 1000;
        // Keys are uids and values are seconds. commit writes synchronously, so the times are
        // stored before any login reads them.
        context.getSharedPreferences("reNewAuthcookie", Context.MODE_PRIVATE).edit()
                .putString("1001", "" + now).putString("1002", "" + now).commit();
    }

    @After
    public void tearDown() {
        EventDispatcher.setCallback(null);
        server.close();
        System.clearProperty(SdkConfig.TEST_HOST_PROPERTY);
        // Runs init again after the property is cleared so later tests see the default host, not
        // this closed server.
        SdkConfig.init();
    }

    private static String uidOf(String phone) {
        // Builds the uid from the phone's last digit, for example 13800000002 gives "1002".
        return "100" + phone.substring(phone.length() - 1);
    }

    /** A process restart: the manager and the current user are gone, only the stores remain. */
    private static void restartAccountManager() throws Exception {
        // Clears the static instance field by reflection, so the next getInstance call creates a
        // new manager.
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A returning user whose ID and phone checks passed before. */
    private void markChecked(String uid) {
        // Both flags are stored under the uid in their own preference stores.
        PrefsWrapper.getInstance(context, "IDVERIFY").putBoolean(uid, true);
        PrefsWrapper.getInstance(context, "PHONE_VERIFY").putBoolean(uid, true);
    }

    private void loginByPhone(String phone) throws Exception {
        // The auth code is always the phone's last four digits, matching the server's rule, so the
        // request itself succeeds even in tests that end in a logout.
        AccountManager.getInstance().loginByPhoneCode(context, phone, "86", "5",
                phone.substring(phone.length() - 4), new ResultCallback<HttpResponseEntity>() {
                    @Override
                    public void onResult(HttpResponseEntity data) {
                        loginReply = data;
                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException e) {
                        // The login request must succeed in every test; a logout comes later, from
                        // the id check.
                        throw new AssertionError("login failed: " + e.message);
                    }
                });
        // Waits only for the first dispatched code; the tests then assert that exactly one code
        // arrived.
        LocalServer.await(() -> !dispatched.isEmpty());
    }

    @Test
    public void loginReplyMakesTheUserCurrentAndTheGameGetsCode1() throws Exception {
        markChecked("1001");
        loginByPhone(VERIFIED_PHONE);

        assertEquals("[1]", dispatched.toString());
        assertEquals("[1]", gameCodes.toString());
        assertEquals("A00000", loginReply.getCode());
        AccountManager manager = AccountManager.getInstance();
        assertTrue(manager.isLoginFinished());
        assertEquals("1001", manager.getCurrentUser().getUid());
        assertEquals("ck-1001", manager.getCurrentUser().getAuthCookie());
        assertEquals(VERIFIED_PHONE, manager.getCurrentUser().getPhone());
        // A login that finishes must not notify the session listener.
        assertFalse(sessionNotified);
    }

    @Test
    public void accountWithoutIdCardIsLoggedOut() throws Exception {
        // No markChecked and uid 1002 has no ID card, so the id check fails and the user is logged
        // out.
        loginByPhone(UNVERIFIED_PHONE);

        assertEquals("[201]", dispatched.toString());
        assertTrue(gameCodes.isEmpty());
        assertFalse(AccountManager.getInstance().isLoginFinished());
        assertFalse(AccountManager.getInstance().isIdVerifyPassed());
        assertTrue(sessionNotified);
    }

    @Test
    public void failedIdCheckRequestLogsOutAlsoAReturningUser() throws Exception {
        // The stored flags are set, yet a failed id-check request still ends in 201.
        markChecked("1001");
        idCheck = "down";
        loginByPhone(VERIFIED_PHONE);

        assertEquals("[201]", dispatched.toString());
        assertTrue(gameCodes.isEmpty());
        assertFalse(AccountManager.getInstance().isLoginFinished());
    }

    @Test
    public void unreadableIdCheckAnswerLogsOut() throws Exception {
        // Without a code field the answer can't be read, and the login ends in 201.
        idCheck = "garbled";
        loginByPhone(VERIFIED_PHONE);

        assertEquals("[201]", dispatched.toString());
        assertFalse(AccountManager.getInstance().isLoginFinished());
    }

    @Test
    public void savedAccountIsReadBackAfterARestart() throws Exception {
        markChecked("1001");
        loginByPhone(VERIFIED_PHONE);
        // Logs out after a full login, so whatever is read back below must come from the stores,
        // not from the current user.
        AccountManager.getInstance().logout();

        UserInfo.getInstance().reset();
        restartAccountManager();
        // another context object makes the file manager build its store anew
        Context restarted = new ContextWrapper(context);
        AccountManager manager = AccountManager.getInstance();
        assertEquals(VERIFIED_PHONE, manager.getCachedAccount(restarted));
        assertEquals("ck-1001", manager.getCachedAuthCookie(restarted));
        // The user type saved at login must be read back unchanged.
        assertEquals(26, manager.getCachedUserType(restarted));
    }
}
