/*
 * Drives the voucher use-method fragment along the same route the voucher dialog uses, then checks
 * the URL its WebView loads. A SideBarSession opens the slidebar on the account key.
 * MimeLinPagerSkipController starts the fragment with a title bundle, and the test follows the
 * slidebar activity that this start launches.
 */
package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.test.LocalServer;
import com.mimelin.test.SideBarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidebarVouchersUseMethodDialogFragmentTest {
    private SideBarSession session;

    @After
    public void tearDown() {
        session.close();
    }

    /** The voucher use-method page, opened as the voucher dialog opens it, loads the page the server names. */
    @Test
    public void loadsTheUseMethodPageTheServerNames() throws Exception {
        session = new SideBarSession();
        MimeLinSlidebarActivity from = session.open(SlidebarHomeFragment.KEY_ACCOUNT);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTile", true);
        bundle.putString("title", "代金券使用方法");
        MimeLinPagerSkipController.startSubFragment(from, new SlidebarVouchersUseMethodDialogFragment(), bundle);
        MimeLinSlidebarActivity page = SideBarSession.next(from);
        // The new activity's first fragment has the WebView as its root view; the cast fails if
        // that fragment's view is anything else.
        WebView web = (WebView) page.getSupportFragmentManager().getFragments().get(0).getView();
        // The page loads asynchronously, so the test polls until the shadow has recorded some URL
        // before comparing the full address.
        LocalServer.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(session.server.url() + "ver2/pages/new_players.html", shadowOf(web).getLastLoadedUrl());
    }
}
