/*
 * Asks the user to type a captcha code shown as an image loaded from the network. loadImage shows
 * a spinning refresh view and fetches the image from SdkConfig's captcha URL on a new thread. The
 * result goes back through a Handler that swaps the spinner for the image. While fetching,
 * loadImageFromUrl copies the cookie value from the response into the shared AppContext.cookie.
 * Pressing OK passes the typed code to the MimeLinPopResListener and leaves the dialog open.
 * setErrorMsg lets callers show a message and optionally fetch a fresh image.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.account.AppContext;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.CommonUtils2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码
 */
public class MimeLinIdentifyPopDialog extends Dialog implements View.OnClickListener {

  private Context context;
  private ImageView codeImg, refreshImg;
  private EditText codeTF;
  private View okBtn;
  private TextView errorTxt;
  private LinearLayout refreshLayout;

  /**
   * Receives res_identify_ok with the typed code. When null, the OK button just closes the dialog.
   */
  private MimeLinPopResListener listener;

  public MimeLinIdentifyPopDialog(Context context, MimeLinPopResListener listener) {
    super(context, R.style.slidebar_PPSProgressDialog);
    this.context = context;
    this.listener = listener;
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sliderbar_mimelin_pop_identify);
    codeTF = (EditText) findViewById(R.id.game_identify_input_tf);
    codeImg = (ImageView) findViewById(R.id.game_identify_code_img);
    errorTxt = (TextView) findViewById(R.id.game_identify_error_txt);
    refreshImg = (ImageView) findViewById(R.id.game_identify_code_refresh_img);
    refreshLayout = (LinearLayout) findViewById(R.id.game_identify_code_refresh_img_layout);
    okBtn = findViewById(R.id.game_identify_ok_btn);

    // The refresh image's background must be an AnimationDrawable, or this cast throws. The
    // animation is started once and keeps running while the refresh layout is visible.
    AnimationDrawable animatedDrawableFromXmlFile = (AnimationDrawable) refreshImg.getBackground();
    animatedDrawableFromXmlFile.start();

    codeImg.setOnClickListener(this);
    refreshImg.setOnClickListener(this);
    refreshLayout.setOnClickListener(this);
    okBtn.setOnClickListener(this);
    setCanceledOnTouchOutside(true);
    loadImage();//加载验证图片
    // The keyboard request runs on the Timer's own thread after 300 ms, not on the thread that
    // called onCreate.
    new Timer().schedule(new TimerTask() {
      @Override
      public void run() {
        CommonUtils2.showSoftKeyboard(codeTF);
      }
    }, 300);
  }

  /**
   * 加载验证图片
   */
  public void loadImage() {
    refreshLayout.setVisibility(View.VISIBLE);
    codeImg.setVisibility(View.GONE);
    // A Handler built without a Looper binds to the calling thread, so loadImage must be called
    // from a thread with a Looper. A null drawable is ignored, which leaves the spinner showing
    // and tappable for another try.
    final Handler handler = new Handler() {
      public void handleMessage(Message msg) {
        if (msg.obj != null) {
          refreshLayout.setVisibility(View.GONE);
          codeImg.setVisibility(View.VISIBLE);
          codeImg.setImageDrawable((Drawable) msg.obj);
        }
      }
    };
    new Thread() {
      @Override
      public void run() {
        Drawable drawable = null;
        drawable = loadImageFromUrl(SdkConfig.getInstance().getCaptchaUrl());
        Message msg = handler.obtainMessage(0, drawable);
        handler.sendMessage(msg);
      }
    }.start();
  }

  /**
   * Fetches the URL, buffers the whole body in memory in 16 KB reads, and decodes it into a
   * Drawable. Any exception is printed, and the method returns null after the raw stream is closed
   * in finally.
   */
  public Drawable loadImageFromUrl(String url) {
    URL m;
    InputStream i = null;
    BufferedInputStream bis = null;
    ByteArrayOutputStream bos = null;
    try {
      m = new URL(url);
      HttpURLConnection con = (HttpURLConnection) m.openConnection();
      i = con.getInputStream();
      String cookieval = con.getHeaderField("Set-Cookie");
      if (cookieval != null) {
        // Keeps only the value of the first cookie pair: "a=xyz; Path=/" gives "xyz". A Set-Cookie
        // header without ';' is taken whole as the pair.
        int semi = cookieval.indexOf(";");
        AppContext.cookie = semi >= 0 ? cookieval.substring(0, semi) : cookieval;

        // Keeps the text after the first '='. Without any '=', indexOf gives -1, so substring
        // starts at 0 and the whole pair is kept.
        AppContext.cookie = AppContext.cookie.substring(AppContext.cookie.indexOf("=") + 1, AppContext.cookie.length());
      }
      bis = new BufferedInputStream(i, 16 * 1024);
      bos = new ByteArrayOutputStream(16 * 1024);
      int size = 0;
      byte[] buf = new byte[16 * 1024];
      // Reads until read returns -1, appending only the bytes actually read in each pass.
      size = bis.read(buf);
      while (size != -1) {
        bos.write(buf, 0, size);
        size = bis.read(buf);
      }
      bis.close();
      Drawable drawable = Drawable.createFromStream(new ByteArrayInputStream(bos.toByteArray()), "src");
      return drawable;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (i != null) {
          i.close();
        }
      } catch (Exception e) {
      }
    }
    return null;
  }

  /**
   * 设置错误信息
   *
   * @param ifErrorMsg 是否有错误信息
   * @param reload     是否重新加载图片
   * @param msgId      错误信息资源id
   */
  public void setErrorMsg(boolean ifErrorMsg, boolean reload, int msgId) {

    // With ifErrorMsg true, it shows the message, clears the input, reloads the image when asked,
    // and requests the keyboard again after 300 ms. With false, it only hides the text.
    if (ifErrorMsg) {
      errorTxt.setVisibility(View.VISIBLE);

      errorTxt.setText(msgId);
      codeTF.setText("");
      if (reload) {
        loadImage();
      }

      new Timer().schedule(new TimerTask() {
        @Override
        public void run() {
          CommonUtils2.showSoftKeyboard(codeTF);
        }
      }, 300);

    } else {
      // INVISIBLE, unlike GONE, keeps the error line's space in the layout.
      errorTxt.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    if (okBtn == v) {
      String code = codeTF.getText().toString();
      // context must be an Activity here, or the cast throws.
      CommonUtils2.hideSoftKeyboard((Activity) context);
      // An empty entry shows a prompt without reloading the image, and the dialog stays open.
      if (StringUtils2.isEmpty(code)) {
        setErrorMsg(true, false, R.string.mimelin_sliderbar_pls_input_code);
        return;
      }
      // With a listener set, the dialog stays open after the callback.
      if (listener != null) {
        errorTxt.setVisibility(View.INVISIBLE);
        listener.pop_res_call_back(MimeLinPopResListener.res_identify_ok, code);
        return;
      }
    } else if (codeImg == v || refreshImg == v || refreshLayout == v) {
      // Tapping the image, the refresh icon or its layout fetches a new captcha instead of
      // closing.
      loadImage();
      return;
    }
    // Reached when OK is pressed with no listener, or when a view other than those handled above
    // is clicked.
    dismiss();

  }

  /**
   * 监听器 回调注册
   */
  public interface MimeLinPopResListener {

    /**
     * 只是关闭
     */
    final int res_left_just_close = 1;
    /**
     * 去论坛
     */
    final int res_left_go_forum = 2;
    /**
     * 手机号和验证码验证正确
     */
    final int res_identify_ok = 3;
    /**
     * 获取验证码
     */
    final int res_get_bind_code = 4;
    /**
     * 请求绑定手机
     */
    final int res_request_bind = 5;


    /**
     * res is one of the constants above. This dialog sends only res_identify_ok, with the code as
     * param[0].
     */
    void pop_res_call_back(int res, String... param);
  }

}
