package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.callback.Listener;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.test.LocalServer;
import com.mimelin.test.SideBarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MimeLinSliderAddressFragmentTest {
    private SideBarSession session;

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * The player's address is listed as the default one; a delete confirmed on its own screen
     * (PPSUserActivity type 19) removes it and the list shows its empty state.
     */
    @Test
    public void listedAddressIsDeletedOnceConfirmed() throws Exception {
        session = new SideBarSession();
        MimeLinSlidebarActivity centre = session.open(SlidebarHomeFragment.KEY_ACCOUNT);
        final Boolean[] added = new Boolean[1];
        UserInfo.getInstance().addAddress(centre, "李四", "13900139000", "北京市", "北京市", "海淀区",
                "中关村大街1号", "100080", new Listener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        added[0] = data;
                    }

                    @Override
                    public void onError(String errMsg) {
                        added[0] = false;
                    }
                });
        LocalServer.await(() -> added[0] != null);

        centre.findViewById(R.id.user_center_address_layout).performClick();
        ActivityController<MimeLinSlidebarActivity> page = Robolectric.buildActivity(MimeLinSlidebarActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup();
        ListView list = page.get().findViewById(R.id.address_list);
        LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.address_select,
                shadowOf(((ImageView) row.findViewById(R.id.address_icon)).getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.address_item_delete).performClick();
        Intent confirm = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(PPSUserActivity.DELETE_USER_ADDRESS, confirm.getIntExtra("type", -1));
        page.pause();
        Robolectric.buildActivity(PPSUserActivity.class, confirm).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.mimelin_dialog_commint).performClick();
        page.resume();
        LocalServer.await(() -> page.get().findViewById(R.id.address_no_data).isShown());
    }
}
