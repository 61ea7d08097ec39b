/*
 * Checks AndroidResizeHeight.assistActivity against the host activity's content frame. Attaching a
 * fragment swaps the frame's background for a ColorDrawable. The first "resize_height" event
 * posted through RxManager puts the original background back. A second event, sent after the
 * background has been changed again, must leave it alone, which shows that the subscription ended
 * after the first event.
 */
package com.mimelin.sdk.activity.widget;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.iqiyi.gamesdk.utils.rx.RxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidResizeHeightTest {

    @Test
    public void resizeEventRestoresTheBackgroundOnceAndEndsTheSubscription() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(new View(activity));
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment synchronously, so assistActivity already finds it inside
        // its activity.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Kept so the restored background can be compared by identity, not merely by type.
        Drawable original = content.getBackground();

        AndroidResizeHeight.assistActivity(fragment);
        assertTrue(content.getBackground() instanceof ColorDrawable);

        new RxManager().post("resize_height", "done");
        // The event is delivered on the main looper; idling the looper runs that delivery before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(original, content.getBackground());

        // A background set by hand would be replaced by this second event if the subscription were
        // still active.
        ColorDrawable later = new ColorDrawable(0xFF000000);
        content.setBackground(later);
        new RxManager().post("resize_height", "again");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(later, content.getBackground());
    }
}
