/*
 * Stand-in for the app's server: the home boards (tiles per tab, filled in for the user's kid, class and school,
 * with each tile's last news and unseen count), the public board, the home header's new messages and daily
 * points task, the app version check and VIP applications.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BoardApi implements Router.Handler {

	/** The placeholders a tile of the seed may hold; the app fills in the others ({last}, {token}, ...). */
	private static final String[] PLACEHOLDERS = { "schoolId", "schoolName", "classId", "className", "kidId",
			"kidName", "userId" };

	static void register(Router r) {
		BoardApi h = new BoardApi();
		r.add("GET", "/boards/public", "public", h);
		r.add("GET", "/boards/{tab}", "board", h);
		r.add("GET", "/app/updates", "updates", h);
		r.add("POST", "/SchoolApplyVip", "vipApply", h);
		r.add("GET", "/me/messages/new", "messages", h);
		r.add("GET", "/me/pointstask", "pointsTask", h);
		r.add("POST", "/me/pointstask", "pointsTaskRead", h);
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		if ("public".equals(route)) {
			board(call, "public", call.user());
		} else if ("board".equals(route)) {
			Store.User user = call.requireUser();
			if (user != null) {
				String tab = call.param("tab");
				// the second home tab is the kid's board for parents and the class board for teachers
				if ("baby".equals(tab) || "class".equals(tab)) {
					tab = user.isTeacher() ? "class" : "baby";
				}
				board(call, tab, user);
			}
		} else if ("updates".equals(route)) {
			updates(call);
		} else if ("vipApply".equals(route)) {
			vipApply(call);
		} else if ("messages".equals(route)) {
			Store.User user = call.requireUser();
			if (user != null) {
				List<JsonObject> messages = call.getStore().messages(user.id);
				JsonObject extra = new JsonObject();
				extra.addProperty("readStatus", messages.isEmpty());
				call.okPage(messages, "object", extra);
			}
		} else if ("pointsTask".equals(route)) {
			Store.User user = call.requireUser();
			if (user != null) {
				call.getStore().touchPointsDay(user);
				JsonObject data = new JsonObject();
				data.addProperty("total", call.getStore().dailyTasks());
				data.addProperty("passed", user.pointsPassed);
				data.addProperty("isRead", user.pointsRead);
				call.ok(data);
			}
		} else if ("pointsTaskRead".equals(route)) {
			Store.User user = call.requireUser();
			if (user != null) {
				call.getStore().touchPointsDay(user);
				user.pointsRead = true;
				call.okText("ok", "成功");
			}
		}
	}

	/** GET /boards/{tab}?id=: the tiles of a board; id is the parent's kid or the teacher's class (default: the first). */
	private void board(Call call, String name, Store.User user) throws IOException {
		Store store = call.getStore();
		List<Store.Tile> tiles = store.board(name);
		if (tiles == null) {
			call.fail("没有这个版块");
			return;
		}
		String id = call.text("id");
		if (id.equals("0") || id.equals("null")) {
			id = "";
		}
		Store.Kid kid = null;
		Store.SchoolClass schoolClass = null;
		if (user != null && user.isTeacher()) {
			List<Store.SchoolClass> classes = store.classesOf(user);
			for (Store.SchoolClass c : classes) {
				if (schoolClass == null && (id.length() == 0 || id.equals(String.valueOf(c.id)))) {
					schoolClass = c;
				}
			}
			if (schoolClass == null && id.length() > 0 && !"public".equals(name)) {
				call.fail("您不是该班级的老师");
				return;
			}
		} else if (user != null) {
			for (Store.Kid k : store.kidsOf(user)) {
				if (kid == null && (id.length() == 0 || id.equals(String.valueOf(k.id)))) {
					kid = k;
				}
			}
			if (kid == null && id.length() > 0 && !"public".equals(name)) {
				call.fail("没有权限查看该宝宝的信息");
				return;
			}
			schoolClass = kid == null ? null : store.schoolClass(kid.classId);
		}
		Map<String, String> values = new HashMap<String, String>();
		if (user != null) {
			values.put("userId", String.valueOf(user.id));
		}
		if (kid != null) {
			values.put("kidId", String.valueOf(kid.id));
			values.put("kidName", kid.displayName);
		}
		if (schoolClass != null) {
			values.put("classId", String.valueOf(schoolClass.id));
			values.put("className", schoolClass.displayName);
			values.put("schoolId", String.valueOf(store.school().id));
			values.put("schoolName", store.school().displayName);
		}
		JsonArray data = new JsonArray();
		for (Store.Tile tile : tiles) {
			if (applies(tile.when, user, schoolClass)) {
				JsonObject json = tileJson(store, tile, user, values);
				if (json != null) {
					data.add(json);
				}
			}
		}
		JsonObject envelope = Call.envelope(Call.CODE_OK, "成功");
		envelope.add("data", data);
		envelope.addProperty("tabName", tabName(name, kid, schoolClass, store));
		envelope.addProperty("_total", data.size());
		envelope.addProperty("_size", data.size());
		call.reply(envelope);
	}

	private static boolean applies(String when, Store.User user, Store.SchoolClass schoolClass) {
		if (when == null) {
			return true;
		}
		if (when.equals("parent")) {
			return user != null && !user.isTeacher();
		}
		if (when.equals("teacher")) {
			return user != null && user.isTeacher();
		}
		if (when.equals("school")) {
			return schoolClass != null;
		}
		if (when.equals("noSchool")) {
			return schoolClass == null;
		}
		return true;
	}

	/** The tile as HomeResponseData, or null when it names something the user does not have (e.g. no class). */
	private static JsonObject tileJson(Store store, Store.Tile tile, Store.User user, Map<String, String> values) {
		String[] texts = { tile.pic, tile.displayName, tile.target, tile.parameters, tile.circleId, tile.circleName };
		String[] filled = new String[texts.length];
		for (int i = 0; i < texts.length; i++) {
			filled[i] = fill(texts[i], values);
			if (texts[i] != null && filled[i] == null) {
				return null;
			}
		}
		String permission = user != null && user.isTeacher() && tile.teacherPermission != null ? tile.teacherPermission
				: tile.permission;
		JsonObject o = new JsonObject();
		o.addProperty("id", tile.id);
		o.addProperty("pic", filled[0]);
		o.addProperty("displayName", filled[1]);
		o.addProperty("target", filled[2]);
		o.addProperty("parameters", filled[3] == null ? "" : filled[3]);
		o.addProperty("permission", permission == null ? "0" : permission);
		o.addProperty("circleId", filled[4]);
		o.addProperty("circleName", filled[5]);
		o.addProperty("showTarget", tile.showTarget);
		Store.News news = store.lastNews(tile.id, filled[4]);
		int unseen = user == null ? 0 : store.unseenNews(user.id, tile.id, filled[4]);
		o.addProperty("newMsgCount", String.valueOf(unseen));
		if (news != null) {
			JsonObject last = new JsonObject();
			last.addProperty("id", news.id);
			last.addProperty("message", news.message);
			last.addProperty("date", String.valueOf(news.date));
			o.add("lastMessage", last);
		}
		return o;
	}

	/** The text with the placeholders filled in; null when one of them has no value. */
	private static String fill(String text, Map<String, String> values) {
		if (text == null) {
			return null;
		}
		for (String name : PLACEHOLDERS) {
			String placeholder = "{" + name + "}";
			if (text.contains(placeholder)) {
				if (values.get(name) == null) {
					return null;
				}
				text = text.replace(placeholder, values.get(name));
			}
		}
		return text;
	}

	private static String tabName(String name, Store.Kid kid, Store.SchoolClass schoolClass, Store store) {
		if ("baby".equals(name)) {
			return kid == null ? "宝宝" : kid.displayName;
		}
		if ("class".equals(name)) {
			return schoolClass == null ? "班级" : schoolClass.displayName;
		}
		if ("public".equals(name)) {
			return "童桥";
		}
		return schoolClass == null ? "幼儿园" : store.school().displayName;
	}

	/** GET /app/updates?deviceType=&name=&versionName=&versionCode=: returnCode "0" when the caller is up to date. */
	private void updates(Call call) throws IOException {
		Store.Version version = call.getStore().version(call.text("name"));
		if (version == null) {
			call.fail("未知的应用: " + call.text("name"));
			return;
		}
		int current = 0;
		try {
			current = Integer.parseInt(call.text("versionCode"));
		} catch (NumberFormatException e) {
		}
		JsonObject data = new JsonObject();
		data.addProperty("returnCode", current >= version.versionCode ? "0" : "1");
		data.addProperty("versionCode", version.versionCode);
		data.addProperty("versionName", version.versionName);
		data.addProperty("versionUpdateUrl", version.versionUpdateUrl);
		data.addProperty("versionUpdateNews", version.versionUpdateNews);
		data.addProperty("releaseDate", version.releaseDate);
		call.ok(data, current >= version.versionCode ? "已是最新版本" : "发现新版本");
	}

	/** POST /SchoolApplyVip (signed in): JSON city, province, leadername, leaderphone, position, schoolname. */
	private void vipApply(Call call) throws IOException {
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		JsonObject application = call.json();
		if (call.jsonText("schoolname").length() == 0 || call.jsonText("leadername").length() == 0
				|| call.jsonText("leaderphone").length() == 0) {
			call.fail("请填写完整的申请信息");
			return;
		}
		String id = String.valueOf(call.getStore().nextId());
		application.addProperty("id", id);
		application.addProperty("userId", String.valueOf(user.id));
		application.addProperty("date", String.valueOf(System.currentTimeMillis()));
		call.getStore().addVipApplication(application);
		call.okText(id, "申请已提交，我们会尽快与您联系");
	}
}
