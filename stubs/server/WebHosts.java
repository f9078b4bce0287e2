/*
 * Stand-in for the app's server: the third-party hosts the app hard-codes, reached when the JVM's proxy setting
 * points at this server. Each host gets its own routes (StandInServer.host); the map lookup answers with the
 * seed's kindergartens, and any other host or path gets a small HTML page (or, for a picture path, a small
 * picture) so that WebViews and image loaders get something to show.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

class WebHosts implements Router.Handler {

	/** A 1x1 light grey PNG. */
	private static final byte[] PICTURE = { (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0x00, 0x00, 0x00,
			0x0d, 0x49, 0x48, 0x44, 0x52, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x08, 0x00, 0x00, 0x00, 0x00,
			0x3a, 0x7e, (byte) 0x9b, 0x55, 0x00, 0x00, 0x00, 0x0a, 0x49, 0x44, 0x41, 0x54, 0x78, (byte) 0xda, 0x63,
			(byte) 0xb8, 0x0b, 0x00, 0x00, (byte) 0xdf, 0x00, (byte) 0xde, (byte) 0x84, (byte) 0xf1, 0x0a, 0x3b, 0x00,
			0x00, 0x00, 0x00, 0x49, 0x45, 0x4e, 0x44, (byte) 0xae, 0x42, 0x60, (byte) 0x82 };

	static void register(StandInServer server) {
		WebHosts h = new WebHosts();
		server.host("www.amap.com").add("GET", "/service/poiInfo", "poiInfo", h);
		server.host("amap.com").add("GET", "/service/poiInfo", "poiInfo", h);
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		if ("poiInfo".equals(route)) {
			poiInfo(call);
		}
	}

	/**
	 * GET /service/poiInfo?srhdata={"query_type":"SPQ","keywords":...,"geoobj":"lng1|lat1|lng2|lat2"}: the
	 * kindergartens inside the box, as LocShoolSResponse (data.poi_list[name, pic_info]), with a points task.
	 */
	private void poiInfo(Call call) throws IOException {
		JsonArray list = new JsonArray();
		JsonObject result = new JsonObject();
		try {
			JsonObject query = new JsonParser().parse(call.text("srhdata")).getAsJsonObject();
			String[] box = query.get("geoobj").getAsString().split("\\|");
			double lng1 = Double.parseDouble(box[0]);
			double lat1 = Double.parseDouble(box[1]);
			double lng2 = Double.parseDouble(box[2]);
			double lat2 = Double.parseDouble(box[3]);
			for (Store.Place place : call.getStore().nearby()) {
				if (place.lng >= Math.min(lng1, lng2) && place.lng <= Math.max(lng1, lng2)
						&& place.lat >= Math.min(lat1, lat2) && place.lat <= Math.max(lat1, lat2)) {
					JsonObject poi = new JsonObject();
					poi.addProperty("name", place.name);
					poi.addProperty("pic_info", place.pic_info);
					list.add(poi);
				}
			}
			result.addProperty("status", "1");
		} catch (RuntimeException e) {
			// no or bad srhdata: an empty list
			result.addProperty("status", "0");
		}
		JsonObject data = new JsonObject();
		data.add("poi_list", list);
		result.add("data", data);
		// the app shows the answer's first task: points as a toast picture, or its message when it gives none
		JsonObject task = new JsonObject();
		task.addProperty("points", list.size() > 0 ? "3" : "0");
		task.addProperty("message", list.size() > 0 ? "查看附近幼儿园，积分+3" : "附近没有找到幼儿园");
		JsonArray tasks = new JsonArray();
		tasks.add(task);
		result.add("_tasks", tasks);
		call.send(200, "application/json; charset=utf-8", result.toString().getBytes("UTF-8"));
	}

	/** Any other page of any host: a picture for a picture path, else a small page naming the host and path. */
	static void page(Call call) throws IOException {
		String path = call.getRawPath() == null ? "/" : Call.decode(call.getRawPath(), false);
		String lower = path.toLowerCase();
		if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
			call.send(200, "image/png", PICTURE);
			return;
		}
		String host = escape(call.getHost());
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + host + "</title></head><body><h1>" + host
				+ "</h1><p>" + escape(path) + "</p><p>本页由本机的替代服务器提供。</p></body></html>";
		call.send(200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
