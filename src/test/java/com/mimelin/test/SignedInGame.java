package com.mimelin.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.mimelin.host.Accounts;
import com.mimelin.host.Device;
import com.mimelin.host.StandInServer;
import com.mimelin.sdk.controller.OpenController;
import com.mimelin.sdk.utils.config.SdkConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Behind the sign-in: a game whose SDK is initialised against the stand-in, a player signed in. */
public class SignedInGame {

    /** A game that has initialised the SDK, with a player signed in on the stand-in. */
    public static Activity start(StandInServer server, OpenController openController, boolean idVerified) throws Exception {
        Device.prepare(server);
        Application app = RuntimeEnvironment.getApplication();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        openController.initPlatform(game, "10003", null);
        LocalServer.await(SdkConfig::isInitialized);
        Accounts.Account account = server.accounts.register("13800138000", null, "13800138000");
        final List<String> signIn = new ArrayList<>();
        AccountManager.getInstance().loginWithCookie(app, server.accounts.signIn(account),
                new ResultCallback<HttpResponseEntity>() {
                    @Override
                    public void onResult(HttpResponseEntity entity) {
                        signIn.add(entity.getCode());
                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException e) {
                        signIn.add(e.message);
                    }
                });
        LocalServer.await(() -> !signIn.isEmpty());
        AccountManager.getInstance().loginFinished = true;
        PrefsWrapper.getInstance(app, "IDVERIFY").putBoolean(account.uid, idVerified);
        // the screens that init started (the update check) are not the test's
        shadowOf(game).clearNextStartedActivities();
        return game;
    }
}
