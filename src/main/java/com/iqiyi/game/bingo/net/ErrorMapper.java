/*
 * Turns any Throwable from a network call into an ApiException with a numeric code and a fixed
 * user-facing message. JsonCallback.onError uses it for every error that is not already an
 * ApiException.
 */
package com.iqiyi.game.bingo.net;

import android.net.ParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

public class ErrorMapper {

    /**
     * The first matching type decides. Codes: HTTP errors 1003, parse errors 1001, connect 1002,
     * SSL handshake 1005, both kinds of timeout 1006, unknown host 1007, unverified peer 1008,
     * anything else 1000. HTTP, connect, connect-timeout and unknown-host share one message text,
     * the unverified-peer case has its own, and all other cases share a third.
     */
    public static ApiException toApiException(Throwable e) {
        ApiException ex;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ex = new ApiException(e, 1003);
            httpException.code();
            ex.message = "网络连接出现问题，请检查网络设置";
        } else if (e instanceof ErrorMapper.ServerException) {
            ErrorMapper.ServerException resultException = (ErrorMapper.ServerException) e;
            // A ServerException brings its own code, so that code is used instead of a fixed
            // number.
            ex = new ApiException(resultException, resultException.code);
            ex.message = "系统繁忙，请稍后再试";
        } else if(e instanceof com.google.gson.JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException){
            ex = new ApiException(e, 1001);
            ex.message = "系统繁忙，请稍后再试";
        } else if(e instanceof ConnectException) {
            ex = new ApiException(e, 1002);
            ex.message = "网络连接出现问题，请检查网络设置";
        } else if(e instanceof SSLHandshakeException) {
            ex = new ApiException(e, 1005);
            ex.message = "系统繁忙，请稍后再试";
        } else if(e instanceof ConnectTimeoutException) {
            ex = new ApiException(e, 1006);
            ex.message = "网络连接出现问题，请检查网络设置";
        } else if(e instanceof SocketTimeoutException) {
            ex = new ApiException(e, 1006);
            ex.message = "系统繁忙，请稍后再试";
        } else if(e instanceof UnknownHostException) {
            ex = new ApiException(e, 1007);
            ex.message = "网络连接出现问题，请检查网络设置";
        } else if(e instanceof SSLPeerUnverifiedException) {
            ex = new ApiException(e, 1008);
            ex.message = "证书验证出现问题，请检查网络设置";
        } else {
            ex = new ApiException(e, 1000);
            ex.message = "系统繁忙，请稍后再试";
        }
        return ex;
    }

    public static class ApiException extends Exception {
        public int code;
        public String message;

        public ApiException(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
            // Starts as the cause's message; toApiException then replaces it with its fixed text.
            this.message = throwable.getMessage();
        }
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing ErrorMapper.
     */
    public class ServerException extends RuntimeException {
        public int code;
    }
}
