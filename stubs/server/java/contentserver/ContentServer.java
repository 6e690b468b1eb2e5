/*
 * Stand-in for the app's content server (http://api.example/api/ and
 * http://share-host.example/api/), which can't be had here. A small working server on loopback
 * (JDK com.sun.net.httpserver) that serves the news from the data folder beside it:
 *   GET  /api/list_<type>_<page>_<size>.html  one list page as JSON (type 0 all, 1-4 a section)
 *   GET  /api/count_<id>_<type>.html          counts a read (1), a favourite (2), a download (3),
 *                                             a favourite removed (4)
 *   GET  /api/<file>                          the thumbnails, images and mp3s the data names
 *   POST /api/upload.do?id=..&mp3=..          stores a shared recording
 *   GET  /api/mp3.do?id=..&mp3=..             serves it back
 * Runs and tests point the app's addresses at it with the JVM proxy setting (http.proxyHost).
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
	public static final String BASE_URL = "http://api.example/api/";
	private static final Pattern LIST = Pattern.compile("/api/list_(\\d+)_(\\d+)_(\\d+)\\.html");
	private static final Pattern COUNT = Pattern.compile("/api/count_(\\d+)_(\\d+)\\.html");
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** One article of the data file; the counts change as the app reports them. */
	static class Article {
		int id, type, clickCount, saveCount, downloadCount;
		String pubDate, title, subtitle, text, trancontent, duration, img, simg, voice;
		boolean fast, slow;
	}

	private final File files;
	private final List<Article> articles;
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private HttpServer server;

	public ContentServer(File dataDir) throws IOException {
		files = new File(dataDir, "files");
		String json = new String(Files.readAllBytes(new File(dataDir, "articles.json").toPath()), StandardCharsets.UTF_8);
		articles = new Gson().fromJson(json, new TypeToken<List<Article>>() {}.getType());
		// Newest day first; within a day the higher id first.
		articles.sort(Comparator.comparing((Article a) -> a.pubDate).thenComparingInt(a -> a.id).reversed());
	}

	/** Starts on a free loopback port and returns it. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		Matcher list = LIST.matcher(path);
		Matcher count = COUNT.matcher(path);
		byte[] body = null;
		String contentType = "text/html; charset=utf-8";
		if (list.matches()) {
			body = listPage(Integer.parseInt(list.group(1)), Integer.parseInt(list.group(2)),
					Integer.parseInt(list.group(3))).getBytes(StandardCharsets.UTF_8);
			contentType = "application/json; charset=utf-8";
		} else if (count.matches()) {
			body = count(Integer.parseInt(count.group(1)), Integer.parseInt(count.group(2)))
					? "ok".getBytes(StandardCharsets.UTF_8) : null;
		} else if (path.equals("/api/upload.do") && "POST".equals(exchange.getRequestMethod()) && query != null) {
			uploads.put(query, exchange.getRequestBody().readAllBytes());
			body = "ok".getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/api/mp3.do") && query != null) {
			body = uploads.get(query);
			contentType = "audio/mpeg";
		} else if (path.startsWith("/api/")) {
			File file = new File(files, path.substring("/api/".length()));
			if (file.isFile() && file.getParentFile().equals(files)) {
				body = Files.readAllBytes(file.toPath());
				contentType = file.getName().endsWith(".mp3") ? "audio/mpeg" : "image/png";
			}
		}
		if (body == null) {
			body = "not found".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(200, body.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized boolean count(int id, int type) {
		for (Article a : articles) {
			if (a.id == id) {
				if (type == 1) {
					a.clickCount++;
				} else if (type == 2) {
					a.saveCount++;
				} else if (type == 3) {
					a.downloadCount++;
				} else if (type == 4 && a.saveCount > 0) {
					a.saveCount--;
				} else {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/** One page of the section, its articles grouped under their day; a day may go on to the next page. */
	synchronized String listPage(int type, int page, int size) {
		List<Article> section = new ArrayList<Article>();
		for (Article a : articles) {
			if (type == 0 || a.type == type) {
				section.add(a);
			}
		}
		int from = Math.min(Math.max(page - 1, 0) * size, section.size());
		List<Article> onPage = section.subList(from, Math.min(from + size, section.size()));
		JsonObject root = new JsonObject();
		root.addProperty("type", type);
		root.addProperty("totalCount", section.size());
		root.addProperty("count", onPage.size());
		root.addProperty("pageSize", size);
		root.addProperty("pageIndex", page);
		root.addProperty("pageCount", size == 0 ? 0 : (section.size() + size - 1) / size);
		JsonArray items = new JsonArray();
		JsonArray source = null;
		String day = null;
		for (Article a : onPage) {
			if (!a.pubDate.equals(day)) {
				day = a.pubDate;
				source = new JsonArray();
				items.add(dayItem(a.pubDate, source));
			}
			source.add(articleJson(a));
		}
		root.add("items", items);
		return root.toString();
	}

	private JsonObject dayItem(String pubDate, JsonArray source) {
		JsonObject item = new JsonObject();
		try {
			java.util.Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(pubDate);
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			calendar.setTime(date);
			item.addProperty("times", date.getTime() / 1000);
			item.addProperty("day", new SimpleDateFormat("MM月dd日", Locale.ROOT).format(date));
			item.addProperty("week", WEEK[calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1]);
		} catch (java.text.ParseException e) {
			throw new IllegalStateException("bad pubDate " + pubDate, e);
		}
		item.addProperty("createDate", pubDate);
		item.add("source", source);
		return item;
	}

	private JsonObject articleJson(Article a) {
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("imgUrl", BASE_URL + a.img);
		o.addProperty("simgUrl", BASE_URL + a.simg);
		o.addProperty("voiceUrl", BASE_URL + a.voice);
		o.addProperty("voiceSize", new File(files, a.voice).length());
		o.addProperty("pubDate", a.pubDate);
		o.addProperty("title", a.title);
		o.addProperty("text", a.text);
		o.addProperty("clickCount", a.clickCount);
		o.addProperty("subtitle", a.subtitle);
		o.addProperty("type", a.type);
		o.addProperty("trancontent", a.trancontent);
		o.addProperty("saveCount", a.saveCount);
		o.addProperty("duration", a.duration);
		o.addProperty("isSlow", a.slow ? "Y" : "N");
		o.addProperty("isFast", a.fast ? "Y" : "N");
		return o;
	}
}
