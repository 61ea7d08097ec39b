/*
 * Implements GamePlatformKIYUApi by delegating each call to the GameController singleton. Each
 * caller's GamePlatformListener is wrapped in a PPSSDKCallbackListener adapter that first calls
 * the super method and then forwards to the listener only if it is non-null. Every int-returning
 * method returns 0 whatever the outcome, so results reach the game only through the listeners. The
 * login paths turn a UserModel into a GameUser when the result code is 1.
 */
package com.branefen.tw.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.branefen.tw.activity.UserActivity;
import com.branefen.tw.fragment.ThirdLoginFragment;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.user.UserModel;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformListener;
import com.iqiyi.sdk.platform.GameUser;
import com.iqiyigame.plugin.internal.GameIntent;
import com.iqiyigame.plugin.internal.GamePluginManager;
import com.iqiyigame.plugin.utils.GameLog;
import com.kiyu.sdk.platform.GamePlatformKIYUApi;
import com.mimelin.sdk.utils.config.PPSSDKCallbackListener;

public class OpenController implements GamePlatformKIYUApi {

    @Override
    public int createRole(Context context,String roleInfo) {
        // The Context is cast to Activity, so passing any other Context throws ClassCastException.
        GameController.getInstance().createGameRole((Activity)context, roleInfo);
        return 0;
    }

    @Override
    public int enterGame(Context context,String serverInfo) {
        GameController.getInstance().enterGame((Activity)context, serverInfo);
        return 0;
    }

    @Override
    public int googlePlay(Activity activity,String cpOrderId,int price,String desc,String serverInfo,String notifyUrl,
                          final GamePlatformListener listener) {
        // Only the result code is forwarded; the money value from paymentResult is dropped.
        GameController.getInstance().googlePlay(activity, cpOrderId, price,desc, serverInfo, notifyUrl, new PPSSDKCallbackListener() {
            @Override
            public void paymentResult(int code, int money) {
                super.paymentResult(code, money);
                if(listener != null){
                    listener.paymentResult(code);
                }
            }

            @Override
            public void leavePlatform() {
                super.leavePlatform();
                if(listener != null){
                    listener.leavePlatform();
                }
            }
        });
        return 0;
    }


    @Override
    public int initPlatform(Activity activity, String companyName,boolean showProgress, final GamePlatformInitListener listener) {
        // The String passed to onSuccess is discarded because the platform's init listener takes
        // no data.
        GameController.getInstance().initGame(activity, companyName,showProgress,new GameController.GameControllerListener<String>() {
            @Override
            public void onSuccess(String data) {
                if(listener != null){
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(String msg) {
                if(listener != null){
                    listener.onFail(msg);
                }
            }
        });
        return 0;
    }


    @Override
    public void initSliderBar(Activity activity) {
        GameController.getInstance().showSliderBar(activity);
    }

    @Override
    public boolean isLogin() {
        // Login state is read straight from UserController, not tracked here.
        return UserController.getInstance().isLogin();
    }

    @Override
    public int kiyuChangeAccount(final Activity activity, final GamePlatformListener listener) {
        GameController.getInstance().changerUserToGame(activity, new PPSSDKCallbackListener() {


            @Override
            public void leavePlatform() {
                super.leavePlatform();
                if(listener != null){
                    listener.leavePlatform();
                }
            }

            @Override
            public void loginResult(int code, UserModel mUser) {
                super.loginResult(code, mUser);
                if(listener != null){
                    // Code 1 is the only success case. The name falls back to the email when the
                    // user name is empty. The timestamp is parsed with Integer.valueOf, so a
                    // non-numeric value or one above 2147483647 throws NumberFormatException
                    // inside this callback; for example "123" gives 123.
                    if(code == 1){
                        GameUser user = new GameUser();
                        user.uid = mUser.getUserId();
                        user.name = TextUtils.isEmpty(mUser.getUserName())?mUser.getEmail():mUser.getUserName();
                        user.nickName = mUser.getUserName();
                        user.timestamp = Integer.valueOf(mUser.getTimestamp());
                        user.sign = mUser.getSign();
                        listener.loginResult(code,user);
                    }else{
                        // Any other code reaches the game with a null user.
                        listener.loginResult(code,null);
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public int kiyuUserAccountCenter(Activity activity, GamePlatformListener listener) {
        return 0;
    }

    @Override
    public int kiyuUserLogin(final Activity activity, final GamePlatformListener listener) {
        GameController.getInstance().loginToGame(activity, new PPSSDKCallbackListener() {

            @Override
            public void leavePlatform() {
                super.leavePlatform();
                if(listener != null){
                    listener.leavePlatform();
                }
            }

            @Override
            public void loginResult(int code, UserModel mUser) {
                super.loginResult(code, mUser);
                // All post-login work below, including showing the slider bar, clearing
                // ThirdLoginFragment.mContext and the guest redirect, runs only when a listener
                // was passed.
                if(listener != null){
                    if(code == 1){
                        GameUser user = new GameUser();
                        user.uid = mUser.getUserId();
                        user.name = TextUtils.isEmpty(mUser.getUserName())?mUser.getEmail():mUser.getUserName();
                        user.nickName = mUser.getUserName();
                        user.timestamp = Integer.valueOf(mUser.getTimestamp());
                        user.sign = mUser.getSign();
                        listener.loginResult(code,user);
                        // The slider bar is shown only after the game has received the login
                        // result.
                        initSliderBar(activity);
                        try {
                            // This static reference is cleared on both the success and failure
                            // paths, so the login fragment's Context is not held after login ends.
                            ThirdLoginFragment.mContext=null;
                        } catch (Exception e) {
                            GameLog.log_e("ThirdLoginFragment.mContext "+e.getMessage());
                        }
                        // Guest accounts are sent on to UserActivity with a "type" extra of 14
                        // right after a successful login.
                        if(UserController.getInstance().isGuest()){
                            GamePluginManager mPluginManager = GamePluginManager.getInstance(activity);
                            GameIntent intent = new GameIntent("com.mimelin.sdk",UserActivity.class);
                            Bundle bundle2 = new Bundle();
                            bundle2.putInt("type", 14);
                            intent.putExtras(bundle2);
                            mPluginManager.startPluginActivity(activity,intent);
                        }
                    }else{
                        listener.loginResult(code,null);
                        try {
                            ThirdLoginFragment.mContext=null;
                        } catch (Exception e) {
                            GameLog.log_e("ThirdLoginFragment.mContext "+e.getMessage());
                        }

                    }
                }
            }
        });
        return 0;
    }

    @Override
    public int kiyuUserLogout(final Activity activity, final GamePlatformListener listener) {
        GameController.getInstance().exitGame(activity, new PPSSDKCallbackListener() {


            @Override
            public void leavePlatform() {
                super.leavePlatform();
                if(listener != null){
                    listener.leavePlatform();
                }
            }

            @Override
            public void logout() {
                super.logout();
                // The slider bar is destroyed before the game's logout callback, and only when a
                // listener exists.
                if(listener != null){
                    GameController.getInstance().destorySlidebar(activity);
                    listener.logout();
                }
            }
        });
        return 0;
    }

    @Override
    public void mycardPay(Activity activity,String serverId,String roleId,
                          int amount,String devInfo, final GamePlatformListener listener) {
        // GameController.myCardPay takes devInfo before serverId and roleId, unlike the order of
        // this method's own parameters.
        GameController.getInstance().myCardPay(activity, devInfo, serverId, roleId, amount, new PPSSDKCallbackListener() {
            @Override
            public void paymentResult(int code, int money) {
                super.paymentResult(code, money);
                if(listener != null){
                    listener.paymentResult(code);
                }
            }

            @Override
            public void leavePlatform() {
                super.leavePlatform();
                if(listener != null){
                    listener.leavePlatform();
                }
            }
        });
    }

    @Override
    public void molPay(Activity activity,String serverId,String roleId,
                          int amount,String currencyCode,String devInfo, final GamePlatformListener listener) {
        // A null or empty currency code defaults to "TWD"; for example "" becomes "TWD", and "USD"
        // passes through unchanged.
        currencyCode = TextUtils.isEmpty(currencyCode)?"TWD":currencyCode;
        GameController.getInstance().molPay(activity, devInfo, serverId, roleId, amount,currencyCode, new PPSSDKCallbackListener() {
            @Override
            public void paymentResult(int code, int money) {
                super.paymentResult(code, money);
                if(listener != null){
                    listener.paymentResult(code);
                }
            }

            @Override
            public void leavePlatform() {
                super.leavePlatform();
                if(listener != null){
                    listener.leavePlatform();
                }
            }
        });
    }

    @Override
    public void payment(Activity activity,String serverInfo,String roleId,
                        int price,String devInfo, final GamePlatformListener listener) {
        // GameController.paymentToGame takes the price before serverInfo, so the arguments are
        // reordered here.
        GameController.getInstance().paymentToGame(activity, price, serverInfo, roleId, devInfo, new PPSSDKCallbackListener() {
            @Override
            public void paymentResult(int code, int money) {
                super.paymentResult(code, money);
                if(listener != null){
                    listener.paymentResult(code);
                }
            }

            @Override
            public void leavePlatform() {
                super.leavePlatform();
                if(listener != null){
                    listener.leavePlatform();
                }
            }
        });
    }

}
