package com.mimelin.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.test.LocalServer;
import com.mimelin.test.StandInSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {
    private StandInSession standIn;

    @After
    public void tearDown() {
        standIn.close();
    }

    /** The update screen that init opens asks the test host and offers the newer version it has. */
    @Test
    public void newerVersionOnTheServerIsOffered() throws Exception {
        standIn = new StandInSession();
        // AppConfig is a singleton, so this id stays set for later code in the same process; it is
        // set before the activity is built.
        AppConfig.getInstance().setGameId("10006");
        // as on a device: the shared storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PPSUserActivity.class)
                .putExtra("type", PPSUserActivity.CHECKUPDATE);
        PPSUserActivity screen = Robolectric.buildActivity(PPSUserActivity.class, intent).setup().get();
        // The wait also requires the title view, so another dialog shown last (one without that
        // view) does not end the wait.
        LocalServer.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.singlegame_askdownloadname) != null);

        Dialog prompt = ShadowDialog.getLatestDialog();
        TextView title = prompt.findViewById(R.id.singlegame_askdownloadname);
        assertEquals("Demo Game Plus 6.6.0", title.getText().toString());
        prompt.findViewById(R.id.singlegame_btncancel).performClick();
        // performClick runs the click handler at once, so the finish is visible without idling the
        // looper.
        assertTrue(screen.isFinishing());
    }
}
