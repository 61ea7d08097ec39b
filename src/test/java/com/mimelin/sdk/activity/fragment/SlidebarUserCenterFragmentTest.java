/*
 * Opens the account page of the side bar. It checks the level and compares the gold coin count
 * with what GrowthApi returns for the same uid, so the page and the payment must show one number.
 * It then opens the common problems list and waits for three entries. Finally it opens the ID
 * page, after a real name and ID number are set on the player's account on the session's server so
 * the page has an ID to mask.
 */
package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.usercenter.growth.GrowthApi;
import com.mimelin.host.Accounts;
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

    /**
     * The user centre shows the player's level and the gold coins the payment sees for them; its
     * links open the common problems the server lists and the player's masked ID.
     */
    @Test
    public void showsTheLevelAndTheGoldCoinsOfThePayment() throws Exception {
        session = new SideBarSession();
        MimeLinSlidebarActivity centre = session.open(SlidebarHomeFragment.KEY_ACCOUNT);
        TextView level = centre.findViewById(R.id.user_center_level);
        // The level text reads -- until the level arrives.
        LocalServer.await(() -> !"--".equals(level.getText().toString()));

        // The coin count is queried here and not fixed, so the check holds for whatever the server
        // returns.
        int payCoins = GrowthApi.getAvailableGoldCoin(centre,
                AccountManager.getInstance().getUserSession().getUid()).getAvailable();
        assertEquals("1", level.getText().toString());
        assertEquals(String.valueOf(payCoins),
                ((TextView) centre.findViewById(R.id.slidebar_user_center_money)).getText().toString());

        centre.findViewById(R.id.user_center_common_problem_layout).performClick();
        ListView problems = SideBarSession.next(centre).findViewById(R.id.ListCommonProblems);
        LocalServer.await(() -> problems.getAdapter() != null && problems.getAdapter().getCount() == 3);
        // The ID is set on the server's account just before the ID page is opened, so that page's
        // request sees it.
        Accounts.Account player = session.server.accounts.byUid(AccountManager.getInstance().getUserSession().getUid());
        player.realName = "张三";
        player.idNumber = "11010519491231002X";
        centre.findViewById(R.id.user_center_id_layout).performClick();
        TextView idNumber = SideBarSession.next(centre).findViewById(R.id.identity_no);
        LocalServer.await(() -> idNumber.isShown());
        // Only the first and last characters of the ID stay visible; the rest is masked and
        // grouped by spaces.
        assertEquals("1***** **** **** ***X", idNumber.getText().toString());
    }
}
