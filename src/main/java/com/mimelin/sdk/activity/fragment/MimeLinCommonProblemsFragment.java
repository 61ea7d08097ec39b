/*
 * Shows a list of common problems inside a loading view, leaving the loading and the filling of
 * the list to a presenter that reads the fragment's widgets back through the getters. onCreateView
 * inflates the layout and finds the loading view. onActivityCreated then finds the list, creates
 * an empty item list, sets the list animation, binds the presenter's listeners and starts the
 * load. reload lets the loading view restart that same load.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.presenter.CommonProblemsPresenter;
import com.mimelin.sdk.presenter.CommonProblemsView;
import com.mimelin.sdk.utils.common.AnimationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MimeLinCommonProblemsFragment extends BaseFragment implements LoadingView.LoadingPagerListener, CommonProblemsView {

    private ListView lv;

    LoadingView tips;

    View view;
    private List<Map<String, String>> listItemState;

    /**
     * Built when the field is initialised, with this fragment as its view, so it exists before any
     * lifecycle method runs.
     */
    private CommonProblemsPresenter userInfoPresenter = new CommonProblemsPresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.sliderbar_mimelin_fragment_common_problems, null);
        tips = view.findViewById(R.id.loading_layout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv = view.findViewById(R.id.ListCommonProblems);
        // A new empty list is made each time onActivityCreated runs, and the presenter reaches it
        // only through getListItemState.
        listItemState = new ArrayList<>();

        // Any exception from the animation, the binding or the first load is only logged, and the
        // reload listener below is still set.
        try {
            //设置 ListView 动画
            lv.setLayoutAnimation(AnimationHelper.createLayoutAnimation(getContext()));
            userInfoPresenter.bindListeners();
            //加载常见问题列表
            userInfoPresenter.loadProblems();
        } catch (Exception e) {
            GameLog.log_e(e.toString());
        }

        //重新加载listener
        tips.setLoadingPagerListener(this);
    }

    /**
     * Called by the loading view through LoadingPagerListener, and runs the same load as the first
     * one.
     */
    @Override
    public void reload() {
        userInfoPresenter.loadProblems();
    }

    @Override
    public Activity getCommonProblemsContext() {
        return getActivity();
    }

    @Override
    public LoadingView getTips() {
        return tips;
    }

    @Override
    public ListView getLv() {
        return lv;
    }

    @Override
    public List<Map<String, String>> getListItemState() {
        return listItemState;
    }
}
