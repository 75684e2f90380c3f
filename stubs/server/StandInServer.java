/*
 * Stand-in for the game's own servers, which cannot be had here: the config server
 * (http://config.example/api/startup) and the scores server (http://scores.example/api/scores_*.php).
 * The app reaches it through the JVM's proxy setting (http.proxyHost / http.proxyPort). Scores are
 * kept in memory; the config answer is the JSON file given at start, read anew for each request.
 * Each request is logged to standard output.
 *
 * Run: java stubs/server/StandInServer.java [port] [country code] [config file]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {

	static class Entry {
		int uid;
		String name;
		String comment;
		int result;
		long when;
		boolean verified;
	}

	static class Player {
		String name;
		List<long[]> results = new ArrayList<>(); // {result, when}, oldest first
	}

	private final String country;
	private final Path configFile;
	private final Map<String, Map<Integer, Entry>> tables = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>(); // by level + "/" + uid
	private int lastUid;

	StandInServer(String country, Path configFile) {
		this.country = country;
		this.configFile = configFile;
	}

	public static HttpServer start(int port, String country, String configFile) throws IOException {
		StandInServer stand = new StandInServer(country, Path.of(configFile));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/", stand::handle);
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException {
		HttpServer http = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099,
				args.length > 1 ? args[1] : "de", args.length > 2 ? args[2] : "stubs/config.json");
		System.out.println("stand-in server on port " + http.getAddress().getPort());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String path = exchange.getRequestURI().getPath();
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		String body;
		int status = 200;
		try {
			switch (path) {
			case "/api/startup": body = Files.readString(configFile); break;
			case "/api/scores_inf.php": body = info(q); break;
			case "/api/scores_set.php": body = set(q); break;
			case "/api/scores_get.php": body = get(q); break;
			case "/api/scores_hist.php": body = history(q); break;
			default: status = 404; body = "{}";
			}
		} catch (RuntimeException | IOException e) {
			status = 400;
			body = "{\"error\":" + quote(String.valueOf(e)) + "}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The level's entries, fastest first, the earlier of equal times first. */
	private List<Entry> ranked(String level, boolean onlyVerified) {
		List<Entry> list = new ArrayList<>();
		for (Entry e : tables.getOrDefault(level, Map.of()).values()) {
			if (e.verified || !onlyVerified) {
				list.add(e);
			}
		}
		list.sort(Comparator.comparingInt((Entry e) -> e.result).thenComparingLong(e -> e.when));
		return list;
	}

	private static int placeOf(List<Entry> list, int uid) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).uid == uid) {
				return i + 1;
			}
		}
		return -1;
	}

	private String info(Map<String, String> q) {
		int result = Integer.parseInt(q.get("r"));
		StringBuilder sb = new StringBuilder("{");
		int uid;
		if (q.containsKey("uid")) {
			uid = Integer.parseInt(q.get("uid"));
		} else {
			uid = ++lastUid;
			sb.append("\"uid\":").append(uid).append(',');
		}
		List<Entry> list = ranked(q.get("l"), false);
		int np = 1;
		for (Entry e : list) {
			if (e.uid != uid && e.result <= result) {
				np++;
			}
		}
		sb.append("\"np\":").append(np);
		int cp = placeOf(list, uid);
		if (cp > 0) {
			sb.append(",\"cp\":").append(cp);
		}
		return sb.append('}').toString();
	}

	private String set(Map<String, String> q) {
		if (q.get("uid") == null || q.get("l") == null || q.get("r") == null || q.get("n") == null) {
			return "{\"e\":1}";
		}
		int uid = Integer.parseInt(q.get("uid"));
		String level = q.get("l");
		int result = Integer.parseInt(q.get("r"));
		long now = System.currentTimeMillis();
		Player player = players.computeIfAbsent(level + "/" + uid, k -> new Player());
		player.name = q.get("n");
		player.results.add(new long[] { result, now });
		Entry entry = tables.computeIfAbsent(level, k -> new HashMap<>()).get(uid);
		if (entry == null || result < entry.result) {
			entry = new Entry();
			entry.uid = uid;
			entry.result = result;
			entry.when = now;
			entry.verified = "1".equals(q.get("v"));
			tables.get(level).put(uid, entry);
		}
		entry.name = q.get("n");
		entry.comment = q.getOrDefault("c", "");
		return "{\"e\":0}";
	}

	private String get(Map<String, String> q) {
		int uid = Integer.parseInt(q.getOrDefault("uid", "0"));
		int count = Integer.parseInt(q.get("c"));
		int begin = Integer.parseInt(q.getOrDefault("b", "1"));
		List<Entry> list = ranked(q.get("l"), "1".equals(q.get("v")));
		StringBuilder sb = new StringBuilder("{\"ts\":").append(list.size());
		int mp = placeOf(list, uid);
		if (mp > 0) {
			sb.append(",\"mp\":").append(mp);
		}
		sb.append(",\"data\":[");
		long now = System.currentTimeMillis();
		for (int p = Math.max(begin, 1); p < begin + count && p <= list.size(); p++) {
			Entry e = list.get(p - 1);
			sb.append(p > Math.max(begin, 1) ? "," : "").append("{\"p\":").append(p)
					.append(",\"c\":").append(quote(country)).append(",\"u\":").append(e.uid)
					.append(",\"n\":").append(quote(e.name)).append(",\"m\":").append(quote(e.comment))
					.append(",\"d\":").append((now - e.when) / 1000).append(",\"r\":").append(e.result)
					.append(",\"v\":").append(e.verified ? 1 : 0).append('}');
		}
		return sb.append("]}").toString();
	}

	private String history(Map<String, String> q) {
		Player player = players.get(q.get("l") + "/" + q.get("uid"));
		if (player == null) {
			return "{\"e\":1}";
		}
		String countryName = new Locale("", country).getDisplayCountry(Locale.ENGLISH);
		StringBuilder sb = new StringBuilder("{\"n\":").append(quote(player.name)).append(",\"cn\":")
				.append(quote(countryName)).append(",\"c\":").append(player.results.size()).append(",\"data\":[");
		long now = System.currentTimeMillis();
		for (int i = player.results.size() - 1; i >= 0; i--) {
			long[] r = player.results.get(i);
			sb.append(i < player.results.size() - 1 ? "," : "").append("{\"r\":").append(r[0])
					.append(",\"d\":").append((now - r[1]) / 1000).append('}');
		}
		return sb.append("]}").toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
