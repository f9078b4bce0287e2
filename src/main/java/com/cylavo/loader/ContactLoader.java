/*
 * Loads the contact list as a ContactsResonse on a background thread, using an access token passed
 * in by the caller instead of one read from preferences. It sends a GET to the API base URL plus
 * "/contacts" and parses the body with one Gson instance kept per loader. The result is cached in
 * mData so it can be delivered again on restart.
 */
package com.cylavo.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.ContactsResonse;
import com.cylavo.network.HttpRequest;

public class ContactLoader extends AsyncTaskLoader<ContactsResonse> {
	public ContactLoader(final Context context,final String accessToken) {
		super(context);
		if (gson == null)
			gson = new Gson();
		this.accessToken=accessToken;
	}

	private Gson gson;
	ContactsResonse mData;
	private String accessToken;
	
	@Override
	public ContactsResonse loadInBackground() {
			try { 
				String responseText =
				HttpRequest.get(PropertiesConfig.getApiUrl()+"/contacts").header("access_token", accessToken)
							.body();
				return gson.fromJson(responseText, new TypeToken<ContactsResonse>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	}

	@Override
	public void deliverResult(ContactsResonse data) {
		if (isReset() && data != null) {
			onReleaseResources(data);
		}
		ContactsResonse oldData = mData;
		mData = data;
		if (isStarted())
			super.deliverResult(data);
		if (oldData != null)
			onReleaseResources(oldData);
	}

	@Override
	protected void onStartLoading() {
		if (mData != null)
			deliverResult(mData);
		if (takeContentChanged() || mData == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(ContactsResonse data) {
		super.onCanceled(data);
		onReleaseResources(data);
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mData != null) {
			onReleaseResources(mData);
			mData = null;
		}
	}

	protected void onReleaseResources(ContactsResonse result) {
	}
}
