/*
 * Drives the real-name verification screen. It decides whether the editable form or the read-only
 * masked display is shown, validates the typed name and ID number, and submits them through
 * AccountManager. checkRealNameStatus hides both layouts and then reveals one from the check's
 * callback. A successful submitIdentity copies the submitted values into the view's user object
 * before showNameLayout reads them back. All view access goes through the IdentifyView given to
 * the constructor, and the progress dialog is kept in a field so the asynchronous callbacks can
 * dismiss it.
 */
package com.mimelin.sdk.presenter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.iqiyi.gamesdk.callback.Callback;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.utils.common.CommonUtils2;

import java.text.ParseException;

public class IdentityVerifyPresenter {

    private ProgressDialog progressDialog;
    private IdentifyView view;

    public IdentityVerifyPresenter(IdentifyView view){
        this.view = view;
    }

    /**
     * 检查实名认证状态
     */
    public void checkRealNameStatus(){
        // Both layouts stay hidden until the asynchronous check answers. If the check fails and no
        // cached name and ID exist, both remain hidden.
        view.getNameEditLayout().setVisibility(View.GONE);
        view.getNameLayout().setVisibility(View.GONE);
        AccountManager.getInstance().checkPhoneVerified(view.getIdentifyContext(), new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean involved) {
                // A true result opens the editable form; false shows the stored name and masked
                // ID.
                if (involved){
                    showNameEditLayout();
                }else{
                    showNameLayout();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                //SHOW CACHED NAME
                String name = view.getUser().getRealName();
                String number = view.getUser().getIdCard();
                // Falls back to the user's cached values: the read-only display is shown only when
                // both name and ID number are non-empty.
                if(!StringUtils2.isEmpty(name) && !StringUtils2.isEmpty(number)) {
                    showNameLayout();
                }
            }
        });
    }

    /**
     * 显示姓名编辑界面
     */
    private void showNameEditLayout(){
        view.getNameEditLayout().setVisibility(View.VISIBLE);
        view.getNameLayout().setVisibility(View.GONE);
    }

    /**
     * 显示名字界面
     */
    private void showNameLayout(){
        try {
            view.getNameEditLayout().setVisibility(View.GONE);
            view.getNameLayout().setVisibility(View.VISIBLE);
            view.getName().setText(view.getUser().getRealName());
            String number = view.getUser().getIdCard();
            // Masking keeps only the first and last characters, so the number must be non-empty;
            // an empty number leaves the number text as it was.
            if(!StringUtils2.isEmpty(number)) {
                String prefix = "";
                // Numbers longer than 16 characters get a wider mask. An 18-character number shows
                // its first character, then "***** **** **** ***", then its last character; a
                // 15-character one uses "*** **** **** ***" between them. The middle characters
                // are never displayed.
                if(number.length() > 16) {
                    prefix = number.substring(0,1)+"***** **** **** ***"+number.substring(number.length()-1,number.length());
                }else{
                    prefix = number.substring(0,1)+"*** **** **** ***"+number.substring(number.length()-1,number.length());
                }
                view.getNumber().setText(prefix);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 切换回主页
     */
    public void showHomeFragment(){
        // Returns to the fragment registered under KEY_CUSTOM, passing no arguments.
        SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_CUSTOM, null);
    }

    /**
     * 提交实名认证
     */
    public void submitIdentity(){
        // Returns early when CommonUtils2.isFastClick reports a rapid repeat tap.
        if(CommonUtils2.isFastClick()){
            return;
        }
        final String name = view.getNameEdit().getText().toString();
        final String idNumber = view.getNumberEdit().getText().toString();
        // Validation stops at the first failing check and shows that check's message: name first,
        // then an empty ID number, then the ID format.
        if (StringUtils2.isEmpty(name) || !StringUtils2.isValidName(name)) {
            view.showToastMsg(view.getIdentifyContext().getString(R.string.slidebar_user_center_real_name));
            return;
        }
        try {
            if (StringUtils2.isEmpty(idNumber)){
                view.showToastMsg(view.getIdentifyContext().getString(R.string.slidebar_user_center_id_no));
                return;
            }
            if (!StringUtils2.isValidIdNumber(idNumber)) {
                view.showToastMsg(view.getIdentifyContext().getString(R.string.slidebar_user_center_id_no_right));
                return;
            }
        }catch (ParseException e){
            e.printStackTrace();
        }

        progressDialog = new ProgressDialog(view.getIdentifyContext(),R.style.WhiteBGDialogTheme);
        if (progressDialog != null) {
            // Back can cancel the dialog but a touch outside cannot. Cancelling does not stop the
            // request, and the callbacks close the dialog through dismissDialog.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(view.getIdentifyContext().getResources().getString(R.string.slidebar_user_center_id_verify));
            progressDialog.show();
        }
        AccountManager.getInstance().verifyIdCard(view.getIdentifyContext(), name, idNumber, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                dismissDialog(progressDialog);
                // The user object is updated before showNameLayout, which reads the name and ID
                // from it, so the display shows the values just verified.
                view.getUser().setRealName(name);
                view.getUser().setIdCard(idNumber);
                showNameLayout();
                view.showToastMsg("身份信息认证成功!");
            }

            @Override
            public void onFailure(String error) {
                dismissDialog(progressDialog);
                view.showToastMsg("身份信息认证失败! " + error);
            }
        });
    }

    /**
     * Dismisses only a non-null dialog that is still showing, so calling it after the user
     * cancelled is harmless. Any exception from dismiss is printed instead of thrown.
     */
    private void dismissDialog(Dialog dialog){
        try {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
