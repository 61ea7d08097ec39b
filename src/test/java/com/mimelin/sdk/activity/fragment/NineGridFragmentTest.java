/*
 * Initialises the side bar on a plain Activity as the game and waits for
 * SlidebarRedPointController's static flags for new gifts and activities. It then opens the
 * nine-grid home in MimeLinSlidebarActivity. The gift and activity icons must be the red variants,
 * which shows the home reads those flags. Each of three entries is then tapped, and the web page
 * in the activity it started is checked by a fixed part of the URL it loaded. drawn reads which
 * resource an ImageView's drawable came from.
 */
package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.controller.SlideBarController;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.mimelin.test.LocalServer;
import com.mimelin.test.SideBarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NineGridFragmentTest {
    private SideBarSession session;

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Once the side bar starts, its home marks the unclaimed gifts and the unseen activities; the
     * activity entry opens the first activity the server lists, the forum entry the served menu's
     * forum, the customer service entry its signed page.
     */
    @Test
    public void homeMarksNewGiftsAndActivitiesAndOpensTheServedPages() throws Exception {
        session = new SideBarSession();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SlideBarController.getInstance().initSliderBar(game, null);
        // The flags are static and set by the requests initSliderBar starts, so they must be true
        // before the home is built.
        LocalServer.await(() -> SlidebarRedPointController.isHasNewGift && SlidebarRedPointController.isHasActivity);

        Intent home = new Intent(game, MimeLinSlidebarActivity.class)
                .putExtra(MimeLinSlidebarActivity.FRAGMENTNAME, NineGridFragment.class.getName())
                .putExtra(MimeLinSlidebarActivity.PARAMS, new android.os.Bundle());
        MimeLinSlidebarActivity grid = Robolectric.buildActivity(MimeLinSlidebarActivity.class, home).setup().get();
        LocalServer.await(() -> grid.findViewById(R.id.func_layout).isShown());
        assertEquals(R.drawable.slidebar_gift_red, drawn(grid, R.id.nine_grid_gift_icon));
        assertEquals(R.drawable.activity_red, drawn(grid, R.id.nine_grid_activity_icon));

        grid.findViewById(R.id.nine_grid_activity_layout).performClick();
        // The test reads the WebView of the activity the entry started.
        WebView activity = SideBarSession.next(grid).findViewById(R.id.webview);
        // contains checks only a fixed path in the URL, which leaves its host and query free.
        assertTrue(shadowOf(activity).getLastLoadedUrl().contains("/ver2/pages/activity_signin.html"));
        grid.findViewById(R.id.nine_grid_forum_layout).performClick();
        WebView forum = SideBarSession.next(grid).findViewById(R.id.webview);
        assertTrue(shadowOf(forum).getLastLoadedUrl().contains("/ver2/pages/forum.html?fid="));
        grid.findViewById(R.id.nine_grid_custom_layout).performClick();
        WebView service = SideBarSession.next(grid).findViewById(R.id.webview);
        assertTrue(shadowOf(service).getLastLoadedUrl().contains("/ver2/sdk/params?"));
    }

    private static int drawn(Activity activity, int id) {
        // getCreatedFromResId gives the resource id the drawable was made from, so icons are
        // compared by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
