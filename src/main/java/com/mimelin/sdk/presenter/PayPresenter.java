/*
 * Connects the order and payment screen to the payment back end. It loads pay-channel data and
 * payment messages, and creates orders by card, in-app, wap or a directly signed request. It also
 * hands an existing order to a channel handler chosen by the channel's icon string. Results go to
 * the CreateOrderView given to the constructor, and each callback checks getView2() for null
 * first. The app and wap paths derive discount values from an OrderDiscount in the same way.
 * Static helpers produce a seconds timestamp and a formatted price in cents, and the preferred
 * channel order is saved in shared preferences.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.DataCallback;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.core.order.Setting;
import com.iqiyi.gamesdk.core.order.coupon.DiscountListener;
import com.iqiyi.gamesdk.core.order.coupon.OrderDiscount;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;
import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.sdk.controller.MessageController;
import com.mimelin.sdk.controller.PaymentController;
import com.mimelin.sdk.payment.PayCallback;
import com.mimelin.sdk.payment.PayChannelLoader;
import com.mimelin.sdk.payment.alipay.AlipayHandler;
import com.mimelin.sdk.payment.unionpay.UnionPayHandler;
import com.mimelin.sdk.payment.wechat.WechatH5Handler;
import com.mimelin.sdk.payment.wechat.WechatSdkHandler;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base type is used raw. The typed view is kept in the view field below, and getView() is
 * redirected to it.
 */
public class PayPresenter extends WeakViewPresenter {

    private CreateOrderView view;

    /**
     * Mode value that selects the synchronous default channel build in openSdk. It is public and
     * not final. Because mode starts at 0, openSdk takes the asynchronous init path unless
     * setMode(DEFAULT_MODE) has been called.
     */
    public static int DEFAULT_MODE = 1;

    private int mode;

    public PayPresenter(CreateOrderView view) {
        super(view);
        this.view = view;
    }

    /**
     * Returns the constructor's view, so getView() and getView2() always give the same object.
     */
    @Override
    protected BaseView getView() {
        return getView2();
    }

    protected CreateOrderView getView2() {
        return view;
    }

    /**
     * Must be called before openSdk to have any effect; nothing else in this class sets mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Resets the shared loader singleton first. In default mode the channel info is built and
     * reported at once. Otherwise init runs, and its listener reports success only for value 1;
     * any other value is passed to onGetDataFail unchanged.
     */
    public void openSdk(Activity activity, int gameId) {
        PayChannelLoader.getInstance().reset();
        if(mode == PayPresenter.DEFAULT_MODE) {
            PayChannelLoader.getInstance().buildDefaultInfo(activity, gameId);
            getView2().onGetDataSuccess(PayChannelLoader.getInstance().getChannelInfo());
        } else {
            PayChannelLoader.getInstance().init(activity, gameId, new DiscountListener() {
                @Override
                public void onValue(int value) {
                    if (getView2() != null) {
                        if (value == 1) {
                            getView2().onGetDataSuccess(PayChannelLoader.getInstance().getChannelInfo());
                        } else {
                            getView2().onGetDataFail(value);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the payment message list and passes it to the view. On failure the view gets a bare
     * callback without the failure message.
     */
    public void loadPaymentMessages() {
        MessageController.getInstance().getPaymentMsgList(new DataCallback<List<Message2>>() {
            @Override
            public void onSuccess(List<Message2> value) {
                if (getView2() != null) {
                    getView2().onGetMsgListSuccess(value);
                }
            }

            @Override
            public void onFailure(String message) {
                if (getView2() != null) {
                    getView2().onGetMsgListFail();
                }
            }
        });
    }

    /**
     * Creates and pays an order by card. The title and URL come from the discount's grandparent,
     * while the amount comes from the discount itself. If the reply's data is an enabled Setting,
     * that counts as success; a disabled one reports its title as the failure text.
     */
    public void payByCard(Context activity, String mobile, OrderDiscount orderDiscount, String cardNumber, String cardPwd) {
        PaymentController.getInstance().payWithCard(activity, orderDiscount.getParent().getParent().getTitle(), orderDiscount.getParent().getParent().getUrl(),
                orderDiscount.getAmount(), mobile, cardNumber, cardPwd,
                new ResultCallback<HttpResponseEntity>() {
                    @Override
                    public void onResult(HttpResponseEntity value) {

                        if (getView2() != null){
                            try{
                                Setting setting = (Setting) value.getData();
                                if (setting.isEnabled()) {
                                    getView2().onCreateOrderAndPaySuccess();
                                } else {
                                    getView2().onCreateOrderFail(setting.getTitle());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                getView2().onCreateOrderFail("数据解析异常");
                            }
                        }
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        if (getView2() != null){
                            getView2().onCreateOrderNetworkFail(e.message);
                        }
                    }
                });
    }

    /**
     * Pays an existing order through the handler that matches the parent channel's icon string.
     * The recognised icons map to four handlers, and an unrecognised icon fails at once with an
     * empty message. All handlers share one callback that forwards success or failure to the view.
     */
    public void payByChannel(Activity activity,final OrderDiscount orderDiscount, String productId, final String orderId) {
        PayCallback callback = new PayCallback() {

            @Override
            public void onSuccess() {
                if (getView2() != null){
                    getView2().onPaySuccess();
                }
            }

            @Override
            public void onFailure(String message) {
                if (getView2() != null){
                    getView2().onPayFail(message);
                }
            }
        };
        if("ALIPAYEASY".equals(orderDiscount.getParent().getIcon()) || "ALIPAY_MOBILE".equals(orderDiscount.getParent().getIcon())){
            AlipayHandler.getInstance().pay(activity,orderId, orderDiscount.getAmount(), callback);
        }else if("UPMP".equals(orderDiscount.getParent().getIcon()) || "UPMP".equals(orderDiscount.getParent().getIcon())){
            UnionPayHandler.getInstance().pay(activity,orderId, orderDiscount.getAmount(), callback);
        }else if("NOW_WECHAT_SDK".equals(orderDiscount.getParent().getIcon())){
            WechatSdkHandler.getInstance().pay(activity,orderId, orderDiscount.getAmount(), callback);
        }else if("WECHATH5".equals(orderDiscount.getParent().getIcon()) || "WECHAT_H5_MOBILE".equals(orderDiscount.getParent().getIcon())){
            // This handler also receives the product id, the channel title, a pay mode mapped from
            // the discount's manual flag and state, and the raw icon string.
            String gd = orderDiscount.getParent().getIcon();
            WechatH5Handler.getInstance().pay(activity, orderId, orderDiscount.getAmount(),
                    productId, orderDiscount.getParent().getTitle(), GameActionController.getInstance().mapPayMode(orderDiscount.isManualMode(), orderDiscount.getState()),
                    callback, gd);
        }else {
            if (getView2() != null){
                getView2().onPayFail("");
            }
        }
    }

    /**
     * Creates an order paid through an external app via channelCode, after turning the discount
     * into three request values. In manual mode the parent's ratio is sent as moneyDiscount.
     * Otherwise state 2 sends the clamped quota count and state 1 sends the coupon id, and any
     * other state keeps the defaults "", "0" and "1". Example: state 1 with coupon id c gives
     * discountCoupon c, quota "0" and moneyDiscount "1".
     */
    public void payByApp(Context context, String channelCode, final OrderDiscount orderDiscount) {

        String discountCoupon = "";
        String quota = "0";
        String moneyDiscount = "1";

        if (orderDiscount.isManualMode()) {
            moneyDiscount = String.valueOf(orderDiscount.getParent().getRatio());
        } else {
            // Only states 1 and 2 change a value; there is no default branch.
            switch (orderDiscount.getState()) {
                case 2:
                    // clampCount is given the order amount, and its result is sent as a string.
                    quota = String.valueOf(orderDiscount.getQuota().clampCount(orderDiscount.getAmount()));
                    break;
                case 1:
                    discountCoupon = orderDiscount.getCoupon().getId();
                    break;
            }
        }

        PaymentController.getInstance().payWithApp(context, orderDiscount.getParent().getTitle(), orderDiscount.getParent().getUrl(),
                orderDiscount.getAmount(), channelCode, discountCoupon, quota, moneyDiscount,
                new ResultCallback<HttpResponseEntity>() {
                    @Override
                    public void onResult(HttpResponseEntity value) {

                        if (getView2() != null){
                            try{
                                Setting setting = (Setting) value.getData();
                                if (setting.isEnabled()) {
                                    // An enabled result goes to onCreateOrderSuccess with the
                                    // setting when the setting has a subtitle, the discount is
                                    // manual, or its state is neither 1 nor 2. Only a state 1 or 2
                                    // discount whose setting has a null subtitle goes straight to
                                    // onCreateOrderAndPaySuccess.
                                    if(setting.getSubtitle() != null || orderDiscount.isManualMode() ||
                                            (orderDiscount.getState() != 1 && orderDiscount.getState() != 2)) {
                                        getView2().onCreateOrderSuccess(setting);
                                    }else{
                                        getView2().onCreateOrderAndPaySuccess();
                                    }
                                } else {
                                    getView2().onCreateOrderFail(setting.getTitle());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                getView2().onCreateOrderFail("数据解析异常");
                            }
                        }
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        if (getView2() != null){
                            getView2().onCreateOrderNetworkFail(e.message);
                        }
                    }
                });
    }

    /**
     * Derives the discount values the same way as payByApp, but returns payWithWap's string
     * synchronously instead of using a callback, and notifies no view.
     */
    public String payByWap(Context context, String qudaoCode, OrderDiscount orderDiscount) {
        String discountCoupon = "";
        String quota = "0";
        String moneyDiscount = "1";

        if (orderDiscount.isManualMode()) {
            moneyDiscount = String.valueOf(orderDiscount.getParent().getRatio());
        } else {
            switch (orderDiscount.getState()) {
                case 2:
                    quota = String.valueOf(orderDiscount.getQuota().clampCount(orderDiscount.getAmount()));
                    break;
                case 1:
                    discountCoupon = orderDiscount.getCoupon().getId();
                    break;
            }
        }
        return PaymentController.getInstance().payWithWap(context, orderDiscount.getParent().getTitle(), orderDiscount.getParent().getUrl(),
                orderDiscount.getAmount(), qudaoCode, discountCoupon, quota, moneyDiscount);
    }

    /**
     * Builds a GET request to pay/product/buy with a seconds timestamp from currentTimestamp and a
     * sign_key that depends on SdkConfig's test mode.
     */
    public void createOrder(Context context , String productType, String productId, String productPrice,
            String qd_code) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AccountManager.getInstance().getUserSession().getUserId());
        params.put("use_unified_pay", "0");
        params.put("product_type", productType);
        params.put("product_id", productId);
        params.put("timestamp", currentTimestamp());
        params.put("order_source", "sdk");
        params.put("order_money", productPrice);
        params.put("qudao_code", qd_code);
        params.put("stat_data", PaymentController.getInstance().getStatDataForGameVIP(context));
        params.put("source", "11");
        if (SdkConfig.getInstance().isTestMode()) {
            params.put("sign_key", "1234567890");
        } else {
            params.put("sign_key", SdkConfig.PAY_SIGN_KEY);
        }
        // The signature must be computed while sign_key is still in the map. Removing it
        // afterwards leaves only sign among the sent parameters, not the key itself.
        String sign = CommonUtils2.buildSignedQuery(params);
        params.remove("sign_key");
        params.put("sign", sign);
        ApiClient.create(SdkConfig.PAY_BASE_URL)
                .withService().get("pay/product/buy", params,
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiException e) {
                        if (getView2() != null){
                            getView2().onCreateOrderNetworkFail(e.message);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject resultObject) {
                        if(getView2() != null){
                            try{
                                Setting setting = new Setting();
                                // Both code and msg must be present; otherwise getString throws
                                // and the catch below reports the exception's message.
                                String code = resultObject.getString("code");
                                String msg = resultObject.getString("msg");
                                setting.setTitle(msg);
                                // Code "200" means success, and data.order_id is then required.
                                // With content, the setting gets content as subtitle and the order
                                // id as URL. With no_need_pay "1", it gets the order id as URL and
                                // visible true. With neither, only enabled and the msg title are
                                // set, yet onCreateOrderSuccess is still called.
                                if ("200".equals(code)) {
                                    setting.setEnabled(true);

                                    JSONObject dataObject = resultObject.getJSONObject("data");
                                    String real_order_id = dataObject.getString("order_id");
                                    if(dataObject.has("content")){
                                        String content = dataObject.getString("content");
                                        setting.setSubtitle(content);
                                        setting.setUrl(real_order_id);
                                    }else if(dataObject.has("no_need_pay") && dataObject.getString("no_need_pay").equals("1")){
                                        setting.setUrl(real_order_id);
                                        setting.setVisible(true);
                                    }
                                    getView2().onCreateOrderSuccess(setting);
                                } else {
                                    setting.setEnabled(false);
                                    getView2().onCreateOrderFail(msg);
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                                getView2().onCreateOrderFail(e.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Returns the current time in whole seconds by dropping the last three digits of the
     * millisecond count. This truncates rather than rounds, so 5000999 ms gives "5000". A string
     * of three characters or fewer is returned unchanged.
     */
    public static String currentTimestamp() {
        String result = String.valueOf(System.currentTimeMillis());
        if (result.length() > 3) {
            int length = result.length();
            return result.substring(0, length - 3);    //只要10位
        } else {
            return result;
        }
    }

    /**
     * Converts cents to a two-decimal string, for example 1999 gives "19.99" and 5 gives "0.05".
     * The division is done in float. DecimalFormat built from a pattern uses the default locale's
     * symbols, so the separator follows that locale.
     */
    public static String formatPrice(int priceCent) {

        float price = (float) priceCent / 100;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(price);
    }

    /**
     * Saves the preferred channel order as a comma-joined string under channelSequence in the
     * private GAME_VIP_CHANNEL preferences. The default order is WECHAT_H5_MOBILE, ALIPAY_MOBILE,
     * UPMP. If _class is the second or third entry, it moves to the front and the other two keep
     * their order, so "UPMP" gives "UPMP,WECHAT_H5_MOBILE,ALIPAY_MOBILE,". Any other value,
     * including the first entry, keeps the default. _class must not be null, since equals is
     * called on it.
     */
    public void saveChannelSequence(Context context, String _class){
        String [] paySequence = new String[]{"WECHAT_H5_MOBILE", "ALIPAY_MOBILE", "UPMP"};
        if(_class.equals(paySequence[1])){
            paySequence = new String[]{_class, paySequence[0], paySequence[2]};
        }else if(_class.equals(paySequence[2])){
            paySequence = new String[]{_class, paySequence[0], paySequence[1]};
        }

        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < paySequence.length; i ++){
            // Every entry is followed by a comma, so the stored string ends with one.
            sb.append(paySequence[i] + ",");
        }

        String paySequence_result = sb.toString();
        SharedPreferences sp = context.getSharedPreferences("GAME_VIP_CHANNEL",Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("channelSequence",paySequence_result);
        // commit writes synchronously; its boolean result is not checked.
        spe.commit();
    }
}
