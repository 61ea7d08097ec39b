/*
 * Runs phone verification leading to the password-change fragment. The steps are: load a captcha
 * image, request an SMS code for the typed phone number using the captcha text, then exchange the
 * SMS code for a token. sendVerifyCode leads to requestSmsCode, and submitVerifyCode leads to
 * bindPhone. Both requests show a non-cancelable PPSProgressDialog stored in one shared field,
 * which their callbacks dismiss. When the server reports the captcha error code, loadCaptcha runs
 * again to fetch a new image.
 */
package com.mimelin.sdk.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.iqiyi.gamesdk.callback.Callback;
import com.iqiyi.gamesdk.callback.Listener;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.activity.widget.PPSProgressDialog;

public class ModifyVerifyPhonePresenter {

    private ModifyVerifyPhoneView view;
    private PPSProgressDialog progressDialog;

    public ModifyVerifyPhonePresenter(ModifyVerifyPhoneView view){
        this.view = view;
    }

    /**
     * 发送验证码
     */
    public void sendVerifyCode(){
        // This check uses the phone from the user session, while requestSmsCode checks and sends
        // the number typed into the phone field.
        String phoneNum = AccountManager.getInstance().getUserSession().getPhone();
        //判断电话号码格式是否正确
        if (!StringUtils2.isPhoneNumber(phoneNum)) {
            Toast.makeText(view.getModifyVerifyPhoneContext(), view.getModifyVerifyPhoneContext().getResources().getString(R.string.slidebar_request_bind_tip1), Toast.LENGTH_SHORT).show();;
            return;
        } else {
            // The code field becomes editable once the session phone passes, even if the captcha
            // check below then stops the request.
            view.getCodeTF().setFocusable(true);
            view.getCodeTF().setFocusableInTouchMode(true);
            String strCapcha = view.getModifyPwdIdentifyEditText().getText().toString().trim();
            if (TextUtils.isEmpty(strCapcha)) {
                Toast.makeText(view.getModifyVerifyPhoneContext(), view.getModifyVerifyPhoneContext().getResources().getString(R.string.slidebar_request_bind_tip7), Toast.LENGTH_SHORT).show();;
                return;
            }
            requestSmsCode(strCapcha);
        }
    }

    /**
     * 提交验证码
     */
    public void submitVerifyCode(){
        // The typed phone number is validated first; the code is only checked for emptiness before
        // being sent.
        String phoneNum = view.getPhoneNumTF().getText().toString();
        String code = view.getCodeTF().getText().toString();
        if (StringUtils2.isPhoneNumber(phoneNum)) {
            if (StringUtils2.isEmpty(code)){
                Toast.makeText(view.getModifyVerifyPhoneContext(),R.string.slidebar_request_bind_tip3, Toast.LENGTH_SHORT).show();
            } else {
                bindPhone(phoneNum, code);
            }
        } else {
            Toast.makeText(view.getModifyVerifyPhoneContext(), R.string.slidebar_request_bind_tip1, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载验证码
     */
    public void loadCaptcha() {
        // buildSignedParams returns a URL string that is loaded into the captcha image view.
        // Errors are ignored, which leaves the current image in place.
        UserInfo.getInstance().buildSignedParams(view.getModifyVerifyPhoneContext(), new Listener() {
            @Override
            public void onSuccess(Object url) {
                showCaptcha((String) url);
            }

            @Override
            public void onError(String errorMsg) {

            }

            public void showCaptcha(String url) {
                // Does nothing if the image view is missing or no URL was produced.
                if (view.getModifyPwdIdentifyImg() == null || url == null) {
                    return;
                }
                view.getModifyPwdIdentifyImg().loadUrl(url);
            }
        });
    }

    private void bindPhone(final String phone, String code) {
        progressDialog = PPSProgressDialog.createDialog(view.getModifyVerifyPhoneContext(),R.layout.sliderbar_mimelin_progress_dialog);
        // The dialog cannot be cancelled, so the user waits until one of the callbacks dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(view.getModifyVerifyPhoneContext().getString(R.string.asking));
        progressDialog.show();
        String authCookie = AccountManager.getInstance().getUserSession().getAuthCookie();
        AccountManager.getInstance().requestToken(code, authCookie, phone, new Callback<String>() {
            @Override
            public void onSuccess(String token) {
                handleToken(token);
            }

            public void handleToken(String token) {
                progressDialog.dismiss();
                // An empty token only closes the dialog. A non-empty one is put in a bundle under
                // "token" for the password-change fragment, and then the hosting context is
                // finished.
                if (!StringUtils2.isEmpty(token)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("token", token);
                    SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_MODIFY_PWD, bundle);
                    view.getModifyVerifyPhoneContext().finish();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                progressDialog.dismiss();
                Toast.makeText(view.getModifyVerifyPhoneContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestSmsCode(String authcode) {
        // Concatenating with "" turns the field's text into a String.
        final String phone = "" + view.getPhoneNumTF().getText();
        if (phone == null || !StringUtils2.isPhoneNumber(phone)) {
            Toast.makeText(view.getModifyVerifyPhoneContext(), R.string.slidebar_request_bind_tip1, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = PPSProgressDialog.createDialog(view.getModifyVerifyPhoneContext(),R.layout.sliderbar_mimelin_progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(view.getModifyVerifyPhoneContext().getString(R.string.slidebar_request_bind_tip2));
        progressDialog.show();
        // The session auth cookie is sent as the verification ticket, together with the captcha
        // text.
        String verifyTicket = AccountManager.getInstance().getUserSession().getAuthCookie();
        AccountManager.getInstance().submitVerification(view.getModifyVerifyPhoneContext(), phone, verifyTicket, authcode, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                progressDialog.dismiss();
                // On success the view's countdown is started.
                view.getMyCount().start();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressDialog.dismiss();
                // An empty message gives a generic failure toast. The exact code P00107 shows a
                // captcha-error toast and reloads the captcha. Any other message is shown as it
                // is.
                if(TextUtils.isEmpty(errorMsg)) {
                    Toast.makeText(view.getModifyVerifyPhoneContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
                }else if(errorMsg.equals("P00107")) {
                    Toast.makeText(view.getModifyVerifyPhoneContext(), "图文验证码错误", Toast.LENGTH_SHORT).show();
                    loadCaptcha();
                }else {
                    Toast.makeText(view.getModifyVerifyPhoneContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
