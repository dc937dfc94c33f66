// Stand-in for the platform's server (index2.php and the update server), which cannot be had:
// a small HTTP server on 127.0.0.1 that answers the app's calls from an in-memory data set
// loaded from a seed file.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Requests go to /index2.php?c=&lt;controller&gt;&amp;a=&lt;action&gt; with fields in the query
 * string and/or a url-encoded POST body. Each action is a handler registered under
 * "controller/action" (lower case) that maps the merged fields to a JSON reply; unknown
 * actions answer 404.
 */
public class StubServer {

	private static final Map<String, Function<Map<String, String>, Object>> HANDLERS = new HashMap<>();
	private static HttpServer server;
	private static JSONObject data;

	static {
		IndexActions.register();
		AdminActions.register();
		NotesActions.register();
		DiscussionActions.register();
		FreeexamActions.register();
		HomeworkActions.register();
		CommentsActions.register();
		CoursesActions.register();
		GradesActions.register();
		FreeCourseActions.register();
		ExamsActions.register();
		WeiboActions.register();
		QaActions.register();
		Weibo2Actions.register();
		ChatActions.register();
	}

	/** Registers a handler under "controller/action"; the key is matched case-insensitively. */
	public static synchronized void register(String key, Function<Map<String, String>, Object> handler) {
		HANDLERS.put(key.toLowerCase(Locale.ROOT), handler);
	}

	/** Starts the server once and returns "127.0.0.1:&lt;port&gt;". */
	public static synchronized String start() {
		if (server == null) {
			if (data == null) {
				reset();
			}
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 0)), 0);
			} catch (IOException e) {
				throw new IllegalStateException("stub server cannot start", e);
			}
			server.createContext("/", StubServer::handle);
			server.start();
		}
		return host();
	}

	/**
	 * Reloads the data set from the seed file, dropping every change. The seed-*.json files beside
	 * it (one an area) add their top-level keys to it, and their "files" to its "files".
	 */
	public static synchronized void reset() {
		Path seed = Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
		try (DirectoryStream<Path> areas = Files.newDirectoryStream(seed.toAbsolutePath().getParent(), "seed-*.json")) {
			data = read(seed);
			for (Path area : areas) {
				JSONObject add = read(area);
				Object files = add.remove("files");
				data.putAll(add);
				if (files != null) {
					data.getJSONObject("files").putAll((JSONObject) files);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub seed cannot be read: " + seed, e);
		}
	}

	private static JSONObject read(Path path) throws IOException {
		return JSON.parseObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8), Feature.OrderedField);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The mutable data set the handlers work on. */
	public static synchronized JSONObject data() {
		if (data == null) {
			reset();
		}
		return data;
	}

	/** "127.0.0.1:&lt;port&gt;" of the running server. */
	public static synchronized String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** A path that this server serves ("/...") as its address here, as the app loads it; anything else as it is. */
	static String address(String path) {
		return path.startsWith("/") ? "http://" + host() + path : path;
	}

	private static void handle(HttpExchange ex) throws IOException {
		int code;
		String body;
		byte[] binary = null;
		String contentType = "application/json; charset=utf-8";
		try {
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] raw = readAll(ex.getRequestBody());
			if (raw.length > 0 && (type == null || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded"))) {
				parseForm(new String(raw, StandardCharsets.UTF_8), params);
			} else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
				parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9), params);
			}
			String c = params.get("c");
			String a = params.get("a");
			Function<Map<String, String>, Object> handler = null;
			if ("/index2.php".equals(ex.getRequestURI().getPath()) && c != null && a != null) {
				synchronized (StubServer.class) {
					handler = HANDLERS.get((c + "/" + a).toLowerCase(Locale.ROOT));
				}
			}
			String file;
			synchronized (StubServer.class) {
				file = data().getJSONObject("files").getString(ex.getRequestURI().getPath());
			}
			if (file != null) {
				// a file that the data set serves by its path, such as a release's package; a text
				// "base64:..." is served as the bytes it encodes (a picture)
				code = 200;
				body = file;
				contentType = "application/octet-stream";
				if (file.startsWith("base64:")) {
					binary = Base64.getDecoder().decode(file.substring("base64:".length()));
				}
			} else if (handler == null) {
				code = 404;
				body = "{\"status\":\"0\",\"message\":\"not found\"}";
			} else {
				Object reply;
				synchronized (StubServer.class) {
					data();
					reply = handler.apply(params);
				}
				code = 200;
				body = JSON.toJSONString(reply);
			}
		} catch (RuntimeException e) {
			code = 500;
			body = "{\"status\":\"0\",\"message\":\"" + e.getClass().getSimpleName() + "\"}";
		}
		byte[] out = binary != null ? binary : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/**
	 * A multipart/form-data body: each field's text under its name; a file's name under the
	 * field's name and its bytes, Base64-encoded, under "&lt;name&gt;.bytes".
	 */
	private static void parseMultipart(byte[] raw, String boundary, Map<String, String> into) {
		String body = new String(raw, StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote("--" + boundary.replace("\"", "")))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String head = part.substring(0, end);
			byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String name = headerParam(head, "name");
			String file = headerParam(head, "filename");
			if (file == null) {
				into.put(name, new String(value, StandardCharsets.UTF_8));
			} else {
				into.put(name, new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				into.put(name + ".bytes", Base64.getEncoder().encodeToString(value));
			}
		}
	}

	private static String headerParam(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	/** The value as a string; a missing value becomes "". */
	static String str(JSONObject o, String key) {
		Object v = o == null ? null : o.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	/** The JSON object sent under key; null when it is absent or not an object. */
	static JSONObject object(Map<String, String> p, String key) {
		try {
			return JSON.parseObject(p.getOrDefault(key, ""));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The first row of the data set's list "key" whose "id" is id, or null. */
	static JSONObject byId(String key, String id) {
		JSONArray rows = data().getJSONArray(key);
		for (int i = 0; i < rows.size(); i++) {
			if (str(rows.getJSONObject(i), "id").equals(id)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** The person uid of the accounts, the one table of people that every area reads, or null. */
	static JSONObject account(String uid) {
		JSONArray accounts = data().getJSONArray("accounts");
		for (int i = 0; uid != null && i < accounts.size(); i++) {
			if (uid.equals(str(accounts.getJSONObject(i), "uid"))) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	/** The name a person shows under: the real name, else the user name. */
	static String name(JSONObject person) {
		String realname = str(person, "realname");
		return realname.isEmpty() ? str(person, "uname") : realname;
	}

	/** Page "page" (from 1) of "pagerows" rows (20 when not sent). */
	static List<JSONObject> page(Map<String, String> p, List<JSONObject> all) {
		return page(p, all, "page", "pagerows", 20);
	}

	/** Page "pageKey" (from 1) of "rowsKey" rows (or the given count). */
	static List<JSONObject> page(Map<String, String> p, List<JSONObject> all, String pageKey, String rowsKey,
			int rowsByDefault) {
		int rows = Math.max(1, rowsKey == null ? rowsByDefault : number(p.get(rowsKey), rowsByDefault));
		int from = (Math.max(1, number(p.get(pageKey), 1)) - 1) * rows;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + rows));
	}

	/** Whether one of the parameters is not sent or empty. */
	static boolean missing(Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (p.getOrDefault(k, "").isEmpty()) {
				return true;
			}
		}
		return false;
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static JSONObject reply(String status, String message) {
		JSONObject reply = new JSONObject(true);
		reply.put("status", status);
		reply.put("message", message);
		return reply;
	}

	public static void main(String[] args) {
		System.out.println(start());
	}
}
