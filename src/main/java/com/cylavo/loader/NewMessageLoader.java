package com.cylavo.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cylavo.dto.v3.NewMessageResponseEntity;
import com.cylavo.network.LogUtils;
import com.cylavo.network.PrefUtils;
import com.cylavo.network.V3Api;
import com.google.gson.Gson;

/**
 * Loads the signed-in user's new messages.
 */
public class NewMessageLoader extends AsyncTaskLoader<NewMessageResponseEntity> {

	private static final String TAG = LogUtils.makeLogTag(NewMessageLoader.class);

	private NewMessageResponseEntity mData;

	public NewMessageLoader(Context context) {
		super(context);
	}

	@Override
	public NewMessageResponseEntity loadInBackground() {
		try {
			String json = V3Api.getNewMessages(PrefUtils.getAccessToken(getContext()));
			return new Gson().fromJson(json, NewMessageResponseEntity.class);
		} catch (RuntimeException e) {
			LogUtils.LOGE(TAG, "cannot load new messages: " + e);
			return null;
		}
	}

	@Override
	public void deliverResult(NewMessageResponseEntity data) {
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		}
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mData = null;
	}
}
