/*
 * Drives two launcher buttons of TestActivity against a StandInSession. The first test creates the
 * account files an earlier session would leave on external storage, presses clean cache and checks
 * they are gone. It then shows that setting a game id changes AppConfig only once init runs again.
 * The second test signs in and presses the any-amount payment with the amount field empty,
 * expecting a toast.
 */
package com.mimelin.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;

import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;
import com.mimelin.test.StandInSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TestActivityButtonsTest {
    private StandInSession standIn;

    @After
    public void tearDown() {
        standIn.close();
    }

    /** Clean cache deletes the stored account files; a set game id is the one the next init uses. */
    @Test
    public void cleanCacheAndSetGameId() throws Exception {
        standIn = new StandInSession();
        TestActivity launcher = Robolectric.buildActivity(TestActivity.class).setup().get();
        LocalServer.await(SdkConfig::isInitialized);
        // as an earlier session leaves them
        File sdcard = Environment.getExternalStorageDirectory();
        // Four account files in separate folders; each is created here, so the later exists check
        // proves the click deleted it.
        File[] files = {new File(sdcard, "mimelin/.mimelin_config.data"), new File(sdcard, "mimelin/.userList.data"),
                new File(sdcard, "iqiyigame/.data/account.dat"), new File(sdcard, "Android/data/com.iqiyigame.sdk/.data/account.dat")};
        for (File file : files) {
            file.getParentFile().mkdirs();
            // createNewFile returns false when the file already exists, so this also shows that
            // none was left behind.
            assertTrue(file.createNewFile());
        }

        launcher.findViewById(R.id.clean_cache).performClick();
        for (File file : files) {
            assertFalse(file.getPath(), file.exists());
        }

        ((EditText) launcher.findViewById(R.id.game_id)).setText("10004");
        launcher.findViewById(R.id.set_game_id).performClick();
        // Right after the click the game id is still 10003; the typed 10004 is only taken up by
        // the next init.
        assertEquals("10003", AppConfig.getInstance().getGameId());
        launcher.findViewById(R.id.init).performClick();
        // The wait ends when the limit mode reads 1, taken as the sign that init has finished
        // before the game id is read.
        LocalServer.await(() -> AppConfig.getInstance().getLimitMode() == 1);
        assertEquals("10004", AppConfig.getInstance().getGameId());
    }

    /** Paying "any amount" with the amount left empty is refused with a toast, not a crash. */
    @Test
    public void emptyAmountIsRefused() throws Exception {
        standIn = new StandInSession();
        TestActivity launcher = Robolectric.buildActivity(TestActivity.class).setup().get();
        LocalServer.await(SdkConfig::isInitialized);
        standIn.signIn("13800138000");

        launcher.findViewById(R.id.button_any_payment).performClick();
        // The toast is checked without waiting, so the refusal happens on the click itself, before
        // any server call.
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
    }
}
