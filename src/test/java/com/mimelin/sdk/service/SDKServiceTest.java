/*
 * Tests two paths into SDKService. In the first, a phone sign-in is awaited through its auth
 * cookie and the side bar is started. The looper clock is then advanced so that delayed work
 * queues a service start. That intent is run through the service by hand, because Robolectric
 * records started services but never creates them, and the test polls until a popup with a
 * TextView shows. In the second, an action-19 intent makes the service start PluginUpdateActivity,
 * and building that activity shows its dialog.
 */
package com.mimelin.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.Callback;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.activity.PPSPushActivity;
import com.mimelin.sdk.activity.PluginUpdateActivity;
import com.mimelin.sdk.activity.widget.GameUpdatePluginDialog;
import com.mimelin.sdk.controller.SlideBarController;
import com.mimelin.test.LocalServer;
import com.mimelin.test.StandInSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SDKServiceTest {
    /**
     * It is null in the second test, which creates no session, so tearDown checks it first.
     */
    private StandInSession standIn;

    @After
    public void tearDown() {
        if (standIn != null) {
            standIn.close();
        }
    }

    /**
     * After the side bar starts, the service pulls the player's messages; the floating one shows
     * and opens the push page it links to.
     */
    @Test
    public void pulledFloatingMessageShowsAndOpensItsPage() throws Exception {
        standIn = new StandInSession();
        AppConfig.getInstance().setGameId("10004");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback's result is not used; the wait below watches the session's auth cookie
        // instead.
        AccountManager.getInstance().loginByPhone(game, "5", "23", new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
        // A non-null cookie means the sign-in reply arrived and was stored.
        LocalServer.await(() -> AccountManager.getInstance().getUserSession().getAuthCookie() != null);

        SlideBarController.getInstance().initSliderBar(game, null);
        // idleFor moves the looper's clock ten seconds ahead and runs tasks posted with a delay up
        // to then; plain idle() would run only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent pull = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create() runs onCreate, then startCommand(flags 0, startId 1) runs onStartCommand with
        // the intent taken from the recorded starts.
        Robolectric.buildService(SDKService.class, pull).create().startCommand(0, 1);
        // The messages arrive over HTTP and reach the UI through the main looper, so the test
        // polls.
        LocalServer.await(() -> floatingText() != null);

        assertEquals("Double drops this weekend.", floatingText().getText().toString());
        floatingText().performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(PPSPushActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PPSPushActivity.PUSH, page.getIntExtra("type", -1));
        // The URL is the failure message, so a failing run shows it; only its tail is checked, so
        // the server's port does not matter.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("notice.html?msg_id=103"));
    }

    /** The loading program's notice of a new version of the SDK (action 19) opens the restart prompt. */
    @Test
    public void pluginUpdateNoticeOpensTheRestartPrompt() {
        Robolectric.buildService(SDKService.class, new Intent().putExtra("action", 19)).create().startCommand(0, 1);
        // The service starts the activity from its own context, so the start is read from the
        // application's record.
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PluginUpdateActivity.class.getName(), prompt.getComponent().getClassName());
        // Robolectric does not launch the recorded intent, so building an activity from it is what
        // runs it and shows its dialog.
        Robolectric.buildActivity(PluginUpdateActivity.class, prompt).setup();
        // instanceof is false for null, so this one assert also fails when no dialog was shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameUpdatePluginDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The message text of the floating message box, once it shows. */
    private static TextView floatingText() {
        // Returns null until the latest popup is showing with a ViewGroup whose first child is a
        // TextView, so early polls from await never throw.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing() || !(popup.getContentView() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup box = (ViewGroup) popup.getContentView();
        return box.getChildCount() > 0 && box.getChildAt(0) instanceof TextView ? (TextView) box.getChildAt(0) : null;
    }
}
