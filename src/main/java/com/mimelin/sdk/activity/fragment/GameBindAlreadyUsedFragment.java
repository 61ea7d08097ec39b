/*
 * Tells the user that a phone number is already bound, showing it partly masked, and offers three
 * exits: close, continue into the game, or bind another phone. The number is masked from the
 * arguments in onCreate before initView builds the message, and choosing another phone swaps
 * GameBindFragment into the pps_fragment_bady container.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class GameBindAlreadyUsedFragment extends BaseFragment implements View.OnClickListener{
    private ImageView closeImage;
    private TextView tipText;
    private Button phoneLoginBtn, bindOtherBtn;
    private View mView;
    private String phoneNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            phoneNumber = getArguments().getString("phone");
            // Numbers of 11 or more characters keep the first three characters and everything from
            // index 7, with the four characters between shown as asterisks, so 12345678901 becomes
            // 123****8901; shorter numbers are shown unchanged.
            if (phoneNumber.length()  >= 11 ) {
                phoneNumber = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.game_bind_already_used_view, container, false);
        initView();
        return mView;
    }

    private void  initView(){
        closeImage = (ImageView)mView.findViewById(R.id.game_bind_close);
        tipText = (TextView) mView.findViewById(R.id.game_bind_already_used_msg);
        phoneLoginBtn = (Button) mView.findViewById(R.id.game_bind_already_login);
        bindOtherBtn = (Button) mView.findViewById(R.id.game_bind_already_other_phone);
        closeImage.setOnClickListener(this);
        phoneLoginBtn.setOnClickListener(this);
        bindOtherBtn.setOnClickListener(this);
        // The number is put directly in front of the resource text, so any spacing must come from
        // the string resource.
        tipText.setText(phoneNumber + getString(R.string.game_phone_already_used));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.game_bind_close:
                getActivity().finish();
                break;
            case R.id.game_bind_already_login:
                enterGame();
                break;
            case R.id.game_bind_already_other_phone:
                bindOtherPhone();
                break;
        }
    }
    private void enterGame(){
        // Entering the game needs no extra step here; like the close button, it just finishes the
        // activity.
        getActivity().finish();
    }

    private void bindOtherPhone(){
        GameBindFragment gameBindFragment = new GameBindFragment();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.pps_fragment_bady, gameBindFragment);
        // This uses the fragment manager directly instead of BaseFragment.replaceFragment, and no
        // back-stack entry is added for the swap.
        transaction.commit();
    }
}
