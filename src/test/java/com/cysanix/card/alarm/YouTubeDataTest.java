/*
 * Sends the app's three YouTube data requests through RequestFactory and the app's Volley queue,
 * against the local data server started in setUp. send() clears a shared result field, queues the
 * request and idles the main looper until a listener or the error listener fills that field. It
 * fails on a timeout or on a VolleyError. The tests check paging by nextPageToken, search
 * matching, and details returned per id in the order asked.
 */
package com.cysanix.card.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysanix.card.alarm.data.ResponsListSearch;
import com.cysanix.card.alarm.data.ResponsListSnippet;
import com.cysanix.card.alarm.data.SearchItem;
import com.cysanix.card.alarm.data.YoutubeItem;
import com.cysanix.card.alarm.data.YoutubeItems;
import com.cysanix.card.alarm.network.AlarmNetworkManager;
import com.cysanix.card.alarm.network.request.RequestFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.YouTubeDataServer;

/** The YouTube data requests, through the app's request factory and Volley queue, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeDataTest {
	private RequestFactory factory;
	/**
	 * Written by whichever listener fires, so null means no answer yet; send() must reset it
	 * before each request or an earlier answer would be returned.
	 */
	private Object result;

	@Before
	public void setUp() throws Exception {
		// start() reuses one server for the whole JVM, so calling it in each setUp keeps the same
		// address for the factory to read.
		YouTubeDataServer.start();
		factory = new RequestFactory();
	}

	private final Response.ErrorListener failed = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			result = error;
		}
	};

	private <T> Response.Listener<T> listener() {
		return new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				result = response;
			}
		};
	}

	/** Queues the request as the app does and waits for its answer on the main thread. */
	@SuppressWarnings("unchecked")
	private <T> T send(Request<?> request) throws Exception {
		result = null;
		AlarmNetworkManager.getInstance(RuntimeEnvironment.getApplication()).request(request);
		long end = System.currentTimeMillis() + 20000;
		// Idling the main looper lets a delivery posted to it run. The loop ends when an answer
		// arrives or after 20 s.
		while (result == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A timeout leaves result null and a failure leaves a VolleyError; both fail here, with
		// the value in the message.
		assertTrue("answer: " + result, result != null && !(result instanceof VolleyError));
		// The unchecked cast is to whatever type the caller expects, so the listener type given
		// with the request must match it.
		return (T) result;
	}

	private static List<String> titles(List<? extends YoutubeItem> items) {
		List<String> titles = new ArrayList<String>();
		for (YoutubeItem item : items) {
			titles.add(item.snippet.title);
		}
		return titles;
	}

	@Test
	public void popularListComesInPagesLinkedByTheNextPageToken() throws Exception {
		// With category 10 and 8 results per page, the server's ten videos in that category split
		// into pages of 8 and 2, listed in the server's order.
		ResponsListSnippet first = send(factory.getListData(this.<ResponsListSnippet>listener(), failed, "10", "8", "", "US"));
		assertEquals(8, first.items.size());
		assertEquals("Morning Birds at the Lake", first.items.get(0).snippet.title);
		assertEquals("aQw3rTy7uIo", first.items.get(0).id);
		assertTrue(first.items.get(0).snippet.thumbnails.high.url.endsWith("/thumbnails/aQw3rTy7uIo.png"));

		ResponsListSnippet second = send(factory.getListData(this.<ResponsListSnippet>listener(), failed, "10", "8", first.nextPageToken, "US"));
		assertEquals(Arrays.asList("Jazz Breakfast", "Birdsong Piano Duet"), titles(second.items));
		// The last page's JSON has no nextPageToken, and the parsed field reads as an empty
		// string.
		assertEquals("", second.nextPageToken);
	}

	@Test
	public void searchGivesTheMatchingVideosOnly() throws Exception {
		// Matching ignores case and looks at both title and channel, so "piano" finds the two
		// videos with Piano in their titles, in list order.
		ResponsListSearch piano = send(factory.getListSearch(this.<ResponsListSearch>listener(), failed, "0", "10", "piano", "", null));
		List<String> ids = new ArrayList<String>();
		for (SearchItem item : piano.items) {
			ids.add(item.id.videoId);
		}
		assertEquals(Arrays.asList("Sunrise Piano", "Birdsong Piano Duet"), titles(piano.items));
		assertEquals(Arrays.asList("bK9dLm2pQzX", "kZ9xC8vB7nM"), ids);

		ResponsListSearch none = send(factory.getListSearch(this.<ResponsListSearch>listener(), failed, "0", "10", "no such video", "", null));
		// A query that matches nothing still gets an answer: an empty item list, not an error.
		assertTrue(none.items.isEmpty());
	}

	@Test
	public void detailsFillDurationAndViewCountForTheIdsAsked() throws Exception {
		// The ids come back in the order asked, Jazz Breakfast before Morning Birds, even though
		// the server's list holds them the other way round.
		ResponsListSnippet details = send(factory.getListContentDetails(this.<ResponsListSnippet>listener(), failed,
				new ArrayList<String>(Arrays.asList("jL0zX9cV8bN", "aQw3rTy7uIo"))));
		assertEquals(2, details.items.size());
		YoutubeItems jazz = details.items.get(0);
		assertEquals("jL0zX9cV8bN", jazz.id);
		assertEquals("PT6M40S", jazz.contentDetails.duration);
		assertEquals("120034", jazz.statistics.viewCount);
		assertEquals("152300", details.items.get(1).statistics.viewCount);
	}
}
