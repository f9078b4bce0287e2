/*
 * Stand-in for the app's server: the albums (the photos of a kid or a class, with those of the moments posted to
 * it), the school's works wall ("孩子圈": works a teacher adds from a homework, liked by users, listed by date or
 * by likes) and the square's activities on the square host (reached through the proxy setting).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PhotoApi implements Router.Handler {

	/** The host of the square's activities (GetSquareAsyncTast). */
	static final String SQUARE_HOST = "activity.wpv3.cylavo.com";

	/** Works one account may add to the wall in seven days. */
	static final int WALL_WEEKLY = 10;

	private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

	static void register(StandInServer server) {
		PhotoApi h = new PhotoApi();
		Router r = server.api();
		r.add("GET", "/me/photos/{id}", "photos", h);
		r.add("GET", "/schools/{sid}/wall", "wall", h);
		r.add("POST", "/schools/{sid}/class/{cid}/wall", "addWall", h);
		// other moments are left to the routes after these (Router: no reply passes the call on)
		r.add("POST", "/like/{id}", "like", h);
		r.add("GET", "/Moment/{id}", "detail", h);
		server.host(SQUARE_HOST).add("GET", "/", "squares", h);
	}

	/** A work on the wall. */
	static class Work {
		String id;
		int classId;
		JsonObject actor;
		String mediaType;
		String url;
		String thumbnail;
		String content;
		/** A voice clip told with the work, or null. */
		String audio;
		int likes;
		long published;
		int addedBy;
		final Set<Integer> likers = new HashSet<Integer>();
	}

	/** What one store keeps: the seeded photos by kid or class id, the works on the wall, newest first. */
	static class Data {
		private final Map<String, List<JsonObject>> photos = new HashMap<String, List<JsonObject>>();
		private final Map<String, Integer> photoIds = new HashMap<String, Integer>();
		private final List<Work> wall = new ArrayList<Work>();
		private final List<JsonObject> squares = new ArrayList<JsonObject>();
		private final Store store;

		Data(Store store) {
			this.store = store;
			JsonElement seed = store.seed("photos");
			if (seed != null) {
				for (Map.Entry<String, JsonElement> album : seed.getAsJsonObject().entrySet()) {
					List<JsonObject> list = new ArrayList<JsonObject>();
					for (JsonElement e : album.getValue().getAsJsonArray()) {
						list.add(photo(e.getAsJsonObject()));
					}
					photos.put(album.getKey(), list);
				}
			}
			seed = store.seed("wall");
			long now = System.currentTimeMillis();
			if (seed != null) {
				for (JsonElement e : seed.getAsJsonArray()) {
					JsonObject o = e.getAsJsonObject();
					Work work = new Work();
					work.id = String.valueOf(store.nextId());
					work.classId = o.get("classId").getAsInt();
					work.actor = actor(store.user(o.get("userId").getAsInt()));
					work.mediaType = o.get("mediaType").getAsString();
					work.url = o.get("url").getAsString();
					work.thumbnail = o.has("thumbnail") ? o.get("thumbnail").getAsString() : work.url;
					work.content = o.has("content") ? o.get("content").getAsString() : "";
					work.audio = o.has("audio") ? o.get("audio").getAsString() : null;
					work.likes = o.has("likes") ? o.get("likes").getAsInt() : 0;
					work.published = now - o.get("minutesAgo").getAsLong() * 60000L;
					wall.add(work);
				}
			}
			Collections.sort(wall, new Comparator<Work>() {
				@Override
				public int compare(Work a, Work b) {
					return a.published > b.published ? -1 : (a.published < b.published ? 1 : 0);
				}
			});
			seed = store.seed("squares");
			if (seed != null) {
				for (JsonElement e : seed.getAsJsonArray()) {
					squares.add(e.getAsJsonObject());
				}
			}
		}

		/** A photo of the album as PhotosWallObject, with an id of its own (one per URL). */
		private synchronized JsonObject photo(JsonObject given) {
			String url = given.get("url").getAsString();
			Integer id = photoIds.get(url);
			if (id == null) {
				id = store.nextId();
				photoIds.put(url, id);
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("title", given.has("title") ? given.get("title").getAsString() : "");
			o.addProperty("mediaType", given.get("mediaType").getAsString());
			o.addProperty("url", url);
			o.addProperty("thumbnail", given.has("thumbnail") && !given.get("thumbnail").isJsonNull()
					? given.get("thumbnail").getAsString() : url);
			return o;
		}

		/** The album of a kid or class: pictures and videos of the moments posted to it, then the seeded ones. */
		synchronized List<JsonObject> album(String id) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject moment : store.part(PublishApi.Data.class).moments(id)) {
				JsonObject object = moment.getAsJsonObject("object");
				JsonElement attachments = object == null ? null : object.get("attachments");
				if (attachments != null && attachments.isJsonArray()) {
					for (JsonElement a : attachments.getAsJsonArray()) {
						JsonObject attachment = a.getAsJsonObject();
						String type = attachment.has("mediaType") ? attachment.get("mediaType").getAsString() : "";
						if (attachment.has("url") && (type.startsWith("image") || type.startsWith("video"))) {
							JsonObject given = new JsonObject();
							given.addProperty("url", attachment.get("url").getAsString());
							given.addProperty("mediaType", type);
							given.add("thumbnail", attachment.get("thumbnail"));
							given.add("title", object.get("content"));
							list.add(photo(given));
						}
					}
				}
			}
			if (photos.containsKey(id)) {
				list.addAll(photos.get(id));
			}
			return list;
		}

		synchronized Work work(String id) {
			for (Work work : wall) {
				if (work.id.equals(id)) {
					return work;
				}
			}
			return null;
		}

		/** The works of the school, newest first or (hot) most liked first. */
		synchronized List<Work> wall(boolean hot) {
			List<Work> list = new ArrayList<Work>(wall);
			if (hot) {
				Collections.sort(list, new Comparator<Work>() {
					@Override
					public int compare(Work a, Work b) {
						return (b.likes + b.likers.size()) - (a.likes + a.likers.size());
					}
				});
			}
			return list;
		}

		/** Why the user may not add the picture to the wall, or null after adding it. */
		synchronized String add(Work work) {
			int thisWeek = 0;
			for (Work w : wall) {
				if (w.url.equals(work.url)) {
					return "已经添加过了";
				}
				if (w.addedBy == work.addedBy && w.published > work.published - WEEK) {
					thisWeek++;
				}
			}
			if (thisWeek >= WALL_WEEKLY) {
				return "每个账号每周只能添加" + WALL_WEEKLY + "份作品到作品墙";
			}
			wall.add(0, work);
			return null;
		}

		synchronized List<JsonObject> squares() {
			return new ArrayList<JsonObject>(squares);
		}
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		if ("squares".equals(route)) {
			squares(call);
			return;
		}
		Data data = call.getStore().part(Data.class);
		if ("like".equals(route) || "detail".equals(route)) {
			Work work = data.work(call.param("id"));
			if (work != null && "like".equals(route)) {
				like(call, work);
			} else if (work != null && call.requireUser() != null) {
				JsonObject detail = json(call.getStore(), work, call.user());
				detail.add("comments", new JsonArray());
				call.ok(detail);
			}
			return;
		}
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		if ("photos".equals(route)) {
			photos(call, user, data);
		} else if ("wall".equals(route)) {
			if (!call.param("sid").equals(String.valueOf(call.getStore().school().id))) {
				call.fail("没有这个学校");
				return;
			}
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (Work work : data.wall("hot".equals(call.text("sort")))) {
				items.add(json(call.getStore(), work, user));
			}
			call.okPage(items, "id");
		} else if ("addWall".equals(route)) {
			addWall(call, user, data);
		}
	}

	/** GET /me/photos/{kid or class id}?size=&last=: one page of the album; _lastId is 0 on the last page. */
	private void photos(Call call, Store.User user, Data data) throws IOException {
		Store store = call.getStore();
		String id = call.param("id");
		boolean allowed = false;
		int number;
		try {
			number = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			call.fail("没有这个相册");
			return;
		}
		Store.Kid kid = store.kid(number);
		for (Store.SchoolClass c : store.classesOf(user)) {
			allowed |= c.id == number || (kid != null && user.isTeacher() && kid.classId != null && kid.classId == c.id);
		}
		allowed |= kid != null && user.kids.contains(kid.id);
		if (kid == null && store.schoolClass(number) == null) {
			call.fail("没有这个相册");
			return;
		}
		if (!allowed) {
			call.fail("没有权限查看这个相册");
			return;
		}
		List<JsonObject> album = data.album(id);
		int size = 20;
		try {
			size = Integer.parseInt(call.text("size"));
		} catch (NumberFormatException e) {
		}
		int start = 0;
		for (int i = 0; i < album.size(); i++) {
			if (album.get(i).get("id").getAsString().equals(call.text("last"))) {
				start = i + 1;
			}
		}
		JsonArray page = new JsonArray();
		for (int i = start; i < album.size() && page.size() < size; i++) {
			page.add(album.get(i));
		}
		int end = start + page.size();
		JsonObject envelope = Call.envelope(Call.CODE_OK, "成功");
		envelope.add("data", page);
		envelope.addProperty("_lastId", end < album.size() ? album.get(end - 1).get("id").getAsInt() : 0);
		envelope.addProperty("_total", album.size());
		envelope.addProperty("_size", page.size());
		call.reply(envelope);
	}

	/** POST /schools/{sid}/class/{cid}/wall, JSON {id: the homework moment, url}: the work goes on the wall. */
	private void addWall(Call call, Store.User user, Data data) throws IOException {
		Store store = call.getStore();
		Store.SchoolClass schoolClass = null;
		for (Store.SchoolClass c : store.classesOf(user)) {
			if (String.valueOf(c.id).equals(call.param("cid"))) {
				schoolClass = c;
			}
		}
		if (!call.param("sid").equals(String.valueOf(store.school().id)) || schoolClass == null) {
			call.fail("只能添加本班的作品");
			return;
		}
		String url = call.jsonText("url");
		if (url.length() == 0) {
			call.fail("请选择作品");
			return;
		}
		JsonObject moment = store.part(PublishApi.Data.class).moment(call.jsonText("id"));
		Work work = new Work();
		work.id = String.valueOf(store.nextId());
		work.classId = schoolClass.id;
		work.actor = moment != null && moment.has("actor") ? moment.getAsJsonObject("actor") : actor(user);
		work.mediaType = url.matches("(?i).*\\.(mp4|3gp)$") ? "video/mp4" : "image/jpeg";
		work.url = url;
		work.thumbnail = url;
		work.content = moment != null && moment.getAsJsonObject("object").has("content")
				? moment.getAsJsonObject("object").get("content").getAsString() : "";
		work.published = System.currentTimeMillis();
		work.addedBy = user.id;
		String refused = data.add(work);
		if (refused != null) {
			call.fail(refused);
			return;
		}
		call.ok(json(store, work, user), "添加成功");
	}

	/** POST /like/{id} of a work on the wall: one like per user. */
	private void like(Call call, Work work) throws IOException {
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		synchronized (call.getStore().part(Data.class)) {
			if (!work.likers.add(user.id)) {
				call.fail("您已经赞过了");
				return;
			}
		}
		call.ok(json(call.getStore(), work, user), "点赞成功");
	}

	/** GET /?json_route=/api/news/newId/{n}/lastId/{l} on the square host: the activities after lastId. */
	private void squares(Call call) throws IOException {
		String route = call.text("json_route");
		String last = route.replaceAll(".*/lastId/([^/]*).*", "$1");
		List<JsonObject> list = call.getStore().part(Data.class).squares();
		JsonArray data = new JsonArray();
		boolean after = last.equals("0") || !route.contains("/lastId/");
		for (JsonObject square : list) {
			if (after) {
				data.add(square);
			}
			after |= square.get("ID").getAsString().equals(last);
		}
		call.ok(data);
	}

	/** A work as TimelineResponseData (actor, target = its class, object with the picture or video). */
	private static JsonObject json(Store store, Work work, Store.User user) {
		JsonObject attachment = new JsonObject();
		attachment.addProperty("mediaType", work.mediaType);
		attachment.addProperty("url", work.url);
		attachment.addProperty("thumbnail", work.thumbnail);
		JsonArray attachments = new JsonArray();
		attachments.add(attachment);
		if (work.audio != null) {
			JsonObject audio = new JsonObject();
			audio.addProperty("mediaType", "audio/amr");
			audio.addProperty("url", work.audio);
			audio.addProperty("duration", "5");
			attachments.add(audio);
		}
		JsonObject object = new JsonObject();
		object.addProperty("id", work.id);
		object.addProperty("objectType", "wall");
		object.addProperty("mediaType", work.mediaType);
		object.addProperty("url", work.url);
		object.addProperty("thumbnail", work.thumbnail);
		object.addProperty("content", work.content);
		object.addProperty("likes", String.valueOf(work.likes + work.likers.size()));
		object.addProperty("comments", "0");
		object.add("attachments", attachments);
		Store.SchoolClass schoolClass = store.schoolClass(work.classId);
		JsonObject target = new JsonObject();
		target.addProperty("id", String.valueOf(work.classId));
		target.addProperty("displayName", schoolClass == null ? "" : schoolClass.displayName);
		JsonObject o = new JsonObject();
		o.addProperty("id", work.id);
		o.addProperty("published", String.valueOf(work.published));
		o.addProperty("liked", work.likers.contains(user.id));
		o.add("actor", work.actor);
		o.add("target", target);
		o.add("object", object);
		return o;
	}

	private static JsonObject actor(Store.User user) {
		JsonObject actor = new JsonObject();
		actor.addProperty("id", String.valueOf(user.id));
		actor.addProperty("displayName", user.displayName != null ? user.displayName : user.nickName);
		actor.addProperty("pic", user.pic);
		return actor;
	}
}
