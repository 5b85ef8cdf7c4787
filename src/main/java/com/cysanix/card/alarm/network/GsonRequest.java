/*
 * Base Volley JSON request that adds an Accept: application/json header, writes each outgoing
 * request and incoming response to the "network" log tag, and turns the response body into an
 * object with Gson. Subclasses only name the target type through getResponseClass. Volley calls
 * getHeaders before sending and parseNetworkResponse after a reply arrives, and the parsed object
 * is delivered to the listener together with the reply's cache headers.
 */
package com.cysanix.card.alarm.network;

import android.util.Log;

import com.google.gson.Gson;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class GsonRequest<T> extends JsonRequest<T> {

	private final static String LOG_TAG = "network";
	
	protected Gson gson = new Gson();

	public GsonRequest(int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }
	
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
    	responseLog(response);
    	
    	// new String(byte[]) decodes with the platform default charset, not the charset in the
    	// response's Content-Type.
    	String jsonData = new String(response.data);
    	
        // Gson returns null for an empty body, and malformed JSON throws a JsonSyntaxException
        // that is not caught here.
        T responseData = gson.fromJson(jsonData, getResponseClass());
        
        return Response.success(responseData, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Accept", "application/json");
        
        // print request log
        requestLog(headerMap);
        
        return headerMap;
    }
    
    protected abstract Class<T> getResponseClass();

    protected void requestLog(Map<String, String> header) {
    	Log.i(LOG_TAG, "============================== HTTP Request (start) ==============================");
		// hide the access token
		String url = getUrl();
		// Everything from "access_token=" onward is masked, so parameters after the token are
		// hidden too: "...?id=1&access_token=abc&x=2" logs as "...?id=1&access_token=***".
		int tokenIndex = url.indexOf("access_token=");
		Log.i(LOG_TAG, tokenIndex < 0 ? url : url.substring(0, tokenIndex) + "access_token=***");
		Iterator<String> iterator = header.keySet().iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			Log.i(LOG_TAG, key + ":" + header.get(key));
		}
		// getPostBody is null when the request was built with a null requestBody, as the GET
		// requests in this package are.
		if(getPostBody() != null)
			Log.i(LOG_TAG, new String(getPostBody()));
		Log.i(LOG_TAG, "============================== HTTP Request ( end ) ==============================");
    }
    
    protected void responseLog(NetworkResponse response) {
    	Log.i(LOG_TAG, "============================== HTTP Response (start) ==============================");
    	Log.i(LOG_TAG, "response Code : " + String.valueOf(response.statusCode));
    	Log.i(LOG_TAG, "----------------------------------------------------------------------------------");
    	
    	Iterator<String> iterator = response.headers.keySet().iterator();
    	while(iterator.hasNext()) {
    		String key = iterator.next();
    		Log.i(LOG_TAG, key + ":" + response.headers.get(key));
    	}
    	
    	Log.i(LOG_TAG, "----------------------------------------------------------------------------------");
    	
    	// The bytes are decoded the same way as in parseNetworkResponse, so the logged text
    	// matches what Gson receives.
    	String result = new String(response.data);
    	Log.i(LOG_TAG, result);
    	
    	Log.i(LOG_TAG, "================================ HTTP Response (end) ==============================");
    }
    
    
}
