/*
 * Checks the real-name check placed before payment. SignedInGame.start gives a signed-in game
 * activity, and ppsPayment for 30 starts PPSUserActivity of type CHECKIDVERIFIEDFORPAY, which the
 * test builds before filling in its verification dialog. A refused ID number brings the refusal
 * toast and starts nothing; an accepted one starts PaymentCenterActivity. The same dialog serves
 * both attempts, so its fields are edited in place.
 */
package com.mimelin.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.OpenController;
import com.mimelin.test.LocalServer;
import com.mimelin.test.SignedInGame;
import com.mimelin.test.StandInSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The real-name check before paying (PPSUserActivity type 20) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PayIdVerifyGateTest {
    private StandInSession standIn;
    private final OpenController openController = new OpenController();

    @After
    public void tearDown() {
        standIn.close();
    }

    /** A player without a verified ID meets the ID check before paying; a refused ID pays nothing. */
    @Test
    public void unverifiedPlayerPaysOnlyAfterTheIdCheck() throws Exception {
        standIn = new StandInSession();
        Activity game = SignedInGame.start(standIn, openController, false);

        openController.ppsPayment(game, 30, "roleid", "ppsmobile_s1", "cp message");
        // getNextStartedActivity consumes the intent, so each started screen is read once.
        Intent check = shadowOf(game).getNextStartedActivity();
        assertEquals(PPSUserActivity.CHECKIDVERIFIEDFORPAY, check.getIntExtra("type", -1));
        PPSUserActivity activity = Robolectric.buildActivity(PPSUserActivity.class, check).setup().get();
        // The dialog may appear after the activity's setup, so the wait is for a dialog that holds
        // the verify button.
        LocalServer.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.game_verified_btn) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.game_verified_name)).setText("张三");
        ((EditText) dialog.findViewById(R.id.game_verified_id)).setText("110105491231002");
        dialog.findViewById(R.id.game_verified_btn).performClick();
        LocalServer.await(() -> "未完成实名认证，无法充值".equals(ShadowToast.getTextOfLatestToast()));
        // No started activity shows that the refused ID does not let the payment go on.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.game_verified_id)).setText("11010519491231002X");
        dialog.findViewById(R.id.game_verified_btn).performClick();
        // peekNextStartedActivity leaves the intent in place, so the assert below can still take
        // it with getNextStartedActivity.
        LocalServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PaymentCenterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
