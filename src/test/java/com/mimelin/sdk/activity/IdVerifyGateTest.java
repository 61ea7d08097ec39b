/*
 * Drives the real-name gate at sign-in end to end. A phone sign-in through AccountManager yields
 * login code 201, the ID screen is opened as PPSUserActivity of type IDVERIFY, and only an ID the
 * server accepts lets code 203 reach the game. setUp starts a StandInSession, initialises
 * PassportClient, resets UserInfo and registers an SdkCallback that records each login result code
 * in codes; tearDown removes the callback and closes the session. signIn asks for an SMS code,
 * waits for the session to print it, signs in with it and waits for the first result code.
 */
package com.mimelin.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GameIDVerifiedDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The real-name gate at sign-in (201 → PPSUserActivity type 26) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IdVerifyGateTest {
    private static final String PHONE = "13800138000";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Login result codes in arrival order; signIn clears the list, so after each sign-in it holds
     * only that sign-in's codes.
     */
    private final List<Integer> codes = new ArrayList<>();
    private StandInSession standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInSession();
        // the launcher's init: the passport module encrypts the phone number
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
        EventDispatcher.setCallback(null);
        standIn.close();
    }

    /** As the phone sign-in screen does: a code is asked for, the stand-in prints it, it signs in. */
    private void signIn() throws Exception {
        codes.clear();
        // The log is reset so lastSmsCode can only return the code printed for this request, not
        // one from an earlier sign-in.
        standIn.log.reset();
        AccountManager.getInstance().requestSmsCode(context, "22", PHONE, "", "86", "", ignore());
        LocalServer.await(() -> standIn.lastSmsCode() != null);
        AccountManager.getInstance().loginByPhoneCode(context, PHONE, "86", "22", standIn.lastSmsCode(), ignore());
        LocalServer.await(() -> !codes.isEmpty());
    }

    /**
     * Callback for calls whose result the test does not read; an API error is turned into an
     * AssertionError carrying its message.
     */
    private static <T> ResultCallback<T> ignore() {
        return new ResultCallback<T>() {
            @Override
            public void onResult(T data) {
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                throw new AssertionError(e.message);
            }
        };
    }

    /** What OpenController opens on 201. */
    private GameIDVerifiedDialog openIdScreen() {
        Intent intent = new Intent(context, PPSUserActivity.class).putExtra("type", PPSUserActivity.IDVERIFY);
        Robolectric.buildActivity(PPSUserActivity.class, intent).setup();
        // The screen shows its content as a dialog, taken here as the latest dialog shown.
        GameIDVerifiedDialog dialog = (GameIDVerifiedDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void unverifiedUserMeetsTheDialogAtEverySignInUntilTheIdIsVerified() throws Exception {
        signIn();
        assertEquals("[201]", codes.toString());
        GameIDVerifiedDialog first = openIdScreen();
        // the close sends the user back to sign in: no code reaches the game
        first.findViewById(R.id.game_account_verified_close).performClick();
        // Running the main looper lets the work the close posts finish before codes is checked
        // again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[201]", codes.toString());

        // a second sign-in soon after is stopped again, and the dialog shows again
        signIn();
        // signIn cleared codes, so "[201]" here is the second sign-in's own code: the account is
        // still unverified.
        assertEquals("[201]", codes.toString());
        GameIDVerifiedDialog second = openIdScreen();
        ((EditText) second.findViewById(R.id.game_verified_name)).setText("张三");
        // an old 15-digit number passes the screen's check but the server refuses it: the dialog stays
        ((EditText) second.findViewById(R.id.game_verified_id)).setText("110105491231002");
        ShadowToast.reset();
        // Toasts are reset before the click so the wait below can only match the warning this
        // click causes.
        second.findViewById(R.id.game_verified_btn).performClick();
        LocalServer.await(() -> ShadowToast.showedToast(context.getString(R.string.id_verified_for_login_warning)));
        assertTrue(second.isShowing());
        assertEquals("[201]", codes.toString());
        ((EditText) second.findViewById(R.id.game_verified_id)).setText("11010519491231002X");
        second.findViewById(R.id.game_verified_btn).performClick();
        // The accepted ID ends the gate: 203 is reported, and the server's account is now marked
        // verified.
        LocalServer.await(() -> codes.contains(203));

        assertTrue(standIn.server.accounts.byPhone(PHONE).realNameVerified());
        assertTrue(AccountManager.getInstance().isLoginFinished());
    }
}
