/*
 * Shows HomeBookFeedbackEntity records as rows with a student name, an avatar, a fixed status
 * label and a checkbox, and keeps each record's checked state on the entity itself. Ticking a
 * checkbox writes the state back to the entity found through the checkbox tag, so getSelectItem
 * can collect the selection by scanning the list rather than the views. Tapping a row hands the
 * entity tagged on its checkbox to the owning FragmentHomeBookDetailFeed through onListItemClick.
 */
package com.bralanor.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.home.activity.fragment.FragmentHomeBookDetailFeed;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.dto.v3.HomeBookFeedbackEntity;

import java.util.ArrayList;
import java.util.List;

public class BookFeedbackListAdatper extends BaseAdapter {
    private Context ctx;
    private List<HomeBookFeedbackEntity> list;
    private FragmentHomeBookDetailFeed fragmentHomeBookDetailFeed;
    /**
     * Running tally raised or lowered by each checkbox toggle; clearCount sets it back to zero,
     * and no other method in this class reads it.
     */
    private int count;

    public BookFeedbackListAdatper(Context context, List<HomeBookFeedbackEntity> list, FragmentHomeBookDetailFeed fragmentHomeBookDetailFeed) {
        this.ctx = context;
        this.list = list;
        this.fragmentHomeBookDetailFeed = fragmentHomeBookDetailFeed;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HomeBookFeedbackEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clearCount() {
        count = 0;
    }

     // 获取选中的项
    public ArrayList<HomeBookFeedbackEntity> getSelectItem() {
    	// Builds a new list on every call, in list order, holding only the entities whose
    	// isChecked is true; a null list gives an empty result rather than null.
    	ArrayList<HomeBookFeedbackEntity> items=new ArrayList<HomeBookFeedbackEntity>();;
    	
    	if(this.list!=null){
            for (HomeBookFeedbackEntity entity : this.list) {
            	if(entity.isChecked()){
            		items.add(entity);
            	}
			}

    	}
    	return items;
    }
    
    public class HoderView {
        protected TextView tv_name;
        protected ImageView img_avatar;
        protected TextView txt_status;
        protected CheckBox select_status;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HoderView hoder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.fragment_homebook_detail_list_item, null);
            hoder = new HoderView();
            hoder.tv_name = (TextView) convertView.findViewById(R.id.txt_name);
            hoder.img_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            hoder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
            hoder.select_status = (CheckBox) convertView.findViewById(R.id.item_select);
            convertView.setTag(hoder);
        } else {
            hoder = (HoderView) convertView.getTag();
        }
        // Every entity needs a non-null student, because both the name and the avatar call
        // getStudent with no check.
        hoder.tv_name.setText(list.get(position).getStudent().getDisplayName());
        ImageLoaderUtil.load(ctx, list.get(position).getStudent().getPic(), hoder.img_avatar);
        hoder.txt_status.setText("  未发布  ");
        // The entity goes onto the checkbox as its tag on every bind, before the listener is set,
        // so the listener and the row click both resolve the record this row shows now, even after
        // the view has been recycled from another position.
        hoder.select_status.setTag(list.get(position));
        hoder.select_status.setChecked(list.get(position).isChecked());
        hoder.select_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    count++;
                }else{
                    count--;
                }
                HomeBookFeedbackEntity tag = (HomeBookFeedbackEntity)buttonView.getTag();
                tag.setChecked(isChecked);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The row click looks the entity up through the checkbox tag rather than a
            	// captured position, because the same row view is rebound to other positions as
            	// the list scrolls.
            	HomeBookFeedbackEntity dto= (HomeBookFeedbackEntity) v.findViewById(R.id.item_select).getTag();
                fragmentHomeBookDetailFeed.onListItemClick(dto);
                
            }
        });
        return convertView;
    }

}
