/*
 * Stand-in for the app's server: composing and publishing (the composer's scopes and contacts, a new moment,
 * notice or homework, a reply), the upload tokens and the Qiniu upload host (up.qiniu.com) that keeps each file,
 * and the media host (media.example) that serves the kept files back. Posted moments are kept per circle
 * (Data.moments), newest first, for the timelines to show; a post also becomes the news of its board tile, and
 * the people it mentions (and a moment's author, on a reply) get a message. A moment only for the people @-ed
 * (target "0") is kept in their own circles (their user ids) and the author's.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class PublishApi implements Router.Handler {

	/** The media host of the app's file URLs (SyncHelper: "http://media.example/" + file name). */
	static final String MEDIA_HOST = "media.example";

	/** Longest text of a post (the composer's limit). */
	private static final int MAX_CONTENT = 5000;

	static void register(StandInServer server) {
		PublishApi h = new PublishApi();
		Router r = server.api();
		r.add("GET", "/file/token", "token", h);
		r.add("POST", "/moment", "moment", h);
		r.add("POST", "/comment/{momentId}", "comment", h);
		r.add("GET", "/me/circles", "circles", h);
		r.add("GET", "/me/contacts", "contacts", h);
		server.host("up.qiniu.com").add("POST", "/", "upload", h);
		server.host(MEDIA_HOST).add("GET", "/{key}", "media", h);
	}

	/** A file kept by the upload host. */
	static class Upload {
		String key;
		byte[] bytes;
		String type;
		int width;
		int height;
	}

	/** What one store keeps for publishing: upload tokens, uploaded files, moments by circle and replies. */
	static class Data {
		private final SecureRandom random = new SecureRandom();
		private final Map<String, String> tokens = new HashMap<String, String>();
		private final Map<String, Upload> uploads = new HashMap<String, Upload>();
		private final Map<String, JsonObject> moments = new LinkedHashMap<String, JsonObject>();
		private final Map<String, List<JsonObject>> byCircle = new HashMap<String, List<JsonObject>>();
		private final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();

		Data(Store store) {
		}

		synchronized String issueToken(String type) {
			String token = type + ":" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			tokens.put(token, type);
			return token;
		}

		synchronized boolean validToken(String token) {
			return token != null && tokens.containsKey(token);
		}

		synchronized void keep(Upload upload) {
			uploads.put(upload.key, upload);
		}

		/** The uploaded file under this key, or null. */
		public synchronized Upload upload(String key) {
			return uploads.get(key);
		}

		synchronized void add(JsonObject moment, List<String> circles) {
			moments.put(moment.get("id").getAsString(), moment);
			for (String circle : circles) {
				List<JsonObject> list = byCircle.get(circle);
				if (list == null) {
					list = new ArrayList<JsonObject>();
					byCircle.put(circle, list);
				}
				if (!list.contains(moment)) {
					list.add(0, moment);
				}
			}
		}

		/** The moments posted to a circle (a class, the school, a homework), newest first. */
		public synchronized List<JsonObject> moments(String circleId) {
			List<JsonObject> list = byCircle.get(circleId);
			return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
		}

		/** A posted moment (TimelineResponseData), or null. */
		public synchronized JsonObject moment(String id) {
			return moments.get(id);
		}

		/** The replies to a moment (MomentDetailCommentsItem), oldest first. */
		public synchronized List<JsonObject> comments(String momentId) {
			List<JsonObject> list = comments.get(momentId);
			return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
		}

		synchronized void addComment(String momentId, JsonObject comment) {
			List<JsonObject> list = comments.get(momentId);
			if (list == null) {
				list = new ArrayList<JsonObject>();
				comments.put(momentId, list);
			}
			list.add(comment);
			JsonObject object = moments.get(momentId).getAsJsonObject("object");
			object.addProperty("comments", String.valueOf(list.size()));
		}

		/** Takes a moment out of its circles, with its replies (TimelineApi: DELETE /moment/{id}). */
		synchronized void remove(String momentId) {
			JsonObject moment = moments.remove(momentId);
			for (List<JsonObject> list : byCircle.values()) {
				list.remove(moment);
			}
			comments.remove(momentId);
		}

		/** The id of the moment that holds the reply, or null (TimelineApi: DELETE /comment/{id}). */
		synchronized String momentOfComment(String commentId) {
			for (Map.Entry<String, List<JsonObject>> e : comments.entrySet()) {
				for (JsonObject comment : e.getValue()) {
					if (commentId.equals(comment.get("id").getAsString())) {
						return e.getKey();
					}
				}
			}
			return null;
		}

		/** Takes a reply off its moment (TimelineApi: DELETE /comment/{id}). */
		synchronized void removeComment(String momentId, String commentId) {
			List<JsonObject> list = comments.get(momentId);
			for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
				if (commentId.equals(list.get(i).get("id").getAsString())) {
					list.remove(i);
				}
			}
			if (list != null && moments.containsKey(momentId)) {
				moments.get(momentId).getAsJsonObject("object").addProperty("comments", String.valueOf(list.size()));
			}
		}
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		if ("upload".equals(route)) {
			upload(call);
			return;
		}
		if ("media".equals(route)) {
			Upload upload = call.getStore().part(Data.class).upload(call.param("key"));
			if (upload == null) {
				WebHosts.page(call);
			} else {
				call.send(200, upload.type, upload.bytes);
			}
			return;
		}
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		if ("token".equals(route)) {
			String type = call.text("type");
			if (!type.equals("image") && !type.equals("video") && !type.equals("audio")) {
				call.fail("不支持的文件类型");
			} else {
				call.okText(call.getStore().part(Data.class).issueToken(type), "成功");
			}
		} else if ("moment".equals(route)) {
			moment(call, user);
		} else if ("comment".equals(route)) {
			comment(call, user);
		} else if ("circles".equals(route)) {
			circles(call, user);
		} else if ("contacts".equals(route)) {
			contacts(call, user);
		}
	}

	/**
	 * POST up.qiniu.com/ (multipart token, key, x:a, file): keeps the file under its key and answers as the app's
	 * upload callback reads it (Hash, x.Url, FileName, Width and Height, each {"Value": ...}); HTTP 401
	 * {"error":"unauthorized"} for a token this server did not issue.
	 */
	private void upload(Call call) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		parseMultipart(call.header("Content-Type"), call.bytes(), parts);
		Data data = call.getStore().part(Data.class);
		String token = text(parts.get("token"));
		byte[] file = parts.get("file");
		if (!data.validToken(token)) {
			sendJson(call, 401, "{\"error\":\"unauthorized\"}");
			return;
		}
		if (file == null) {
			sendJson(call, 400, "{\"error\":\"file is empty\"}");
			return;
		}
		Upload upload = new Upload();
		upload.key = parts.containsKey("key") ? text(parts.get("key")) : sha1(file);
		upload.bytes = file;
		upload.type = contentType(upload.key);
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
			if (image != null) {
				upload.width = image.getWidth();
				upload.height = image.getHeight();
			}
		} catch (IOException notAnImage) {
			// no size for other files
		}
		data.keep(upload);
		JsonObject answer = new JsonObject();
		answer.add("Hash", value(sha1(file)));
		answer.add("x.Url", value("http://" + MEDIA_HOST + "/" + upload.key));
		answer.add("FileName", value(upload.key));
		answer.add("Width", value(String.valueOf(upload.width)));
		answer.add("Height", value(String.valueOf(upload.height)));
		sendJson(call, 200, answer.toString());
	}

	/**
	 * POST /moment (JSON PostTopicData): a post, notice or homework for the circles in target ("201" or "201, 202";
	 * "0": only the people in to), or a parent's homework interaction (objectType homework, target the homework).
	 */
	private void moment(Call call, Store.User user) throws IOException {
		JsonObject post = call.json();
		Store store = call.getStore();
		String objectType = member(post, "objectType");
		if (objectType.length() == 0) {
			objectType = "post";
		}
		String content = member(post, "content");
		JsonArray attachments = attachments(post);
		if (content.length() == 0 && attachments.size() == 0) {
			call.fail("消息内容不能为空");
			return;
		}
		if (content.length() > MAX_CONTENT) {
			call.fail("内容不能超过" + MAX_CONTENT + "个字");
			return;
		}
		List<String> targets = ids(member(post, "target"));
		List<String> to = ids(member(post, "to"));
		if (targets.isEmpty()) {
			call.fail("请选择可见范围");
			return;
		}
		boolean interaction = !user.isTeacher() && "homework".equals(objectType);
		boolean growth = "growth".equals(objectType);
		if (!user.isTeacher() && !interaction && !growth && !"post".equals(objectType)) {
			call.fail("没有权限发布");
			return;
		}
		Map<String, String> circles = circlesOf(store, user);
		for (Store.Kid kid : growth ? store.kidsOf(user) : new ArrayList<Store.Kid>()) {
			circles.put(String.valueOf(kid.id), kid.displayName); // a growth record goes to the user's kid
		}
		List<String> names = new ArrayList<String>();
		for (String target : targets) {
			if (target.equals("0") && to.isEmpty()) {
				call.fail("请选择需要仅@的联系人");
				return;
			}
			if (!interaction && !circles.containsKey(target)) {
				call.fail("没有权限发布到该范围");
				return;
			}
			names.add(interaction ? target : circles.get(target));
		}
		String id = String.valueOf(store.nextId());
		JsonObject object = new JsonObject();
		object.addProperty("id", id);
		object.addProperty("objectType", objectType);
		object.addProperty("mediaType", mediaType(member(post, "mediaType"), attachments));
		object.addProperty("title", "");
		object.addProperty("content", content);
		if (attachments.size() > 0) {
			object.addProperty("url", attachments.get(0).getAsJsonObject().get("url").getAsString());
		}
		object.addProperty("likes", "0");
		object.addProperty("comments", "0");
		object.addProperty("views", "0");
		object.addProperty("play", "0");
		object.addProperty("priority", "1".equals(member(post, "priority")) ? "1" : "0");
		object.addProperty("startTime", seconds(member(post, "starttime")));
		object.addProperty("endTime", seconds(member(post, "endTime")));
		object.add("attachments", attachments);
		JsonObject target = new JsonObject();
		target.addProperty("id", join(targets, ","));
		target.addProperty("displayName", join(names, "、"));
		JsonObject moment = new JsonObject();
		moment.addProperty("id", id);
		moment.addProperty("published", String.valueOf(System.currentTimeMillis() / 1000));
		moment.addProperty("liked", false);
		moment.add("actor", actor(store, user));
		moment.add("target", target);
		moment.add("object", object);
		List<String> kept = new ArrayList<String>(targets);
		if (kept.remove("0")) {
			// only for the people @-ed (and the author): their own circles
			kept.addAll(to);
			kept.add(String.valueOf(user.id));
		}
		store.part(Data.class).add(moment, kept);
		String headline = content.length() > 0 ? content : "[" + mediaName(object.get("mediaType").getAsString()) + "]";
		for (String circle : targets) {
			String tile = tileOf(store, objectType, circle, interaction);
			if (tile != null) {
				store.addNews(tile, "homework".equals(tile) ? null : circle, headline);
			}
		}
		notify(store, user, to, object, actor(store, user).get("displayName").getAsString() + "提到了你：" + headline);
		call.ok(null, "发布成功");
	}

	/** POST /comment/{momentId} (JSON PostTopicData, or a form with content and with): a reply to a moment. */
	private void comment(Call call, Store.User user) throws IOException {
		Store store = call.getStore();
		Data data = store.part(Data.class);
		JsonObject moment = data.moment(call.param("momentId"));
		if (moment == null) {
			call.fail("该动态不存在或已被删除");
			return;
		}
		JsonObject post = call.json();
		String content = post.entrySet().isEmpty() ? call.text("content") : member(post, "content");
		JsonArray attachments = attachments(post);
		if (content.length() == 0 && attachments.size() == 0) {
			call.fail("评论内容不能为空");
			return;
		}
		String id = String.valueOf(store.nextId());
		JsonObject object = new JsonObject();
		object.addProperty("id", id);
		object.addProperty("objectType", "comment");
		object.addProperty("mediaType", mediaType(member(post, "mediaType"), attachments));
		object.addProperty("content", content);
		object.add("attachments", attachments);
		JsonObject comment = new JsonObject();
		comment.addProperty("id", id);
		comment.addProperty("published", String.valueOf(System.currentTimeMillis() / 1000));
		comment.add("actor", actor(store, user));
		comment.add("object", object);
		data.addComment(moment.get("id").getAsString(), comment);
		String name = comment.getAsJsonObject("actor").get("displayName").getAsString();
		String author = moment.getAsJsonObject("actor").get("id").getAsString();
		List<String> told = new ArrayList<String>();
		if (!author.equals(String.valueOf(user.id))) {
			told.add(author);
			notify(store, user, told, object, name + "评论了您的动态：" + content);
		}
		List<String> to = ids(post.entrySet().isEmpty() ? call.text("with") : member(post, "to"));
		to.removeAll(told);
		notify(store, user, to, object, name + "提到了你：" + content);
		call.ok(null, "评论成功");
	}

	/** GET /me/circles: where the user may post (a teacher's classes and school, a parent's kids' classes, 0 = only @). */
	private void circles(Call call, Store.User user) throws IOException {
		JsonArray list = new JsonArray();
		Store store = call.getStore();
		for (Map.Entry<String, String> circle : circlesOf(store, user).entrySet()) {
			int id = Integer.parseInt(circle.getKey());
			String pic = null;
			if (store.schoolClass(id) != null) {
				pic = store.schoolClass(id).pic;
			} else if (id == store.school().id) {
				pic = store.school().pic;
			}
			list.add(Store.circle(id, circle.getKey(), circle.getValue(), pic));
		}
		JsonObject envelope = Call.envelope(Call.CODE_OK, "成功");
		envelope.add("data", list);
		envelope.addProperty("_total", String.valueOf(list.size()));
		envelope.addProperty("_size", String.valueOf(list.size()));
		call.reply(envelope);
	}

	/** GET /me/contacts: the teachers and parents of the user's classes, the user left out. */
	private void contacts(Call call, Store.User user) throws IOException {
		Store store = call.getStore();
		List<Integer> myClasses = classIds(store, user);
		JsonArray friends = new JsonArray();
		for (Store.User other : users(store)) {
			if (other.id == user.id) {
				continue;
			}
			boolean shared = false;
			for (Integer classId : classIds(store, other)) {
				shared = shared || myClasses.contains(classId);
			}
			if (shared) {
				friends.add(Store.circle(other.id, other.name, displayName(other), other.pic));
			}
		}
		JsonObject data = new JsonObject();
		data.add("friends", friends);
		data.add("recommendations", new JsonArray());
		call.ok(data);
	}

	/** Circle id → name of the circles the user may post to, in order; "0" (only the people @-ed) last. */
	private static Map<String, String> circlesOf(Store store, Store.User user) {
		Map<String, String> circles = new LinkedHashMap<String, String>();
		for (Store.SchoolClass c : store.classesOf(user)) {
			circles.put(String.valueOf(c.id), c.displayName);
		}
		if (user.isTeacher() && !circles.isEmpty()) {
			circles.put(String.valueOf(store.school().id), store.school().displayName);
		}
		circles.put("0", "仅@的人可见");
		return circles;
	}

	private static List<Integer> classIds(Store store, Store.User user) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Store.SchoolClass c : store.classesOf(user)) {
			ids.add(c.id);
		}
		return ids;
	}

	/** The seeded users, as they are now. */
	private static List<Store.User> users(Store store) {
		List<Store.User> users = new ArrayList<Store.User>();
		JsonElement seed = store.seed("users");
		if (seed != null) {
			for (JsonElement u : seed.getAsJsonArray()) {
				Store.User user = store.user(u.getAsJsonObject().get("id").getAsInt());
				if (user != null) {
					users.add(user);
				}
			}
		}
		return users;
	}

	/** The board tile whose news a post becomes, or null. */
	private static String tileOf(Store store, String objectType, String circle, boolean interaction) {
		if (interaction || circle.equals("0")) {
			return null;
		}
		if ("notice".equals(objectType)) {
			return "notice";
		}
		if ("homework".equals(objectType) || "growth".equals(objectType)) {
			return objectType;
		}
		return circle.equals(String.valueOf(store.school().id)) ? "schoolTimeline" : "classTimeline";
	}

	/** Gives each of the users a message about the object (a copy with the message as its content). */
	private static void notify(Store store, Store.User from, List<String> userIds, JsonObject object, String message) {
		for (String userId : userIds) {
			try {
				int id = Integer.parseInt(userId);
				if (id != from.id && store.user(id) != null) {
					JsonObject copy = new JsonParser().parse(object.toString()).getAsJsonObject();
					copy.addProperty("content", message);
					store.addMessage(id, copy);
				}
			} catch (NumberFormatException e) {
				// not a user id
			}
		}
	}

	private static JsonObject actor(Store store, Store.User user) {
		JsonObject actor = new JsonObject();
		actor.addProperty("id", String.valueOf(user.id));
		actor.addProperty("displayName", displayName(user));
		actor.addProperty("fullName", user.fullName);
		actor.addProperty("pic", user.pic);
		actor.addProperty("title", user.title);
		return actor;
	}

	private static String displayName(Store.User user) {
		return user.displayName != null ? user.displayName : (user.nickName != null ? user.nickName : user.name);
	}

	/** The attachments of a PostTopicData as MomentObjectAttachment {mediaType, url, thumbnail, duration}. */
	private static JsonArray attachments(JsonObject post) {
		JsonArray list = new JsonArray();
		JsonElement given = post.get("attachments");
		if (given == null || !given.isJsonArray()) {
			return list;
		}
		for (JsonElement e : given.getAsJsonArray()) {
			JsonObject a = e.getAsJsonObject();
			String url = member(a, "url");
			if (url.length() == 0) {
				continue;
			}
			JsonObject attachment = new JsonObject();
			String type = member(a, "mediaType");
			attachment.addProperty("mediaType", type);
			attachment.addProperty("url", url);
			if (type.startsWith("image")) {
				attachment.addProperty("thumbnail", url);
			}
			if (member(a, "duration").length() > 0) {
				attachment.addProperty("duration", member(a, "duration"));
			}
			if (member(a, "width").length() > 0) {
				attachment.addProperty("width", member(a, "width"));
				attachment.addProperty("height", member(a, "height"));
			}
			list.add(attachment);
		}
		return list;
	}

	/** The moment's media type: as given, else that of its first attachment, else text. */
	private static String mediaType(String given, JsonArray attachments) {
		if (given.length() > 0 && !given.equals("text") || attachments.size() == 0) {
			return given.length() > 0 ? given : "text";
		}
		return attachments.get(0).getAsJsonObject().get("mediaType").getAsString();
	}

	private static String mediaName(String mediaType) {
		return mediaType.startsWith("image") ? "图片" : mediaType.startsWith("video") ? "视频"
				: mediaType.startsWith("audio") ? "语音" : "动态";
	}

	/** "[201, 202]", "201,202" or "201" as a list of ids. */
	private static List<String> ids(String text) {
		List<String> ids = new ArrayList<String>();
		for (String id : text.replace("[", "").replace("]", "").split(",")) {
			if (id.trim().length() > 0 && !ids.contains(id.trim())) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static int seconds(String text) {
		try {
			return (int) Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String join(List<String> items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			sb.append(sb.length() > 0 ? separator : "").append(item);
		}
		return sb.toString();
	}

	private static String member(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
	}

	private static JsonObject value(String value) {
		JsonObject o = new JsonObject();
		o.addProperty("Value", value);
		return o;
	}

	private static void sendJson(Call call, int status, String json) throws IOException {
		call.send(status, "application/json; charset=utf-8", json.getBytes("UTF-8"));
	}

	private static String text(byte[] bytes) throws IOException {
		return bytes == null ? null : new String(bytes, "UTF-8");
	}

	private static String contentType(String key) {
		String k = key.toLowerCase();
		if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (k.endsWith(".png")) {
			return "image/png";
		}
		if (k.endsWith(".mp4")) {
			return "video/mp4";
		}
		if (k.endsWith(".amr")) {
			return "audio/amr";
		}
		return "application/octet-stream";
	}

	private static String sha1(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Splits a multipart/form-data body into its parts by name. */
	static void parseMultipart(String contentType, byte[] body, Map<String, byte[]> parts) throws IOException {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return;
		}
		String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headStart = start + delimiter.length;
			if (headStart + 1 < body.length && body[headStart] == '-' && body[headStart + 1] == '-') {
				break;
			}
			headStart += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headStart);
			int next = indexOf(body, delimiter, headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, "UTF-8");
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the delimiter
			String name = attribute(head, "name");
			if (name != null && dataEnd >= dataStart) {
				byte[] data = new byte[dataEnd - dataStart];
				System.arraycopy(body, dataStart, data, 0, data.length);
				parts.put(name, data);
			}
			start = next;
		}
	}

	private static String attribute(String head, String name) {
		String marker = " " + name + "=\"";
		int at = head.indexOf(marker);
		if (at < 0) {
			marker = ";" + name + "=\"";
			at = head.indexOf(marker);
		}
		if (at < 0) {
			return null;
		}
		int end = head.indexOf('"', at + marker.length());
		return end < 0 ? null : head.substring(at + marker.length(), end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
