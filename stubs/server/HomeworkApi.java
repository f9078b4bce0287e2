/*
 * Stand-in for the app's server: homework and the home-school contact book (家园联系册).
 * Homework: a class's homeworks (seeded ones, and the ones a teacher publishes through POST /moment, kept by
 * PublishApi), each with a validity period (status 0 running, 1 done, 2 not started, from the time of the call),
 * its likes, views and replies (seeded ones, and the parents' interactions posted through POST /moment to the
 * homework). A deleted homework goes from the list and the detail. A seeded homework's detail as a moment is
 * served as a published one's. POST /like/{id} likes a homework; the like of
 * any other id is left to the other /like routes.
 * Contact book: a class's weekly books, each with one page per kid: the teacher's course rates and comment
 * (status 0 not written, 1 draft, 2 published, 3 the parents replied) and the parents' feedback; parents see a page
 * once it is published. Seeded from "homework": {homeworks, courses, homebooks}; days and weeks are counted from the
 * time the server starts.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class HomeworkApi implements Router.Handler {

	/** Longest feedback of a parent (FragmentContactComments' limit). */
	private static final int MAX_FEEDBACK = 100;

	static void register(Router r) {
		HomeworkApi h = new HomeworkApi();
		r.add("GET", "/classes/{classId}/homeworks", "homeworks", h);
		r.add("GET", "/homeworks/{id}", "homework", h);
		r.add("DELETE", "/homeworks/{id}", "deleteHomework", h);
		r.add("POST", "/like/{id}", "like", h);
		r.add("GET", "/students/{kidId}/homebooks", "kidBooks", h);
		r.add("GET", "/classes/{classId}/homebooks", "classBooks", h);
		r.add("POST", "/classes/{classId}/homebooks", "newBook", h);
		r.add("GET", "/classes/{classId}/study", "study", h);
		r.add("GET", "/homebooks/{id}", "book", h);
		r.add("GET", "/homebooks/{id}/students/{kidId}", "kidPage", h);
		r.add("POST", "/homebooks/{id}/feedbacks/{state}", "write", h);
		r.add("PUT", "/homebooks/{id}/feedbacks/published", "publish", h);
		r.add("GET", "/feedbacks/{id}", "page", h);
		r.add("POST", "/feedbacks/{id}/comments", "reply", h);
	}

	/** A homework (times in seconds). */
	static class Homework {
		String id;
		List<Integer> classIds = new ArrayList<Integer>();
		JsonObject actor;
		String title;
		String content;
		String mediaType;
		JsonArray attachments = new JsonArray();
		long start;
		long end;
		long published;
		List<JsonObject> replies = new ArrayList<JsonObject>();
	}

	/** A kid's page of a contact book. */
	static class Page {
		String id;
		int kidId;
		int status;
		String comment = "";
		String feedback = "";
		JsonArray courses = new JsonArray();
	}

	/** A class's contact book of one week (times in seconds). */
	static class Book {
		String id;
		int classId;
		String name;
		long start;
		long end;
		final Map<Integer, Page> pages = new LinkedHashMap<Integer, Page>();
	}

	static class Data {
		private final List<Homework> homeworks = new ArrayList<Homework>();
		private final Set<String> deleted = new HashSet<String>();
		private final Map<String, Set<Integer>> likes = new HashMap<String, Set<Integer>>();
		private final Map<String, Integer> views = new HashMap<String, Integer>();
		private final JsonArray courses = new JsonArray();
		private final List<Book> books = new ArrayList<Book>();
		private final Store store;

		Data(Store store) {
			this.store = store;
			JsonElement seed = store.seed("homework");
			if (seed == null || !seed.isJsonObject()) {
				return;
			}
			JsonObject o = seed.getAsJsonObject();
			long now = System.currentTimeMillis() / 1000;
			if (o.has("courses")) {
				courses.addAll(o.getAsJsonArray("courses"));
			}
			if (o.has("homeworks")) {
				for (JsonElement e : o.getAsJsonArray("homeworks")) {
					JsonObject h = e.getAsJsonObject();
					Homework hw = new Homework();
					hw.id = String.valueOf(store.nextId());
					hw.classIds.add(h.get("classId").getAsInt());
					hw.actor = actor(store.user(h.get("userId").getAsInt()));
					hw.title = text(h, "title");
					hw.content = text(h, "content");
					hw.mediaType = "text";
					if (h.has("attachments")) {
						hw.attachments = h.getAsJsonArray("attachments");
						hw.mediaType = text(hw.attachments.get(0).getAsJsonObject(), "mediaType");
					}
					hw.start = now + h.get("startDays").getAsLong() * 86400;
					hw.end = now + h.get("endDays").getAsLong() * 86400;
					hw.published = Math.min(hw.start, now - 3600); // set an hour ago at the latest
					if (h.has("replies")) {
						for (JsonElement r : h.getAsJsonArray("replies")) {
							JsonObject reply = r.getAsJsonObject();
							hw.replies.add(moment(String.valueOf(store.nextId()), actor(store.user(reply.get("userId")
									.getAsInt())), now - reply.get("minutesAgo").getAsLong() * 60, text(reply, "content")));
						}
					}
					homeworks.add(hw);
					store.part(PublishApi.Data.class).add(asMoment(hw), new ArrayList<String>());
				}
			}
			if (o.has("homebooks")) {
				for (JsonElement e : o.getAsJsonArray("homebooks")) {
					JsonObject b = e.getAsJsonObject();
					Book book = addBook(b.get("classId").getAsInt(), b.get("weeksAgo").getAsInt(), text(b, "name"));
					if (b.has("pages")) {
						for (JsonElement p : b.getAsJsonArray("pages")) {
							JsonObject seeded = p.getAsJsonObject();
							Page page = page(book, seeded.get("kidId").getAsInt());
							page.status = seeded.get("status").getAsInt();
							page.comment = text(seeded, "comment");
							page.feedback = text(seeded, "feedback");
							if (seeded.has("courses")) {
								page.courses = seeded.getAsJsonArray("courses");
							}
						}
					}
				}
			}
		}

		/** The class's book of the week weeksAgo weeks back (Monday to Sunday); a name made from its dates if none. */
		synchronized Book addBook(int classId, int weeksAgo, String name) {
			Calendar monday = thisMonday();
			monday.add(Calendar.WEEK_OF_YEAR, -weeksAgo);
			Book book = new Book();
			book.id = String.valueOf(store.nextId());
			book.classId = classId;
			book.start = monday.getTimeInMillis() / 1000;
			book.end = book.start + 7 * 86400 - 1;
			book.name = name.length() > 0 ? name : new java.text.SimpleDateFormat("M月d日").format(monday.getTime())
					+ "一周";
			books.add(book);
			return book;
		}

		/** Monday 0:00 of this week. */
		static Calendar thisMonday() {
			Calendar monday = Calendar.getInstance();
			monday.setFirstDayOfWeek(Calendar.MONDAY);
			monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			monday.set(Calendar.HOUR_OF_DAY, 0);
			monday.set(Calendar.MINUTE, 0);
			monday.set(Calendar.SECOND, 0);
			monday.set(Calendar.MILLISECOND, 0);
			return monday;
		}

		/** The kid's page of the book, made (not written yet) on first use. */
		synchronized Page page(Book book, int kidId) {
			Page page = book.pages.get(kidId);
			if (page == null) {
				page = new Page();
				page.id = String.valueOf(store.nextId());
				page.kidId = kidId;
				book.pages.put(kidId, page);
			}
			return page;
		}

		synchronized Book book(String id) {
			for (Book book : books) {
				if (book.id.equals(id)) {
					return book;
				}
			}
			return null;
		}

		/** The class's books, the latest week first. */
		synchronized List<Book> books(int classId) {
			List<Book> list = new ArrayList<Book>();
			for (Book book : books) {
				if (book.classId == classId) {
					list.add(book);
				}
			}
			Collections.sort(list, new Comparator<Book>() {
				@Override
				public int compare(Book a, Book b) {
					return Long.valueOf(b.start).compareTo(a.start);
				}
			});
			return list;
		}

		/** The book of the page with this id, or null. */
		synchronized Book bookOfPage(String pageId) {
			for (Book book : books) {
				for (Page page : book.pages.values()) {
					if (page.id.equals(pageId)) {
						return book;
					}
				}
			}
			return null;
		}

		/** The class's homeworks (seeded and published), the latest first, without the deleted ones. */
		synchronized List<Homework> homeworks(int classId) {
			List<Homework> list = new ArrayList<Homework>();
			for (Homework hw : homeworks) {
				if (hw.classIds.contains(classId) && !deleted.contains(hw.id)) {
					list.add(hw);
				}
			}
			for (JsonObject moment : store.part(PublishApi.Data.class).moments(String.valueOf(classId))) {
				Homework hw = published(moment);
				if (hw != null && !deleted.contains(hw.id)) {
					list.add(hw);
				}
			}
			Collections.sort(list, new Comparator<Homework>() {
				@Override
				public int compare(Homework a, Homework b) {
					return Long.valueOf(b.published).compareTo(a.published);
				}
			});
			return list;
		}

		/** The homework with this id, or null (also when deleted). */
		synchronized Homework homework(String id) {
			if (id == null || deleted.contains(id)) {
				return null;
			}
			for (Homework hw : homeworks) {
				if (hw.id.equals(id)) {
					return hw;
				}
			}
			return published(store.part(PublishApi.Data.class).moment(id));
		}

		/** The replies of a homework: its own and the interactions posted to it, the latest first. */
		synchronized List<JsonObject> replies(Homework hw) {
			List<JsonObject> list = new ArrayList<JsonObject>(hw.replies);
			list.addAll(store.part(PublishApi.Data.class).moments(hw.id));
			Collections.sort(list, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Long.valueOf(b.get("published").getAsString()).compareTo(
							Long.valueOf(a.get("published").getAsString()));
				}
			});
			return list;
		}

		/** Takes the homework out of its classes (a published one also out of the timelines). */
		synchronized void delete(Homework hw) {
			deleted.add(hw.id);
			if (store.part(PublishApi.Data.class).moment(hw.id) != null) {
				store.part(PublishApi.Data.class).remove(hw.id);
			}
		}

		synchronized Set<Integer> likes(String id) {
			Set<Integer> set = likes.get(id);
			if (set == null) {
				set = new HashSet<Integer>();
				likes.put(id, set);
			}
			return set;
		}

		synchronized int view(String id) {
			int n = views.containsKey(id) ? views.get(id) + 1 : 1;
			views.put(id, n);
			return n;
		}

		/** The courses of a class's weeks, not rated yet. */
		synchronized JsonArray studies() {
			JsonArray list = new JsonArray();
			for (JsonElement e : courses) {
				JsonObject course = new JsonParser().parse(e.toString()).getAsJsonObject();
				course.addProperty("rate", 0);
				if (!course.has("spans")) {
					course.add("spans", new JsonArray());
				}
				for (JsonElement span : course.getAsJsonArray("spans")) {
					span.getAsJsonObject().addProperty("comment", "");
				}
				list.add(course);
			}
			return list;
		}

		/** A seeded homework as a moment in no circle, so that its detail and comments (GET /Moment/{id}, POST
		 * /comment/{id}) are served as a published homework's. */
		private static JsonObject asMoment(Homework hw) {
			JsonObject moment = moment(hw.id, hw.actor, hw.published, hw.content);
			moment.getAsJsonObject("object").addProperty("mediaType", hw.mediaType);
			moment.getAsJsonObject("object").add("attachments", hw.attachments);
			JsonObject target = new JsonObject();
			target.addProperty("id", String.valueOf(hw.classIds.get(0)));
			moment.add("target", target);
			return moment;
		}

		/** A homework a teacher published through POST /moment (kept by PublishApi), or null. */
		private Homework published(JsonObject moment) {
			if (moment == null || !moment.has("target") || !"homework".equals(text(moment.getAsJsonObject("object"),
					"objectType"))) {
				return null;
			}
			JsonObject object = moment.getAsJsonObject("object");
			JsonObject actor = moment.getAsJsonObject("actor");
			Store.User author = store.user(Integer.parseInt(actor.get("id").getAsString()));
			if (author == null || !author.isTeacher()) {
				return null; // a parent's interaction, not a homework
			}
			Homework hw = new Homework();
			hw.id = moment.get("id").getAsString();
			for (String target : moment.getAsJsonObject("target").get("id").getAsString().split(",")) {
				hw.classIds.add(Integer.valueOf(target.trim()));
			}
			hw.actor = actor;
			hw.content = text(object, "content");
			hw.title = hw.content.split("\n")[0];
			if (hw.title.length() > 20) {
				hw.title = hw.title.substring(0, 20) + "…";
			}
			hw.mediaType = text(object, "mediaType");
			if (object.has("attachments")) {
				hw.attachments = object.getAsJsonArray("attachments");
			}
			hw.start = object.has("startTime") ? object.get("startTime").getAsLong() : 0;
			hw.end = object.has("endTime") ? object.get("endTime").getAsLong() : 0;
			hw.published = Long.parseLong(moment.get("published").getAsString());
			return hw;
		}
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		Store store = call.getStore();
		Data data = store.part(Data.class);
		if ("homeworks".equals(route)) {
			int classId = classOf(store, user, call.param("classId"));
			if (classId < 0) {
				call.fail("您不是该班级的成员");
				return;
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (Homework hw : data.homeworks(classId)) {
				JsonObject o = new JsonObject();
				o.addProperty("id", Integer.parseInt(hw.id));
				o.addProperty("title", hw.title);
				o.addProperty("description", hw.content);
				o.addProperty("status", Integer.parseInt(status(hw)));
				list.add(o);
			}
			call.okPage(list, "id");
		} else if ("homework".equals(route) || "like".equals(route) || "deleteHomework".equals(route)) {
			Homework hw = data.homework(call.param("id"));
			if (hw == null && "like".equals(route)) {
				return; // not a homework: the other routes of likes take it
			}
			if (hw == null || !canSee(store, user, hw)) {
				call.fail("该作业不存在或已被删除");
			} else if ("homework".equals(route)) {
				call.ok(homeworkJson(data, hw, user, data.view(hw.id)));
			} else if ("like".equals(route)) {
				if (!data.likes(hw.id).add(user.id)) {
					call.fail("您已经赞过了");
				} else {
					call.ok(likedJson(data, hw, user), "点赞成功");
				}
			} else if (!user.isTeacher()) {
				call.fail("只有老师可以删除作业");
			} else {
				data.delete(hw);
				call.ok(null, "删除成功");
			}
		} else if ("kidBooks".equals(route)) {
			Store.Kid kid = store.kid(number(call.param("kidId")));
			if (kid == null || kid.classId == null || !(user.kids.contains(kid.id) || isTeacherOf(user, kid.classId))) {
				call.fail("没有权限查看该宝宝的家园联系册");
			} else {
				books(call, data, kid.classId);
			}
		} else if ("classBooks".equals(route) || "newBook".equals(route)) {
			int classId = number(call.param("classId"));
			if (!isTeacherOf(user, classId)) {
				call.fail("您不是该班级的老师");
			} else if ("classBooks".equals(route)) {
				books(call, data, classId);
			} else {
				List<Book> books = data.books(classId);
				int weeksAgo = 0; // this week's book, else the week after the latest one
				if (!books.isEmpty()) {
					weeksAgo = (int) Math.round((Data.thisMonday().getTimeInMillis() / 1000 - books.get(0).start)
							/ (7 * 86400.0)) - 1;
					weeksAgo = Math.min(weeksAgo, 0);
				}
				call.ok(bookJson(store, data, data.addBook(classId, weeksAgo, ""), false), "新建成功");
			}
		} else if ("study".equals(route)) {
			if (classOf(store, user, call.param("classId")) < 0) {
				call.fail("您不是该班级的成员");
			} else {
				call.ok(data.studies());
			}
		} else if ("book".equals(route)) {
			Book book = data.book(call.param("id"));
			if (book == null || !isTeacherOf(user, book.classId)) {
				call.fail("该家园联系册不存在或您不是该班级的老师");
			} else {
				call.ok(bookJson(store, data, book, true));
			}
		} else if ("kidPage".equals(route) || "page".equals(route) || "reply".equals(route)) {
			page(call, store, data, user, route);
		} else if ("write".equals(route)) {
			write(call, store, data, user);
		} else if ("publish".equals(route)) {
			Book book = data.book(call.param("id"));
			if (book == null || !isTeacherOf(user, book.classId)) {
				call.fail("该家园联系册不存在或您不是该班级的老师");
				return;
			}
			JsonElement ids = call.json().get("ids");
			int published = 0;
			if (ids != null && ids.isJsonArray()) {
				for (JsonElement id : ids.getAsJsonArray()) {
					for (Page page : book.pages.values()) {
						if (page.status == 1 && page.id.equals(String.valueOf(id.getAsLong()))) {
							page.status = 2;
							published++;
						}
					}
				}
			}
			if (published == 0) {
				call.fail("请选择要发布的学生");
			} else {
				call.okText("ok", "发布成功");
			}
		}
	}

	/** A class's books, the latest first, all in one page: _lastId stays empty when no book follows the page. */
	private static void books(Call call, Data data, int classId) throws IOException {
		List<Book> books = data.books(classId);
		String last = call.text("last");
		int size = 100;
		try {
			size = Integer.parseInt(call.text("size"));
		} catch (NumberFormatException e) {
		}
		int start = 0;
		for (int i = 0; i < books.size(); i++) {
			if (books.get(i).id.equals(last)) {
				start = i + 1;
			}
		}
		JsonArray list = new JsonArray();
		for (int i = start; i < books.size() && list.size() < size; i++) {
			list.add(bookJson(call.getStore(), data, books.get(i), false));
		}
		JsonObject envelope = Call.envelope(Call.CODE_OK, "成功");
		envelope.add("data", list);
		envelope.addProperty("_lastId", start + list.size() < books.size() ? books.get(start + list.size() - 1).id : "");
		envelope.addProperty("_total", books.size());
		envelope.addProperty("_size", list.size());
		call.reply(envelope);
	}

	/** GET a page (by kid or id), or a parent's reply to it. */
	private static void page(Call call, Store store, Data data, Store.User user, String route) throws IOException {
		Book book;
		Page page = null;
		if ("kidPage".equals(route)) {
			book = data.book(call.param("id"));
			Store.Kid kid = store.kid(number(call.param("kidId")));
			if (book != null && kid != null && kid.classId != null && kid.classId == book.classId) {
				page = data.page(book, kid.id);
			}
		} else {
			book = data.bookOfPage(call.param("id"));
			if (book != null) {
				for (Page p : book.pages.values()) {
					page = p.id.equals(call.param("id")) ? p : page;
				}
			}
		}
		boolean teacher = page != null && isTeacherOf(user, book.classId);
		if (page == null || !(teacher || user.kids.contains(page.kidId))) {
			call.fail("该家园联系册不存在或没有权限查看");
		} else if (!"reply".equals(route)) {
			call.ok(pageJson(store, data, page, teacher || page.status >= 2));
		} else if (teacher) {
			call.fail("只有家长可以反馈");
		} else if (page.status < 2) {
			call.fail("老师还没有发布该家园联系册");
		} else {
			String feedback = call.jsonText("feedback");
			if (feedback.length() == 0) {
				call.fail("请填写评论");
			} else if (feedback.length() > MAX_FEEDBACK) {
				call.fail("评论不能超过" + MAX_FEEDBACK + "个字");
			} else {
				page.feedback = feedback;
				page.status = 3;
				call.okText("ok", "提交成功");
			}
		}
	}

	/** POST /homebooks/{id}/feedbacks/draft or published (JSON students, courses, comment): the teacher writes pages. */
	private static void write(Call call, Store store, Data data, Store.User user) throws IOException {
		Book book = data.book(call.param("id"));
		String state = call.param("state");
		JsonObject body = call.json();
		String comment = call.jsonText("comment");
		if (book == null || !isTeacherOf(user, book.classId)) {
			call.fail("该家园联系册不存在或您不是该班级的老师");
			return;
		}
		if (!"draft".equals(state) && !"published".equals(state)) {
			call.fail("接口不存在");
			return;
		}
		List<Integer> kids = new ArrayList<Integer>();
		if (body.get("students") != null && body.get("students").isJsonArray()) {
			for (JsonElement id : body.getAsJsonArray("students")) {
				Store.Kid kid = store.kid(number(id.getAsString()));
				if (kid == null || kid.classId == null || kid.classId != book.classId) {
					call.fail("学生不在该班级");
					return;
				}
				kids.add(kid.id);
			}
		}
		if (kids.isEmpty()) {
			call.fail("请选择学生");
			return;
		}
		if (comment.length() == 0) {
			call.fail("评语不能为空");
			return;
		}
		JsonArray courses = body.get("courses") != null && body.get("courses").isJsonArray() ? body
				.getAsJsonArray("courses") : new JsonArray();
		for (Integer kid : kids) {
			Page page = data.page(book, kid);
			page.comment = comment;
			page.courses = courses;
			page.status = "draft".equals(state) ? 1 : (page.status == 3 ? 3 : 2);
		}
		call.okText("ok", "draft".equals(state) ? "已保存到草稿箱" : "发布成功");
	}

	/** HomeBookDetailEntity; with its pages (one per kid of the class) when withPages. */
	private static JsonObject bookJson(Store store, Data data, Book book, boolean withPages) {
		long now = System.currentTimeMillis() / 1000;
		List<Store.Kid> kids = store.kidsOfClass(book.classId);
		JsonArray items = new JsonArray();
		int published = 0;
		for (Store.Kid kid : kids) {
			Page page = data.page(book, kid.id);
			published += page.status >= 2 ? 1 : 0;
			JsonObject item = new JsonObject();
			item.addProperty("id", page.id);
			item.add("student", kidJson(kid));
			item.addProperty("status", page.status);
			item.addProperty("comment", page.comment);
			item.addProperty("feedback", page.feedback);
			items.add(item);
		}
		JsonObject feedbacks = new JsonObject();
		feedbacks.addProperty("total", published);
		if (withPages) {
			feedbacks.add("items", items);
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", book.id);
		o.addProperty("name", book.name);
		o.addProperty("classId", String.valueOf(book.classId));
		o.addProperty("startTime", book.start);
		o.addProperty("endTime", book.end);
		o.addProperty("students", kids.size());
		o.addProperty("current", book.start > now ? 2 : (book.end >= now ? 1 : 0));
		o.add("feedbacks", feedbacks);
		return o;
	}

	/** HomeBookFeedbackEntity; the teacher's part only when shown (a parent sees it once published). */
	private static JsonObject pageJson(Store store, Data data, Page page, boolean shown) {
		JsonObject o = new JsonObject();
		o.addProperty("id", page.id);
		o.add("student", kidJson(store.kid(page.kidId)));
		o.addProperty("status", page.status);
		o.addProperty("comment", shown ? page.comment : "");
		o.addProperty("feedback", page.feedback);
		o.add("studies", data.studies());
		o.add("courses", shown ? page.courses : new JsonArray());
		return o;
	}

	/** HomeWorkDetailEntity as this user sees it. */
	private static JsonObject homeworkJson(Data data, Homework hw, Store.User user, int views) {
		List<JsonObject> replies = data.replies(hw);
		JsonObject likes = new JsonObject();
		likes.addProperty("total", data.likes(hw.id).size());
		JsonObject replyList = new JsonObject();
		replyList.addProperty("total", replies.size());
		JsonArray items = new JsonArray();
		for (JsonObject reply : replies) {
			items.add(reply);
		}
		replyList.add("items", items);
		JsonObject object = new JsonObject();
		object.addProperty("id", hw.id);
		object.addProperty("objectType", "homework");
		object.addProperty("mediaType", hw.mediaType);
		object.addProperty("content", hw.content);
		if (hw.attachments.size() > 0) {
			JsonObject first = hw.attachments.get(0).getAsJsonObject();
			object.addProperty("url", text(first, "url"));
			object.addProperty("thumbnail", text(first, "thumbnail"));
		}
		object.add("likes", likes);
		object.addProperty("comments", replies.size());
		object.addProperty("views", String.valueOf(views));
		object.addProperty("startTime", hw.start);
		object.addProperty("endTime", hw.end);
		object.add("attachments", hw.attachments);
		object.add("replies", replyList);
		JsonObject o = new JsonObject();
		o.addProperty("id", hw.id);
		o.add("actor", hw.actor);
		o.addProperty("published", String.valueOf(hw.published));
		o.addProperty("status", status(hw));
		o.addProperty("liked", data.likes(hw.id).contains(user.id));
		o.add("object", object);
		return o;
	}

	/** The liked homework as a moment (MomentDetailData, a TimelineResponseData). */
	private static JsonObject likedJson(Data data, Homework hw, Store.User user) {
		JsonObject object = new JsonObject();
		object.addProperty("id", hw.id);
		object.addProperty("objectType", "homework");
		object.addProperty("mediaType", hw.mediaType);
		object.addProperty("title", hw.title);
		object.addProperty("content", hw.content);
		object.addProperty("likes", String.valueOf(data.likes(hw.id).size()));
		object.addProperty("comments", String.valueOf(data.replies(hw).size()));
		object.addProperty("startTime", hw.start);
		object.addProperty("endTime", hw.end);
		object.add("attachments", hw.attachments);
		JsonObject o = new JsonObject();
		o.addProperty("id", hw.id);
		o.add("actor", hw.actor);
		o.addProperty("published", String.valueOf(hw.published));
		o.addProperty("status", status(hw));
		o.addProperty("liked", data.likes(hw.id).contains(user.id));
		o.add("object", object);
		return o;
	}

	/** "0" running, "1" done, "2" not started yet. */
	private static String status(Homework hw) {
		long now = System.currentTimeMillis() / 1000;
		return now < hw.start ? "2" : (hw.end > 0 && now > hw.end ? "1" : "0");
	}

	/** A reply as the app's TimelineResponseData. */
	private static JsonObject moment(String id, JsonObject actor, long published, String content) {
		JsonObject object = new JsonObject();
		object.addProperty("id", id);
		object.addProperty("objectType", "homework");
		object.addProperty("mediaType", "text");
		object.addProperty("content", content);
		object.addProperty("likes", "0");
		object.addProperty("comments", "0");
		object.addProperty("views", "0");
		object.add("attachments", new JsonArray());
		JsonObject moment = new JsonObject();
		moment.addProperty("id", id);
		moment.addProperty("published", String.valueOf(published));
		moment.addProperty("liked", false);
		moment.add("actor", actor);
		moment.add("object", object);
		return moment;
	}

	private static JsonObject actor(Store.User user) {
		JsonObject actor = new JsonObject();
		actor.addProperty("id", String.valueOf(user.id));
		actor.addProperty("displayName", user.displayName);
		actor.addProperty("fullName", user.fullName);
		actor.addProperty("pic", user.pic);
		actor.addProperty("title", user.title);
		return actor;
	}

	private static JsonObject kidJson(Store.Kid kid) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(kid.id));
		o.addProperty("displayName", kid.displayName);
		o.addProperty("fullName", kid.fullName);
		o.addProperty("pic", kid.pic);
		return o;
	}

	/** The class id when the user is one of its teachers or a parent of one of its kids, else -1. */
	private static int classOf(Store store, Store.User user, String classId) {
		for (Store.SchoolClass c : store.classesOf(user)) {
			if (String.valueOf(c.id).equals(classId)) {
				return c.id;
			}
		}
		return -1;
	}

	private static boolean canSee(Store store, Store.User user, Homework hw) {
		for (Integer classId : hw.classIds) {
			if (classOf(store, user, String.valueOf(classId)) >= 0) {
				return true;
			}
		}
		return false;
	}

	private static boolean isTeacherOf(Store.User user, int classId) {
		return user.isTeacher() && user.classes.contains(classId);
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String text(JsonObject o, String name) {
		JsonElement value = o.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}
