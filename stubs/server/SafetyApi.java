/*
 * Stand-in for the app's server: safe pickup and attendance. Keeps each kid's check-in and check-out of a day with
 * its status (1 normal, 2 leave, 0 absent) and the teacher's remark; answers a kid's or a class's month of statuses,
 * a kid's day, a class's list of a day, and stores the remark a teacher writes. Seeded from "safeties": records
 * {kid, daysAgo, status, in, out, remark}, daysAgo counted back from the day the server starts.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SafetyApi implements Router.Handler {

	/** Status of a day the server knows nothing of; of today, when nothing is known yet. */
	static final int NOTHING = -1;
	static final int TODAY = -2;
	static final int ABSENT = 0;
	static final int NORMAL = 1;
	static final int LEAVE = 2;

	static void register(Router r) {
		SafetyApi h = new SafetyApi();
		r.add("GET", "/safeties/{id}", "month", h);
		r.add("PUT", "/safeties/remark", "remark", h);
		r.add("GET", "/safeties/{babyId}/{date}", "day", h);
		r.add("GET", "/classes/{classId}/safeties/{date}", "classDay", h);
	}

	/** One kid's day. */
	static class Record {
		int status;
		String in;
		String out;
		String remark;
	}

	/** The records, by kid and day ("yyyy-MM-dd"). */
	static class Data {
		private final Map<String, Record> records = new HashMap<String, Record>();

		Data(Store store) {
			JsonElement seed = store.seed("safeties");
			if (seed == null || !seed.isJsonArray()) {
				return;
			}
			for (JsonElement e : seed.getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				Calendar day = Calendar.getInstance();
				day.add(Calendar.DATE, -o.get("daysAgo").getAsInt());
				Record record = new Record();
				record.status = o.get("status").getAsInt();
				record.in = text(o, "in");
				record.out = text(o, "out");
				record.remark = text(o, "remark");
				records.put(key(o.get("kid").getAsInt(), day.getTime()), record);
			}
		}

		synchronized Record get(int kid, Date day) {
			return records.get(key(kid, day));
		}

		/** The kid's record of the day, made (absent, no times) when there is none yet. */
		synchronized Record make(int kid, Date day) {
			Record record = records.get(key(kid, day));
			if (record == null) {
				record = new Record();
				record.status = ABSENT;
				records.put(key(kid, day), record);
			}
			return record;
		}

		private static String key(int kid, Date day) {
			return kid + "@" + new SimpleDateFormat("yyyy-MM-dd").format(day);
		}

		private static String text(JsonObject o, String name) {
			JsonElement value = o.get(name);
			return value == null || value.isJsonNull() ? null : value.getAsString();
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
		if ("month".equals(route)) {
			month(call, user, data);
		} else if ("day".equals(route)) {
			Store.Kid kid = visibleKid(store, user, call.param("babyId"));
			Date day = day(call.param("date"));
			if (kid == null) {
				call.fail("没有权限查看该宝宝的信息");
			} else if (day == null) {
				call.fail("日期格式不正确");
			} else {
				call.ok(safeJson(kid, data.get(kid.id, day)));
			}
		} else if ("classDay".equals(route)) {
			Store.SchoolClass schoolClass = teachersClass(store, user, call.param("classId"));
			Date day = day(call.param("date"));
			if (schoolClass == null) {
				call.fail("您不是该班级的老师");
			} else if (day == null) {
				call.fail("日期格式不正确");
			} else {
				JsonArray list = new JsonArray();
				for (Store.Kid kid : store.kidsOfClass(schoolClass.id)) {
					list.add(safeJson(kid, data.get(kid.id, day)));
				}
				call.ok(list);
			}
		} else if ("remark".equals(route)) {
			Store.Kid kid = visibleKid(store, user, call.jsonText("babyId"));
			Date day = day(call.jsonText("everyday"));
			if (kid == null || !user.isTeacher()) {
				call.fail("只有宝宝的老师可以填写备注");
			} else if (day == null) {
				call.fail("日期格式不正确");
			} else {
				data.make(kid.id, day).remark = call.jsonText("remark");
				call.okText("ok", "备注已保存");
			}
		}
	}

	/**
	 * GET /safeties/{id}/?start=&end=: a status a day from start to end. For a kid: the day's record, else today
	 * (-2) or nothing known (-1). For a teacher's class: normal when each kid came or is on leave, absent when one of
	 * them is missing on a day with records, else today or nothing known.
	 */
	private void month(Call call, Store.User user, Data data) throws IOException {
		Store store = call.getStore();
		Store.Kid kid = visibleKid(store, user, call.param("id"));
		Store.SchoolClass schoolClass = kid == null ? teachersClass(store, user, call.param("id")) : null;
		Date start = day(call.param("start"));
		Date end = day(call.param("end"));
		if (kid == null && schoolClass == null) {
			call.fail("没有权限查看考勤");
			return;
		}
		if (start == null || end == null || end.before(start)) {
			call.fail("日期格式不正确");
			return;
		}
		List<Store.Kid> kids = kid != null ? Collections.singletonList(kid) : store.kidsOfClass(schoolClass.id);
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
		String today = iso.format(new Date());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
		Calendar day = Calendar.getInstance();
		day.setTime(start);
		JsonArray list = new JsonArray();
		while (!day.getTime().after(end)) {
			int recorded = 0;
			boolean missing = false;
			for (Store.Kid k : kids) {
				Record record = data.get(k.id, day.getTime());
				if (record != null) {
					recorded++;
				}
				missing |= record == null || record.status == ABSENT;
			}
			int status;
			if (recorded == 0) {
				status = today.equals(iso.format(day.getTime())) ? TODAY : NOTHING;
			} else if (kid != null) {
				status = data.get(kid.id, day.getTime()).status;
			} else {
				status = missing ? ABSENT : NORMAL;
			}
			JsonObject o = new JsonObject();
			o.addProperty("everyDay", format.format(day.getTime()));
			o.addProperty("status", status);
			list.add(o);
			day.add(Calendar.DATE, 1);
		}
		call.ok(list);
	}

	/** The kid as the app's SafeData; a day without a record is absent, with no times. */
	private static JsonObject safeJson(Store.Kid kid, Record record) {
		JsonObject o = new JsonObject();
		o.addProperty("babyId", String.valueOf(kid.id));
		o.addProperty("name", kid.displayName);
		o.addProperty("picUrl", kid.pic);
		o.addProperty("status", record == null ? ABSENT : record.status);
		if (record != null) {
			o.addProperty("checkInTime", record.in);
			o.addProperty("checkOutTime", record.out);
			o.addProperty("remark", record.remark);
		}
		return o;
	}

	/** The kid of this id if the user is its parent or teaches its class; else null. */
	private static Store.Kid visibleKid(Store store, Store.User user, String id) {
		Store.Kid kid = store.kid(number(id));
		if (kid == null) {
			return null;
		}
		if (user.isTeacher()) {
			return user.classes.contains(kid.classId) ? kid : null;
		}
		return user.kids.contains(kid.id) ? kid : null;
	}

	private static Store.SchoolClass teachersClass(Store store, Store.User user, String id) {
		Integer classId = number(id);
		return user.isTeacher() && user.classes.contains(classId) ? store.schoolClass(classId) : null;
	}

	private static Integer number(String text) {
		try {
			return Integer.valueOf(text.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A day written "yyyy-M-d" (the month's range, the remark) or "yyyy年MM月dd日" (the day's screens); else null. */
	static Date day(String text) {
		if (text == null) {
			return null;
		}
		String[] patterns = { "yyyy-M-d", "yyyy年M月d日" };
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			try {
				return format.parse(text.trim());
			} catch (ParseException e) {
				// try the next
			}
		}
		return null;
	}
}
