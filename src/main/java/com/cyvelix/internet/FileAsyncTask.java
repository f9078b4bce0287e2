/*
 * Downloads the resource at params[0] into a file named by params[1] under GlobalVariable.SAVE,
 * then hands a MessageStatus to the listener, with error status 0 on success and 1 on failure.
 */
package com.cyvelix.internet;

import android.content.Context;

import com.cyvelix.api.DataLoadListener;
import com.cyvelix.model.GlobalVariable;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * 文件下載AsyncTask 
 *
 */
public class FileAsyncTask extends AsyncTask<String, Integer, MessageStatus>{

	private DataLoadListener listener;
	private Context context;
	public FileAsyncTask(Context context, DataLoadListener listener) {
		this.listener = listener;
		this.context = context;
	}
	
	@Override
	protected MessageStatus doInBackground(String... params) {
		MessageStatus result = new MessageStatus();
		// No network, a target outside the save folder or a non-200 response each set status 1. An
		// exception leaves the status as the new MessageStatus holds it.
		if (Utils.isNetworkUable(context)) {
			try {
				File file = new File(GlobalVariable.SAVE + params[1]);
				// Rejects names that resolve outside the folder, such as one containing ../.
				if (!isInsideFolder(new File(GlobalVariable.SAVE), file)) {
					result.setErrorStatus(1);
					return result;
				}
				URL url = new URL(params[0]);
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				try {
				if (con.getResponseCode() == 200) {
					InputStream is = con.getInputStream();
					FileOutputStream fos = null;
					try {
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					// Truncates any existing file and copies the body in 1024-byte chunks.
					fos = new FileOutputStream(file);
					byte[] bs = new byte[1024];
					int temp = -1;
					while ((temp = is.read(bs)) != -1) {
						fos.write(bs, 0, temp);
					}
					fos.flush();
					fos.close();
					result.setErrorStatus(0);
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} finally {
							if (is != null) {
								is.close();
							}
						}
					}
				}else {
					result.setErrorStatus(1);
				}
				} finally {
					con.disconnect();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			result.setErrorStatus(1);
		}
		return result;
	}

	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/saveX from matching the base
		// /data/save.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	@Override
	protected void onPostExecute(MessageStatus result) {
		super.onPostExecute(result);
		// result is null when the task was cancelled after completing, so the listener is then
		// skipped.
		if (listener != null && result != null) {
			listener.onLoadData(result);
		}
	}
}
