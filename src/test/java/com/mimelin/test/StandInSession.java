/*
 * Owns a StandInServer whose printed output is captured in log. The constructor creates the server
 * and then hands it to Device.prepare. signIn registers an account and waits for its cookie
 * sign-in to answer. printed and lastSmsCode read the captured log, and close stops the server and
 * resets SdkConfig. SideBarSession extends it.
 */
package com.mimelin.test;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.host.Accounts;
import com.mimelin.host.Device;
import com.mimelin.host.StandInServer;
import com.mimelin.sdk.utils.config.SdkConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in server, with the host prepared for it (Device.prepare); close() points the SDK back at its own hosts. */
public class StandInSession implements AutoCloseable {
    public final StandInServer server;
    /** What the server printed: requests, replies and the SMS codes it sends. */
    public final ByteArrayOutputStream log = new ByteArrayOutputStream();

    public StandInSession() throws Exception {
        // Autoflush is on, and the log is written as UTF-8, which is the charset printed() reads
        // it back in.
        server = new StandInServer(new PrintStream(log, true, "UTF-8"));
        Device.prepare(server);
    }

    /**
     * Registers the account of that phone on the server and signs it in with its cookie, as a
     * stored sign-in does; the sign-in is then finished.
     */
    public Accounts.Account signIn(String phone) throws Exception {
        Accounts.Account account = server.accounts.register(phone, null, phone);
        // A one-element array lets the anonymous callback set a flag, since it can only capture
        // effectively final locals.
        final boolean[] done = new boolean[1];
        AccountManager.getInstance().loginWithCookie(RuntimeEnvironment.getApplication(), server.accounts.signIn(account),
                new ResultCallback<HttpResponseEntity>() {
                    @Override
                    public void onResult(HttpResponseEntity entity) {
                        done[0] = true;
                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException e) {
                        // An API error also ends the wait; the failure is not reported here.
                        done[0] = true;
                    }
                });
        LocalServer.await(() -> done[0]);
        // Set by hand only after the callback has run, whether the sign-in succeeded or not.
        AccountManager.getInstance().loginFinished = true;
        return account;
    }

    /** What the server printed so far. */
    public String printed() {
        try {
            return log.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this is not expected to run.
            throw new AssertionError(e);
        }
    }

    /** The SMS code the server sent last, or null before it sent one. */
    public String lastSmsCode() {
        // .* is greedy within a line, so the digits after the last ": " on a matching line are
        // taken.
        Matcher code = Pattern.compile("SMS code .*: (\\d+)").matcher(printed());
        String last = null;
        // Each match overwrites the last, so the newest code wins.
        while (code.find()) {
            last = code.group(1);
        }
        return last;
    }

    @Override
    public void close() {
        server.close();
        // The property is cleared before init, so init runs without it.
        System.clearProperty(SdkConfig.TEST_HOST_PROPERTY);
        SdkConfig.init();
    }
}
