/*
 * Shows a list of places fetched for the coordinates passed in the "loc" argument. onCreate reads
 * the coordinates, and onActivityCreated wires the AutoListView to an adapter over the shared list
 * field before starting the request. GetLocShoolsAsyncTast reports back through onSuccess, which
 * replaces the list contents and notifies the adapter. The list must exist before the adapter is
 * attached, because every adapter method reads it directly.
 */
package com.bralanor.home.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.costum.android.widget.AutoListView;
import com.bralanor.home.R;
import com.bralanor.utils.DensityUtil;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ToastShow;
import com.cylavo.asynctask.AsyncTaskCallBack;
import com.cylavo.asynctask.GetLocShoolsAsyncTast;
import com.cylavo.dto.v3.LocShoolData;
import com.cylavo.dto.v3.LocShoolList;
import com.cylavo.dto.v3.LocShoolSResponse;
import com.cylavo.pay.util.ToastViewUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentShoolsList extends Fragment implements AsyncTaskCallBack {
	/**
	 * Coordinates from the arguments. This is null when there are no arguments or no "loc" key,
	 * and loadData then shows a toast instead of starting a request.
	 */
	private double[] loc;
	private AutoListView view;
	private LocShoolAdpter adpter;
	/**
	 * Backing data for the adapter. It is only changed in place with clear and addAll, so the
	 * adapter keeps pointing at the same object.
	 */
	private List<LocShoolList> list;
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        if (getArguments() != null) {
	        	loc= getArguments().getDoubleArray("loc");
	        }
	  }
	  @Override
	    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.list_main, container, false);
	        return view;
	    }

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view=(AutoListView)getView().findViewById(R.id.medicine_list);
		view.setDivider(getActivity().getResources().getDrawable(R.drawable.list_divider));
		list=new ArrayList<LocShoolList>();
		adpter=new LocShoolAdpter();
		view.setAdapter(adpter);
		// Paging is off. The refresh listener ends the refresh at once without fetching again, so
		// pull-to-refresh never reloads data.
		view.setLoadEnable(false);
		view.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
	                view.onRefreshComplete();  
			}
		});
		loadData();
	}
	/**
	 * The most recent request. loadData asks it to stop before starting a new one.
	 */
	GetLocShoolsAsyncTast tast;
	private void loadData() {
		if(tast!=null){
			tast.cancel(true);
		}
		if(loc!=null){
			 tast=new GetLocShoolsAsyncTast(getActivity(), loc, this);
			 tast.execute();
		}else {
			ToastShow.show(getActivity(), "获取地理位置失败");
		}
		
	}
	@Override
	public void onSuccess(String tag, Object resultObj) {
		// Results of another type are ignored, as are results that arrive after the fragment has
		// lost its activity, since the views and context can no longer be used.
		if (resultObj == null || !(resultObj instanceof LocShoolSResponse)||getActivity()==null) {
			return;
		}
		LocShoolSResponse result = (LocShoolSResponse) resultObj;
		LocShoolData data = result.getData();
		ToastViewUtil.toastView(getActivity(), result);
		if(data!=null){
			// A missing or empty poi_list leaves the previous rows on screen and does not end the
			// load or refresh state.
			if(data.getPoi_list()!=null&&data.getPoi_list().size()>0){
				list.clear();
				list.addAll(data.getPoi_list());
				adpter.notifyDataSetChanged();
				view.onLoadComplete();
				view.onRefreshComplete();
			}
		}
		
	}

	@Override
	public void onException(String tag, String exception) {
		
	}
	@Override
	public void cancel(String tag) {
		
	}
	 /**
	  * Reads the outer list field directly. The item id is just the position.
	  */
	 public class  LocShoolAdpter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is built anew and convertView is not reused. A row is 70dp tall with 10dp
			// left padding and holds a 50×50dp image from getPic_info, shown with image_default_2
			// as the placeholder, followed by the name text.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DensityUtil.dip2px(getActivity(), 70));
			LinearLayout lin = new LinearLayout(getActivity());
			lin.setPadding(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
			lin.setLayoutParams(layoutParams);
			lin.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 50),
					DensityUtil.dip2px(getActivity(), 50));
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(imageParams);
			ImageLoaderUtil.load(getActivity(), list.get(position).getPic_info(), R.drawable.image_default_2, image);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 50),
					DensityUtil.dip2px(getActivity(), 50));
			TextView textView=new TextView(getActivity());
			textView.setLayoutParams(layoutParams);
			textView.setText(list.get(position).getName());
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
			lin.addView(image);
			lin.addView(textView);
			return lin;
		}
		 
		 
	 }
	 
	 
}
