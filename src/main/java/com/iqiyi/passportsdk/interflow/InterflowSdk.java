/*
 * Lets a host app work with the package named by QIYI_PACKAGE_NAME. It checks that package's
 * signature and service, launches its login activity, and binds its interflow service to fetch
 * login info, user info, a token or a game register sign. Each async request builds an anonymous
 * ServiceConnection, binds through bindInterflowService, sends a raw Binder transaction on
 * connect, and reports through the given callback; the failure paths in each connection unbind and
 * then call onFail. Requests that carry a random request key use it to decrypt the reply with
 * DataEncryptor. sendInterflowToken goes the other way, encrypting a code with the key held in
 * LoginUISession.
 */
package com.iqiyi.passportsdk.interflow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.interflow.callback.GameRegisterSignCallback;
import com.iqiyi.passportsdk.interflow.callback.GetInterflowTokenCallback;
import com.iqiyi.passportsdk.interflow.callback.GetIqiyiLoginInfoCallback;
import com.iqiyi.passportsdk.interflow.callback.GetIqiyiUserInfoCallback;
import com.iqiyi.passportsdk.interflow.core.InterflowCallback;
import com.iqiyi.passportsdk.interflow.core.InterflowObj;
import com.iqiyi.passportsdk.interflow.core.LoginUISession;
import com.iqiyi.passportsdk.interflow.safe.DataEncryptor;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.utils.PassportLog;

import java.util.List;

public class InterflowSdk {

    /**
     * Passed as EXTRA_INTERFLOW_VERSION when starting the login activity, so the receiver can see
     * this SDK's protocol level.
     */
    public static final int VERSION = 4;

    /**
     * True only when the caller is not the target package itself, the target's signature passes
     * SignChecker, and at least one service resolves for the interflow intent.
     */
    public static boolean isIqiyiSupport(Context context) {

        if (isQiyiPackage(context))
            return false;

        // 1.bySign
        if (!SignChecker.checkIqiyiSign(context)) {
            return false;
        }

        // 2.byAction
        Intent rService = getInterflowServiceIntent();
        PackageManager pm = context.getPackageManager();
        // A null or empty list means no service matches the explicit intent, so interflow is
        // reported as unsupported.
        List<ResolveInfo> servList = pm.queryIntentServices(rService, PackageManager.GET_RESOLVED_FILTER);
        return null != servList && servList.size() > 0;
    }

    /**
     * Does nothing inside the target package or when the signature check fails. Otherwise it
     * starts the login activity by explicit class, with version, caller package and requestId
     * extras.
     */
    public static void startIqiyiLoginActivity(Context context, long requestId) {
        if (isQiyiPackage(context))
            return;
        if (!SignChecker.checkIqiyiSign(context))
            return;

        Intent intent = new Intent();
        intent.setPackage(InterflowConstants.QIYI_PACKAGE_NAME);
        intent.setClassName(InterflowConstants.QIYI_PACKAGE_NAME, InterflowConstants.CLASSNAME_QIYILOGIN_ACTIVITY);
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_VERSION, VERSION);
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_PACKAGE, context.getPackageName());
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_REQUEST_ID, requestId);
        // NEW_TASK is needed because context may not be an Activity, and Android refuses to start
        // an activity from a non-Activity context without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Used by the entry points above so the target package never tries to interflow with itself.
     */
    public static boolean isQiyiPackage(@NonNull Context context) {
        String pkgName = context.getPackageName();
        return InterflowConstants.QIYI_PACKAGE_NAME.equals(pkgName);
    }

    /**
     * Action, package and class are all set so the intent names exactly one component; the support
     * query and binding both use this same intent.
     */
    private static Intent getInterflowServiceIntent() {
        Intent intent = new Intent(InterflowConstants.ACTION_INTERFLOW_SERVICE);
        intent.setPackage(InterflowConstants.QIYI_PACKAGE_NAME);
        intent.setClassName(InterflowConstants.QIYI_PACKAGE_NAME, InterflowConstants.CLASSNAME_INTERFLOW_SERVICE);
        return intent;
    }

    /**
     * Binds the Iqiyi interflow service and requests a game register sign.
     */
    public static void gameRegisterSign(@NonNull final GameRegisterSignCallback callback) {
        // One-way request: the answer comes back later through the InterflowCallback binder
        // written into the parcel, so no reply parcel is passed.
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Parcel parcel = Parcel.obtain();
                InterflowCallback objectBinder = new InterflowCallback(this, service);
                objectBinder.setGameRegisterSignCallback(callback);
                parcel.writeStrongBinder(objectBinder);
                try {
                    // A false return from transact is treated the same as a thrown exception:
                    // unbind and fail.
                    boolean result = service.transact(23, parcel, null, 0);
                    if (!result) {
                        onCallbackFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onCallbackFail();
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onCallbackFail();
            }

            // Shared failure path: unbind first, and the finally makes sure onFail still fires
            // even if unbindService throws.
            private void onCallbackFail() {
                try {
                    Passport.getApplicationContext().unbindService(this);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callback.onFail("fail");
                }
            }
        };

        // When bindService returns false, no connection callback arrives, so failure is reported
        // here directly without unbinding.
        boolean isServiceBind = bindInterflowService(connection);
        if (!isServiceBind) {
            callback.onFail("fail");
        }
    }

    /**
     * Binds the Iqiyi interflow service and obtains the Iqiyi user info.
     */
    public static void getIqiyiUserInfo(@NonNull final GetIqiyiUserInfoCallback callback) {
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The remote version picks the protocol. Below 1 is failure, and 0 is also what
                // getIqiyiInterflowVersion returns on any error. Versions 1 and 2 use transaction
                // 18 and decrypt the name locally, while 3 and above use transaction 22, which
                // returns the finished bundle. For example, version 2 takes the decrypting path.
                int version = getIqiyiInterflowVersion(service);
                if (version < 1) {
                    onCallbackFail();
                    return;
                }

                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    Bundle bundle = null;
                    if (version < 3) {
                        // A fresh request key is sent in the bundle and kept locally to decrypt
                        // the returned login name for this one call.
                        long requestId = DataEncryptor.generateRequestKey();
                        Bundle outer = new Bundle();
                        outer.putLong(InterflowConstants.KEY_INTERFLOW_REQUEST_ID, requestId);
                        parcel.writeBundle(outer);
                        boolean result = service.transact(18, parcel, reply, 0);
                        if (result) {
                            // The InterflowObj class loader is passed so the Parcelable inside the
                            // bundle can be unmarshalled.
                            Bundle b = reply.readBundle(InterflowObj.class.getClassLoader());
                            InterflowObj rInterflowObj = b.getParcelable(InterflowConstants.KEY_INTERFLOW_OBJ);
                            if (rInterflowObj != null) {
                                bundle = new Bundle();
                                bundle.putBoolean(InterflowConstants.KEY_INFO_ISLOGIN, rInterflowObj.isIqiyiLogin);
                                String loginName = DataEncryptor.decrypt(rInterflowObj.iqiyiLoginName, requestId);
                                bundle.putString(InterflowConstants.KEY_INFO_UNAME, loginName);
                            }
                        }
                    } else {
                        boolean result = service.transact(22, parcel, reply, 0);
                        if (result) {
                            bundle = reply.readBundle(InterflowObj.class.getClassLoader());
                        }
                    }

                    // On success the callback runs first and the service is unbound after it; a
                    // null bundle, from a false result or a missing object, takes the failure
                    // path.
                    if (bundle != null) {
                        callback.onGetIqiyiUserInfo(bundle);
                        Passport.getApplicationContext().unbindService(this);
                    } else {
                        onCallbackFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onCallbackFail();
                } finally {
                    parcel.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onCallbackFail();
            }

            private void onCallbackFail() {
                try {
                    Passport.getApplicationContext().unbindService(this);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callback.onFail();
                }
            }
        };

        boolean isServiceBind = bindInterflowService(connection);
        if (!isServiceBind) {
            callback.onFail();
        }
    }

    /**
     * Asks the remote for its interflow version with transaction 17 and reads one int from the
     * reply; a false result or any exception yields 0, which callers treat as unsupported.
     */
    private static int getIqiyiInterflowVersion(IBinder service) {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            boolean result = service.transact(17, parcel, reply, 0);
            if (result) {
                return reply.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
        return 0;
    }

    /**
     * Binds the Iqiyi interflow service and obtains the Iqiyi login state and name.
     */
    public static void getIqiyiLoginInfo(@NonNull final GetIqiyiLoginInfoCallback callback) {
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // One request key per connection; the login name in the reply is decrypted with
                // this same value.
                long requestId = DataEncryptor.generateRequestKey();
                Bundle outer = new Bundle();
                outer.putLong(InterflowConstants.KEY_INTERFLOW_REQUEST_ID, requestId);
                parcel.writeBundle(outer);
                try {
                    boolean result = service.transact(18, parcel, reply, 0);
                    if (result) {
                        Bundle b = reply.readBundle(InterflowObj.class.getClassLoader());
                        InterflowObj rInterflowObj = b.getParcelable(InterflowConstants.KEY_INTERFLOW_OBJ);
                        if (null != rInterflowObj) {
                            String loginName = DataEncryptor.decrypt(rInterflowObj.iqiyiLoginName, requestId);
                            callback.onGetIqiyiLoginInfo(rInterflowObj.isIqiyiLogin, loginName);
                            Passport.getApplicationContext().unbindService(this);
                        } else {
                            PassportLog.d("Interflow", "getIqiyiLoginInfo:rInterflowObj == null");
                            onCallbackFail();
                        }
                    } else {
                        PassportLog.d("Interflow", "getIqiyiLoginInfo:!result");
                        onCallbackFail();
                    }
                } catch (Exception e) {
                    PassportLog.d("Interflow", "Exception:%s", e.getMessage());
                    e.printStackTrace();
                    onCallbackFail();
                } finally {
                    parcel.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                PassportLog.d("Interflow", "getIqiyiLoginInfo:onServiceDisconnected");
                onCallbackFail();
            }

            private void onCallbackFail() {
                try {
                    Passport.getApplicationContext().unbindService(this);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callback.onFail();
                }
            }
        };

        boolean isServiceBind = bindInterflowService(connection);
        if (!isServiceBind) {
            callback.onFail();
        }
    }

    /**
     * Binds the Iqiyi interflow service and requests an interflow token.
     */
    public static void getInterflowToken(@NonNull final GetInterflowTokenCallback callback) {
        // Sends the request key in a bundle, plus an InterflowCallback that holds the same key, so
        // the token delivered later through that binder can be decrypted. Transaction 19 takes no
        // reply parcel.
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Parcel parcel = Parcel.obtain();
                long requestId = DataEncryptor.generateRequestKey();
                Bundle outer = new Bundle();
                outer.putLong(InterflowConstants.KEY_INTERFLOW_REQUEST_ID, requestId);
                parcel.writeBundle(outer);
                InterflowCallback objectBinder = new InterflowCallback(this, service, requestId);
                objectBinder.setGetTokenCallback(callback);
                parcel.writeStrongBinder(objectBinder);
                try {
                    boolean result = service.transact(19, parcel, null, 0);
                    if (!result) {
                        onCallbackFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onCallbackFail();
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onCallbackFail();
            }

            private void onCallbackFail() {
                try {
                    Passport.getApplicationContext().unbindService(this);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callback.onFail();
                }
            }
        };

        boolean isServiceBind = bindInterflowService(connection);
        if (!isServiceBind) {
            callback.onFail();
        }
    }

    /**
     * startService is called before bindService, so the target becomes a started service as well
     * as a bound one. Any exception is logged and reported as not bound, so callers only ever see
     * a boolean.
     */
    private static boolean bindInterflowService(ServiceConnection connection) {
        boolean isServiceBind = false;
        try {
            Intent service = getInterflowServiceIntent();
            Passport.getApplicationContext().startService(service);
            isServiceBind = Passport.getApplicationContext().bindService(service, connection, Context.BIND_AUTO_CREATE);
            if (!isServiceBind) {
                PassportLog.d("Interflow", "getIqiyiLoginInfo:!bind");
            }
        } catch (Exception e) {
            PassportLog.d("Interflow", "Exception:%s", e.getMessage());
        }
        return isServiceBind;
    }

    /**
     * Starts the interflow activity of the package recorded in LoginUISession. A non-empty code is
     * encrypted with that session's requestKey and attached as EXTRA_INTERFLOW_OBJ; an empty or
     * null code starts the activity with no object attached.
     */
    public static void sendInterflowToken(String code) {
        LoginUISession session = LoginUISession.getInstance();
        Intent intent = new Intent();
        intent.setPackage(session.packageName);
        intent.setClassName(session.packageName, InterflowConstants.CLASSNAME_INTERFLOW_ACTIVITY);
        if (!TextUtils.isEmpty(code)) {
            InterflowObj interflowObj = new InterflowObj();
            interflowObj.interflowToken = DataEncryptor.encrypt(code, session.requestKey);
            intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_OBJ, interflowObj);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Passport.getApplicationContext().startActivity(intent);
    }
}
