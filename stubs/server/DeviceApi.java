/*
 * Stand-in for the app's server: the devices of the signed-in users (their push registration), the crash dumps the
 * app uploads and the error reports it sends. All are kept in memory; Data (store.part) holds them.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceApi implements Router.Handler {

	/** What the server keeps. */
	public static class Data {
		/** The registered devices, one per user and device id. */
		public final List<Device> devices = new ArrayList<Device>();
		/** The uploaded crash logs. */
		public final List<Dump> dumps = new ArrayList<Dump>();
		/** The error reports (Recordclientlogs as sent). */
		public final List<JsonObject> logs = new ArrayList<JsonObject>();

		Data(Store store) {
		}

		synchronized Device find(int userId, String deviceId) {
			for (Device device : devices) {
				if (device.userId == userId && device.deviceId.equals(deviceId)) {
					return device;
				}
			}
			return null;
		}
	}

	/** A device of a user, as its "device" header told it. */
	public static class Device {
		public int userId;
		public String deviceId;
		public String os;
		public String hardware;
		public String width;
		public String height;
		/** The push registration id. */
		public String token;
	}

	/** An uploaded crash log. */
	public static class Dump {
		public String fileName;
		/** The "device" header it came with. */
		public String device;
		public String content;
	}

	static void register(Router r) {
		DeviceApi h = new DeviceApi();
		r.add("GET", "/me/device", "register", h);
		r.add("POST", "/me/device", "refresh", h);
		r.add("POST", "/unregister", "unregister", h);
		r.add("POST", "/debug/dump", "dump", h);
		r.add("POST", "/androidlogs", "log", h);
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		Data data = call.getStore().part(Data.class);
		if ("register".equals(route) || "refresh".equals(route)) {
			Store.User user = call.requireUser();
			if (user == null) {
				return;
			}
			JsonObject header = device(call);
			String deviceId = text(header, "device_id");
			if (deviceId.length() == 0) {
				call.fail("缺少设备信息");
				return;
			}
			synchronized (data) {
				Device device = data.find(user.id, deviceId);
				if (device == null) {
					if ("refresh".equals(route)) {
						call.fail("设备未注册");
						return;
					}
					device = new Device();
					device.userId = user.id;
					device.deviceId = deviceId;
					data.devices.add(device);
				}
				device.os = text(header, "os");
				device.hardware = text(header, "hardware");
				device.width = text(header, "width");
				device.height = text(header, "height");
				device.token = text(header, "token");
			}
			JsonObject me = call.getStore().userJson(user);
			me.addProperty("accessToken", call.header("access_token"));
			call.ok(me);
		} else if ("unregister".equals(route)) {
			String regId = call.text("regId");
			int removed = 0;
			synchronized (data) {
				for (Iterator<Device> i = data.devices.iterator(); i.hasNext();) {
					if (regId.length() > 0 && regId.equals(i.next().token)) {
						i.remove();
						removed++;
					}
				}
			}
			call.ok(null, removed > 0 ? "设备已注销" : "设备未注册");
		} else if ("dump".equals(route)) {
			Map<String, byte[]> parts = multipart(call.header("Content-Type"), call.bytes());
			if (parts.get("fieldNameHere") == null) {
				call.fail("没有日志文件");
				return;
			}
			Dump dump = new Dump();
			dump.fileName = parts.containsKey("fileName") ? new String(parts.get("fileName"), "UTF-8") : "";
			dump.device = call.header("device");
			dump.content = new String(parts.get("fieldNameHere"), "UTF-8");
			synchronized (data) {
				data.dumps.add(dump);
			}
			call.ok(null, "已收到");
		} else if ("log".equals(route)) {
			JsonObject log = call.json();
			if (!log.has("message") && !log.has("exceptionName")) {
				call.fail("日志为空");
				return;
			}
			synchronized (data) {
				data.logs.add(log);
			}
			call.ok(null, "已收到");
		}
	}

	/** The "device" header ({device_id:'…',os:'…',…}, read leniently); an empty object when absent. */
	private static JsonObject device(Call call) {
		String header = call.header("device");
		try {
			JsonElement element = new JsonParser().parse(header == null ? "" : header);
			if (element != null && element.isJsonObject()) {
				return element.getAsJsonObject();
			}
		} catch (RuntimeException e) {
		}
		return new JsonObject();
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String delimiter = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
		String text = new String(body, "ISO-8859-1");
		int start = text.indexOf(delimiter);
		while (start >= 0 && !text.startsWith("--", start + delimiter.length())) {
			int head = start + delimiter.length() + 2;
			int headEnd = text.indexOf("\r\n\r\n", head);
			int next = text.indexOf(delimiter, head);
			if (headEnd < 0 || next < 0 || next - 2 < headEnd + 4) {
				break;
			}
			Matcher name = Pattern.compile("[ ;]name=\"([^\"]*)\"").matcher(text.substring(head, headEnd));
			if (name.find()) {
				parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
			}
			start = next;
		}
		return parts;
	}

	private static String text(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}
