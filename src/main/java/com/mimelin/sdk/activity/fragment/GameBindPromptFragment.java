/*
 * Shows a prompt with close and bind buttons. Close reports and finishes the host activity. Bind
 * reports, starts GameBindFragment through MimeLinPagerSkipController with a title and full-size
 * ratios, then finishes the host activity.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;

public class GameBindPromptFragment extends BaseFragment implements View.OnClickListener {

    private Button closeBtn, bindBtn;
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.game_bind_prompt, container, false);
        initView();
        return mView;
    }

    private void initView() {
        // The report runs each time the view is inflated, not just once per fragment instance.
        GameActionController.getInstance().reportSessionResume(getActivity());
        closeBtn = (Button) mView.findViewById(R.id.game_bind_prompt_close);
        bindBtn = (Button) mView.findViewById(R.id.game_bind_prompt_btn);

        closeBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_bind_prompt_close:/// 关闭绑定手机弹框
                GameActionController.getInstance().reportClose(getActivity(), "12");
                getActivity().finish();
                break;
            case R.id.game_bind_prompt_btn:///跳转到绑定页面，点击绑定按钮
                GameActionController.getInstance().reportPayOrder(getActivity(), "12");
                toBindFragment();
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void toBindFragment() {
        GameBindFragment gameBindFragment = new GameBindFragment();
        Bundle bundle = new Bundle();
        // The new page receives full width and height ratios of 1.0, the title "绑定手机" and an
        // isShowTile flag of false.
        bundle.putBoolean("isShowTile", false);
        bundle.putFloat("width_ratio", 1.0f);
        bundle.putFloat("height_ratio", 1.0f);
        bundle.putString("title", "绑定手机");
        MimeLinPagerSkipController.startSubFragment(getActivity(),gameBindFragment,bundle);
    }

}
