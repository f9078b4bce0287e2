/*
 * Stand-in for the app's server: medicine entrusting (用药托付). A parent asks the kid's class to give the kid
 * medicine on a day (per time span 早, 中, 晚 a list of medicines); a teacher of the class accepts it and marks each
 * span as fed; it is done when every span is fed; it can be cancelled until a span is fed. States: 0 applied,
 * 1 accepted, 2 done, 3 cancelled. The illness types to choose from are the tags of a category.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MedicineApi implements Router.Handler {

	static void register(Router r) {
		MedicineApi h = new MedicineApi();
		r.add("GET", "/feedMedicineHistories", "list", h);
		r.add("GET", "/feedMedicineHistories/{id}", "detail", h);
		r.add("POST", "/{kidId}/feedMedicineHistories", "apply", h);
		r.add("PUT", "/feedMedicineHistories/cancel/{id}", "cancel", h);
		r.add("PUT", "/feedMedicineHistories/{id}", "accept", h);
		r.add("POST", "/feedMedicineHistories/{id}/receipt", "receipt", h);
		r.add("GET", "/Tags", "tags", h);
	}

	static class Span {
		String timespan;
		int status;
		JsonArray medicines = new JsonArray();
	}

	static class Entrusting {
		int id;
		int kidId;
		String day;
		int status;
		long created;
		String submit;
		String submitName;
		String symptom;
		String sickType;
		String remark;
		String position;
		List<Span> spans = new ArrayList<Span>();

		boolean anyFed() {
			for (Span span : spans) {
				if (span.status == 1) {
					return true;
				}
			}
			return false;
		}
	}

	/** The illness tags per category and all entrustings, newest first. */
	static class Data {
		final Map<String, JsonArray> tags = new HashMap<String, JsonArray>();
		final List<Entrusting> entrustings = new ArrayList<Entrusting>();

		Data(Store store) {
			JsonElement seed = store.seed("medicine");
			if (seed == null) {
				return;
			}
			JsonObject medicine = seed.getAsJsonObject();
			for (Map.Entry<String, JsonElement> category : medicine.getAsJsonObject("tags").entrySet()) {
				tags.put(category.getKey(), category.getValue().getAsJsonArray());
			}
			long now = System.currentTimeMillis();
			for (JsonElement element : medicine.getAsJsonArray("entrustings")) {
				JsonObject o = element.getAsJsonObject();
				Entrusting e = read(o);
				e.id = store.nextId();
				e.kidId = o.get("kid").getAsInt();
				e.day = day(o.get("daysFromNow").getAsInt());
				e.status = o.get("status").getAsInt();
				e.created = now - o.get("minutesAgo").getAsLong() * 60000L;
				e.submitName = text(o, "submitName");
				entrustings.add(e);
			}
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
		synchronized (data) {
			if ("tags".equals(route)) {
				JsonArray tags = data.tags.get(call.text("category"));
				call.ok(tags == null ? new JsonArray() : tags);
			} else if ("list".equals(route)) {
				list(call, store, data, user);
			} else if ("apply".equals(route)) {
				apply(call, store, data, user);
			} else {
				Entrusting e = find(data, call.text("id"));
				if (e == null || !maySee(store, user, e)) {
					call.fail("没有这个用药托付");
				} else if ("detail".equals(route)) {
					call.ok(detail(store, e));
				} else if ("cancel".equals(route)) {
					cancel(call, e);
				} else if (!user.isTeacher()) {
					call.fail("accept".equals(route) ? "只有老师可以接受用药托付" : "只有老师可以确认喂药");
				} else if ("accept".equals(route)) {
					accept(call, e);
				} else {
					receipt(call, e);
				}
			}
		}
	}

	/** GET /feedMedicineHistories/?day=yyyy-MM-dd&id=: a parent's kid's or a teacher's class's entrustings of the day. */
	private void list(Call call, Store store, Data data, Store.User user) throws IOException {
		int id;
		try {
			id = Integer.parseInt(call.text("id"));
		} catch (NumberFormatException ex) {
			call.fail("缺少宝宝或班级");
			return;
		}
		if (user.isTeacher() ? !user.classes.contains(id) : !user.kids.contains(id)) {
			call.fail(user.isTeacher() ? "您不是该班级的老师" : "没有权限查看该宝宝的信息");
			return;
		}
		String day = call.text("day").length() == 0 ? day(0) : call.text("day");
		JsonArray list = new JsonArray();
		for (Entrusting e : data.entrustings) {
			Store.Kid kid = store.kid(e.kidId);
			boolean mine = user.isTeacher() ? kid.classId != null && kid.classId == id : e.kidId == id;
			if (mine && e.day.equals(day)) {
				JsonObject o = new JsonObject();
				o.addProperty("id", e.id);
				o.addProperty("status", e.status);
				o.addProperty("sickType", e.sickType);
				o.addProperty("name", kid.displayName);
				o.addProperty("patriarch", e.submitName);
				o.addProperty("entrustTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(e.created)));
				list.add(o);
			}
		}
		call.ok(list);
	}

	/** POST /{kidId}/feedMedicineHistories/ (JSON of MedicineEntrustedDetailData.ToJson): data is the new id. */
	private void apply(Call call, Store store, Data data, Store.User user) throws IOException {
		int kidId;
		try {
			kidId = Integer.parseInt(call.text("kidId"));
		} catch (NumberFormatException ex) {
			kidId = 0;
		}
		if (user.isTeacher() || !user.kids.contains(kidId) || store.kid(kidId) == null) {
			call.fail("只有宝宝的家长可以申请用药托付");
			return;
		}
		JsonObject json = call.json();
		Entrusting e = read(json);
		if (e.sickType.length() == 0 || e.symptom.length() == 0) {
			call.fail("请填写生病类型和症状");
			return;
		}
		if (e.spans.isEmpty()) {
			call.fail("请填写用药计划");
			return;
		}
		String date = text(json, "excuteDate");
		e.day = "1".equals(date) ? day(1) : date.matches("\\d{4}-\\d{2}-\\d{2}") ? date : day(0);
		e.id = store.nextId();
		e.kidId = kidId;
		e.status = 0;
		e.created = System.currentTimeMillis();
		e.submitName = user.displayName;
		if (e.submit.length() == 0) {
			e.submit = user.fullName;
		}
		data.entrustings.add(0, e);
		call.okText(String.valueOf(e.id), "申请成功");
	}

	private void accept(Call call, Entrusting e) throws IOException {
		if (e.status != 0) {
			call.fail(e.status == 3 ? "该用药托付已撤销" : "该用药托付已接受");
			return;
		}
		e.status = 1;
		call.ok(null, "接受成功");
	}

	/** POST /feedMedicineHistories/{id}/receipt, form timespan: the span is fed; all fed makes it done. */
	private void receipt(Call call, Entrusting e) throws IOException {
		if (e.status != 1) {
			call.fail(e.status == 0 ? "请先接受此用药托付" : "该用药托付已结束");
			return;
		}
		Span fed = null;
		for (Span span : e.spans) {
			if (span.timespan.equals(call.text("timespan"))) {
				fed = span;
			}
		}
		if (fed == null) {
			call.fail("这个时段没有用药计划");
			return;
		}
		fed.status = 1;
		boolean done = true;
		for (Span span : e.spans) {
			done = done && span.status == 1;
		}
		if (done) {
			e.status = 2;
		}
		call.ok(null, "喂药成功");
	}

	private void cancel(Call call, Entrusting e) throws IOException {
		if (e.status == 3) {
			call.fail("该用药托付已撤销");
		} else if (e.status == 2 || e.anyFed()) {
			call.fail("已开始喂药，不能撤销");
		} else {
			e.status = 3;
			call.ok(null, "撤销成功");
		}
	}

	/** The entrusting as MedicineEntrustedDetailData. */
	private static JsonObject detail(Store store, Entrusting e) {
		Store.Kid kid = store.kid(e.kidId);
		JsonObject o = new JsonObject();
		o.addProperty("id", e.id);
		o.addProperty("status", e.status);
		o.addProperty("submit", e.submit);
		o.addProperty("submitName", e.submitName);
		o.addProperty("student", String.valueOf(e.kidId));
		o.addProperty("studentName", kid.displayName);
		o.addProperty("picUrl", kid.pic);
		o.addProperty("symptom", e.symptom);
		o.addProperty("sickType", e.sickType);
		o.addProperty("remark", e.remark);
		o.addProperty("excuteDate", e.day);
		o.addProperty("position", e.position);
		JsonArray spans = new JsonArray();
		for (Span span : e.spans) {
			JsonObject s = new JsonObject();
			s.addProperty("timespan", span.timespan);
			s.addProperty("status", span.status);
			s.add("medicine_Usage", span.medicines);
			spans.add(s);
		}
		o.add("timespans_feed", spans);
		return o;
	}

	/** The texts and the spans (those with named medicines) of a posted or seeded entrusting. */
	private static Entrusting read(JsonObject o) {
		Entrusting e = new Entrusting();
		e.submit = text(o, "submit");
		e.symptom = text(o, "symptom");
		e.sickType = text(o, "sickType");
		e.remark = text(o, "remark");
		e.position = text(o, "position");
		JsonArray feeds = o.getAsJsonArray("timespans_feed");
		for (int i = 0; feeds != null && i < feeds.size(); i++) {
			JsonObject feed = feeds.get(i).getAsJsonObject();
			Span span = new Span();
			span.timespan = text(feed, "timespan");
			span.status = feed.has("status") ? feed.get("status").getAsInt() : 0;
			JsonArray usage = feed.getAsJsonArray("medicine_Usage");
			for (int j = 0; usage != null && j < usage.size(); j++) {
				if (text(usage.get(j).getAsJsonObject(), "medicine_Name").length() > 0) {
					span.medicines.add(usage.get(j));
				}
			}
			if (span.medicines.size() > 0) {
				e.spans.add(span);
			}
		}
		return e;
	}

	private static Entrusting find(Data data, String id) {
		for (Entrusting e : data.entrustings) {
			if (String.valueOf(e.id).equals(id)) {
				return e;
			}
		}
		return null;
	}

	/** The kid's parents and the teachers of the kid's class. */
	private static boolean maySee(Store store, Store.User user, Entrusting e) {
		if (!user.isTeacher()) {
			return user.kids.contains(e.kidId);
		}
		Store.Kid kid = store.kid(e.kidId);
		return kid != null && kid.classId != null && user.classes.contains(kid.classId);
	}

	/** The date n days from today, yyyy-MM-dd. */
	private static String day(int n) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + n * 24L * 60 * 60 * 1000));
	}

	private static String text(JsonObject o, String name) {
		JsonElement value = o.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
	}
}
