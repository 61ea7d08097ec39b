/*
 * Walks the QQ login path from init to error. The launcher's init button hands the QQ app id to
 * the SDK. Then, with the QQ package reported as installed, the login screen's QQ button goes down
 * the QQ SDK route, which the StandInSession ends in an error read from the SDK's own toast view.
 * The order matters: SdkConfig must finish initialising before the init button is pressed.
 */
package com.mimelin.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.activity.TestActivity;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;
import com.mimelin.test.StandInSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitQQLoginTest {
    private StandInSession standIn;

    @After
    public void tearDown() {
        standIn.close();
    }

    /**
     * The launcher's QQ init gives the QQ login its app id, so with the QQ app installed the QQ
     * button takes the QQ SDK's route, which the stand-in ends in the QQ error.
     */
    @Test
    public void qqLoginUsesTheInitialisedAppIdAndEndsInTheQqError() throws Exception {
        standIn = new StandInSession();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers the QQ package with the shadow package manager, so a check for the QQ app
        // finds it installed.
        shadowOf(app.getPackageManager()).installPackage(qq);

        TestActivity launcher = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Waits for the SDK's own initialisation before the launcher's button is pressed.
        LocalServer.await(SdkConfig::isInitialized);
        launcher.findViewById(R.id.button_init_qq_login).performClick();
        // The toast reports the app id that the init applied; the login below is expected to use
        // the same id.
        assertEquals("初始化成功：appId=222222", ShadowToast.getTextOfLatestToast());

        // Opens the login screen directly, with type LOGIN and from "23", instead of going through
        // the game's entry point.
        Intent intent = new Intent(app, PPSUserActivity.class)
                .putExtra("type", PPSUserActivity.LOGIN).putExtra("from", "23");
        PPSUserActivity login = Robolectric.buildActivity(PPSUserActivity.class, intent).setup().get();
        login.findViewById(R.id.iv_qq_login).performClick();
        // Runs the queued main-thread work, so the error toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The error toast uses a custom view, so its text is read from the toast_game TextView
        // rather than through ShadowToast's text.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_game);
        assertEquals(app.getString(R.string.iqiyigame_qqlogin_error), toast.getText().toString());
    }
}
