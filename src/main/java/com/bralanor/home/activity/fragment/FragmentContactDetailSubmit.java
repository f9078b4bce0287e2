/*
 * Shows one course with its icon, name, star rating and list of Spans items, and returns the
 * edited course to the calling activity. In states 1 and 2 the rating can be changed, and tapping
 * a Spans item opens a comment screen for it with request code 106. A returned Spans item that is
 * not equal to any item in the list is recorded in updataDpans, and its comment is copied onto the
 * matching item by id. The submit menu item writes the rating and the list back into the course
 * and finishes with -1 when anything changed, otherwise 0.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.adapter.SpansAdapter;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.view.HomeBookRatingBar;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.dto.v3.Course;
import com.cylavo.dto.v3.Spans;

import java.util.ArrayList;
import java.util.List;

public class FragmentContactDetailSubmit extends RoboSherlockFragment {


    private String title;
    private Course course;
	private ListView view;
	private ImageView iv;
	private TextView name;
	private HomeBookRatingBar bar;
	/**
	 * Copy of the course's spans shown by the adapter; finish writes it back into the course.
	 */
	private List<Spans> spans = new ArrayList<Spans>();
	private SpansAdapter adapter;
	/**
	 * Spans items returned from the comment screen; a non-empty list marks the course as changed.
	 */
	private List<Spans> updataDpans = new ArrayList<Spans>();
	/**
	 * Rating last reported by the bar listener; it starts at 0 until onChange fires.
	 */
	private int rate;
	private int stata;

    public FragmentContactDetailSubmit() {
        // Required empty public constructor
    }
    
    private static final String ARG_PARAM1 = "title";
    private static final String ARG_PARAM2 = "course";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            course = (Course) getArguments().getSerializable(ARG_PARAM2);
            stata = getArguments().getInt("stata");
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		view = (ListView) getView().findViewById(R.id.listview_contact_detail_comments_item);
		
		iv = (ImageView) getView().findViewById(R.id.span_icon_iv);
		name = (TextView) getView().findViewById(R.id.span_name);
		bar = (HomeBookRatingBar) getView().findViewById(R.id.span_bar);
		bar.init(3, isUpdata(), false);
		bar.setChangeListener(new HomeBookRatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onChange(int count) {
				rate = count;
			}
		});
		
		if (course != null) {
			
			if (!TextUtils.isEmpty(course.getIcon())) {
				ImageLoaderUtil.load(getActivity(), course.getIcon(), iv);
			} else {
				iv.setBackgroundResource(R.drawable.ic_contactbooklet_health_click);
			}
			


			bar.setRate(course.getRate());
			name.setText(course.getName());
			
			if (course.getSpans() != null) {
			    spans.addAll(course.getSpans());
			}
		    
		    adapter = new SpansAdapter(getActivity(), spans, isUpdata());
		    view.setAdapter(adapter);
		    
		    // An empty list is hidden rather than shown empty.
		    if (spans.size() == 0) {
				view.setVisibility(View.GONE);
			}
		}
		
		setHasOptionsMenu(isUpdata());
		
		if (isUpdata()) {
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(), NewContainerActivity.class);
					// The item is read from course.getSpans(), which spans copied in the same
					// order, and the list has no header, so position indexes both alike.
					Spans s = (Spans) course.getSpans().get(position);
					intent.putExtra("spans", s);
					intent.putExtra("title", s.getName());
					intent.putExtra("stata", stata);
					intent.putExtra("type", "contactcommentsubmit");
					// Request code 106 is matched in onActivityResult.
					startActivityForResult(intent, 106);
					getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
				}
			});
		}
		
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.feedback, menu);
        MenuItem item = menu.findItem(R.id.action_feedback);
        item.setTitle("提交");
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        	
        	public boolean onMenuItemClick(MenuItem item) {
        		
        		finish();
        		
        		return true;
        	}
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Consumes every options item without acting on it.
    	return true;
    }
    
	private void finish() {
		Intent intent = new Intent(getActivity(), NewContainerActivity.class);

		// The result is 0 only when no item came back and rate equals the course's rate. Because
		// rate starts at 0, a course rated 3 with no star touched gives -1 and is saved with rate
		// 0.
		int result = updataDpans.size() == 0 && course.getRate() == rate ? 0 : -1;
		
		course.setSpans(spans);
		course.setRate(rate);
		intent.putExtra("course", course);
		getActivity().setResult(result, intent);
		getActivity().finish();
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact_detail_comments, container, false);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK is handled; any other return leaves the list untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 106:
				if (data != null) {
					Spans spans = (Spans) data.getSerializableExtra("spans");
					// contains relies on Spans.equals against the deserialized object; when no
					// equal item exists, the returned comment is copied onto each item with the
					// same id, and that id must be non-null.
					if (!this.spans.contains(spans)) {
						// 更新
						updataDpans.add(spans);
						// 本地add
						for (Spans s : this.spans) {
							if (s.getId().equals(spans.getId())) {
								s.setComment(spans.getComment());
							}
						}
						
						adapter.notifyDataSetChanged();
					}
					
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Unlike the comment screen, state 4 is read-only here; only 1 and 2 allow rating and opening
	 * items.
	 */
	public boolean isUpdata() {
		return stata==2 || stata==1;
	}


}
