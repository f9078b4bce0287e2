/*
 * Supplies one menu entry's items to a grid treated as two columns, inflating a new cell for each
 * position that shows the item's name. Each cell registers a RowHeightListener. After layout, the
 * listener of each odd-position cell compares its measured height with that of the cell before it
 * and stretches the shorter one to match. A trailing even cell with no partner keeps its own
 * height.
 */
package com.bralanor.recipe;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bralanor.home.R;
import com.cylavo.dto.v2.MenusDataItem;

import java.util.List;

public class RecipeGridAdapter extends BaseAdapter {
   
	List<MenusDataItem> items;
	private Context context;
	/**
	 * Searched by RowHeightListener for the neighbouring cell's view.
	 */
	private GridView gridView;
	 
	public RecipeGridAdapter(List<MenusDataItem> items, Context context, GridView gridView) {
		super();
		this.items = items;
		this.context = context;
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.recipe_grid_item_layout, null);
		
		TextView grid_text = (TextView) view.findViewById(R.id.recipe_grid_food);
		
		int size = items.size();
		
		grid_text.setText(items.get(position).getName());
		view.getViewTreeObserver().addOnGlobalLayoutListener(new RowHeightListener(view,position));
		
		return view;
	}
	
	class RowHeightListener implements
			ViewTreeObserver.OnGlobalLayoutListener {

		private View view;
		private int position;
		

		public RowHeightListener( View view, int position) {

			this.view = view;
			this.position = position;
		}
		

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			  // Removed first, so each cell is adjusted at most once, even though setLayoutParams
			  // below triggers another layout.
			  view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			
			  // Give both items of a two-column row the height of the taller one
			  if (position > 0 && (position % 2 == 1)) {
				  int height = view.getMeasuredHeight();
				  // Adapter position minus first visible position gives the child index; position
				  // 3 with position 2 first visible gives child 0. An unattached neighbour leaves
				  // the row unchanged.
				  View lastview = gridView.getChildAt((position -1) - gridView.getFirstVisiblePosition()) ;
				  if (lastview == null) {
					  return;
				  }
				  int lastviewheight = lastview.getMeasuredHeight();
				  Log.i("ViewTreeObservernewOnGlobalLayoutListener", "position=singer"+lastview.getMeasuredHeight());
	    	    
			    // Only the shorter cell gets AbsListView params; equal heights change nothing.
			    if(height > lastviewheight )
			    {
					 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,height);

					 lastview.setLayoutParams(lp);
					 Log.i("ViewTreeObservernewOnGlobalLayoutListener", "lastview.getMeasuredHeight()"+lastview.getMeasuredHeight());
				}
			     else if(height < lastviewheight)
			     {
					 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,lastviewheight);

					 view.setLayoutParams(lp);
					 Log.i("ViewTreeObservernewOnGlobalLayoutListener", "thisView.getMeasuredHeight()"+view.getMeasuredHeight());
			     }
	    	  }
			  Log.i("ViewTreeObservernewOnGlobalLayoutListener", "v.getMeasuredHeight()"+view.getMeasuredHeight());
		}

	 
	}
	
}
