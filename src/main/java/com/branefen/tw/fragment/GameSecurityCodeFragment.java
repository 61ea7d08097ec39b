/*
 * Shows a challenge image fetched with Glide from a URL built by UserController. The user types
 * the characters into a SecurityCodeView, and the typed code is sent along with the phone,
 * authcookie and areaCode taken from the fragment arguments. The spinner, the Glide listener
 * callbacks and the input's enabled state change together: typing is blocked until
 * onResourceReady, and a failed load turns the spinner into a refresh icon. A response whose code
 * field is A00000 removes the fragment and calls VerifyListener.onSuccess. Any other response
 * clears the input, fetches a fresh image and shows the error layout.
 */
package com.branefen.tw.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.branefen.tw.widget.SecurityCodeView;
import com.iqiyi.gamesdk.listener.GameHttpListener;
import com.iqiyi.gamesdk.retrofit.ExceptionHandle;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.utils.ui.UICommonUtil;
import com.mimelin.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * MimeLin
 * 安全校验码页面
 */
public class GameSecurityCodeFragment extends BaseFragment implements View.OnClickListener, RequestListener<String, GlideDrawable>,
        SecurityCodeView.InputCompleteListener {


    /**
     * Filled in onCreate; phone, authcookie and areaCode are passed unchanged into the
     * verification request, while from is only stored.
     */
    private String from;
    private String phone;
    private String authcookie;
    private String areaCode;
    /**
     * Taken from the host activity in onCreate; backGameBindFragment begins a new transaction on
     * it each time it removes this fragment.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private View mView;
    private ImageView backImage;
    private ImageView codeImage;
    private ImageView loadingImage;
    /**
     * May stay null: a successful verification then still removes the fragment but reports
     * nothing, and the back button does nothing.
     */
    private VerifyListener verifyListener;
    private SecurityCodeView securityCodeInput;
    private LinearLayout errorLayout;
    private RelativeLayout codeLayout;
    /**
     * Called by SecurityCodeView once its input is full; hides the keyboard, then submits the
     * whole typed text.
     */
    @Override
    public void inputComplete() {
        UICommonUtil.hideSoftKeyboard(getActivity());
        verifySecurityForBind(securityCodeInput.getEditContent());
    }
    /**
     * onFail is called only from the back button; a rejected code instead reloads the image for
     * another try.
     */
    public interface VerifyListener {
        void onSuccess();
        void onFail();
    }
    public void setVerifyListener(VerifyListener listener) {
        verifyListener = listener;
    }

    /**
     * getArguments may be null, which leaves all four strings null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();
        if (getArguments() != null) {
            from = getArguments().getString("from");
            phone = getArguments().getString("phone");
            authcookie = getArguments().getString("authcookie");
            areaCode = getArguments().getString("areaCode");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.game_security_code_view, container, false);
        initView();
        return mView;
    }
    /**
     * Listeners are attached, then the spinner and first image load start, and input is disabled
     * so nothing can be typed until onResourceReady enables it.
     */
    private void initView() {
        backImage = (ImageView)mView.findViewById(R.id.game_bind_back);
        loadingImage = (ImageView) mView.findViewById(R.id.game_security_code_loading_image);
        codeImage = (ImageView) mView.findViewById(R.id.game_security_code_image);
        securityCodeInput = (SecurityCodeView) mView.findViewById(R.id.game_security_code_input);
        errorLayout = (LinearLayout) mView.findViewById(R.id.game_security_error_layout);
        codeLayout = (RelativeLayout) mView.findViewById(R.id.game_security_code_layout);
        securityCodeInput.setInputCompleteListener(this);
        backImage.setOnClickListener(this);
        codeImage.setOnClickListener(this);
        startAnimation();
        loadSecurityCode(codeImage);
        securityCodeInput.setEditTextEnable(false);
    }

    /**
     * Tapping the image requests a new challenge; back removes the fragment and reports onFail,
     * but only when a listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_bind_back:
                if (verifyListener != null) {
                    backGameBindFragment();
                    verifyListener.onFail();
                }
                break;
            case R.id.game_security_code_image:
                loadSecurityCode(codeImage);
                break;
            default:
                break;
        }
    }
    /**
     * Asks UserController for a URL for a 232 by 63 image, shows a solid colour placeholder while
     * Glide loads, and routes the result to this fragment's onException or onResourceReady. The
     * spinner restarts on every call, including the reload after a rejected code.
     */
    private void loadSecurityCode(ImageView imageView) {
        String width = "232";
        String height = "63";
        ColorDrawable colorDrawable = new ColorDrawable(0xffe5eae6);
        String codeUrl = UserController.getInstance().getSecurityCode(getActivity(), width, height);
        Glide.with(getActivity())
                .load(codeUrl)
                .placeholder(colorDrawable)
                .listener(this)
                .into(imageView);
        startAnimation();
    }
    /**
     * Makes the loading icon visible and disabled while it spins; stopAnimation re-enables it, and
     * the linear interpolator keeps the rotation speed even.
     */
    private void startAnimation() {
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.button_loading);
        loadingImage.setEnabled(false);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        if (animation != null) {
            loadingImage.startAnimation(animation);
        }
    }
    /**
     * Stops the rotation but leaves visibility alone, so each caller decides whether to hide the
     * icon or show a refresh icon.
     */
    private void stopAnimation() {
        loadingImage.setEnabled(true);
        loadingImage.clearAnimation();
    }

    /**
     * On a failed load, ExceptionHandle turns the error into a toast message, the still-visible
     * icon becomes a refresh icon and input stays disabled; returning false lets Glide go on with
     * its own error handling for the target.
     */
    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        stopAnimation();
        ExceptionHandle.ResponeThrowable throwable = ExceptionHandle.handleException(e);
        Toast.makeText(getActivity(), throwable.message, Toast.LENGTH_SHORT).show();
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.button_refresh);
        securityCodeInput.setEditTextEnable(false);
        return false;
    }

    /**
     * Returning false lets Glide put the drawable into the ImageView itself; only the spinner and
     * the input state are handled here.
     */
    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        loadingImage.setVisibility(View.GONE);
        stopAnimation();
        securityCodeInput.setEditTextEnable(true);
        return false;
    }

    /**
     * A modal loading dialog covers the request and is dismissed first in both callbacks.
     */
    private void verifySecurityForBind(String code) {
        final LoadingAlertDialog loadingDialog = new LoadingAlertDialog(getActivity());
        loadingDialog.show();
        UserController.getInstance().getPhoneCode(getActivity(), "3", phone, authcookie, areaCode, code, new GameHttpListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                loadingDialog.dismiss();
                    try {
                        String code = object.getString("code");
                        // Only A00000 counts as accepted; the fragment is removed before the
                        // listener is told.
                        if ("A00000".equals(code)) {
                            backGameBindFragment();
                            if(verifyListener != null){
                                verifyListener.onSuccess();
                            }
                        } else {
                            // After a wrong code the text is cleared and a new image is fetched,
                            // so each image is tried once.
                            securityCodeInput.clearEditText();
                            loadSecurityCode(codeImage);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        securityCodeInput.clearEditText();
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
            }

            @Override
            public void onFail(ExceptionHandle.ResponeThrowable throwable) {
                loadingDialog.dismiss();
                securityCodeInput.clearEditText();
                Toast.makeText(getActivity(), throwable.message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes this fragment with a plain commit; no back stack entry is popped.
     */
    private void backGameBindFragment() {
        UICommonUtil.hideSoftKeyboard(getActivity());
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }

}
