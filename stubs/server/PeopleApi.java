/*
 * Stand-in for the app's server: people. A class's roster, a student's profile (what the seed's users and kids
 * hold, plus the school number, start date, guardian, emergency phones and address kept here), a user's profile,
 * the caller's family, the edits of a parent to a kid and of a user to himself (a new mobile needs the SMS code
 * sent to it), and new avatars. Seeded from "students": {kidId: {number, start, parent, emergencyPhone,
 * emergencyPhone2, address}}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PeopleApi implements Router.Handler {

	static void register(Router r) {
		PeopleApi h = new PeopleApi();
		r.add("GET", "/schools/{schoolId}/classes/{classId}", "roster", h);
		r.add("GET", "/students/{id}", "student", h);
		r.add("PUT", "/students/{id}", "editStudent", h);
		r.add("GET", "/users/{id}/new", "user", h);
		r.add("PUT", "/users/{id}", "editUser", h);
		r.add("GET", "/me/family", "family", h);
		r.add("POST", "/{id}/pic", "pic", h);
	}

	/** What the seed's kids lack: the school's record of a student. */
	static class Student {
		String number;
		String start;
		String parent;
		String emergencyPhone;
		String emergencyPhone2;
		String address;
	}

	static class Data {
		private final Map<Integer, Student> students = new HashMap<Integer, Student>();

		Data(Store store) {
			JsonElement seed = store.seed("students");
			if (seed == null || !seed.isJsonObject()) {
				return;
			}
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject().entrySet()) {
				JsonObject o = e.getValue().getAsJsonObject();
				Student s = new Student();
				s.number = text(o, "number");
				s.start = text(o, "start");
				s.parent = text(o, "parent");
				s.emergencyPhone = text(o, "emergencyPhone");
				s.emergencyPhone2 = text(o, "emergencyPhone2");
				s.address = text(o, "address");
				students.put(Integer.valueOf(e.getKey()), s);
			}
		}

		/** The kid's record, made empty when there is none yet. */
		synchronized Student student(int kidId) {
			Student s = students.get(kidId);
			if (s == null) {
				s = new Student();
				students.put(kidId, s);
			}
			return s;
		}
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		Store store = call.getStore();
		if ("roster".equals(route)) {
			roster(call, store, user);
		} else if ("student".equals(route) || "editStudent".equals(route)) {
			Store.Kid kid = store.kid(number(call.param("id")));
			if (kid == null || !(user.kids.contains(kid.id) || teaches(user, kid.classId))) {
				call.fail("没有权限查看该宝宝的信息");
			} else if ("student".equals(route)) {
				call.ok(studentJson(store, kid));
			} else {
				editStudent(call, store, user, kid);
			}
		} else if ("user".equals(route)) {
			Integer id = number(call.param("id"));
			Store.User other = id == null ? null : store.user(id);
			if (other == null) {
				call.fail("用户不存在");
				return;
			}
			JsonObject data = store.userJson(other);
			data.addProperty("isContact", other.id != user.id && contacts(store, user, other) ? 1 : 0);
			call.ok(data);
		} else if ("editUser".equals(route)) {
			if (!String.valueOf(user.id).equals(call.param("id"))) {
				call.fail("只能修改自己的资料");
			} else {
				editUser(call, store, user);
			}
		} else if ("family".equals(route)) {
			call.ok(family(store, user));
		} else if ("pic".equals(route)) {
			pic(call, store, user);
		}
	}

	/** GET /schools/{schoolId}/classes/{classId}: the students of a class, for its teacher and its parents. */
	private void roster(Call call, Store store, Store.User user) throws IOException {
		Integer classId = number(call.param("classId"));
		Store.SchoolClass c = store.schoolClass(classId);
		boolean member = c != null && teaches(user, c.id);
		for (Store.Kid kid : store.kidsOf(user)) {
			member |= c != null && kid.classId != null && kid.classId == c.id;
		}
		if (c == null || !String.valueOf(store.school().id).equals(call.param("schoolId"))) {
			call.fail("班级不存在");
			return;
		}
		if (!member) {
			call.fail("您不是该班级的成员");
			return;
		}
		JsonArray students = new JsonArray();
		for (Store.Kid kid : store.kidsOfClass(c.id)) {
			students.add(Store.circle(kid.id, kid.name, kid.displayName, kid.pic));
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", c.id);
		data.addProperty("displayName", c.displayName);
		data.add("students", students);
		call.ok(data);
	}

	/** A student as the app's BabyData. */
	private JsonObject studentJson(Store store, Store.Kid kid) {
		Student s = store.part(Data.class).student(kid.id);
		JsonObject o = new JsonObject();
		synchronized (store) {
			o.addProperty("id", String.valueOf(kid.id));
			o.addProperty("fullName", kid.fullName);
			o.addProperty("nickName", kid.displayName);
			o.addProperty("sex", "1".equals(kid.sex) ? 1 : 0);
			o.addProperty("birth", kid.birthday);
			o.addProperty("pic", kid.pic);
			o.addProperty("schoolName", kid.classId == null ? null : store.school().displayName);
		}
		synchronized (store.part(Data.class)) {
			o.addProperty("number", s.number);
			o.addProperty("start", s.start);
			o.addProperty("parent", s.parent);
			o.addProperty("emergencyPhone", s.emergencyPhone);
			o.addProperty("emergencyPhone2", s.emergencyPhone2);
			o.addProperty("address", s.address);
		}
		return o;
	}

	/** PUT /students/{id} (form sex, nickName, FullName, birth, number, start, EmergencyPhone(2), parent, Address, pic). */
	private void editStudent(Call call, Store store, Store.User user, Store.Kid kid) throws IOException {
		if (!user.kids.contains(kid.id)) {
			call.fail("只有家长可以修改宝宝的资料");
			return;
		}
		if (call.text("FullName").length() == 0) {
			call.fail("姓名不能为空");
			return;
		}
		if (call.text("parent").length() == 0) {
			call.fail("紧急联系人不能为空");
			return;
		}
		if (call.text("EmergencyPhone").length() == 0) {
			call.fail("紧急联系电话不能为空");
			return;
		}
		synchronized (store) {
			kid.fullName = call.text("FullName");
			if (call.text("nickName").length() > 0) {
				kid.displayName = call.text("nickName");
			}
			kid.sex = "1".equals(call.text("sex")) ? "1" : "0";
			kid.birthday = call.text("birth");
			if (call.text("pic").length() > 0) {
				kid.pic = call.text("pic");
			}
		}
		Data data = store.part(Data.class);
		synchronized (data) {
			Student s = data.student(kid.id);
			s.number = call.text("number");
			s.start = call.text("start");
			s.parent = call.text("parent");
			s.emergencyPhone = call.text("EmergencyPhone");
			s.emergencyPhone2 = call.text("EmergencyPhone2");
			s.address = call.text("Address");
		}
		call.ok(new JsonObject(), "修改成功");
	}

	/** PUT /users/{id}: the caller's own profile; a new mobile needs the code sent to it. */
	private void editUser(Call call, Store store, Store.User user) throws IOException {
		String mobile = call.text("mobile");
		if (call.text("fullName").length() == 0) {
			call.fail("姓名不能为空");
			return;
		}
		if (mobile.length() == 0) {
			call.fail("手机号码不能为空");
			return;
		}
		if (!mobile.equals(user.mobile)) {
			Store.User owner = store.userByMobile(mobile);
			if (owner != null && owner.id != user.id) {
				call.fail("该手机号已被其他用户绑定");
				return;
			}
			String wrong = store.checkSms(mobile, call.text("verifycode"));
			if (wrong != null) {
				call.fail(wrong);
				return;
			}
			store.useSms(mobile);
		}
		synchronized (store) {
			user.mobile = mobile;
			user.fullName = call.text("fullName");
			user.nickName = call.text("nickName");
			user.displayName = call.text("displayName").length() > 0 ? call.text("displayName") : user.nickName;
			user.qq = call.text("qq");
			user.email = call.text("email");
			user.birthday = call.text("birthday");
			user.address = call.text("address");
			user.sex = "1".equals(call.text("sex")) ? "1" : "0";
			if (call.text("pic").length() > 0) {
				user.pic = call.text("pic");
			}
		}
		call.ok(new JsonObject(), "修改成功");
	}

	/** GET /me/family: the grown-ups who share a kid with the caller (titled FATHER, MOTHER ...), then the kids. */
	private JsonObject family(Store store, Store.User user) {
		JsonArray members = new JsonArray();
		List<Store.Kid> kids = store.kidsOf(user);
		for (Store.User u : store.users()) {
			if (!u.isTeacher() && sharesKid(u, kids)) {
				members.add(actor(u.id, u.displayName, u.fullName, u.pic, title(u.title), -1));
			}
		}
		for (Store.Kid kid : kids) {
			members.add(actor(kid.id, kid.displayName, kid.fullName, kid.pic, null, age(kid.birthday)));
		}
		JsonObject data = new JsonObject();
		data.add("members", members);
		return data;
	}

	/** POST /{id}/pic, JSON {url}: the caller's new avatar, or that of one of the caller's kids. */
	private void pic(Call call, Store store, Store.User user) throws IOException {
		String url = call.jsonText("url");
		Integer id = number(call.param("id"));
		if (url.length() == 0 || id == null) {
			call.fail("图片地址不能为空");
		} else if (id == user.id) {
			synchronized (store) {
				user.pic = url;
			}
			call.ok(store.userJson(user), "头像已更新");
		} else if (user.kids.contains(id) && store.kid(id) != null) {
			synchronized (store) {
				store.kid(id).pic = url;
			}
			JsonObject data = new JsonObject();
			data.addProperty("id", String.valueOf(id));
			data.addProperty("pic", url);
			call.ok(data, "头像已更新");
		} else {
			call.fail("没有权限修改该头像");
		}
	}

	private static JsonObject actor(int id, String displayName, String fullName, String pic, String title, int age) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(id));
		o.addProperty("displayName", displayName);
		o.addProperty("fullName", fullName);
		o.addProperty("pic", pic);
		o.addProperty("title", title);
		o.addProperty("age", age);
		return o;
	}

	private static String title(String title) {
		if ("爸爸".equals(title)) {
			return "FATHER";
		}
		if ("妈妈".equals(title)) {
			return "MOTHER";
		}
		if ("奶奶".equals(title) || "外婆".equals(title)) {
			return "GRANDMOTHER";
		}
		if ("爷爷".equals(title) || "外公".equals(title)) {
			return "GRANDFATHER";
		}
		return "GUARDIAN";
	}

	/** Full years since a "yyyy-MM-dd" birthday; -1 when unknown. */
	private static int age(String birthday) {
		try {
			String[] ymd = birthday.split("-");
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
			int month = Integer.parseInt(ymd[1]);
			if (now.get(Calendar.MONTH) + 1 < month
					|| (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DATE) < Integer.parseInt(ymd[2]))) {
				age--;
			}
			return age;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static boolean sharesKid(Store.User u, List<Store.Kid> kids) {
		for (Store.Kid kid : kids) {
			if (u.kids.contains(kid.id)) {
				return true;
			}
		}
		return false;
	}

	private static boolean teaches(Store.User user, Integer classId) {
		return user.isTeacher() && classId != null && user.classes.contains(classId);
	}

	/** Whether the two know each other through a kid: parents of one kid, or a kid's parent and teacher. */
	private static boolean contacts(Store store, Store.User a, Store.User b) {
		if (a.isTeacher() && b.isTeacher()) {
			return false;
		}
		Store.User parent = a.isTeacher() ? b : a;
		Store.User other = a.isTeacher() ? a : b;
		for (Store.Kid kid : store.kidsOf(parent)) {
			if (other.kids.contains(kid.id) || teaches(other, kid.classId)) {
				return true;
			}
		}
		return false;
	}

	private static Integer number(String text) {
		try {
			return text == null ? null : Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
