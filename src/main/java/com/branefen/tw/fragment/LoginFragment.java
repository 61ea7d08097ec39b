/*
 * Runs the account/password login screen and sends the credentials to the user controller.
 * Remembered account names are read in onCreate, placed in the name field's suggestions, and
 * offered in a drop-down that shares one popup path with the area-code picker; popWindowDataType
 * tells the two apart. A login attempt normally goes without a verification code. Once the server
 * answers with the code checked in loginAction, the code row is shown and later attempts take the
 * code path. codeFlag stops a second code-image request while one is still pending.
 */
package com.branefen.tw.fragment;

import com.mimelin.sdk.activity.widget.GeneraryUsing;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branefen.tw.activity.SkipActivity;
import com.branefen.tw.activity.UserActivity;
import com.iqiyi.passportsdk.bean.Region;
import com.branefen.tw.presenter.MimeLinSliderBindPresenter;
import com.branefen.tw.widget.GeneralPopupWindow;
import com.mimelin.sdk.activity.widget.LoadingDialog;
import com.iqiyi.gamesdk.listener.UserControllerListener;
import com.iqiyi.gamesdk.callback.Listener;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.user.acount.AccountManager;
import com.iqiyi.gamesdk.user.acount.AccountModel;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.iqiyigame.plugin.internal.GameIntent;
import com.iqiyigame.plugin.internal.GamePluginManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own views, the agreement checkbox, and the popup's selection and
 * dismiss events, so every handler works on the fields below.
 */
public class LoginFragment extends Fragment
    implements View.OnClickListener,
    View.OnTouchListener,
    View.OnFocusChangeListener,
    CompoundButton.OnCheckedChangeListener,
    GeneralPopupWindow.SelectedCallBack ,
    PopupWindow.OnDismissListener{

  /**
   * True while the password is masked; the eye button flips it together with the field's
   * transformation method.
   */
  private boolean passwordType = true;

  private AutoCompleteTextView userNameText;
  private EditText userPwdText;
  private EditText identifyText;
  private CheckBox agreeCB;
  private Button mLogin;
  private Button findPassword;
  private ImageView close;
  private ImageButton backRegisterDialog;
  private TextView agreeTv;
  //第三方登陆
  private ImageView facebokLogin;
  private ImageView googleLogin;

  private ImageView identifyCodeView;
  private ImageView passwordEyes;
  /**
   * Names of locally remembered accounts. readCacheUserInfo sets it before any view exists, and it
   * is an empty array, not null, when nothing is stored.
   */
  private String[] allUsers;
  private RelativeLayout identifyLayout;

  private LoadingDialog loadingDialog;
  private RelativeLayout accountLayout;

  private RelativeLayout areaLayout;
  private TextView areaTv;
  private ImageView areaDown;

  private ImageView allUsersBtn;

  /**
   * Area code sent with every login. It starts from the presenter default and is replaced by
   * onSelectArea.
   */
  private String areaCode;

  private ArrayAdapter<String> adapter;
  /**
   * Anchor view for the drop-down popup, whose measured size also sets the popup's size.
   */
  private View accountLine;

  /**
   * True while a code-image request is in flight; onResume and the touch handler skip new requests
   * until a callback clears it.
   */
  private boolean codeFlag = false;
  /**
   * 0:代表下拉区号列表
   * 1:代表下拉账号列表
   */
  private int popWindowDataType;

  /**
   * Reads the cached accounts here so allUsers is filled before onCreateView builds the adapter
   * and onResume reads its length.
   */
  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    readCacheUserInfo();
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.login_fragment, container, false);
    initView(view);
    viewClick();
    // Prefills the first remembered account; with an empty list the field stays blank.
    if (allUsers != null && allUsers.length > 0) {
      userNameText.setText(allUsers[0]);
    }
    adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line,
        allUsers);
    userNameText.setAdapter(adapter);
    return view;
  }

  /**
   * Loads a fresh code image each time the screen returns, unless one is already loading, and
   * shows the account arrow only when there is something to pick.
   */
  @Override public void onResume() {
    super.onResume();
    if (!codeFlag) {
      getIdentifyCode();
    }
    if (allUsers.length > 0) {
      allUsersBtn.setVisibility(View.VISIBLE);
    } else {
      allUsersBtn.setVisibility(View.GONE);
    }
  }

  /**
   * Binds the views and sets the default area. Focus goes to the password because the name field
   * may already hold a remembered account.
   */
  private void initView(View view) {
    backRegisterDialog = (ImageButton) view.findViewById(R.id.game_login_back);
    mLogin = (Button) view.findViewById(R.id.login_login);
    // Starts with the disabled-looking background; onCheckedChanged swaps it when the agreement
    // box is ticked.
    mLogin.setBackgroundResource(R.drawable.game_login_not_agree);
    userNameText = (AutoCompleteTextView) view.findViewById(R.id.mimelin_login_username);
    allUsersBtn = (ImageView) view.findViewById(R.id.mimelin_login_down_arrow);
    userNameText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
    accountLine = view.findViewById(R.id.game_login_account_line);
    userPwdText = (EditText) view.findViewById(R.id.mimelin_login_password);
    passwordEyes = (ImageView) view.findViewById(R.id.mimelin_login_eye);
    identifyText = (EditText) view.findViewById(R.id.login_identify_text);
    identifyCodeView = (ImageView) view.findViewById(R.id.login_identify_image);
    agreeCB = (CheckBox) view.findViewById(R.id.login_agree);
    agreeTv = (TextView) view.findViewById(R.id.login_agreement);
    close = (ImageView) view.findViewById(R.id.login_close);
    googleLogin = (ImageView) view.findViewById(R.id.login_google);
    facebokLogin = (ImageView) view.findViewById(R.id.login_fb);
    findPassword = (Button) view.findViewById(R.id.login_findPwd);
    identifyLayout = (RelativeLayout) view.findViewById(R.id.login_identify_view);
    accountLayout = (RelativeLayout) view.findViewById(R.id.mimelin_login_account_layout);
    areaLayout = (RelativeLayout) view.findViewById(R.id.game_login_area_layout);
    areaLayout.setOnClickListener(this);

    areaTv = (TextView) view.findViewById(R.id.game_login_area_name);
    areaDown = (ImageView) view.findViewById(R.id.game_login_area_icon);
    //设置区号
    MimeLinSliderBindPresenter presenter = new MimeLinSliderBindPresenter();
    areaTv.setText(presenter.getDefaultAreaName(getActivity()));
    areaCode = presenter.getDefaultAreaCode();
    userNameText.clearFocus();
    userPwdText.requestFocus();
  }

  /**
   * Only the code image gets a touch listener rather than a click listener, so onTouch must call
   * performClick itself.
   */
  @SuppressLint("ClickableViewAccessibility") private void viewClick() {
    backRegisterDialog.setOnClickListener(this);
    mLogin.setOnClickListener(this);
    allUsersBtn.setOnClickListener(this);
    passwordEyes.setOnClickListener(this);
    identifyCodeView.setOnTouchListener(this);
    googleLogin.setOnClickListener(this);
    facebokLogin.setOnClickListener(this);
    findPassword.setOnClickListener(this);
    agreeCB.setOnCheckedChangeListener(this);

    agreeTv.setOnClickListener(this);
    close.setOnClickListener(this);
  }

  /**
   * 验证码
   *
   * @param codeUrl url
   * @param imageView 控件
   */
  private void loadSecurityCode(String codeUrl, ImageView imageView) {
    // Shows a gray placeholder until Glide has fetched the image at the given URL into the view.
    Glide.with(getActivity())
        .load(codeUrl)
        .placeholder(R.color.game_loading_gray)
        .into(imageView);
  }

  /**
   * Marks a request as pending, then asks UserInfo for the signed image URL. A non-null reply
   * clears the flag and loads the image; an error only clears the flag.
   */
  private void getIdentifyCode() {
    codeFlag = true;
    UserInfo.getInstance().buildSignedParams(getActivity(), new Listener<String>() {
      @Override public void onSuccess(String response) {
        if (identifyCodeView != null && response != null) {
          codeFlag = false;
          loadSecurityCode(response, identifyCodeView);
        }
      }

      @Override public void onError(String msg) {
        codeFlag = false;
      }
    });
  }

  /**
   * 无验证码登录
   */
  private void loginAction() {
    // Checks run in this order: agreement ticked, network up, name non-empty, password non-empty.
    // The first one that fails shows its toast and stops the attempt.
    if (!agreeCB.isChecked()) {
      GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_register_user_delegete));
    } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
      GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_net_invalid));
    } else {
      final String userName = userNameText.getEditableText().toString().trim();
      final String userPwd = userPwdText.getEditableText().toString().trim();
      if (TextUtils.isEmpty(userName)) {
        GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_login_nouserid));
        return;
      }
      if (TextUtils.isEmpty(userPwd)) {
        GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_login_nopassword));
        return;
      }
      KeyboardUtils.hideSoftKeyboard(getActivity());
      // Any exception from showing the loading dialog is swallowed, so the login request is still
      // sent.
      try {
        showLoadingDialog(0, getString(R.string.mimelin_login_loading));
      } catch (Exception e) {
      }
      UserController.getInstance()
          .loginWithoutVcode(getActivity(), userName, userPwd, areaCode,
          new UserControllerListener<Boolean>() {
            @Override public void onSuccess(Boolean aBoolean) {
              dismissLoadingDialog();
              getActivity().finish();
            }

            @Override public void onFail(String msg) {
              dismissLoadingDialog();
              // This one failure code means the server wants a verification code. The row is
              // revealed and an image fetched, so the next Login click goes to
              // loginActionNeedVcode.
              if (msg.equals("P00107")) {
                GeneraryUsing.showToast(getActivity(),
                    getString(R.string.mimelin_register_code_null));
                identifyLayout.setVisibility(View.VISIBLE);
                getIdentifyCode();
              } else {
                GeneraryUsing.showToast(getActivity(), msg);
              }
            }
          });
    }
  }

  /**
   * 需要验证码登录
   */
  private void loginActionNeedVcode() {
    // Same checks as loginAction, plus a non-empty code from the code field.
    if (!agreeCB.isChecked()) {
      GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_register_user_delegete));
    } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
      GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_net_invalid));
    } else {
      final String userName = userNameText.getEditableText().toString().trim();
      final String userPwd = userPwdText.getEditableText().toString().trim();
      String vCode = identifyText.getEditableText().toString().trim();
      if (TextUtils.isEmpty(userName)) {
        GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_login_nouserid));
        return;
      }
      if (TextUtils.isEmpty(userPwd)) {
        GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_login_nopassword));
        return;
      }
      if (TextUtils.isEmpty(vCode)) {
        GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_register_code_null));
        return;
      }
      KeyboardUtils.hideSoftKeyboard(getActivity());
      try {
        showLoadingDialog(0, getString(R.string.mimelin_login_loading));
      } catch (Exception e) {
      }

      UserController.getInstance()
          .login(getActivity(), userName, userPwd, vCode, areaCode,
              new UserControllerListener<Boolean>() {
                @Override public void onSuccess(Boolean t) {
                  dismissLoadingDialog();
                  getActivity().finish();
                }

                // Every failure also reloads the image, because the code just typed is not reused.
                @Override public void onFail(String msg) {
                  dismissLoadingDialog();
                  GeneraryUsing.showToast(getActivity(), msg);
                  getIdentifyCode();
                }
              });
    }
  }

  /**
   * One dispatcher for all click listeners set in initView and viewClick, chosen by view id.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.game_login_area_layout:
        KeyboardUtils.hideSoftKeyboard(getActivity());
        // Type 0 selects the area list; onDismiss later uses the same value to reset the area
        // arrow.
        popWindowDataType = 0;
        showPopupWindow();
        break;
      case R.id.game_login_back:
        // Finishes this screen, then opens the register/login dialog activity in its place.
        getActivity().finish();
        backRegisterDialog();
        break;
      case R.id.login_close:
        if(getActivity()!=null){
          getActivity().finish();
          // Reports the close to the configured SDK listener with result code 22 and no data.
          ConfigManager.getListener().loginResult(22,null);
        }
        break;
      case R.id.mimelin_login_down_arrow:
        KeyboardUtils.hideSoftKeyboard(getActivity());
        // Opens the account list only when at least one remembered account exists.
        if (allUsers != null && allUsers.length != 0) {
          popWindowDataType = 1;
          //弹出账号列表
          showPopupWindow();
        }
        break;
      case R.id.mimelin_login_eye: //显示密码图标
        if (passwordType) {
          passwordEyes.setBackgroundResource(R.drawable.iqiyi_password_eyes_opened);
          userPwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
          passwordType = false;
          //将光标移动到末尾
          Editable et = userPwdText.getEditableText();
          // The cursor is put back at the end after the transformation changes, so typing
          // continues after the last character.
          Selection.setSelection(et, et.length());
        } else {
          passwordEyes.setBackgroundResource(R.drawable.iqiyi_password_eyes);
          userPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
          passwordType = true;
          //将光标移动到末尾
          Editable et = userPwdText.getEditableText();
          Selection.setSelection(et, et.length());
        }
        break;
      case R.id.login_login: //登录
        // The visibility of the code row, set only after the server asked for a code, picks which
        // login path runs.
        if (identifyLayout.getVisibility() == View.VISIBLE) {
          loginActionNeedVcode();
        } else {
          loginAction();
        }
        break;
      case R.id.login_agreement: //服务条款
        // Opens WebFragment inside SkipActivity through the plugin manager; the fragment class
        // name and its arguments ride along as extras.
        WebFragment webAgreeFragment = new WebFragment();
        Bundle agreeBundle = new Bundle();
        agreeBundle.putInt("type",WebFragment.AGREEMENT);
        agreeBundle.putBoolean("isShowTitle", true);
        agreeBundle.putString("title",getString(R.string.iqiyi_agreement));
        GamePluginManager mPluginManager = GamePluginManager.getInstance(getActivity());
        GameIntent intent = new GameIntent("com.mimelin.sdk", SkipActivity.class);
        intent.putExtra("className", webAgreeFragment.getClass().getName());
        intent.putExtra("params", agreeBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mPluginManager.startPluginActivity(getActivity(), intent);
        break;
      case R.id.login_findPwd:
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",WebFragment.FIND_PWD);
        bundle.putBoolean("isShowTitle", true);
        bundle.putString("title",getString(R.string.pps_findTitle));
        GamePluginManager pluginManager = GamePluginManager.getInstance(getActivity());
        GameIntent dlIntent = new GameIntent("com.mimelin.sdk", SkipActivity.class);
        dlIntent.putExtra("className", webFragment.getClass().getName());
        dlIntent.putExtra("params", bundle);
        dlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pluginManager.startPluginActivity(getActivity(), dlIntent);
        break;
      case R.id.login_fb:
        toThirdLogin(11,getString(R.string.facebook));
        break;
      case R.id.login_google:
        toThirdLogin(32,getString(R.string.google));
        break;
      default:
        break;
    }
  }
  /**
   * Launches UserActivity in its register/login dialog mode, but only while the fragment still has
   * an activity.
   */
  private void backRegisterDialog ()
  {
    if (getActivity() != null){
      GameIntent dlIntent = new GameIntent("com.mimelin.sdk",UserActivity.class);
      Bundle bundle = new Bundle();
      bundle.putInt("type",UserActivity.REGISTERLOGINDIALOG);
      dlIntent.putExtras(bundle);
      GamePluginManager.getInstance(getActivity()).startPluginActivity(getActivity(),dlIntent);
    }
  }
  /**
   * Opens ThirdLoginFragment in SkipActivity; the type number is passed through as "loginType" and
   * the title is shown in its header.
   */
  private void toThirdLogin(int type,String title){
    ThirdLoginFragment thirdFragment = new ThirdLoginFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("loginType",type);
    bundle.putBoolean("isShowTitle", true);
    bundle.putString("title",title);
    GamePluginManager pluginManager = GamePluginManager.getInstance(getActivity());
    GameIntent dlIntent = new GameIntent("com.mimelin.sdk", SkipActivity.class);
    dlIntent.putExtra("className", thirdFragment.getClass().getName());
    dlIntent.putExtra("params", bundle);
    dlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    pluginManager.startPluginActivity(getActivity(), dlIntent);
  }

  /**
   * Reuses one LoadingDialog for the life of the fragment. It is shown only if not already added;
   * otherwise only its message is updated.
   */
  private void showLoadingDialog(int style, String msg) {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog();
    }
    loadingDialog.setLoadingMessage(msg);
    if (!loadingDialog.isAdded()) {
      loadingDialog.show(getActivity().getSupportFragmentManager(), "loading");
    } else {
      loadingDialog.setLoadingMessage(msg);
    }
  }

  private void dismissLoadingDialog() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Press-down on the code image requests a new image unless one is loading. Returning false
   * leaves the event unconsumed.
   */
  @Override public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Refresh the captcha only when no request is pending
        if (!codeFlag) {
          getIdentifyCode();
        }
        break;
      case MotionEvent.ACTION_UP:
        v.performClick();
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * 读取本地记住的账号
   */
  private void readCacheUserInfo() {
    // Copies account names in the order the AccountManager list holds them.
    List<String> userList = new ArrayList<>();
    List<AccountModel> accountList = AccountManager.getInstance(getActivity()).getAccountList();
    if (accountList != null && accountList.size() > 0) {
      for (int i = 0; i < accountList.size(); i++) {
        userList.add(accountList.get(i).getName());
      }
    }
    // Always leaves allUsers non-null, so onCreateView and onResume can read it without a null
    // check.
    if (userList == null || userList.size() == 0) {
      allUsers = new String[0];
    } else {
      allUsers = new String[userList.size()];
      int i = 0;
      for (String user : userList) {
        allUsers[i++] = user;
      }
    }
  }

  @Override public void onFocusChange(View v, boolean hasFocus) {
    // Focus changes are not handled.
  }

  /**
   * Only restyles the login button; loginAction still checks the box itself, so the button stays
   * clickable either way.
   */
  @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    if (b) {
      mLogin.setBackgroundResource(R.drawable.game_login_btn);
    } else {
      mLogin.setBackgroundResource(R.drawable.game_login_not_agree);
    }
  }

  @Override public void onSelectArea(Region areaBean) {
    areaTv.setText(areaBean.getAreaName());
    // Drops the first character of the region's code before storing it; for example "+1" becomes
    // "1". This assumes the code is at least one character long.
    areaCode = areaBean.getAreaCode().substring(1);
  }

  @Override public void onSelectAccount(String account) {
    userNameText.setText(account);
  }

  /**
   * Resets the arrow of whichever list was open; any type other than 0 is treated as the account
   * list.
   */
  @Override public void onDismiss() {
    if (popWindowDataType == 0) {
      areaDown.setImageResource(R.drawable.area_choose_pull);
    } else {
      allUsersBtn.setImageResource(R.drawable.area_choose_pull);
    }
  }

  /**
   * Builds a new popup on each call, sized to the anchor line's measured width and height. It is
   * only opened from clicks, after layout has measured the line.
   */
  private void showPopupWindow() {
    int accountWidth = accountLine.getMeasuredWidth();
    int accountHeight = accountLine.getMeasuredHeight();
    GeneralPopupWindow generalPopupWindow =
        new GeneralPopupWindow(getActivity(), accountWidth, accountHeight, popWindowDataType);
    if (popWindowDataType == 1) {
      generalPopupWindow.setData(allUsers);
      // The arrow of the opened list switches to its "open" image until onDismiss switches it
      // back.
      allUsersBtn.setImageResource(R.drawable.area_choose_push);
    } else {
      areaDown.setImageResource(R.drawable.area_choose_push);
    }
    generalPopupWindow.setData();
    generalPopupWindow.setItemSelectedListener(this);
    generalPopupWindow.setOnDismissListener(this);
    generalPopupWindow.showAsDropDown(accountLine);
  }
}
