/*
 * Stand-in for the app's server: the weekly curriculum (a school's daily schedule, the left column of the
 * timetable, and a class's lessons of a week) and the weekly recipes (a class's meals of each day of a week).
 * The seed ("weekly") gives the weeks relative to the week the server starts in ("weeksFromNow": 0 is this
 * week) and the days as 1 (Monday) to 7 (Sunday).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WeekApi implements Router.Handler {

	static void register(Router r) {
		WeekApi h = new WeekApi();
		r.add("GET", "/schools/{schoolId}/dailyscheduler", "schedule", h);
		r.add("GET", "/classes/{classId}/curriculum", "curriculum", h);
		r.add("GET", "/{classId}/menus", "menus", h);
	}

	/** The weekly data of one store: the schedules by school, the lessons and the menus by class and week. */
	static class Data {
		final Map<String, JsonArray> schedules = new HashMap<String, JsonArray>();
		/** class id + "/" + week offset → that week's lessons / days of menus */
		final Map<String, List<JsonObject>> lessons = new HashMap<String, List<JsonObject>>();
		final Map<String, List<JsonObject>> menus = new HashMap<String, List<JsonObject>>();
		/** Monday (start of day) of the week the server started in */
		final Calendar thisWeek = monday(new Date());

		Data(Store store) {
			JsonElement seed = store.seed("weekly");
			if (seed == null) {
				return;
			}
			JsonObject weekly = seed.getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : weekly.getAsJsonObject("schedules").entrySet()) {
				schedules.put(e.getKey(), e.getValue().getAsJsonArray());
			}
			read(weekly.getAsJsonArray("curriculum"), "entries", lessons);
			read(weekly.getAsJsonArray("menus"), "days", menus);
		}

		private static void read(JsonArray weeks, String member, Map<String, List<JsonObject>> into) {
			for (JsonElement w : weeks) {
				JsonObject week = w.getAsJsonObject();
				String key = week.get("classId").getAsString() + "/" + week.get("weeksFromNow").getAsInt();
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonElement item : week.getAsJsonArray(member)) {
					items.add(item.getAsJsonObject());
				}
				into.put(key, items);
			}
		}

		/** The week's offset from this week. */
		int weeksFromNow(Calendar monday) {
			Calendar c = (Calendar) thisWeek.clone();
			int weeks = 0;
			while (c.before(monday)) {
				c.add(Calendar.DATE, 7);
				weeks++;
			}
			while (c.after(monday)) {
				c.add(Calendar.DATE, -7);
				weeks--;
			}
			return weeks;
		}
	}

	/** The Monday (start of day) of the week (Monday to Sunday) that holds the day. */
	static Calendar monday(Date day) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DATE, -fromMonday);
		return c;
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		Data data = call.getStore().part(Data.class);
		if ("schedule".equals(route)) {
			JsonArray entries = data.schedules.get(call.param("schoolId"));
			if (entries == null) {
				call.fail("该学校还没有作息表");
				return;
			}
			JsonObject result = new JsonObject();
			result.add("entries", entries);
			call.ok(result);
			return;
		}
		String classId = call.param("classId");
		if (!mayRead(call.getStore(), user, classId)) {
			call.fail("没有权限查看该班级");
			return;
		}
		String start = call.text("start");
		Date day = new Date();
		if (start.length() > 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			try {
				day = format.parse(start);
			} catch (ParseException e) {
				call.fail("日期格式不对");
				return;
			}
		}
		Calendar monday = monday(day);
		String key = classId + "/" + data.weeksFromNow(monday);
		if ("curriculum".equals(route)) {
			curriculum(call, monday, data.lessons.get(key));
		} else {
			menus(call, monday, data.menus.get(key));
		}
	}

	/** Teachers read their classes, parents their kids' classes. */
	private static boolean mayRead(Store store, Store.User user, String classId) {
		if (user.isTeacher()) {
			for (Store.SchoolClass c : store.classesOf(user)) {
				if (String.valueOf(c.id).equals(classId)) {
					return true;
				}
			}
			return false;
		}
		for (Store.Kid k : store.kidsOf(user)) {
			if (String.valueOf(k.classId).equals(classId)) {
				return true;
			}
		}
		return false;
	}

	/** CurriculumPlanData: startTime (the Monday, seconds) and the lessons, rowIndex 0 = Sunday. */
	private static void curriculum(Call call, Calendar monday, List<JsonObject> lessons) throws IOException {
		JsonObject result = new JsonObject();
		result.addProperty("startTime", monday.getTimeInMillis() / 1000);
		JsonArray entries = new JsonArray();
		if (lessons != null) {
			for (JsonObject lesson : lessons) {
				JsonObject category = new JsonObject();
				category.add("name", lesson.get("name"));
				category.add("courseName", lesson.get("courseName"));
				JsonObject entry = new JsonObject();
				entry.add("category", category);
				entry.add("columnFlag", lesson.get("columnFlag"));
				entry.addProperty("rowIndex", lesson.get("day").getAsInt() % 7);
				entry.add("color", lesson.get("color"));
				entries.add(entry);
			}
		}
		result.add("entries", entries);
		call.ok(result);
	}

	/** MenusResponse data: the week's days that have menus (day and each meal's begin in milliseconds). */
	private static void menus(Call call, Calendar monday, List<JsonObject> days) throws IOException {
		JsonArray result = new JsonArray();
		if (days != null) {
			for (JsonObject d : days) {
				Calendar day = (Calendar) monday.clone();
				day.add(Calendar.DATE, d.get("day").getAsInt() - 1);
				JsonArray meals = new JsonArray();
				for (JsonElement m : d.getAsJsonArray("meals")) {
					JsonObject meal = m.getAsJsonObject();
					String[] time = meal.get("time").getAsString().split(":");
					Calendar begin = (Calendar) day.clone();
					begin.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
					begin.set(Calendar.MINUTE, Integer.parseInt(time[1]));
					JsonArray items = new JsonArray();
					for (JsonElement food : meal.getAsJsonArray("items")) {
						JsonObject item = new JsonObject();
						item.add("name", food);
						items.add(item);
					}
					JsonObject o = new JsonObject();
					o.add("name", meal.get("name"));
					o.addProperty("begin", String.valueOf(begin.getTimeInMillis()));
					o.add("items", items);
					meals.add(o);
				}
				JsonObject o = new JsonObject();
				o.addProperty("day", String.valueOf(day.getTimeInMillis()));
				o.add("nutrient", d.get("nutrient"));
				o.add("menus", meals);
				result.add(o);
			}
		}
		JsonObject envelope = Call.envelope(Call.CODE_OK, "成功");
		envelope.add("data", result);
		envelope.addProperty("_total", result.size());
		envelope.addProperty("_size", result.size());
		call.reply(envelope);
	}
}
