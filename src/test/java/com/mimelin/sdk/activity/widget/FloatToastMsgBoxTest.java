/*
 * Shows a floating message box on a screen, finishes that screen, then shows a second message on a
 * new screen. The latest popup window must carry the second text, so the shared box does not stay
 * bound to the closed screen.
 */
package com.mimelin.sdk.activity.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.gamesdk.entity.Message2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatToastMsgBoxTest {

    /** A message box left on a screen that has closed gives way: the next message shows on the screen in front. */
    @Test
    public void boxOfAClosedScreenGivesWayToTheNextMessage() {
        Activity closed = Robolectric.buildActivity(Activity.class).setup().get();
        FloatToastMsgBox.getInstance(closed, message("Double drops this weekend.")).show();
        // Finishing the first screen while its box may still be showing is the case under test.
        closed.finish();

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FloatToastMsgBox.getInstance(game, message("New server opens today.")).show();

        // Robolectric records every popup the application opens. The latest one is the window the
        // second show produced.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The message text is expected as the first child of the popup's content view.
        TextView text = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals("New server opens today.", text.getText().toString());
    }

    /**
     * Only the content is set. The test relies on the box showing that text whatever the other
     * fields hold.
     */
    private static Message2 message(String content) {
        Message2 message = new Message2();
        message.setContent(content);
        return message;
    }
}
