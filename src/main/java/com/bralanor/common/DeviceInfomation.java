/*
 * Gives two device identifiers: the system ANDROID_ID setting, read fresh on every call, and a
 * random UUID made once per install. The UUID is written to the INSTALLATION file in the app's
 * files directory, then read back and cached in a static field, so later calls in the same process
 * skip the disk. Both methods are synchronized, so two threads cannot both create the file.
 */
package com.bralanor.common;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceInfomation {

	private static String installationId = null;
	private static final String installationFileName = "INSTALLATION";
	
	public static synchronized String deviceId(Context context) {
	    //gets android ID
	    final String androidId = Settings.Secure.getString(context.getContentResolver(), 
	                                                  Settings.Secure.ANDROID_ID);

	    final String deviceId = androidId;
	    return (deviceId);
	}
	
	public static synchronized String id(Context ctx){
		if (installationId == null) {
			File InstallationFile = new File(ctx.getFilesDir(),
					installationFileName);

			try {
				if (!InstallationFile.exists())
					writeInstallationFile(InstallationFile);
				installationId = readInstallationFile(InstallationFile);
			} catch (Exception e) {
				// Any I/O failure becomes an unchecked RuntimeException and leaves installationId
				// null, so the next call tries again.
				throw new RuntimeException(e);
			}
		}
		return installationId;
	}

	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		try {
			byte[] bytes = new byte[(int) f.length()];

			f.readFully(bytes);
			return new String(bytes);
		} finally {
			f.close();
		}
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = "";

		UUID uuid = UUID.randomUUID();
		id = uuid.toString();
		try {
			out.write(id.getBytes());
		} finally {
			out.close();
		}
	}
	
}
