/*
 * Checks that OpenController.vipInPay starts PPSUserActivity with the VIP_IN_PAY type, and that
 * the started screen fills its product list from the server the StandInSession provides.
 * Robolectric only records the started intent, so the test builds the activity from that intent
 * itself.
 */
package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.controller.OpenController;
import com.mimelin.test.LocalServer;
import com.mimelin.test.StandInSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipInPayFragmentTest {
    private StandInSession standIn;

    @After
    public void tearDown() {
        standIn.close();
    }

    /** The game's VIP upsell opens the VIP prompt, which lists the server's VIP products. */
    @Test
    public void vipPromptListsTheServersProducts() throws Exception {
        standIn = new StandInSession();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        new OpenController().vipInPay(game);
        Intent prompt = shadowOf(game).getNextStartedActivity();
        // A default of -1 makes a missing type extra fail the comparison instead of matching by
        // accident.
        assertEquals(PPSUserActivity.VIP_IN_PAY, prompt.getIntExtra("type", -1));
        PPSUserActivity activity = Robolectric.buildActivity(PPSUserActivity.class, prompt).setup().get();
        ListView products = activity.findViewById(R.id.vip_in_pay_channel_view);
        // The list is filled asynchronously, so the test waits for an adapter before it counts the
        // rows.
        LocalServer.await(() -> products.getAdapter() != null);

        assertEquals(3, products.getAdapter().getCount());
    }
}
