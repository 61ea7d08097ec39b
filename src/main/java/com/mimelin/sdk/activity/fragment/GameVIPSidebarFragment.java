/*
 * Shows a VIP icon fetched from the server inside a sidebar page and, once the image loads,
 * reveals an entry that leads to the VIP-in-pay screen. onCreateView reads whether the page was
 * opened from account switching. getVIPIcon then shows a loading dialog, asks VipRepository for
 * icon data and hands the chosen URL to ImageLoader, with this fragment as the callback. Each
 * failure path dismisses the dialog and calls loadIconFailed, which shows the error layout and the
 * retry button; a loaded bitmap calls loadIconSuccess instead. Back, from the arrow or the system
 * key, returns to the change-account or the VIP-in-pay fragment depending on that flag.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.report.GameActionController;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.mimelin.sdk.data.VipRepository;
import com.mimelin.sdk.utils.common.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class GameVIPSidebarFragment extends BaseFragment implements View.OnClickListener, ImageLoader.ResponseCallback {

    private ImageView backImage;
    private LinearLayout toGameCenterPayment;

    private FrameLayout errorLayout;
    private ImageView vipIcon;
    private Button retryBtn;

    private LoadingAlertDialog alertDialog;
    /**
     * Set from the "isFromChangeAccount" argument, default false; decides which fragment
     * backAction opens.
     */
    private boolean isFromChangeAccount;

    private String shiwan;
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.game_vip_slidebar, container, false);

        Bundle mBundle = getArguments();
        if (mBundle != null) {
            isFromChangeAccount = mBundle.getBoolean("isFromChangeAccount",false);
        }

        if (AccountManager.getInstance().isReady()) {
            shiwan = "1";
        } else {
            shiwan = "2";
        }
        initView();
        setClickListener();
        getVIPIcon();
        return mView;
    }

    private void initView() {
        errorLayout = (FrameLayout) mView.findViewById(R.id.fl_data_error);
        backImage = (ImageView) mView.findViewById(R.id.iv_back);
        vipIcon = (ImageView) mView.findViewById(R.id.game_center_vip_icon);
        toGameCenterPayment = (LinearLayout) mView.findViewById(R.id.to_game_center_view);
        retryBtn = (Button) mView.findViewById(R.id.btn_retry);
    }

    private void setClickListener() {
        backImage.setOnClickListener(this);
        toGameCenterPayment.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
    }

    private void getVIPIcon() {
        alertDialog = new LoadingAlertDialog(getActivity());
        // The dialog is shown only while the activity is alive; dismissAlertLoading checks
        // isShowing, so a dialog that was never shown is simply left alone.
        if (getActivity() != null && !getActivity().isFinishing()) {
            alertDialog.show();
        }
        // Hidden until loadIconSuccess, so the payment entry never appears without an icon; retry
        // comes back through here and hides it again.
        toGameCenterPayment.setVisibility(View.GONE);
        VipRepository.getInstance().fetchVipIcon(new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject response) {
                try {
                    String requestServiceCode = response.getString("ret");
                    // ret is compared as a string here but read as an int for the report, so a
                    // reply with ret 500 reports its msg and "500"; a non-numeric ret makes getInt
                    // throw and ends in the catch.
                    if ("200".equals(requestServiceCode)) {
                        String localImageUrl = getIconUrl();
                        // A success reply with no stored URL still counts as a failure and is
                        // reported the same way as a bad ret.
                        if (TextUtils.isEmpty(localImageUrl)) {
                            dismissAlertLoading();
                            loadIconFailed("28", response.getString("msg"), String.valueOf(response.getInt("ret")));
                        } else {
                            // The URL is looked up again for display; the loading dialog stays up
                            // until onResponse or onErrorResponse arrives.
                            ImageLoader.getInstance(getActivity()).displayImage(getIconUrl(), vipIcon, null, null, GameVIPSidebarFragment.this);
                        }
                    } else {
                        dismissAlertLoading();
                        loadIconFailed("28", response.getString("msg"), String.valueOf(response.getInt("ret")));
                    }
                } catch (JSONException e) {
                    dismissAlertLoading();
                    loadIconFailed("28", e.getMessage(), "");
                }
            }

            @Override
            public void onApiError(ApiExceptions.ApiException error) {
                dismissAlertLoading();
                loadIconFailed("2", "", "");
            }
        });
    }

    private String getIconUrl() {
        String url;
        // With a network available the HD URL is used, otherwise the SD one.
        if (KeyboardUtils.isNetworkAvailable(getActivity())) {
            url = VipRepository.getInstance().getHdIconUrl();
        } else {
            url = VipRepository.getInstance().getSdIconUrl();
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                backAction();
                break;
            case R.id.btn_retry:
                getVIPIcon();
                break;
            case R.id.to_game_center_view:
                backToVIPInPay();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        backAction();
        return true;//返回true说明已经处理了该事件，无需再向上冒泡了
    }

    private void backAction() {
        GameActionController.getInstance().reportEvent(getActivity(), "67");
        VipInPayFragment vipInPayFragment = new VipInPayFragment();
        ChangeAccountFragment changeAccountFragment = new ChangeAccountFragment();
        // The destination is the change-account screen when the page was opened from there, else
        // VIP-in-pay. The slidebar activity swaps it into its own container, PPSUserActivity goes
        // through replaceFragment, and any other host gets only the report.
        if (getActivity() instanceof MimeLinSlidebarActivity) {
            FragmentTransaction mFt = getActivity().getSupportFragmentManager().beginTransaction();
            if (isFromChangeAccount){
                mFt.replace(R.id.pps_fragment_bady, changeAccountFragment);
            }else {
                mFt.replace(R.id.pps_fragment_bady, vipInPayFragment);
            }
            mFt.commit();
        } else if (getActivity() instanceof PPSUserActivity) {
            if (isFromChangeAccount){
                replaceFragment(changeAccountFragment);
            }else {
                replaceFragment(vipInPayFragment);
            }
        }
    }

    private void backToVIPInPay() {
        VipInPayFragment vipInPayFragment = new VipInPayFragment();
        // The transaction is begun for every host but committed only in the slidebar branch; other
        // hosts use replaceFragment.
        FragmentTransaction mFt = getActivity().getSupportFragmentManager().beginTransaction();
        if (getActivity() instanceof MimeLinSlidebarActivity) {
            mFt.replace(R.id.pps_fragment_bady, vipInPayFragment);
            mFt.commit();
        } else {
            replaceFragment(vipInPayFragment);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Image-load errors are reported with type 30, apart from the types 28 and 2 used by the
        // data request.
        dismissAlertLoading();
        loadIconFailed("30", "", "");
    }

    @Override
    public void onResponse(ImageContainer response, boolean isCache) {
        // a cached response without a bitmap is ignored; the real response follows
        if (isCache && response.getBitmap() == null) {
            return;
        }

        // A non-cached response without a bitmap is treated as a failure.
        if (response.getBitmap() != null) {
            dismissAlertLoading();
            vipIcon.setImageBitmap(response.getBitmap());
            loadIconSuccess();
        } else {
            dismissAlertLoading();
            loadIconFailed("30", "", "");
        }
    }

    private void dismissAlertLoading() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void loadIconSuccess() {
        errorLayout.setVisibility(View.GONE);
        toGameCenterPayment.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        GameActionController.getInstance().reportGiftPage(getActivity());
    }

    /**
     * Shows the error layout and retry, hides the payment entry, and reports the type, message and
     * ret the caller passes.
     */
    private void loadIconFailed(String error_code, String error_msg, String error_ret) {
        errorLayout.setVisibility(View.VISIBLE);
        toGameCenterPayment.setVisibility(View.GONE);
        retryBtn.setVisibility(View.VISIBLE);
        GameActionController.getInstance().reportGiftFailDetail(getActivity(), error_code, error_msg, error_ret);
    }
}
