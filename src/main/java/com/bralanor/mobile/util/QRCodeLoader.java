/*
 * Shows a QR code image as a view's background. A background task loads it from a file on external
 * storage or, when that file is absent, downloads it from the API's /me/qrcode endpoint with the
 * application's access token in a header. Nothing is kept in memory, so each bind decodes the file
 * again, and the file name comes from the id passed to bind.
 */
package com.bralanor.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.bralanor.home.EyeApplication;
import com.google.inject.Inject;
import com.cylavo.PropertiesConfig;
import com.cylavo.network.HttpRequest;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import roboguice.util.RoboAsyncTask;

public class QRCodeLoader
{
	private Context context;
	
	@Inject
	public QRCodeLoader(final Context context)
	{
		this.context = context;
	}
	
	public void bind(final View view, final String id)
	{
		// Integer.valueOf throws NumberFormatException for a non-numeric id here, before any task
		// starts. The download names its file with qrId.toString(), which drops leading zeros or a
		// plus sign, e.g. 007 gives 7-raw, while the disk lookup uses the id exactly as given.
		final Integer qrId = Integer.valueOf(id);
		final String url = PropertiesConfig.getApiUrl() + "/me/qrcode";
		
        new QrCodeLoadTask(context) {

        	public BitmapDrawable load() throws Exception {
        		BitmapDrawable rtn = getImage(id);
                if (rtn == null)
                    rtn = fetchAvatar(url, qrId.toString());
                return rtn;
            }

            @Override
            protected void onSuccess(BitmapDrawable object) throws Exception {
                applyDrawable(object);
            }
            
            public BitmapDrawable call() throws Exception {
                return load();
            }
            
            protected void applyDrawable(final BitmapDrawable drawable)
                    throws Exception {
                // A null result leaves the view's background unchanged.
                if (drawable != null)
                {
            		view.setBackgroundDrawable(drawable);
                }
            }
        }.execute();
	}
	
	/**
	 * Decodes at full size in ARGB_8888 with dithering off; a null return makes the callers delete
	 * the file.
	 */
	protected Bitmap decode(final File file) {
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inDither = false;
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
	}
	
	protected BitmapDrawable fetchAvatar(final String url, String id)
    {
		BitmapDrawable rtn = null;
		File cacheDir = new File(Environment.getExternalStorageDirectory(),
				"qrcode/files.example");
		if (!cacheDir.isDirectory())
			cacheDir.mkdirs();

        // The download happens only when this file is absent, and a non-OK response writes
        // nothing. Unlike getImage, this path creates the directory first.
        final File file = new File(cacheDir, id + "-raw");
        if (!file.exists())
        {
        	HttpRequest request = HttpRequest.get(PropertiesConfig.getApiUrl() + "/me/qrcode");
        	request.header("access_token", EyeApplication.getInstance().getAccessToken());
			if(request.ok())
				request.receive(file);
        }
        
        if (file.exists() && file.length() != 0)
        {
        	Bitmap bitmap = decode(file);
            if (bitmap == null){
                file.delete();
            }
            else{
                rtn = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return rtn;
    }
	
	protected BitmapDrawable getImage(final String id)
    {
		BitmapDrawable rtn = null;
		File cacheDir = new File(Environment.getExternalStorageDirectory(),
				"qrcode/files.example");
        // The directory is not created here; a missing directory just means the file is absent and
        // null is returned.
        final File file = new File(cacheDir, id + "-raw");

        if (file.exists() && file.length() != 0)
        {
        	Bitmap bitmap = decode(file);
            if (bitmap != null){
                rtn = new BitmapDrawable(context.getResources(), bitmap);
            }
            else{
                file.delete();
            }
        }
        return rtn;
    }
	
	abstract static class QrCodeLoadTask extends RoboAsyncTask<BitmapDrawable>
    {
        /**
         * This executor belongs to QrCodeLoadTask alone, so QR loads run one at a time but apart
         * from MainImagesLoader's queue.
         */
        private static final Executor executor = Executors.newFixedThreadPool(1);

        private QrCodeLoadTask(final Context context)
        {
            super(context, executor);
        }

        protected void onException(final Exception error)
                throws RuntimeException
        {
            Log.d("Setting", "Background  load failed", error);
        }

    }
}
