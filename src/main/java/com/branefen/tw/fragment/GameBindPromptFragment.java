/*
 * Offers a prompt to bind a phone number. The close button finishes the host activity. The bind
 * button first opens GameBindFragment through MimeLinPagerSkipController with a bundle of display
 * options, then finishes the host activity.
 */
package com.branefen.tw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.branefen.tw.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.R;

/**
 * 提示绑定手机界面
 */
public class GameBindPromptFragment extends BaseFragment implements View.OnClickListener {
    private Button closeBtn;
    private Button bindBtn;
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.game_bind_prompt, container, false);
        initView();
        return mView;
    }

    private void initView() {
        closeBtn = (Button) mView.findViewById(R.id.game_bind_prompt_close);
        bindBtn = (Button) mView.findViewById(R.id.game_bind_prompt_btn);
        closeBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.game_bind_prompt_close:
                getActivity().finish();
                break;
            case R.id.game_bind_prompt_btn:
                // startSubFragment is called while getActivity() still returns the host, so the
                // finish has to come after it.
                toBindFragment();
                getActivity().finish();
                break;
        }
    }

    private void toBindFragment() {
        GameBindFragment bindPhoneFragment = new GameBindFragment();
        Bundle bundle = new Bundle();
        // Display options for the bind screen: isShowTile set to false, both ratios set to 1, and
        // a fixed title string.
        bundle.putBoolean("isShowTile", false);
        bundle.putFloat("width_ratio", 1f);
        bundle.putFloat("height_ratio", 1f);
        bundle.putString("title", "绑定手机");
        MimeLinPagerSkipController.startSubFragment(getActivity(), bindPhoneFragment, bundle);
    }
}
