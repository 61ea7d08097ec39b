/*
 * Volley request that sends caller-supplied form parameters and a cookie header, then decodes the
 * body as a JSONArray. Volley reads getParams and getHeaders when sending, then calls
 * parseNetworkResponse and hands a success to deliverResponse, which forwards it to the listener.
 * setCookies must run before the request is dispatched, because getHeaders hands Volley this
 * object's live header map.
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

/**
 * 
 * 普通的请求JSONArray
 */
public class NormalJSONArrayRequest extends Request<JSONArray>{
	
	 private Response.Listener<JSONArray> mListener;
	 private Map<String,String> params;
	 private Map<String,String> mHeaders=new HashMap<String,String>();
	 
	 public NormalJSONArrayRequest(int method,String url, Map<String,String> params,Response.Listener<JSONArray> listener, Response.ErrorListener errorListener){
		
		 super(method,url, errorListener);
		 mListener = listener;
		 this.params=  params;
	 }
	 
	 @Override
	protected Map<String, String> getParams() throws AuthFailureError {
		
		return params;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders;
	}
	
	public void setCookies(String cookieMessage){
		// Replaces any earlier cookie string, so only one Cookie header is sent.
		mHeaders.put("Cookie", cookieMessage);	
	}
	

	    @Override
	    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
	    	Response<JSONArray> result  = null;
	        try {
	            // The charset is taken from the Content-Type header, else Volley's default is
	            // used.
	            String jsonString =
	                new String(response.data, HttpHeaderParser.parseCharset(response.headers));
	            result = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
	        } catch (UnsupportedEncodingException e) {
	        	// Either decoding failure becomes a ParseError for the error listener, not a
	        	// success.
	        	result = Response.error(new ParseError(e));
	        } catch (JSONException je) {
	        	result = Response.error(new ParseError(je));
	        }
	        return result;
	    }

	    @Override
	    protected void deliverResponse(JSONArray response) {
		// With a null listener, successful responses are silently dropped.
		if (mListener != null)
		    mListener.onResponse(response);
	    }
	 
	

}
