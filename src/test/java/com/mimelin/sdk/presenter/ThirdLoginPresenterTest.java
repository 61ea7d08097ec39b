package com.mimelin.sdk.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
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
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginPresenterTest {
    private StandInSession standIn;

    @After
    public void tearDown() {
        standIn.close();
    }

    /**
     * A WebView loads nothing under Robolectric, so the test is the browser: it fetches the page
     * that the fragment loads, follows its redirect to the callback, and hands the callback's body
     * to the page's script interface as the presenter's script does. The login then ends.
     */
    @Test
    public void webLoginEndsOnTheCallbackPageOfTheTestHost() throws Exception {
        standIn = new StandInSession();
        PPSUserActivity activity = sinaLogin();

        WebView webView = (WebView) activity.findViewById(R.id.thirdlogin_webview);
        ShadowWebView browser = shadowOf(webView);
        URL page = new URL(browser.getLastLoadedUrl());
        Matcher redirect = Pattern.compile("url=([^\"]+)").matcher(fetch(page));
        assertTrue(redirect.find());
        URL callback = new URL(page, redirect.group(1));
        Matcher body = Pattern.compile("<body>(.*)</body>").matcher(fetch(callback));
        assertTrue(body.find());

        browser.getWebViewClient().onPageFinished(webView, callback.toString());
        ((ThirdLoginPresenter.InJavaScriptLocalObj) browser.getJavascriptInterface("local_obj"))
                .showSource(body.group(1));
        LocalServer.await(activity::isFinishing);
    }

    /** A callback page that is no JSON (the provider's error page) ends the login with a message. */
    @Test
    public void callbackPageThatIsNoJsonEndsTheLoginWithAMessage() throws Exception {
        standIn = new StandInSession();
        WebView webView = (WebView) sinaLogin().findViewById(R.id.thirdlogin_webview);
        ShadowWebView browser = shadowOf(webView);
        browser.getWebViewClient().onPageFinished(webView, SdkConfig.OAUTH_CALLBACK_URL);
        ((ThirdLoginPresenter.InJavaScriptLocalObj) browser.getJavascriptInterface("local_obj"))
                .showSource("<h1>502 Bad Gateway</h1>");
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_game);
        assertEquals("登录失败", message.getText().toString());
    }

    /** The sign-in screen after a tap on the Sina entry, which opens the web login. */
    private static PPSUserActivity sinaLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PPSUserActivity.class)
                .putExtra("type", PPSUserActivity.LOGIN).putExtra("from", "23");
        PPSUserActivity activity = Robolectric.buildActivity(PPSUserActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_sina_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String fetch(URL url) throws Exception {
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
