/*
 * Shows a phone-verification prompt that leads either to GamePhoneVerifyFragment or out of the
 * flow as a logged-in user. Leaving marks verification passed, shows a welcome toast, dispatches
 * event 1 with the user session and finishes the activity. This happens right away when the
 * arguments set needPhoneVerify to false. It also happens on close, but only when
 * SdkConfig.forcePhoneVerify is false; otherwise a toast keeps the user here. The back key is
 * consumed.
 */
package com.mimelin.sdk.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.activity.widget.ToastLoginSuccess;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.config.SdkConfig;

/**
 * 手机验证，验证界面
 */
public class GamePhoneVerifyPromptFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private ImageView closeBtn;
    private Button verifyBtn;
    private TextView title,content;
    private LoadingAlertDialog loadingDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.game_phone_verify_prompt,container,false);
        initView();
        // initData runs after the views exist, so the immediate finish can happen while the view
        // is still being created.
        initData();
        return mView;
    }

    private void initView() {
        loadingDialog = new LoadingAlertDialog(getActivity());
        closeBtn = (ImageView)mView.findViewById(R.id.game_phone_verify_prompt_close);
        verifyBtn = (Button)mView.findViewById(R.id.game_phone_verify_prompt_btn);
        title =(TextView) mView.findViewById(R.id.game_phone_verify_prompt_title);
        content = (TextView)mView.findViewById(R.id.game_phone_verify_prompt_content);
        closeBtn.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to true, so missing arguments or a missing key keep the prompt on screen.
            boolean needPhoneVerify = bundle.getBoolean("needPhoneVerify", true);
            if (!needPhoneVerify) {
                showLoginToast();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_phone_verify_prompt_close:
                closeIfNeed();
                break;
            case R.id.game_phone_verify_prompt_btn:
                GameActionController.getInstance().reportBindClose(getActivity());
                toVerifyFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back key, so only the close or verify buttons leave this
        // screen.
        return true;
    }

    private void closeIfNeed() {
        loadingDialog.dismiss();
        GameActionController.getInstance().reportClose(getActivity(), "34");
        // With forced verification the prompt cannot be dismissed; closing only shows a tip.
        if (!SdkConfig.forcePhoneVerify) {
            showLoginToast();
        } else {
            ToastGame.makeText(getActivity(), getString(R.string.game_verified_phone_force_tip), Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoginToast() {
        // The passed flag is set before the event is dispatched, so anything reacting to the event
        // already sees the verified state.
        AccountManager.getInstance().setPhoneVerifyPassed(true);
        showLoginSuccessToast(getActivity());
        EventDispatcher.getInstance().dispatchEvent(1, AccountManager.getInstance().getUserSession());
        // Finishing the host activity ends the whole flow, not just this fragment.
        getActivity().finish();
    }

    private void toVerifyFragment() {
        GamePhoneVerifyFragment fragment = new GamePhoneVerifyFragment();
        Bundle bundle = new Bundle();
        // These arguments configure the next screen, which then replaces this prompt through
        // replaceFragment.
        bundle.putBoolean("isShowTile",false);
        bundle.putFloat("width_ratio", 1.0f);
        bundle.putFloat("height_ratio", 1.0f);
        bundle.putString("title","验证手机");
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    private void showLoginSuccessToast(Context context) {
        // The welcome text is a fixed greeting followed by the user's display name.
        String displayName = UserInfo.getInstance().getDisplayName();
        ToastLoginSuccess.makeText(context, "欢迎，" + displayName, Toast.LENGTH_SHORT)
                .show();
    }
}
