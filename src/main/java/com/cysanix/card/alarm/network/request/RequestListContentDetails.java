/*
 * Request whose reply GsonRequest parses into ResponsListContentDetails; headers, logging and
 * parsing all come from GsonRequest, which asks getResponseClass for the target type.
 */
package com.cysanix.card.alarm.network.request;

import com.cysanix.card.alarm.data.ResponsListContentDetails;
import com.cysanix.card.alarm.network.GsonRequest;
import com.android.volley.Response;

public class RequestListContentDetails extends GsonRequest<ResponsListContentDetails> {
	
	public RequestListContentDetails(int method, String url, String requestBody, Response.Listener<ResponsListContentDetails> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	protected Class<ResponsListContentDetails> getResponseClass() {
		return ResponsListContentDetails.class;
	}

}
