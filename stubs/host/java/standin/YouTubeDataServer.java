// Stand-in for the YouTube Data API v3 server (not part of the app): a small working replacement
// for the three calls the app makes, serving a video list of its own on this machine:
//   videos?chart=mostPopular[&videoCategoryId=]  the list, paged by maxResults and pageToken
//   search?q=                                    the videos whose title or channel contains q, paged
//   videos?id=a, b, ...                          contentDetails and statistics of those ids, in order
// and thumbnails/<id>.png. Start it alone with
//   java -cp target/test-classes standin.YouTubeDataServer [port]
// and point the app at the address it prints with -Dyoutube.url=<address>.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class YouTubeDataServer {
	/** The system property that RequestFactory reads its address from. */
	public static final String URL_PROPERTY = "youtube.url";

	/** id, title, channel, category, duration, view count. */
	static final String[][] VIDEOS = {
			{ "aQw3rTy7uIo", "Morning Birds at the Lake", "Nature Sounds", "10", "PT3M12S", "152300" },
			{ "bK9dLm2pQzX", "Sunrise Piano", "Quiet Keys", "10", "PT4M5S", "98211" },
			{ "cV8nB7mZ1aS", "Wake Up Drums", "Beat Street", "10", "PT2M48S", "45870" },
			{ "dF6gH5jK4lQ", "Ocean Waves for Waking", "Nature Sounds", "10", "PT10M0S", "1203344" },
			{ "eR5tY4uI3oP", "Rooster Call Compilation", "Farm Life", "15", "PT1M30S", "7781" },
			{ "fG4hJ3kL2zX", "Gentle Guitar Morning", "String Room", "10", "PT5M21S", "305512" },
			{ "gH3jK2lZ1xC", "Classic Alarm Bell", "Retro Tones", "10", "PT0M45S", "66012" },
			{ "hJ2kL1zX0cV", "Energetic Morning Pop", "Beat Street", "10", "PT3M33S", "2450090" },
			{ "iK1lZ0xC9vB", "Forest Rain", "Nature Sounds", "10", "PT8M2S", "87450" },
			{ "jL0zX9cV8bN", "Jazz Breakfast", "Blue Cafe", "10", "PT6M40S", "120034" },
			{ "kZ9xC8vB7nM", "Birdsong Piano Duet", "Quiet Keys", "10", "PT4M44S", "54321" },
			{ "lX8cV7bN6mA", "Cartoon Alarm Clock", "Retro Tones", "1", "PT0M20S", "9120" },
	};

	private final HttpServer mServer;

	private YouTubeDataServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/youtube/v3/", this::handle);
		mServer.start();
	}

	/** The address to give the app, e.g. http://127.0.0.1:8089/youtube/v3/. */
	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/youtube/v3/";
	}

	/**
	 * Starts one server for this JVM, on a free port, and points the app at it (before the app's
	 * RequestFactory is loaded); later calls reuse it. Returns its address.
	 */
	public static synchronized String start() throws IOException {
		String url = System.getProperty(URL_PROPERTY);
		if (url == null) {
			url = new YouTubeDataServer(0).url();
			System.setProperty(URL_PROPERTY, url);
		}
		return url;
	}

	public static void main(String[] args) throws IOException {
		YouTubeDataServer server = new YouTubeDataServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(server.url());
	}

	/**
	 * Any request is answered without checking for an API key or OAuth token, which the YouTube
	 * Data API requires on each call.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/youtube/v3/".length());
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = "application/json; charset=UTF-8";
		int status = 200;
		if (path.startsWith("thumbnails/") && path.endsWith(".png")) {
			body = thumbnail(path.substring("thumbnails/".length(), path.length() - 4));
			type = "image/png";
		} else if (path.equals("videos") && query.containsKey("id")) {
			body = details(query.get("id")).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("videos") && "mostPopular".equals(query.get("chart"))) {
			body = page(query, false).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("search")) {
			body = page(query, true).getBytes(StandardCharsets.UTF_8);
		} else {
			status = 404;
			body = "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	/** The popular list or the search results, one page of them. */
	private String page(Map<String, String> query, boolean search) {
		List<String[]> matches = new ArrayList<String[]>();
		String category = query.get("videoCategoryId");
		String q = query.containsKey("q") ? query.get("q").toLowerCase(Locale.ROOT) : "";
		for (String[] video : VIDEOS) {
			boolean inCategory = category == null || category.isEmpty() || category.equals("0") || category.equals(video[3]);
			// Search here is a case-insensitive substring test on title and channel, and every
			// result is a video; the API's search also returns channels and playlists unless asked
			// for videos only.
			boolean matchesQ = video[1].toLowerCase(Locale.ROOT).contains(q) || video[2].toLowerCase(Locale.ROOT).contains(q);
			if (inCategory && matchesQ) {
				matches.add(video);
			}
		}
		// maxResults has no upper limit here, while the API accepts at most 50.
		int max = number(query.get("maxResults"), 5);
		String token = query.get("pageToken");
		// A page token here is "P" followed by a start index, and any other token starts from the
		// first result; the API's page tokens are opaque strings.
		int start = token != null && token.matches("P\\d+") ? Integer.parseInt(token.substring(1)) : 0;
		int end = Math.min(matches.size(), start + max);

		StringBuilder json = new StringBuilder("{\"kind\":\"youtube#")
				.append(search ? "searchListResponse" : "videoListResponse").append("\",\"etag\":\"e").append(start).append('"');
		if (end < matches.size()) {
			json.append(",\"nextPageToken\":\"P").append(end).append('"');
		}
		json.append(",\"pageInfo\":{\"totalResults\":").append(matches.size()).append(",\"resultsPerPage\":").append(max)
				.append("},\"items\":[");
		for (int i = start; i < end; i++) {
			String[] video = matches.get(i);
			if (i > start) {
				json.append(',');
			}
			if (search) {
				json.append("{\"kind\":\"youtube#searchResult\",\"etag\":\"s").append(video[0])
						.append("\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"").append(video[0]).append("\"},")
						.append(snippet(video)).append('}');
			} else {
				json.append("{\"kind\":\"youtube#video\",\"etag\":\"v").append(video[0]).append("\",\"id\":\"").append(video[0])
						.append("\",").append(snippet(video)).append(',').append(detailParts(video)).append('}');
			}
		}
		return json.append("]}").toString();
	}

	/** contentDetails and statistics of the ids asked, in the order asked; unknown ids are left out. */
	private String details(String ids) {
		StringBuilder json = new StringBuilder("{\"kind\":\"youtube#videoListResponse\",\"etag\":\"d\",\"items\":[");
		int n = 0;
		for (String id : ids.split(",")) {
			for (String[] video : VIDEOS) {
				if (video[0].equals(id.trim())) {
					json.append(n++ > 0 ? "," : "").append("{\"kind\":\"youtube#video\",\"etag\":\"v").append(video[0])
							.append("\",\"id\":\"").append(video[0]).append("\",").append(detailParts(video)).append('}');
				}
			}
		}
		json.append("],\"pageInfo\":{\"totalResults\":").append(n).append(",\"resultsPerPage\":").append(n).append("}}");
		return json.toString();
	}

	private String snippet(String[] video) {
		return "\"snippet\":{\"title\":\"" + video[1] + "\",\"channelTitle\":\"" + video[2] + "\",\"categoryId\":\"" + video[3]
				+ "\",\"thumbnails\":{\"high\":{\"url\":\"" + url() + "thumbnails/" + video[0] + ".png\",\"width\":480,\"height\":360}}}";
	}

	private static String detailParts(String[] video) {
		return "\"contentDetails\":{\"duration\":\"" + video[4] + "\"},\"statistics\":{\"viewCount\":\"" + video[5] + "\"}";
	}

	private static int number(String text, int fallback) {
		return text != null && text.matches("\\d+") ? Integer.parseInt(text) : fallback;
	}

	/** A small solid picture in a colour of the video's own. */
	private static byte[] thumbnail(String id) throws IOException {
		BufferedImage image = new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
