/*
 * Extends StandInSession with a player of game 10004 already signed in. The constructor keeps this
 * order: the superclass starts the server, then the game id is set, then PassportClient is
 * initialised, and signIn comes last. open and next build side-bar activities from intents, and
 * awaitWithClock is for tests whose replies are posted with a delay.
 */
package com.mimelin.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.mimelin.account.AppConfig;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.controller.passport.PassportClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The stand-in with a player of game 10004 signed in (phone 13800138000), and side-bar pages opened as the app opens them. */
public final class SideBarSession extends StandInSession {
    public SideBarSession() throws Exception {
        AppConfig.getInstance().setGameId("10004");
        // as the launcher's init does
        PassportClient.getInstance().init(RuntimeEnvironment.getApplication());
        signIn("13800138000");
    }

    /** As LocalServer.await, with the main looper's clock running (for replies the app posts with a delay). */
    public static void awaitWithClock(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 20 ms and moves the looper's clock 50 ms. A reply posted with a 1 s
        // delay therefore runs after about 20 rounds, and ten real seconds allow about 25 virtual
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The closing await returns at once when the condition already holds; otherwise it fails
        // with "no reply in time".
        LocalServer.await(condition);
    }

    /** The side-bar page of that key, as SidebarPresenter.openPanel starts it. */
    public MimeLinSlidebarActivity open(int key) {
        Bundle params = new Bundle();
        // The key travels as text under "index": key 3 becomes "3".
        params.putString("index", String.valueOf(key));
        // The fragment class is always SlidebarHomeFragment; only the index differs between pages.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MimeLinSlidebarActivity.class)
                .putExtra(MimeLinSlidebarActivity.FRAGMENTNAME, SlidebarHomeFragment.class.getName())
                .putExtra(MimeLinSlidebarActivity.PARAMS, params);
        return Robolectric.buildActivity(MimeLinSlidebarActivity.class, intent).setup().get();
    }

    /** The screen that the activity started last. */
    public static MimeLinSlidebarActivity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(MimeLinSlidebarActivity.class, intent).setup().get();
    }
}
