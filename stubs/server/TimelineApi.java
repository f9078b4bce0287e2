/*
 * Stand-in for the app's server: the timelines (a class's or the school's moments, a user's own feed, notices and
 * the other kinds of moment a user's circles hold: safety, recipe, review, event), a moment's detail with its
 * comments, likes, deleting a moment or a comment, and a teacher's approval of a pending moment. The moments are
 * those the composer posts (PublishApi.Data, which also takes the comments: POST /comment/{id}) plus the seed's
 * ("timeline": each moment with its circles, a class, the school or a kid, its author, minutesAgo, likedBy and
 * comments). A user's circles are the school, their classes (a teacher's, or their kids' classes), the kids
 * (theirs, or those of a teacher's classes) and themselves. A moment with status "0" waits for a teacher's
 * approval: only teachers and its author see it. The first like of a day earns points.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TimelineApi implements Router.Handler {

	/** Kinds of moment with lists of their own: a class or school timeline leaves them out. */
	private static final List<String> OWN_LISTS = java.util.Arrays.asList("homework", "safety", "recipe", "review",
			"event", "growth", "location");

	static void register(StandInServer server) {
		TimelineApi h = new TimelineApi();
		Router r = server.api();
		r.add("GET", "/timeline/{id}", "timeline", h);
		r.add("GET", "/me/timeline", "mine", h);
		r.add("GET", "/Moment/{id}", "detail", h);
		r.add("POST", "/like/{id}", "like", h);
		r.add("DELETE", "/comment/{id}", "removeComment", h);
		r.add("DELETE", "/moment/{id}", "remove", h);
		r.add("POST", "/moment/{id}/approve", "approve", h);
		r.add("GET", "/{userId}/timeline", "user", h);
		r.add("GET", "/{userId}/reviews", "reviews", h);
		r.add("GET", "/{classId}/events", "events", h);
		// the seeded moments are there from the start (the albums show their pictures too)
		server.getStore().part(Data.class);
	}

	/** Who liked which moment, and the day each user last earned points for a like. */
	static class Data {
		final Map<String, Set<Integer>> likes = new HashMap<String, Set<Integer>>();
		final Map<Integer, String> likePointsDay = new HashMap<Integer, String>();

		Data(Store store) {
			JsonElement seed = store.seed("timeline");
			if (seed == null) {
				return;
			}
			PublishApi.Data moments = store.part(PublishApi.Data.class);
			long now = System.currentTimeMillis() / 1000;
			for (JsonElement e : seed.getAsJsonArray()) {
				JsonObject s = e.getAsJsonObject();
				String id = String.valueOf(store.nextId());
				List<String> circles = new ArrayList<String>();
				List<String> names = new ArrayList<String>();
				for (JsonElement c : s.getAsJsonArray("circles")) {
					circles.add(c.getAsString());
					names.add(circleName(store, c.getAsString()));
				}
				JsonObject object = s.getAsJsonObject("object");
				object.addProperty("id", id);
				for (String counter : new String[] { "likes", "comments", "views", "play" }) {
					if (!object.has(counter)) {
						object.addProperty(counter, "0");
					}
				}
				JsonObject target = new JsonObject();
				target.addProperty("id", join(circles, ","));
				target.addProperty("displayName", join(names, "、"));
				JsonObject moment = new JsonObject();
				moment.addProperty("id", id);
				moment.addProperty("published", String.valueOf(now - s.get("minutesAgo").getAsInt() * 60));
				moment.addProperty("liked", false);
				moment.addProperty("status", s.has("status") ? s.get("status").getAsString() : "1");
				moment.add("actor", actor(store.user(s.get("actor").getAsInt())));
				moment.add("target", target);
				moment.add("object", object);
				moments.add(moment, circles);
				Set<Integer> likers = new HashSet<Integer>();
				if (s.has("likedBy")) {
					for (JsonElement u : s.getAsJsonArray("likedBy")) {
						likers.add(u.getAsInt());
					}
				}
				likes.put(id, likers);
				object.addProperty("likes", String.valueOf(likers.size()));
				if (s.has("comments")) {
					for (JsonElement c : s.getAsJsonArray("comments")) {
						JsonObject sc = c.getAsJsonObject();
						String commentId = String.valueOf(store.nextId());
						JsonObject content = new JsonObject();
						content.addProperty("id", commentId);
						content.addProperty("objectType", "comment");
						content.addProperty("mediaType", "text");
						content.addProperty("content", sc.get("content").getAsString());
						JsonObject comment = new JsonObject();
						comment.addProperty("id", commentId);
						comment.addProperty("published", String.valueOf(now - sc.get("minutesAgo").getAsInt() * 60));
						comment.add("actor", actor(store.user(sc.get("actor").getAsInt())));
						comment.add("object", content);
						moments.addComment(id, comment);
					}
				}
			}
		}

		synchronized boolean liked(String momentId, int userId) {
			Set<Integer> likers = likes.get(momentId);
			return likers != null && likers.contains(userId);
		}

		/** Adds the like; the number of likes now, or -1 when the user had liked it already. */
		synchronized int like(String momentId, int userId) {
			Set<Integer> likers = likes.get(momentId);
			if (likers == null) {
				likers = new HashSet<Integer>();
				likes.put(momentId, likers);
			}
			return likers.add(userId) ? likers.size() : -1;
		}

		/** True the first time a day the user earns points for a like. */
		synchronized boolean firstLikeToday(int userId) {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			return !today.equals(likePointsDay.put(userId, today));
		}
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		String owner = call.param("user".equals(route) || "reviews".equals(route) ? "userId" : "classId");
		if (("user".equals(route) || "reviews".equals(route) || "events".equals(route)) && !owner.matches("[0-9]+")) {
			return; // not a user's or class's id: another route's path
		}
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		Store store = call.getStore();
		Data data = store.part(Data.class);
		PublishApi.Data moments = store.part(PublishApi.Data.class);
		Set<String> circles = circlesOf(store, user);
		String object = call.param("object");
		if ("timeline".equals(route)) {
			String id = call.param("id");
			if (id.equals(String.valueOf(user.id))) {
				page(call, user, feed(moments, circles, object, user), data);
			} else if (!circles.contains(id)) {
				call.fail("没有权限查看该动态");
			} else {
				store.markSeen(user.id, id.equals(String.valueOf(store.school().id)) ? "schoolTimeline"
						: "classTimeline", id);
				page(call, user, feed(moments, Collections.singleton(id), object, user), data);
			}
		} else if ("mine".equals(route) || "user".equals(route) || "reviews".equals(route)) {
			if (!"mine".equals(route) && !call.param("userId").equals(String.valueOf(user.id))) {
				call.fail("没有权限查看该动态");
				return;
			}
			if ("reviews".equals(route)) {
				object = "review";
			}
			if ("notice".equals(object)) {
				for (Store.SchoolClass c : store.classesOf(user)) {
					store.markSeen(user.id, "notice", String.valueOf(c.id));
				}
			}
			List<JsonObject> list = feed(moments, circles, object, user);
			if ("true".equals(call.param("priority"))) {
				for (int i = list.size() - 1; i >= 0; i--) {
					if (!"1".equals(text(list.get(i).getAsJsonObject("object"), "priority"))) {
						list.remove(i);
					}
				}
			}
			page(call, user, list, data);
		} else if ("events".equals(route)) {
			if (!circles.contains(call.param("classId"))) {
				call.fail("没有权限查看该动态");
			} else {
				page(call, user, feed(moments, Collections.singleton(call.param("classId")), "event", user), data);
			}
		} else {
			JsonObject moment = moments.moment(call.param("id"));
			if ("like".equals(route) && (moment == null
					|| "homework".equals(text(moment.getAsJsonObject("object"), "objectType")))) {
				return; // a homework or a work on the wall: their own routes like it
			}
			if ("removeComment".equals(route)) {
				removeComment(call, user, moments);
			} else if (moment == null || !visible(store, moment, user, circles)) {
				call.fail("该动态不存在或已被删除");
			} else if ("detail".equals(route)) {
				JsonObject counters = moment.getAsJsonObject("object");
				counters.addProperty("views", String.valueOf(number(counters, "views") + 1));
				call.ok(detail(moment, user, data, moments));
			} else if ("like".equals(route)) {
				like(call, user, moment, data, moments);
			} else if ("remove".equals(route)) {
				if (!moment.getAsJsonObject("actor").get("id").getAsString().equals(String.valueOf(user.id))) {
					call.fail("只能删除自己发布的动态");
				} else {
					moments.remove(moment.get("id").getAsString());
					call.ok(null, "删除成功");
				}
			} else if ("approve".equals(route)) {
				if (!user.isTeacher()) {
					call.fail("只有老师可以审核");
				} else {
					moment.addProperty("status", "1");
					call.ok(null, "审核成功");
				}
			}
		}
	}

	/** POST /like/{id}: once per user; the moment (MomentDetail) with its new count, and points once a day. */
	private void like(Call call, Store.User user, JsonObject moment, Data data, PublishApi.Data moments)
			throws IOException {
		int likes = data.like(moment.get("id").getAsString(), user.id);
		if (likes < 0) {
			call.fail("您已经赞过了");
			return;
		}
		JsonObject object = moment.getAsJsonObject("object");
		object.addProperty("likes", String.valueOf(likes));
		object.addProperty("views", String.valueOf(number(object, "views") + 1));
		if (data.firstLikeToday(user.id)) {
			Store store = call.getStore();
			store.touchPointsDay(user);
			user.pointsPassed = Math.min(user.pointsPassed + 1, store.dailyTasks());
			user.tqPoints += 3;
			call.addTask(3, "每日点赞，积分+3");
		}
		call.ok(detail(moment, user, data, moments), "点赞成功");
	}

	/** DELETE /comment/{id}: by the comment's author or the moment's. */
	private void removeComment(Call call, Store.User user, PublishApi.Data moments) throws IOException {
		String id = call.param("id");
		String momentId = moments.momentOfComment(id);
		JsonObject comment = null;
		if (momentId != null) {
			for (JsonObject c : moments.comments(momentId)) {
				if (id.equals(c.get("id").getAsString())) {
					comment = c;
				}
			}
		}
		if (comment == null) {
			call.fail("该评论不存在或已被删除");
			return;
		}
		String me = String.valueOf(user.id);
		if (!me.equals(comment.getAsJsonObject("actor").get("id").getAsString())
				&& !me.equals(moments.moment(momentId).getAsJsonObject("actor").get("id").getAsString())) {
			call.fail("只能删除自己的评论");
			return;
		}
		moments.removeComment(momentId, id);
		call.ok(null, "删除成功");
	}

	/** The moments of the circles the user may see, of the kind asked for, newest first, each once. */
	static List<JsonObject> feed(PublishApi.Data moments, Set<String> circles, String object,
			Store.User user) {
		Map<String, JsonObject> found = new LinkedHashMap<String, JsonObject>();
		for (String circle : circles) {
			for (JsonObject m : moments.moments(circle)) {
				String type = text(m.getAsJsonObject("object"), "objectType");
				boolean kind = object == null || object.length() == 0 ? !OWN_LISTS.contains(type) : object.equals(type);
				if (kind && pendingVisible(m, user)) {
					found.put(m.get("id").getAsString(), m);
				}
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>(found.values());
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				long x = Long.parseLong(a.get("published").getAsString());
				long y = Long.parseLong(b.get("published").getAsString());
				if (x != y) {
					return x > y ? -1 : 1;
				}
				return Long.valueOf(b.get("id").getAsString()).compareTo(Long.valueOf(a.get("id").getAsString()));
			}
		});
		return list;
	}

	/** One page of moments, each as this user sees it (liked). */
	static void page(Call call, Store.User user, List<JsonObject> list, Data data) throws IOException {
		List<JsonObject> seen = new ArrayList<JsonObject>();
		for (JsonObject m : list) {
			seen.add(asSeenBy(m, user, data));
		}
		call.okPage(seen, "id");
	}

	private static JsonObject asSeenBy(JsonObject moment, Store.User user, Data data) {
		JsonObject copy = new JsonParser().parse(moment.toString()).getAsJsonObject();
		copy.addProperty("liked", data.liked(moment.get("id").getAsString(), user.id));
		if (!copy.has("status")) {
			copy.addProperty("status", "1");
		}
		return copy;
	}

	/** MomentDetailData: the moment as the user sees it and its comments, oldest first. */
	private static JsonObject detail(JsonObject moment, Store.User user, Data data, PublishApi.Data moments) {
		JsonObject detail = asSeenBy(moment, user, data);
		JsonArray comments = new JsonArray();
		for (JsonObject c : moments.comments(moment.get("id").getAsString())) {
			comments.add(c);
		}
		detail.add("comments", comments);
		return detail;
	}

	/** Whether the user sees the moment: one of its circles is theirs, or it is addressed otherwise (only to the
	 * people @-ed: "0"; a homework interaction: the homework). */
	private static boolean visible(Store store, JsonObject moment, Store.User user, Set<String> circles) {
		if (!pendingVisible(moment, user)) {
			return false;
		}
		JsonObject target = moment.getAsJsonObject("target");
		if (target == null || !target.has("id")) {
			return true;
		}
		for (String circle : target.get("id").getAsString().split(",")) {
			if (circles.contains(circle.trim()) || circleName(store, circle.trim()) == null) {
				return true;
			}
		}
		return false;
	}

	/** A moment waiting for approval is seen only by teachers and its author. */
	private static boolean pendingVisible(JsonObject moment, Store.User user) {
		return !"0".equals(text(moment, "status")) || user.isTeacher()
				|| moment.getAsJsonObject("actor").get("id").getAsString().equals(String.valueOf(user.id));
	}

	/** The circles whose moments the user sees (ids as text). */
	static Set<String> circlesOf(Store store, Store.User user) {
		Set<String> circles = new HashSet<String>();
		List<Store.SchoolClass> classes = store.classesOf(user);
		if (!classes.isEmpty()) {
			circles.add(String.valueOf(store.school().id));
		}
		for (Store.SchoolClass c : classes) {
			circles.add(String.valueOf(c.id));
			if (user.isTeacher()) {
				for (Store.Kid kid : store.kidsOfClass(c.id)) {
					circles.add(String.valueOf(kid.id));
				}
			}
		}
		for (Store.Kid kid : store.kidsOf(user)) {
			circles.add(String.valueOf(kid.id));
		}
		circles.add(String.valueOf(user.id));
		return circles;
	}

	/** The name of a school, class, kid or user; null when the id is none of them. */
	private static String circleName(Store store, String id) {
		int n;
		try {
			n = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return null;
		}
		if (n == store.school().id) {
			return store.school().displayName;
		}
		if (store.schoolClass(n) != null) {
			return store.schoolClass(n).displayName;
		}
		if (store.kid(n) != null) {
			return store.kid(n).displayName;
		}
		Store.User user = store.user(n);
		return user == null ? null : user.displayName;
	}

	private static JsonObject actor(Store.User user) {
		JsonObject actor = new JsonObject();
		actor.addProperty("id", String.valueOf(user.id));
		actor.addProperty("displayName", user.displayName != null ? user.displayName : user.nickName);
		actor.addProperty("fullName", user.fullName);
		actor.addProperty("pic", user.pic);
		actor.addProperty("title", user.title);
		return actor;
	}

	private static int number(JsonObject o, String name) {
		try {
			return Integer.parseInt(text(o, name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String join(List<String> items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			sb.append(sb.length() > 0 ? separator : "").append(item);
		}
		return sb.toString();
	}
}
