/*
 * Stand-in for the old Qiniu Android SDK's IO: a working upload. putFile sends the file in a
 * multipart POST to the Qiniu upload host with the form fields token, key, file and each
 * PutExtra.params entry. It runs in an AsyncTask, so onProcess, onSuccess and onFailure come on the
 * main thread: onSuccess with the JSON answer of an HTTP 200, onFailure with any other answer
 * ("<status> <error>") or error.
 */
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.qiniu.auth.JSONObjectRet;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * putFile keeps only the application context and starts an UploadTask, whose background step
 * returns either the parsed JSONObject or an Exception; onPostExecute tells the two apart by type
 * alone. The request uses fixed-length streaming, so the file's exact length must be known before
 * sending: content URIs are therefore read whole into memory first. Progress is reported after
 * each 32 KiB chunk of file bytes, not counting the form fields.
 */
public class IO {
	public static final String UP_HOST = "http://up.qiniu.com/";

	public static void putFile(Context context, String token, String key, Uri uri, PutExtra extra, JSONObjectRet ret) {
		new UploadTask(context.getApplicationContext(), token, key, uri, extra, ret).execute();
	}

	private static class UploadTask extends AsyncTask<Void, Long, Object> {
		private final Context context;
		private final String token;
		private final String key;
		private final Uri uri;
		private final PutExtra extra;
		private final JSONObjectRet ret;

		UploadTask(Context context, String token, String key, Uri uri, PutExtra extra, JSONObjectRet ret) {
			this.context = context;
			this.token = token;
			this.key = key;
			this.uri = uri;
			this.extra = extra;
			this.ret = ret;
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				return upload();
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			ret.onProcess(values[0].longValue(), values[1].longValue());
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof JSONObject) {
				ret.onSuccess((JSONObject) result);
			} else {
				ret.onFailure((Exception) result);
			}
		}

		private Object upload() throws Exception {
			InputStream in;
			long length;
			String fileName;
			if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
				File file = new File(uri.getPath());
				in = new FileInputStream(file);
				length = file.length();
				fileName = file.getName();
			} else {
				byte[] data = readAll(context.getContentResolver().openInputStream(uri));
				in = new ByteArrayInputStream(data);
				length = data.length;
				fileName = uri.getLastPathSegment();
			}

			String boundary = "----QiniuFormBoundary" + Long.toHexString(System.nanoTime());
			StringBuilder head = new StringBuilder();
			appendField(head, boundary, "token", token);
			if (key != null) {
				appendField(head, boundary, "key", key);
			}
			if (extra != null && extra.params != null) {
				for (Map.Entry<String, String> entry : extra.params.entrySet()) {
					appendField(head, boundary, entry.getKey(), entry.getValue());
				}
			}
			head.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(fileName == null ? "file" : fileName).append("\"\r\n")
					.append("Content-Type: application/octet-stream\r\n\r\n");
			byte[] headBytes = head.toString().getBytes("UTF-8");
			byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

			HttpURLConnection conn = (HttpURLConnection) new URL(UP_HOST).openConnection();
			try {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(60000);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				conn.setFixedLengthStreamingMode(headBytes.length + length + tailBytes.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(headBytes);
					byte[] buffer = new byte[32 * 1024];
					long sent = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						sent += n;
						publishProgress(Long.valueOf(sent), Long.valueOf(length));
					}
					out.write(tailBytes);
					out.flush();
				} finally {
					in.close();
					out.close();
				}

				int status = conn.getResponseCode();
				InputStream answer = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
				String body = answer == null ? "" : new String(readAll(answer), "UTF-8");
				if (status == 200) {
					return new JSONObject(body);
				}
				String error = null;
				try {
					error = new JSONObject(body).optString("error", null);
				} catch (Exception notJson) {
					error = null;
				}
				// a 401's body can't be read in streaming mode: its reason phrase ("Unauthorized") stands in for it
				return new Exception(status + " " + (error != null ? error : String.valueOf(conn.getResponseMessage())
						.toLowerCase()));
			} finally {
				conn.disconnect();
			}
		}

		private static void appendField(StringBuilder sb, String boundary, String name, String value) {
			sb.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
					.append(value == null ? "" : value).append("\r\n");
		}

		private static byte[] readAll(InputStream in) throws IOException {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		}
	}
}
