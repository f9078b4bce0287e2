/*
 * Shows HomeBookFeedbackEntity records with a student name, an avatar and either a status label or
 * a checkbox, and limits ticking to five rows. A record whose status is 1, 2 or 3 shows its label
 * and hides the checkbox; any other status shows the checkbox instead. The checked state lives on
 * the entity, which the checkbox holds as its tag. That lets getSelectItem collect the selection
 * from the list, and lets a recycled row restore its box from the entity.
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
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ToastShow;
import com.cylavo.dto.v3.HomeBookFeedbackEntity;

import java.util.ArrayList;
import java.util.List;

public class ClassHomeBookFeedbackListAdatper extends BaseAdapter {
    private Context ctx;
    private List<HomeBookFeedbackEntity> list;
    /**
     * Number of boxes counted as ticked, read only to enforce the limit of five; clearCount sets
     * it back to zero, and each toggle clamps it at zero.
     */
    private int count;
    
    public ClassHomeBookFeedbackListAdatper(Context context, List<HomeBookFeedbackEntity> list) {
        this.ctx = context;
        this.list = list;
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
    	// Builds a new list on every call, in list order, of the entities whose isChecked is true;
    	// a null list gives an empty result rather than null.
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
        hoder.tv_name.setText(list.get(position).getStudent().getDisplayName());
        ImageLoaderUtil.load(ctx, list.get(position).getStudent().getPic(), R.drawable.touxiang_moren, hoder.img_avatar);
        boolean isVisibie = false;
        // Statuses 3 and 1 share one background drawable but differ in text, and status 2 uses the
        // green one. isVisibie then decides whether the label or the checkbox is shown, never
        // both.
        if(list.get(position).getStatus() == 3){
            hoder.txt_status.setText("家长已回复");
            hoder.txt_status.setBackgroundResource(R.drawable.btn_left_truebtn);
            isVisibie = true;
        }else if(list.get(position).getStatus() == 2){
            hoder.txt_status.setText("  已发布  ");
            hoder.txt_status.setBackgroundResource(R.drawable.btn_left_green);
            isVisibie = true;
        }else if(list.get(position).getStatus() == 1){
            hoder.txt_status.setText("  未发布  ");
            hoder.txt_status.setBackgroundResource(R.drawable.btn_left_truebtn);
            isVisibie = true;
        }else{
            isVisibie = false;
        }
        hoder.txt_status.setVisibility(isVisibie?View.VISIBLE:View.INVISIBLE);
        // The checkbox visibility is always the opposite of the label's, so only records whose
        // status is outside 1 to 3 can be ticked.
        hoder.select_status.setVisibility(isVisibie?View.INVISIBLE:View.VISIBLE);
        hoder.select_status.setTag(list.get(position));
        // detach the recycled row's listener so restoring the state does not touch count
        hoder.select_status.setOnCheckedChangeListener(null);
        hoder.select_status.setChecked(list.get(position).isChecked());
        hoder.select_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When count has already reached five, a new tick shows a toast and unticks the
                // box, and this branch does not write to the entity.
                if (isChecked && count >=5){
                    ToastShow.show(ctx, "最多只能选5个孩子");
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(false);
                    buttonView.setOnCheckedChangeListener(this);
                } else{
                    if (isChecked){
                        count++;
                    }else{
                        count--;
                    }
                    // The floor keeps count from going negative when an untick arrives while count
                    // is already zero.
                    if(count <0){
                        count = 0;
                    }
                    // Reading the tag gives the entity this checkbox is bound to at the moment of
                    // the toggle, which the bind step reset for the current position.
                    HomeBookFeedbackEntity tag = (HomeBookFeedbackEntity)buttonView.getTag();
                    tag.setChecked(isChecked);
                }
            }
        });
        return convertView;
    }

}
