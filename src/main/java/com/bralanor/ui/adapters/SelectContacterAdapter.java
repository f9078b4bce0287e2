/*
 * Shows a list of CirlceDTO contacts with an avatar, display name and checkbox per row, and tracks
 * which ones are checked. A click on a row's checkbox adds or removes that contact's id and
 * display name in two lists, and getView re-reads those lists to set each recycled row's checkbox.
 * getFilter narrows the visible list to contacts whose name starts with the typed text, always
 * searching a snapshot of the full list taken on the first filter run. Callers read the choices
 * back through getSelectedUserList and getSelectedUserNameList.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.dto.v2.CirlceDTO;

import java.util.ArrayList;
import java.util.List;

public class SelectContacterAdapter extends BaseAdapter implements Filterable {
	
     protected Context context;
     /**
      * The list currently shown, which publishResults replaces with each filter result.
      */
     protected List<CirlceDTO> cirlceDTOData;
     /**
      * Copied lazily on the first filter run, so every later filter searches the full contact list
      * rather than the last result.
      */
     protected List<CirlceDTO> originalCircleDTOData;
     private final AvatarLoader avatarLoader;
     
     protected List<String> selectedUserNameList;//选中好友名称列表
	 /**
	  * Ids and names are appended together when a box is checked, so both lists grow in the same
	  * order.
	  */
	 protected List<Integer> selectedUserList;//选中好友列表
     
     public SelectContacterAdapter(Context context, List<CirlceDTO> cirlceDTOData,AvatarLoader avatarLoader){
     	this.context = context;
     	this.cirlceDTOData = cirlceDTOData;
     	this.avatarLoader = avatarLoader;
        this.selectedUserNameList = new ArrayList<String>();
		this.selectedUserList = new ArrayList<Integer>();
     }
     
	@Override
	public int getCount() {
	    // The count follows the current, possibly filtered, list.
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
            
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
            convertView.setTag(holder);

            holder.avatar = (ImageView) convertView.findViewById(R.id.content);
            holder.selectedLabel = ((TextView) convertView.findViewById(R.id.contactitem_selected));
            holder.nick = ((TextView) convertView.findViewById(R.id.contactitem_nick));
            holder.selectCheckBox = (CheckBox)convertView.findViewById(R.id.contactitem_select_cb);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Position indexes the current list, so after filtering it refers to an entry in the
        // filtered result.
        int  userId = cirlceDTOData.get(position).getId();
        String userName = cirlceDTOData.get(position).getDisplayName();
        String userUrl = cirlceDTOData.get(position).getPic();
        
        // With no picture URL the loader is still called with null for this recycled ImageView,
        // and the default avatar drawable is set as its background.
        if(userUrl!=null){
           ImageLoaderUtil.load(context, userUrl, holder.avatar);
        }else{
           ImageLoaderUtil.load(context, null, holder.avatar);
           holder.avatar.setBackgroundResource(R.drawable.touxiang_moren);
        }
        
        holder.nick.setText(userName);
        
        // Check state is re-derived from selectedUserList on every bind, because a recycled row's
        // CheckBox still shows the previous contact's state.
        if (!selectedUserList.contains(userId)) {
			holder.selectCheckBox.setChecked(false);
		} else {
			holder.selectCheckBox.setChecked(true);
		}
        
        // The contact is stored on the CheckBox so the listener reads the row's contact from the
        // clicked view itself.
        holder.selectCheckBox.setTag(cirlceDTOData.get(position));
        
        holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CirlceDTO circleData = (CirlceDTO)v.getTag();
				// A CheckBox has already toggled when onClick runs, so isChecked gives the new
				// state.
				if (((CheckBox) v).isChecked()) {
					if (!selectedUserList.contains(circleData.getId())) {
						selectedUserList.add(circleData.getId());
						selectedUserNameList.add(circleData.getDisplayName());
					}
				} else {
					if (selectedUserList.contains(circleData.getId())) {
						// The index is looked up first and removed with remove(int), because an
						// int id passed straight to remove would be taken as an index.
						int position = selectedUserList.indexOf(circleData.getId());
						selectedUserList.remove(position);
						selectedUserNameList.remove(circleData.getDisplayName());
					}
				}
			}
		});
        
        return convertView;
	}
	
	public Filter getFilter(){
		
		return new Filter(){

			@Override
			protected void publishResults(CharSequence constraint,FilterResults results) {
				// performFiltering always puts a List<CirlceDTO> in values, which is what makes
				// this cast hold.
				cirlceDTOData = (List<CirlceDTO>)results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
			     FilterResults results=new FilterResults();
			     List<CirlceDTO> tempCircleList = new ArrayList<CirlceDTO>();
			     // The snapshot copies whatever list is shown at the first run and is kept for
			     // every later run.
			     if(originalCircleDTOData==null)
			    	 originalCircleDTOData = new ArrayList<CirlceDTO>(cirlceDTOData);
			     if(constraint!=null&&constraint.length()!=0){  //搜索过滤功能
			    	 
			    	    // Both sides are lowercased so the test ignores case, and only prefixes
			    	    // match: "li" matches "Lily" but not "Ali".
			    	    constraint=constraint.toString().toLowerCase();
			    	    for(int i=0;i<originalCircleDTOData.size();i++){
			    	    	
			    	    	String name = originalCircleDTOData.get(i).getDisplayName();
			    	    	
			    	    	if(name.toLowerCase().startsWith(constraint.toString())){
			    	    		
			    	    		tempCircleList.add(originalCircleDTOData.get(i));
			    	    		
			    	    	}
			    	    }
			    	    results.count = tempCircleList.size();
			    	    results.values = tempCircleList;
			     }else
			     {
			    	    // A null or empty constraint restores the full snapshot.
			    	    results.count = originalCircleDTOData.size();
					    results.values = originalCircleDTOData;
			     }

				return results;
				  
			}
			
		};
		
	}
	
	/**
	 * The field itself is returned, so callers see later checkbox changes.
	 */
	public List<Integer> getSelectedUserList(){
		
		return this.selectedUserList;
	}
	
	public List<String> getSelectedUserNameList(){
		
		return this.selectedUserNameList;
	}
     
     
     class ViewHolder {
         ImageView avatar;
         TextView selectedLabel;
         TextView nick;
         CheckBox selectCheckBox;
     }
	 
    
    
   
    
   
}
