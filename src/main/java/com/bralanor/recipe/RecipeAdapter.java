/*
 * Binds a list of MenusData to list rows, alternating between two row layouts by even or odd
 * position. Each row shows the entry's name, its begin time formatted through CommonUtil, and a
 * NoneScrollGridView fed by a RecipeGridAdapter over the entry's items. After that grid is laid
 * out, a GridHeightListener adds up its heights two items per row and gives the grid an explicit
 * height of that sum. updateData replaces the list and notifies observers so the rows are rebuilt.
 */
package com.bralanor.recipe;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.costum.android.widget.NoneScrollGridView;
import com.bralanor.helpers.CommonUtil;
import com.bralanor.home.R;
import com.cylavo.dto.v2.MenusData;
import com.cylavo.dto.v2.MenusDataItem;
import com.cylavo.dto.v2.MenusDataItemFood;

import java.util.Iterator;
import java.util.List;

public class RecipeAdapter extends BaseAdapter{

	protected Context context;
	/**
	 * Backing list read by getCount and getView; updateData replaces the reference, and getCount
	 * calls size on it, so it must not be null.
	 */
	protected List<MenusData> data;
	
	public RecipeAdapter(Context context, List<MenusData> data) {
		super();
		this.context = context;
		this.data = data;
	}
	
	
	/**
	 * notifyDataSetChanged makes the attached list view call getCount and getView again against
	 * the new list.
	 */
	public void updateData(List<MenusData> data)
	{
		this.data = data;
		this.notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so each call inflates a new row and attaches a new grid adapter
		// and a new height listener.
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View view = null;
		
		// Even positions such as 0, 2 and 4 use the first layout; odd positions use the second.
		if(position %2 ==0)
		   view = inflater.inflate(R.layout.recipe_list_item_layout, null);
		else
			 view = inflater.inflate(R.layout.recipe_list_item_layout_2, null);
		
		
		TextView recipeContent = (TextView) view.findViewById(R.id.recipe_content);
		TextView recipeTime = (TextView) view.findViewById(R.id.recipe_time);
		NoneScrollGridView noneScrollGridView = (NoneScrollGridView) view.findViewById(R.id.recipe_gridview);
		
		 recipeContent.setText(data.get(position).getName());
		 
		 String time = CommonUtil.convertTimeInMillis2TimeForRecipe(data.get(position).getBegin());
		 
		 recipeTime.setText(time);
		 
		 // The grid itself is passed in so each cell's listener can find its left-hand neighbour
		 // among the grid's children.
		 noneScrollGridView.setAdapter(new RecipeGridAdapter(data.get(position).getItems(), context,noneScrollGridView));
		 
		 // Resize the grid to the total height of its rows once it is laid out
		 noneScrollGridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridHeightListener(noneScrollGridView));
		return view;
	}
	
	/**
	 * Joins names with a newline between them and none after the last, checked with hasNext; an
	 * empty list gives an empty string.
	 */
	private String joinNames(List<MenusDataItem> items)
	{
		StringBuffer buff = new StringBuffer();
		Iterator<MenusDataItem> iterator = items.iterator();
		while(iterator.hasNext())
		{
			 MenusDataItem item = (MenusDataItem) iterator.next();
			 buff.append(item.getName());
			 if(iterator.hasNext())
			 buff.append("\n");
		}
		
		return buff.toString();
		
	}

	/**
	 * Same joining as joinNames over getFood values with a comma and space, so foods a, b and c
	 * give "a, b, c".
	 */
	private String joinFoods(List<MenusDataItemFood> items)
	{
		StringBuffer buff = new StringBuffer();
		Iterator<MenusDataItemFood> iterator = items.iterator();
		while(iterator.hasNext())
		{
			 MenusDataItemFood item = (MenusDataItemFood) iterator.next();
			 buff.append(item.getFood());
			 if(iterator.hasNext())
			 buff.append(", ");
		}
		
		return buff.toString();
		
	}
	
	 class GridHeightListener implements
     ViewTreeObserver.OnGlobalLayoutListener {
    

     private GridView gridView;

     public GridHeightListener( GridView gridview) {
         this.gridView = gridview;
     }

     @SuppressWarnings("deprecation")
	@Override
		public void onGlobalLayout() {
    		 
    		    int height = 0;
    		    // size is the adapter's item count, while getChildAt reads attached children; a
    		    // child that is missing counts as zero height.
    		    int size = gridView.getAdapter().getCount();
    		    // A trailing single item forms its own row
    		    if(size %2 ==1)
    		    {    
    		    	 View view = gridView.getChildAt(size-1);
    		    	 
    		    	 if(view!=null)
    		    	 height += view.getMeasuredHeight();
    		    	 
    		    	 
    		    	 // Drops the lone last item so the loop below only sees full two-item rows.
    		    	 size = size -1;
    		    }
    		    
    		    // Each two-column row takes the height of its taller item
    		    for (int i = 0; i < size; i++) {
    		       // Only even indexes start a row. With heights 40, 60, 50, 30 and 45, the lone
    		       // item adds 45, then rows add 60 and 50, for a total of 155.
    		       if( (i% 2 == 0) || i == 0 )
    		       {
    		    	   
				      View view = gridView.getChildAt(i);
				      int viewheight = 0;
				      
				      View view2 = gridView.getChildAt(i+1);
				      int view2height = 0;
		    	   
				      
				      if(view!=null)
				    	 viewheight = view.getMeasuredHeight();
				      if(view2!=null)
				      view2height = view2.getMeasuredHeight();
				      
				      if(viewheight > view2height  )
				    	  height += viewheight ;
				      else
				    	  height += view2height ;
		    	   
		       }

		    }
    		    
    		    
    		    
        		android.widget.LinearLayout.LayoutParams params =
                         new android.widget.LinearLayout.LayoutParams(
                         android.view.ViewGroup.LayoutParams.FILL_PARENT,
                         height);
        		
              
         // Params are replaced only when the height differs, which avoids requesting another
         // layout for the same value.
         if (gridView.getLayoutParams().height != height)
         gridView.setLayoutParams(params);  
       
         // Removing the listener here means the layout pass triggered by the new height does not
         // run it again.
         gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
         Log.i("ViewTreeObservernewOnGlobalLayoutListener", "GridView.height()"+height);
         Log.i("ViewTreeObservernewOnGlobalLayoutListener", "GridView.getMeasuredHeight()"+gridView.getMeasuredHeight());

		}
 }
}
