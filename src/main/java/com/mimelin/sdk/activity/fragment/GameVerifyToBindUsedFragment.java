/*
 * Shows a notice built from the phone-occupied string with a masked account name, then lets the
 * user continue into the game. The name comes from the "name" argument and is masked by
 * getPrivacyName before formatting. Either button marks phone verification passed, shows a welcome
 * toast, finishes the activity and dispatches event 1 with the user session.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.ToastLoginSuccess;
import com.mimelin.sdk.utils.common.EventDispatcher;

public class GameVerifyToBindUsedFragment extends BaseFragment implements View.OnClickListener {

    private ImageView closeBtn;
    private Button verifyBtn;
    private TextView title;
    private TextView content;
    private View mView;
    private String name;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            name = getArguments().getString("name");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.game_phone_verify_to_bind_used, container, false);
        initView();
        return mView;
    }

    private void initView() {
        closeBtn = (ImageView) mView.findViewById(R.id.game_phone_verify_to_bind_used_close);
        verifyBtn = (Button) mView.findViewById(R.id.game_phone_verify_to_bind_used_btn);
        title = (TextView) mView.findViewById(R.id.game_phone_verify_to_bind_used_title);
        content = (TextView) mView.findViewById(R.id.game_phone_verify_to_bind_used_content);
        // The format string receives the masked form of the name read in onCreate.
        String formatString = String.format(getString(R.string.game_verified_phone_occupied), getPrivacyName(name));
        content.setText(formatString);
        closeBtn.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed, so only the two buttons leave this screen.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The close and confirm buttons share this handler, so both lead into the game the same
        // way.
        toGame();
    }

    private void toGame() {
        AccountManager.getInstance().setPhoneVerifyPassed(true);
        UserInfo mUserSession = AccountManager.getInstance().getUserSession();
        // Sessions with source 30 get a fixed welcome string; all others are greeted by display
        // name.
        if (30 == mUserSession.getSource()) {
            ToastLoginSuccess.makeText(getActivity(), getString(R.string.iqiyigame_extreme_loging_welcome), Toast.LENGTH_SHORT).show();
        } else {
            ToastLoginSuccess.makeText(getActivity(), "欢迎，" + mUserSession.getDisplayName(), Toast.LENGTH_SHORT).show();
        }
        // The activity is finished before event 1 is dispatched with the session.
        getActivity().finish();
        EventDispatcher.getInstance().dispatch(1, mUserSession);
    }

    private String getPrivacyName(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Eleven characters accepted as a phone number keep the first three and last four,
            // e.g. 12345678901 becomes 123****8901.
            if (name.length() == 11 && StringUtils2.isPhoneNumber(name)) {
                name = name.substring(0, 3) + "****" + name.substring(7);

            } else if (name.contains("@") && StringUtils2.isEmail(name)) {
                String[] emailNames = name.split("@");
                if (emailNames[0].length() >= 2) {
                    String nameString = emailNames[0].substring(emailNames[0].length() - 1);
                    name = emailNames[0].substring(0, 1) + "****" + nameString + "@" + emailNames[1];
                }

            } else if (name.length() >= 2) {
                String nameString = name.substring(name.length() - 1);
                name = name.substring(0, 1) + "****" + nameString;
            }
        }
        return name;
    }
}
