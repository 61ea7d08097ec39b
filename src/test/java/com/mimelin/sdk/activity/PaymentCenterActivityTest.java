package com.mimelin.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.iqiyi.gamesdk.callback.ListenerManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.OpenController;
import com.mimelin.sdk.payment.PaymentChannelManager;
import com.mimelin.test.LocalServer;
import com.mimelin.test.SignedInGame;
import com.mimelin.test.StandInSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentCenterActivityTest {
    private StandInSession standIn;
    /**
     * One controller serves both the sign-in helper and the payment call, so the payment runs on
     * the session that SignedInGame set up.
     */
    private final OpenController openController = new OpenController();

    @After
    public void tearDown() {
        // standIn is assigned at the start of each test; a test that failed before that assignment
        // would make this close throw.
        standIn.close();
    }

    /**
     * A signed-in player pays 30: the centre shows the server's channels and the voucher that
     * applies, the order for 30 with that voucher is asked of the server, and the payment service's
     * refusal reaches the game as failure (3).
     */
    @Test
    public void fixedAmountOrderReachesTheServerAndTheRefusalTheGame() throws Exception {
        standIn = new StandInSession();
        Activity game = SignedInGame.start(standIn, openController, true);
        final List<Integer> payCodes = new ArrayList<>();
        // Every code the SDK reports to the game's pay listeners is collected here in order, so
        // the final assertion can check both the value and the count.
        ListenerManager.getInstance().addPayListener(payCodes::add);

        openController.ppsPayment(game, 30, "roleid", "ppsmobile_s1", "cp message");
        // ppsPayment does not show the centre directly. It starts PaymentCenterActivity, and the
        // test builds that activity itself from the recorded intent.
        Intent centre = shadowOf(game).getNextStartedActivity();
        PaymentCenterActivity activity = Robolectric.buildActivity(PaymentCenterActivity.class, centre).setup().get();
        TextView price = activity.findViewById(R.id.tv_actual_price);
        // The price view fills only after the server's channels and vouchers arrive, so the test
        // waits for it to become non-empty.
        LocalServer.await(() -> price.getText().length() > 0);
        // The shown price is 28: the amount of 30 less a voucher worth 2.
        assertEquals("￥28", price.getText().toString());
        // the player picks 支付宝
        ListView channels = activity.findViewById(R.id.lv_pay_channels);
        // The test clicks the channel whose name text matches. Rows without a name view are
        // skipped by the null check.
        for (int i = 0; i < channels.getChildCount(); i++) {
            TextView name = channels.getChildAt(i).findViewById(R.id.tv_paychannel_name);
            if (name != null && name.getText().toString().equals("支付宝")) {
                channels.getChildAt(i).performClick();
            }
        }
        // Idling the main looper runs the work posted by the click. The unchanged "￥28" then shows
        // that picking this channel kept the voucher.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("￥28", price.getText().toString());

        activity.findViewById(R.id.tv_confirm).performClick();
        // The tip dialog appears only after the order request returns, so the test waits for a
        // dialog that holds the tip button.
        LocalServer.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pay_tip_button) != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.pay_tip_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(standIn.printed().contains("/ver2/interface/pay/gateway"));
        // the order is for the price the centre shows: 30 less the voucher
        assertTrue(standIn.printed().contains("money=30"));
        // The escaped quote requires 28 to be the last value of a quoted string. This separates
        // the amount from a longer number such as 280.
        assertTrue(standIn.printed().contains("&amount=28\""));
        // "[3]" means the listener was called exactly once, with 3 for the refused payment.
        assertEquals("[3]", payCodes.toString());
    }

    /** The channels kept from an earlier load carry the game's pay status, which decides if the centre opens. */
    @Test
    public void keptChannelsCarryThePayStatus() throws Exception {
        standIn = new StandInSession();
        PaymentChannelManager channels = PaymentChannelManager.getInstance();
        channels.getPaymentInfo(RuntimeEnvironment.getApplication(), "10003");
        // The first call loads and keeps the channels for game 10003. The second call returns the
        // kept data, and its token "1" is the pay status that is checked.
        assertEquals("1", channels.getPaymentInfo(RuntimeEnvironment.getApplication(), "10003").getToken());
    }
}
