/*
 * Signs in through the account form reached from the phone sign-in screen. The SDK is started from
 * TestActivity, the AUTHLOGIN screen is built from the launcher's started intent, and its
 * normal-login link swaps in LoginViewFragment. Two accounts are registered on the session's
 * server. The first has no password set and is refused, with the account error shown on the form.
 * The second has a password and recorded real-name and phone checks, and it reaches the login
 * listener with code 1. signIn fills both fields with the same password, so only the account name
 * differs between the two tries.
 */
package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.gamesdk.callback.ListenerManager;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.mimelin.host.Accounts;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.activity.TestActivity;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;
import com.mimelin.test.StandInSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginViewFragmentTest {
    private StandInSession standIn;

    @After
    public void tearDown() {
        standIn.close();
    }

    /**
     * Account login, reached from the phone sign-in screen: an account without a password is
     * refused with the account warning; one with a password signs in and the game gets code 1.
     */
    @Test
    public void accountWithPasswordSignsInOneWithoutIsRefused() throws Exception {
        standIn = new StandInSession();
        Application app = RuntimeEnvironment.getApplication();
        // This account has no password set, so the form refuses it.
        standIn.server.accounts.register("13800138000", null, "13800138000");
        Accounts.Account account = standIn.server.accounts.register("player1", null, "13900139000");
        // hasPassword is what separates this account from the first one.
        account.hasPassword = true;
        account.realName = "张三";
        account.idNumber = "11010519491231002X";
        // Both checks are marked done for this uid, so signing in ends at the login listener and
        // not at a verification screen.
        PrefsWrapper.getInstance(app, "IDVERIFY").putBoolean(account.uid, true);
        PrefsWrapper.getInstance(app, "PHONE_VERIFY").putBoolean(account.uid, true);
        final List<Integer> codes = new ArrayList<>();
        // The listener records every result code, and the last await looks for 1 among them.
        ListenerManager.getInstance().addLoginListener((code, user) -> codes.add(code));

        TestActivity launcher = Robolectric.buildActivity(TestActivity.class).setup().get();
        LocalServer.await(SdkConfig::isInitialized);
        launcher.findViewById(R.id.button_login).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Login on the launcher starts the AUTHLOGIN screen first, identified by its type extra.
        assertEquals(PPSUserActivity.AUTHLOGIN, next.getIntExtra("type", -1));
        PPSUserActivity screen = Robolectric.buildActivity(PPSUserActivity.class, next).setup().get();
        LocalServer.await(() -> screen.findViewById(R.id.tv_normal_login) != null);
        screen.findViewById(R.id.tv_normal_login).performClick();
        // The test waits for the fragment swap before reading the fragment's view.
        LocalServer.await(() -> screen.getCurrentFragment() instanceof LoginViewFragment);
        View login = screen.getCurrentFragment().getView();

        signIn(login, "13800138000");
        TextView warning = (TextView) login.findViewById(R.id.tv_warning_prompt);
        // The warning starts empty and is filled when the refusal comes back, so any text marks
        // that answer.
        LocalServer.await(() -> warning.getText().length() > 0);
        assertEquals(screen.getString(R.string.iqiyigame_account_error), warning.getText().toString());

        // The second try reuses the same fragment view.
        signIn(login, "player1");
        LocalServer.await(() -> codes.contains(1));
    }

    private static void signIn(View login, String account) {
        ((TextView) login.findViewById(R.id.et_account)).setText(account);
        ((TextView) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
    }
}
