/*
 * Runs a code-entry dialog that downloads an image from Config's verify-code address on a
 * background thread, shows a spinning placeholder until it arrives, and passes the typed text to a
 * MimeLinPopResListener. loadImage starts each download, loadImageFromUrl reads the bytes and
 * copies the session value from the Set-Cookie header into SlidebarGlobleData.imageSession, and a
 * Handler puts the resulting Drawable on screen. The caller reports a rejected code through
 * setErrorMsg, which can fetch a new image; tapping the image or the placeholder also fetches one.
 */
package com.branefen.tw.widget;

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
import com.mimelin.library.model.SlidebarGlobleData;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.utils.config.Config;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class MimeLinIdentifyPopDialog extends Dialog implements View.OnClickListener {

    /**
     * Of these five codes, only res_identify_ok is sent by this class.
     */
    public interface MimeLinPopResListener {
        static final int res_left_just_close = 1;
        static final int res_left_go_forum = 2;
        static final int res_identify_ok = 3;
        static final int res_get_bind_code = 4;
        static final int res_request_bind = 5;

        /**
         * For res_identify_ok the single value is the text typed into codeTF.
         */
        void pop_res_call_back(int resCode, String... value);
    }

    private Context context;
    private EditText codeTF;
    private View okBtn;
    private ImageView refreshImg, codeImg;
    private TextView errorTxt;
    private LinearLayout refreshLayout;
    private MimeLinPopResListener listener;

    public MimeLinIdentifyPopDialog(Context context, MimeLinPopResListener listener) {
        super(context, R.style.slidebar_PPSProgressDialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sliderbar_mimelin_pop_identify);
        codeTF = (EditText) findViewById(R.id.game_identify_input_tf);
        codeImg = (ImageView) findViewById(R.id.game_identify_code_img);
        errorTxt = (TextView) findViewById(R.id.game_identify_error_txt);
        refreshImg = (ImageView) findViewById(R.id.game_identify_code_refresh_img);
        refreshLayout = (LinearLayout) findViewById(R.id.game_identify_code_refresh_img_layout);
        okBtn = findViewById(R.id.game_identify_ok_btn);
        // The refresh image's background must be an AnimationDrawable or this cast throws; the
        // animation is started once and not stopped in this class.
        AnimationDrawable animationDrawable = (AnimationDrawable) refreshImg.getBackground();
        animationDrawable.start();
        codeImg.setOnClickListener(this);
        refreshImg.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        loadImage();
        // Runs once, on the Timer's own thread, 300 ms after the dialog's views have been set up.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GeneraryUsing.autoPromptKeyboard(codeTF);
            }
        }, 300);
    }

    /**
     * Each call shows the placeholder and hides the image first; if the download yields null the
     * handler does nothing, so the placeholder stays until a later load succeeds.
     */
    public void loadImage() {
        refreshLayout.setVisibility(View.VISIBLE);
        codeImg.setVisibility(View.GONE);
        // Built without a Looper argument, so it binds to the calling thread's looper; loadImage
        // must run on a thread with a looper, such as the UI thread that runs onCreate and
        // onClick.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    refreshLayout.setVisibility(View.GONE);
                    codeImg.setVisibility(View.VISIBLE);
                    codeImg.setImageDrawable((Drawable) msg.obj);
                }
            }
        };
        // Every call starts a new thread, so repeated taps can run several downloads at once, and
        // whichever message the handler receives last decides the image shown.
        new Thread() {
            public void run() {
                Drawable ans = loadImageFromUrl(Config.getInstance().getVerifyCodeImage());
                Message msg = handler.obtainMessage(0, ans);
                handler.sendMessage(msg);
            }
        }.start();
    }

    //依据URL地址获取Drawable源类型相关数据
    public Drawable loadImageFromUrl(String szURL) {
        // Stays null if any exception is thrown, so a failed download returns null to loadImage.
        Drawable drawable = null;
        InputStream istr = null;

        try {
            /**
             *1.URL URL地址
             *2.URLConnection 对于URL地址资源的连接
             *3.connection.getInputStream() 输入流，用于读入所下载的数据
             **/
            URL mUrl = new URL(szURL);
            //获取链接
            HttpURLConnection url_con = (HttpURLConnection) mUrl.openConnection();
            // 获取网络工作流
            istr = url_con.getInputStream();
            // 获取sessionID
            String cookieVal = url_con.getHeaderField("Set-Cookie");
            if (null != cookieVal) {
                // Takes the first "name=value" pair before ';' and keeps the value, e.g.
                // "SID=ab12; path=/" gives "ab12". A cookie without ';' is taken whole.
                int semi = cookieVal.indexOf(";");
                String mSESSIONID = semi >= 0 ? cookieVal.substring(0, semi) : cookieVal;
                // 设置sessionID
                SlidebarGlobleData.imageSession = mSESSIONID.substring(mSESSIONID.indexOf("=") + 1,
                        mSESSIONID.length());
            }
            // 设置输入写出缓冲流
            final int BUFFER_SIZE = 1024 * 16;
            BufferedInputStream in = new BufferedInputStream(istr, BUFFER_SIZE);
            ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
            byte[] tem = new byte[BUFFER_SIZE];
            // Copies the whole body into memory in 16 KB chunks until read returns -1 at the end
            // of the stream.
            int len = in.read(tem);
            while (len != -1) {
                out.write(tem, 0, len);
                len = in.read(tem);
            }
            in.close();
            //获取drawable
            drawable = Drawable.createFromStream(new ByteArrayInputStream(out.toByteArray()), "src");
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != istr) {
                try {
                    istr.close();
                } catch (Exception ex) {
                }
            }
        }
        return drawable;
    }

    /**
     * The views are looked up in onCreate, so this must only be called after the dialog was shown.
     * With showErrorMsg true it shows the message resource, clears the input, optionally reloads
     * the image and prompts the keyboard again; false hides the message with INVISIBLE, keeping
     * its space in the layout.
     */
    public void setErrorMsg(boolean showErrorMsg, boolean needRefresh, int errorMsgId) {
        if (showErrorMsg) {
            errorTxt.setVisibility(View.VISIBLE);
            errorTxt.setText(errorMsgId);
            codeTF.setText("");
            if (needRefresh)
                loadImage();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    GeneraryUsing.autoPromptKeyboard(codeTF);
                }
            }, 300);
        } else {
            errorTxt.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (okBtn == v) {
            String eStr = codeTF.getText().toString();
            GeneraryUsing.hideSoftInputMethod((Activity) context);
            // An empty entry shows the prompt message but keeps the current image.
            if (StringUtils2.isEmpty(eStr)) {
                setErrorMsg(true, false, R.string.mimelin_sliderbar_pls_input_code);
                return;
            }
            if (listener != null) {
                errorTxt.setVisibility(View.INVISIBLE);
                listener.pop_res_call_back(MimeLinPopResListener.res_identify_ok, eStr);
                return;
            }
        } else if (codeImg == v || refreshImg == v || refreshLayout == v) {
            loadImage();
            return;
        }
        // Of the four registered views, only the OK button with non-empty text and no listener
        // reaches this line, so that is the only case in which a click closes the dialog.
        dismiss();
    }
}
