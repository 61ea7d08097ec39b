/*
 * Login screen that shows a linked account's name and avatar and lets the user sign in with that
 * account or switch to phone login. The root view starts invisible, with a loading dialog shown
 * while PassportClient fetches the name and icon. It becomes visible only when both come back
 * non-empty. A false result or a failure replaces this screen with an account or phone login
 * fragment, chosen from the cached user type. The login button calls PassportClient.iqiyiLogin.
 * Each outcome is reported through GameActionController, and some reports wait for an extra
 * NetworkUtils.fetchData value. Failures also show a toast.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.callback.SuccessCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.mimelin.sdk.activity.widget.RoundImageView;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.controller.passport.PassportClient;
import com.mimelin.sdk.utils.common.ImageLoader;

/**
 * Class describe：爱奇艺账号授权登录界面
 */
public class IqiyiAuthorizedLoginFragment extends BaseFragment implements View.OnClickListener {
    private Button loginButton;
    private RoundImageView userIcon;
    private TextView otherLogin;
    private TextView userName;

    /**
     * Null until getBaseLineData succeeds with non-empty values, so initView shows no name and
     * skips the icon load on first creation.
     */
    private String iqiyiUserName;
    private String iqiyiUserIcon;

    /**
     * 对话框
     */
    private LoadingAlertDialog alertDialog;
    /**
     * Kept so the asynchronous success callback can make the screen visible.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reports through GameActionController each time the view is created, passing an empty
        // string.
        GameActionController.getInstance().reportPaymentChoice(getActivity(), "");
        rootView = inflater.inflate(R.layout.game_authorized_login_view, container, false);
        // 初始化视图
        initView(rootView);
        // initView has already created the dialog. It shows before getData, whose answer may come
        // at once (no partner app) and dismisses it.
        showLoading();
        // 获取数据
        getData();
        // 添加点击事件
        clickEvent();

        // Shown only in onSuccess with a true result and a non-empty name and icon. In every other
        // outcome the view stays invisible.
        rootView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    /**
     * 获取爱奇艺账号的用户名和头像
     */
    private void getData() {
        // A false result redirects with source flag "48". A failure passes on the flag supplied by
        // the callback.
        PassportClient.getInstance().getBaseLineData(getActivity(), new PassportClient.SsoListener() {
            @Override
            public void onSuccess(boolean result, String userName, String userIcon) {
                dismissLoading();
                if (!result) {
                    redirectLoginPage("48");
                    return;
                }

                // If either value is empty, the dialog is already dismissed but there is no
                // redirect, so the screen stays invisible.
                if (userIcon.isEmpty() || userName.isEmpty()) {
                    return;
                }
                iqiyiUserName = userName;
                iqiyiUserIcon = userIcon;

                //对名字和头像进行更新
                updateUserInfo();

                rootView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(String from) {
                dismissLoading();
                redirectLoginPage(from);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Closes a dialog that is still showing, for example while a login or data call is
        // pending, before the fragment goes away.
        if (alertDialog != null && alertDialog.isShowing()) {
            dismissLoading();
        }
        super.onDestroy();
    }

    /**
     * 初始化视图
     */
    private void initView(View view) {
        userName = (TextView) view.findViewById(R.id.game_authorized_username);
        userName.setText(iqiyiUserName);

        loginButton = (Button) view.findViewById(R.id.game_authorized_login_button);
        otherLogin = (TextView) view.findViewById(R.id.game_authorized_other_login);

        //显示从网络获取的头像的位置
        userIcon = (RoundImageView) view.findViewById(R.id.game_authorized_login_portrait);
        userIcon.setTag(iqiyiUserIcon);
        if (!TextUtils.isEmpty(iqiyiUserIcon)) {
            ImageLoader.getInstance(getActivity()).loadTaggedImage(userIcon, R.drawable.iqiyi_game_default_user_icon);
        }
        // Created last in initView; showLoading and dismissLoading both need it, so initView must
        // run before either.
        alertDialog = new LoadingAlertDialog(getActivity());
    }

    /**
     * 添加点击事件
     */
    private void clickEvent() {
        loginButton.setOnClickListener(this);
        otherLogin.setOnClickListener(this);
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // The icon string is set as the view's tag before loadTaggedImage is called with the
        // default drawable, the same steps as initView.
        userName.setText(iqiyiUserName);
        userIcon.setTag(iqiyiUserIcon);
        if (!TextUtils.isEmpty(iqiyiUserIcon)) {
            ImageLoader.getInstance(getActivity()).loadTaggedImage(userIcon, R.drawable.iqiyi_game_default_user_icon);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.game_authorized_login_button:
                authorLogin();
                break;
            case R.id.game_authorized_other_login:
                // Flag "49" marks phone login reached from this button, unlike the "48" used by
                // redirects.
                otherLogin("49");
                break;
        }
    }

    private void showLoading() {
        alertDialog.show();
    }

    private void dismissLoading() {
        alertDialog.dismiss();
    }

    /**
     * 授权登录
     */
    private void authorLogin() {
        // Login way "7" is the same value passed to every success and failure report that follows.
        GameActionController.getInstance().reportLoginWay(getActivity(), "7", "");
        showLoading();
        //调用SDK进行登录
        PassportClient.getInstance().iqiyiLogin(getActivity(), new SuccessCallback<HttpResponseEntity>() {
            @Override
            public void onSuccess(HttpResponseEntity httpResponseEntity) {
                String loginCode = httpResponseEntity.getCode();
                //无论哪种结果，都需要把对话框取消，这个时候不能显示出去
                dismissLoading();
                // Only the code "A00000" counts as success. Any other code is turned into an
                // ApiException, with its code parsed as an integer (-1 if not numeric) and
                // category "1", and reported as a failure.
                if ("A00000".equals(loginCode)) {
                    // The success report may finish later through fetchData, after finish() has
                    // already been called.
                    loginSuccessPB(httpResponseEntity);
                    getActivity().finish();
                } else {
                    loginFailPB(new ApiExceptions.ApiException(new Throwable(httpResponseEntity.getMessage()),
                            parseCode(httpResponseEntity.getCode()), "1", httpResponseEntity.getHaIp(), httpResponseEntity.getIsHa(), httpResponseEntity.getDnsIp()));
                }
            }

            @Override
            public void onFailure(ApiExceptions.ApiException e) {
                //无论哪种结果，都需要把对话框取消，这个时候不能显示出去
                dismissLoading();
                e.printStackTrace();
                loginFailPB(e);
            }
        });
    }

    /**
     * Example: "1002" returns 1002, while a non-numeric code such as "A00001" returns -1 and later
     * takes the generic failure branch.
     */
    private static int parseCode(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 跳转到手机登录界面
     */
    private void otherLogin(String logFlag) {
        PhoneLoginFragment otherFragment = new PhoneLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", logFlag);
        otherFragment.setArguments(bundle);
        // Unlike redirectLoginPage, this uses switchFragment with false instead of
        // replaceFragment.
        switchFragment(otherFragment, false);
    }

    /**
     * 跳转到登录界面，并传入来源标识
     */
    private void redirectLoginPage(String logFlag) {
        BaseFragment toFragment = null;
        Bundle bundle = new Bundle();
        bundle.putString("from", logFlag);

        // 根据缓存的用户类型选择账号登录或手机登录界面
        int userType = AccountManager.getInstance().getCachedUserType(getContext());
        // Types 27 and 29 lead to the account login fragment; any other cached type leads to phone
        // login.
        if (userType == 27 || userType == 29) {
            toFragment = new LoginViewFragment();
        } else {
            toFragment = new PhoneLoginFragment();
        }
        toFragment.setArguments(bundle);
        replaceFragment(toFragment);
    }

    /**
     * 上报登录成功
     */
    private void loginSuccessPB(final HttpResponseEntity responseEntity) {

        // Copied into finals so the anonymous fetch callback can use them after this method
        // returns.
        final String isHa = responseEntity.getIsHa();
        final String haFailCode = responseEntity.getHaFailCode();
        final String dnsIp = responseEntity.getDnsIp();
        final String haIp = responseEntity.getHaIp();

        // The extra data is fetched only for isHa "1". Any other isHa reports success at
        // once with an empty value in that slot.
        if (!"1".equals(isHa)) {
            GameActionController.getInstance().reportLoginSuccess(getActivity(), "7", "", isHa, haFailCode, "", dnsIp, haIp);
            return;
        }

        // The fetched string fills the report's extra slot; if the fetch fails, success is still
        // reported with that slot empty.
        NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
            @Override
            public void onResult(String s) {
                GameActionController.getInstance().reportLoginSuccess(getActivity(), "7", "", isHa, haFailCode, s, dnsIp, haIp);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                GameActionController.getInstance().reportLoginSuccess(getActivity(), "7", "", isHa, haFailCode, "", dnsIp, haIp);
            }
        });
    }


    /**
     * 上报登录失败
     */
    private void loginFailPB(final ApiExceptions.ApiException e) {
        // On a fetch error the fetch's own exception ex is reported with an empty delay, not the
        // login exception e.
        NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
            @Override
            public void onResult(String s) {
                processLoginFailPB(e, s);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException ex) {
                processLoginFailPB(ex, "");
            }
        });
    }

    private void processLoginFailPB(ApiExceptions.ApiException e, String delay) {
        // The code string is passed twice in the reports below.
        String msgCode = String.valueOf(e.code);
        // Falls back to "2" when detail is null. Only the 1002 branch uses this value.
        String errorType = e.detail == null ? "2" : e.detail;
        // Code 1002 reports errorType and shows the invalid-network toast. Code 1000 reports type
        // "12" with the message and code fields empty and shows the timeout toast. Any other code,
        // such as -1, reports type "1" with the title and shows e.message.
        if (1002 == e.code) {
            GameActionController.getInstance().reportLoginFail(getActivity(), "7", "", errorType, e.message, msgCode, e.requestId, msgCode, delay, "", e.category);
            ToastGame.makeText(getActivity(), getResources().getString(R.string.mimelin_net_invalid), Toast.LENGTH_SHORT).show();
        } else if (1000 == e.code) {
            //网络超时的情况类型上报为12
            GameActionController.getInstance().reportLoginFail(getActivity(), "7", "", "12", "", "", e.requestId, "", delay, "", e.category);
            ToastGame.makeText(getActivity(), getResources().getString(R.string.net_time_out), Toast.LENGTH_SHORT).show();
        } else {
            GameActionController.getInstance().reportLoginFail(getActivity(), "7", "", "1", e.message, msgCode, e.requestId, msgCode, delay, e.title, e.category);
            ToastGame.makeText(getActivity(), e.message, Toast.LENGTH_SHORT).show();
        }
    }
}
