/*
 * Loads images into ImageViews from three tiers: an in-memory map of decoded drawables keyed by
 * the URL's last path segment, a file of that same name in a directory on external storage, and an
 * HTTP download into that file. bind and bindFunctionIcons answer at once from memory or disk when
 * they can. Otherwise they start an ImageLoadTask that tries disk, then the network, off the
 * calling thread. bind tags the target view with the expected file name, so a finished task only
 * touches a view still waiting for that image.
 */
package com.bralanor.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bralanor.home.R;
import com.google.inject.Inject;
import com.cylavo.network.HttpRequest;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import roboguice.util.RoboAsyncTask;

/**
 * Avatar image loader with memory and file caching
 */
public class MainImagesLoader
{
	private static final String TAG = "BackgroundLoader";

	private static final float ZERO = 0.0f;

	private final Map<Object, BitmapDrawable> bitmapCache;

	private final Context context;

	private final Drawable loadingDrawable;

	private final File cacheDir;

	private final BitmapFactory.Options decodeOptions;
	
	private int screenWidth;
	private int screenHeight;

	/**
	 * Create avatar image loader
	 *
	 * @param context
	 */
	@Inject
	public MainImagesLoader(final Context context)
	{
		// Holds at most CACHE_SIZE (20) drawables: once a put makes the size 21, removeEldestEntry
		// drops the first-inserted entry. The map is insertion-ordered, not access-ordered, so a
		// get does not protect an entry from eviction.
		this.bitmapCache = new LinkedHashMap<Object, BitmapDrawable>(CACHE_SIZE, 1.0f) {
			protected boolean removeEldestEntry(Map.Entry<Object, BitmapDrawable> eldest) {
				return size() > CACHE_SIZE;
			}

			private static final long serialVersionUID = -4191624209581976720L;
		};
		this.context = context;

		loadingDrawable = context.getResources().getDrawable(
				R.drawable.square_icon_loading);

		cacheDir = new File(Environment.getExternalStorageDirectory(),
				"dd/files.example");
		if (!cacheDir.isDirectory())
			cacheDir.mkdirs();
		
		float density = context.getResources().getDisplayMetrics().density;
		
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight =  context.getResources().getDisplayMetrics().heightPixels;

		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inDither = false;
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * Get bitmap avatar from cache
	 *
	 * @param url
	 * @return drawable
	 */
	protected BitmapDrawable getImage(String url) {
		// Reads only the disk cache, never the network. A zero-length file counts as absent, and a
		// file that fails to decode is deleted so that a later fetchAvatar can download it again.
		BitmapDrawable rtn = null;
		String[] pathes = url.split("/");String img =  pathes[pathes.length - 1];
		final File image = new File(cacheDir, img);
		if (image.exists() && image.length() != 0) {
			Bitmap bitmap = decode(image);
			if (bitmap != null)
				rtn = new BitmapDrawable(context.getResources(), bitmap);
			else
				image.delete();
		}
		return rtn;
	}

	/**
	 * Decode file into bitmap
	 *
	 * @param file
	 * @return bitmap
	 */
	protected Bitmap decode(final File file) {
		return ImageUtils.getBitmap(file.getAbsolutePath(), screenWidth, screenHeight);
	}

	/**
	 * Fetch image from remote host
	 *
	 * @param url
	 * @return drawable
	 */
	protected BitmapDrawable fetchAvatar(final String url) {
		// Downloads only when no file of that name exists yet; a non-OK response writes nothing
		// and the method returns null. An existing zero-length file is neither downloaded again
		// nor decoded, so it also yields null.
		BitmapDrawable rtn = null;
		String[] pathes = url.split("/");String img =  pathes[pathes.length - 1];
		final File file = new File(cacheDir, img);
		if (!file.exists()) {
			HttpRequest request = HttpRequest.get(url);
			if (request.ok())
				request.receive(file);
		}

		if (file.exists() && file.length() != 0) {
			Bitmap bitmap = decode(file);
			if (bitmap == null) {
				file.delete();
			} else {
				rtn = new BitmapDrawable(context.getResources(), bitmap);
			}
		}
		return rtn;
	}

	private MainImagesLoader setImage(Drawable d, View v) {
        return setImageWithTag(d, v, null);
    }
	
	/**
	 * The tag under R.id.iv_avatar records which image a pending task may still deliver. setImage
	 * passes null, so any direct assignment through it makes an older task's result no longer
	 * match this view.
	 */
	private MainImagesLoader setImageWithTag(final Drawable d, final View v, Object tag) {
        ((ImageView) v).setImageDrawable(d);
        v.setTag(R.id.iv_avatar, tag);
        return this;
    }
	
	/**
	 * Register view with image that needs to be loaded
	 *
	 * @param view
	 * @param url
	 * @return
	 */
	public MainImagesLoader bind(final View view, final String url, final View loading) {
        // A null or empty URL shows the placeholder drawable and hides the loading view without
        // starting any load.
        if (url == null)
        {
        	loading.setVisibility(View.GONE);
            return setImage(loadingDrawable, view);
        }
        else if (url.length() == 0)
        {
        	loading.setVisibility(View.GONE);
            return setImage(loadingDrawable, view);
        }
        else if(TextUtils.isEmpty(url))
        {
        	loading.setVisibility(View.GONE);
            return setImage(loadingDrawable, view);
        }
        
        String[] imgs = url.split("/");final String img =  imgs[imgs.length - 1];
        
        // A memory hit is shown at once, and setImage clears the view's tag, so a task started
        // earlier for this view will not overwrite it.
        BitmapDrawable drawable = bitmapCache.get(img);
        if (drawable != null)
        {
        	ImageView imageView = (ImageView) view;
        	
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		imageView.setVisibility(View.VISIBLE);
    		loading.setVisibility(View.GONE);
    		return setImage(drawable, view);
        }

        final File file = new File(cacheDir, img);
		// A disk hit is decoded on the calling thread and shown without entering the memory cache;
		// only drawables delivered by a task are put there. A file that exists but will not decode
		// falls through to the task, whose getImage deletes it and downloads it again.
		if (file.exists())
		{
        	Bitmap bitmap = decode(file);
            if (bitmap != null) {  
            	Drawable d = new BitmapDrawable(context.getResources(), bitmap);
            	setImage(d, view);
            	ImageView imageView = (ImageView) view;
            	
    			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        		imageView.setVisibility(View.VISIBLE);
        		loading.setVisibility(View.GONE);
        		return this;
            }
		}
        
        // The placeholder and the tag are set before the task starts, because applyDrawable and
        // onException compare against this tag.
        setImageWithTag(loadingDrawable, view, img);
        
        new ImageLoadTask(context) {

            @Override
            protected void onException(final Exception error)
                    throws RuntimeException {
                super.onException(error);
                // If the view has since been bound to another image, its loading view belongs to
                // that newer request and is left alone.
                if (img.equals(view.getTag(R.id.iv_avatar)))
                    loading.setVisibility(View.GONE);
            }

        	// Runs through call on the executor thread: disk cache first, then download. Either
        	// step may return null, which reaches onSuccess as an ordinary result.
        	public BitmapDrawable load() throws Exception {
        		BitmapDrawable rtn = getImage(url);
                if (rtn == null)
                    rtn = fetchAvatar(url);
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
            	// Drops the result when the view's tag no longer equals this file name, e.g. a
            	// list row reused for another URL or already filled from the memory cache.
            	if (!img.equals(view.getTag(R.id.iv_avatar)))
            		return;
            	loading.setVisibility(View.GONE);
                // A null drawable only hides the loading view and leaves the placeholder. A
                // non-null one is cached in memory before it is shown, so the next bind for the
                // same name is served at once.
                if (drawable != null) {
                    bitmapCache.put(img, drawable);
                    setImage(drawable, view);
                    ImageView imageView = (ImageView) view;
        			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            		imageView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
        return this;
    }
	
	/**
	 * Register view with image that needs to be loaded
	 *
	 * @param view
	 * @param url
	 * @param loading
	 * @return
	 */
	public MainImagesLoader bindFunctionIcons(final View view, final String url, final View loading) {
        // Same lookup order as bind, but the view is neither given the placeholder nor tagged
        // before the task starts, and applyDrawable checks no tag, so every finished task writes
        // to its view and hides its loading view.
        if (url == null)
        {
        	loading.setVisibility(View.GONE);
            return setImage(loadingDrawable, view);
        }
        else if (url.length() == 0)
        {
        	loading.setVisibility(View.GONE);
            return setImage(loadingDrawable, view);
        }
        else if(TextUtils.isEmpty(url))
        {
        	loading.setVisibility(View.GONE);
            return setImage(loadingDrawable, view);
        }
        
        String[] imgs = url.split("/");final String img =  imgs[imgs.length - 1];
        
        BitmapDrawable drawable = bitmapCache.get(img);
        if (drawable != null)
        {
        	ImageView imageView = (ImageView) view;
        	
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		imageView.setVisibility(View.VISIBLE);
    		loading.setVisibility(View.GONE);
    		return setImage(drawable, view);
        }

        final File file = new File(cacheDir, img);
		if (file.exists())
		{
        	Bitmap bitmap = decode(file);
            if (bitmap != null) {  
            	Drawable d = new BitmapDrawable(context.getResources(), bitmap);
            	setImage(d, view);
            	ImageView imageView = (ImageView) view;
            	
    			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        		imageView.setVisibility(View.VISIBLE);
        		loading.setVisibility(View.GONE);
        		return this;
            }
		}
        
        new ImageLoadTask(context) {

            @Override
            protected void onException(final Exception error)
                    throws RuntimeException {
                super.onException(error);
                loading.setVisibility(View.GONE);
            }

        	public BitmapDrawable load() throws Exception {
        		BitmapDrawable rtn = getImage(url);
                if (rtn == null)
                    rtn = fetchAvatar(url);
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
            	loading.setVisibility(View.GONE);
                if (drawable != null) {
                    bitmapCache.put(img, drawable);
                    setImage(drawable, view);
                    ImageView imageView = (ImageView) view;
        			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            		imageView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
        return this;
    }

	/**
	 * Same download-if-absent step as fetchAvatar, but it returns the cached File undecoded, or
	 * null when nothing is on disk or the file is empty.
	 */
	protected File fetchRemoteFile(final String url) {
		String[] pathes = url.split("/");String img =  pathes[pathes.length - 1];
		final File file = new File(cacheDir, img);
		if (!file.exists()) {
			HttpRequest request = HttpRequest.get(url);
			if(request.ok())
				request.receive(file);
		}

		if (file.exists() && file.length() != 0)
			return file;
		return null;
	}
	
	/**
	 * Cache size
	 */
	private static final int CACHE_SIZE = 20;
	
	abstract static class ImageLoadTask extends RoboAsyncTask<BitmapDrawable>
    {
        /**
         * Every ImageLoadTask shares this static one-thread executor, so loads from bind and
         * bindFunctionIcons run one at a time in the order they were submitted.
         */
        private static final Executor executor = Executors.newFixedThreadPool(1);

        private ImageLoadTask(final Context context)
        {
            super(context, executor);
        }

        protected void onException(final Exception error)
                throws RuntimeException
        {
            Log.d(TAG, "Background  load failed", error);
        }

    }
}
