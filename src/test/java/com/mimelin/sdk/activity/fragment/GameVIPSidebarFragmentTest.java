/*
 * Drives the side bar's VIP flow under Robolectric. It starts MimeLinSlidebarActivity on the
 * nine-grid home, opens the VIP product list, follows the about-VIP link to the picture page, then
 * takes that page's button back. Each tap waits until the next view is shown before the following
 * step, and tearDown closes the SideBarSession the test opened.
 */
package com.mimelin.sdk.activity.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.test.LocalServer;
import com.mimelin.test.SideBarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameVIPSidebarFragmentTest {
    private SideBarSession session;

    @After
    public void tearDown() {
        session.close();
    }

    /** The side bar's VIP button lists the VIP products; "about VIP" shows the VIP picture and its way back to them. */
    @Test
    public void vipPageShowsThePictureAndLeadsToTheProducts() throws Exception {
        session = new SideBarSession();
        // FRAGMENTNAME chooses, by class name, which fragment the activity hosts. An empty Bundle
        // goes in as PARAMS.
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MimeLinSlidebarActivity.class)
                .putExtra(MimeLinSlidebarActivity.FRAGMENTNAME, NineGridFragment.class.getName())
                .putExtra(MimeLinSlidebarActivity.PARAMS, new Bundle());
        MimeLinSlidebarActivity bar = Robolectric.buildActivity(MimeLinSlidebarActivity.class, home).setup().get();
        // The VIP button is clicked only once the home shows it.
        LocalServer.await(() -> bar.findViewById(R.id.vip_btn).isShown());

        bar.findViewById(R.id.vip_btn).performClick();
        // findViewById returns null until the VIP fragment's views exist, so the null check must
        // come before isShown.
        LocalServer.await(() -> bar.findViewById(R.id.know_about_vip) != null && bar.findViewById(R.id.know_about_vip).isShown());
        bar.findViewById(R.id.know_about_vip).performClick();
        // the image loader hands out pictures after a short delay
        SideBarSession.awaitWithClock(() -> bar.findViewById(R.id.to_game_center_view) != null
                && bar.findViewById(R.id.to_game_center_view).isShown());
        bar.findViewById(R.id.to_game_center_view).performClick();
        // Seeing know_about_vip shown again proves that the picture page's button led back to the
        // VIP list.
        LocalServer.await(() -> bar.findViewById(R.id.know_about_vip) != null && bar.findViewById(R.id.know_about_vip).isShown());
    }
}
