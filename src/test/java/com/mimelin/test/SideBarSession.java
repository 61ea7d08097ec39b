package com.mimelin.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.account.AppConfig;
import com.mimelin.host.Device;
import com.mimelin.host.StandInServer;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.controller.passport.PassportClient;
import com.mimelin.sdk.utils.config.SdkConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The stand-in with a player of game 10004 signed in (phone 13800138000), and side-bar pages opened as the app opens them. */
public final class SideBarSession implements AutoCloseable {
    public final StandInServer server;
    /** What the server printed: requests, replies and the SMS codes it sends. */
    public final ByteArrayOutputStream log = new ByteArrayOutputStream();

    public SideBarSession() throws Exception {
        server = new StandInServer(new PrintStream(log, true));
        Device.prepare(server);
        AppConfig.getInstance().setGameId("10004");
        // as the launcher's init does
        PassportClient.getInstance().init(RuntimeEnvironment.getApplication());
        final boolean[] done = new boolean[1];
        AccountManager.getInstance().loginWithCookie(RuntimeEnvironment.getApplication(),
                server.accounts.signIn(server.accounts.register("13800138000", null, "13800138000")),
                new ResultCallback<HttpResponseEntity>() {
                    @Override
                    public void onResult(HttpResponseEntity entity) {
                        done[0] = true;
                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException e) {
                        done[0] = true;
                    }
                });
        LocalServer.await(() -> done[0]);
        AccountManager.getInstance().loginFinished = true;
    }

    /** As LocalServer.await, with the main looper's clock running (for replies the app posts with a delay). */
    public static void awaitWithClock(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        LocalServer.await(condition);
    }

    /** The SMS code the server sent last. */
    public String lastSmsCode() {
        Matcher code = Pattern.compile("SMS code .*: (\\d+)").matcher(log.toString());
        String last = null;
        while (code.find()) {
            last = code.group(1);
        }
        return last;
    }

    /** The side-bar page of that key, as SidebarPresenter.openPanel starts it. */
    public MimeLinSlidebarActivity open(int key) {
        Bundle params = new Bundle();
        params.putString("index", String.valueOf(key));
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

    @Override
    public void close() {
        server.close();
        System.clearProperty(SdkConfig.TEST_HOST_PROPERTY);
        SdkConfig.init();
    }
}
