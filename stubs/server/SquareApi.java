/*
 * Stand-in for the app's server: the square (what users send to the square's activities: a photo of a moment, or a
 * picture with a few words from the composer, shown on the activity's page on the square host), the timelines by
 * kind (the moments a user liked, those of the people who share the user's circles, those of one kind), a kid's
 * growth record, locating the user's kids (a "location" moment in the user's own circle) and the record of what
 * users shared to other platforms. The square's activities are PhotoApi's (seed "squares", their list on the square
 * host); the moments are PublishApi.Data's, shown as TimelineApi shows them. Registered before those: the routes
 * here answer only their own calls and pass the others on (Router).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SquareApi implements Router.Handler {

	/** Longest text sent to the square (the composer's square limit). */
	private static final int SQUARE_TEXT = 20;

	static void register(StandInServer server) {
		SquareApi h = new SquareApi();
		Router r = server.api();
		r.add("POST", "/squares/{id}/timeline", "squarePhoto", h);
		r.add("POST", "/moment", "squarePost", h);
		r.add("GET", "/me/likes/timeline", "likes", h);
		r.add("GET", "/me/friends/timeline", "friends", h);
		r.add("GET", "/timeline", "kind", h);
		r.add("GET", "/{kidId}/timeline", "growth", h);
		r.add("*", "/Locate", "locate", h);
		r.add("POST", "/share", "share", h);
		server.host(PhotoApi.SQUARE_HOST).add("GET", "/", "page", h);
	}

	/** What was sent to each of the square's activities (newest first), and what users shared. */
	static class Data {
		private final Map<String, List<JsonObject>> entries = new HashMap<String, List<JsonObject>>();
		private final List<JsonObject> shares = new ArrayList<JsonObject>();

		/** Puts the seeded growth records ("growth": kid, actor, minutesAgo, content, url) in the kids' circles. */
		Data(Store store) {
			JsonElement seed = store.seed("growth");
			if (seed == null) {
				return;
			}
			long now = System.currentTimeMillis() / 1000;
			for (JsonElement e : seed.getAsJsonArray()) {
				JsonObject s = e.getAsJsonObject();
				Store.Kid kid = store.kid(s.get("kid").getAsInt());
				String id = String.valueOf(store.nextId());
				JsonObject object = new JsonObject();
				object.addProperty("id", id);
				object.addProperty("objectType", "growth");
				object.addProperty("mediaType", s.has("url") ? "image/jpeg" : "text");
				object.addProperty("content", s.get("content").getAsString());
				JsonArray attachments = new JsonArray();
				if (s.has("url")) {
					object.addProperty("url", s.get("url").getAsString());
					JsonObject picture = new JsonObject();
					picture.addProperty("mediaType", "image/jpeg");
					picture.addProperty("url", s.get("url").getAsString());
					picture.addProperty("thumbnail", s.get("url").getAsString());
					attachments.add(picture);
				}
				object.add("attachments", attachments);
				JsonObject target = new JsonObject();
				target.addProperty("id", String.valueOf(kid.id));
				target.addProperty("displayName", kid.displayName);
				JsonObject moment = moment(id, store.user(s.get("actor").getAsInt()), object);
				moment.addProperty("published", String.valueOf(now - s.get("minutesAgo").getAsInt() * 60));
				moment.add("target", target);
				store.part(PublishApi.Data.class).add(moment, Collections.singletonList(String.valueOf(kid.id)));
			}
		}

		synchronized List<JsonObject> entries(String squareId) {
			List<JsonObject> list = entries.get(squareId);
			return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
		}

		/** Adds the entry; false when the activity holds its picture already. */
		synchronized boolean add(String squareId, JsonObject entry) {
			List<JsonObject> list = entries.get(squareId);
			if (list == null) {
				list = new ArrayList<JsonObject>();
				entries.put(squareId, list);
			}
			String url = entry.getAsJsonObject("object").get("url").getAsString();
			for (JsonObject e : list) {
				if (url.equals(e.getAsJsonObject("object").get("url").getAsString())) {
					return false;
				}
			}
			list.add(0, entry);
			return true;
		}

		synchronized void share(JsonObject share) {
			shares.add(share);
		}
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		if ("page".equals(route)) {
			page(call);
			return;
		}
		if ("squarePost".equals(route) && call.jsonText("stream").length() == 0) {
			return; // not for the square: PublishApi's post
		}
		if ("growth".equals(route) && (!"growth".equals(call.param("object")) || kid(call) == null)) {
			return; // another kind, or a user's id: TimelineApi's route
		}
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		Store store = call.getStore();
		if ("squarePhoto".equals(route)) {
			JsonObject sent = call.json();
			send(call, user, call.param("id"), "", text(sent, "url"), "image/jpeg");
		} else if ("squarePost".equals(route)) {
			squarePost(call, user);
		} else if ("locate".equals(route)) {
			locate(call, user);
		} else if ("share".equals(route)) {
			JsonObject share = call.json();
			if (text(share, "id").length() == 0 && text(share, "link").length() == 0) {
				call.fail("分享内容为空");
				return;
			}
			share.addProperty("userId", user.id);
			share.addProperty("time", System.currentTimeMillis());
			store.part(Data.class).share(share);
			call.ok(share, "分享成功");
		} else {
			timeline(call, user, route);
		}
	}

	/** GET /me/likes/timeline, /me/friends/timeline, /timeline?object=, /{kidId}/timeline?object=growth. */
	private void timeline(Call call, Store.User user, String route) throws IOException {
		Store store = call.getStore();
		store.part(Data.class); // the seeded growth records
		PublishApi.Data moments = store.part(PublishApi.Data.class);
		TimelineApi.Data likes = store.part(TimelineApi.Data.class);
		java.util.Set<String> circles = TimelineApi.circlesOf(store, user);
		List<JsonObject> list;
		if ("growth".equals(route)) {
			String kid = String.valueOf(kid(call).id);
			if (!circles.contains(kid)) {
				call.fail("没有权限查看该宝宝的成长记录");
				return;
			}
			store.markSeen(user.id, "growth", kid);
			list = TimelineApi.feed(moments, Collections.singleton(kid), "growth", user);
		} else {
			list = TimelineApi.feed(moments, circles, "kind".equals(route) ? call.param("object") : null, user);
		}
		for (Iterator<JsonObject> i = list.iterator(); i.hasNext();) {
			JsonObject m = i.next();
			String author = m.getAsJsonObject("actor").get("id").getAsString();
			if ("likes".equals(route) && !likes.liked(m.get("id").getAsString(), user.id)
					|| "friends".equals(route) && author.equals(String.valueOf(user.id))) {
				i.remove();
			}
		}
		TimelineApi.page(call, user, list, likes);
	}

	/** POST /moment with a stream (the composer's square mode): a picture and at most 20 characters. */
	private void squarePost(Call call, Store.User user) throws IOException {
		JsonObject post = call.json();
		String content = text(post, "content");
		JsonElement attachments = post.get("attachments");
		JsonObject picture = null;
		if (attachments != null && attachments.isJsonArray()) {
			for (JsonElement a : attachments.getAsJsonArray()) {
				String type = text(a.getAsJsonObject(), "mediaType");
				if (picture == null && (type.startsWith("image") || type.startsWith("video"))) {
					picture = a.getAsJsonObject();
				}
			}
		}
		if (picture == null) {
			call.fail("请选择图片或者视频");
		} else if (content.length() > SQUARE_TEXT) {
			call.fail("广场发布内容限制为" + SQUARE_TEXT + "个字符");
		} else {
			send(call, user, text(post, "stream"), content, text(picture, "url"), text(picture, "mediaType"));
		}
	}

	/** Adds a picture (and its words) to the square's activity; answers the entry (MomentDetail). */
	private void send(Call call, Store.User user, String squareId, String content, String url, String mediaType)
			throws IOException {
		Store store = call.getStore();
		JsonObject square = null;
		for (JsonObject s : store.part(PhotoApi.Data.class).squares()) {
			if (s.get("ID").getAsString().equals(squareId)) {
				square = s;
			}
		}
		if (square == null) {
			call.fail("该广场活动不存在");
			return;
		}
		if (url.length() == 0) {
			call.fail("请选择要发送的图片");
			return;
		}
		String id = String.valueOf(store.nextId());
		JsonObject attachment = new JsonObject();
		attachment.addProperty("mediaType", mediaType);
		attachment.addProperty("url", url);
		attachment.addProperty("thumbnail", url);
		JsonArray attachments = new JsonArray();
		attachments.add(attachment);
		JsonObject object = new JsonObject();
		object.addProperty("id", id);
		object.addProperty("objectType", "square");
		object.addProperty("mediaType", mediaType);
		object.addProperty("title", square.get("title").getAsString());
		object.addProperty("content", content);
		object.addProperty("url", url);
		object.add("attachments", attachments);
		JsonObject target = new JsonObject();
		target.addProperty("id", squareId);
		target.addProperty("displayName", square.get("title").getAsString());
		JsonObject entry = moment(id, user, object);
		entry.add("target", target);
		if (!store.part(Data.class).add(squareId, entry)) {
			call.fail("这张图片已经发送到该活动了");
		} else {
			call.ok(entry, "发布成功");
		}
	}

	/** GET/POST /Locate: where the user's kids are (their kindergarten and class), as a moment of the user's own. */
	private void locate(Call call, Store.User user) throws IOException {
		Store store = call.getStore();
		List<Store.Kid> kids = store.kidsOf(user);
		if (kids.isEmpty()) {
			call.fail("没有可以定位的宝宝");
			return;
		}
		StringBuilder where = new StringBuilder();
		for (Store.Kid kid : kids) {
			Store.SchoolClass schoolClass = kid.classId == null ? null : store.schoolClass(kid.classId);
			if (schoolClass == null) {
				call.fail(kid.displayName + "还没有加入幼儿园，无法定位");
				return;
			}
			where.append(where.length() > 0 ? "；" : "").append(kid.displayName).append("在")
					.append(store.school().displayName).append(schoolClass.displayName);
		}
		String id = String.valueOf(store.nextId());
		JsonObject object = new JsonObject();
		object.addProperty("id", id);
		object.addProperty("objectType", "location");
		object.addProperty("mediaType", "text");
		object.addProperty("content", where.toString());
		for (String counter : new String[] { "likes", "comments", "views", "play" }) {
			object.addProperty(counter, "0");
		}
		JsonObject target = new JsonObject();
		target.addProperty("id", String.valueOf(user.id));
		target.addProperty("displayName", user.displayName);
		JsonObject moment = moment(id, user, object);
		moment.add("target", target);
		store.part(PublishApi.Data.class).add(moment, Collections.singletonList(String.valueOf(user.id)));
		call.ok(null, "定位成功");
	}

	/** GET / on the square host with p={ID}: the activity's page, what was sent to it newest first. */
	private void page(Call call) throws IOException {
		String p = call.param("p");
		if (p == null) {
			return; // the list of activities: PhotoApi's
		}
		JsonObject square = null;
		for (JsonObject s : call.getStore().part(PhotoApi.Data.class).squares()) {
			if (s.get("ID").getAsString().equals(p)) {
				square = s;
			}
		}
		if (square == null) {
			WebHosts.page(call);
			return;
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(square.get("title").getAsString()).append("</title></head><body><h1>")
				.append(square.get("title").getAsString()).append("</h1><p>")
				.append(square.get("excerpt").getAsString()).append("</p>");
		for (JsonObject entry : call.getStore().part(Data.class).entries(p)) {
			JsonObject object = entry.getAsJsonObject("object");
			html.append("<div><img src=\"").append(object.get("url").getAsString()).append("\"><p>")
					.append(entry.getAsJsonObject("actor").get("displayName").getAsString()).append("：")
					.append(object.get("content").getAsString()).append("</p></div>");
		}
		html.append("</body></html>");
		call.send(200, "text/html; charset=utf-8", html.toString().getBytes("UTF-8"));
	}

	/** The kid named by the path, or null. */
	private static Store.Kid kid(Call call) {
		try {
			return call.getStore().kid(Integer.valueOf(call.param("kidId")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static JsonObject moment(String id, Store.User user, JsonObject object) {
		JsonObject actor = new JsonObject();
		actor.addProperty("id", String.valueOf(user.id));
		actor.addProperty("displayName", user.displayName != null ? user.displayName : user.nickName);
		actor.addProperty("pic", user.pic);
		JsonObject moment = new JsonObject();
		moment.addProperty("id", id);
		moment.addProperty("published", String.valueOf(System.currentTimeMillis() / 1000));
		moment.addProperty("liked", false);
		moment.add("actor", actor);
		moment.add("object", object);
		return moment;
	}

	private static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
	}
}
