/*
 * Stand-in for the app's server: childcare articles, favourites and vaccines. The article hosts the app names
 * (api.example for the articles and the baby paper, club.news.example for 61club, principal.news.example for the
 * head master's channel) are WordPress JSON APIs that take their route in the query: "/?json_route=/api/news/...".
 * They answer the articles of a category, of a tag, of a search, or all of a host, newest first and paged by the
 * last id the app has, and the tags of a category. The API keeps each user's favourites (an article as JSON) and
 * each kid's vaccines done. Seeded from "childcare" (tags, articles by host {ID, category, tags, daysAgo, title,
 * excerpt}, favourites {userId, host, favoriteId, daysAgo}) and "vaccines" (schedule, done ids by kid).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChildcareApi implements Router.Handler {

	/** The article hosts the app names (ChildMainActivity.url and FragmentParentChildTabloid). */
	static final String[] HOSTS = { "api.example", "club.news.example", "principal.news.example" };

	/** Articles a page. */
	static final int PAGE = 10;

	static void register(StandInServer server) {
		ChildcareApi h = new ChildcareApi();
		for (String host : HOSTS) {
			server.host(host).add("GET", "/", "wordpress", h);
		}
		Router r = server.api();
		r.add("GET", "/favorites", "favorites", h);
		r.add("POST", "/favorites", "addFavorite", h);
		r.add("DELETE", "/favorites/{id}", "removeFavorite", h);
		r.add("GET", "/students/{kidId}/vaccines", "vaccines", h);
		r.add("PUT", "/students/{kidId}/vaccines/{id}", "vaccine", h);
	}

	/** Articles by host (newest first), tags, favourites by user (newest first), vaccines done by kid. */
	static class Data {
		final Map<String, List<JsonObject>> articles = new HashMap<String, List<JsonObject>>();
		final List<JsonObject> tags = new ArrayList<JsonObject>();
		final Map<Integer, List<JsonObject>> favorites = new HashMap<Integer, List<JsonObject>>();
		final List<JsonObject> schedule = new ArrayList<JsonObject>();
		final Map<Integer, Set<String>> done = new HashMap<Integer, Set<String>>();
		private final Store store;

		Data(Store store) {
			this.store = store;
			long now = System.currentTimeMillis();
			JsonObject seed = object(store.seed("childcare"));
			for (JsonElement tag : array(seed.get("tags"))) {
				tags.add(tag.getAsJsonObject());
			}
			JsonObject hosts = object(seed.get("hosts"));
			for (Map.Entry<String, JsonElement> host : hosts.entrySet()) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonElement e : array(host.getValue())) {
					JsonObject article = e.getAsJsonObject();
					long date = now - article.get("daysAgo").getAsLong() * 24 * 3600 * 1000L;
					article.addProperty("date", String.valueOf(date));
					article.addProperty("image", "http://media.example/childcare/" + article.get("ID").getAsString() + ".png");
					article.addProperty("link", "http://" + host.getKey() + "/?p=" + article.get("ID").getAsString());
					list.add(article);
				}
				articles.put(host.getKey(), list);
			}
			for (JsonElement e : array(seed.get("favorites"))) {
				JsonObject f = e.getAsJsonObject();
				JsonObject article = article(f.get("host").getAsString(), f.get("favoriteId").getAsString());
				if (article != null) {
					add(f.get("userId").getAsInt(), f.get("favoriteId").getAsString(), "news", item(article).toString(),
							now - f.get("daysAgo").getAsLong() * 24 * 3600 * 1000L);
				}
			}
			JsonObject vaccines = object(store.seed("vaccines"));
			for (JsonElement e : array(vaccines.get("schedule"))) {
				schedule.add(e.getAsJsonObject());
			}
			for (Map.Entry<String, JsonElement> kid : object(vaccines.get("done")).entrySet()) {
				Set<String> ids = new HashSet<String>();
				for (JsonElement id : array(kid.getValue())) {
					ids.add(id.getAsString());
				}
				done.put(Integer.valueOf(kid.getKey()), ids);
			}
		}

		synchronized JsonObject article(String host, String id) {
			List<JsonObject> list = articles.get(host);
			if (list != null) {
				for (JsonObject article : list) {
					if (article.get("ID").getAsString().equals(id)) {
						return article;
					}
				}
			}
			return null;
		}

		synchronized List<JsonObject> favorites(int userId) {
			List<JsonObject> list = favorites.get(userId);
			return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
		}

		synchronized JsonObject favorite(int userId, String favoriteId, String type) {
			for (JsonObject f : favorites(userId)) {
				if (favoriteId.equals(f.get("favoriteId").getAsString()) && type.equals(f.get("favoriteType").getAsString())) {
					return f;
				}
			}
			return null;
		}

		synchronized JsonObject add(int userId, String favoriteId, String type, String content, long created) {
			JsonObject f = new JsonObject();
			f.addProperty("id", String.valueOf(store.nextId()));
			f.addProperty("favoriteId", favoriteId);
			f.addProperty("favoriteType", type);
			f.addProperty("favoriteContent", content);
			f.addProperty("created", String.valueOf(created));
			f.addProperty("userid", String.valueOf(userId));
			f.addProperty("createId", String.valueOf(userId));
			List<JsonObject> list = favorites.get(userId);
			if (list == null) {
				list = new ArrayList<JsonObject>();
				favorites.put(userId, list);
			}
			list.add(0, f);
			return f;
		}

		synchronized boolean remove(int userId, String favoriteId, String type) {
			JsonObject f = favorite(userId, favoriteId, type);
			return f != null && favorites.get(userId).remove(f);
		}

		synchronized Set<String> done(int kidId) {
			Set<String> ids = done.get(kidId);
			if (ids == null) {
				ids = new HashSet<String>();
				done.put(kidId, ids);
			}
			return ids;
		}

		synchronized JsonObject vaccine(String id) {
			for (JsonObject v : schedule) {
				if (v.get("id").getAsString().equals(id)) {
					return v;
				}
			}
			return null;
		}
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		Data data = call.getStore().part(Data.class);
		if ("wordpress".equals(route)) {
			wordpress(call, data);
			return;
		}
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		if ("favorites".equals(route)) {
			call.okPage(data.favorites(user.id), "id");
		} else if ("addFavorite".equals(route)) {
			String favoriteId = call.jsonText("favoriteId");
			String type = call.jsonText("favoriteType");
			if (favoriteId.length() == 0 || type.length() == 0) {
				call.fail("收藏的内容不完整");
				return;
			}
			JsonObject f = data.favorite(user.id, favoriteId, type);
			if (f == null) {
				f = data.add(user.id, favoriteId, type, call.jsonText("favoriteContent"), System.currentTimeMillis());
			}
			call.ok(f, "收藏成功");
		} else if ("removeFavorite".equals(route)) {
			String type = call.text("type").length() == 0 ? "news" : call.text("type");
			if (data.remove(user.id, call.param("id"), type)) {
				call.okText("ok", "已取消收藏");
			} else {
				call.fail("没有这条收藏");
			}
		} else {
			vaccines(route, call, user, data);
		}
	}

	/** GET /students/{kidId}/vaccines and PUT /students/{kidId}/vaccines/{id}?status=true|false. */
	private void vaccines(String route, Call call, Store.User user, Data data) throws IOException {
		Store.Kid kid = null;
		try {
			kid = call.getStore().kid(Integer.valueOf(call.param("kidId")));
		} catch (NumberFormatException e) {
			// no such kid
		}
		boolean parent = kid != null && user.kids.contains(kid.id);
		boolean teacher = kid != null && user.isTeacher() && user.classes.contains(kid.classId);
		if ("vaccines".equals(route)) {
			if (!parent && !teacher) {
				call.fail("没有权限查看该宝宝的接种记录");
				return;
			}
			Set<String> done = data.done(kid.id);
			JsonArray list = new JsonArray();
			for (JsonObject v : data.schedule) {
				JsonObject copy = new JsonObject();
				for (Map.Entry<String, JsonElement> member : v.entrySet()) {
					copy.add(member.getKey(), member.getValue());
				}
				copy.addProperty("status", done.contains(v.get("id").getAsString()));
				list.add(copy);
			}
			call.ok(list);
		} else if (!parent) {
			call.fail("只有宝宝的家长可以修改接种记录");
		} else if (data.vaccine(call.param("id")) == null) {
			call.fail("没有这种疫苗");
		} else if (!"true".equals(call.text("status")) && !"false".equals(call.text("status"))) {
			call.fail("接种状态不正确");
		} else {
			synchronized (data) {
				if ("true".equals(call.text("status"))) {
					data.done(kid.id).add(call.param("id"));
				} else {
					data.done(kid.id).remove(call.param("id"));
				}
			}
			call.okText("ok", "已更新");
		}
	}

	/**
	 * An article host: /?json_route=/api/news/category/{c}/newId/{n}/lastId/{l}, /api/news/tag/{tag}/newId/{n}/lastId/{l},
	 * /api/news/newId/{n}/lastId/{l}, /api/news/search/{key}/page/{p} (ChildCareItemsResponse) or
	 * /api/tag/category/{c} (ChildCareFlagsResponse). Any other request passes on (a web page).
	 */
	private void wordpress(Call call, Data data) throws IOException {
		String route = call.param("json_route");
		if (route == null) {
			return;
		}
		String[] parts = route.replaceAll("^/+", "").split("/");
		List<JsonObject> all;
		synchronized (data) {
			all = data.articles.get(call.getHost());
			all = all == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(all);
		}
		if (route.matches("/*api/tag/category/\\d+/*")) {
			JsonArray tags = new JsonArray();
			for (JsonObject tag : data.tags) {
				if (tag.get("category").getAsString().equals(parts[3])) {
					JsonObject t = new JsonObject();
					t.addProperty("id", tag.get("id").getAsString());
					t.addProperty("name", tag.get("name").getAsString());
					tags.add(t);
				}
			}
			call.ok(tags);
		} else if (route.matches("/*api/news/search/.*/page/\\d+/*")) {
			String key = route.substring(route.indexOf("/search/") + 8, route.lastIndexOf("/page/")).trim();
			int page = Integer.parseInt(route.substring(route.lastIndexOf("/page/") + 6).replace("/", ""));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject a : all) {
				if (key.length() > 0 && (a.get("title").getAsString().contains(key) || a.get("excerpt").getAsString().contains(key))) {
					found.add(a);
				}
			}
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * PAGE; i >= 0 && i < found.size() && i < page * PAGE; i++) {
				list.add(item(found.get(i)));
			}
			call.ok(list);
		} else if (route.matches("/*api/news/(category/\\d+/|tag/[^/]+/)?newId/\\d+/lastId/\\d+/*")) {
			String filter = parts[2].equals("newId") ? null : parts[2];
			List<JsonObject> chosen = new ArrayList<JsonObject>();
			for (JsonObject a : all) {
				if (filter == null || "category".equals(filter) && a.has("category")
						&& a.get("category").getAsString().equals(parts[3])
						|| "tag".equals(filter) && a.has("tags") && a.get("tags").toString().contains("\"" + parts[3] + "\"")) {
					chosen.add(a);
				}
			}
			String newId = parts[parts.length - 3];
			String lastId = parts[parts.length - 1];
			// a last id the list no longer holds: nothing after it
			int start = "0".equals(lastId) ? 0 : chosen.size();
			int end = chosen.size();
			for (int i = 0; i < chosen.size(); i++) {
				String id = chosen.get(i).get("ID").getAsString();
				if (id.equals(lastId)) {
					start = i + 1;
				}
				if (id.equals(newId)) {
					end = i;
				}
			}
			JsonArray list = new JsonArray();
			for (int i = start; i < end && list.size() < PAGE; i++) {
				list.add(item(chosen.get(i)));
			}
			call.ok(list);
		}
	}

	/** An article as the app reads it (ChildCareItem): ID, title, excerpt, image, link, date in ms. */
	static JsonObject item(JsonObject article) {
		JsonObject item = new JsonObject();
		for (String name : new String[] { "ID", "title", "excerpt", "image", "link", "date" }) {
			item.add(name, article.get(name));
		}
		return item;
	}

	private static JsonObject object(JsonElement e) {
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	private static JsonArray array(JsonElement e) {
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}
}
