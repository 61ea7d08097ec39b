/*
 * Performs a cookie-based automatic login as soon as the view is requested, showing a loading
 * dialog while the account manager works. The result decides the next screen: a success code
 * reports success and finishes the host activity, the code P00117 swaps in AutoLoginErrorFragment,
 * and any other failure or API error swaps in the authorization fragment. Every outcome also sends
 * an analytics report, and several of these first await a NetworkUtils.fetchData call and pass its
 * response, or an empty string on error. mSrcForPingBack, set once from the arguments, tags each
 * of these reports.
 */
package com.mimelin.sdk.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.log.SdkLog;
import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;

public class AutoLoginFragment extends BaseFragment {
    /**
     * Source tag sent with each report; it stays "13" unless the arguments mark the launch as
     * coming from the error page.
     */
    private String mSrcForPingBack = "13";
    private String mAuthCookie;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The login starts here, before the base class supplies the view, so the network request
        // is already running when the fragment appears.
        initData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initData() {
        Bundle fragmentBundle = getArguments();
        if (fragmentBundle != null) {
            // A missing flag counts as false, and with no arguments at all the default "13" is
            // kept.
            boolean isFromErrorPage = fragmentBundle.getBoolean(
                    "is_from_error_page", false);
            mSrcForPingBack = isFromErrorPage ? "21" : "13";
        }
        // The cookie comes from the host activity's launching intent, not from the fragment
        // arguments.
        mAuthCookie = getActivity().getIntent().getExtras()
                .getString("authCookie");
        autoLoginAction();
    }

    private void autoLoginAction() {
        SdkLog.logDebug("缓存登录");
        final LoadingAlertDialog loadingDialog = new LoadingAlertDialog(
                getActivity());
        // The dialog is dismissed first thing in both callbacks, so it closes whether the login
        // returns a code or an API error.
        loadingDialog.show();
        GameActionController.getInstance().reportLoginWay(getActivity(), "1",
                mSrcForPingBack);
        AccountManager.getInstance().loginWithCookie(getContext(),
                mAuthCookie, new ResultCallback<HttpResponseEntity>() {
                    @Override
                    public void onResult(HttpResponseEntity responseEntity) {
                        loadingDialog.dismiss();
                        String code = responseEntity.getCode();
                        // Only the exact code A00000 counts as success; any other code, including
                        // P00117, is reported as a failure before the page switch.
                        if (code.equals("A00000")) {
                            loginSuccessPB(responseEntity);
                            // Finishing the activity ends the login flow; no fragment switch
                            // follows a success.
                            getActivity().finish();
                        } else {
                            loginFailPB(getActivity(),
                                    responseEntity.getMessage(), code,
                                    responseEntity.getIsHa(),
                                    responseEntity.getDnsIp(),
                                    responseEntity.getHaIp());
                            // P00117 leads to the error page, whose own timer or buttons later
                            // move on to a login fragment; all other failure codes go to the
                            // authorization page.
                            if (code.equals("P00117")) {
                                redirectErrorPage();
                            } else {
                                redirectAuthPage();
                            }
                        }
                    }

                    @Override
                    public void onApiError(final ApiException ex) {
                        loadingDialog.dismiss();
                        // The numeric error code becomes a string and is sent twice in each
                        // failure report, in the same two slots that loginFailPB fills with its
                        // code.
                        final String code = String.valueOf(ex.code);
                        NetworkUtils.fetchData(getActivity(),
                                new ResultCallback<String>() {
                                    @Override
                                    public void onResult(String response) {
                                        // An exception without detail is reported with type "2".
                                        String type = ex.detail == null ? "2"
                                                : ex.detail;
                                        GameActionController
                                                .getInstance()
                                                .reportLoginFailure(
                                                        getActivity(),
                                                        "1",
                                                        mSrcForPingBack,
                                                        type,
                                                        ex.message,
                                                        code,
                                                        ex.requestId,
                                                        code,
                                                        response,
                                                        ex.title,
                                                        ex.category);
                                    }

                                    @Override
                                    public void onApiError(final ApiException ex) {
                                        // Here ex is the fetch error, shadowing the login error,
                                        // so its detail, message, request id, title and category
                                        // are reported, while code still holds the original login
                                        // error code and the response slot is empty.
                                        String type = ex.detail == null ? "2"
                                                : ex.detail;
                                        GameActionController
                                                .getInstance()
                                                .reportLoginFailure(
                                                        getActivity(),
                                                        "1",
                                                        mSrcForPingBack,
                                                        type,
                                                        ex.message,
                                                        code,
                                                        ex.requestId,
                                                        code,
                                                        "",
                                                        ex.title,
                                                        ex.category);
                                    }
                                });
                        // This runs right after fetchData is started, without waiting for the
                        // report callbacks, so the page switch does not depend on the report.
                        redirectAuthPage();
                    }
                });
    }

    private void redirectErrorPage() {
        BaseFragment autoErrorFragment = new AutoLoginErrorFragment();
        replaceFragment(autoErrorFragment);
    }

    private void redirectAuthPage() {
        BaseFragment iqiyiAuthorizationFragment = new IqiyiAuthorizedLoginFragment();
        replaceFragment(iqiyiAuthorizationFragment, false);
    }

    /**
     * Only isHa "1" waits for fetchData data in the success report; other values, or a fetch
     * error, send "" in its place.
     */
    private void loginSuccessPB(HttpResponseEntity responseEntity) {
        final String isHa = responseEntity.getIsHa();
        final String haFailCode = responseEntity.getHaFailCode();
        final String dnsIp = responseEntity.getDnsIp();
        final String haIp = responseEntity.getHaIp();
        if ("1".equals(isHa)) {
            NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
                @Override
                public void onResult(String response) {
                    GameActionController.getInstance().reportLoginSuccess(
                            getActivity(), "1", mSrcForPingBack, isHa, haFailCode,
                            response, dnsIp, haIp);
                }

                @Override
                public void onApiError(ApiException ex) {
                    GameActionController.getInstance().reportLoginSuccess(
                            getActivity(), "1", mSrcForPingBack, isHa, haFailCode,
                            "", dnsIp, haIp);
                }
            });
        } else {
            GameActionController.getInstance().reportLoginSuccess(getActivity(), "1",
                    mSrcForPingBack, isHa, haFailCode, "", dnsIp, haIp);
        }
    }

    /**
     * Sends a failure report with the fixed value "1" in its fourth slot and the given code in two
     * slots, using the fetchData response when it arrives and an empty string when the fetch
     * fails.
     */
    private void loginFailPB(Context context, final String message,
                             final String code, final String type, final String category,
                             final String requestId) {
        NetworkUtils.fetchData(context, new ResultCallback<String>() {
            @Override
            public void onResult(String response) {
                GameActionController.getInstance().reportLoginFailure(
                        getActivity(), "1", mSrcForPingBack, "1", message,
                        code, type, code, response, category, requestId);
            }

            @Override
            public void onApiError(ApiException ex) {
                GameActionController.getInstance().reportLoginFailure(
                        getActivity(), "1", mSrcForPingBack, "1", message,
                        code, type, code, "", category, requestId);
            }
        });
    }
}
