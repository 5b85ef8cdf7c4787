/*
 * Search request whose JSON reply GsonRequest parses into ResponsListSearch;
 * RequestFactory.getListSearch builds it as a GET with a null body and an already-encoded query.
 */
package com.cysanix.card.alarm.network.request;

import com.cysanix.card.alarm.data.ResponsListSearch;
import com.cysanix.card.alarm.network.GsonRequest;
import com.android.volley.Response;

public class RequestListSearch extends GsonRequest<ResponsListSearch> {
	
	public RequestListSearch(int method, String url, String requestBody, Response.Listener<ResponsListSearch> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	protected Class<ResponsListSearch> getResponseClass() {
		return ResponsListSearch.class;
	}

}
