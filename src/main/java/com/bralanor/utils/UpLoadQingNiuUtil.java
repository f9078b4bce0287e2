/*
 * Caches an upload token per media type in private shared preferences and refetches the tokens
 * through the API client on background tasks. A counter guarded by the callback list's lock tracks
 * running fetches. When it drops to zero, after success or failure, the waiting callbacks fire
 * once and are cleared. uploadMedia builds a per-upload file key and hands the file and the cached
 * token to SyncHelper.
 */
package com.bralanor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import com.bralanor.ApiWebServiceClientImpl;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.cylavo.DataListener;
import com.cylavo.dto.v2.MediaEntity;
import com.cylavo.network.sync.SyncHelper;
import com.cylavo.network.sync.log.LogUtil;
import com.cylavo.util.CameraUtil;

import java.io.File;
import java.util.ArrayList;

import roboguice.util.RoboAsyncTask;

public class UpLoadQingNiuUtil {
	/**
	 * The image, video and audio names also serve as the preference keys for their tokens.
	 */
	public static final String IMAGE = "image";
	public static final String VIDEO = "video";
	public static final String AUDIO = "audio";
	public static final String TEXT = "text";
	private static Context context;
	private ArrayList<GetTokenCallBack> tokenCallBacks = new ArrayList<UpLoadQingNiuUtil.GetTokenCallBack>();
	/** Token fetches still running; the callbacks wait for the last, so each type's token is saved first. */
	private int fetching;

	private static ApiWebServiceClientImpl apiClient;

	private static UpLoadQingNiuUtil instance;

	private UpLoadQingNiuUtil() {

	}

	public static UpLoadQingNiuUtil getInstance(Context context) {
		// Each call stores the application context, so no activity is held; the instance and the
		// client are made once.
		UpLoadQingNiuUtil.context = context.getApplicationContext();
		if (apiClient == null) {
			apiClient = new ApiWebServiceClientImpl();
		}
		if (instance == null) {
			instance = new UpLoadQingNiuUtil();
		}
		return instance;
	}

	/**
	 * 获取存储在本地的token，如果没有有效token，返回空token；由上层空token处理
	 * 
	 * @param mediaType
	 *            image video audio
	 * @return token
	 */
	public String getQingNiuToken(String mediaType) {
		// "photo" shares the image token; a missing key gives "", the same value cleanToken
		// stores.
		String temptype = mediaType;
		if ("photo".equals(mediaType)) {
			temptype = IMAGE;
		}
		String token = readCachedToken(temptype);
		if (token == null) {
			token = emptyToken();
		}
		return token;
	}

	private String readCachedToken(String mediaType) {
		SharedPreferences sp = context
				.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
		String token = sp.getString(mediaType, null);
		return token;
	}

	/**
	 * 本地清除token，然后联网重新获取
	 */
	public void cleanToken() {

		SharedPreferences sp = context
				.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Blank values, not removals, so getTokenForNet(true) sees every type as empty and
		// refetches all three.
		edit.putString(IMAGE, "");
		edit.putString(VIDEO, "");
		edit.putString(AUDIO, "");
		edit.commit();

		getTokenForNet(true);
	}

	public void addTokenCallBack(GetTokenCallBack callback) {
		synchronized (tokenCallBacks) {
			tokenCallBacks.add(callback);
		}
		// Passing false starts fetches for all three types even if tokens are cached, giving the
		// new callback a count to wait on.
		getTokenForNet(false);
	}

	private String emptyToken() {
		return "";
	}

	private boolean saveToken(String type, String token) {
		SharedPreferences sp = context
				.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
		Editor edit = sp.edit();

		edit.putString(type, token);

		boolean flag = edit.commit();

		return flag;

	}

	/**
	 * 联网获取
	 */
	public void getTokenForNet(boolean isRefresh) {
		refreshToken(IMAGE, isRefresh);
		refreshToken(VIDEO, isRefresh);
		refreshToken(AUDIO, isRefresh);
	}

	/**
	 * 联网获取本地为空的token
	 */
	public void getTokenForNet() {
		refreshToken(IMAGE, true);
		refreshToken(VIDEO, true);
		refreshToken(AUDIO, true);
	}

	private void refreshToken(final String key, boolean isRefresh) {

		// With isRefresh false every type is fetched; with true, only types whose cached token is
		// missing or blank.
		if (!isRefresh || TextUtils.isEmpty(readCachedToken(key))) {
			synchronized (tokenCallBacks) {
				fetching++;
			}
			new RoboAsyncTask<Boolean>(context) {
				// Set once this fetch has decremented the counter, so onException does not
				// decrement it a second time.
				private boolean counted;

				@Override
				public Boolean call() throws Exception {
					return fetchToken();

				}

				public Boolean fetchToken() throws Exception {
					String qiniuToken = apiClient.getQiniuToken(key);
					boolean state = false;
					// An empty token is not saved, so a cached token survives a blank response.
					if (!TextUtils.isEmpty(qiniuToken)) {
						state = saveToken(key, qiniuToken);
					}

					synchronized (tokenCallBacks) {
						counted = true;
						// The fetch that brings the count to zero passes its own token, of
						// whichever type, to every waiting callback, then clears the list.
						if (--fetching == 0 && tokenCallBacks.size() > 0) {
							for (GetTokenCallBack callBack : tokenCallBacks) {
								callBack.onFinish(qiniuToken);
							}
							tokenCallBacks.clear();
						}
					}

					return state;
				}

				@Override
				protected void onSuccess(Boolean result) throws Exception {
					onResult(result);
				}

				@Override
				protected void onException(Exception e) throws RuntimeException {
					LogUtil.upLoadLogE(UpLoadQingNiuUtil.context, "AIP NAME initialUploadToken", e.getStackTrace(), e
							.getClass().getSimpleName().toString(), getClass().getSimpleName(),
							"initialUploadToken");
					synchronized (tokenCallBacks) {
						// Decrements only when the failure came before the counter step; if this
						// was the last fetch, waiting callbacks get an empty token.
						if (!counted && --fetching == 0) {
							for (GetTokenCallBack callBack : tokenCallBacks) {
								callBack.onFinish(emptyToken());
							}
							tokenCallBacks.clear();
						}
					}
				}

				public void onResult(Boolean result) {}

			}.execute();
		}
	}

	public static boolean isAvaiableSpace(int sizeMb) {

		return CameraUtil.isAvaiableSpace(sizeMb);

	}

	public static void deleteFile(File file) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& file.exists()) {
			// 如果该文件是文件夹形式，那么先删除文件夹内的子文件
			if (file.isFile()) {
				// 删除文件
				file.delete();
			} else if (file.isDirectory()) {
				// Children go first because File.delete fails on a directory that is not empty.
				File[] childs = file.listFiles();
				for (int i = 0; i < childs.length; i++) {
					// 分别调用遍历
					deleteFile(childs[i]);
				}
			}
			file.delete();// 再删除该文件夹
		}
	}

	public static void uploadMedia(Activity activity, MediaEntity entity, DataListener listener) {
		File file = new File(entity.getLocalUrl());
		Uri uri = Uri.fromFile(file);
		int dotIndex = file.getName().lastIndexOf(".");
		// Keeps the dot: "clip.mp4" gives ".mp4", and a name without a dot gives "".
		String postfix = dotIndex >= 0 ? file.getName().substring(dotIndex) : "";
		HashFunction hf = Hashing.md5();
		String android_id = Secure.getString(activity.getContentResolver(),
				Secure.ANDROID_ID);
		// An MD5 hex string over time, path, name and device id, plus the extension, gives a
		// per-upload key.
		String clientMD5 = hf.hashUnencodedChars(
				String.valueOf(System.currentTimeMillis()) + uri.getPath().toString()
						+ file.getName() + android_id).toString()
				+ postfix;
		SyncHelper helper = new SyncHelper(activity.getApplicationContext());
		// Locked before the upload starts; the token comes from the cache and may be empty if none
		// has been fetched.
		entity.setLock(true);
		helper.performSyncFileUpload(entity.getLocalUrl(), entity.getQiniuMediaType(), clientMD5,
				getInstance(activity).getQingNiuToken(entity.getQiniuMediaType()), listener);

	}

	public static interface GetTokenCallBack {
		public void onFinish(String token);
	}

}
