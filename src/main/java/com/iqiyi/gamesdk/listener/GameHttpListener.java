/*
 * Callback for an HTTP result, carrying either the value of type T or an
 * ExceptionHandle.ResponeThrowable.
 */
package com.iqiyi.gamesdk.listener;

import com.iqiyi.gamesdk.retrofit.ExceptionHandle;

 public  interface GameHttpListener<T>{
    void  onSuccess(T t);
    void  onFail(ExceptionHandle.ResponeThrowable throwable);


  }
