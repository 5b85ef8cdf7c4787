/*
 * GsonRequest subclass that parses replies into ResponsListSnippet; RequestFactory builds it for
 * popular videos, playlist items and subscriptions, each as a GET with no body.
 */
package com.cysanix.card.alarm.network.request;

import com.cysanix.card.alarm.data.ResponsListSnippet;
import com.cysanix.card.alarm.network.GsonRequest;
import com.android.volley.Response;

public class RequestListSnippet extends GsonRequest<ResponsListSnippet> {

	public RequestListSnippet(int method, String url, String requestBody, Response.Listener<ResponsListSnippet> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	protected Class<ResponsListSnippet> getResponseClass() {
		return ResponsListSnippet.class;
	}

}
