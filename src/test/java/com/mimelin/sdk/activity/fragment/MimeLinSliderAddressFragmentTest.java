/*
 * Walks the address screens of the user centre: the address list, the add form, then the delete
 * confirmation. Each screen is built from the intent the previous activity started. Robolectric
 * does not run an activity stack, so the test pauses the list before setting up the next screen
 * and resumes it before checking the list again. The list goes from empty, to one default address,
 * and back to empty.
 */
package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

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
     * An address typed into the form (its regions read from the app's list) is saved, listed as
     * the default one; a delete confirmed on its own screen (PPSUserActivity type 19) removes it
     * and the list shows its empty state.
     */
    @Test
    public void addressAddedOnTheFormIsListedThenDeletedOnceConfirmed() throws Exception {
        session = new SideBarSession();
        MimeLinSlidebarActivity centre = session.open(SlidebarHomeFragment.KEY_ACCOUNT);
        centre.findViewById(R.id.user_center_address_layout).performClick();
        // setup() takes the list activity through create, start and resume. The controller is kept
        // so the activity can be paused and resumed later.
        ActivityController<MimeLinSlidebarActivity> page = Robolectric.buildActivity(MimeLinSlidebarActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup();
        // An empty address list shows address_no_data.
        LocalServer.await(() -> page.get().findViewById(R.id.address_no_data).isShown());

        page.get().findViewById(R.id.address_no_data_add).performClick();
        ActivityController<MimeLinSlidebarActivity> form = Robolectric.buildActivity(MimeLinSlidebarActivity.class,
                shadowOf(page.get()).getNextStartedActivity());
        page.pause();
        form.setup();
        // The province spinner is filled from the app's region list and opens with 北京市 selected.
        assertEquals("北京市", ((Spinner) form.get().findViewById(R.id.address_province)).getSelectedItem().toString());
        ((EditText) form.get().findViewById(R.id.address_name)).setText("李四");
        ((EditText) form.get().findViewById(R.id.address_phone)).setText("13900139000");
        ((EditText) form.get().findViewById(R.id.address_detail_info)).setText("中关村大街1号");
        ((EditText) form.get().findViewById(R.id.address_post_code)).setText("100080");
        Thread.sleep(1100); // taps closer than a second apart are ignored (CommonUtils2.isFastClick)
        form.get().findViewById(R.id.slidebar_user_center_address_save).performClick();
        // A successful save finishes the form.
        LocalServer.await(() -> form.get().isFinishing());
        page.resume();

        ListView list = page.get().findViewById(R.id.address_list);
        LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // address_select is the icon of the default address, and the single saved address must
        // carry it.
        assertEquals(R.drawable.address_select,
                shadowOf(((ImageView) row.findViewById(R.id.address_icon)).getDrawable()).getCreatedFromResId());

        // The wait keeps this tap more than a second after the save tap, so it is not ignored.
        Thread.sleep(1100);
        row.findViewById(R.id.address_item_delete).performClick();
        // Delete does not remove the address at once. It starts a PPSUserActivity of type
        // DELETE_USER_ADDRESS.
        Intent confirm = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(PPSUserActivity.DELETE_USER_ADDRESS, confirm.getIntExtra("type", -1));
        page.pause();
        Robolectric.buildActivity(PPSUserActivity.class, confirm).setup();
        // The confirmation is a dialog in that activity, and its commit button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.mimelin_dialog_commint).performClick();
        page.resume();
        // Once the list is resumed, the empty view returns after the address is gone.
        LocalServer.await(() -> page.get().findViewById(R.id.address_no_data).isShown());
    }
}
