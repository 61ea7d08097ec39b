/*
 * Maps any Throwable from a request to an ApiException with a numeric code and a short user-facing
 * message in Chinese: a network-problem, busy-system or certificate-problem message. wrap tests
 * the types in order, and the first match wins. Codes 1001 to 1008 mark known failure kinds, 1000
 * is the fallback, and an HTTP error carries its status code instead.
 */
package com.iqiyi.gamesdk.net;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

/**
 * API操作出错后产生的异常
 **/
public class ApiExceptions {
    /**
     * All fields are public and mutable. wrap overwrites message after construction, so the
     * Throwable's own message survives only through getCause(). Each constructor calls
     * throwable.getMessage(), so a null throwable throws NullPointerException.
     */
    public static class ApiException extends Exception {
        public String message;
        public String detail;
        public int code;

        public String title;
        public String category;
        public String requestId;

        public ApiException(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
            this.message = throwable.getMessage();
            this.detail = "";
        }

        public ApiException(Throwable throwable, int code, String detail) {
            super(throwable);
            this.code = code;
            this.message = throwable.getMessage();
            this.detail = detail;
        }

        /**
         * Only this constructor sets category, requestId and title; the others leave them null.
         */
        public ApiException(Throwable throwable, int code, String detail, String category, String requestId, String title) {
            super(throwable);
            this.code = code;
            this.message = throwable.getMessage();
            this.detail = detail;

            this.category = category;
            this.requestId = requestId;
            this.title = title;
        }

    }

    /**
     * Not static, so an instance can only be created through an ApiExceptions instance; code stays
     * 0 unless it is set.
     */
    public class ServerException extends RuntimeException {
        public int code;
    }

    public static ApiException wrap(Throwable throwable) {
        ApiException toast;
        if (throwable instanceof HttpException) {
            HttpException e = (HttpException) throwable;
            toast = new ApiException(throwable, 1003);
            // The 1003 given to the constructor is replaced by the HTTP status, so a 404 response
            // yields code 404.
            toast.code = e.code();
            e.code();
            toast.message = "网络连接出现问题，请检查网络设置";

        } else if (throwable instanceof ServerException) {
            ServerException e = (ServerException) throwable;
            toast = new ApiException(e, e.code);
            toast.message = "系统繁忙，请稍后再试";

        } else if (throwable instanceof JsonParseException
                || throwable instanceof JSONException
                || throwable instanceof ParseException) {
            toast = new ApiException(throwable, 1001);
            toast.message = "系统繁忙，请稍后再试";

        } else if (throwable instanceof ConnectException) {
            toast = new ApiException(throwable, 1002);
            toast.message = "网络连接出现问题，请检查网络设置";

        } else if (throwable instanceof SSLHandshakeException) {
            toast = new ApiException(throwable, 1005);
            toast.message = "系统繁忙，请稍后再试";

        } else if (throwable instanceof ConnectTimeoutException) {
            toast = new ApiException(throwable, 1006);
            toast.message = "网络连接出现问题，请检查网络设置";

        } else if (throwable instanceof SocketTimeoutException) {
            toast = new ApiException(throwable, 1006);
            toast.message = "系统繁忙，请稍后再试";

        } else if (throwable instanceof UnknownHostException) {
            toast = new ApiException(throwable, 1007);
            toast.message = "网络连接出现问题，请检查网络设置";

        } else if (throwable instanceof SSLPeerUnverifiedException) {
            toast = new ApiException(throwable, 1008);
            toast.message = "证书验证出现问题，请检查网络设置";

        } else {
            // Everything else, including an ApiException passed back in, gets code 1000.
            toast = new ApiException(throwable, 1000);
            toast.message = "系统繁忙，请稍后再试";

        }

        return toast;
    }
}
