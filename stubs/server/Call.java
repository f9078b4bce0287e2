/*
 * Stand-in for the app's server: one request and its reply. Reads the path, query, form or JSON body and the
 * caller (from the "access_token" header), and answers in the envelope the app's DTOs parse:
 * {"_metadata":{"code":"200","message":"..."},"data":...}. Errors keep HTTP 200 (the app's HttpUtils drops any
 * other status) and say what went wrong in _metadata: code "501" with a readable message, "401" without a
 * valid token.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Call {

	public static final String CODE_OK = "200";
	public static final String CODE_ERROR = "501";
	public static final String CODE_UNAUTHORIZED = "401";

	private final HttpExchange exchange;
	private final Store store;
	private final String host;
	private final Map<String, String> query;
	private final Map<String, String> pathParams = new HashMap<String, String>();
	private Map<String, String> form;
	private String body;
	private byte[] bytes;
	private JsonArray tasks;
	private boolean replied;

	public Call(HttpExchange exchange, Store store) {
		this.exchange = exchange;
		this.store = store;
		URI uri = exchange.getRequestURI();
		String name = uri.getHost();
		if (name == null) {
			name = exchange.getRequestHeaders().getFirst("Host");
			if (name != null && name.lastIndexOf(':') > name.lastIndexOf(']')) {
				name = name.substring(0, name.lastIndexOf(':'));
			}
		}
		host = name == null ? null : name.toLowerCase();
		query = parsePairs(uri.getRawQuery());
	}

	public Store getStore() {
		return store;
	}

	public String getMethod() {
		return exchange.getRequestMethod();
	}

	public String getRawPath() {
		return exchange.getRequestURI().getRawPath();
	}

	/** The host the request was meant for, lower case and without port. */
	public String getHost() {
		return host;
	}

	/** True when the request is for this server itself (not a third-party host reached through the proxy). */
	public boolean isLocal() {
		return host == null || host.equals("localhost") || host.startsWith("127.") || host.equals("::1")
				|| host.equals("[::1]") || host.equals("0:0:0:0:0:0:0:1") || host.equals("[0:0:0:0:0:0:0:1]");
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	void setPathParam(String name, String value) {
		pathParams.put(name, value);
	}

	/** A path parameter, else a query parameter, else a form field; null when absent. */
	public String param(String name) {
		if (pathParams.containsKey(name)) {
			return pathParams.get(name);
		}
		if (query.containsKey(name)) {
			return query.get(name);
		}
		return form().get(name);
	}

	/** Like param, but "" when absent. */
	public String text(String name) {
		String value = param(name);
		return value == null ? "" : value.trim();
	}

	public String body() throws IOException {
		if (body == null) {
			body = new String(bytes(), "UTF-8");
		}
		return body;
	}

	/** The body as sent (e.g. a multipart upload); read once. */
	public byte[] bytes() throws IOException {
		if (bytes == null) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			bytes = out.toByteArray();
		}
		return bytes;
	}

	/** The body as a JSON object; an empty object when it is not one. */
	public JsonObject json() throws IOException {
		try {
			JsonElement element = new JsonParser().parse(body());
			if (element != null && element.isJsonObject()) {
				return element.getAsJsonObject();
			}
		} catch (RuntimeException e) {
		}
		return new JsonObject();
	}

	/** A string member of the JSON body, trimmed; "" when absent. */
	public String jsonText(String name) throws IOException {
		JsonElement value = json().get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
	}

	private Map<String, String> form() {
		if (form == null) {
			String text;
			try {
				text = body().trim();
			} catch (IOException e) {
				text = "";
			}
			form = text.startsWith("{") || text.startsWith("[") ? new HashMap<String, String>() : parsePairs(text);
		}
		return form;
	}

	/** The signed-in caller, from the access_token header; null when the token is missing or unknown. */
	public Store.User user() {
		return store.userByToken(header("access_token"));
	}

	/** The signed-in caller; when there is none, answers code 401 and returns null. */
	public Store.User requireUser() throws IOException {
		Store.User user = user();
		if (user == null) {
			String token = header("access_token");
			reply(envelope(CODE_UNAUTHORIZED, token == null || token.length() == 0 ? "请先登录" : "登录已失效，请重新登录"));
		}
		return user;
	}

	/** Adds a points task to the reply's "_tasks" (the app shows it as a points toast). */
	public void addTask(int points, String message) {
		if (tasks == null) {
			tasks = new JsonArray();
		}
		JsonObject task = new JsonObject();
		task.addProperty("points", String.valueOf(points));
		task.addProperty("message", message);
		tasks.add(task);
	}

	public static JsonObject envelope(String code, String message) {
		JsonObject metadata = new JsonObject();
		metadata.addProperty("code", code);
		metadata.addProperty("message", message);
		JsonObject envelope = new JsonObject();
		envelope.add("_metadata", metadata);
		return envelope;
	}

	public void ok(JsonElement data) throws IOException {
		ok(data, "成功");
	}

	public void ok(JsonElement data, String message) throws IOException {
		JsonObject envelope = envelope(CODE_OK, message);
		if (data != null) {
			envelope.add("data", data);
		}
		reply(envelope);
	}

	/** Success whose data is a plain value (CommentResponse). */
	public void okText(String data, String message) throws IOException {
		JsonObject envelope = envelope(CODE_OK, message);
		envelope.addProperty("data", data);
		reply(envelope);
	}

	public void fail(String message) throws IOException {
		reply(envelope(CODE_ERROR, message));
	}

	/**
	 * Answers one page of a list that runs newest first, each item with an "id" (or idKey) member. The query's
	 * last (or lastId) is the id of the last item the app already has: the page starts after it ("0" or none: from
	 * the top); since (or sinceId) keeps only the items before that id, i.e. newer ones; size is the page length
	 * (20 by default). Adds _lastId, _sinceId, _total (the whole list) and _size (this page).
	 */
	public void okPage(List<JsonObject> items, String idKey) throws IOException {
		okPage(items, idKey, null);
	}

	/** okPage, with the members of extra (may be null) added to the reply. */
	public void okPage(List<JsonObject> items, String idKey, JsonObject extra) throws IOException {
		String last = param("last") != null ? param("last") : param("lastId");
		String since = param("since") != null ? param("since") : param("sinceId");
		int size = 20;
		try {
			size = Integer.parseInt(text("size"));
		} catch (NumberFormatException e) {
		}
		int start = 0;
		int end = items.size();
		for (int i = 0; i < items.size(); i++) {
			String id = idOf(items.get(i), idKey);
			if (last != null && last.equals(id)) {
				start = i + 1;
			}
			if (since != null && since.equals(id)) {
				end = i;
			}
		}
		JsonArray data = new JsonArray();
		for (int i = start; i < end && data.size() < size; i++) {
			data.add(items.get(i));
		}
		JsonObject envelope = envelope(CODE_OK, "成功");
		envelope.add("data", data);
		envelope.addProperty("_lastId", data.size() > 0 ? idOf(items.get(start + data.size() - 1), idKey)
				: (last == null ? "0" : last));
		envelope.addProperty("_sinceId", data.size() > 0 ? idOf(items.get(start), idKey) : (since == null ? "0" : since));
		envelope.addProperty("_total", items.size());
		envelope.addProperty("_size", data.size());
		if (extra != null) {
			for (Map.Entry<String, JsonElement> member : extra.entrySet()) {
				envelope.add(member.getKey(), member.getValue());
			}
		}
		reply(envelope);
	}

	private static String idOf(JsonObject item, String idKey) {
		JsonElement id = item.get(idKey);
		if (id != null && id.isJsonObject()) {
			id = id.getAsJsonObject().get("id");
		}
		return id == null || id.isJsonNull() ? "" : id.getAsString();
	}

	/** Sends a JSON envelope (with the collected _tasks) as HTTP 200. */
	public void reply(JsonObject envelope) throws IOException {
		if (tasks != null) {
			envelope.add("_tasks", tasks);
		}
		send(200, "application/json; charset=utf-8", envelope.toString().getBytes("UTF-8"));
	}

	public void send(int status, String contentType, byte[] bytes) throws IOException {
		if (replied) {
			return;
		}
		replied = true;
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public boolean isReplied() {
		return replied;
	}

	private static Map<String, String> parsePairs(String text) {
		Map<String, String> pairs = new HashMap<String, String>();
		if (text == null) {
			return pairs;
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq), true);
			pairs.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1), true));
		}
		return pairs;
	}

	/** Decodes %XX escapes as UTF-8 (and '+' as a space in query strings and forms); bad escapes stay as they are. */
	public static String decode(String text, boolean plusIsSpace) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int i = 0;
			while (i < text.length()) {
				char c = text.charAt(i);
				if (c == '%' && i + 2 < text.length() && hex(text.charAt(i + 1)) >= 0 && hex(text.charAt(i + 2)) >= 0) {
					out.write(hex(text.charAt(i + 1)) * 16 + hex(text.charAt(i + 2)));
					i += 3;
				} else if (c == '+' && plusIsSpace) {
					out.write(' ');
					i++;
				} else {
					int next = i + Character.charCount(text.codePointAt(i));
					out.write(text.substring(i, next).getBytes("UTF-8"));
					i = next;
				}
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static int hex(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		return -1;
	}
}
