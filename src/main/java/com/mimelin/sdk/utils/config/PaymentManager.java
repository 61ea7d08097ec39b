/*
 * Keeps the payment configuration in static state: channel code constants, the last loaded Payment
 * model and a result listener. loadingPaymentType passes a callback to getPaymentList; on success
 * it stores the model, posts PAYMENT_CONFIG to the optional handler and serializes the model to an
 * app-private file, and on failure it posts PAYMENT_ERROR and restores the model from that file.
 * getPaymentModel returns whatever the latest of these set, or null before either succeeds.
 */
package com.mimelin.sdk.utils.config;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.iqiyi.gamesdk.purchase.listener.PaymentControllerListener;
import com.iqiyi.gamesdk.purchase.model.Payment;
import com.mimelin.account.AppConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PaymentManager {

    // 支付客户端
    public final static String WECHATPAY = "NOW_WECHAT_SDK";
    public final static String WECHATAPP = "WECHATAPP";
    public final static String WECHATPAYH5 = "WECHATH5";
	public final static String ALIPAYWAP = "ALIPAYWAP";
	public final static String ALIPAYSECURE = "ALIPAYSECURE";
	public final static String TENPAYWAP = "TENPAYWAP";
	public final static String UPMP = "UPMP";
    public final static String SDOCARD = "SDOCARD";
	public static String YXK = "yxk";
    public static String JUN_GAMECARD = "8503";
    public static String SHENGDA_GAMECARD = "8504";
	public final static String ISPAY = ".isPay";
	
	/**
	 * Shared by all callers; replaced on each successful load or cache read, and left as it is
	 * when either fails.
	 */
	private static Payment paymentModel;
	private static PPSSDKCallbackListener listener;
	
	public final static String MYCARD = "MYCARDMB";
	public final static String MYCARD_NEW = "MYCARD";
	public final static String MOL = "MOL";
	
	public final static int SUCCESSPAYMENT = 2;
    public final static int ERRORPAYMENT = 3;
    
    public static final int PAYMENT_STATUS_OPEN = 1;
    public static final int PAYMENT_STATUS_CLOSE = 2;
    public static final int PAYMENT_STATUS_WATTING = 3;
    
    //handler message
    public static final int PAYMENT_CONFIG = 50;
    /**
     * Together with PAYMENT_CONFIG these are the handler what codes sent by loadingPaymentType:
     * PAYMENT_CONFIG after a successful load, PAYMENT_ERROR after a failed one.
     */
    public static final int PAYMENT_ERROR = 51;	
    
	/**
	 * These limits are plain mutable statics, so any code can change them at run time.
	 */
	public static int PAYMENT_MIN_MONEY = 5;
	
	public static int PAYMENT_DEFAULT_MONEY = 0;
	
	public static int PAYMENT_MAX_MONEY = 99999;
	
	public static String isPayFlag = "";
	
	public static String paymentSuccessChannelType = "";
	
	//需要存储的数据配置
	public static final String CHANNEL_LOCATION = "payment_channel";
	public static final String CHANNEL_ORIGINAL_LOCATION = "payment_channel_original";
	public static final String PAYMENT_CONFIG_LOCATION = "mimelin/.PaymentChannel";
	public static final String BYPAY = "BYPAY";
	public static final String LTCZKHT = "LTCZKHT";//联通充值卡
	public final static String YDCZKHT = "YDCZKHT";//移动充值卡
	public final static String CHINAUNIONWAP = "CHINAUNIONWAP";
	public final static String MO9 = "MO9";
    public final static String JKCARDWAP = "JKCARDWAP";
    public static String CZK = "czk";
    public static String LIANTONG_CARD = "8256";
    public static String YIDONG_CARD = "8255";
    
    
	public static Payment getPaymentModel() {
		return paymentModel;
	}

	public static PPSSDKCallbackListener getListener() {
		return listener;
	}

	public static void setListener(PPSSDKCallbackListener listener) {
		PaymentManager.listener = listener;
	}

    /**
     * @param context 上下文
     */
    public static void loadingPaymentType(final Context context, final Handler handler) {
        getPaymentList(context, AppConfig.getInstance().getGameId(),new PaymentControllerListener<Payment>() {
            @Override
            public void onSuccess(Payment payment) {
                // The model is assigned before the handler message, so a handler reading
                // getPaymentModel sees the new value; the file save runs after the message is
                // queued.
                paymentModel = payment;
                if(handler!=null){
                    handler.sendEmptyMessage(PAYMENT_CONFIG);
                }
                savePaymentType(context, paymentModel, "mimelin_payment_config.data");
            }

            @Override
            public void onFail(String exception) {
                Log.e("PPSSDKPlatfrom", "mimelin_payment_config load fail : " + exception);
                if(handler!=null){
                    // The error message is queued before the cache is read, so a handler running
                    // on another thread may still see the previous model.
                    handler.sendEmptyMessage(PAYMENT_ERROR);
                }
                readCachePaymentType(context,
                        "mimelin_payment_config.data");
            }

        });
    }
 public static void getPaymentList(final Context context, final String gameid, final PaymentControllerListener<Payment> listener) {
     
    }
/**
    *
    * @param t
    * @param fileName 例如 mimelin_payment_config.data
*/
 
    private static void savePaymentType(Context context, Payment t, String fileName) {
        // Uses Java serialization, so Payment must be Serializable, otherwise writeObject throws
        // NotSerializableException, which the IOException branch logs; MODE_PRIVATE replaces any
        // earlier file of the same name.
        ObjectOutputStream objectOutStream = null;
        try {
            FileOutputStream outStream = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            objectOutStream = new ObjectOutputStream(
                    outStream);
            objectOutStream.writeObject(t);
            objectOutStream.flush();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOutStream != null) {
                try {
                    // Closing the object stream also closes the file stream it wraps.
                    objectOutStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param fileName 例如 mimelin_payment_config.data
     */
    private static void readCachePaymentType(Context context, String fileName) {
        // A missing file, corrupt data or an unknown class is only logged and leaves paymentModel
        // unchanged, which is null if nothing was ever loaded.
        ObjectInputStream objectInStream = null;
        try {
            FileInputStream inStream = context.openFileInput(fileName);
            objectInStream = new ObjectInputStream(
                    inStream);
            // The file name must match the one savePaymentType wrote, as loadingPaymentType passes
            // the same literal to both.
            paymentModel = (Payment) objectInStream.readObject();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (StreamCorruptedException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objectInStream != null) {
                try {
                    objectInStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
