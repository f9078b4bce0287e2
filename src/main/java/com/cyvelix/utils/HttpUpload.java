/*
 * Sends one multipart/form-data POST over HttpURLConnection. Each text field becomes a part, then
 * each file is streamed as a part with a content type guessed from its name, and a closing
 * boundary ends the body. The status code then decides whether the normal stream or the error
 * stream is read, and the whole body is returned as UTF-8 text. The connection is disconnected on
 * every path, including when an exception is thrown.
 */
package com.cyvelix.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 方式上传文件（附件上传）
 */
public class HttpUpload {
	/**
	 * Multipart bodies need CRLF line ends after each header line and after each part's data.
	 */
	private static final String LINE_END = "\r\n";
	/**
	 * Thirty seconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Posts the text fields and the files (form field name = map key, file name = the file's
	 * name) in one multipart request.
	 *
	 * @return the response body (also for an error status), read as UTF-8
	 */
	public static String post(String url, Map<String, File> files, Map<String, String> params) throws IOException {
		// A random boundary makes it unlikely that the separator appears inside uploaded bytes;
		// removing the four dashes from the UUID leaves a 32-hex-digit suffix.
		String boundary = "----KF5Boundary" + UUID.randomUUID().toString().replace("-", "");
		// the help desk's addresses are https; one on this machine (the server stand-in, no TLS) goes as http
		if (url.matches("(?i)https://(localhost|127\\.[0-9.]+)([:/?].*)?")) {
			url = "http" + url.substring(5);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder part = new StringBuilder();
					part.append("--").append(boundary).append(LINE_END);
					part.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
							.append(LINE_END);
					part.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
					part.append(LINE_END);
					// A null value is sent as an empty field rather than as the text null.
					part.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
					out.write(part.toString().getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					// Unknown extensions give null here, which the next header line replaces with
					// application/octet-stream.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					StringBuilder head = new StringBuilder();
					head.append("--").append(boundary).append(LINE_END);
					head.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
					head.append("Content-Type: ").append(type != null ? type : "application/octet-stream")
							.append(LINE_END);
					head.append(LINE_END);
					out.write(head.toString().getBytes("UTF-8"));
					// A missing or unreadable file throws here and aborts the request, even though
					// the earlier parts were already written.
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					// Each part's data must end with CRLF before the next boundary line.
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			// The last boundary carries a trailing -- to mark the end of the body.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// Waits for the server's reply to the body written above.
			int code = connection.getResponseCode();
			// From code 400 upward getInputStream throws, so the error stream is read instead; it
			// can be null when the server sent no body, which gives an empty string.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
