/*
 * Stand-in for the help desk (KF5) that the help centre calls at https://{help_address}/sdkmobile/...: the app's
 * setting help_address points at this server, which speaks plain http (the kf5 network stand-in
 * sends https requests for this machine as http). Seed "helpdesk": the app id, the desk's name, the categories with
 * their forums and posts, and tickets of end users by email. An end user signs in with the app id and an email
 * (init/UserWithoutPassword) and gets a jwt token that the other calls carry with the app id; the tickets they open
 * and reply to, and the files they upload, are kept per store. Replies are the desk's own JSON, not the app's
 * envelope: an error is {"error":1,"message":...}.
 * Also the app's own feedback: POST /suggestions/ keeps what a signed-in user sends.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HelpDeskApi implements Router.Handler {

	/** Tickets a page of requests/list holds. */
	static final int PAGE_SIZE = 10;

	static void register(Router r) {
		HelpDeskApi h = new HelpDeskApi();
		r.add("POST", "/sdkmobile/init/UserWithoutPassword", "init", h);
		r.add("POST", "/sdkmobile/init/setting", "setting", h);
		r.add("GET", "/sdkmobile/categories/list", "categories", h);
		r.add("GET", "/sdkmobile/categories/forums", "forums", h);
		r.add("GET", "/sdkmobile/forums/posts", "posts", h);
		r.add("GET", "/sdkmobile/posts/view", "post", h);
		r.add("GET", "/sdkmobile/posts/search", "search", h);
		r.add("GET", "/sdkmobile/requests/list", "tickets", h);
		r.add("POST", "/sdkmobile/requests/create", "create", h);
		r.add("GET", "/sdkmobile/requests/comments", "comments", h);
		r.add("POST", "/sdkmobile/requests/update", "reply", h);
		r.add("GET", "/sdkmobile/requests/view", "fields", h);
		r.add("POST", "/sdkmobile/attachments/create", "upload", h);
		r.add("GET", "/sdkmobile/attachments/{token}/{name}", "file", h);
		r.add("POST", "/suggestions", "suggestion", h);
	}

	static class Ticket {
		int id;
		String email;
		String title;
		/** 0 new, 1 open, 2 pending, 3 solved, 4 closed */
		String status;
		long created;
		long updated;
		final JsonArray comments = new JsonArray();
		String customFields;
	}

	static class Upload {
		String name;
		byte[] bytes;
	}

	/** The desk of one store. */
	static class Data {
		String appId;
		String name;
		final JsonArray categories;
		/** end users by email: {id, email, name, status, jwttoken} */
		final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
		final Map<String, String> emailByToken = new HashMap<String, String>();
		final List<Ticket> tickets = new ArrayList<Ticket>();
		final Map<String, Upload> uploads = new HashMap<String, Upload>();
		/** the app's feedback: {userId, content, clientName, clientVersion, appName, appVersion} */
		final List<JsonObject> suggestions = new ArrayList<JsonObject>();
		int nextId = 1000;

		Data(Store store) {
			JsonElement seed = store.seed("helpdesk");
			JsonObject desk = seed == null ? new JsonObject() : seed.getAsJsonObject();
			appId = desk.has("appid") ? desk.get("appid").getAsString() : "";
			name = desk.has("name") ? desk.get("name").getAsString() : "";
			categories = desk.has("categories") ? desk.getAsJsonArray("categories") : new JsonArray();
			long now = System.currentTimeMillis() / 1000;
			for (JsonElement c : categories) {
				for (JsonElement f : c.getAsJsonObject().getAsJsonArray("forums")) {
					for (JsonElement p : f.getAsJsonObject().getAsJsonArray("posts")) {
						JsonObject post = p.getAsJsonObject();
						post.addProperty("created_at", now - daysAgo(post) * 86400);
						post.remove("daysAgo");
					}
				}
			}
			if (desk.has("tickets")) {
				for (JsonElement t : desk.getAsJsonArray("tickets")) {
					JsonObject o = t.getAsJsonObject();
					Ticket ticket = new Ticket();
					ticket.id = o.get("id").getAsInt();
					ticket.email = o.get("email").getAsString();
					ticket.title = o.get("title").getAsString();
					ticket.status = o.get("status").getAsString();
					ticket.created = now - daysAgo(o) * 86400;
					ticket.updated = ticket.created;
					for (JsonElement e : o.getAsJsonArray("comments")) {
						JsonObject c = e.getAsJsonObject();
						long at = now - daysAgo(c) * 86400;
						ticket.comments.add(comment(c.get("author").getAsString(), c.get("content").getAsString(), at,
								c.has("attachments") ? c.getAsJsonArray("attachments") : new JsonArray()));
						ticket.updated = Math.max(ticket.updated, at);
					}
					tickets.add(ticket);
				}
			}
		}

		private static long daysAgo(JsonObject o) {
			return o.has("daysAgo") ? o.get("daysAgo").getAsLong() : 0;
		}

		/** The end user of the token, or null. */
		synchronized JsonObject user(String appid, String token) {
			if (!appId.equals(appid) || token == null) {
				return null;
			}
			String email = emailByToken.get(token);
			return email == null ? null : users.get(email);
		}

		synchronized Ticket ticket(String id, String email) {
			for (Ticket t : tickets) {
				if (String.valueOf(t.id).equals(id) && t.email.equals(email)) {
					return t;
				}
			}
			return null;
		}
	}

	/** The feedback the app's users sent (POST /suggestions/), oldest first. */
	public static List<JsonObject> suggestions(Store store) {
		Data data = store.part(Data.class);
		synchronized (data) {
			return new ArrayList<JsonObject>(data.suggestions);
		}
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		Data data = call.getStore().part(Data.class);
		if ("init".equals(route)) {
			init(call, data);
		} else if ("setting".equals(route)) {
			setting(call, data);
		} else if ("file".equals(route)) {
			file(call, data);
		} else if ("suggestion".equals(route)) {
			suggestion(call, data);
		} else if ("upload".equals(route)) {
			upload(call, data);
		} else {
			JsonObject user = data.user(call.text("appid"), call.param("jwttoken"));
			if (user == null) {
				error(call, "登录信息无效，请重新登录");
				return;
			}
			String email = user.get("email").getAsString();
			synchronized (data) {
				if ("categories".equals(route)) {
					JsonObject answer = new JsonObject();
					answer.add("categories", titles(data.categories));
					send(call, answer);
				} else if ("forums".equals(route)) {
					JsonObject category = find(data.categories, call.text("category_id"));
					JsonObject answer = new JsonObject();
					answer.add("forums", titles(category == null ? new JsonArray() : category.getAsJsonArray("forums")));
					send(call, answer);
				} else if ("posts".equals(route)) {
					JsonObject forum = null;
					for (JsonElement c : data.categories) {
						forum = forum != null ? forum : find(c.getAsJsonObject().getAsJsonArray("forums"), call.text("forum_id"));
					}
					JsonObject answer = new JsonObject();
					answer.add("posts", forum == null ? new JsonArray() : forum.getAsJsonArray("posts"));
					send(call, answer);
				} else if ("post".equals(route)) {
					post(call, data);
				} else if ("search".equals(route)) {
					search(call, data);
				} else if ("tickets".equals(route)) {
					tickets(call, data, email);
				} else if ("create".equals(route)) {
					create(call, data, user);
				} else if ("comments".equals(route)) {
					comments(call, data, email);
				} else if ("reply".equals(route)) {
					reply(call, data, user);
				} else if ("fields".equals(route)) {
					fields(call, data, email);
				}
			}
		}
	}

	/** POST init/UserWithoutPassword (appid, email, name): the end user of the email (made on first sign-in) with a new jwt token. */
	private void init(Call call, Data data) throws IOException {
		String email = call.text("email");
		if (!data.appId.equals(call.text("appid"))) {
			error(call, "appid 不存在");
			return;
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			error(call, "邮箱格式不正确");
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		JsonObject user;
		synchronized (data) {
			user = data.users.get(email);
			if (user == null) {
				user = new JsonObject();
				user.addProperty("id", data.nextId++);
				user.addProperty("email", email);
				user.addProperty("status", "1");
				data.users.put(email, user);
			}
			if (call.text("name").length() > 0) {
				user.addProperty("name", call.text("name"));
			} else if (!user.has("name")) {
				user.addProperty("name", email.substring(0, email.indexOf('@')));
			}
			user.addProperty("jwttoken", token);
			data.emailByToken.put(token, email);
		}
		JsonObject answer = new JsonObject();
		answer.add("user", user);
		send(call, answer);
	}

	/** POST init/setting (appid, email): the desk's settings; its name heads new tickets. */
	private void setting(Call call, Data data) throws IOException {
		if (!data.appId.equals(call.text("appid"))) {
			error(call, "appid 不存在");
			return;
		}
		JsonObject setting = new JsonObject();
		setting.addProperty("name", data.name);
		JsonObject answer = new JsonObject();
		answer.add("setting", setting);
		send(call, answer);
	}

	private void post(Call call, Data data) throws IOException {
		for (JsonElement c : data.categories) {
			for (JsonElement f : c.getAsJsonObject().getAsJsonArray("forums")) {
				JsonObject post = find(f.getAsJsonObject().getAsJsonArray("posts"), call.text("post_id"));
				if (post != null) {
					JsonObject answer = new JsonObject();
					answer.add("post", post);
					send(call, answer);
					return;
				}
			}
		}
		error(call, "文档不存在");
	}

	/** GET posts/search?query=: the posts whose title or text holds the words. */
	private void search(Call call, Data data) throws IOException {
		String query = call.text("query").toLowerCase();
		JsonArray found = new JsonArray();
		for (JsonElement c : data.categories) {
			for (JsonElement f : c.getAsJsonObject().getAsJsonArray("forums")) {
				for (JsonElement p : f.getAsJsonObject().getAsJsonArray("posts")) {
					JsonObject post = p.getAsJsonObject();
					String text = (post.get("title").getAsString() + " "
							+ post.get("content").getAsString().replaceAll("<[^>]*>", "")).toLowerCase();
					if (query.length() > 0 && text.contains(query)) {
						found.add(post);
					}
				}
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("posts", found);
		send(call, answer);
	}

	/** GET requests/list?page=: the user's tickets, newest change first; next_page while more follow, else null. */
	private void tickets(Call call, Data data, String email) throws IOException {
		List<Ticket> own = new ArrayList<Ticket>();
		for (Ticket t : data.tickets) {
			if (t.email.equals(email)) {
				int at = 0;
				while (at < own.size() && own.get(at).updated >= t.updated) {
					at++;
				}
				own.add(at, t);
			}
		}
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(call.text("page")));
		} catch (NumberFormatException e) {
			// the first page
		}
		JsonArray requests = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < own.size() && i < page * PAGE_SIZE; i++) {
			requests.add(request(own.get(i)));
		}
		JsonObject answer = new JsonObject();
		answer.add("requests", requests);
		if (page * PAGE_SIZE < own.size()) {
			answer.addProperty("next_page", page + 1);
		} else {
			answer.add("next_page", null);
		}
		answer.addProperty("count", own.size());
		send(call, answer);
	}

	/** POST requests/create (title, content, uploads: a JSON array of upload tokens, custom_fields): a new ticket. */
	private void create(Call call, Data data, JsonObject user) throws IOException {
		String content = call.text("content");
		if (content.length() == 0) {
			error(call, "内容不能为空");
			return;
		}
		Ticket ticket = new Ticket();
		ticket.id = data.nextId++;
		ticket.email = user.get("email").getAsString();
		ticket.title = call.text("title").length() > 0 ? call.text("title") : content;
		ticket.status = "0";
		ticket.created = System.currentTimeMillis() / 1000;
		ticket.updated = ticket.created;
		ticket.customFields = call.param("custom_fields");
		ticket.comments.add(comment(user.get("name").getAsString(), content, ticket.created, uploads(call, data)));
		data.tickets.add(ticket);
		JsonObject answer = new JsonObject();
		answer.add("request", request(ticket));
		send(call, answer);
	}

	/** GET requests/comments?ticket_id=: the ticket's comments, oldest first, and the ticket. */
	private void comments(Call call, Data data, String email) throws IOException {
		Ticket ticket = data.ticket(call.text("ticket_id"), email);
		if (ticket == null) {
			error(call, "工单不存在");
			return;
		}
		JsonObject answer = new JsonObject();
		answer.add("comments", ticket.comments);
		answer.add("request", request(ticket));
		answer.addProperty("count", ticket.comments.size());
		answer.add("next_page", null);
		answer.add("previous_page", null);
		send(call, answer);
	}

	/** POST requests/update (ticket_id, content, uploads): the user's reply; a closed ticket takes none. */
	private void reply(Call call, Data data, JsonObject user) throws IOException {
		Ticket ticket = data.ticket(call.text("ticket_id"), user.get("email").getAsString());
		if (ticket == null) {
			error(call, "工单不存在");
			return;
		}
		if ("4".equals(ticket.status)) {
			error(call, "工单已关闭，不能回复");
			return;
		}
		if (call.text("content").length() == 0) {
			error(call, "内容不能为空");
			return;
		}
		ticket.updated = System.currentTimeMillis() / 1000;
		ticket.comments.add(comment(user.get("name").getAsString(), call.text("content"), ticket.updated,
				uploads(call, data)));
		if (!"0".equals(ticket.status)) {
			ticket.status = "1";
		}
		JsonObject answer = new JsonObject();
		answer.add("request", request(ticket));
		send(call, answer);
	}

	/** GET requests/view?ticket_id=: the ticket's fields as name and value. */
	private void fields(Call call, Data data, String email) throws IOException {
		Ticket ticket = data.ticket(call.text("ticket_id"), email);
		if (ticket == null) {
			error(call, "工单不存在");
			return;
		}
		JsonObject request = request(ticket);
		JsonArray fields = new JsonArray();
		fields.add(field("工单编号", "#" + ticket.id));
		fields.add(field("标题", ticket.title));
		fields.add(field("状态", STATUS[Integer.parseInt(ticket.status)]));
		fields.add(field("提交人", email));
		fields.add(field("回复数", String.valueOf(ticket.comments.size())));
		if (ticket.customFields != null && ticket.customFields.trim().length() > 0) {
			fields.add(field("自定义字段", ticket.customFields));
		}
		JsonObject answer = new JsonObject();
		answer.add("request", request);
		answer.add("ticket_field", fields);
		send(call, answer);
	}

	private static final String[] STATUS = { "尚未受理", "受理中", "等待回复", "已解决", "已关闭" };

	/**
	 * POST attachments/create (multipart: appid, jwttoken and the files): keeps each file and answers its name, token
	 * and address ({"error":0,"datas":[...]}).
	 */
	private void upload(Call call, Data data) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Map<String, String> fileNames = new HashMap<String, String>();
		multipart(call.header("Content-Type"), call.bytes(), parts, fileNames);
		String appid = parts.containsKey("appid") ? new String(parts.get("appid"), "UTF-8") : "";
		String token = parts.containsKey("jwttoken") ? new String(parts.get("jwttoken"), "UTF-8") : null;
		if (data.user(appid, token) == null) {
			error(call, "登录信息无效，请重新登录");
			return;
		}
		if (fileNames.isEmpty()) {
			error(call, "没有上传文件");
			return;
		}
		String host = call.header("Host");
		JsonArray datas = new JsonArray();
		for (Map.Entry<String, String> file : fileNames.entrySet()) {
			Upload upload = new Upload();
			upload.name = file.getValue();
			upload.bytes = parts.get(file.getKey());
			String key = UUID.randomUUID().toString().replace("-", "");
			synchronized (data) {
				data.uploads.put(key, upload);
			}
			JsonObject attachment = new JsonObject();
			attachment.addProperty("name", upload.name);
			attachment.addProperty("token", key);
			attachment.addProperty("content_url", "http://" + host + "/sdkmobile/attachments/" + key + "/" + upload.name);
			datas.add(attachment);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("error", 0);
		answer.add("datas", datas);
		send(call, answer);
	}

	/** GET attachments/{token}/{name}: an uploaded file. */
	private void file(Call call, Data data) throws IOException {
		Upload upload;
		synchronized (data) {
			upload = data.uploads.get(call.param("token"));
		}
		if (upload == null) {
			call.send(404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(upload.name);
		call.send(200, type == null ? "application/octet-stream" : type, upload.bytes);
	}

	/** POST /suggestions/ (form content, clientName, clientVersion, appName, appVersion): keeps the user's feedback. */
	private void suggestion(Call call, Data data) throws IOException {
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		if (call.text("content").length() == 0) {
			call.fail("反馈内容不能为空");
			return;
		}
		JsonObject kept = new JsonObject();
		kept.addProperty("userId", user.id);
		for (String name : new String[] { "content", "clientName", "clientVersion", "appName", "appVersion" }) {
			kept.addProperty(name, call.text(name));
		}
		synchronized (data) {
			data.suggestions.add(kept);
		}
		call.ok(new JsonArray(), "感谢您的反馈");
	}

	/** The attachments of the call's "uploads" (a JSON array of upload tokens). */
	private static JsonArray uploads(Call call, Data data) {
		JsonArray attachments = new JsonArray();
		String uploads = call.param("uploads");
		if (uploads == null || uploads.trim().length() == 0) {
			return attachments;
		}
		String host = call.header("Host");
		for (JsonElement token : new JsonParser().parse(uploads).getAsJsonArray()) {
			Upload upload = data.uploads.get(token.getAsString());
			if (upload != null) {
				JsonObject attachment = new JsonObject();
				attachment.addProperty("name", upload.name);
				attachment.addProperty("token", token.getAsString());
				attachment.addProperty("content_url",
						"http://" + host + "/sdkmobile/attachments/" + token.getAsString() + "/" + upload.name);
				attachments.add(attachment);
			}
		}
		return attachments;
	}

	private static JsonObject comment(String author, String content, long at, JsonArray attachments) {
		JsonObject comment = new JsonObject();
		comment.addProperty("author_name", author);
		comment.addProperty("content", content);
		comment.addProperty("created_at", at);
		comment.add("attachments", attachments);
		return comment;
	}

	private static JsonObject request(Ticket ticket) {
		JsonObject request = new JsonObject();
		request.addProperty("id", ticket.id);
		request.addProperty("title", ticket.title);
		request.addProperty("description", ticket.comments.get(0).getAsJsonObject().get("content").getAsString());
		request.addProperty("status", ticket.status);
		request.addProperty("created_at", ticket.created);
		request.addProperty("updated_at", ticket.updated);
		return request;
	}

	private static JsonObject field(String name, String value) {
		JsonObject field = new JsonObject();
		field.addProperty("name", name);
		field.addProperty("value", value);
		return field;
	}

	/** The id and title of each item (categories and forums without what they hold). */
	private static JsonArray titles(JsonArray items) {
		JsonArray list = new JsonArray();
		for (JsonElement e : items) {
			JsonObject item = new JsonObject();
			item.add("id", e.getAsJsonObject().get("id"));
			item.add("title", e.getAsJsonObject().get("title"));
			list.add(item);
		}
		return list;
	}

	private static JsonObject find(JsonArray items, String id) {
		for (JsonElement e : items) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static void error(Call call, String message) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", 1);
		answer.addProperty("message", message);
		send(call, answer);
	}

	private static void send(Call call, JsonObject answer) throws IOException {
		call.send(200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
	}

	/** Splits a multipart/form-data body into its parts by name, and the file names of the file parts. */
	private static void multipart(String contentType, byte[] body, Map<String, byte[]> parts,
			Map<String, String> fileNames) throws IOException {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return;
		}
		String boundary = contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
		String text = new String(body, "ISO-8859-1");
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int head = start + delimiter.length() + 2;
			int headEnd = text.indexOf("\r\n\r\n", head);
			int next = text.indexOf(delimiter, head);
			if (headEnd < 0 || next < 0 || text.startsWith("--", start + delimiter.length())) {
				break;
			}
			String headers = new String(body, head, headEnd - head, "UTF-8");
			String name = attribute(headers, "name");
			if (name != null && next - 2 >= headEnd + 4) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				data.write(body, headEnd + 4, next - 2 - (headEnd + 4));
				parts.put(name, data.toByteArray());
				if (attribute(headers, "filename") != null) {
					fileNames.put(name, attribute(headers, "filename"));
				}
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[ ;]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}
}
