/*
 * Lets the user bind a phone number to the logged-in account by picking an area, requesting an SMS
 * code, entering it (plus a new password for some account types) and submitting. One TextWatcher
 * on all three inputs re-reads every field after each edit, enabling the code button once a phone
 * is typed and the bind button once all required fields are filled. getPhoneCode and bindAction
 * call UserController asynchronously and branch on the "code" string in the reply. A
 * second-verification reply hides this fragment under GameSecurityCodeFragment, and its
 * VerifyListener callbacks show this fragment again. areaCode and isShowPwd are set up in initView
 * and read by every request and validation path.
 */
package com.branefen.tw.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branefen.tw.model.AreaBean;
import com.branefen.tw.presenter.MimeLinSliderBindPresenter;
import com.branefen.tw.widget.CountDownButton;
import com.branefen.tw.widget.EditTextWithClear;
import com.branefen.tw.widget.GeneralPopupWindow;
import com.branefen.tw.widget.ProgressDialog;
import com.branefen.tw.widget.ToastSuccess;
import com.iqiyi.gamesdk.listener.GameHttpListener;
import com.iqiyi.gamesdk.retrofit.ExceptionHandle;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.user.UserModel;
import com.iqiyi.gamesdk.user.acount.AccountManager;
import com.iqiyi.gamesdk.user.acount.AccountModel;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.ui.UICommonUtil;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.utils.config.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机页面
 */
public class GameBindFragment extends BaseFragment implements View.OnClickListener
                                                    , TextWatcher
                                                    , TextView.OnEditorActionListener
                                                    , GameSecurityCodeFragment.VerifyListener
                                                    , GeneralPopupWindow.SelectedCallBack
                                                    , PopupWindow.OnDismissListener{

    /**
     * Used only in initView, to supply the default area name and the default areaCode.
     */
    private MimeLinSliderBindPresenter bindPresenter = new MimeLinSliderBindPresenter();
    private RelativeLayout accountLayout;
    private RelativeLayout areaLayout;
    private TextView areaTv;
    private ImageView areaDown;
    private ImageView closeImage;//关闭绑定界面
    private View mView;
    private RelativeLayout bindLayout;
    private EditTextWithClear phoneEt;
    private View phoneLine;
    private TextView phoneTip;//提示输入手机号文字
    private EditTextWithClear pwdEt;
    private View pwdLine;
    private TextView pwdTip;//提示输入密码文字
    private CountDownButton codeBtn;
    private ImageView codeButtonLoading;
    private EditTextWithClear codeEt;
    private View codeLine;
    private TextView codeTip;//提示输入验证码文字
    private LinearLayout errorLayout;
    private TextView errorText;
    /**
     * A new transaction is begun for each hide or show and committed straight away, so this field
     * only holds the latest one.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private RelativeLayout pwdLayout;
    private Button bindBtn;
    /**
     * Set only by isShowPwdLayout during initView. When true, the password is required by
     * afterTextChanged and onEditorAction and is sent by bindAction. When false, an empty password
     * is sent and codeEt's IME action submits.
     */
    private boolean isShowPwd;
    /**
     * Sent with both the code request and the bind request. It starts as the presenter's default
     * and is replaced in onSelectArea.
     */
    private String areaCode;
    private View popLine;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity's manager rather than a child manager, so toSecurityFragment and the
        // VerifyListener callbacks hide, add and show fragments in the activity's own container
        // and back stack.
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.game_bind_view,container,false);
        // initView must run before clickEvent, because clickEvent registers listeners on the views
        // that initView looks up.
        initView();
        clickEvent();
        return mView;
    }
    private void initView() {
        accountLayout = (RelativeLayout) mView.findViewById(R.id.game_bind_phone_layout);
        areaLayout = (RelativeLayout) mView.findViewById(R.id.game_login_area_layout);
        areaTv = (TextView) mView.findViewById(R.id.game_login_area_name);
        areaDown = (ImageView) mView.findViewById(R.id.game_login_area_icon);

        bindLayout = (RelativeLayout) mView.findViewById(R.id.game_bind_view);
        closeImage = (ImageView) mView.findViewById(R.id.game_bind_close);
        phoneTip = (TextView) mView.findViewById(R.id.game_bind_phone_tip);
        phoneEt = (EditTextWithClear) mView.findViewById(R.id.game_bind_phone_edit_text);
        // The phone field uses DONE, not GO, and is not given this fragment as its editor
        // listener, so its IME action never submits.
        phoneEt.setImeOptions(EditorInfo.IME_ACTION_DONE| EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        phoneLine = mView.findViewById(R.id.game_bind_phone_line);
        codeTip = (TextView) mView.findViewById(R.id.game_bind_code_tip);
        codeEt = (EditTextWithClear) mView.findViewById(R.id.game_bind_code_edit_text);
        codeLine = mView.findViewById(R.id.game_bind_code_line);
        pwdTip = (TextView) mView.findViewById(R.id.game_bind_pwd_tip);
        pwdEt = (EditTextWithClear) mView.findViewById(R.id.game_bind_pwd_edit_text);
        pwdEt.setImeOptions(EditorInfo.IME_ACTION_GO| EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        pwdEt.setHint(getString(R.string.game_bind_new_pwd_hint));
        pwdLine = mView.findViewById(R.id.game_bind_pwd_line);
        codeBtn = (CountDownButton) mView.findViewById(R.id.game_bind_code_btn);
        codeButtonLoading= (ImageView) mView.findViewById(R.id.game_bind_code_loading);
        // Both buttons start disabled; only afterTextChanged enables them, after the user has
        // typed something.
        codeBtn.setEnabled(false);
        errorLayout = (LinearLayout) mView.findViewById(R.id.game_bind_error_layout);
        errorText = (TextView) mView.findViewById(R.id.game_bind_error_msg);
        pwdLayout = (RelativeLayout) mView.findViewById(R.id.game_bind_pwd_layout);
        bindBtn = (Button) mView.findViewById(R.id.game_bind_ok_btn);
        bindBtn.setEnabled(false);
        // Besides returning the choice, isShowPwdLayout sets isShowPwd and, when there is no
        // password, wires codeEt's IME action; it must therefore run after codeEt is looked up.
        if (isShowPwdLayout()) {
            pwdLayout.setVisibility(View.VISIBLE);
        } else {
            pwdLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = bindLayout.getLayoutParams();
            // Without the password row the container is shrunk to a fixed 270dp, converted to
            // pixels for the current screen density.
            lp.height = GeneraryUsing.dip2px(getActivity(), 270);
            bindLayout.setLayoutParams(lp);
        }
        areaTv.setText(bindPresenter.getDefaultAreaName(getActivity()));
        areaCode = bindPresenter.getDefaultAreaCode();
        popLine = mView.findViewById(R.id.game_pop_line);
        phoneEt.setLineView(phoneLine);
        phoneEt.setTitleTextView(phoneTip);
        // Focusing any of the three fields hides a shown error message through hideErrorLayout.
        phoneEt.setOnFocusChangeListener(new EditTextWithClear.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    hideErrorLayout();
                }
            }
        });
        codeEt.setLineView(codeLine);
        codeEt.setTitleTextView(codeTip);
        codeEt.setOnFocusChangeListener(new EditTextWithClear.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    hideErrorLayout();
                }
            }
        });
        pwdEt.setLineView(pwdLine);
        pwdEt.setTitleTextView(pwdTip);
        pwdEt.setOnFocusChangeListener(new EditTextWithClear.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    hideErrorLayout();
                }
            }
        });
    }

    private void hideErrorLayout() {
        errorLayout.setVisibility(View.GONE);
        // Error branches hide phoneTip; this restores it only when the phone field has text or
        // focus, so an empty, unfocused field stays without its title.
        if(!TextUtils.isEmpty(phoneEt.getEditableText().toString()) || phoneEt.hasFocus()){
            phoneTip.setVisibility(View.VISIBLE);
        }
    }

    private void clickEvent() {
        areaLayout.setOnClickListener(this);
        pwdEt.setOnEditorActionListener(this);
        closeImage.setOnClickListener(this);
        // The same watcher is added to the phone, code and password fields. afterTextChanged
        // ignores which field changed and re-evaluates all of them.
        phoneEt.addTextChangedListener(this);
        codeBtn.setOnClickListener(this);
        codeEt.addTextChangedListener(this);
        pwdEt.addTextChangedListener(this);
        bindBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        codeBtn.endCountDown();
    }

    @Override
    public void onClick(View v) {
        // Every click first drops focus from all fields and closes the keyboard, including clicks
        // that finish the activity.
        phoneEt.clearFocus();
        codeEt.clearFocus();
        pwdEt.clearFocus();
        UICommonUtil.hideSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.game_bind_close:
                getActivity().finish();
                break;

            case R.id.game_login_area_layout:
                hideSoftInput();
                showPopupWindow();
                break;
            case R.id.game_bind_code_btn:
                // The only caller of getPhoneCode, and it always passes an empty vcode.
                getPhoneCode("");
                break;
            case R.id.game_bind_ok_btn:
                bindAction();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        //首先判断输入手机号，若为空，则获取验证码按钮不可点击
        //若不为空，则获取验证码按钮两色变化，同时可点击
        if (phoneEt.getEditableText() != null && phoneEt.getEditableText().toString().length() != 0) {
            codeBtn.setTextColor(getResources().getColor(R.color.bottom_bar_text_select));
            codeBtn.setEnabled(true);
        } else {
            codeBtn.setTextColor(getResources().getColor(R.color.game_black_38));
            codeBtn.setEnabled(false);
        }
        //如果以游客登录，则需要密码和手机同时判断
        if (TextUtils.isEmpty(phoneEt.getEditableText().toString()) || TextUtils.isEmpty(codeEt.getEditableText().toString())) {
            setBindEnableFalse();
        } else {//手机、验证码均有值
            if (isShowPwd) {//显示密码
                if (!TextUtils.isEmpty(pwdEt.getEditableText().toString())) {//密码输入框不为空，绑定按钮颜色为绿色
                    setBindEnableTrue();
                } else {
                    setBindEnableFalse();
                }
            } else {//不显示密码
                setBindEnableTrue();
            }
        }
    }

    private void setBindEnableTrue() {
        bindBtn.setEnabled(true);
        bindBtn.setTextColor(getResources().getColor(R.color.game_white));//字体颜色
        bindBtn.setBackgroundResource(R.drawable.game_corner_green_button);
    }

    private void setBindEnableFalse() {
        bindBtn.setEnabled(false);
        bindBtn.setTextColor(getResources().getColor(R.color.game_black_38));
        bindBtn.setBackgroundResource(R.color.game_button_gray);
    }

    private void getPhoneCode(String vcode) {
        // The button is hidden behind a spinner until stopAnimation runs at the start of each
        // callback, so a second request cannot be started while one is pending.
        codeBtn.setVisibility(View.GONE);
        codeButtonLoading.setVisibility(View.VISIBLE);
        beginAnimation();
        // Spaces are removed, so input typed as "138 0000 0000" is sent as "13800000000".
        final String phone = phoneEt.getEditableText().toString().replace(" ", "") ;
        String authcookie = UserController.getInstance().getUser().getAuthcookie();
        // The "3" argument is passed as it stands. The outcome arrives only through the listener
        // below.
        UserController.getInstance().getPhoneCode(getActivity(), "3", phone
                , authcookie,areaCode,vcode,new GameHttpListener<JSONObject>(){

                    @Override
                    public void onSuccess(final JSONObject jsonObject) {
                        stopAnimation();
                        try {
                          // If the reply has no "code", getString throws and the catch below shows
                          // the exception message as a toast.
                          String code = jsonObject.getString("code");//判断返回值
                            //获取验证码成功
                            if ("A00000".equals(code)) {
                                getPhoneCodeSuccess();
                            } else if ("P00402".equals(code)) {//手机号不合法
                                phoneTip.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                errorText.setText(getString(R.string.game_phone_error_msg));
                                // Every failure branch, including the catch and onFail, relabels
                                // the button with the pps_register_repeat text; the
                                // second-verification branch does not, because it hands off to
                                // another fragment.
                                codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
                            } else if ("P00107".equals(code)) {//二次验证
                                // When that fragment reports success, onSuccess here starts the
                                // countdown just as a direct success would.
                                toSecurityFragment(phone,areaCode);
                            } else if ("P00106".equals(code) || "P00404".equals(code)) {//手机号已被绑定
                                codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
                                com.mimelin.sdk.activity.widget.GeneraryUsing.showToast(getActivity(), getString(R.string.game_phone_already_used));
                            } else {
                                codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
                                com.mimelin.sdk.activity.widget.GeneraryUsing.showToast(getActivity(), jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
                            com.mimelin.sdk.activity.widget.GeneraryUsing.showToast(getActivity(), e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(ExceptionHandle.ResponeThrowable e) {
                        stopAnimation();
                        codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
                        com.mimelin.sdk.activity.widget.GeneraryUsing.showToast(getActivity(), e.message);
                    }
                });
    }

    private void getPhoneCodeSuccess() {
        errorLayout.setVisibility(View.GONE);
        phoneTip.setVisibility(View.VISIBLE);
        // The countdown is ended in onDestroy so it does not outlive the fragment.
        codeBtn.beginCountDown();
    }

    private void bindAction() {
        // Spaces are stripped and the value trimmed, as in getPhoneCode, so both requests send the
        // same number.
        final String cellphoneNumber = phoneEt.getEditableText().toString().replace(" ", "").trim();
        String authcookie = UserController.getInstance().getUser().getAuthcookie();
        String authCode = codeEt.getEditableText().toString().trim();
        // Stays empty when the password row is hidden; the server receives an empty password in
        // that case.
        String passwd = "";
        if (isShowPwd) {
            passwd = pwdEt.getEditableText().toString().trim();
        }
        final ProgressDialog prgdialog = ProgressDialog.createDialog(getActivity(), R.layout.mimelin_loading_progress);
        // The dialog cannot be cancelled, which blocks repeat submits until a callback dismisses
        // it.
        prgdialog.setCancelable(false);
        prgdialog.setCanceledOnTouchOutside(false);
        prgdialog.setMessage(getString(R.string.asking));
        prgdialog.show();
        UserController.getInstance().bindPhone(getActivity(), cellphoneNumber, areaCode,authcookie, authCode, passwd
                , new GameHttpListener<JSONObject>(){


                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        prgdialog.dismiss();
                        try {
                            String code = jsonObject.getString("code");
                            if ("A00000".equals(code)) {//绑定成功
                               JSONObject data =  jsonObject.getJSONObject("data");
                                // The phone is stored on the user before saveNewAuthcookie runs,
                                // because that method uses user.getPhone() as the saved account
                                // name.
                                UserController.getInstance().getUser().setPhone(cellphoneNumber);
                                ToastSuccess.makeText(getActivity(), getString(R.string.game_bind_successful), 1).show();
                                Config.BooleanPayBindSuccessful = true;//支付方面逻辑关系
                                // If "data" or its "authcookie" is missing, a JSONException jumps
                                // to the catch, which shows the bind-failure toast after the phone
                                // and success toast have already been set and the activity is not
                                // finished.
                                String authcookie = data.getString("authcookie");
                                if (!StringUtils2.isEmpty(authcookie)) {
                                    saveNewAuthcookie(authcookie);
                                }
                                getActivity().finish();
                            } else if ("P00402".equals(code)) {//手机号不合法
                                phoneTip.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                errorText.setText(getString(R.string.game_phone_error_msg));
                            } else if ("P00106".equals(code) || "P00404".equals(code)) {//手机号已被绑定
                                com.mimelin.sdk.activity.widget.GeneraryUsing.showToast(getActivity(), getString(R.string.game_phone_already_used));
                            } else if ("P00405".equals(code)) {//验证码错误或过期
                                // Clearing the code triggers afterTextChanged, which disables the
                                // bind button until a new code is typed.
                                codeEt.setText("");
                                com.mimelin.sdk.activity.widget.GeneraryUsing.showToast(getActivity(), getString(R.string.game_phone_code_expired));
                            } else {
                                com.mimelin.sdk.activity.widget.GeneraryUsing.showToast(getActivity(), jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            com.mimelin.sdk.activity.widget.GeneraryUsing.showToast(getActivity(), getString(R.string.bind_phone_fail));
                        }
                    }

                    @Override
                    public void onFail(ExceptionHandle.ResponeThrowable e) {
                        prgdialog.dismiss();
                        com.mimelin.sdk.activity.widget.GeneraryUsing.showToast(getActivity(), e.message);
                    }
                });
    }


    private void beginAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            codeButtonLoading.startAnimation(operatingAnim);
        }
    }
    private void stopAnimation(){
        // Reverses getPhoneCode's swap: the spinner stops and is hidden, and the code button shows
        // again.
        codeButtonLoading.clearAnimation();
        codeButtonLoading.setVisibility(View.GONE);
        codeBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 判断输入密码框是否显示
     * @return
     */
    private boolean isShowPwdLayout() {
        // accountType must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise.
        String accountType = UserController.getInstance().getUser().getAccountType();
        int type = Integer.valueOf(accountType);
        if (isShowPwd(type)) {
            isShowPwd = true;
            return true;
        } else {
            //没有密码框时，由验证码输入框触发绑定
            codeEt.setImeOptions(EditorInfo.IME_ACTION_GO| EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Without a password field, codeEt becomes the field whose GO action submits through
            // onEditorAction.
            codeEt.setOnEditorActionListener(this);
            isShowPwd = false;
            return false;
        }
    }

    private boolean isShowPwd(int type) {
        //游客登录显示密码框
        if (UserController.getInstance().isGuest() || (type >= 1 && type <= 9) || type == 28) {
            return true;
        }
        return false;
    }

    /**
     * 跳转到二次验证界面
     * @param phone
     */
    private void toSecurityFragment(String phone,String areaCode) {
        // The arguments carry the phone, the current authcookie, areaCode and a "from" value of
        // "1". Results return through setVerifyListener to onSuccess or onFail here.
        GameSecurityCodeFragment securityCodeFragment = new GameSecurityCodeFragment();
        securityCodeFragment.setVerifyListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("phone",phone);
        bundle.putString("authcookie",UserController.getInstance().getUser().getAuthcookie());
        bundle.putString("from","1");
        bundle.putString("areaCode",areaCode);
        securityCodeFragment.setArguments(bundle);
        transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(null);
        // This fragment is hidden rather than replaced, so its views and typed input survive.
        // addToBackStack lets Back undo the whole transaction.
        transaction.hide(this);
        // Requires the host activity's layout to contain the pps_fragment_bady container.
        transaction.add(R.id.pps_fragment_bady,securityCodeFragment);
        transaction.commit();
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Checks run in order: phone, then code, then password. For example, with the password
        // shown and left empty, focus just moves to pwdEt and nothing is sent.
        if (TextUtils.isEmpty(phoneEt.getEditableText().toString())) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(R.string.game_phone_error_msg);
            UICommonUtil.hideSoftKeyboard(getActivity());
        } else if (TextUtils.isEmpty(codeEt.getEditableText().toString())) {
            errorLayout.setVisibility(View.VISIBLE);
            phoneTip.setVisibility(View.GONE);
            errorText.setText(R.string.game_code_error_smg);
            UICommonUtil.hideSoftKeyboard(getActivity());
        } else if (isShowPwd && TextUtils.isEmpty(pwdEt.getEditableText().toString())) {
            pwdEt.requestFocus();
        } else {
            // Reached only when phone and code are filled and, if required, the password too;
            // focus is cleared before submitting.
            if (!TextUtils.isEmpty(phoneEt.getEditableText().toString()) && !TextUtils.isEmpty(codeEt.getEditableText().toString())) {
                if (isShowPwd) {
                    if (!TextUtils.isEmpty(pwdEt.getEditableText().toString())) {
                        pwdEt.clearFocus();
                        bindAction();
                    }
                } else {
                    codeEt.clearFocus();
                    bindAction();
                }
            }
        }
        // Returning true consumes the IME action in every branch, so the keyboard's default action
        // does not run.
        return true;
    }

    @Override
    public void onSuccess() {
        // After verification succeeds in the security fragment, this fragment is shown again and
        // starts the countdown as if the code had been sent directly.
        transaction = fragmentManager.beginTransaction();
        transaction.show(this);
        transaction.commit();
        getPhoneCodeSuccess();
    }

    @Override
    public void onFail() {
        // On failure the fragment is only shown again. The code button keeps whatever state
        // stopAnimation left it in.
        transaction = fragmentManager.beginTransaction();
        transaction.show(this);
        transaction.commit();
    }

    /**
     *  隐藏软键盘
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is only hidden when the input method manager reports it is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(bindBtn.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 弹出窗口
     */
    private void showPopupWindow() {
        // The popup's size is taken from popLine's measured width and height. This click can only
        // happen after layout, so those sizes are already set.
        int accountWidth = popLine.getMeasuredWidth();
        int accountHeight = popLine.getMeasuredHeight();
        GeneralPopupWindow generalPopupWindow = new GeneralPopupWindow(getActivity(), accountWidth, accountHeight, 0);
        // The arrow points up while the popup is open; onDismiss switches it back to the down
        // icon.
        areaDown.setImageResource(R.drawable.icon_pull_up);
        generalPopupWindow.setData();
        generalPopupWindow.setItemSelectedListener(this);
        generalPopupWindow.setOnDismissListener(this);
        generalPopupWindow.showAsDropDown(popLine);
    }

    /**
     * 保存绑定成功后服务端返回的新authcookie
     * @param authcookie
     */
    private void saveNewAuthcookie(String authcookie) {
        // The new cookie is saved as the current account, named by the phone just bound and
        // keeping the user's type.
        AccountModel mQiyiGameAccountModel = new AccountModel();
        UserModel user = UserController.getInstance().getUser();
        mQiyiGameAccountModel.setName(user.getPhone());
        mQiyiGameAccountModel.setAuthCookie(authcookie);
        mQiyiGameAccountModel.setUserType(String.valueOf(user.getUserType()));
        AccountManager.getInstance(getActivity()).saveCurrentUseAccount(mQiyiGameAccountModel);
    }


    @Override
    public void onSelectArea(AreaBean areaBean) {
        areaTv.setText(areaBean.getAreaName());
        // An area with an empty code changes the shown name but leaves the previous areaCode in
        // use.
        if(!TextUtils.isEmpty(areaBean.getAreaCode())){
            // Drops the first character of the selected code, so "+886" would be stored as "886".
            areaCode = areaBean.getAreaCode().substring(1);
        }
    }

    @Override
    public void onSelectAccount(String account) {

    }

    @Override
    public void onDismiss() {
        areaDown.setImageResource(R.drawable.icon_pull_down);
    }
}
