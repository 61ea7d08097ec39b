/*
 * Runs the guest sign-in path of the SDK from the TestActivity launcher, against the server of a
 * StandInSession, to check when a guest is asked to bind a phone. playAsGuest seeds the device id,
 * the guest account and the verification flags in shared preferences. It then sets game 10004,
 * initialises and taps guest play. started picks the PPSUserActivity intent of a given type from
 * the intents the launcher started. The test builds that activity itself, because Robolectric
 * records started intents without launching them. One test follows the bind prompt into the bind
 * form with a phone another account holds; the other verifies a new phone and checks that no bind
 * prompt is started.
 */
package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.mimelin.account.AppConfig;
import com.mimelin.host.Accounts;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.activity.TestActivity;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;
import com.mimelin.test.StandInSession;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// the SDK keeps the account that a phone verification stores for the whole process, and a stored
// account signs in by itself: the bind prompt's test runs first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuestBindTest {
    private StandInSession standIn;

    @After
    public void tearDown() {
        standIn.close();
    }

    /**
     * In a game with trial play the sign-in screen offers guest play; a guest without a phone is
     * asked to bind one, and a phone that another account holds shows the already-used screen.
     */
    @Test
    public void guestIsAskedToBindAndAPhoneOfAnotherAccountIsRefused() throws Exception {
        standIn = new StandInSession();
        // Registers another account under 13800138000, the number the bind form enters below, so
        // that phone is already held when the guest tries to bind it.
        standIn.server.accounts.register("13800138000", null, "13800138000");
        // With phoneChecked true, the launcher goes on to start the GUEST prompt that started
        // waits for. The second test passes false and gets the PHONE_VERIFY screen instead.
        TestActivity launcher = playAsGuest(true);
        // started waits until the launcher has started the GUEST screen. Its intent is then built
        // into a real activity so the prompt button can be tapped.
        PPSUserActivity prompt = Robolectric.buildActivity(PPSUserActivity.class,
                started(launcher, PPSUserActivity.GUEST)).setup().get();
        prompt.findViewById(R.id.game_bind_prompt_btn).performClick();
        // The prompt starts a MimeLinSlidebarActivity holding the bind form, and the test builds
        // it from the recorded intent.
        Intent bindIntent = shadowOf(prompt).getNextStartedActivity();
        MimeLinSlidebarActivity bind = Robolectric.buildActivity(MimeLinSlidebarActivity.class, bindIntent)
                .setup().get();
        ((TextView) bind.findViewById(R.id.game_bind_phone_edit_text)).setText("13800138000");
        ((TextView) bind.findViewById(R.id.game_bind_code_edit_text)).setText("123456");
        ((TextView) bind.findViewById(R.id.game_bind_pwd_edit_text)).setText("abc123");
        bind.findViewById(R.id.game_bind_ok_btn).performClick();
        LocalServer.await(() -> bind.findViewById(R.id.game_bind_already_used_msg) != null);
        // The expected text is the phone masked to its first three and last four digits,
        // 138****8000, followed by the already-used string.
        assertEquals("138****8000" + bind.getString(R.string.game_phone_already_used),
                ((TextView) bind.findViewById(R.id.game_bind_already_used_msg)).getText().toString());
    }

    /** A guest who verifies a phone at the phone gate after sign-in is not asked to bind one. */
    @Test
    public void guestWhoVerifiedAPhoneIsNotAskedToBind() throws Exception {
        standIn = new StandInSession();
        // false leaves the phone check open, so the launcher starts the PHONE_VERIFY screen.
        TestActivity launcher = playAsGuest(false);
        PPSUserActivity verify = Robolectric.buildActivity(PPSUserActivity.class,
                started(launcher, PPSUserActivity.PHONE_VERIFY)).setup().get();
        verify.findViewById(R.id.game_phone_verify_prompt_btn).performClick();
        // The phone field exists only after the prompt button has switched the screen to the
        // verify form.
        LocalServer.await(() -> verify.findViewById(R.id.game_verify_phone_edit_text) != null);
        ((TextView) verify.findViewById(R.id.game_verify_phone_edit_text)).setText("13900139000");
        verify.findViewById(R.id.game_verify_code_btn).performClick();
        // lastSmsCode stays null until the code request reaches the session. The awaited value is
        // typed back, so no fixed code is assumed.
        LocalServer.await(() -> standIn.lastSmsCode() != null);
        ((TextView) verify.findViewById(R.id.game_verify_code_edit_text)).setText(standIn.lastSmsCode());
        verify.findViewById(R.id.game_verify_ok_btn).performClick();
        // A right code moves the same screen on to the set-password step.
        LocalServer.await(() -> verify.findViewById(R.id.game_set_pwd_edit_text) != null);
        ((TextView) verify.findViewById(R.id.game_set_pwd_edit_text)).setText("abc12345");
        verify.findViewById(R.id.game_set_pwd_submit_btn).performClick();
        // the game hears code 1 before the screen closes
        LocalServer.await(verify::isFinishing);
        // Drains every intent the launcher has started so far. A bind prompt among them would
        // carry type GUEST; -1 is the value used when an intent has no type extra.
        for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            assertNotEquals(PPSUserActivity.GUEST, next.getIntExtra("type", -1));
        }
    }

    /**
     * Guest play on game 10004 from the launcher, by this device's guest, real-name verified
     * before and, if phoneChecked, past the phone check too.
     */
    private TestActivity playAsGuest(boolean phoneChecked) throws Exception {
        // Every value is seeded before the launcher is built, so the SDK finds them when it
        // starts.
        Application app = RuntimeEnvironment.getApplication();
        // The same value is set as guestMacId on the guest account below, which ties this device
        // to that account.
        PrefsWrapper.getInstance(app, "QIYIID").putString("macid", "guest-device");
        Accounts.Account guest = standIn.server.accounts.register("guest", null, null);
        guest.guestMacId = "guest-device";
        guest.realName = "张三";
        guest.idNumber = "11010519491231002X";
        // Keyed by the guest's uid: IDVERIFY records the real-name check as done, and PHONE_VERIFY
        // records whether the phone check is done.
        PrefsWrapper.getInstance(app, "IDVERIFY").putBoolean(guest.uid, true);
        PrefsWrapper.getInstance(app, "PHONE_VERIFY").putBoolean(guest.uid, phoneChecked);

        TestActivity launcher = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The launcher's buttons are used only after SdkConfig reports that it is initialized.
        LocalServer.await(SdkConfig::isInitialized);
        ((TextView) launcher.findViewById(R.id.game_id)).setText("10004");
        // The game id is set before init, so init runs for game 10004.
        launcher.findViewById(R.id.set_game_id).performClick();
        launcher.findViewById(R.id.init).performClick();
        // Login is tapped only after init has put limit mode 1 in AppConfig, so the sign-in screen
        // is built with that mode.
        LocalServer.await(() -> AppConfig.getInstance().getLimitMode() == 1);
        launcher.findViewById(R.id.button_login).performClick();
        PPSUserActivity login = Robolectric.buildActivity(PPSUserActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        LocalServer.await(() -> login.findViewById(R.id.demo_game) != null);
        // demo_game is asserted visible before the tap, because performClick fires the listener
        // even on a hidden view.
        assertEquals(View.VISIBLE, login.findViewById(R.id.demo_game).getVisibility());
        login.findViewById(R.id.demo_game).performClick();
        return launcher;
    }

    /** The screen of that type that the launcher starts next. */
    private static Intent started(TestActivity launcher, int type) throws Exception {
        // The one-element array lets the lambda hand out the intent it finds, since a lambda
        // cannot assign a local variable.
        final Intent[] started = new Intent[1];
        LocalServer.await(() -> {
            // Each poll consumes the intents started since the last one and keeps the last match.
            // Intents of other types are dropped here and cannot be read again by the caller.
            for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; ) {
                if (next.getIntExtra("type", -1) == type) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }
}
