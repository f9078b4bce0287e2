/*
 * Stand-in for the app's server: its data, in memory. Seeded at start from a JSON file (the school, its classes,
 * kids, users with their passwords, board tiles, app versions, news, messages, nearby kindergartens) and changed
 * by the requests: sign-ins issue tokens, registrations add users, SMS codes are kept per mobile, VIP
 * applications are stored. One instance per server, so several servers can run in one JVM.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** An SMS code stays valid this long. */
	static final long SMS_LIFETIME = 10L * 60 * 1000;

	public static class School {
		public int id;
		public String name;
		public String displayName;
		public String pic;
		public boolean vip;
	}

	public static class SchoolClass {
		public int id;
		public String name;
		public String displayName;
		public String pic;
	}

	public static class Kid {
		public int id;
		public String name;
		public String displayName;
		public String fullName;
		public String pic;
		public String sex;
		public String birthday;
		public Integer classId;
	}

	/** A parent (role "parent", with kids) or a teacher (role "teacher", with classes). */
	public static class User {
		public int id;
		public String role;
		public String name;
		public String password;
		public String fullName;
		public String nickName;
		public String displayName;
		public String pic;
		public String cover;
		public String mobile;
		public String phone;
		public String email;
		public String qq;
		public String weixin;
		public String birthday;
		public String address;
		public String sex;
		/** How the user is called in the family (爸爸, 妈妈, ...) or the school (老师). */
		public String title;
		public List<Integer> kids = new ArrayList<Integer>();
		public List<Integer> classes = new ArrayList<Integer>();
		public boolean vip;
		public String vipExpires;
		public String tqLevel;
		public int tqPoints;
		public String device;
		public String pointsDay;
		public int pointsPassed;
		public boolean pointsRead;

		public boolean isTeacher() {
			return "teacher".equals(role);
		}
	}

	/**
	 * A board tile as written in the seed. Text may hold {schoolId}, {schoolName}, {classId}, {className}, {kidId},
	 * {kidName} and {userId}, filled in per user; other braces ({last}, {token}, ...) are left for the app. when:
	 * "parent", "teacher", "school" (the user belongs to a school) or "noSchool"; teacherPermission, when set,
	 * replaces permission for teachers.
	 */
	public static class Tile {
		public String id;
		public String pic;
		public String displayName;
		public String target;
		public String parameters;
		public String permission;
		public String teacherPermission;
		public String circleId;
		public String circleName;
		public boolean showTarget;
		public String when;
	}

	public static class Version {
		public int versionCode;
		public String versionName;
		public String versionUpdateUrl;
		public String versionUpdateNews;
		public String releaseDate;
	}

	/** Something new on a tile: its key is the tile id and its circle (see newsKey). */
	public static class News {
		public String tile;
		public String circle;
		public String id;
		public String message;
		public long date;
		public int minutesAgo;
	}

	public static class Message {
		public int userId;
		public int minutesAgo;
		public JsonObject object;
	}

	/** A kindergarten on the map. */
	public static class Place {
		public String name;
		public String pic_info;
		public double lng;
		public double lat;
	}

	static class Seed {
		School school;
		List<SchoolClass> classes;
		List<Kid> kids;
		List<User> users;
		Map<String, List<Tile>> boards;
		Map<String, Version> versions;
		List<News> news;
		List<Message> messages;
		int dailyTasks;
		List<Place> nearby;
	}

	private static class Sms {
		String code;
		long time;
	}

	private final SecureRandom random = new SecureRandom();
	private final School school;
	private final Map<Integer, SchoolClass> classes = new LinkedHashMap<Integer, SchoolClass>();
	private final Map<Integer, Kid> kids = new LinkedHashMap<Integer, Kid>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, List<Tile>> boards;
	private final Map<String, Version> versions;
	private final List<Place> nearby;
	private final int dailyTasks;
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<String, Sms> smsCodes = new HashMap<String, Sms>();
	private final Map<String, List<News>> news = new HashMap<String, List<News>>();
	private final Map<String, Long> seen = new HashMap<String, Long>();
	private final Map<Integer, List<JsonObject>> messages = new HashMap<Integer, List<JsonObject>>();
	private final List<JsonObject> vipApplications = new ArrayList<JsonObject>();
	private int lastId;
	private JsonObject seedJson = new JsonObject();
	private final Map<Class<?>, Object> parts = new HashMap<Class<?>, Object>();

	public static Store load(String path) throws IOException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new IOException("seed file not found: " + file.getAbsolutePath()
					+ " (run from the project root or set -Dstandin.seed)");
		}
		Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			JsonObject json = new Gson().fromJson(reader, JsonObject.class);
			Store store = new Store(new Gson().fromJson(json, Seed.class));
			store.seedJson = json;
			return store;
		} finally {
			reader.close();
		}
	}

	Store(Seed seed) {
		school = seed.school;
		lastId = school.id;
		for (SchoolClass c : seed.classes) {
			classes.put(c.id, c);
			lastId = Math.max(lastId, c.id);
		}
		for (Kid k : seed.kids) {
			kids.put(k.id, k);
			lastId = Math.max(lastId, k.id);
		}
		for (User u : seed.users) {
			users.put(u.id, u);
			lastId = Math.max(lastId, u.id);
		}
		boards = seed.boards;
		versions = seed.versions;
		nearby = seed.nearby;
		dailyTasks = seed.dailyTasks;
		long now = System.currentTimeMillis();
		if (seed.news != null) {
			for (News n : seed.news) {
				n.date = now - n.minutesAgo * 60000L;
				addNews(n);
			}
		}
		if (seed.messages != null) {
			for (Message m : seed.messages) {
				addMessage(m.userId, m.object, now - m.minutesAgo * 60000L);
			}
		}
	}

	/** The seed's entry under this key (the data of one part of the server), or null. */
	public JsonElement seed(String key) {
		return seedJson.get(key);
	}

	/** This store's part of the type (the data of one API group), made on first use by its (Store) constructor. */
	public synchronized <T> T part(Class<T> type) {
		Object part = parts.get(type);
		if (part == null) {
			try {
				part = type.getDeclaredConstructor(Store.class).newInstance(this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			parts.put(type, part);
		}
		return type.cast(part);
	}

	public synchronized int nextId() {
		return ++lastId;
	}

	// ---- users, kids, classes

	public School school() {
		return school;
	}

	public synchronized User user(int id) {
		return users.get(id);
	}

	/** All users, in seed order. */
	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	public synchronized Kid kid(Integer id) {
		return id == null ? null : kids.get(id);
	}

	public synchronized SchoolClass schoolClass(Integer id) {
		return id == null ? null : classes.get(id);
	}

	/** The user who signs in with this login name or mobile number. */
	public synchronized User findLogin(String userName) {
		for (User u : users.values()) {
			if (userName.equals(u.name) || userName.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userByToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : users.get(id);
	}

	public synchronized String issueToken(User user) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, user.id);
		return token;
	}

	public synchronized User addUser(User user) {
		user.id = nextId();
		users.put(user.id, user);
		return user;
	}

	public synchronized Kid addKid(Kid kid) {
		kid.id = nextId();
		kids.put(kid.id, kid);
		return kid;
	}

	public synchronized List<Kid> kidsOf(User user) {
		List<Kid> list = new ArrayList<Kid>();
		for (Integer id : user.kids) {
			if (kids.containsKey(id)) {
				list.add(kids.get(id));
			}
		}
		return list;
	}

	/** A teacher's classes, or the classes of a parent's kids. */
	public synchronized List<SchoolClass> classesOf(User user) {
		List<SchoolClass> list = new ArrayList<SchoolClass>();
		if (user.isTeacher()) {
			for (Integer id : user.classes) {
				if (classes.containsKey(id)) {
					list.add(classes.get(id));
				}
			}
		} else {
			for (Kid kid : kidsOf(user)) {
				SchoolClass c = schoolClass(kid.classId);
				if (c != null && !list.contains(c)) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/** The kids of a class, in seed order. */
	public synchronized List<Kid> kidsOfClass(int classId) {
		List<Kid> list = new ArrayList<Kid>();
		for (Kid kid : kids.values()) {
			if (kid.classId != null && kid.classId == classId) {
				list.add(kid);
			}
		}
		return list;
	}

	/** The user as the app's LoginResponseData (without accessToken). */
	public synchronized JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(u.id));
		o.addProperty("name", u.name);
		JsonArray kidList = new JsonArray();
		for (Kid kid : kidsOf(u)) {
			JsonObject k = circle(kid.id, kid.name, kid.displayName, kid.pic);
			if (kid.classId != null) {
				k.addProperty("classId", String.valueOf(kid.classId));
			}
			kidList.add(k);
		}
		JsonArray classList = new JsonArray();
		List<SchoolClass> myClasses = classesOf(u);
		for (SchoolClass c : myClasses) {
			classList.add(circle(c.id, c.name, c.displayName, c.pic));
		}
		o.add("kids", kidList);
		o.add("myClass", classList);
		if (!myClasses.isEmpty()) {
			o.addProperty("classId", String.valueOf(myClasses.get(0).id));
			o.addProperty("schoolId", String.valueOf(school.id));
		}
		o.addProperty("pic", u.pic);
		o.addProperty("cover", u.cover);
		o.addProperty("fullName", u.fullName);
		if (u.fullName != null && u.fullName.length() > 1) {
			// Chinese names: the family name comes first
			o.addProperty("lastName", u.fullName.substring(0, 1));
			o.addProperty("firstName", u.fullName.substring(1));
		}
		o.addProperty("nickName", u.nickName);
		o.addProperty("displayName", u.displayName != null ? u.displayName : u.nickName);
		o.addProperty("phone", u.phone);
		o.addProperty("mobile", u.mobile);
		o.addProperty("email", u.email);
		o.addProperty("qq", u.qq);
		o.addProperty("weixin", u.weixin);
		o.addProperty("birthday", u.birthday);
		o.addProperty("address", u.address);
		o.addProperty("sex", u.sex);
		o.addProperty("canChat", "1");
		o.addProperty("isContact", 0);
		JsonObject vip = new JsonObject();
		vip.addProperty("userId", String.valueOf(u.id));
		vip.addProperty("vip", u.vip);
		vip.addProperty("status", u.vip ? 1 : 0);
		// the app reads the expiry as seconds (FragmentVip); the seed writes a day
		vip.addProperty("expiredTime", u.vipExpires == null ? "0"
				: String.valueOf(java.sql.Date.valueOf(u.vipExpires).getTime() / 1000));
		o.add("vipInfo", vip);
		o.addProperty("tqLevel", u.tqLevel);
		o.addProperty("tqPoints", String.valueOf(u.tqPoints));
		return o;
	}

	/** A kid, class or contact as the app's CirlceDTO. */
	public static JsonObject circle(int id, String name, String displayName, String pic) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", name);
		o.addProperty("displayName", displayName);
		o.addProperty("pic", pic);
		return o;
	}

	// ---- SMS codes

	/** Makes and keeps a new code for the mobile (the stand-in for sending the SMS). */
	public synchronized String sendSms(String mobile) {
		Sms sms = new Sms();
		sms.code = String.valueOf(100000 + random.nextInt(900000));
		sms.time = System.currentTimeMillis();
		smsCodes.put(mobile, sms);
		return sms.code;
	}

	/** Why the code does not do for the mobile, or null when it is the one sent. */
	public synchronized String checkSms(String mobile, String code) {
		Sms sms = smsCodes.get(mobile);
		if (sms == null) {
			return "请先获取验证码";
		}
		if (System.currentTimeMillis() - sms.time > SMS_LIFETIME) {
			return "验证码已过期，请重新获取";
		}
		return sms.code.equals(code) ? null : "验证码错误";
	}

	/** Forgets the mobile's code once it has been used. */
	public synchronized void useSms(String mobile) {
		smsCodes.remove(mobile);
	}

	/** The code last sent to the mobile (for tests), or null. */
	public synchronized String smsCode(String mobile) {
		Sms sms = smsCodes.get(mobile);
		return sms == null ? null : sms.code;
	}

	// ---- boards and news

	public synchronized List<Tile> board(String name) {
		return boards.get(name);
	}

	public synchronized Version version(String appName) {
		return versions.get(appName);
	}

	public static String newsKey(String tile, String circle) {
		return tile + "@" + (circle == null ? "" : circle);
	}

	/** Records something new on a tile (e.g. a moment posted to a class): it becomes the tile's last message. */
	public synchronized News addNews(String tile, String circle, String message) {
		News n = new News();
		n.tile = tile;
		n.circle = circle;
		n.message = message;
		n.date = System.currentTimeMillis();
		addNews(n);
		return n;
	}

	private void addNews(News n) {
		n.id = String.valueOf(nextId());
		String key = newsKey(n.tile, n.circle);
		List<News> list = news.get(key);
		if (list == null) {
			list = new ArrayList<News>();
			news.put(key, list);
		}
		list.add(n);
	}

	public synchronized News lastNews(String tile, String circle) {
		News last = null;
		List<News> list = news.get(newsKey(tile, circle));
		if (list != null) {
			for (News n : list) {
				if (last == null || n.date >= last.date) {
					last = n;
				}
			}
		}
		return last;
	}

	/** How many news of the tile the user has not seen yet. */
	public synchronized int unseenNews(int userId, String tile, String circle) {
		String key = newsKey(tile, circle);
		Long since = seen.get(userId + "|" + key);
		int count = 0;
		List<News> list = news.get(key);
		if (list != null) {
			for (News n : list) {
				if (since == null || n.date > since) {
					count++;
				}
			}
		}
		return count;
	}

	/** The user has looked at the tile's content (call it from the endpoint that shows it). */
	public synchronized void markSeen(int userId, String tile, String circle) {
		seen.put(userId + "|" + newsKey(tile, circle), System.currentTimeMillis());
	}

	// ---- messages for the home header

	/** Adds a message for the user: object is a moment (MomentObject) that concerns them. */
	public synchronized void addMessage(int userId, JsonObject object) {
		addMessage(userId, object, System.currentTimeMillis());
	}

	private void addMessage(int userId, JsonObject object, long published) {
		JsonObject message = new JsonObject();
		message.addProperty("published", published);
		message.add("object", object);
		List<JsonObject> list = messages.get(userId);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			messages.put(userId, list);
		}
		list.add(message);
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				long x = a.get("published").getAsLong();
				long y = b.get("published").getAsLong();
				return x > y ? -1 : (x < y ? 1 : 0);
			}
		});
	}

	/** The user's messages, newest first. */
	public synchronized List<JsonObject> messages(int userId) {
		List<JsonObject> list = messages.get(userId);
		return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
	}

	// ---- daily points tasks

	public int dailyTasks() {
		return dailyTasks;
	}

	/** Starts the user's task day afresh when a new day has begun. */
	public synchronized void touchPointsDay(User user) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (!today.equals(user.pointsDay)) {
			user.pointsDay = today;
			user.pointsPassed = 0;
			user.pointsRead = false;
		}
	}

	// ---- VIP applications and the map

	public synchronized void addVipApplication(JsonObject application) {
		vipApplications.add(application);
	}

	public synchronized List<JsonObject> vipApplications() {
		return new ArrayList<JsonObject>(vipApplications);
	}

	public List<Place> nearby() {
		return nearby;
	}
}
