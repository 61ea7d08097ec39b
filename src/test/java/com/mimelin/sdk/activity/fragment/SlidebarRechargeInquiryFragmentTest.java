/*
 * Places an order of 30 through PaymentController.payWithApp, waits for its callback, then opens
 * the recharge inquiry from the user centre. The inquiry holds two month pages, item_1 and item_2,
 * each with its own list. The first page lists the order, with ¥30 in its amount column. The
 * previous-month button moves to item_2, which must show its no-data view.
 */
package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.controller.PaymentController;
import com.mimelin.test.LocalServer;
import com.mimelin.test.SideBarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidebarRechargeInquiryFragmentTest {
    private SideBarSession session;

    @After
    public void tearDown() {
        session.close();
    }

    /** The recharge inquiry lists this month's order of the player; last month has none and shows the empty state. */
    @Test
    public void listsThisMonthsOrderAndShowsNoneForLastMonth() throws Exception {
        session = new SideBarSession();
        MimeLinSlidebarActivity centre = session.open(SlidebarHomeFragment.KEY_ACCOUNT);
        // The callback sets this one-element array so the await lambda can read it.
        final boolean[] ordered = new boolean[1];
        // 30 is the amount the first row must show as ¥30.
        PaymentController.getInstance().payWithApp(centre, "8604", "", 30, "cp message", "", "0", "1",
                new ResultCallback<HttpResponseEntity>() {
                    @Override
                    public void onResult(HttpResponseEntity value) {
                        ordered[0] = true;
                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException e) {
                    }
                });
        LocalServer.await(() -> ordered[0]);

        centre.findViewById(R.id.user_center_recharge_check).performClick();
        MimeLinSlidebarActivity inquiry = SideBarSession.next(centre);
        ListView thisMonth = inquiry.findViewById(R.id.item_1).findViewById(R.id.sliderbar_list_view);
        // The first row is read only after the list has more than one entry.
        LocalServer.await(() -> thisMonth.getAdapter() != null && thisMonth.getAdapter().getCount() > 1);
        TextView money = thisMonth.getAdapter().getView(0, null, thisMonth).findViewById(R.id.sliderbar_recharge_item_tf4);
        assertEquals("¥30", money.getText().toString());

        inquiry.findViewById(R.id.sliderbar_pre_month).performClick();
        // item_2's no_data view may not exist before the previous month's page has loaded, hence
        // the null check.
        LocalServer.await(() -> inquiry.findViewById(R.id.item_2).findViewById(R.id.no_data) != null
                && inquiry.findViewById(R.id.item_2).findViewById(R.id.no_data).isShown());
    }
}
