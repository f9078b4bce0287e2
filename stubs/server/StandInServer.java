/*
 * Stand-in for the app's server, which can't be had: a small working replacement on plain JDK HttpServer with
 * in-memory data seeded from stubs/server/seed.json (system property standin.seed). Requests for this machine go
 * to the API routes; requests that reach it as the JVM's HTTP proxy (http.proxyHost/http.proxyPort) for other
 * hosts are routed by their host (the map lookup, web pages, pictures). See README.md.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

	public static final int DEFAULT_PORT = 8089;
	public static final String DEFAULT_SEED = "stubs/server/seed.json";

	private final Store store;
	private final HttpServer backend;
	private final Front front;
	private final Router api = new Router();
	private final Map<String, Router> hosts = new HashMap<String, Router>();
	private final boolean log = Boolean.getBoolean("standin.log");

	/** Starts the server; args: [port] (default 8089). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		StandInServer server = start(port);
		System.out.println("Stand-in server: http://localhost:" + server.getPort()
				+ "  (other hosts: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + server.getPort() + ")");
	}

	/** Starts a server on the port (0: any free port) with the seed file of -Dstandin.seed. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(Store.load(System.getProperty("standin.seed", DEFAULT_SEED)), port);
	}

	StandInServer(Store store, int port) throws IOException {
		this.store = store;
		SquareApi.register(this);
		PhotoApi.register(this);
		AccountApi.register(api);
		BoardApi.register(api);
		DeviceApi.register(api);
		HelpDeskApi.register(api);
		SettingsApi.register(api);
		ContactsApi.register(api);
		ChildcareApi.register(this);
		PeopleApi.register(api);
		TimelineApi.register(this);
		HomeworkApi.register(api);
		PublishApi.register(this);
		MedicineApi.register(api);
		SafetyApi.register(api);
		WeekApi.register(api);
		PayApi.register(this);
		WebHosts.register(this);
		backend = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		backend.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		backend.start();
		try {
			front = new Front(port, backend.getAddress().getPort());
		} catch (IOException e) {
			backend.stop(0);
			throw e;
		}
	}

	public int getPort() {
		return front.getPort();
	}

	public void stop() {
		front.stop();
		backend.stop(0);
	}

	public Store getStore() {
		return store;
	}

	/** The SMS code last sent to the mobile (what a user would read on the phone), or null. */
	public String getSmsCode(String mobile) {
		return store.smsCode(mobile);
	}

	/** The routes of the API (this machine). */
	public Router api() {
		return api;
	}

	/** The routes of a third-party host reached through the proxy setting; made on first use. */
	public Router host(String name) {
		Router router = hosts.get(name.toLowerCase());
		if (router == null) {
			router = new Router();
			hosts.put(name.toLowerCase(), router);
		}
		return router;
	}

	private void serve(HttpExchange exchange) {
		Call call = new Call(exchange, store);
		try {
			if (log) {
				System.out.println("[stand-in] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
			}
			if (call.isLocal()) {
				if (!api.dispatch(call)) {
					call.send(404, "application/json; charset=utf-8", Call.envelope("404",
							"接口不存在: " + call.getMethod() + " " + call.getRawPath()).toString().getBytes("UTF-8"));
				}
			} else {
				Router router = hosts.get(call.getHost());
				if (router == null || !router.dispatch(call)) {
					WebHosts.page(call);
				}
			}
		} catch (Exception e) {
			System.err.println("[stand-in] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed");
			e.printStackTrace();
			try {
				call.send(500, "application/json; charset=utf-8",
						Call.envelope("500", "服务器错误").toString().getBytes("UTF-8"));
			} catch (IOException ignored) {
				// the client went away
			}
		} finally {
			exchange.close();
		}
	}
}
