/*
 * Real-name verification page, with an edit form for name and ID number and a save button, a
 * layout that shows the name and number, and a button that goes back to the home fragment. Widgets
 * are looked up while the view is created, and onActivityCreated stores the current session user
 * and asks the presenter to check the real-name status. The presenter does this through the
 * getters, so both the widgets and the user must be set before the check. Save submits the
 * identity through the presenter, and exceptions from the status check are only logged.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.sdk.R;
import com.mimelin.sdk.presenter.IdentifyView;
import com.mimelin.sdk.presenter.IdentityVerifyPresenter;

public class MimeLinSliderIdentityFragment extends BaseFragment implements View.OnClickListener, IdentifyView {

    LinearLayout nameEditLayout;

    EditText nameEdit;

    EditText numberEdit;

    Button saveBtn;

    ImageView customBtn;

    RelativeLayout nameLayout;

    TextView name;

    TextView number;

    View mView;

    /**
     * Taken from the account session in onActivityCreated, so getUser returns null before then and
     * whatever the session holds afterwards.
     */
    UserInfo user;

    private IdentityVerifyPresenter identifyPresenter = new IdentityVerifyPresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.sliderbar_mimelin_fragment_identity, container, false);

        // Unlike the other forms, the widgets are looked up here, so they are already set when
        // onActivityCreated starts the status check.
        initView();


        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //判断是否已经进行过实名认证
        user = AccountManager.getInstance().getUserSession();

        try {
            // Runs after user is set, because the presenter reads it through getUser. Any
            // exception is logged and the page stays as inflated.
            identifyPresenter.checkRealNameStatus();
        } catch (Exception e) {
            GameLog.log_e(e.toString());
        }

    }

    private void initView() {
        nameEditLayout = (LinearLayout) mView.findViewById(R.id.identity_edit_layout);
        nameEdit = (EditText) mView.findViewById(R.id.identity_name_edit);
        numberEdit = (EditText) mView.findViewById(R.id.identity_no_edit);
        saveBtn = (Button) mView.findViewById(R.id.slidebar_user_center_save);
        customBtn = (ImageView) mView.findViewById(R.id.slidebar_user_center_custom);
        nameLayout = (RelativeLayout) mView.findViewById(R.id.identity_layout);
        name = (TextView) mView.findViewById(R.id.identity_name);
        number = (TextView) mView.findViewById(R.id.identity_no);

        saveBtn.setOnClickListener(this);
        customBtn.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // The custom button asks the presenter to show the home fragment, and save asks it to
        // submit the typed name and number. Neither call is wrapped in a try here.
        switch (view.getId()) {
            case R.id.slidebar_user_center_custom:
                identifyPresenter.showHomeFragment();
                break;
            case R.id.slidebar_user_center_save:
                identifyPresenter.submitIdentity();
                break;
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public Activity getIdentifyContext() {
        return getActivity();
    }

    @Override
    public UserInfo getUser() {
        return user;
    }

    @Override
    public LinearLayout getNameEditLayout() {
        return nameEditLayout;
    }

    @Override
    public EditText getNameEdit() {
        return nameEdit;
    }

    @Override
    public EditText getNumberEdit() {
        return numberEdit;
    }

    public Button getSaveBtn() {
        return saveBtn;
    }

    public ImageView getCustomBtn() {
        return customBtn;
    }

    @Override
    public RelativeLayout getNameLayout() {
        return nameLayout;
    }

    @Override
    public TextView getName() {
        return name;
    }

    @Override
    public TextView getNumber() {
        return number;
    }

    @Override
    public void showToastMsg(String info) {
        showToast(info);
    }
}
