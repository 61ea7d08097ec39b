/*
 * Drives the phone gate for a guest account against a StandInSession. A guest sign-in whose ID
 * check passes gets code 203. GameController.phoneVerifyInquiry then opens a phone prompt that
 * cannot be skipped, and the game gets code 1 only after the phone is verified with the SMS code
 * and a password is set. Codes reach the test through EventDispatcher's callback into the shared
 * list, which guestSignIn clears, so each sign-in is judged on its own codes.
 */
package com.mimelin.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.callback.Callback;
import com.mimelin.host.Accounts;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.controller.passport.PassportClient;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.common.SdkCallback;
import com.mimelin.test.LocalServer;
import com.mimelin.test.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The phone gate (203 → GameController.phoneVerifyInquiry → PPSUserActivity type 27) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyGateTest {
    private static final String PHONE = "13900139000";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> codes = new ArrayList<>();
    private StandInSession standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInSession();
        // PassportClient and UserInfo are singletons, so each test puts them in a known state
        // before the callback is set.
        PassportClient.getInstance().init(context);
        UserInfo.getInstance().reset();
        EventDispatcher.setCallback(new SdkCallback() {
            @Override
            public void onLoginResult(int code, UserInfo user) {
                codes.add(code);
            }
        });
    }

    @After
    public void tearDown() {
        // Removes the callback, so later tests in the same process don't write into this test's
        // list.
        EventDispatcher.setCallback(null);
        standIn.close();
    }

    /** The try-play button's guest sign-in: an account with no phone. */
    private void guestSignIn() throws Exception {
        codes.clear();
        // Signs in with the arguments the try-play button uses; onFailure turns a refusal into an
        // AssertionError.
        AccountManager.getInstance().loginByPhone(context, "5", "23", new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
            }

            @Override
            public void onFailure(String reason) {
                throw new AssertionError(reason);
            }
        });
        // The login code arrives through EventDispatcher, not through the Callback above, so the
        // wait is on codes.
        LocalServer.await(() -> !codes.isEmpty());
    }

    private void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void guestWithoutPhoneMustVerifyOneBeforeCode1() throws Exception {
        guestSignIn();
        // the guest verified an ID earlier: the ID gate passes and the phone gate follows
        Accounts.Account guest = standIn.server.accounts.find(a -> a.guestMacId != null);
        // The account the server holds for the guest is found by its guestMacId and given ID
        // details, so the next sign-in passes the ID check.
        guest.realName = "李四";
        guest.idNumber = "11010519491231002X";
        // The second sign-in, now with ID details on the account, stops at the phone gate with 203
        // as its only code.
        guestSignIn();
        assertEquals("[203]", codes.toString());

        // what OpenController does on 203: the server answers P00807, the prompt is mandatory
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameController.getInstance().phoneVerifyInquiry(game);
        LocalServer.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(game).getNextStartedActivity();
        // needPhoneVerify marks the prompt as one the guest must complete.
        assertTrue(prompt.getBooleanExtra("needPhoneVerify", false));
        PPSUserActivity screen = Robolectric.buildActivity(PPSUserActivity.class, prompt).setup().get();
        // Closing the prompt sends no new code: the game is not told that the sign-in finished.
        click(screen, R.id.game_phone_verify_prompt_close);
        assertEquals("[203]", codes.toString());

        click(screen, R.id.game_phone_verify_prompt_btn);
        type(screen, R.id.game_verify_phone_edit_text, PHONE);
        // Clears the session log, so the SMS code read next comes from this request.
        standIn.log.reset();
        click(screen, R.id.game_verify_code_btn);
        // The SMS code is read back from the session rather than typed from a known value.
        LocalServer.await(() -> standIn.lastSmsCode() != null);
        type(screen, R.id.game_verify_code_edit_text, standIn.lastSmsCode());
        click(screen, R.id.game_verify_ok_btn);
        // the phone is bound with the token from the reply's cookie; a guest then sets a password
        LocalServer.await(() -> screen.findViewById(R.id.game_set_pwd_edit_text) != null);
        type(screen, R.id.game_set_pwd_edit_text, "abc12345");
        click(screen, R.id.game_set_pwd_submit_btn);
        // Code 1 arrives only after the password is submitted.
        LocalServer.await(() -> codes.contains(1));

        // The account on the server now shows the phone bound and verified, and a password set.
        assertEquals(PHONE, guest.phone);
        assertTrue(guest.phoneVerified && guest.hasPassword);
    }
}
