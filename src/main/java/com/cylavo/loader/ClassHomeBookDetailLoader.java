package com.cylavo.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v3.HomeBookDetailResponseEntity;
import com.cylavo.network.CylaVoRestClient;
import com.cylavo.network.LogUtils;
import com.cylavo.network.PrefUtils;
import com.cylavo.network.sync.log.LogUtil;

public class ClassHomeBookDetailLoader extends AsyncTaskLoader<HomeBookDetailResponseEntity> {

	private static final String TAG = LogUtils.makeLogTag(NewMessageLoader.class);

	Context mContext;

	HomeBookDetailResponseEntity mData;

	String mLastId = "";

	String mPageSize = "";

	String mHomeBookId = "";

	public ClassHomeBookDetailLoader(Context context) {
		super(context);
		this.mContext = context;
	}

	public ClassHomeBookDetailLoader(Context context, String homebookid) {
		super(context);
		this.mContext = context;
		mHomeBookId = homebookid;
	}

	public ClassHomeBookDetailLoader(Context context, String lastid,
			String size, String homebookid) {
		super(context);
		this.mContext = context;
		this.mLastId = lastid;
		this.mPageSize = size;
		mHomeBookId = homebookid;
	}

	@Override
	public HomeBookDetailResponseEntity loadInBackground() {
		HomeBookDetailResponseEntity homeBookList = null;
		String json ="";
		try {
			String url = "/homebooks/{id}".replace("{id}", mHomeBookId);
			if (mLastId.length() > 0 && mPageSize.length() > 0) {

				String getparam = "last={last}&size={size}".replace("{last}",
						String.valueOf(mLastId)).replace("{size}",
						String.valueOf(mPageSize));
				url = url + "?" + getparam;
			}

			json = CylaVoRestClient.get(url,
					PrefUtils.getAccessToken(mContext));
			homeBookList = new Gson().fromJson(json,
					new TypeToken<HomeBookDetailResponseEntity>() {
					}.getType());
			if (homeBookList == null) {
				throw new Exception("More recommends list was null.");
			}
		} catch (Exception e) {
			//上传日志
			LogUtil.upLoadLogE(mContext, json, e.getStackTrace(), e
					.getClass().getSimpleName().toString(), getClass().getSimpleName(),
					"loadInBackground");
		}
		return homeBookList;
	}

	@Override
	public void deliverResult(HomeBookDetailResponseEntity data) {

		if (isReset()) {
			// An async query came in while the loader is stopped
			if (data != null) {
				onReleaseResources(data);
			}
		}
		HomeBookDetailResponseEntity oldData = mData;
		mData = data;

		if (isStarted()) {
			// If the Loader is in a started state, deliver the results to the
			// client. The superclass method does this for us.
			super.deliverResult(data);
		}

		// Invalidate the old data as we don't need it any more.
		if (oldData != null) {
			onReleaseResources(oldData);
		}
	}

	@Override
	protected void onStartLoading() {

		if (mData != null) {
			// Deliver any previously loaded data immediately.
			deliverResult(mData);
		}

		if (takeContentChanged() || mData == null) {
			// Force a new load if the content changed or nothing is loaded yet.
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {

		// The Loader is in a stopped state, so we should attempt to cancel the
		// current
		// load (if there is one).
		cancelLoad();
	}

	@Override
	public void onCanceled(HomeBookDetailResponseEntity data) {
		super.onCanceled(data);

		// At this point we can release the resources associated with 'data'
		// if needed.
		onReleaseResources(data);
	}

	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'data'
		// if needed.
		if (mData != null) {
			onReleaseResources(mData);
			mData = null;
		}
	}

	protected void onReleaseResources(HomeBookDetailResponseEntity data) {

	}

}
