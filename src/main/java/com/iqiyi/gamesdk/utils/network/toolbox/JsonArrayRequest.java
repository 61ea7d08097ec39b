/*
 * Volley request that sends the given params and decodes the reply body as a JSON array for the
 * listener. parseNetworkResponse decodes the bytes with the charset from the response headers and
 * parses them into a JSONArray. A bad charset or bad JSON becomes a ParseError, so the error
 * listener is called instead. Headers start empty per instance, and setCookie adds a Cookie
 * header.
 */
package com.iqiyi.gamesdk.utils.network.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest
  extends Request
{
  /**
   * Sent as the form body by Volley for methods that carry one; when null, no body is sent.
   */
  private Map<String,String> params;
  private Map<String,String> headers = new HashMap<String, String>();
  private Response.Listener<JSONArray> listener;
  
  @Override
  protected void deliverResponse(Object response) {
    deliverJsonArray((JSONArray)response);
  }
  
  public JsonArrayRequest(int method, String url, Map<String, String> params, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener){
    super(method, url, errorListener);
    this.listener = listener;
    this.params=params;
  }
  
  @Override
  protected Map<String, String> getParams() throws AuthFailureError{
    return params;
  }
  
  @Override
  public Map<String,String> getHeaders() throws AuthFailureError {
    return headers;
  }
  
  /**
   * Must be called before the request is queued, because Volley reads getHeaders when it sends the
   * request; a later call replaces any earlier Cookie.
   */
  public void setCookie(String cookie) {
    headers.put("Cookie", cookie);
  }
  
  @Override
  protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
    try {
      // Charset comes from the Content-Type header, or Volley's default when none is given.
      String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException exception) {
      return Response.error(new ParseError(exception));
    } catch (JSONException exception) {
      return Response.error(new ParseError(exception));
    }
  }
  
  /**
   * A null listener silently drops the parsed array.
   */
  protected void deliverJsonArray(JSONArray response) {
    if (listener != null) {
      listener.onResponse(response);
    }
  }
}
