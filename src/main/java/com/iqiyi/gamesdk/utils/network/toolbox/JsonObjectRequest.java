/*
 * Volley request that sends the given params and decodes the reply body as a JSON object for the
 * listener. parseNetworkResponse decodes the bytes with the charset from the response headers and
 * parses them into a JSONObject. A bad charset or malformed JSON becomes a ParseError, which
 * Volley routes to the error listener. Headers start empty per instance, and setCookie adds a
 * Cookie header.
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

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request
{     
  /**
   * Form fields for methods that carry a body; when null, Volley sends none.
   */
  private Map<String, String> params;
  private Map<String, String> headers = new HashMap<String, String>();
  private Response.Listener<JSONObject> listener;
  
  @Override
  protected void deliverResponse(Object response) {
    deliverJsonObject((JSONObject)response);
  }
  
  public JsonObjectRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
    super(method, url, errorListener);
    this.listener = listener;
    this.params = params;
  }
  
  @Override
  protected Map<String, String> getParams() throws AuthFailureError{
    return params;
  }
  
  @Override
  public Map<String, String> getHeaders() throws AuthFailureError{
    return headers;
  }
  
  /**
   * Must run before the request is queued, since Volley reads the headers at send time; calling it
   * again overwrites the previous Cookie.
   */
  public void setCookie(String cookie) {
    headers.put("Cookie", cookie);
  }
  
  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    try {
      String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException exception) {
      return Response.error(new ParseError(exception));
    } catch (JSONException exception) {
      return Response.error(new ParseError(exception));
    }
  }
  
  /**
   * With a null listener the parsed object is dropped without error.
   */
  protected void deliverJsonObject(JSONObject response) {
    if (listener != null) {
      listener.onResponse(response);
    }
  } 
}
