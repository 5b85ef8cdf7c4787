package com.cysanix.card.alarm.network.request;

import android.util.Log;

import com.cysanix.card.alarm.data.ResponsListSearch;
import com.cysanix.card.alarm.data.ResponsListSnippet;
import com.cysanix.cfw.L;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Builds YouTube Data API v3 requests; each is a GET (method 0) with no body, parameters
 * concatenated into the URL.
 */
public class RequestFactory {
	public final static String URL_YOUTUBE = System.getProperty("youtube.url", "https://www.googleapis.com/youtube/v3/");

	/**
	 * Card List
	 * 
	 * @param response
	 * @param errorListener
	 * @param videoCategoryId
	 * @param maxResults
	 * @param pageToken
	 * @param hl
	 *            region code, "KR" if null
	 * @return
	 */
	public Request<?> getListData(Response.Listener<ResponsListSnippet> response, Response.ErrorListener errorListener, String videoCategoryId
			, String maxResults, String pageToken, String hl) {
		// hl becomes the regionCode upper-cased, e.g. "kr" gives "KR"; null gives "KR".
		if (hl == null) {
			hl = "KR";
		}

		// part is pre-encoded: "snippet%2C+contentDetails%2C+statistics" reads "snippet,
		// contentDetails, statistics". Other values go in unencoded, and a null one becomes the
		// text "null".
		String url = URL_YOUTUBE + "videos?part=snippet%2C+contentDetails%2C+statistics" + "&chart=mostPopular" + "&regionCode="
				+ hl.toUpperCase() + "&maxResults=" + maxResults + "&pageToken=" + pageToken + "&videoCategoryId=" + videoCategoryId + "&key="
				+ "YOUR_API_KEY";

		return new RequestListSnippet(Request.Method.GET, url, null, response, errorListener);
	}

	/**
	 * get statistics infromaion
	 * 
	 * @param response
	 * @param errorListener
	 * @param itemsId
	 *            id list
	 * @return
	 */
	public Request<?> getListContentDetails(Response.Listener<ResponsListSnippet> response, Response.ErrorListener errorListener, ArrayList<String> itemsId) {
		// Every id, the last included, gets "%2C+" after it: ["a","b"] gives "a%2C+b%2C+"; an
		// empty list gives an empty id.
		String id = "";
		for (int i = 0; i < itemsId.size(); i++) {
			id += itemsId.get(i) + "%2C+";
		}

		String url = URL_YOUTUBE + "videos?part=contentDetails%2C+statistics" + "&id=" + id + "&key=" + "YOUR_API_KEY";
		// Statistics are parsed as ResponsListSnippet through RequestListStaistics.
		return new RequestListStaistics(Request.Method.GET, url, null, response, errorListener);
	}

	/**
	 * Card list Search
	 * 
	 * @param response
	 * @param errorListener
	 * @param videoCategoryId
	 *            0 : all category
	 * @param maxResults
	 * @param q
	 * @param pageToken
	 * @param hl
	 *            region code, "KR" if null
	 * 
	 */
	public Request<?> getListSearch(Response.Listener<ResponsListSearch> response, Response.ErrorListener errorListener, String videoCategoryId, String maxResults,
			String q, String pageToken, String hl) {
		String url = null;
		try {
			// Only q is URL-encoded as UTF-8; if encoding throws, the raw text is sent.
			q = URLEncoder.encode(q, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (hl == null) {
			hl = "KR";
		}
		// https://www.googleapis.com/youtube/v3/search?part=snippet&maxResults=25&pageToken=CAUQAA&q=funny&regionCode=KR&type=video
		if (videoCategoryId.equals("0")) {
			// Category "0" means all categories, so this branch leaves out videoCategoryId.
			url = URL_YOUTUBE + "search?part=snippet&maxResults=" + maxResults + "&pageToken=" + pageToken + "&q=" + q + "&regionCode="
					+ hl.toUpperCase() + "&type=video" + "&key=" + "YOUR_API_KEY";
		} else {
			url = URL_YOUTUBE + "search?part=snippet&maxResults=" + maxResults + "&pageToken=" + pageToken + "&q=" + q + "&regionCode="
					+ hl.toUpperCase() + "&type=video" + "&videoCategoryId=" + videoCategoryId + "&key=" + "YOUR_API_KEY";
		}
		
		Log.d("requestCardList", url);

		return new RequestListSearch(Request.Method.GET, url, null, response, errorListener);
	}

	/**
	 * get Play List Items
	 * 
	 * @param response
	 * @param errorListener
	 * @param playListId
	 * @param maxResults
	 * @param pageToken
	 * @param access_token
	 */
	public Request<?> getPlayListItems(Response.Listener<ResponsListSnippet> response, Response.ErrorListener errorListener, String playListId, String maxResults,
			String pageToken, String access_token) {
		// access_token goes last, so the log below can cut the URL at "&access_token=".
		String url = URL_YOUTUBE + "playlistItems" + "?part=snippet" + "&maxResults=" + maxResults + "&pageToken=" + pageToken + "&playlistId="
				+ playListId + "&access_token=" + access_token;

		// log without the access token
		L.d("getPlayListItems url : " + url.substring(0, url.indexOf("&access_token=")) + "&access_token=***");

		return new RequestListSnippet(Request.Method.GET, url, null, response, errorListener);
	}

	/**
	 * get response youtube subscriptions 's list
	 * 
	 * @param response
	 * @param errorListener
	 * @param access_token
	 * @return
	 */
	public Request<?> getSubscriptions(Response.Listener<ResponsListSnippet> response, Response.ErrorListener errorListener, String access_token) {
		// mine=true lists the token owner's subscriptions; the token goes last so the log can cut
		// it off.
		String url = URL_YOUTUBE + "subscriptions" + "?part=snippet&mine=true&access_token=" + access_token;

		// log without the access token
		L.d("getSubscriptions - url : " + url.substring(0, url.indexOf("&access_token=")) + "&access_token=***");

		return new RequestListSnippet(Request.Method.GET, url, null, response, errorListener);
	}

}
