package com.iqiyi.gamesdk.utils.network.toolbox;

import com.iqiyi.gamesdk.utils.network.AuthFailureError;
import com.iqiyi.gamesdk.utils.network.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Executes one request and returns the raw Apache HttpResponse. additionalHeaders are sent along
 * with the request's own headers.
 */
public interface HttpStack {
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) 
    		throws IOException, AuthFailureError;

}
