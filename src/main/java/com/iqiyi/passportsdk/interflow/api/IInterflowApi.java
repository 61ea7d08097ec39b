/*
 * Declares two passport endpoints for cross-app login: one exchanges an authcookie for an opt_key,
 * and the other logs in with that key. Passport.getHttpApi builds the calls from the annotations,
 * and nothing is sent until request() runs on the returned HttpRequest.
 */
package com.iqiyi.passportsdk.interflow.api;

import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONObject;

public interface IInterflowApi {
    //生成互通令牌
    @Url("https://passport.iqiyi.com/apis/user/generate_opt.action")
    @Method(1)
    HttpRequest<JSONObject> generate_opt(@Param("authcookie") String authcookie);

    //互通登录
    @Url("https://passport.iqiyi.com/apis/user/opt_login.action")
    @Method(1)
    HttpRequest<UserInfo.LoginResponse> opt_login(@Param("opt_key") String opt_key);
}
