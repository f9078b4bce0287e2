/*
 * Stand-in for the app's server: a list of routes ("GET /boards/{tab}") and the handler that serves each. A
 * "{name}" segment matches any one path segment and is given to the handler as a parameter; literal segments
 * match without regard to case, and empty segments (double or trailing slashes) are ignored. The app writes some
 * paths with a leading "api/" (the tiles' parameters, the events): a path that matches no route is tried again
 * without it.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Router {

	/** Serves the routes it registered; route is the name it gave. */
	public interface Handler {
		void handle(String route, Call call) throws IOException;
	}

	private static class Route {
		String method;
		String[] segments;
		String name;
		Handler handler;
	}

	private final List<Route> routes = new ArrayList<Route>();

	/** Adds a route; method "*" matches any method. */
	public void add(String method, String pattern, String name, Handler handler) {
		Route route = new Route();
		route.method = method;
		route.segments = split(pattern);
		route.name = name;
		route.handler = handler;
		routes.add(route);
	}

	/**
	 * Serves the call with the first matching route whose handler replies (a handler that does not reply passes
	 * the call on to the next matching route); false when none does.
	 */
	public boolean dispatch(Call call) throws IOException {
		String[] path = split(call.getRawPath());
		if (path.length > 1 && "api".equalsIgnoreCase(path[0]) && !dispatch(call, path)) {
			return dispatch(call, java.util.Arrays.copyOfRange(path, 1, path.length));
		}
		return dispatch(call, path);
	}

	private boolean dispatch(Call call, String[] path) throws IOException {
		for (Route route : routes) {
			if (!"*".equals(route.method) && !route.method.equalsIgnoreCase(call.getMethod())) {
				continue;
			}
			if (matches(route.segments, path, call)) {
				route.handler.handle(route.name, call);
				if (call.isReplied()) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean matches(String[] pattern, String[] path, Call call) {
		if (pattern.length != path.length) {
			return false;
		}
		for (int i = 0; i < pattern.length; i++) {
			if (!pattern[i].startsWith("{") && !pattern[i].equalsIgnoreCase(Call.decode(path[i], false))) {
				return false;
			}
		}
		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i].startsWith("{")) {
				call.setPathParam(pattern[i].substring(1, pattern[i].length() - 1), Call.decode(path[i], false));
			}
		}
		return true;
	}

	private static String[] split(String path) {
		List<String> parts = new ArrayList<String>();
		if (path != null) {
			for (String part : path.split("/")) {
				if (part.length() > 0) {
					parts.add(part);
				}
			}
		}
		return parts.toArray(new String[parts.size()]);
	}
}
