/*
 * Stand-in for the app's server: the socket the app talks to. It takes each connection, mends the request line
 * and hands the connection on to the HttpServer behind it. The app sends some URLs unencoded (the map lookup puts
 * raw JSON in its query); Android's HTTP stack escapes such characters, the JDK's does not, and the JDK's
 * HttpServer refuses them. So characters that a URI may not hold are percent-encoded here, and every connection
 * carries one request ("Connection: close" both ways) so that each request line passes through here.
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

class Front {

	private static final int MAX_HEAD = 64 * 1024;
	/** Characters a URI may not hold unescaped, besides controls, spaces and non-ASCII. */
	private static final String UNSAFE = "\"<>\\^`{|}[]";

	private final ServerSocket socket;
	private final int backendPort;
	private final ExecutorService pool;

	Front(int port, int backendPort) throws IOException {
		this.backendPort = backendPort;
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "stand-in-front");
				thread.setDaemon(true);
				return thread;
			}
		});
		pool.execute(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		});
	}

	int getPort() {
		return socket.getLocalPort();
	}

	void stop() {
		close(socket);
		pool.shutdownNow();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				try {
					pool.execute(new Runnable() {
						@Override
						public void run() {
							serve(client);
						}
					});
				} catch (RejectedExecutionException e) {
					// stopping
					close(client);
				}
			} catch (IOException e) {
				// closed by stop(), or a failed accept: go on while open
			}
		}
	}

	private void serve(Socket client) {
		Socket back = null;
		try {
			final InputStream in = new BufferedInputStream(client.getInputStream());
			String head = readHead(in);
			if (head == null) {
				return;
			}
			String[] lines = head.split("\r\n", -1);
			if (lines[0].toUpperCase().startsWith("CONNECT ")) {
				client.getOutputStream().write(
						"HTTP/1.1 501 Not Implemented\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
				return;
			}
			lines[0] = mendRequestLine(lines[0]);
			back = new Socket(InetAddress.getLoopbackAddress(), backendPort);
			final Socket backend = back;
			final OutputStream toBack = back.getOutputStream();
			toBack.write(closing(lines));
			toBack.flush();
			pool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						copy(in, toBack);
						backend.shutdownOutput();
					} catch (IOException e) {
						// the exchange is over
					}
				}
			});
			InputStream fromBack = new BufferedInputStream(back.getInputStream());
			OutputStream toClient = client.getOutputStream();
			String reply = readHead(fromBack);
			// pass interim replies (100 Continue) as they are; the final one says the connection closes
			while (reply != null && reply.matches("HTTP/\\S+ 1\\d\\d[\\s\\S]*")) {
				toClient.write(reply.getBytes("ISO-8859-1"));
				reply = readHead(fromBack);
			}
			if (reply != null) {
				toClient.write(closing(reply.split("\r\n", -1)));
				copy(fromBack, toClient);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			close(client);
			close(back);
		}
	}

	/** A request or reply head again, without its connection headers and with "Connection: close". */
	private static byte[] closing(String[] lines) throws IOException {
		StringBuilder head = new StringBuilder(lines[0]).append("\r\n");
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			String name = colon > 0 ? lines[i].substring(0, colon).trim() : "";
			if (lines[i].length() > 0 && !name.equalsIgnoreCase("Connection")
					&& !name.equalsIgnoreCase("Proxy-Connection") && !name.equalsIgnoreCase("Keep-Alive")) {
				head.append(lines[i]).append("\r\n");
			}
		}
		return head.append("Connection: close\r\n\r\n").toString().getBytes("ISO-8859-1");
	}

	/** The request line and headers, up to the blank line; null when the connection ends first or they are too long. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0;
		while (head.size() < MAX_HEAD) {
			int b = in.read();
			if (b < 0) {
				return null;
			}
			head.write(b);
			// matched: how much of "\r\n\r\n" has just been read
			if (b == '\r') {
				matched = matched == 2 ? 3 : 1;
			} else if (b == '\n' && (matched == 1 || matched == 3)) {
				matched++;
			} else {
				matched = 0;
			}
			if (matched == 4) {
				return head.toString("ISO-8859-1");
			}
		}
		return null;
	}

	/** "GET //a b?q={x} HTTP/1.1" becomes "GET /a%20b?q=%7Bx%7D HTTP/1.1"; the authority of an absolute URI is kept. */
	static String mendRequestLine(String line) {
		int first = line.indexOf(' ');
		int last = line.lastIndexOf(' ');
		if (first < 0 || last <= first || !line.substring(last + 1).startsWith("HTTP/")) {
			return line;
		}
		String target = line.substring(first + 1, last);
		int pathStart = 0;
		int scheme = target.indexOf("://");
		if (scheme > 0 && !target.startsWith("/")) {
			int slash = target.indexOf('/', scheme + 3);
			pathStart = slash < 0 ? target.length() : slash;
		}
		StringBuilder mended = new StringBuilder(target.substring(0, pathStart));
		for (int i = pathStart; i < target.length(); i++) {
			char c = target.charAt(i);
			if (c == '/' && mended.length() > 0 && mended.charAt(mended.length() - 1) == '/'
					&& target.lastIndexOf('?', i) < 0) {
				continue; // the app joins its base URL (ending in "/") with paths that start with "/"
			}
			boolean escape = c == '%' && i + 2 < target.length() && Call.hex(target.charAt(i + 1)) >= 0
					&& Call.hex(target.charAt(i + 2)) >= 0;
			if (escape || (c > ' ' && c < 0x7f && c != '%' && UNSAFE.indexOf(c) < 0)) {
				mended.append(c);
			} else {
				// the head was read as ISO-8859-1, so each char is one byte of the original
				mended.append('%').append(Character.toUpperCase(Character.forDigit((c >> 4) & 0xf, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			}
		}
		return line.substring(0, first + 1) + mended + line.substring(last);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
			out.flush();
		}
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
