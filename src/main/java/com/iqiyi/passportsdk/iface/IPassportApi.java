package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.BaseParam;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.passportsdk.model.PersonalInfo;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Passport API接口定义类
 *
 */
public interface IPassportApi {
    /*-------------------------------------------用户-------------------------------------------*/

    /**
     * 查询验证状态
     *
     * @param authcookie
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/verify_status.action")
    HttpRequest<JSONObject> queryVerificationState(@Param("authcookie") String authcookie);

    /**
     * 更新用户个人信息
     *
     * @return
     */
    @BaseParam(1)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/update_info.action")
    HttpRequest<String> updateInfo(@Param("authcookie") String authcookie, @Param("nickname") String nickname,
                                   @Param("real_name") String realName, @Param("gender") String gender,
                                   @Param("birthday") String birthday, @Param("province") String province,
                                   @Param("city") String city, @Param("work") String work,
                                   @Param("income") String income, @Param("edu") String edu,
                                   @Param("industry") String industry, @Param("self_intro") String selfIntro,
                                   @Param("email") String email);

    /**
     * 获取用户绑定信息
     * @param authcookie
     * @return
     */
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/user/bind_type.action?")
    HttpRequest<UserBindInfo> getBindInfo(@Param("authcookie") String authcookie);

    /**
     * 获取用户个人信息
     *
     * @param authcookie
     * @param business
     * @param mac
     * @param imei
     * @param verifyPhone 是否校验手机号登录
     * @return
     */
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/user/info.action")
    HttpRequest<PersonalInfo> info(@Param("authcookie") String authcookie, @Param("business") int business,
                                   @Param("mac") String mac, @Param("imei") String imei, @Param("verifyPhone") int verifyPhone);

    /**
     * 判断账号是否已经存在
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/check_account.action")
    HttpRequest<JSONObject> checkAccount(@Param("area_code") String areaCode, @Param("account") String username);

    /**
     * 发送验证邮件
     *
     * @param type
     * @param authcookie
     * @param email
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/secure/send_verify_email.action")
    HttpRequest<JSONObject> sendVerifyEmail(@Param("type") int type, @Param("authcookie") String authcookie, @Param("email") String email);

    /*------------------------------------------用户 end------------------------------------------*/

    /*-------------------------------------------登录-------------------------------------------*/

    /**
     * 用户退登登出
     *
     * @param authcookie
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/logout.action")
    HttpRequest<JSONObject> logout(@Param("authcookie") String authcookie);

    /**
     * 用户通过手机号登录
     *
     * @param areaCode          区域码
     * @param cellphoneNumber   手机号
     * @param authCode          短信授权码
     * @param requestType
     * @param serviceId         服务号
     * @param imei              imei
     * @param mac               mac
     * @param envinfo           包含设备和应用的相关信息
     * @return
     */
    @BaseParam(1)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/cellphone_authcode_login.action")
    HttpRequest<JSONObject> smsLoginOrRegister(@Param("area_code") String areaCode,
                                                @Param("cellphoneNumber") String cellphoneNumber,
                                                @Param("authCode") String authCode, @Param("requestType") int requestType,
                                                @Param("serviceId") int serviceId, @Param("imei") String imei,
                                                @Param("mac") String mac, @Param("envinfo") String envinfo);

    /**
     * 手机号-密码登录
     *
     * @param areaCode          区域码
     * @param user              账号，可以是邮箱、用户名、手机等
     * @param psw               密码
     * @param vcode             验证码
     * @param qc005
     * @param mac               mac
     * @param imei              imei
     * @param envinfo           包含设备和应用的相关信息
     * @param verifyPhone       是否校验是否为登录手机号
     * @param checkExist
     */
    @BaseParam(1)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/mobile_login.action")
    HttpRequest<UserInfo.LoginResponse> pwdLogin(@Param("area_code") String areaCode,
                                        @Param("email") String user, @Param("passwd") String psw,
                                        @Param("vcode") String vcode, @Param("QC005") String qc005,
                                        @Param("mac") String mac, @Param("imei") String imei,
                                        @Param("envinfo") String envinfo, @Param("verifyPhone") int verifyPhone,
                                        @Param("checkExist") int checkExist);

    /**
     * 切换账号-通过验证码登录 <br>
     *
     * @param token
     * @param serviceId
     * @param areaCode
     * @param cellphoneNumber
     * @param authCode
     * @param qc005
     * @param requestType
     * @param authcookie
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/switch_login.action")
    HttpRequest<UserInfo.LoginResponse> switchLogin(@Param("token") String token, @Param("serviceId") int serviceId,
                                           @Param("area_code") String areaCode, @Param("cellphoneNumber") String cellphoneNumber,
                                           @Param("authCode") String authCode, @Param("QC005") String qc005,
                                           @Param("requestType") int requestType, @Param("authcookie") String authcookie);

    /**
     * 绑定登录
     * @param token
     * @param serviceId
     * @param areaCode
     * @param cellphoneNumber
     * @param authCode
     * @param qc005
     * @param requestType
     * @param authcookie
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/bind_login.action")
    HttpRequest<UserInfo.LoginResponse> bindLogin(@Param("token") String token, @Param("serviceId") int serviceId,
                                         @Param("area_code") String areaCode, @Param("cellphoneNumber") String cellphoneNumber,
                                         @Param("authCode") String authCode, @Param("QC005") String qc005,
                                         @Param("requestType") int requestType, @Param("authcookie") String authcookie);


    /**
     * 第三方登录，同时注册帐号
     * @param token
     * @param serviceId
     * @param areaCode
     * @param cellphoneNumber
     * @param authCode
     * @param qc005
     * @param requestType
     * @param authcookie
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/thirdparty_reg.action")
    HttpRequest<UserInfo.LoginResponse> thirdpartyReg(@Param("token") String token, @Param("serviceId") int serviceId,
                                             @Param("area_code") String areaCode, @Param("cellphoneNumber") String cellphoneNumber,
                                             @Param("authCode") String authCode, @Param("QC005") String qc005,
                                             @Param("requestType") int requestType, @Param("authcookie") String authcookie);


    /**
     * 验证帐号<br>
     * @param token
     * @param serviceId
     * @param areaCode
     * @param cellphoneNumber
     * @param authCode
     * @param qc005
     * @param requestType
     * @param authcookie
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/verify_account.action")
    HttpRequest<UserInfo.LoginResponse> verifyAccount(@Param("token") String token, @Param("serviceId") int serviceId,
                                             @Param("area_code") String areaCode, @Param("cellphoneNumber") String cellphoneNumber,
                                             @Param("authCode") String authCode, @Param("QC005") String qc005,
                                             @Param("requestType") int requestType, @Param("authcookie") String authcookie);

    /**
     * 重新生成authcookie
     * @param authcookie
     * @param envinfo
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/renew_authcookie.action")
    HttpRequest<JSONObject> renewAuthcookie(@Param("authcookie") String authcookie, @Param("envinfo") String envinfo);


    /*-------------------------------------------登录 end-------------------------------------------*/

    /*------------------------------------------通过验证码批量接口---------------------------------------------------*/

    /**
     * 设置密码
     * @param authcookie
     * @param availabletoken
     * @param newpass
     * @param envinfo
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/new_save_pwd.action")
    HttpRequest<JSONObject> savePwd(@Param("authcookie") String authcookie, @Param("token") String availabletoken, @Param("newpass") String newpass, @Param("envinfo") String envinfo);

    /**
     * 二维码token登录
     * @param token
     * @param authcookie
     * @param qyID
     * @param envinfo
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/token_login.action")
    HttpRequest<JSONObject> qrTokenLogin(@Param("token") String token, @Param("authcookie") String authcookie,
                                                              @Param("qyid") String qyID, @Param("envinfo") String envinfo);

    /*------------------------------------------批量接口----------------------------------------------------*/


    /*--------------------------------------------手机号相关--------------------------------------*/

    /**
     * 查询手机号支持的区域码
     *
     * @return
     */
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/phone/get_support_areacode.action")
    HttpRequest<List<Region>> getAreaCode();

    /**
     * 手机替换
     * @param authcookie
     * @param areaCode
     * @param cellphoneNumber
     * @param captchaToken
     * @param passportToken
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/replace_phone_by_captcha.action")
    HttpRequest<JSONObject> replacePhoneByCaptcha(@Param("authcookie") String authcookie, @Param("area_code") String areaCode,
                                                                           @Param("cellphoneNumber") String cellphoneNumber, @Param("captchaToken") String captchaToken,
                                                                           @Param("passportToken") String passportToken);

    /**
     * 发送短信验证码（可带图片验证码）
     * The first commit names no endpoint for this call; the path is a placeholder beside the other
     * phone calls. Reply code A00000 sent, P00107 needs a vcode, P00174 needs an upstream SMS.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/send_sms_code.action")
    HttpRequest<JSONObject> getSmsCodeWithVcode(@Param("requestType") String requestType, @Param("cellphoneNumber") String cellphoneNumber,
                                                @Param("area_code") String areaCode, @Param("vcode") String vcode,
                                                @Param("QC005") String qc005, @Param("lang") String lang,
                                                @Param("serviceId") String serviceId, @Param("authcookie") String authcookie,
                                                @Param("token") String token);

    /*------------------------------------------ 手机号相关end----------------------------------------*/


    /*----------------------------------------------其他-----------------------------------------------*/


    /**
     * 获取上行短信信息
     *
     * @param requestType
     * @param cellphoneNumber
     * @param areaCode
     * @param serviceId
     * @param token
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/up_biz_info.action")
    HttpRequest<JSONObject> getUpSmsInfo(@Param("requestType") String requestType, @Param("cellphoneNumber") String cellphoneNumber,
                                                           @Param("area_code") String areaCode, @Param("serviceId") String serviceId,
                                                           @Param("token") String token);


    /**
     * 查询上行短信状态
     * @param up_biz_status
     * @param cellphoneNumber
     * @param area_code
     * @param serviceId
     * @param token
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/up_biz_status.action")
    HttpRequest<JSONObject> checkUpSmsStatus(@Param("requestType") String up_biz_status, @Param("cellphoneNumber") String cellphoneNumber,
                                                               @Param("area_code") String area_code,
                                                               @Param("serviceId") String serviceId, @Param("token") String token);


    /**
     * 修改头像
     * @param authcookie
     * @param icon
     * @return
     */
    @BaseParam(1)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/modify_icon.action")
    HttpRequest<JSONObject> modify_icon(@Param("authcookie") String authcookie,
                                        @Param("icon") String icon);


    /**
     * ott token绑定
     * @param envtoken
     * @param authcookie
     * @param version
     * @param envinfo
     * @return
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/partner/ott_token_bind.action")
    HttpRequest<JSONObject> ott_token_bind(@Param("token") String envtoken, @Param("authcookie") String authcookie,
                                                             @Param("version") String version, @Param("envinfo") String envinfo);



    /**
     * Saves a new password using a captcha token and a passport token, which takes the place of
     * the SMS availability token that savePwd sends; "newpass" is passed as given, with no
     * encryption in this method.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/new_save_pwd_by_captcha.action")
    HttpRequest<JSONObject> modifyPasswordByCaptcha(@Param("authcookie") String authcookie,
                                                    @Param("captchaToken") String captchaToken,
                                                    @Param("passportToken") String passportToken,
                                                    @Param("newpass") String password);

    /**
     * Asks for a QR login token; the two new-device values go through as strings exactly as the
     * caller supplies them.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/gen_login_token.action")
    HttpRequest<JSONObject> qrGenLoginToken(@Param("new_device_auth") String newDeviceAuth, @Param("new_device_auth_phone") String newDeviceAuthPhone);

    /**
     * The only QR call here marked with BaseParam(1), so it carries the same base parameter set as
     * updateInfo, the SMS login and the password login.
     */
    @BaseParam(1)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/is_token_login.action")
    HttpRequest<JSONObject> qrIsTokenLogin(@Param("token") String loginToken);

    /**
     * Confirms a scanned QR token for the logged-in account named by authcookie; qyid identifies
     * the device, just as it does in qrTokenLogin.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/token_login_confirm.action")
    HttpRequest<JSONObject> qrTokenLoginConfirm(@Param("token") String token, @Param("authcookie") String authcookie, @Param("qyid") String qyid);
}
