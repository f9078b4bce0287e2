/*
 * Queries an external POI service for places matching a fixed keyword inside a small box around a
 * location, and returns the parsed LocShoolSResponse. The constructor casts the Context to
 * Activity, so callers must pass an Activity. onPreExecute shows a progress dialog on it, and
 * cancel, onException and onSuccess each dismiss it before notifying the callback. cancel also
 * reports through the callback's cancel method.
 */
package com.cylavo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v3.LocShoolSResponse;
import com.cylavo.network.HttpRequest;

import roboguice.util.RoboAsyncTask;

public class GetLocShoolsAsyncTast extends RoboAsyncTask<LocShoolSResponse> {
	private  double[] loc ; 
	private Activity activity;
	ProgressDialog dialog;
	AsyncTaskCallBack mAsyncTaskCallBack;

	public GetLocShoolsAsyncTast(Context context, double[] loc,AsyncTaskCallBack mAsyncTaskCallBack) {
		super(context.getApplicationContext());
		this.loc = loc;
		this.mAsyncTaskCallBack = mAsyncTaskCallBack;
		this.activity  =(Activity)context;

	} 

	@Override
	public LocShoolSResponse call() throws Exception {
		if (getContext() == null) {
			throw new Exception("");
		}
		Rrhdata rrhdata = new Rrhdata();
		rrhdata.setGeoobj(loc);
		
		// Gson turns the Rrhdata fields query_type, keywords and geoobj into a JSON object, which
		// is appended to the URL as the srhdata parameter.
		String url = "http://www.amap.com/service/poiInfo?srhdata=" + new Gson().toJson(rrhdata);
		String json = HttpRequest.get(url).body();
		if (json == null) {
			throw new Exception("获取幼儿园列表失败");
		}
		Gson gson = new Gson();
		LocShoolSResponse mHomeResponse =gson.fromJson(json,
				new TypeToken<LocShoolSResponse>() {
				}.getType());
		// Any response with a non-null data object is returned as success; only a null data object
		// produces an error.
		if(mHomeResponse.getData() != null){
			return mHomeResponse;
		}else if(mHomeResponse.getData() != null && mHomeResponse.getData().getPoi_list()!= null &&  mHomeResponse.getData().getPoi_list().size() != 0){
			throw new Exception("获取幼儿园列表失败");
		}else{
			throw new Exception("您所在的地区无幼儿园");
		}
	}

	@Override
	protected void onPreExecute() throws Exception {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setTitle("提示");
		dialog.setMessage("正在获取幼儿园列表");
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.show();
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// dialog is null if cancel runs before onPreExecute, hence the check.
		if(dialog != null){
			dialog.dismiss();
		}
		if(mAsyncTaskCallBack != null){
			mAsyncTaskCallBack.cancel(this.getClass().getSimpleName()); 
		}
		return super.cancel(mayInterruptIfRunning);
	}
	@Override
	protected void onException(Exception e) throws RuntimeException {
		if(dialog != null){
			dialog.dismiss();
		}
		if(mAsyncTaskCallBack != null){
			mAsyncTaskCallBack.onException(this.getClass().getSimpleName(),e.getMessage()); 
		}
	}
	@Override
	protected void onSuccess(LocShoolSResponse mHomeResponse) throws Exception {
		if(dialog != null){
			dialog.dismiss();
		}
		super.onSuccess(mHomeResponse);
		if(mAsyncTaskCallBack != null){
			mAsyncTaskCallBack.onSuccess(this.getClass().getSimpleName(),mHomeResponse);
		}
	}
	/**
	 * Request parameters for the POI query; Gson uses the field names as the JSON keys.
	 */
	public class Rrhdata{

		private String query_type = "SPQ";
		private String keywords = "{%e5%b9%bc%e5%84%bf%e5%9b%ad}";
		private String geoobj = "{1}|{2}|{3}|{4}";



		public Rrhdata(){

		}

		// bounding box of +/-0.1 degrees around the location
		public void setGeoobj(double[] loc) {
			// Reads loc[0] and loc[1] and writes the box as
			// loc[1]+0.1|loc[0]+0.1|loc[1]-0.1|loc[0]-0.1, so loc {30.5, 120.5} gives about
			// 120.6|30.6|120.4|30.4. It works only once, since the placeholders are gone after the
			// first call.
			this.geoobj = this.geoobj.replace("{1}", String.valueOf(loc[1] + 0.1)).replace("{2}", String.valueOf(loc[0] + 0.1)).replace("{3}", String.valueOf(loc[1] - 0.1)).replace("{4}", String.valueOf(loc[0] - 0.1));
		}

		public String getQuery_type() {
			return query_type;
		}

		public void setQuery_type(String query_type) {
			this.query_type = query_type;
		}

		public String getKeywords() {
			return keywords;
		}

		public void setKeywords(String keywords) {
			this.keywords = keywords;
		}

		public String getGeoobj() {
			return geoobj;
		}

		/**
		 * Replacing the template here removes the placeholders that the double[] overload fills
		 * in.
		 */
		public void setGeoobj(String geoobj) {
			this.geoobj = geoobj;
		}
	}
}
