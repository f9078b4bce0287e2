/*
 * Shows contacts as rows with a name and checkbox, keeps the checked ids and names in two lists,
 * and filters rows by a case-insensitive substring of the display name. Id 0 acts as an exclusive
 * choice: checking it clears all other selections, and checking any other contact drops 0. After
 * each click the whole list is refreshed so rows whose state was changed by that rule redraw
 * correctly. clickPosition is held for callers through its getter and setter.
 */
package com.bralanor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bralanor.home.R;
import com.cylavo.dto.v2.CirlceDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StayWithContacterAdapter extends BaseAdapter implements Filterable {
	
     protected Context context;
     protected List<CirlceDTO> cirlceDTOData;
     /**
      * Set to the constructor's list, so every filter run searches that list rather than a
      * previous result.
      */
     private List<CirlceDTO> originalCirlceDTOData;
     protected HashMap<Integer, String> state = new HashMap<Integer, String>();
     /**
      * Starts at -1; the adapter only stores and returns it through the accessors.
      */
     private int clickPosition = -1;
     
     protected List<String> selectedUserNameList;//选中好友名称列表
	 protected List<Integer> selectedUserList;//选中好友列表
     
     public StayWithContacterAdapter(Context context, List<CirlceDTO> cirlceDTOData){
     	this.context = context;
     	this.cirlceDTOData = cirlceDTOData;
     	this.originalCirlceDTOData = cirlceDTOData;
        this.selectedUserNameList = new ArrayList<String>();
		this.selectedUserList = new ArrayList<Integer>();
     }
	 public Filter getFilter(){
			
			return new Filter(){

				@Override
				protected void publishResults(CharSequence constraint,FilterResults results) {
					cirlceDTOData = (List<CirlceDTO>)results.values;
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
				     FilterResults results=new FilterResults();
				     // This local shadows the field, so filtering reads the original list while
				     // the field keeps the displayed one until publishResults.
				     List<CirlceDTO> cirlceDTOData = originalCirlceDTOData;
				     List<CirlceDTO> tempCircleList = new ArrayList<CirlceDTO>();
				     if(cirlceDTOData==null)
				    	 cirlceDTOData = new ArrayList<CirlceDTO>(cirlceDTOData);
				     if(constraint!=null&&constraint.length()!=0){  //搜索过滤功能
				    	 
				    	    constraint=constraint.toString().toLowerCase();
				    	    for(int i=0;i<cirlceDTOData.size();i++){
				    	    	
				    	    	String name = cirlceDTOData.get(i).getDisplayName();
				    	    	
				    	    	// Substring match ignoring case: "an" matches both "Anna" and
				    	    	// "Dan".
				    	    	if(name.toLowerCase().contains(constraint.toString())){
				    	    		
				    	    		tempCircleList.add(cirlceDTOData.get(i));
				    	    		
				    	    	}
				    	    }
				    	    results.count = tempCircleList.size();
				    	    results.values = tempCircleList;
				     }else
				     {
				    	    // A null or empty constraint returns the original list itself.
				    	    results.count = cirlceDTOData.size();
						    results.values = cirlceDTOData;
				     }

					return results;
					  
				}
			};
	    }
     
	@Override
	public int getCount() {
	    return cirlceDTOData.size();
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
		final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            
            convertView = LayoutInflater.from(context).inflate(R.layout.stay_with_contacter_list_layout, null);
            
            holder.nameText = (TextView)convertView.findViewById(R.id.txt_select_contacter_name);
            
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.chk_stay_with_contacter);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        int  userId = cirlceDTOData.get(position).getId();
        String userName = cirlceDTOData.get(position).getDisplayName();
        cirlceDTOData.get(position).getPic();
        
        holder.nameText.setText(userName);
        
        // State is re-derived from selectedUserList on every bind because a recycled row's
        // CheckBox keeps its old state.
        if (!selectedUserList.contains(userId)) {
			holder.checkBox.setChecked(false);
		} else {
			holder.checkBox.setChecked(true);
		}
        // The row's contact rides on the CheckBox tag so the listener reads it from the clicked
        // view.
        holder.checkBox.setTag(cirlceDTOData.get(position));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CirlceDTO circleData = (CirlceDTO)v.getTag();
				if (((CheckBox) v).isChecked()) {
				    // id 0 excludes every other selection
				    if(circleData.getId()== 0){
				    	// Checking id 0 empties both lists first, so it ends up as the only
				    	// choice: [5, 7] becomes [0].
				    	selectedUserList.clear();
				    	selectedUserNameList.clear();
				    }else{
				    	// Checking any other id removes 0 if present, so [0] becomes [9] when id 9
				    	// is checked.
				    	if(selectedUserList.contains(0)){
				    		int position = selectedUserList.indexOf(0);
							selectedUserList.remove(position);
							// The name is removed at the same index as the id, which relies on
							// both lists having been appended in step.
							selectedUserNameList.remove(position);
				    	}
				    }
					// The contains guard keeps an id from being listed twice.
					if (!selectedUserList.contains(circleData.getId())) {
						selectedUserList.add(circleData.getId());
						selectedUserNameList.add(circleData.getDisplayName());
						
					}
				} else {
					if (selectedUserList.contains(circleData.getId())) {
						// remove(int) is used with the looked-up index, since an int id passed
						// directly would be read as an index.
						int position = selectedUserList.indexOf(circleData.getId());
						selectedUserList.remove(position);
						selectedUserNameList.remove(circleData.getDisplayName());
					}
				}
				// Redrawing every row makes boxes cleared by the id 0 rule show unchecked.
				notifyDataSetChanged();
			}
		});
        
        return convertView;
	}
	
	
	
	/**
	 * The field itself is returned, not a copy.
	 */
	public List<Integer> getSelectedUserList(){
		
		return this.selectedUserList;
	}
	
	public List<String> getSelectedUserNameList(){
		
		return this.selectedUserNameList;
	}
     
     
     class ViewHolder {
    	 
         TextView nameText;
         CheckBox checkBox;
     }
	 public int getClickPosition() {
		return clickPosition;
	}

	public void setClickPosition(int clickPosition) {
		this.clickPosition = clickPosition;
	}
	 
}
