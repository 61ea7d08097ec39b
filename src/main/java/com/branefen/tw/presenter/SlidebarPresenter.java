/*
 * Fills the slide-bar user center with the current user's icon, account id and contact text in one
 * call to loadData. The contact line prefers the phone number, masked when it is a valid number,
 * then the email, then the user name. The bind-phone button shows only when no phone is stored.
 */
package com.branefen.tw.presenter;

import android.text.TextUtils;
import android.view.View;

import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.user.UserModel;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.library.model.SlidebarGlobleData;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.BitMapManager;
import com.mimelin.sdk.activity.widget.GeneraryUsing;

public class SlidebarPresenter {

    private ISlidebarView.ISlidebarUserCenterView iSlidebarUserCenterView;

    public SlidebarPresenter(ISlidebarView.ISlidebarUserCenterView iSlidebarUserCenterView) {
        this.iSlidebarUserCenterView = iSlidebarUserCenterView;
    }


    public void loadData() {
        try {
            final UserModel mUser = UserController.getInstance().getUser();

            final String iconUrl = mUser.getIcon();
            // The URL reaches the loader only as the icon view's tag, since the call passes just
            // the view and a fallback drawable. An empty URL skips loading.
            iSlidebarUserCenterView.getUserIcon().setTag(iconUrl);
            if (!TextUtils.isEmpty(iconUrl))
                BitMapManager.getInstance(iSlidebarUserCenterView.getUserCenterContext()).loadImageForCat(iSlidebarUserCenterView.getUserIcon(), R.drawable.iqiyi_game_default_user_icon);

            String accountStr = mUser.getUserId();
            iSlidebarUserCenterView.getAccountText().setText(accountStr);

            //! 手机号
            String phoneStr = mUser.getPhone();
            if (StringUtils2.isEmpty(phoneStr)) {
                String mailStr = mUser.getEmail();
                if (StringUtils2.isEmpty(mailStr)) {
                    iSlidebarUserCenterView.getPhoneText().setText(mUser.getUserName());
                } else {
                    iSlidebarUserCenterView.getPhoneText().setText(mailStr);
                }
                // With no phone, the bottom line says the phone is unbound and the contact text is
                // capped to a fixed width.
                iSlidebarUserCenterView.getBottomPhone().setText("未綁定手機");
                iSlidebarUserCenterView.getBindPhoneBtn().setVisibility(View.VISIBLE);
                iSlidebarUserCenterView.getPhoneText().setMaxWidth(iSlidebarUserCenterView.getUserCenterContext().getResources().getDimensionPixelSize(R.dimen.dimen_110_dip));
            } else {
                iSlidebarUserCenterView.getBindPhoneBtn().setVisibility(View.GONE);
                try {
                    // Masking keeps the first three characters and everything from index 7, e.g.
                    // "13812345678" becomes "138****5678". A string shorter than 7 characters
                    // throws, which is caught below and leaves both texts unset.
                    if (StringUtils2.isPhoneNumber(phoneStr)) {
                        iSlidebarUserCenterView.getPhoneText().setText(phoneStr.substring(0, 3) + "****" + phoneStr.substring(7, phoneStr.length()));
                        iSlidebarUserCenterView.getBottomPhone().setText(phoneStr.substring(0, 3) + "****" + phoneStr.substring(7, phoneStr.length()));
                    } else {
                        iSlidebarUserCenterView.getPhoneText().setText(phoneStr);
                        iSlidebarUserCenterView.getBottomPhone().setText(phoneStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (SlidebarGlobleData.integralModel != null && !GeneraryUsing.isNetworkAvailable(iSlidebarUserCenterView.getUserCenterContext())) {
            }
        } catch (Exception e) {
            // Any failure here, such as having no current user, is only logged and leaves the view
            // partly filled.
            e.printStackTrace();
        }
    }

}
