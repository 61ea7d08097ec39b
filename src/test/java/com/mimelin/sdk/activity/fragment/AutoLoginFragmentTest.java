/*
 * Checks auto sign-in from a stored account. The test first writes what an earlier sign-in leaves:
 * a registered, verified account on the session's server, its token saved through DataFileManager,
 * and the IDVERIFY and PHONE_VERIFY flags for its uid. It then starts the launcher and presses
 * login, which must open the auto login screen of type AUTOLOAGINDIALOG, while a login listener
 * records codes until 1 arrives. After logout the server signs the account in again, standing for
 * another device, so the stored cookie is refused and the error tip view appears.
 */
package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.cache.sdcard.DataFileManager;
import com.iqiyi.gamesdk.cache.sdcard.UserInfo;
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
public class AutoLoginFragmentTest {
    private StandInSession standIn;

    @After
    public void tearDown() {
        standIn.close();
    }

    /**
     * An account that signed in on this device before signs in by itself at the next start; once
     * it has signed in elsewhere its stored cookie is refused and the error page shows.
     */
    @Test
    public void storedAccountSignsInByItselfUntilItSignsInElsewhere() throws Exception {
        standIn = new StandInSession();
        Application app = RuntimeEnvironment.getApplication();

        // what the earlier sign-in left: a verified account, its cookie in the SDK's cache
        Accounts.Account account = standIn.server.accounts.register("13800138000", null, "13800138000");
        account.realName = "张三";
        account.idNumber = "11010519491231002X";
        UserInfo stored = new UserInfo();
        stored.setUserId(account.phone);
        // The token comes from the server's own sign-in, so the first auto sign-in presents a
        // token the server accepts.
        stored.setToken(standIn.server.accounts.signIn(account));
        stored.setUserName("29");
        DataFileManager.getInstance(app).saveUserInfo(stored);
        PrefsWrapper.getInstance(app, "IDVERIFY").putBoolean(account.uid, true);
        PrefsWrapper.getInstance(app, "PHONE_VERIFY").putBoolean(account.uid, true);
        final List<Integer> codes = new ArrayList<>();
        ListenerManager.getInstance().addLoginListener((code, user) -> codes.add(code));

        TestActivity launcher = Robolectric.buildActivity(TestActivity.class).setup().get();
        LocalServer.await(SdkConfig::isInitialized);
        login(launcher);
        LocalServer.await(() -> codes.contains(1));

        // the exit screen logs out; then the account signs in on another device
        AccountManager.getInstance().logout();
        // A new server-side sign-in for the same account is what makes the stored token be refused
        // on the second attempt.
        standIn.server.accounts.signIn(account);
        PPSUserActivity second = login(launcher);
        LocalServer.await(() -> second.findViewById(R.id.tv_error_tip) != null);
    }

    /** Login on the launcher: the cached account starts the auto login screen (type 6). */
    private static PPSUserActivity login(TestActivity launcher) {
        // Empties the queue of started screens so the next intent read is the one the login click
        // starts.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // screens started before this login
        }
        launcher.findViewById(R.id.button_login).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PPSUserActivity.AUTOLOAGINDIALOG, next.getIntExtra("type", -1));
        // The screen is built from that intent so the auto sign-in runs inside it.
        return Robolectric.buildActivity(PPSUserActivity.class, next).setup().get();
    }
}
