/*
 * Stand-in for the app's server: the signed-in user's reminder settings (GET and POST /settings: eight switches,
 * all on until the user changes them; seed "settings" by login name) and the kid's QR code (GET /me/qrcode: a PNG
 * whose QR code names the caller's first kid and the caller, drawn with ZXing).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class SettingsApi implements Router.Handler {

	/** The reminders, as the app posts them. */
	static final String[] REMINDERS = { "checkin", "commentUpdate", "homework", "homebook", "medicine",
			"likesUpdates", "mentionsUpdates", "notice" };

	/** Side of the QR code picture in pixels. */
	static final int QR_SIZE = 300;

	static void register(Router r) {
		SettingsApi h = new SettingsApi();
		r.add("GET", "/settings", "settings", h);
		r.add("POST", "/settings", "saveSettings", h);
		r.add("GET", "/me/qrcode", "qrcode", h);
	}

	/** The reminder settings of one store, by user id. */
	static class Data {
		final Map<Integer, JsonObject> settings = new HashMap<Integer, JsonObject>();

		Data(Store store) {
			JsonElement seed = store.seed("settings");
			if (seed == null) {
				return;
			}
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject().entrySet()) {
				Store.User user = store.findLogin(e.getKey());
				if (user != null) {
					JsonObject own = of(user);
					for (Map.Entry<String, JsonElement> value : e.getValue().getAsJsonObject().entrySet()) {
						own.add(value.getKey(), value.getValue());
					}
				}
			}
		}

		/** The user's settings (all on for a user who never saved any). */
		synchronized JsonObject of(Store.User user) {
			JsonObject own = settings.get(user.id);
			if (own == null) {
				own = new JsonObject();
				for (String name : REMINDERS) {
					own.addProperty(name, true);
				}
				settings.put(user.id, own);
			}
			return own;
		}
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		Store.User user = call.requireUser();
		if (user == null) {
			return;
		}
		Data data = call.getStore().part(Data.class);
		if ("settings".equals(route)) {
			call.ok(data.of(user));
		} else if ("saveSettings".equals(route)) {
			save(call, data.of(user));
		} else if ("qrcode".equals(route)) {
			qrCode(call, user);
		}
	}

	/** POST /settings: form checkin, commentUpdate, homework, homebook, medicine, likesUpdates, mentionsUpdates, notice. */
	private void save(Call call, JsonObject own) throws IOException {
		for (String name : REMINDERS) {
			String value = call.text(name);
			if (!"true".equals(value) && !"false".equals(value)) {
				call.fail("提醒设置有误: " + name);
				return;
			}
		}
		synchronized (own) {
			for (String name : REMINDERS) {
				own.addProperty(name, Boolean.parseBoolean(call.text(name)));
			}
		}
		call.ok(own, "保存成功");
	}

	/** GET /me/qrcode: the QR code of the caller's first kid, as a PNG; 501 for a user without kids. */
	private void qrCode(Call call, Store.User user) throws IOException {
		List<Store.Kid> kids = call.getStore().kidsOf(user);
		if (kids.isEmpty()) {
			call.fail("没有宝宝的二维码");
			return;
		}
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode("kid=" + kids.get(0).id + "&user=" + user.id, BarcodeFormat.QR_CODE,
					QR_SIZE, QR_SIZE);
		} catch (WriterException e) {
			throw new IOException(e);
		}
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		call.send(200, "image/png", png.toByteArray());
	}
}
