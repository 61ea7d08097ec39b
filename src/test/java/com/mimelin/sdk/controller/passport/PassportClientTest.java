/*
 * Tests PassportClient's sign-on through a partner app, using a local passport server and an
 * in-process Binder that answers as the partner's interflow service. setUp points SdkConfig at the
 * server and resets the PassportClient singleton. Each test installs the partner app, calls init,
 * then either asks for baseline data or logs in. On the login path the client gets an opt key from
 * the Binder and sends it to opt_login, and the test checks what UserCache and Passport hold
 * afterwards.
 */
package com.mimelin.sdk.controller.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.gamesdk.callback.SuccessCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.interflow.InterflowConstants;
import com.iqiyi.passportsdk.interflow.core.InterflowObj;
import com.iqiyi.passportsdk.interflow.core.TransactCode;
import com.iqiyi.passportsdk.interflow.safe.DataEncryptor;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PassportClientTest {
    /**
     * The package and service class names under which the partner is installed, resolved and bound
     * below.
     */
    private static final String PARTNER = InterflowConstants.QIYI_PACKAGE_NAME;
    private static final String PARTNER_SERVICE = InterflowConstants.CLASSNAME_INTERFLOW_SERVICE;

    private Application app;
    private LocalServer server;
    /**
     * Null until the SsoListener answers; then "offered" on success or the retry code on failure.
     */
    private String baseLine;
    /**
     * Set by Result.onFailure; it stays null until a login fails, which is what the refusal test
     * waits for.
     */
    private ApiExceptions.ApiException failure;

    /**
     * A passport server whose opt_login accepts the keys "opt-" + uid and signs that user in; any
     * other key is refused.
     */
    @Before
    public void setUp() throws Exception {
        // Only opt_login is answered; a request to any other path gets code E00404.
        server = new LocalServer(request -> {
            if (!request.path.equals("/apis/user/opt_login.action")) {
                return new JSONObject().put("code", "E00404");
            }
            String optKey = request.fields.get("opt_key");
            // A missing key, or one without the "opt-" prefix, is refused;
            // installPartnerApp("stolen") takes this branch.
            if (optKey == null || !optKey.startsWith("opt-")) {
                return new JSONObject().put("code", "P00001").put("msg", "opt_key invalid");
            }
            // The uid is what follows the 4-character prefix: "opt-u42" gives uid "u42", cookie
            // "cookie-u42" and nickname "Player u42".
            String uid = optKey.substring(4);
            return new JSONObject().put("code", "A00000").put("msg", "").put("data", new JSONObject()
                    .put("authcookie", "cookie-" + uid)
                    .put("userinfo", new JSONObject().put("uid", uid).put("nickname", "Player " + uid)));
        });
        // Sets the system property first and then re-runs SdkConfig.init, so the SDK reads the
        // local server's URL.
        System.setProperty(SdkConfig.TEST_HOST_PROPERTY, server.url());
        SdkConfig.init();
        app = RuntimeEnvironment.getApplication();
        // PassportClient is a process singleton: each test starts the game anew.
        Field instance = PassportClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field by reflection makes getInstance build a new client; this
        // depends on the field being named instance.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.close();
        // Clearing the property and re-running init returns SdkConfig to its default host for the
        // next test.
        System.clearProperty(SdkConfig.TEST_HOST_PROPERTY);
        SdkConfig.init();
    }

    @Test
    public void installedPartnerAppIsNotOfferedWithoutItsCertificate() throws Exception {
        // This test makes no login call; it only asks the client whether the installed partner can
        // be offered.
        installPartnerApp("opt-u1");
        PassportClient.getInstance().init(app);
        PassportClient.getInstance().getBaseLineData(app, new PassportClient.SsoListener() {
            @Override
            public void onSuccess(boolean isLogin, String uname, String uicon) {
                baseLine = "offered";
            }

            @Override
            public void onFail(String retryCode) {
                baseLine = retryCode;
            }
        });
        LocalServer.await(() -> baseLine != null);
        // The listener reports a failure with this retry code instead of offering the partner app.
        assertEquals("47", baseLine);
    }

    @Test
    public void optLoginReplyBecomesTheCurrentUserThatUserCacheSaves() throws Exception {
        installPartnerApp("opt-u42");
        PassportClient.getInstance().init(app);
        PassportClient.getInstance().iqiyiLogin(app, new Result());
        // The wait is on the saved cookie, which shows that the opt_login reply has been stored.
        LocalServer.await(() -> "cookie-u42".equals(UserCache.getInstance().getAuthCookie()));
        assertEquals("u42", UserCache.getInstance().getUid());
        // Passport's own state holds the same user, with the nickname taken from the reply.
        assertTrue(Passport.isLogin());
        assertEquals("Player u42", Passport.getCurrentUser().getLoginResponse().uname);
        assertEquals("72", server.requests.get(0).fields.get("agenttype"));
    }

    @Test
    public void refusedOptKeySavesNoUserAndFailsWith1000() throws Exception {
        // The token lacks the "opt-" prefix, so the server takes its refusal branch.
        installPartnerApp("stolen");
        PassportClient.getInstance().init(app);
        PassportClient.getInstance().iqiyiLogin(app, new Result());
        LocalServer.await(() -> failure != null);
        assertEquals(1000, failure.code);
        // The cookie stays empty, which shows that no user was saved.
        assertEquals("", UserCache.getInstance().getAuthCookie());
    }

    /**
     * The partner app installed with a signing certificate and its interflow service, which
     * registers every game and hands out token as its signed-in user's opt_key.
     */
    private void installPartnerApp(String token) {
        PackageInfo partner = new PackageInfo();
        partner.packageName = PARTNER;
        // The package carries this one signature; the first test expects the client to refuse to
        // offer the partner with it.
        partner.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        shadowOf(app.getPackageManager()).installPackage(partner);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = PARTNER;
        service.serviceInfo.name = PARTNER_SERVICE;
        // The resolve entry is registered for the interflow action aimed at the partner's service
        // class, which is the intent the client resolves.
        Intent intent = new Intent(InterflowConstants.ACTION_INTERFLOW_SERVICE).setPackage(PARTNER)
                .setClassName(PARTNER, PARTNER_SERVICE);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, service);
        // Binding to that component connects to a PartnerService that holds this test's token.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(PARTNER, PARTNER_SERVICE),
                new PartnerService(token));
        // As on a device: unbinding does not report the service as disconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * Answers interflow transactions as the partner: game registration is always answered with
     * code 200, and a token request returns the token encrypted with the caller's request id.
     */
    private static class PartnerService extends Binder {
        private final String token;

        PartnerService(String token) {
            this.token = token;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle answer = new Bundle();
            if (code == TransactCode.GAME_REGISTER_SIGN) {
                answer.putInt("code", 200);
                answer(data.readStrongBinder(), TransactCode.GAME_REGISTER_SIGN_CB, answer);
                return true;
            }
            if (code == TransactCode.GET_INTERFLOW_TOKEN) {
                long requestId = data.readBundle(InterflowObj.class.getClassLoader())
                        .getLong(InterflowConstants.KEY_INTERFLOW_REQUEST_ID);
                InterflowObj obj = new InterflowObj();
                // Encrypted with the request id taken from the caller's bundle, so the reply
                // matches that request.
                obj.interflowToken = DataEncryptor.encrypt(token, requestId);
                answer.putParcelable(InterflowConstants.KEY_INTERFLOW_OBJ, obj);
                answer(data.readStrongBinder(), TransactCode.GET_INTERFLOW_TOKEN_CB, answer);
                return true;
            }
            // Acknowledges the finish notice with true and refuses any other code with false;
            // neither case sends an answer.
            return code == TransactCode.INTERFLOW_CALLBACK_FINISH;
        }

        /**
         * Answers by transacting on the caller's callback binder with the bundle and no reply
         * parcel; the parcel is recycled once the call returns.
         */
        private static void answer(IBinder callback, int code, Bundle answer) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(answer);
            callback.transact(code, parcel, null, 0);
            parcel.recycle();
        }
    }

    /**
     * Keeps only the failure; success is judged from UserCache and Passport instead.
     */
    private class Result implements SuccessCallback<HttpResponseEntity> {
        @Override
        public void onSuccess(HttpResponseEntity entity) {
        }

        @Override
        public void onFailure(ApiExceptions.ApiException e) {
            failure = e;
        }
    }
}
