/*
 * Stand-in for the app's server: the VIP purchase of com.cylavo.pay (CylaVoRestClient's /pay/products and
 * /pay/methods, seed "pay") and the billing service's payment page, a third-party host reached through the proxy
 * setting. The page keeps the order it is given and answers that it is not paid: nothing here makes a user a VIP.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PayApi implements Router.Handler {

	/** Host of the payment pages the seed's methods name. */
	static final String PAY_HOST = "pay.example";

	static void register(StandInServer server) {
		PayApi h = new PayApi();
		Router r = server.api();
		r.add("GET", "/pay/products", "products", h);
		r.add("GET", "/pay/methods", "methods", h);
		server.host(PAY_HOST).add("POST", "/{method}", "payPage", h);
		server.host(PAY_HOST).add("GET", "/{method}", "payPage", h);
	}

	/** The products and ways to pay of one store, and the orders its payment page was given. */
	static class Data {
		final JsonArray products;
		final JsonArray methods;
		final List<JsonObject> orders = new ArrayList<JsonObject>();

		Data(Store store) {
			JsonElement seed = store.seed("pay");
			JsonObject pay = seed == null ? new JsonObject() : seed.getAsJsonObject();
			products = pay.has("products") ? pay.getAsJsonArray("products") : new JsonArray();
			methods = pay.has("methods") ? pay.getAsJsonArray("methods") : new JsonArray();
		}

		JsonObject product(String id) {
			for (JsonElement p : products) {
				if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
					return p.getAsJsonObject();
				}
			}
			return null;
		}
	}

	@Override
	public void handle(String route, Call call) throws IOException {
		Data data = call.getStore().part(Data.class);
		if ("payPage".equals(route)) {
			payPage(call, data);
			return;
		}
		if (call.requireUser() == null) {
			return;
		}
		synchronized (data) {
			call.ok("products".equals(route) ? data.products : data.methods);
		}
	}

	/**
	 * The payment page (POST or GET userid, productid, as the method's urlParams give them): keeps the order and
	 * answers, as a page, that it is not paid.
	 */
	private void payPage(Call call, Data data) throws IOException {
		String message;
		synchronized (data) {
			JsonObject product = data.product(call.text("productid"));
			Store.User user;
			try {
				user = call.getStore().user(Integer.parseInt(call.text("userid")));
			} catch (NumberFormatException e) {
				user = null;
			}
			if (product == null || user == null) {
				message = "订单无效";
			} else {
				JsonObject order = new JsonObject();
				order.addProperty("id", data.orders.size() + 1);
				order.addProperty("userId", user.id);
				order.addProperty("productId", product.get("id").getAsString());
				order.addProperty("method", call.param("method"));
				order.addProperty("status", "unpaid");
				data.orders.add(order);
				message = "订单" + order.get("id").getAsInt() + "：" + product.get("title").getAsString() + " ¥"
						+ product.get("price").getAsString() + "，未支付";
			}
		}
		String page = "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body><p>" + message
				+ "</p></body></html>";
		call.send(200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
	}
}
