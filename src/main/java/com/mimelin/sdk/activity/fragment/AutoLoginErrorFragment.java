/*
 * Shows an auto-login error screen and, after three seconds, a confirm tap or a back press,
 * replaces itself with a login fragment chosen from the cached user type. A delayed handler
 * message drives the timed path and is removed in onDestroy, so whichever trigger fires first
 * leads into redirectLoginPage.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.iqiyi.gamesdk.account.AccountManager;
import com.mimelin.sdk.R;

public class AutoLoginErrorFragment extends BaseFragment implements
        View.OnClickListener {
    private static final int MESSAGE_0 = 0x000;
    private static final int DELAY_TIME_MS = 1000;
    /**
     * The delay is DELAY_TIME_MS times this count: 1000 × 3 = 3000 ms before the automatic
     * redirect.
     */
    private static final int DELAY_TIMEOUT_TIMES = 3;

    private android.os.Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_0) {
                redirectLoginPage();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops the pending timed redirect so it cannot replace fragments after this fragment is
        // gone.
        handler.removeMessages(MESSAGE_0);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(
                R.layout.frag_auto_login_error, container, false);
        initView(layout);
        handler.sendEmptyMessageDelayed(MESSAGE_0,
                DELAY_TIME_MS * DELAY_TIMEOUT_TIMES);
        return layout;
    }

    @Override
    public boolean onBackPressed() {
        redirectLoginPage();
        // Returning true marks the back press as handled here, so the redirect replaces the
        // default back behaviour.
        return true;
    }

    private void initView(View layout) {
        Button confirmBtn = (Button) layout.findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                confirmAction();
                break;
            default:
                break;
        }
    }

    private void confirmAction() {
        redirectLoginPage();
    }

    private void redirectLoginPage() {
        BaseFragment aimFragment;
        Bundle bundle = new Bundle();
        bundle.putString("from", "21");
        int oldLoginType = AccountManager.getInstance().getCachedUserType(
                getContext());
        // Cached types 0x1b and 0x1d go to LoginViewFragment and every other value goes to
        // PhoneLoginFragment; both receive the same "from" argument.
        if (oldLoginType == 0x1b || oldLoginType == 0x1d) {
            aimFragment = new LoginViewFragment();
        } else {
            aimFragment = new PhoneLoginFragment();
        }
        aimFragment.setArguments(bundle);
        replaceFragment(aimFragment);
    }
}
