/*
 * Coordinates account sign-in, registration, phone verification and session state by forwarding
 * calls to UserInfo or by building signed passport requests through RetrofitClient. Every login
 * route ends in one shared sequence. First fetchLoginKey runs, then dealLoginedEvent saves the
 * account through AccountManager, then an optional ID-card lookup decides what the caller's
 * listener and ConfigManager's outer listener are told. The single instance holds the logged-in
 * flag, the verified flag and the toast switch, and later calls read all three. getSecurityCode
 * must run before getPhoneCode or loginWithPwd for those requests to reuse its QC005 nonce.
 */
package com.iqiyi.gamesdk.user;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.listener.GameHttpListener;
import com.iqiyi.gamesdk.listener.NotifictionManager;
import com.iqiyi.gamesdk.listener.UserControllerListener;
import com.iqiyi.gamesdk.callback.Listener;
import com.iqiyi.gamesdk.log.LogUtil;
import com.iqiyi.gamesdk.retrofit.BaseSubscriber;
import com.iqiyi.gamesdk.retrofit.ExceptionHandle;
import com.iqiyi.gamesdk.retrofit.RetrofitClient;
import com.iqiyi.gamesdk.statistics.ActionModel;
import com.iqiyi.gamesdk.user.acount.AccountManager;
import com.iqiyi.gamesdk.user.acount.AccountModel;
import com.iqiyi.gamesdk.utils.file.FileUtils;
import com.iqiyi.gamesdk.utils.file.SharedPreferencesHelper;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.secure.AES;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.mimelin.sdk.activity.widget.ToastLoginSuccess;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.config.ConfigManager;
import com.qiyi.qidun.Qidun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户控制类
 */
public class UserController {
    /**
     * Keys of the map built by getLastUserInfo; callers read the stored name, cookie and type
     * through them.
     */
    public static final String USERNAME = "username";
    public static final String AUTHCOOKIE = "authcookie";
    public static final String USERTYPE = "usertype";
    /**
     * Set true by saveUserToLocal and getLoginSign once fetchLoginKey returns a user, and set back
     * to false only by logout within this class; isLogin reports it.
     */
    public boolean isUserLogin = false;
    // 存储用户账户登录态
    private final String FileToSaveUser = ".FileToSave";
    /**
     * Passed with FileToSaveUser to FileUtils.readDataFromSDCard by the three FromAuthCookie
     * readers, which decrypt and parse the record found there.
     */
    public final String FolderToSaveUserName = "mimelin/.FolderToSave";
    public final String ImeiLoginInfo = "iqiyigame/.data";
    /**
     * Created on the first getInstance call and then shared, so every caller sees the same login
     * and verification flags.
     */
    private static UserController instance;

    public static UserController getInstance() {
        if (instance == null) {
            instance = new UserController();
        }
        return instance;
    }

    /**
     * Private so that all state lives in the one instance handed out by getInstance.
     */
    private UserController() {
    }

    // 是否显示登录成功提示并打点
    private boolean mNeedPB = true;

    /**
     * When false, showLoginSuccessToast shows nothing and getGuestAccount skips registerByGuest;
     * listeners still receive every login result either way.
     */
    public void setNeedPB(boolean isNeedPB) {
        this.mNeedPB = isNeedPB;
    }

    public boolean getNeedPB() {
        return mNeedPB;
    }

    /**
     * 爱奇艺账户登录
     *
     * @param context     Activity上下文
     * @param username    用户名
     * @param userpwd     密码
     * @param code        验证码
     * @param area_code   地区代码
     * @param listener    结果监听
     */
    public void login(final Context context, String username,
                      String userpwd, final String code, final String area_code, final UserControllerListener<Boolean> listener) {
        String rsaPwd = PsdkEncrypt.encrypt(userpwd);
        if (rsaPwd == null) {
            rsaPwd = userpwd;
        }
        // UserInfo performs the server round trip; a returned user is passed to saveUserToLocal,
        // and listener.onSuccess is only reached from inside that chain.
        UserInfo.login(context, username, rsaPwd, code, area_code, new Listener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo mUserModel) {
                saveUserToLocal(context, mUserModel, listener);
            }

            @Override
            public void onError(String error) {
                listener.onFail(error);
            }
        });
    }

    /**
     * 爱奇艺账号登录，不带验证码
     *
     * @param context     上下文
     * @param username    用户名
     * @param userpwd     密码
     * @param area_code   地区代码
     * @param listener    结果监听
     */
    public void loginWithoutVcode(final Context context, String username, String userpwd, String area_code, final UserControllerListener<Boolean> listener) {
        String rsaPwd = PsdkEncrypt.encrypt(userpwd);
        if (rsaPwd == null) {
            rsaPwd = userpwd;
        }
        // Same flow as login without the captcha code; errors are forwarded only when a listener
        // was given.
        UserInfo.loginWithoutVCode(context, username, rsaPwd, area_code, new Listener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo mUserModel) {
                saveUserToLocal(context, mUserModel, listener);
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
    }

    /**
     * 使用Authcookie登录
     *
     * @param context     上下文
     * @param type        账户类型
     * @param authcookie  授权密钥
     * @param listener    结果监听
     */
    public void loginByAuthcookie(final Context context, int type, String authcookie, final UserControllerListener<Boolean> listener) {
        // Logs in with an existing cookie; the constants 1 and "" go to requestLogin unchanged,
        // and a user returned on success enters the shared saveUserToLocal sequence.
        UserInfo.getInstance().requestLogin(context, 1, type, authcookie, "", new Listener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo mUserModel) {
                saveUserToLocal(context, mUserModel, listener);
            }

            @Override
            public void onError(String error) {
                listener.onFail(error);
            }
        });
    }

    /**
     * 处理第三方登录结果
     *
     * @param type        第三方账户类型
     * @param loginResult 登录结果
     */
    public void dealThirdLoginResult(Context context, int type, JSONObject loginResult, final UserControllerListener<Boolean> listener) {
        // No network login happens here: the third-party result JSON is parsed by
        // handleLoginResponse with its type, and only a parsed user continues into
        // saveUserToLocal.
        UserInfo.getInstance().handleLoginResponse(context, type, loginResult, "", new Listener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo mUserModel) {
                saveUserToLocal(context, mUserModel, listener);
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
    }

    /**
     * 保存用户信息至本地
     *
     * @param context
     * @param userModel 用户信息
     */
    private void saveUserToLocal(final Context context, final UserInfo userModel, final UserControllerListener<Boolean> listener) {
        // With a null user nothing runs and listener is not called at all.
        if (userModel != null) {
            // fetchLoginKey finishes the session; its failure is the only path that reports
            // onFail, and every branch after a returned user reports onSuccess(true).
            UserInfo.getInstance().fetchLoginKey(context, new Listener<UserInfo>() {
                @Override
                public void onSuccess(UserInfo mUserModel) {
                    if (mUserModel != null) {
                        // The flag and the saved account are set before any ID check, so even the
                        // unverified branch below leaves the user logged in.
                        isUserLogin = true;
                        dealLoginedEvent(context, mUserModel);

                        // Reset on every login so that an earlier false result does not carry
                        // over; only the responseSuccess false branch clears it again.
                        isVerified = true;
                        // The IDVERIFY preferences cache, per user id, that an ID card was found
                        // before. The stored boolean is turned into text and parsed back, so only
                        // the text "true" passes. The key comes from the user passed in, not from
                        // the one fetchLoginKey returned.
                        if (Boolean.valueOf(SharedPreferencesHelper.getInstance(context, "IDVERIFY").getBooleanValue(userModel.getUserId()) + "")) {
                            // Cached users skip the cloud settings. With ageCheckEnabled the
                            // lookup still runs, but both of its outcomes give the same success,
                            // so its only effect is that getUserIDCardNo may store the id card on
                            // UserInfo.
                            if (!SdkConfig.ageCheckEnabled) {
                                showLoginSuccessToast(context);
                                listener.onSuccess(true);
                                //回调给外部登录成功
                                ConfigManager.getListener().loginResult(1, mUserModel);
                            } else {
                                getUserIDCardNo(context, new UserControllerListener<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean responseSuccess) {
                                        showLoginSuccessToast(context);
                                        listener.onSuccess(true);
                                        //回调给外部登录成功
                                        ConfigManager.getListener().loginResult(1, mUserModel);
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        showLoginSuccessToast(context);
                                        listener.onSuccess(true);
                                        //回调给外部登录成功
                                        ConfigManager.getListener().loginResult(1, mUserModel);
                                    }
                                });
                            }
                        } else {
                            // For users not in the cache, the cloud settings are loaded before
                            // SdkConfig.idVerifyEnabled and forceIdBind are read.
                            UserInfo.getInstance().loadCloudSettings(context, new Listener<Boolean>() {
                                @Override
                                public void onSuccess(Boolean mBoolean) {
                                    if (SdkConfig.idVerifyEnabled || SdkConfig.forceIdBind) {
                                        getUserIDCardNo(context, new UserControllerListener<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean responseSuccess) {
                                                // getUserIDCardNo answers true when a non-empty
                                                // id_card came back, or when the reply held nothing
                                                // usable. The uid is then cached, so the next login
                                                // takes the shorter branch above.
                                                if (responseSuccess) {
                                                    String uid = userModel.getUserId();
                                                    SharedPreferencesHelper.getInstance(context, "IDVERIFY").putBooleanValue(uid, true);
                                                    showLoginSuccessToast(context);
                                                    listener.onSuccess(true);
                                                    //回调给外部登录成功
                                                    ConfigManager.getListener().loginResult(1, mUserModel);
                                                } else {
                                                    // Only path to an unverified result. The caller's
                                                    // listener still gets true, but the outer listener
                                                    // gets code 201 with no user, NotifictionManager is
                                                    // notified and no toast is shown. isIDVerified
                                                    // returns false afterwards.
                                                    isVerified = false;
                                                    listener.onSuccess(true);
                                                    ConfigManager.getListener().loginResult(201, null);
                                                    NotifictionManager.getInstance().notifyListener();
                                                }
                                            }

                                            @Override
                                            public void onFail(String msg) {
                                                // A failed ID lookup counts as a successful login,
                                                // the same as when no check is configured.
                                                showLoginSuccessToast(context);
                                                listener.onSuccess(true);
                                                //回调给外部登录成功
                                                ConfigManager.getListener().loginResult(1, mUserModel);
                                            }
                                        });
                                    } else {
                                        // With neither switch on, no lookup runs and the login
                                        // succeeds directly.
                                        showLoginSuccessToast(context);
                                        listener.onSuccess(true);
                                        //回调给外部登录成功
                                        ConfigManager.getListener().loginResult(1, mUserModel);
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    // Failure to load the cloud settings also counts as a
                                    // successful login; the IDVERIFY cache is not written.
                                    showLoginSuccessToast(context);
                                    listener.onSuccess(true);
                                    ConfigManager.getListener().loginResult(1, mUserModel);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    // Only fetchLoginKey failure reaches onFail; no account was saved and
                    // isUserLogin keeps whatever value it had before.
                    listener.onFail(msg);
                }
            });
        }
    }

    /**
     * Saves the just-logged-in account as AccountManager's current account, grouping numeric
     * source codes by how the display name is chosen. Sources outside the listed codes save
     * nothing, so getUserName, getAuthCookie and getType keep describing the previous account.
     */
    private void dealLoginedEvent(Context context, UserInfo mUserModel) {
        AccountModel mQiyiGameAccountModel = null;
        AccountModel mThirdQiyiGameAccountModel = null;
        AccountModel mGuestQiyiGameAccountModel = null;
        // loginWithAuthCookie sets source 26 when from is 1 and loginWithPwd sets 27, so those
        // flows land in the first group.
        switch (mUserModel.getSource()) {
            case 0:
            case 26:
            case 27:
                String UserName = "";
                // A phone counts as missing when it is empty or is the literal text "NULL" or
                // "null". Example: phone "null" with an email present stores the email as the
                // name.
                if (!TextUtils.isEmpty(mUserModel.getPhone()) && !mUserModel.getPhone().equals("NULL") && !mUserModel.getPhone().equals("null")) {
                    UserName = mUserModel.getPhone();
                } else {
                    UserName = mUserModel.getEmail();
                }
                mQiyiGameAccountModel = new AccountModel();
                mQiyiGameAccountModel.setName(UserName);
                mQiyiGameAccountModel.setAuthCookie(mUserModel.getAuthCookie());
                // Stored as the decimal text of the source, which getType later parses back with
                // Integer.valueOf.
                mQiyiGameAccountModel.setUserType(String.valueOf(mUserModel.getSource()));
                AccountManager.getInstance(context).saveCurrentUseAccount(mQiyiGameAccountModel);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 29:
            case 32:
            case 33:
            case 34:
                mThirdQiyiGameAccountModel = new AccountModel();
                // These sources always take getUserName as the name, ignoring phone and email.
                mThirdQiyiGameAccountModel.setName(mUserModel.getUserName());
                mThirdQiyiGameAccountModel.setAuthCookie(mUserModel.getAuthCookie());
                mThirdQiyiGameAccountModel.setUserType(String.valueOf(mUserModel.getSource()));
                AccountManager.getInstance(context).saveCurrentUseAccount(mThirdQiyiGameAccountModel);
                break;

            case 20:
            case 28:
                mGuestQiyiGameAccountModel = new AccountModel();
                String GuestUserName = "";
                // Same phone test as the first group, but the fallback is the user name, not the
                // email. Example: source 20 with an empty phone stores getUserName().
                if (!TextUtils.isEmpty(mUserModel.getPhone()) && !mUserModel.getPhone().equals("NULL") && !mUserModel.getPhone().equals("null")) {
                    GuestUserName = mUserModel.getPhone();
                } else {
                    GuestUserName = mUserModel.getUserName();
                }
                mGuestQiyiGameAccountModel.setName(GuestUserName);
                mGuestQiyiGameAccountModel.setAuthCookie(mUserModel.getAuthCookie());
                mGuestQiyiGameAccountModel.setUserType(mUserModel.getSource() + "");
                AccountManager.getInstance(context).saveCurrentUseAccount(mGuestQiyiGameAccountModel);
                break;
            default:
                break;

        }
    }

    /**
     * 获取本地用户名
     *
     * @param context
     * @return 从上次登录成功的用户名 list
     */
    public List<String> getUserNameList(Context context) {
        // Reads one string holding every saved name; a null from the reader makes this method
        // return null rather than an empty list.
        String usersStr = FileUtils.getUsersNameListFromSDCard(context);

        List<String> userNameList;

        if (usersStr == null) {
            userNameList = null;
        } else {
            userNameList = new ArrayList<String>();
            // An empty string splits into a single empty element, giving a one-entry list holding
            // an empty name.
            String[] users = usersStr.split("∑");
            for (String user : users) {
                userNameList.add(user);
            }
            // Keeps only the last five entries. Example: seven names n1..n7 lose two from the
            // front, leaving n3..n7. With five or fewer, nothing is removed.
            if (users.length >= 6) {
                // 只保留最后 5 个用户名
                for (int i = 0; i < users.length - 5; i++) {
                    userNameList.remove(0);
                }
            }
            // Reverses so that later entries come first; n3..n7 from the example becomes n7..n3.
            Collections.reverse(userNameList);
        }

        return userNameList;
    }

    /**
     * 获取用户名
     *
     * @return 从上次登录成功的用户名
     */
    public String getUserName(Context context) {
        String userName;
        // Reads the account saved by dealLoginedEvent, so it still returns the last name after
        // logout; null only when AccountManager has no current account.
        AccountModel mAccountModel = AccountManager.getInstance(context).getCurrentAccount();
        if (mAccountModel == null) {
            userName = null;
        } else {
            userName = mAccountModel.getName();
        }
        return userName;
    }

    public String getUserNameFromAuthCookie(Context context) {
        String userName = null;
        // The three FromAuthCookie readers share this record format. After decryption it must
        // split on "|" into exactly three "key:value" parts, read in order as name, cookie and
        // type. This reader takes the value of the first part: "a:x|b:y|c:3" gives "x".
        String data = FileUtils.readDataFromSDCard(context, FolderToSaveUserName, FileToSaveUser);
        if (data != null) {
            try {
                // If decryption throws, the stack trace is printed and data keeps the raw file
                // text, which is then parsed as it is.
                data = AES.decrypt("YOUR_AES_KEY", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] data_split = data.split("\\|");
            // Any other shape returns null, including a part with a second colon: "a:x:z" splits
            // into three pieces and fails the length check.
            if (data_split.length == 3
                    && data_split[0].split("\\:").length == 2) {
                userName = data_split[0].split("\\:")[1];
            }
        }

        return userName;
    }

    /**
     * 获取AuthCookie
     *
     * @return 从上次登录用户名中获取AuthCookie
     */
    public String getAuthCookie(Context context) {
        String authCookie;
        // Same source as getUserName, so this reflects the saved current account, not the
        // encrypted file read by getAuthCookieFromAuthCookie.
        AccountModel mAccountModel = AccountManager.getInstance(context).getCurrentAccount();
        if (mAccountModel == null) {
            authCookie = null;
        } else {
            authCookie = mAccountModel.getAuthCookie();
        }
        return authCookie;
    }

    public String getAuthCookieFromAuthCookie(Context context) {
        String authCookie = null;
        // Same record format and rules as getUserNameFromAuthCookie; this reader takes the value
        // of the second part, so "a:x|b:y|c:3" gives "y".
        String data = FileUtils.readDataFromSDCard(context, FolderToSaveUserName, FileToSaveUser);
        if (data != null) {
            try {
                data = AES.decrypt("YOUR_AES_KEY", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] data_split = data.split("\\|");
            if (data_split.length == 3
                    && data_split[1].split("\\:").length == 2) {
                authCookie = data_split[1].split("\\:")[1];
            }
        }
        return authCookie;
    }

    /**
     * 获取用户账户类型
     *
     * @return 当前账户类型，没有当前账户时为 -1
     */
    public int getType(Context context) {
        int userType;
        // -1 marks no current account; otherwise the decimal text written by dealLoginedEvent is
        // parsed back into the source code.
        AccountModel mAccountModel = AccountManager.getInstance(context).getCurrentAccount();
        if (mAccountModel == null) {
            userType = -1;
        } else {
            userType = Integer.valueOf(mAccountModel.getUserType());
        }
        return userType;
    }

    public int getTypeFromAuthCookie(Context context) {
        int userType = -1;

        // Takes the third part of the record and parses it as an int; -1 remains when the file is
        // missing or the shape does not match. Example: "a:x|b:y|c:3" gives 3.
        String data = FileUtils.readDataFromSDCard(context, FolderToSaveUserName, FileToSaveUser);
        if (data != null) {
            try {
                data = AES.decrypt("YOUR_AES_KEY", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] data_split = data.split("\\|");
            if (data_split.length == 3
                    && data_split[2].split("\\:").length == 2) {
                String type = data_split[2].split("\\:")[1];
                userType = Integer.parseInt(type);
            }
        }

        return userType;
    }

    /**
     * 验证激活邮箱
     *
     * @param token      令牌
     * @param listener   结果监听
     */
    public void checkEmailActiviteCode(final Context context, String token, final UserControllerListener<Boolean> listener) {
        // A successful email activation yields a user, who then goes through the full
        // saveUserToLocal login sequence.
        UserInfo.getEmailActiviteCode(context, token, new Listener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo mUserModel) {
                saveUserToLocal(context, mUserModel, listener);
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
    }

    /**
     * 发送激活邮件
     *
     * @param context  上下文
     * @param token    令牌
     * @param listener 结果监听
     */
    public void sendActiviteEmail(Context context, String token, final UserControllerListener<Boolean> listener) {
        // Only forwards the boolean result; no session state changes here.
        UserInfo.sendEmailActivate(context, token, new Listener<Boolean>() {
            @Override
            public void onSuccess(Boolean mBoolean) {
                listener.onSuccess(mBoolean);
            }

            @Override
            public void onError(String error) {
                listener.onFail(error);
            }
        });
    }

    /**
     * 爱奇艺账户注册
     *
     * @param context  上下文
     * @param userName 用户名
     * @param userPwd  密码
     * @param vcode    验证码
     * @param listener 结果监听
     */
    public void register(Context context, String userName,
                         String userPwd, String vcode, final UserControllerListener<String> listener) {
        String rsaPwd = PsdkEncrypt.encrypt(userPwd);
        if (rsaPwd == null) {
            rsaPwd = userPwd;
        }
        // Registration by user name does not log in: the server's string result goes straight to
        // listener, and saveUserToLocal is not called.
        UserInfo.register(context, userName, rsaPwd, vcode, new Listener<String>() {
            @Override
            public void onSuccess(String s) {
                listener.onSuccess(s);
            }

            @Override
            public void onError(String error) {
                listener.onFail(error);
            }
        });
    }

    /**
     * 爱奇艺账户注册
     *
     * @param context    上下文
     * @param cellPhone  手机号
     * @param pwd        密码
     * @param validCode  短信验证码
     * @param area_code  地区代码
     * @param listener   结果监听
     */
    public void registerByPhone(final Context context, String cellPhone,
                                String pwd, String validCode, String area_code, final UserControllerListener<Boolean> listener) {
        String rsaPwd = PsdkEncrypt.encrypt(pwd);
        if (rsaPwd == null) {
            rsaPwd = pwd;
        }
        // Unlike register, phone registration logs the new user in through saveUserToLocal.
        UserInfo.registerByPhone(context, cellPhone, rsaPwd, validCode, area_code, new Listener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo mUserModel) {
                saveUserToLocal(context, mUserModel, listener);
            }

            @Override
            public void onError(String error) {
                listener.onFail(error);
            }
        });
    }

    public void getPhoneCode4ResetPwd(Context context, String phone, String authCookie, String vCode, final UserControllerListener<Boolean> listener) {
        // Forwards to UserInfo.verifyPhoneCode; a null listener is allowed, and the result is then
        // dropped.
        UserInfo.verifyPhoneCode(context, phone, authCookie, vCode, new Listener<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                if (listener != null) {
                    listener.onSuccess(isSuccess);
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onFail(error);
                }

            }
        });
    }

    public void verifyPhoneCode4ResetPwd(String authCode, String authCookie, String phoneNo, final UserControllerListener<String> listener) {
        // Needs no Context; exchanges the SMS auth code for the string passed to
        // listener.onSuccess.
        UserInfo.exchangeAuthCode(authCode, authCookie, phoneNo, new Listener<String>() {
            @Override
            public void onSuccess(String data) {
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onFail(error);
                }

            }
        });
    }

    public void getPhoneCodeSecure(Context context, String cellphoneNumber, String vCode, String area_code, final UserControllerListener<Boolean> listener) {
        // Only the phone number is encrypted; vCode and area_code are sent as given.
        String cellphoneNumber_secure = PsdkEncrypt.encrypt(cellphoneNumber);
        UserInfo.getPhoneCodeSecure(context, cellphoneNumber_secure,
                vCode, area_code, new Listener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean object) {
                        if (listener != null) {
                            listener.onSuccess(object);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (listener != null) {
                            listener.onFail(error);
                        }

                    }
                });
    }

    public void updatePassword(Context context, String authCookie, String oldpwd, String newpwd, String token, final UserControllerListener<Boolean> listener) {
        // Both passwords are encrypted separately; the boolean result is forwarded without
        // touching login state.
        String oldpwd_secure = PsdkEncrypt.encrypt(oldpwd);
        String newpwd_secure = PsdkEncrypt.encrypt(newpwd);
        UserInfo.getInstance().updatePassword(context, authCookie, oldpwd_secure, newpwd_secure, token, new Listener<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                listener.onSuccess(object);
            }

            @Override
            public void onError(String error) {
                listener.onFail(error);
            }
        });
    }

    public void directBindPhone(Context context, String cellphoneNumber, String authCookie,
                                String authCode, final UserControllerListener<Boolean> listener) {
        // Forwards the bind request; the saved account in AccountManager is not refreshed
        // afterwards.
        UserInfo.getInstance().directBindPhone(context, cellphoneNumber, authCookie, authCode, new Listener<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                listener.onSuccess(isSuccess);
            }

            @Override
            public void onError(String error) {
                listener.onFail(error);
            }
        });
    }

    /**
     * 获取上次登录用户的信息
     *
     * @param context 调用上下文
     * @return 包含 authcookie、username、usertype 的 MAP
     */
    public Map<String, String> getLastUserInfo(Context context) {
        // Built only from the encrypted file, not from AccountManager, and returns null when no
        // cookie can be parsed. The file is read and decrypted once per field, three times in all.
        // A missing type part shows as "-1", and the name entry may be null.
        Map<String, String> userInfoMap = null;
        String authCookie = getAuthCookieFromAuthCookie(context);
        if (authCookie != null) {
            userInfoMap = new HashMap<>();
            userInfoMap.put(UserController.USERNAME, getUserNameFromAuthCookie(context));
            userInfoMap.put(UserController.AUTHCOOKIE, authCookie);
            userInfoMap.put(UserController.USERTYPE, String.valueOf(getTypeFromAuthCookie(context)));
        }
        return userInfoMap;
    }

    /**
     * True by default and reset to true at the start of every post-login check. Set false when the
     * ID lookup finds an empty id card, or through setIsVerified.
     */
    private boolean isVerified = true;

    /**
     * 判断用户账户是否登录
     *
     * @return true:登录，false:没有登录
     */
    public boolean isLogin() {
        return isUserLogin;
    }


    /**
     * 获取用户账户信息
     *
     * @return 用户账户信息
     */
    public UserInfo getUser() {
        // Returns the shared UserInfo singleton, the same object every login flow fills and logout
        // resets.
        return UserInfo.getInstance();
    }

    /**
     * 注销登录信息
     */
    public void logout() {
        // Clears only the in-memory state and notifies the outer listener. The AccountManager
        // account and the encrypted file remain, so getUserName and getLastUserInfo still return
        // the previous account.
        isUserLogin = false;
        UserInfo.getInstance().reset();
        ConfigManager.getListener().logout();
    }

    public boolean isGuest() {
        // Both values come from the UserInfo singleton. Guest means a ten-character id whose first
        // digit is 4 or 5, with no phone bound. Example: "4000000001" with an empty phone gives
        // true; the same id with a phone, or an id starting with 3, gives false.
        String user_id = getUser().getUserId();
        String phone = getUser().getPhone();
        //非爱奇艺账户
        if (user_id.length() == 10 && Integer.valueOf(user_id.substring(0, 1)) >= 4 && Integer.valueOf(user_id.substring(0, 1)) <= 5) {
            if (StringUtils2.isEmpty(phone)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isGuestForDataPost() {
        // Same id rule as isGuest, but a bound phone does not change the answer, so "4000000001"
        // counts as a guest here whatever the phone.
        String user_id = getUser().getUserId();

        //非爱奇艺账户
        return user_id.length() == 10 && Integer.valueOf(user_id.substring(0, 1)) >= 4 && Integer.valueOf(user_id.substring(0, 1)) <= 5;
    }

    /**
     * 已登录用户的在线心跳
     *
     * @param context
     */
    public void postUserOnlineHeartbeat(final Context context) {
        // Chooses the channel reported with the heartbeat. When AppConfig has none, the value
        // under "channel_id" in the "channel" preferences is used and written back to AppConfig
        // for later calls.
        String channels = AppConfig.getInstance().getChannels();
        if (TextUtils.isEmpty(channels)) {
            channels = context.getSharedPreferences("channel", Context.MODE_PRIVATE).getString("channel_id", "");
            AppConfig.getInstance().setChannels(channels);
        }

        String channel = "";

        if (!TextUtils.isEmpty(channels)) {
            // The first non-empty entry other than "pps_game" wins. Example: "pps_game,,abc,def"
            // gives "abc", while "pps_game" alone leaves channel empty.
            String[] array = channels.split(",");

            if (array != null && array.length > 0) {
                int length = array.length;
                for (int i = 0; i < array.length; i++) {
                    String temp = array[i];
                    if (!TextUtils.isEmpty(temp) && !"pps_game".equals(temp)) {
                        channel = temp;
                        break;
                    }
                }
            }
        }

        LogUtil.d("userOnlineHeartbeat", "channels=" + channels + "//channel=" + channel);
        // The return value is discarded; statHost is read as a static field on the next line.
        SdkConfig.getInstance();
        String countUrl = SdkConfig.statHost;
        Map<String, String> params = new HashMap<>();
        String project = "user_online_time";
        String user_id = UserInfo.getInstance().getUserId();
        String game_id = AppConfig.getInstance().getGameId();
        String source = channel;
        String terminal = "1";
        // Seconds since the epoch, unlike the millisecond values used for nonces elsewhere in this
        // class.
        String addtime = System.currentTimeMillis() / 1000 + "";
        String device_id = DeviceInfo.getDeviceId(context);
        params.put("project", project);
        // Null values become empty strings, so every key is sent.
        params.put("user_id", user_id != null ? user_id : "");
        params.put("game_id", game_id != null ? game_id : "");
        params.put("source", source != null ? source : "");
        params.put("terminal", terminal);
        params.put("addtime", addtime);
        params.put("device_id", device_id != null ? device_id : "");
        // The signature input is project, user id and game id, read again from their sources and
        // hashed by MD5.stringToMd5, with a fixed suffix appended to the digest.
        String sign = MD5.stringToMd5(project + UserInfo.getInstance().getUserId()
                + AppConfig.getInstance().getGameId()) + "YOUR_SIGN_KEY";
        params.put("sign", sign);
        // Sends a GET for stat.gif on the stat host and does not wait on the result; both outcomes
        // are only logged.
        RetrofitClient.getInstance(countUrl).createBaseApi().get("stat.gif",
                params, new BaseSubscriber<JSONObject>() {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        LogUtil.d("userOnlineHeartbeat", "msg=" + e.message);
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        LogUtil.d("userOnlineHeartbeat", "response=" + response);
                    }
                });
    }

    public void getGuestAccount(final Context context, int type, int from, final UserControllerListener<Boolean> listener) {
        UserInfo.getInstance();
        // type and from are sent as decimal text. On success the device account enters
        // saveUserToLocal. When mNeedPB is set, registerByGuest is recorded as soon as that call
        // returns, whatever saveUserToLocal later reports.
        UserInfo.getInstance().loginByDevice(context, String.valueOf(type), String.valueOf(from), new Listener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo object) {
                saveUserToLocal(context, object, listener);
                if (mNeedPB) {
                    ActionModel.getInstance(context).registerByGuest();
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
    }

    public void getIDVerifiedSettings(Context context, final UserControllerListener<Boolean> listener) {
        // Forwards the cloud-settings result unchanged and tolerates a null listener; no flags in
        // this class are updated.
        UserInfo.getInstance().loadCloudSettings(context, new Listener<Boolean>() {
            @Override
            public void onSuccess(Boolean mBoolean) {
                if (listener != null) {
                    listener.onSuccess(mBoolean);
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
    }

    public void checkAccountIfVerified(Context context, final UserControllerListener<Boolean> listener) {
        // Forwards checkIdVerified's answer unchanged; isVerified is not updated here.
        UserInfo.getInstance().checkIdVerified(context, new Listener<Boolean>() {
            @Override
            public void onSuccess(Boolean mBoolean) {
                if (listener != null) {
                    listener.onSuccess(mBoolean);
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
    }

    public void updateUserIdCard(Context context, String name, String idCard, final UserControllerListener<Boolean> listener) {
        // Forwards the real-name submission; success here does not write the IDVERIFY cache that
        // saveUserToLocal reads.
        UserInfo.getInstance().verifyRealName(context, name, idCard, new Listener<Boolean>() {
            @Override
            public void onSuccess(Boolean mBoolean) {
                if (listener != null) {
                    listener.onSuccess(mBoolean);
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
    }

    public void getOptToken(Context context, final UserControllerListener<String> listener) {
        // The token is forwarded as received; listener is called without a null check, so one must
        // be supplied.
        UserInfo.getInstance().fetchToken(context, new Listener<String>() {
            @Override
            public void onSuccess(String mString) {
                listener.onSuccess(mString);
            }

            @Override
            public void onError(String error) {
                listener.onFail(error);
            }
        });
    }

    public void verifyOptToken(Context context, String authCookie, String token, final UserControllerListener<String> listener) {
        // Any success becomes the text "true", even when mBoolean is false; only onError reports
        // failure.
        UserInfo.getInstance().verifyToken(context, authCookie, token, new Listener<Boolean>() {
            @Override
            public void onSuccess(Boolean mBoolean) {
                listener.onSuccess("true");
            }

            @Override
            public void onError(String error) {
                listener.onFail(error);
            }
        });
    }

    public void optLogin(final Context context, String token, final UserControllerListener<Boolean> listener) {

        // Token login; a user returned on success goes through saveUserToLocal like the password
        // flows.
        UserInfo.getInstance().loginByToken(context, token, new Listener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo mUserModel) {
                saveUserToLocal(context, mUserModel, listener);
            }

            @Override
            public void onError(String error) {
                listener.onFail(error);
            }
        });
    }

    /**
     * 获取用户身份证信息
     *
     * @param mListener 结果监听器
     */
    public void getUserIDCardNo(final Context context, final UserControllerListener<Boolean> mListener) {
        // Looks up the ID card bound to the current cookie. A network error gives onFail with its
        // message, or "login fail" when that is empty. An empty reply, a success code without
        // id_card, or unparsable JSON all give onSuccess(true). Success with an empty id_card
        // gives onSuccess(false), and other codes give onFail with the server msg.
        String authcookie = getUser().getAuthCookie();
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", authcookie);
        params.put("agenttype", SdkConfig.AGENT_TYPE);

        RetrofitClient.getInstance(SdkConfig.PASSPORT_HOST).createBaseApi().post(SdkConfig.idVerifyPath,
                params, new BaseSubscriber<JSONObject>() {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        if (mListener != null) {
                            mListener.onFail(TextUtils.isEmpty(e.message) ? "login fail" : e.message);
                        }
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        try {
                            // An empty body counts as verified.
                            if (response == null || response.toString().equals("")) {
                                if (mListener != null) {
                                    mListener.onSuccess(true);
                                }
                            } else {
                                // A missing code or data field throws JSONException, which the
                                // catch below turns into success.
                                if ("A00000".equals(response.getString("code"))) {
                                    JSONObject data = response.getJSONObject("data");
                                    // Example: a reply whose code is "A00000" with an empty
                                    // id_card gives onSuccess(false), which the login sequence
                                    // turns into outer result 201. A non-empty id_card is stored
                                    // on UserInfo first, then the answer is true.
                                    if (data != null && data.has("id_card")) {
                                        String id_card = data.getString("id_card");
                                        if (StringUtils2.isEmpty(id_card)) {
                                            if (mListener != null) {
                                                mListener.onSuccess(false);
                                            }
                                        } else {
                                            getUser().setIdCard(id_card);
                                            if (mListener != null) {
                                                mListener.onSuccess(true);
                                            }
                                        }
                                    } else {
                                        if (mListener != null) {
                                            mListener.onSuccess(true);
                                        }
                                    }
                                } else {
                                    if (mListener != null) {
                                        mListener.onFail(response.optString("msg", "login fail"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse failures are treated as verified, not as errors.
                            e.printStackTrace();
                            if (mListener != null) {
                                mListener.onSuccess(true);
                            }
                        }

                    }
                });
    }

    public boolean isIDVerified() {
        // Reflects the last login's ID check; it stays true for routes that skipped the check.
        return isVerified;
    }

    /**
     * Lets other code override the flag read by isIDVerified; the Boolean argument is unboxed on
     * assignment.
     */
    public void setIsVerified(Boolean isVerified) {
        this.isVerified = isVerified;
    }

    /**
     * 请求手机验证码，登陆 or 绑定手机
     *
     * @param context     上下文
     * @param requestType 接口名
     * @param phone       手机号
     * @param authcookie  为空时不传
     * @param area_code   地区code
     * @param vcode       图片验证码
     * @param listener    结果监听
     */
    public void getPhoneCode(final Context context, String requestType, String phone, String authcookie, String area_code, final String vcode, final GameHttpListener<JSONObject> listener) {
        // The phone number is encrypted. QC005 reuses UserInfo.requestNonce set by
        // getSecurityCode. When that is empty, a new value is built from the trimmed device id
        // plus the current milliseconds, e.g. id "abc" at 123 gives "abc123".
        String cellphoneNumber = PsdkEncrypt.encrypt(phone);
        Map<String, String> params = new HashMap<>();
        params.put("requestType", requestType);
        params.put("cellphoneNumber", cellphoneNumber);
        if (!TextUtils.isEmpty(authcookie)) {//无需authcookie的请求不加authcookie
            params.put("authcookie", authcookie);
        }
        params.put("serviceId", "1");
        params.put("area_code", area_code);
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        //用于验证码内部验证的标识
        String QC005 = UserInfo.requestNonce;
        if (TextUtils.isEmpty(QC005)) {
            QC005 = DeviceInfo.getDeviceId(context).trim() + System.currentTimeMillis();
        }
        params.put("QC005", QC005);
        params.put("ptid", SdkConfig.platformId);
        params.put("vcode", vcode);

        // The sign input covers every parameter added so far. qd_sc is added afterwards, so any
        // new parameter must be placed above this line to be part of that input.
        String original_qd_sc = MD5.getSignString(params);
        String gameid = "gamesdk";
        Qidun qidun = new Qidun();
        String qd_sc = "";
        // qdc uses the application context and the fixed game id "gamesdk"; its output is sent as
        // qd_sc.
        qd_sc = qidun.qdc(context.getApplicationContext(), original_qd_sc, gameid);
        params.put("qd_sc", qd_sc);
        // GET to smsCodePath; the raw JSON reaches listener whatever its code, so the caller must
        // read the result code itself.
        RetrofitClient.getInstance(SdkConfig.PASSPORT_HOST).createBaseApi().get(SdkConfig.smsCodePath,
                params, new BaseSubscriber<JSONObject>() {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        listener.onFail(e);
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        listener.onSuccess(response);
                    }
                });
    }

    /**
     * 请求发送短信验证码
     *
     * @param context     上下文
     * @param authcookie  用户authcookie
     * @param area_code   地区code
     * @param phoneNumber 手机号
     * @param requestType 接口名
     * @param listener    结果监听
     */
    public void getPhoneUpBiz(Context context, String authcookie, String area_code, String phoneNumber, String requestType, final GameHttpListener<JSONObject> listener) {
        Map<String, String> params = new HashMap<>();
        // Like getPhoneCode, but sends device_id (empty when unknown) and an optional lang, with
        // no QC005 or vcode. It is signed the same way before the GET to verifyCodePath.
        String phone = PsdkEncrypt.encrypt(phoneNumber);
        if (!TextUtils.isEmpty(authcookie)) {
            params.put("authcookie", authcookie);
        }
        params.put("area_code", area_code);
        params.put("cellphoneNumber", phone);
        String device_id = DeviceInfo.getDeviceId(context);
        if (device_id == null) {
            device_id = "";
        }
        params.put("device_id", device_id);
        params.put("serviceId", "1");
        params.put("requestType", requestType);
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("ptid", SdkConfig.platformId);
        // lang is sent only when SdkConfig.LANG is set.
        if (SdkConfig.LANG != null) {
            params.put("lang", SdkConfig.LANG);
        }

        String original_qd_sc = MD5.getSignString(params);
        String gameid = "gamesdk";
        Qidun qidun = new Qidun();
        String qd_sc = "";
        qd_sc = qidun.qdc(context.getApplicationContext(), original_qd_sc, gameid);
        params.put("qd_sc", qd_sc);

        RetrofitClient.getInstance(SdkConfig.PASSPORT_HOST).createBaseApi().get(SdkConfig.verifyCodePath,
                params, new BaseSubscriber<JSONObject>() {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        if (listener != null) {
                            listener.onFail(e);
                        }
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                });
    }

    /**
     * 根据手机号查询是否已经存在 或 绑定手机号、重置密码
     *
     * @param context     上下文
     * @param phone       要查询的手机号
     * @param area_code   手机号地区码
     * @param requestType 接口名称
     * @param listener    结果监听
     */
    public void checkPhoneCodeUpBizStatus(Context context, String phone, String area_code, String requestType, String token, final GameHttpListener<JSONObject> listener) {
        String cellphoneNumber = PsdkEncrypt.encrypt(phone);
        Map<String, String> params = new HashMap<>();
        params.put("area_code", area_code);
        params.put("cellphoneNumber", cellphoneNumber);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("serviceId", "1");
        params.put("requestType", requestType);
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("ptid", SdkConfig.platformId);
        if (SdkConfig.LANG != null) {
            params.put("lang", SdkConfig.LANG);
        }
        // The token is added before signing, so it is part of the qd_sc input.
        params.put("token", token);
        String original_qd_sc = MD5.getSignString(params);
        String gameid = "gamesdk";
        Qidun qidun = new Qidun();
        String qd_sc = "";
        // Without a usable context the method returns before sending anything, and listener is
        // never called.
        if (context == null || context.getApplicationContext() == null) {
            return;
        }
        qd_sc = qidun.qdc(context.getApplicationContext(), original_qd_sc, gameid);
        params.put("qd_sc", qd_sc);

        RetrofitClient.getInstance(SdkConfig.PASSPORT_HOST).createBaseApi().get(SdkConfig.tokenVerifyCodePath,
                params, new BaseSubscriber<JSONObject>() {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        if (listener != null) {
                            listener.onFail(e);
                        }
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                });

    }

    /**
     * 绑定手机
     *
     * @param context     上下文
     * @param cellPhone   手机号
     * @param area_code   地区code
     * @param authcookie  用户的authcookie
     * @param authCode    手机验证码
     * @param passwd      手机绑定新密码，需要先RSA加密
     * @param listener    结果监听
     */
    public void bindPhone(Context context, final String cellPhone, String area_code, final String authcookie, final String authCode, String passwd, final GameHttpListener<JSONObject> listener) {
        //手机绑定新密码，需要先RSA加密
        Map<String, String> params = new HashMap<>();
        // No qd_sc is added here and the phone is sent as passed. The password is encrypted only
        // when given, and otherwise the parameter is omitted.
        params.put("cellphoneNumber", cellPhone);
        params.put("area_code", area_code);
        params.put("authcookie", authcookie);//authcookie
        params.put("authCode", authCode);
        params.put("serviceId", "1");
        if (!TextUtils.isEmpty(passwd)) {
            params.put("passwd", PsdkEncrypt.encrypt(passwd));
        }
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        String device_id = DeviceInfo.getDeviceId(context);
        if (device_id == null) {
            device_id = "";
        }
        params.put("device_id", device_id);

        RetrofitClient.getInstance(SdkConfig.PASSPORT_HOST).createBaseApi().get(SdkConfig.bindPhonePath,
                params, new BaseSubscriber<JSONObject>() {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        if (listener != null) {
                            listener.onFail(e);
                        }
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                });
    }

    /**
     * 获取图片验证码
     *
     * @param context 上下文
     * @param width   宽
     * @param height  高
     * @return 图片验证码地址
     */
    public String getSecurityCode(Context context, String width, String height) {
        Map<String, String> params = new HashMap<>();
        // Creates a new nonce on every call and stores it statically on UserInfo, so a later
        // getPhoneCode or loginWithPwd sends the same value as QC005. Example: device id "abc" at
        // millisecond 123 gives "abc123".
        UserInfo.requestNonce = DeviceInfo.getDeviceId(context).trim() + System.currentTimeMillis();
        params.put("QC005", UserInfo.requestNonce);
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("ptid", SdkConfig.platformId);
        params.put("width", width);
        params.put("height", height);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // No request is made here; the caller loads the returned URL. The query is encoded in
        // UTF-8, and the timestamp makes each URL distinct.
        String codeUrl = RetrofitClient.getUrlWithQueryString(
                SdkConfig.getInstance().getCaptchaUrl(), params, "UTF-8");
        return codeUrl;
    }

    /**
     * 使用authcookie登录用户
     *
     * @param context 上下文
     * @param listener 结果监听
     */
    public void loginWithAuthCookie(final Context context, String authcookie, final GameHttpListener<HttpResponseEntity> listener) {
        // from 0 keeps the stored account type as the source.
        loginWithAuthCookie(context, 0, authcookie, listener);
    }

    /**
     * 使用authcookie登录用户
     *
     * @param context     上下文
     * @param listener 结果监听
     */
    public void loginWithAuthCookie(final Context context, int from, final String authcookie, final GameHttpListener<HttpResponseEntity> listener) {
        // POSTs the cookie to LOGIN_PATH and turns the reply into an HttpResponseEntity. A
        // non-success code is returned through onSuccess, so callers must check the entity's code.
        // Only network and JSON errors use onFail, the latter with code 1001.
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", authcookie);
        params.put("business", "1");

        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("ptid", SdkConfig.platformId);
        if (SdkConfig.LANG != null) {
            params.put("lang", SdkConfig.LANG);
        }
        RetrofitClient.getInstance(SdkConfig.PASSPORT_HOST).createBaseApi().post(SdkConfig.LOGIN_PATH,
                params, new BaseSubscriber<JSONObject>() {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        listener.onFail(e);
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        try {
                            HttpResponseEntity httpResponseEntity = new HttpResponseEntity();
                            // A missing code or msg throws JSONException and ends in onFail 1001,
                            // even when data is present.
                            httpResponseEntity.setCode(response.getString("code"));
                            if (response.has("data")) {
                                httpResponseEntity.setData(response.getJSONObject("data"));
                            } else {
                                httpResponseEntity.setData("");
                            }
                            httpResponseEntity.setMsg(response.getString("msg"));
                            if ("A00000".equals(response.getString("code"))) {
                                JSONObject data = response.getJSONObject("data");
                                JSONObject userObj = data.getJSONObject("userinfo");
                                UserInfo userModel = UserInfo.parseUser(userObj, authcookie, data);
                                // The source starts as the type of the currently saved account, or
                                // -1 when there is none. It is forced to 26 when from is 1, as
                                // loginWithMsgVcode passes, which puts the login in
                                // dealLoginedEvent's phone-or-email group.
                                userModel.setSource(getType(context));
                                // from 为 1 时账户类型记为 26
                                if (from == 1) {
                                    userModel.setSource(26);
                                }
                                // Success continues into getGameLoginSign, which reports this same
                                // entity only after fetchLoginKey and the ID check.
                                getGameLoginSign(context, httpResponseEntity, listener);
                            } else {
                                listener.onSuccess(httpResponseEntity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFail(new ExceptionHandle.ResponeThrowable(e, 1001));
                        }
                    }
                });
    }

    /**
     * 账密登录
     *
     * @param context     上下文
     * @param email       用户名
     * @param passwd      密码
     * @param area_code   地区代码
     * @param vcode       图片验证码
     * @param listener    结果监听
     */
    public void loginWithPwd(final Context context, String email, final String passwd, String area_code, String vcode, final GameHttpListener<HttpResponseEntity> listener) {
        // Email and password login, posted to registerEmailPath with checkExist and business set
        // to "1". QC005 reuses the captcha nonce as in getPhoneCode, and no qd_sc is added.
        String rsaPwd = PsdkEncrypt.encrypt(passwd);
        if (rsaPwd == null) {
            rsaPwd = passwd;
        }
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("passwd", rsaPwd);
        params.put("area_code", area_code);
        params.put("vcode", vcode);

        params.put("agenttype", SdkConfig.AGENT_TYPE);
        //用于验证码内部验证的标识
        String QC005 = UserInfo.requestNonce;
        if (TextUtils.isEmpty(QC005)) {
            QC005 = DeviceInfo.getDeviceId(context).trim() + System.currentTimeMillis();
        }
        params.put("QC005", QC005);
        params.put("business", "1");
        String device_id = DeviceInfo.getDeviceId(context).trim();
        if (device_id == null) {
            device_id = "";
        }
        params.put("device_id", device_id);
        params.put("checkExist", "1");
        params.put("ptid", SdkConfig.platformId);
        if (SdkConfig.LANG != null) {
            params.put("lang", SdkConfig.LANG);
        }
        RetrofitClient.getInstance(SdkConfig.PASSPORT_HOST).createBaseApi().post(SdkConfig.registerEmailPath,
                params, new BaseSubscriber<JSONObject>() {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        listener.onFail(e);
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        try {
                            String code = response.getString("code");
                            HttpResponseEntity httpResponseEntity = new HttpResponseEntity();
                            httpResponseEntity.setCode(code);
                            if (response.has("data")) {
                                httpResponseEntity.setData(response.getJSONObject("data"));
                            } else {
                                httpResponseEntity.setData("");
                            }
                            httpResponseEntity.setMsg(response.getString("msg"));
                            // Same result rule as the cookie login: a non-success code goes to
                            // onSuccess with the server's code and msg.
                            if ("A00000".equals(code)) {
                                JSONObject dataObj = response.getJSONObject("data");
                                JSONObject userObj = dataObj.getJSONObject("userinfo");
                                String authcookie = dataObj.getString("authcookie");
                                UserInfo userModel = UserInfo.parseUser(userObj, authcookie, dataObj);
                                // Source 27 places this login in dealLoginedEvent's phone-or-email
                                // group.
                                userModel.setSource(27);
                                getGameLoginSign(context, httpResponseEntity, listener);
                            } else {
                                if (listener != null) {
                                    listener.onSuccess(httpResponseEntity);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onFail(new ExceptionHandle.ResponeThrowable(e, 1001));
                            }
                        }
                    }
                });

    }

    /**
     * 手机号加验证码登录
     *
     * @param context     上下文
     * @param phone       手机号
     * @param area_code   地区代码
     * @param requestType 接口名
     * @param authCode    验证码
     * @param listener    结果监听
     */
    public void loginWithMsgVcode(final Context context, String phone, String area_code, String requestType, String authCode, final GameHttpListener<HttpResponseEntity> listener) {
        // Phone and auth code are sent unencrypted. QC005 is always new here rather than the
        // captcha nonce, while the request is still signed with qd_sc.
        Map<String, String> params = new HashMap<>();
        params.put("cellphoneNumber", phone);
        params.put("area_code", area_code);
        params.put("requestType", requestType);
        params.put("serviceId", "1");
        params.put("authCode", authCode);
        params.put("ptid", SdkConfig.platformId);
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        String device_id = DeviceInfo.getDeviceId(context);
        if (device_id == null) {
            device_id = "";
        }
        params.put("device_id", device_id);
        params.put("QC005", DeviceInfo.getDeviceId(context).trim() + System.currentTimeMillis());

        String original_qd_sc = MD5.getSignString(params);
        String gameid = "gamesdk";
        Qidun qidun = new Qidun();
        String qd_sc = "";
        qd_sc = qidun.qdc(context.getApplicationContext(), original_qd_sc, gameid);
        params.put("qd_sc", qd_sc);

        RetrofitClient.getInstance(SdkConfig.PASSPORT_HOST).createBaseApi().post(SdkConfig.phoneLoginPath,
                params, new BaseSubscriber<JSONObject>() {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        listener.onFail(e);
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        try {
                            String code = response.getString("code");
                            HttpResponseEntity httpResponseEntity = new HttpResponseEntity();
                            httpResponseEntity.setCode(code);
                            if (response.has("data")) {
                                httpResponseEntity.setData(response.getJSONObject("data"));
                            } else {
                                httpResponseEntity.setData("");
                            }
                            httpResponseEntity.setMsg(response.getString("msg"));
                            if ("A00000".equals(code)) {
                                JSONObject data = response.getJSONObject("data");
                                String authcookie = data.getString("authcookie");
                                // isNewUser is stored through setActive before the cookie login; a
                                // missing field throws into onFail 1001.
                                boolean isNewUser = data.getBoolean("isNewUser");
                                UserInfo.getInstance().setActive(isNewUser);
                                // The cookie from this reply is logged in with from 1, so the
                                // caller receives the entity from that cookie login, not from this
                                // reply.
                                loginWithAuthCookie(context, 1, authcookie, new GameHttpListener<HttpResponseEntity>() {
                                    @Override
                                    public void onSuccess(HttpResponseEntity responseEntity) {
                                        listener.onSuccess(responseEntity);
                                    }

                                    @Override
                                    public void onFail(ExceptionHandle.ResponeThrowable e) {
                                        listener.onFail(e);
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onSuccess(httpResponseEntity);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onFail(new ExceptionHandle.ResponeThrowable(e, 1001));
                            }
                        }
                    }
                });
    }

    /**
     * 获取登录签名
     *
     * @param context    上下文
     * @param entity     登录结果
     * @param listener   结果监听
     */
    public void getGameLoginSign(final Context context, final HttpResponseEntity entity, final GameHttpListener<HttpResponseEntity> listener) {
        // Starts a booking-status query for the user with no callback, then runs the shared
        // post-login sequence. user is the UserInfo singleton, and its id keys the IDVERIFY cache.
        UserInfo user = UserInfo.getInstance();
        AppConfig.getInstance().queryBookingStatus(user.getUserId(), null);
        getLoginSign(context, entity, listener, user);
    }

    /**
     * Repeats saveUserToLocal's branches but delivers entity through GameHttpListener. A
     * fetchLoginKey failure becomes onFail with code -1. The two methods are separate copies, so a
     * rule changed in one is not changed in the other.
     */
    private void getLoginSign(final Context context, final HttpResponseEntity entity, final GameHttpListener<HttpResponseEntity> listener, final UserInfo user) {
        UserInfo.getInstance().fetchLoginKey(context, new Listener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo mUserModel) {
                if (mUserModel != null) {
                    isUserLogin = true;
                    dealLoginedEvent(context, mUserModel);

                    isVerified = true;
                    // For cached users, ageCheckEnabled only decides whether the ID lookup runs
                    // first; both of its outcomes report success.
                    if (Boolean.valueOf(SharedPreferencesHelper.getInstance(context, "IDVERIFY").getBooleanValue(user.getUserId()) + "")) {
                        if (!SdkConfig.ageCheckEnabled) {
                            showLoginSuccessToast(context);
                            listener.onSuccess(entity);
                            //回调给外部登录成功
                            ConfigManager.getListener().loginResult(1, mUserModel);
                        } else {
                            getUserIDCardNo(context, new UserControllerListener<Boolean>() {
                                @Override
                                public void onSuccess(Boolean responseSuccess) {
                                    showLoginSuccessToast(context);
                                    listener.onSuccess(entity);
                                    //回调给外部登录成功
                                    ConfigManager.getListener().loginResult(1, mUserModel);
                                }

                                @Override
                                public void onFail(String msg) {
                                    showLoginSuccessToast(context);
                                    listener.onSuccess(entity);
                                    //回调给外部登录成功
                                    ConfigManager.getListener().loginResult(1, mUserModel);
                                }
                            });
                        }
                    } else {
                        UserInfo.getInstance().loadCloudSettings(context, new Listener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean mBoolean) {
                                // Neither switch on means no lookup, and the entity is reported
                                // straight away.
                                if (SdkConfig.idVerifyEnabled || SdkConfig.forceIdBind) {
                                    getUserIDCardNo(context, new UserControllerListener<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean responseSuccess) {
                                            if (responseSuccess) {
                                                String uid = user.getUserId();
                                                SharedPreferencesHelper.getInstance(context, "IDVERIFY").putBooleanValue(uid, true);
                                                showLoginSuccessToast(context);
                                                listener.onSuccess(entity);
                                                //回调给外部登录成功
                                                ConfigManager.getListener().loginResult(1, mUserModel);
                                            } else {
                                                // As in saveUserToLocal, the caller still gets
                                                // entity through onSuccess, while the outer listener
                                                // gets 201 with no user.
                                                isVerified = false;
                                                listener.onSuccess(entity);
                                                ConfigManager.getListener().loginResult(201, null);
                                                NotifictionManager.getInstance().notifyListener();
                                            }
                                        }

                                        @Override
                                        public void onFail(String msg) {
                                            showLoginSuccessToast(context);
                                            listener.onSuccess(entity);
                                            //回调给外部登录成功
                                            ConfigManager.getListener().loginResult(1, mUserModel);
                                        }
                                    });
                                } else {
                                    showLoginSuccessToast(context);
                                    listener.onSuccess(entity);
                                    //回调给外部登录成功
                                    ConfigManager.getListener().loginResult(1, mUserModel);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                // A cloud-settings failure still counts as a successful login with
                                // the same entity.
                                showLoginSuccessToast(context);
                                listener.onSuccess(entity);
                                ConfigManager.getListener().loginResult(1, mUserModel);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String msg) {
                // The error text is wrapped in a Throwable with code -1.
                listener.onFail(new ExceptionHandle.ResponeThrowable(new Throwable(msg), -1));
            }
        });
    }

    /**
     * Shows "欢迎，" plus the name from AccountManager, which dealLoginedEvent set just before. For
     * sources it skips, the name is the previous account's, and with no account at all the text
     * ends in "null".
     */
    private void showLoginSuccessToast(Context context) {
        if (mNeedPB) {
            String userName = getUserName(context);
            String msg = "欢迎，" + userName;
            ToastLoginSuccess.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
