/*
 * Builds passport HTTP requests, sends them with a callback, and returns the request URL. There
 * are two styles. Most methods take an HttpRequest from the IPassportApi interface returned by
 * Passport.getPassportApi(). The others use an Iface task object, which supplies the URL and
 * parameters and also acts as the parser, with the builder's other-params step turned off. Methods
 * that receive a raw JSONObject treat a "code" of "A00000" as success and map its "data" into the
 * typed callback. Any other code goes to onFailed with the response's "msg". Most calls read the
 * current authcookie through PassportUtil.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.ICallback;
import com.iqiyi.passportsdk.iface.IfaceGetAtokenAndPhoneTask;
import com.iqiyi.passportsdk.iface.IfaceImportContactsTask;
import com.iqiyi.passportsdk.iface.IfaceModifyUserNameTask;
import com.iqiyi.passportsdk.iface.IfaceVerifyStrangeLogin;
import com.iqiyi.passportsdk.iface.parser.GetPhoneNumberBindInfoParser;
import com.iqiyi.passportsdk.iface.parser.InfoParser;
import com.iqiyi.passportsdk.iface.parser.UpdateInfoParser;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.PersonalInfo;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.json.JSONObject;

public class PassportApi {
    /**
     * @return URL
     */
    public static String getPersonalInfo(final ICallback<PersonalInfo> callback){
        // The IMEI is passed through PsdkUtils.encoding, while the MAC address is sent as returned
        // by the getter.
        HttpRequest<PersonalInfo> request = Passport.getPassportApi().info(
                PassportUtil.getAuthcookie(), 0,
                Passport.getter().getMacAddress(),
                PsdkUtils.encoding(Passport.getter().getIMEI()),1);
        // InfoParser turns the response into a PersonalInfo; the wrapper only forwards both
        // outcomes to the caller's callback.
        request.parser(new InfoParser()).request(new ICallback<PersonalInfo>() {
            @Override
            public void onSuccess(PersonalInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(Object object) {
                callback.onFailed(object);
            }
        });
        // The URL is read after request() has been issued and is returned for the caller's own
        // use.
        return request.getUrl();
    }

    /**
     * @return URL
     */
    public static String updatePersonalInfo(String icon, String nic, String gender, String birth,
                                            String area, String constellation,
                                            String height, String weight, String interest,
                                            String sign,String oldpwd,String newpwd,
                                            final ICallback<String> callback){
        // All thirteen arguments are Strings passed by position, so swapping two of them still
        // compiles; the order must match the updateInfo declaration.
        HttpRequest<String> request = Passport.getPassportApi().updateInfo(
                PassportUtil.getAuthcookie(), icon, nic, gender, birth,
                area,constellation,height,weight,interest,sign,oldpwd,newpwd);
        // UpdateInfoParser yields the String handed to the caller's callback unchanged.
        request.parser(new UpdateInfoParser()).request(callback);
        return request.getUrl();
    }

    /**
     * @return URL
     */
    public static String getAtokenAndPhone(final ICallback<JSONObject> callback){
        IfaceGetAtokenAndPhoneTask atokenAndPhoneTask = new IfaceGetAtokenAndPhoneTask();
        // The task supplies the URL here and is also the parser on the next line.
        String url = atokenAndPhoneTask.getUrl();
        // maxRetry(1) caps retries for this call.
        HttpRequest.create(JSONObject.class).url(url).parser(atokenAndPhoneTask).maxRetry(1). disableAddOtherParams().request(callback);
        return url;
    }

    /**
     * @return URL
     */
    public static String getBindInfo(final ICallback<UserBindInfo> callback){
        HttpRequest<UserBindInfo> request = Passport.getPassportApi().getBindInfo(PassportUtil.getAuthcookie());
        request.parser(new GetPhoneNumberBindInfoParser()).request(callback);
        return request.getUrl();
    }

    public static String modifyUserName(String nickName, final ICallback<String> callback) {
        IfaceModifyUserNameTask iface = new IfaceModifyUserNameTask();
        String url = iface.getUrl();
        // The nickname goes into the request body through the task's getNameValue, not into the
        // URL.
        HttpRequest.create(String.class)
                .url(url)
                .method(1)
                .params(iface.getNameValue(nickName))
                .parser(iface)
                .disableAddOtherParams()
                .request(callback);
        return url;
    }

    public static String verifyStrangeLogin(final ICallback<Integer> callback) {
        IfaceVerifyStrangeLogin iface = new IfaceVerifyStrangeLogin();
        String url = iface.getUrl();
        // The Integer delivered to the callback is produced by the task acting as parser.
        HttpRequest.create(Integer.class)
                .url(url)
                .method(1)
                .params(iface.getNameValue())
                .parser(iface)
                .disableAddOtherParams()
                .request(callback);
        return url;
    }

    public static String importContacts(String contacts,final ICallback<String> callback) {
        IfaceImportContactsTask iface = new IfaceImportContactsTask();
        String url = iface.getUrl();
        // The contacts string is handed to getNameValue as is, and this method does not format it.
        HttpRequest.create(String.class)
                .url(url)
                .method(1)
                .params(iface.getNameValue(contacts))
                .parser(iface)
                .disableAddOtherParams()
                .request(callback);
        return url;
    }
    
    /**
     * 客户端手机号或邮箱注册检验接口
     * @param account 手机号或邮箱
     * @param areacode 区号
     * @param iCallback success data为true表示已存在账号，否则为账号不存在
     * @return URL
     */
    public static String checkAccount(String account, String areacode, ICallback<Boolean> iCallback){
        // No parser is set, so the raw JSONObject is interpreted below.
        HttpRequest<JSONObject> httpRequest = Passport.getPassportApi().checkAccount(account, areacode);
        httpRequest.request(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Success needs both the code match and a "data" key. For example,
                // {"code":"A00000","data":true} gives onSuccess(true), while {"code":"A00000"}
                // with no data goes to onFailed with opt("msg"), which is null when absent.
                // optBoolean yields false for any value other than true or "true".
                if ("A00000".equals(jsonObject.optString("code")) && jsonObject.has("data")) {
                    if (iCallback != null){
                        iCallback.onSuccess(jsonObject.optBoolean("data"));
                    }
                } else {
                    if (iCallback != null){
                        iCallback.onFailed(jsonObject.opt("msg"));
                    }
                }
            }

            @Override
            public void onFailed(Object e) {
                iCallback.onFailed(e);
            }
        });
        return httpRequest.getUrl();
    }


    /**
     * @param areaCode
     * @param uname 加密后发送
     * @param ticket
     * @param callback
     */
    public static void getUpSmsInfo(int areaCode, String uname, String ticket, ICallback<JSONObject> callback ){
        //需要验证设备时带上newdevice_token
        String newdeviceToken = LoginFlow.get().isNeedVerifyDevice() ? LoginFlow.get().getNewdevice_token() : "";
        // The int area code becomes a String by concatenation (for example 86 becomes "86"), the
        // username is encrypted, and the device token is "" unless LoginFlow asks for device
        // verification. No URL is returned.
        HttpRequest<JSONObject> request = Passport.getPassportApi().
                getUpSmsInfo("" + areaCode, PsdkEncrypt.encrypt(uname), ticket, "1", newdeviceToken);
        // maxRetry(1) allows at most one retry.
        request.maxRetry(1).request(callback);

    }

    /**
     * 生成token
     * @param expiretime 超时时间
     * @param key  自定义key
     * @param iCallback 回调
     * @return url
     */
    public static String genQrloginToken(int expiretime, String key, final ICallback<String> iCallback){
        // A key that PsdkUtils.isEmpty treats as empty is sent as "".
        if (PsdkUtils.isEmpty(key))
            key = "";
        // expiretime is sent as text, for example 300 becomes "300".
        HttpRequest<JSONObject> httpRequest = Passport.getPassportApi().qrGenLoginToken("" + expiretime, key);
        httpRequest.request(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // onSuccess fires only when the code matches and "data" is an object; every other
                // case falls through to onFailed with "msg", which may be null.
                if ("A00000".equals(jsonObject.optString("code"))) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        iCallback.onSuccess(dataObject.optString("token"));
                        return;
                    }
                }
                iCallback.onFailed(jsonObject.opt("msg"));
            }

            @Override
            public void onFailed(Object e) {
                iCallback.onFailed(e);
            }
        });
        return httpRequest.getUrl();
    }

    /**
     * 问询token是否登录成功
     * @param token token
     * @param iCallback 回调
     * @return url
     */
    public static String isQrTokenLogin(final String token, final ICallback<String> iCallback){
        HttpRequest<JSONObject> httpRequest = Passport.getPassportApi().qrIsTokenLogin(token);
        httpRequest.request(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Follows the same shape as genQrloginToken, but the value passed to onSuccess is
                // the "authcookie" field of data.
                if ("A00000".equals(jsonObject.optString("code"))) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        iCallback.onSuccess(dataObject.optString("authcookie"));
                        return;
                    }
                }
                iCallback.onFailed(jsonObject.opt("msg"));
            }

            @Override
            public void onFailed(Object e) {
                iCallback.onFailed(e);
            }
        });
        return httpRequest.getUrl();
    }

    /**
     * 发送邮箱验证请求
     * @param email 邮箱
     * @param iCallback 回调
     * @return URL
     */
    public static String sendVerifyEmail(String email, final ICallback<JSONObject> iCallback){
        // The authcookie is sent only when Passport.isLogin() is true; otherwise an empty cookie
        // is sent.
        String cookie = Passport.isLogin() ? PassportUtil.getAuthcookie() : "";
        HttpRequest<JSONObject> httpRequest = Passport.getPassportApi().sendVerifyEmail(16, cookie, email);
        httpRequest.request(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // On success the whole response object is passed on. On failure optString is used,
                // so a missing "msg" arrives as "" rather than null as in the other methods.
                if("A00000".equals(jsonObject.optString("code"))) {
                    iCallback.onSuccess(jsonObject);
                }else {
                    iCallback.onFailed(jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object e) {
                iCallback.onFailed(e);
            }
        });
        return httpRequest.getUrl();
    }

    /**
     * 绑定ott token
     * @param ott ott token
     * @param iCallback 回调
     * @return URL
     */
    public static String ott_token_bind(String ott, final ICallback<Void> iCallback){
        // The app's version name from PsdkUtils and the getter's envinfo are sent along with the
        // token and authcookie.
        HttpRequest<JSONObject> httpRequest = Passport.getPassportApi().ott_token_bind(ott, PassportUtil.getAuthcookie(), PsdkUtils.getVersionName(Passport.getApplicationContext()), Passport.getter().getEnvinfo());
        httpRequest.request(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.optString("code"))) {
                    iCallback.onSuccess(null);
                } else {
                    iCallback.onFailed(jsonObject.opt("msg"));
                }
            }

            @Override
            public void onFailed(Object e) {
                iCallback.onFailed(e);
            }
        });
        return httpRequest.getUrl();
    }

    /**
     * @param time
     * @param mobile
     * @param area_code
     * @param ticket
     * @param retry
     * @param callback
     * @return URL
     */
    public static String checkUpSmsStatus(String time, String mobile,
                               String area_code, String ticket, String retry,final ICallback<String> callback){
        // All five arguments are forwarded as Strings without conversion.
        HttpRequest<JSONObject> request = Passport.getPassportApi().checkUpSmsStatus(
                time, mobile,area_code,ticket,retry);
        //超过三秒超时，重试1次
            request.timeout(3000).maxRetry(1).
                    request(new ICallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // Any non-"A00000" code is reported through onFailed with "msg". A
                            // success without a "data" object throws a NullPointerException when
                            // the code reads it.
                            if ("A00000".equals(jsonObject.optString("code"))) {
                                // authCode is optString, so a data object without it yields "".
                                String authCode = jsonObject.optJSONObject("data").optString("authCode");
                                if (callback != null){
                                    callback.onSuccess(authCode);
                                }
                            } else if (callback != null) {
                                callback.onFailed(jsonObject.opt("msg"));
                            }
                        }

                        @Override
                        public void onFailed(Object e) {
                            // Transport failures report null instead of the error object, so
                            // callers get no error detail on this path.
                            if (callback != null){
                                callback.onFailed(null);
                            }
                        }
                    });
            return request.getUrl();
    }

    public static String modify_icon(String icon_url, final ICallback<Void> iCallback){
        // The authcookie comes from PassportUtil at call time; a success is reported as
        // onSuccess(null).
        HttpRequest<JSONObject> httpRequest = Passport.getPassportApi().
                modify_icon(PassportUtil.getAuthcookie(), icon_url);
        httpRequest.request(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.optString("code"))) {
                    iCallback.onSuccess(null);
                } else {
                    iCallback.onFailed(jsonObject.opt("msg"));
                }
            }

            @Override
            public void onFailed(Object e) {
                iCallback.onFailed(e);
            }
        });
        return httpRequest.getUrl();
    }

    public static String qrTokenLogin(String token, final ICallback<Void> iCallback){
        // The device id and envinfo come from the getter, and the result is mapped with the same
        // code check as modify_icon.
        HttpRequest<JSONObject> httpRequest = Passport.getPassportApi().qrTokenLogin(token,
                PassportUtil.getAuthcookie(), Passport.getter().getDeviceId(), Passport.getter().getEnvinfo());
        httpRequest.request(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.optString("code"))) {
                    iCallback.onSuccess(null);
                } else {
                    iCallback.onFailed(jsonObject.opt("msg"));
                }
            }

            @Override
            public void onFailed(Object e) {
                iCallback.onFailed(e);
            }
        });
        return httpRequest.getUrl();
    }

    public static String qrTokenLoginConfirm(String token, final ICallback<Void> iCallback){
        // Unlike qrTokenLogin, no envinfo is sent; only the token, authcookie and device id are
        // passed.
        HttpRequest<JSONObject> httpRequest = Passport.getPassportApi().qrTokenLoginConfirm(token, PassportUtil.getAuthcookie(), Passport.getter().getDeviceId());
        httpRequest.request(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.optString("code"))) {
                    iCallback.onSuccess(null);
                } else {
                    iCallback.onFailed(jsonObject.opt("msg"));
                }
            }

            @Override
            public void onFailed(Object e) {
                iCallback.onFailed(e);
            }
        });
        return httpRequest.getUrl();
    }

}
