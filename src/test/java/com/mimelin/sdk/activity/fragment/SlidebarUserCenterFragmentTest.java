package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.usercenter.growth.GrowthApi;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.test.LocalServer;
import com.mimelin.test.SideBarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidebarUserCenterFragmentTest {
    private SideBarSession session;

    @After
    public void tearDown() {
        session.close();
    }

    /** The user centre shows the player's level and the gold coins the payment sees for them. */
    @Test
    public void showsTheLevelAndTheGoldCoinsOfThePayment() throws Exception {
        session = new SideBarSession();
        MimeLinSlidebarActivity centre = session.open(SlidebarHomeFragment.KEY_ACCOUNT);
        TextView level = centre.findViewById(R.id.user_center_level);
        LocalServer.await(() -> !"--".equals(level.getText().toString()));

        int payCoins = GrowthApi.getAvailableGoldCoin(centre,
                AccountManager.getInstance().getUserSession().getUid()).getAvailable();
        assertEquals("1", level.getText().toString());
        assertEquals(String.valueOf(payCoins),
                ((TextView) centre.findViewById(R.id.slidebar_user_center_money)).getText().toString());
    }
}
