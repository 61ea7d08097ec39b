/*
 * Binds a phone number to the logged-in account through an IBindView. bindOK checks that the phone
 * and code fields are filled, then calls requestBind. requestBind shows a blocking progress dialog
 * and calls UserController.directBindPhone; on success it stores the phone on the user, sets
 * SdkConfig.isBound and finishes the activity. requestCode builds and signs an SMS-code request to
 * the passport host and starts the view's MyCount on success. getDefaultAreaName and
 * getDefaultAreaCode map the device locale's country to a region label and a dialing code.
 */
package com.branefen.tw.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.branefen.tw.widget.ProgressDialog;
import com.iqiyi.gamesdk.listener.UserControllerListener;
import com.iqiyi.gamesdk.callback.Listener;
import com.iqiyi.gamesdk.retrofit.BaseSubscriber;
import com.iqiyi.gamesdk.retrofit.ExceptionHandle;
import com.iqiyi.gamesdk.retrofit.RetrofitClient;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.DialogUtils;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.qiyi.qidun.Qidun;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MimeLinSliderBindPresenter {

    private ProgressDialog prgdialog;
    private IPPSGameUserInfoView.IBindView iBindView;

    /**
     * Leaves iBindView null, so such an instance can only use the two locale lookups; every other
     * method dereferences the view.
     */
    public MimeLinSliderBindPresenter() {
    }

    public MimeLinSliderBindPresenter(IPPSGameUserInfoView.IBindView iBindView) {
        this.iBindView = iBindView;
    }

    /**
     * Only triggers UserInfo.buildSignedParams for the bind context; neither callback touches the
     * view.
     */
    public void getIdentifyCode() {
        UserInfo.getInstance().buildSignedParams(iBindView.getBindContext(), new Listener<String>() {
            @Override
            public void onSuccess(String verifyImgBase64) {
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 获取短信验证码
     */
    private void requestCode(String identifyCode, String area_code) {
        String phoneNumStr = iBindView.getPhoneNumTF().getText().toString();
        if (phoneNumStr != null) {
            // The dialog cannot be cancelled by back or an outside touch, so it stays until a
            // response callback dismisses the one held in the field.
            prgdialog = ProgressDialog.createDialog(iBindView.getBindContext(), R.layout.mimelin_loading_progress);
            prgdialog.setCancelable(false);
            prgdialog.setCanceledOnTouchOutside(false);
            prgdialog.setMessage(iBindView.getBindContext().getResources().getString(R.string.slidebar_request_bind_tip2));
            prgdialog.show();
            Map<String, String> map = new HashMap<String, String>();
            // The phone number goes into the map only in its PsdkEncrypt form.
            String cellphoneNumber = PsdkEncrypt.encrypt(phoneNumStr);
            map.put("requestType", "3");
            map.put("cellphoneNumber", cellphoneNumber);
            map.put("serviceId", "1");
            map.put("agenttype", SdkConfig.AGENT_TYPE);
            map.put("QC005", UserInfo.requestNonce);
            map.put("ptid", SdkConfig.platformId);
            map.put("area_code", area_code);
            //如果需要验证图形验证码，把图形验证码填入
            map.put("vcode", identifyCode);

            // The signature covers every entry added so far. qd_sc is derived from it by Qidun and
            // added afterwards, so it is not part of the signed string; any new parameter must be
            // put before this step to be signed.
            String original_qd_sc = MD5.getSignString(map);
            Qidun qidun = new Qidun();
            String qd_sc = qidun.qdc(iBindView.getBindContext().getApplicationContext(), original_qd_sc, "gamesdk");
            map.put("qd_sc", qd_sc);

            RetrofitClient.getInstance(SdkConfig.PASSPORT_HOST).createBaseApi().get(SdkConfig.smsCodePath, map, new BaseSubscriber<JSONObject>() {

                @Override
                public void onError(ExceptionHandle.ResponeThrowable e) {
                    prgdialog.dismiss();
                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    prgdialog.dismiss();
                    try {
                        // A00000 starts the view's MyCount. Any other code first re-runs
                        // getIdentifyCode; then P00404 shows the already-bound message and other
                        // codes show the server's msg. A missing code or msg key throws
                        // JSONException, which is only printed.
                        String code = jsonObject.getString("code");
                        if ("A00000".equals(code)) {
                            iBindView.getMyCount().start();
                        } else {
                            getIdentifyCode();
                            if (code.equals("P00404")) {
                                DialogUtils.showToast(iBindView.getBindContext(), R.string.phone_has_already_bind);
                            } else {
                                if (iBindView.getBindContext() != null) {
                                    Toast.makeText(iBindView.getBindContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(iBindView.getBindContext(), iBindView.getBindContext().getResources().getString(R.string.slidebar_request_bind_tip1), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 绑定手机号
     *
     * @param phone
     * @param code
     */
    private void requestBind(String phone, final String code, final String area_code) {
        // Same non-cancellable dialog as requestCode, replacing the one the field held before.
        prgdialog = ProgressDialog.createDialog(iBindView.getBindContext(), R.layout.mimelin_loading_progress);
        prgdialog.setCancelable(false);
        prgdialog.setCanceledOnTouchOutside(false);
        prgdialog.setMessage(iBindView.getBindContext().getResources().getString(R.string.asking));
        prgdialog.show();
        // Passes the current user's auth cookie taken from UserController along with the phone and
        // code.
        UserController.getInstance().directBindPhone(iBindView.getBindContext(), phone,
                UserController.getInstance().getUser().getAuthCookie(), code, new UserControllerListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        prgdialog.dismiss();
                        // The phone stored on the user is re-read from the field when the callback
                        // runs, not taken from the phone argument.
                        String phoneNumStr = iBindView.getPhoneNumTF().getText().toString();
                        UserController.getInstance().getUser().setPhone(phoneNumStr);
                        DialogUtils.showToast(iBindView.getBindContext(), R.string.slidebar_request_bind_tip4);
                        SdkConfig.isBound = true;
                        // The activity closes only on success; after a failure the screen stays
                        // open for another try.
                        iBindView.getBindContext().finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        prgdialog.dismiss();
                        DialogUtils.showToast(iBindView.getBindContext(), R.string.bind_phone_fail);
                    }
                });
    }

    /**
     * Only makes the code field editable by focus and touch; no request is sent here.
     */
    public void getBindCode(String area_code) {
        iBindView.getCodeTF().setFocusable(true);
        iBindView.getCodeTF().setFocusableInTouchMode(true);
    }

    /**
     * The phone is checked first, so with both fields empty only the missing-phone tip appears.
     */
    public void bindOK(String area_code) {
        String phone = iBindView.getPhoneNumTF().getText().toString();
        String code = iBindView.getCodeTF().getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            if (!StringUtils2.isEmpty(code)) {
                requestBind(phone, code, area_code);
            } else {
                Toast.makeText(iBindView.getBindContext(), iBindView.getBindContext().getResources().getString(R.string.slidebar_request_bind_tip3), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(iBindView.getBindContext(), iBindView.getBindContext().getResources().getString(R.string.slidebar_request_bind_tip1), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * CN, TW, HK, MO, SG, MY and TH each have their own label; any other country, e.g. US, falls
     * back to the Taiwan label, matching getDefaultAreaCode.
     */
    public String getDefaultAreaName(Context context) {
        String area = Locale.getDefault().getCountry();
        return area.equals("CN") ? context.getString(R.string.mainland) :
                area.equals("TW") ? context.getString(R.string.taiwan) :
                        area.equals("HK") ? context.getString(R.string.hongkong) :
                                area.equals("MO") ? context.getString(R.string.macao) :
                                        area.equals("SG") ? context.getString(R.string.singapore) :
                                                area.equals("MY") ? context.getString(R.string.malaysia) :
                                                        area.equals("TH") ? context.getString(R.string.thailand) : context.getString(R.string.taiwan);

    }

    /**
     * Uses the same country list as getDefaultAreaName and returns the code without a plus sign.
     * E.g. MY gives "60", and an unlisted country such as US gives "886".
     */
    public String getDefaultAreaCode() {

        String area = Locale.getDefault().getCountry();
        return area.equals("CN") ? "86" :
                area.equals("TW") ? "886" :
                        area.equals("HK") ? "852" :
                                area.equals("MO") ? "853" :
                                        area.equals("SG") ? "65" :
                                                area.equals("MY") ? "60" :
                                                        area.equals("TH") ? "66" : "886";

    }
}
