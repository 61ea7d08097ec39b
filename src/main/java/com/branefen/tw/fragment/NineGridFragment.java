/*
 * Shows the user-center hub: account name, phone, avatar, and entry tiles for gifts, messages,
 * fans board and user center. The presenter fills in the data and opens the target screens, each
 * picked by a numeric index. While the view exists the fragment is registered with the red-point
 * controller, and each notification refreshes the gift and message badges on the UI thread.
 */
package com.branefen.tw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branefen.tw.controller.GameController;
import com.branefen.tw.presenter.INineGridView;
import com.branefen.tw.presenter.NineGridPresenter;
import com.branefen.tw.widget.RoundImageView;
import com.iqiyi.gamesdk.controller.SlidebarRedPointController;
import com.iqiyi.gamesdk.listener.RedPointListener;
import com.mimelin.sdk.R;

public class NineGridFragment extends BaseFragment implements
                                                   View.OnClickListener, RedPointListener,INineGridView {

  NineGridPresenter presenter = new NineGridPresenter(this);

  /**
   * getInstance creates one fragment on first call and returns that same object on every later
   * call.
   */
  private static NineGridFragment instance = null;

  ImageView mGiftIcon;
  ImageView mMsgIcon;
  ImageView mCloseIcon;
  RoundImageView mUserIcon;
  TextView mUserName;
  TextView mPhone;
  LinearLayout mGiftLayout;
  LinearLayout mMessageBox;
  LinearLayout user_center;
  LinearLayout mFansLayout;
  View mView;

  public static NineGridFragment getInstance() {
    if (instance == null) {
      instance = new NineGridFragment();
    }
    return instance;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.nine_grid_fragment, container, false);
    return mView;
  }

  /**
   * The red-point listener is added here and removed in onDestroyView, so notifications only
   * arrive while the views are bound.
   */
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    initViews(view);
    initData();
    SlidebarRedPointController.getInstance().addListener(this);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    SlidebarRedPointController.getInstance().removeListener(this);
  }

  private void initViews(View view) {
    mUserName = (TextView) view.findViewById(R.id.nine_grid_account);
    mPhone = (TextView) view.findViewById(R.id.nine_grid_phone);
    mUserIcon = (RoundImageView) view.findViewById(R.id.nine_grid_user_icon);
    mGiftLayout = (LinearLayout) view.findViewById(R.id.nine_grid_gift_layout);
    mMessageBox = (LinearLayout) view.findViewById(R.id.nine_grid_msg_layout);
    mFansLayout = (LinearLayout) view.findViewById(R.id.nine_grid_fans_layout);
    user_center = (LinearLayout) view.findViewById(R.id.user_center);
    mGiftIcon = (ImageView) view.findViewById(R.id.nine_grid_gift_icon);
    mMsgIcon = (ImageView) view.findViewById(R.id.nine_grid_msg_icon);
    mCloseIcon = (ImageView) view.findViewById(R.id.slidebar_nine_grid_setting_icon);

    mGiftLayout.setOnClickListener(this);
    mMessageBox.setOnClickListener(this);
    mFansLayout.setOnClickListener(this);
    user_center.setOnClickListener(this);
    mCloseIcon.setOnClickListener(this);
  }

  /**
   * After filling the header, it refreshes the badges, then asks the controller to notify all
   * listeners with type 0, which includes this fragment.
   */
  private void initData() {
    presenter.setAccount(mUserName);
    presenter.setPhone(getActivity(), mPhone);
    presenter.setUserIcon(getActivity(), mUserIcon);
    updateAdapter();
    SlidebarRedPointController.getInstance().noticeAllListener(0);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.slidebar_nine_grid_setting_icon:
        presenter.dismiss(getActivity());
        break;
      case R.id.user_center:
        presenter.startSlidebarFragment(getActivity(),3);
        break;
      case R.id.nine_grid_gift_layout:
        presenter.startSlidebarFragment(getActivity(),2);
        break;
      case R.id.nine_grid_msg_layout:
        presenter.startSlidebarFragment(getActivity(),11);
        break;
      case R.id.nine_grid_fans_layout:
        // When no fans-board URL is set, a toast is shown instead of opening the page.
        if (TextUtils.isEmpty(GameController.getInstance().fansBBSUrl)){
          Toast.makeText(getActivity(),getString(R.string.fansBBS_close),Toast.LENGTH_SHORT).show();
        }else {
          presenter.startSlidebarFragment(getActivity(),16);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Notifications may come from any thread, so the badge refresh is posted to the activity's UI
   * thread.
   */
  @Override public void onListener(int msgType) {
    getActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        updateAdapter();
      }
    });
  }

  @Override public void updateAdapter() {
    // Skips the refresh until initViews has bound both badge icons.
    if (mGiftIcon != null && mMsgIcon != null) {
      presenter.updateRedPointIcon(getActivity(), mGiftIcon, mMsgIcon);
    }
  }

}
