/*
 * Executes a Volley request plus extra headers and returns the raw Apache HttpResponse; failures
 * surface as IOException or AuthFailureError.
 */
package com.iqiyi.gamesdk.utils.network.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public interface HttpStack {
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) 
    		throws IOException, AuthFailureError;

}
