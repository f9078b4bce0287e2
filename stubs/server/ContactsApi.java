/*
 * Stand-in for the app's server: the chat contacts. GET /contacts lists the teachers and parents of the caller's
 * classes (the caller left out), each with the classes shared with the caller, the school of those classes and
 * the pinyin initial of the name by which the app indexes the list, plus the caller's schools to filter by.
 * Seeded from "contacts": {"pinyin": {userId: initial}}; a user without one is listed under "#".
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
import java.util.List;
import java.util.Map;

class ContactsApi implements Router.Handler {

	static void register(Router r) {
		r.add("GET", "/contacts", "contacts", new ContactsApi());
	}

	static class Data {
		private final Map<Integer, String> pinyin = new HashMap<Integer, String>();

		Data(Store store) {
			JsonElement seed = store.seed("contacts");
			if (seed == null || !seed.isJsonObject() || !seed.getAsJsonObject().has("pinyin")) {
				return;
			}
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject().getAsJsonObject("pinyin").entrySet()) {
				pinyin.put(Integer.valueOf(e.getKey()), e.getValue().getAsString());
			}
		}

		synchronized String pinyin(Store.User user) {
			String initial = pinyin.get(user.id);
			return initial == null ? "#" : initial;
		}
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		final Store store = call.getStore();
		final Data data = store.part(Data.class);
		List<Store.SchoolClass> mine = store.classesOf(user);
		List<Store.User> others = new ArrayList<Store.User>();
		Map<Integer, String> shared = new HashMap<Integer, String>();
		for (Store.User other : store.users()) {
			StringBuilder classIds = new StringBuilder();
			for (Store.SchoolClass c : store.classesOf(other)) {
				if (other.id != user.id && mine.contains(c)) {
					classIds.append(classIds.length() == 0 ? "" : ",").append(c.id);
				}
			}
			if (classIds.length() > 0) {
				others.add(other);
				shared.put(other.id, classIds.toString());
			}
		}
		Collections.sort(others, new Comparator<Store.User>() {
			@Override
			public int compare(Store.User a, Store.User b) {
				int byName = data.pinyin(a).compareToIgnoreCase(data.pinyin(b));
				return byName != 0 ? byName : a.id - b.id;
			}
		});
		String schoolId = String.valueOf(store.school().id);
		JsonArray contacts = new JsonArray();
		for (Store.User other : others) {
			JsonObject friend = new JsonObject();
			friend.addProperty("id", String.valueOf(other.id));
			friend.addProperty("displayName", other.displayName != null ? other.displayName : other.nickName);
			friend.addProperty("fullName", other.fullName);
			friend.addProperty("pinyin", data.pinyin(other));
			friend.addProperty("principals", schoolId);
			friend.addProperty("classIds", shared.get(other.id));
			friend.addProperty("mobile", other.mobile);
			friend.addProperty("pic", other.pic);
			friend.addProperty("canChat", "1");
			contacts.add(friend);
		}
		JsonArray schools = new JsonArray();
		if (!mine.isEmpty()) {
			JsonObject school = new JsonObject();
			school.addProperty("id", schoolId);
			school.addProperty("displayName", store.school().displayName);
			schools.add(school);
		}
		JsonObject result = new JsonObject();
		result.add("contacts", contacts);
		result.add("schools", schools);
		call.ok(result);
	}
}
