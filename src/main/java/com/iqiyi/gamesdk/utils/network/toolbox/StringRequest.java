/*
 * Volley request that sends the given params and returns the reply body as a String to the
 * listener. parseNetworkResponse decodes the bytes with the charset named in the response headers.
 * If that charset is unsupported, it falls back to the platform default, so parsing always reports
 * success. Headers start empty per instance, and setCookie adds a Cookie header.
 */
package com.iqiyi.gamesdk.utils.network.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class StringRequest
  extends Request
{
  private final Response.Listener<String> listener;
  /**
   * Form fields for methods that carry a body; when null, Volley sends no body.
   */
  private Map<String, String> params;
  private Map<String, String> headers = new HashMap<String, String>();
  
  @Override
  protected void deliverResponse(Object response)
  {
    deliverString((String)response);
  }
  
  public StringRequest(int method, String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener){
    super(method, url, errorListener);
    this.listener = listener;
    this.params=params;
  }
  
  @Override
  protected Map<String, String> getParams() throws AuthFailureError{
    return params;
  }
  
  @Override
  public Map<String,String> getHeaders() throws AuthFailureError{
    return headers;
  }
  
  /**
   * Call before queuing; Volley reads the headers only when it sends the request.
   */
  public void setCookie(String cookie) {
    headers.put("Cookie", cookie);
  }
  
  protected void deliverString(String response) {
    if (listener != null) {
      listener.onResponse(response);
    }
  }
  
  @Override
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
    String parsed;
    try {
      parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    } catch (UnsupportedEncodingException e) {
      // Decodes with the platform's default charset, so the text may differ from the server's
      // encoding, but no error is reported.
      parsed = new String(response.data);
    }
    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
  }
}
