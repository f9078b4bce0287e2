/*
 * Runs the version check on a worker thread and hands the outcome back through the caller's
 * Handler. updateInfo starts the thread, which calls check and then posts to the handler's thread,
 * where either the completion message is sent or offer shows the update dialog. check turns every
 * failure into null, and the caller treats null the same as a skipped update, so start-up always
 * goes on.
 */
package com.bralanor.mqtt.home.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.bralanor.ApiWebServiceClientImpl;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.Version;
import com.cylavo.dto.v2.VersionDTO;
import com.google.gson.Gson;

/**
 * The version check at start-up: asks the server whether a newer app exists, offers it, then tells the caller's
 * handler to go on (what 5) or to quit after opening the download (what -1).
 */
public class UpdateService {

	/**
	 * Message codes the caller's handler has to recognise; their values are part of the contract
	 * with that handler.
	 */
	private static final int ID_ALL_COMPLETED = 5;
	private static final int ID_QUIT = -1;

	private final Activity activity;
	private final Handler handler;
	private final ApiWebServiceClientImpl client;

	public UpdateService(Activity activity, Handler handler, ApiWebServiceClientImpl client) {
		this.activity = activity;
		this.handler = handler;
		this.client = client;
	}

	public void updateInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The client call and the JSON parsing run here, off the handler's thread.
				final Version version = check();
				// The outcome is posted back so the dialog is built on the handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed check (null), a return code of "0" and a closing activity all
						// skip the dialog. isFinishing is read after the check because the
						// activity may have closed meanwhile.
						if (version == null || "0".equals(version.getReturnCode()) || activity.isFinishing()) {
							handler.sendEmptyMessage(ID_ALL_COMPLETED);
						} else {
							offer(version);
						}
					}
				});
			}
		}).start();
	}

	private Version check() {
		try {
			// The installed package's version code and name are sent so the server can compare
			// them.
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			String appName = PropertiesConfig.isFamily() ? "eye-home" : "eye-teacher";
			String body = client.checkVersion("ANDROID", appName, String.valueOf(info.versionCode), info.versionName);
			// A null or empty body, unparsable JSON (Gson throws a RuntimeException subtype) or
			// metadata not marked successful all end in null.
			if (body != null && body.length() > 0) {
				VersionDTO dto = new Gson().fromJson(body, VersionDTO.class);
				if (dto != null && dto.get_metadata() != null && dto.get_metadata().isSucessful()) {
					return dto.getData();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (RuntimeException e) {
		}
		return null;
	}

	private void offer(final Version version) {
		// The dialog is not cancelable, so back cannot close it; the user leaves it only through a
		// button, and each button sends one message.
		new AlertDialog.Builder(activity).setTitle("发现新版本 V" + version.getVersionName())
				.setMessage(version.getVersionUpdateNews()).setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getVersionUpdateUrl())));
						// Quit is sent right after the viewer for the download URL is started,
						// leaving the caller to close the app.
						handler.sendEmptyMessage(ID_QUIT);
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(ID_ALL_COMPLETED);
					}
				}).show();
	}
}
