/*
 * Opens the message box of the side bar, waits for its two messages and taps the second one. The
 * detail page started by that tap must show the message's title. The read mark is checked on
 * MessagePresenter's static messageList, the list the box's rows come from.
 */
package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.presenter.MessagePresenter;
import com.mimelin.test.LocalServer;
import com.mimelin.test.SideBarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MimeLinSliderNewsFragmentTest {
    private SideBarSession session;

    @After
    public void tearDown() {
        session.close();
    }

    /** The message box lists the player's messages; an opened one shows its text and the server marks it read. */
    @Test
    public void openedMessageShowsItsTextAndIsMarkedRead() throws Exception {
        session = new SideBarSession();
        MimeLinSlidebarActivity box = session.open(SlidebarHomeFragment.KEY_NEWS);
        ListView list = box.findViewById(R.id.ListCommonProblems);
        LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // performItemClick takes the row view, its position and its id, and both are 1 for the
        // second message.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        MimeLinSlidebarActivity detail = SideBarSession.next(box);
        assertEquals("Server maintenance",
                ((TextView) detail.findViewById(R.id.message_detail_title)).getText().toString());
        // Because messageList is static, the test reads the same entry the box showed. getMarkRead
        // holds "1" once the message is read.
        LocalServer.await(() -> "1".equals(MessagePresenter.messageList.get(1).getMarkRead()));
    }
}
