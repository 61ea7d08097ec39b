/*
 * Opens PPSUserActivity as the AUTHLOGIN screen, with from set to 23. It checks that, with no
 * partner app present in the Robolectric environment, the screen falls back to phone login, whose
 * get-code button then appears.
 */
package com.mimelin.sdk.activity.fragment;

import android.content.Intent;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.controller.passport.PassportClient;
import com.mimelin.test.LocalServer;
import com.mimelin.test.StandInSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IqiyiAuthorizedLoginFragmentTest {
    private StandInSession standIn;

    @After
    public void tearDown() {
        standIn.close();
    }

    /** With no partner app installed the partner sign-in is unavailable and the phone login shows. */
    @Test
    public void withoutPartnerAppThePhoneLoginShows() throws Exception {
        standIn = new StandInSession();

        // as OpenController.initPlatform does before any login
        PassportClient.getInstance().init(RuntimeEnvironment.getApplication());
        // The type extra picks which screen PPSUserActivity shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PPSUserActivity.class)
                .putExtra("type", PPSUserActivity.AUTHLOGIN).putExtra("from", "23");
        PPSUserActivity activity = Robolectric.buildActivity(PPSUserActivity.class, intent).setup().get();
        // The test passes once btn_get_vcode exists and has no other assertion.
        LocalServer.await(() -> activity.findViewById(R.id.btn_get_vcode) != null);
    }
}
