/*
 * Checks the gift page of the side bar against the data the session's local server serves. The
 * first of three gifts is claimed, and its dialog must show the code the server handed out.
 * Reopening the page must show that row with the copy label. The same page activity then switches
 * to the voucher tab and the virtual card tab. Each tab has its own list, and the test waits until
 * that list's adapter holds the expected number of rows. The counts 3, 3 and 2 and the code string
 * follow the served data, so changing that data means changing them here.
 */
package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.test.LocalServer;
import com.mimelin.test.SideBarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GiftFragmentTest {
    private SideBarSession session;

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * The gift page lists the game's gifts; a claimed gift shows the code the server handed out and
     * is the player's at the next visit.
     * The voucher tab shows each voucher's expiry date, the card tab the player's cards.
     */
    @Test
    public void claimShowsTheCodeAndTheTabsListVouchersAndCards() throws Exception {
        session = new SideBarSession();
        MimeLinSlidebarActivity page = session.open(SlidebarHomeFragment.KEY_GIFT);
        ListView gifts = page.findViewById(R.id.mimelin_slider_gift_listview);
        // The adapter is set only after the gift list arrives, so both the null check and the
        // count of 3 are awaited.
        LocalServer.await(() -> gifts.getAdapter() != null && gifts.getAdapter().getCount() == 3);
        // getView(0, null, gifts) builds a fresh row view for the first gift, and clicking its
        // button runs the claim listener bound to that row.
        gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.get_gift_btn).performClick();
        // getLatestDialog returns the most recently shown dialog. The presence of the code view
        // marks it as the claim dialog and not some earlier one.
        LocalServer.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.game_getgameok_code_text) != null);
        Dialog claimed = ShadowDialog.getLatestDialog();
        // The exact code string the server returns for this claim is compared.
        assertEquals("1000401-00001",
                ((TextView) claimed.findViewById(R.id.game_getgameok_code_text)).getText().toString());
        // the next visit lists the gift as the player's, to copy
        ListView again = session.open(SlidebarHomeFragment.KEY_GIFT).findViewById(R.id.mimelin_slider_gift_listview);
        // The second open builds a new activity, so the list is fetched again and reflects the
        // claim.
        LocalServer.await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
        // The button label is compared with the copy string resource, so the check holds for any
        // translation.
        assertEquals(page.getString(R.string.slidebar_gift_item_one_key_copy), ((TextView) again.getAdapter()
                .getView(0, null, again).findViewById(R.id.get_gift_btn)).getText().toString());

        // The tabs live on the same page activity, so their lists are looked up on page after the
        // tab button is tapped.
        page.findViewById(R.id.slidebar_voucher_all_btn).performClick();
        ListView vouchers = page.findViewById(R.id.mimelin_slider_voucher_listview);
        LocalServer.await(() -> vouchers.getAdapter() != null && vouchers.getAdapter().getCount() == 3);
        String expiry = ((TextView) vouchers.getAdapter().getView(0, null, vouchers)
                .findViewById(R.id.voucher_content)).getText().toString();
        // The pattern asks for four, two and two digits joined by hyphens, followed by the expiry
        // suffix. The text is also the assertion message, so a failure shows what was rendered.
        assertTrue(expiry, expiry.matches("\\d{4}-\\d{2}-\\d{2}到期"));
        page.findViewById(R.id.slidebar_virtual_all_btn).performClick();
        ListView cards = page.findViewById(R.id.mimelin_slider_virtual_card_listview);
        // The card tab is expected to list two cards.
        LocalServer.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
    }
}
