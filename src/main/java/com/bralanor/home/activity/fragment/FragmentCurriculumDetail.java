/*
 * Shows three strings, passed in the fragment arguments under "workrest", "course" and "content",
 * in three text views. onCreate reads the arguments. onActivityCreated runs once the view from
 * onCreateView exists and copies the strings into the views. Selecting any options item finishes
 * the host activity.
 */
package com.bralanor.home.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.home.R;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

public class FragmentCurriculumDetail extends RoboSherlockFragment {
    private TextView courseTextView,workrestTextView,contentTextView;
    private String workrest,course,content;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the three fields stay null, and the views are given null text.
        if(bundle != null){
            workrest = bundle.getString("workrest");
            course = bundle.getString("course");
            content = bundle.getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_curriculum_detail,container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // These lookups need the layout inflated in onCreateView, so this step cannot move earlier
        // in the lifecycle.
        courseTextView = (TextView) getView().findViewById(R.id.course);
        workrestTextView = (TextView) getView().findViewById(R.id.work);
        contentTextView = (TextView) getView().findViewById(R.id.content);

        courseTextView.setText(course);
        workrestTextView.setText(workrest);
        contentTextView.setText(content);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the host activity before the default handling runs.
        getActivity().finish();
        return super.onOptionsItemSelected(item);

    }
}
